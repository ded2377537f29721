/*
 * Models an SMS payload with a recipient field of type 17 and a body field of type 19. Parser
 * reads OriContent in one of two shapes: "SMSTO:number:body", or key/value entries such as "to:"
 * and "body:" separated by semicolons or newlines. While splitting, an escaped "\;" is swapped for
 * a placeholder and restored afterwards. toString writes the SMSTO shape back, escaping
 * semicolons.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class ShortMessageInfo extends ContentBaseInfo{

	public static String SMSBeginner = "SMSTO:";
		
	private static String[] MessageBeginnerKey = {"sms","smsto","mmsto"};
	
	private static String[] MessageToKey = {"sm:","to:","SM:","TO:"};
	
	private static String[] MessageContentKey = {"body:","txt:","BODY:","TXT:","内容:","正文:"};
		
	CommonFieldInfo to = null;
	
	CommonFieldInfo content = null;
	
	int protocol = 1; //协议, 1: sms:/to:/body: 键值格式; 2:SMSTO, MMSTO

	@Override
	public String Validate() {
		if(to == null) to = new CommonFieldInfo();
		to.setType(1);
		String alert = to.Validate();
		to.setType(17);
		return alert;
	}
	
	public void setSendTo(CommonFieldInfo sendto) {
		if(sendto == null) return;
		to = sendto;
		to.setType(17);
	}
	
	public String getSendto(){
		if(to != null){
			return to.getData();
		}else{
			return "";
		}
	}
	
	public void setContent(CommonFieldInfo txt) {
		if(txt == null) return;
		content = txt; 
		content.setType(19);
	}
	
	public String getContent(){
		if(content != null){
			return content.getData();
		}else{
			return "";
		}
	}

	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(to != null){
			fields.add(to);
		}
		if(content != null){
			fields.add(content);
		}
		if(getEmails() != null) fields.addAll(getEmails());
		if(getWebsites() != null) fields.addAll(getWebsites());
		return fields;
	}
	
	public String toString(){
		StringBuffer result= new StringBuffer();
		result.append(SMSBeginner);
		if(to != null && Validator.isEffective(to.getData())){
			result.append(to.getData().replace(";","\\;"));
		}
		if(content != null && Validator.isEffective(content.getData())){
			result.append(":"+content.getData().replace(";","\\;"));
		}
		return result.toString();
	}
	
	public ContentFormat getFormat() {
		return format = ContentFormat.ShortMessage;
	}

	public static boolean isShortMessageFormat(String str){
		if(str != null){
			// Example: "SMSTO:123:hi" is lowercased and split into "smsto", "123" and "hi";
			// "smsto" ends with a beginner key, so the result is true.
			String[] result = str.toLowerCase().split("[\n\r;\t:]");
			if(result.length != 0){
				int size = MessageBeginnerKey.length;
				for(int i=0; i<size; i++){
					if(result[0].endsWith(MessageBeginnerKey[i])){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean Parser() {
		boolean bOK = true;
		if(OriContent== null){
			bOK = false;
		}else{
			Parser(OriContent, this);
			
			String spcReplacer = "@#$*&";
			String mstr = OriContent.replace("\\;", spcReplacer);
			String spliter = "[\n]";
			// Any remaining unescaped semicolon makes semicolons the separator; otherwise entries
			// are split on newlines.
			if(mstr.contains(";")){
				spliter = "[;]";
			}
			if(mstr.startsWith("smsto:") || mstr.startsWith("mmsto:")||mstr.startsWith("SMSTO:") || mstr.startsWith("MMSTO:")){
				protocol = 2;
			}
			if(protocol == 2){
				// The limit of 3 keeps colons inside the body: "SMSTO:123:a:b" gives "SMSTO",
				// "123" and "a:b". With only two parts, only the recipient is set.
				String[] result = mstr.split("[:]",3);
				int len = result.length;
				if(len == 2){
					to = new CommonFieldInfo();
					to.setType(17);
					to.setData(result[1].replace(spcReplacer,";"));
				}else if(len >= 3){
					to = new CommonFieldInfo();
					to.setType(17);
					to.setData(result[1].replace(spcReplacer,";"));
					content = new CommonFieldInfo();
					content.setType(19);
					content.setData(result[2].replace(spcReplacer,";"));
				}
			}else{
				// Strips the "sms:" and "msto:" style prefixes so the key lookups see "to:"-like
				// and "body:"-like entries; a field is replaced only when its looked-up value is
				// effective.
				String newstr = mstr.replace("sms:", "").replace("msto:","").replace("SMS:", "").replace("MSTO:","");
				String data = DataConverter.getValueofKey(newstr,MessageToKey,spliter);
				if(Validator.isEffective(data)){
					to = new CommonFieldInfo();
					to.setType(17);
					to.setData(data.replace(spcReplacer,";"));
				}
				
				data = DataConverter.getValueofKey(newstr,MessageContentKey,spliter);
				if(Validator.isEffective(data)){
					content = new CommonFieldInfo();
					content.setType(19);
					content.setData(data.replace(spcReplacer,";"));
				}
			}
		}
		return bOK;
	}


	@Override
	public int getFormatRes() {
		return 0;
	}
	@Override
	public int getFormatNameRes() {
		return 0;
	}
	@Override
	public String getDiscription() {
		return getSendto();
	}
}
