/*
 * Holds an e-mail message as recipient, subject and body, each a CommonFieldInfo tagged with a
 * fixed type code (17, 20 and 18). isEmailMessageFormat is the static test for whether text looks
 * like such a message. Parser fills the three fields from OriContent. Text starting with smtp: is
 * split by position on colons, and other text is split by key labels. toString writes the fields
 * back after the MATMSG: prefix, and getFields hands them out together with the inherited phone
 * and website lists.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class EmailMessageInfo extends ContentBaseInfo {

	public static String EmailBeginner = "MATMSG:";
	/**
	 * Matched against the end of the first token in isEmailMessageFormat; because the test is
	 * endsWith, a token such as "gmail" also matches "mail".
	 */
	private static String[] EmailBeginnerKey = {"mail","matmsg","smtp","mailto"};
	/**
	 * Both letter cases are listed because Parser does not lowercase the text before handing these
	 * keys to DataConverter.getValueofKey.
	 */
	private static String[] MailtoKey = {"to:","mailto:","TO:","MAILTO:","收件人:"};
	private static String[] SubjectKey = {"sub:","subject:","SUB:","SUBJECT:","主题:","标题:"};
	private static String[] MessageContentKey = {"body:","txt:","BODY:","TXT:","内容:","正文:"};
	
	/**
	 * Stays 1 unless Parser sees text starting with smtp: or SMTP:, which sets it to 2 and selects
	 * the colon-split branch; nothing sets it back to 1.
	 */
	int protocol = 1;
	CommonFieldInfo to;
	CommonFieldInfo subject;
	CommonFieldInfo content;
	
	@Override
	public String Validate() {
		if(to == null)
			to = new CommonFieldInfo();
		// validate as a plain e-mail address, then restore the send-to type
		to.setType(3);
		String error = to.Validate();
		to.setType(17);
		return error;
	}
	
	/**
	 * Null is ignored and the current recipient is kept; otherwise the caller's own object is
	 * stored and retagged as type 17, so the caller sees that change too.
	 */
	public void setSendTo(CommonFieldInfo sendto){
		if(sendto != null){
			to = sendto;
			to.setType(17);
		}
	}
	
	public String getSendto(){
		return to!=null ? to.getData() : "";
	}
	
	/**
	 * As with setSendTo, null keeps the current body and the given object itself is retagged, here
	 * as type 18.
	 */
	public void setContent(CommonFieldInfo body){
		if(body != null){
			content = body;
			content.setType(18);
		}
	}

	public String getContent(){
		return content!=null ? content.getData() : "";
	}
	
	public void setSubject(CommonFieldInfo sub){
		if(sub != null){
			subject = sub;
			subject.setType(20);
		}
	}
	
	public String getSubject(){
		return subject!=null ? subject.getData() : "";
	}

	/**
	 * Returns a new list on each call, ordered recipient, subject, body, then phones and websites,
	 * skipping whatever is unset.
	 */
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(to != null)
			fields.add(to);
		if(subject != null)
			fields.add(subject);
		if(content != null)
			fields.add(content);
		if((getPhones() != null)){
			fields.addAll(getPhones());
		}
		if((getWebsites() != null)){
			fields.addAll(getWebsites());
		}
		return fields;
	}
	
	@Override
	public String toString() {		
		// No separators are added between fields here; whatever separates them comes from
		// CommonFieldInfo.toString.
		StringBuffer result = new StringBuffer(); 
		result.append(EmailBeginner);
		if(to != null){
			result.append(to.toString());				
		}
		if(subject != null){
			result.append(subject.toString());				
		}
		if(content != null){
			result.append(content.toString());				
		}
		return result.toString();
	}
	
	public ContentFormat getFormat() {
		// Also stores the format in the inherited format field as a side effect.
		return format = ContentFormat.EmailMessage;
	}
	
	public static boolean isEmailMessageFormat(String str) {
		boolean matched = false;
		if(str != null){
			String[] result = str.toLowerCase().split("[\n\r;\t:]");
			// split drops trailing empty strings, so input made only of delimiters, such as ":",
			// gives no tokens; an empty string still gives one empty token, which matches no key.
			if(result.length == 0){
				return matched;
			}
			int size = EmailBeginnerKey.length;
			for(int i=0;i<size;i++){
				if(result[0].endsWith(EmailBeginnerKey[i])){
					matched = true;
					break;
				}
			}
		}
		return matched;
	}

	@Override
	public boolean Parser() {
		if(OriContent == null)
			return false;
		
		Parser(OriContent,this);
		
		String splitchar;
		String spcReplacer = "@#$*&";
		// Escaped semicolons become a placeholder so they do not act as separators; every value
		// stored below turns the placeholder back into ";".
		String mstr = OriContent.replace("\\;", spcReplacer).trim();
		// Semicolons separate fields if any remain, otherwise newlines do; the smtp branch ignores
		// this choice.
		if(mstr.contains(";")){
			splitchar = "[;]";
		}else{
			splitchar = "[\n]";
		}
		
		if(mstr.startsWith("smtp:") || mstr.startsWith("SMTP:")){
			protocol = 2;
		}
		
		if(protocol == 2){
			String[] result = mstr.split("[:]",4);
			int len = result.length;
			if(len == 2){
				to = new CommonFieldInfo();
				to.setType(17);
				to.setData(result[1].replace(spcReplacer, ";"));
			}else if(len == 3){
				to = new CommonFieldInfo();
				to.setType(17);
				to.setData(result[1].replace(spcReplacer, ";"));
				subject = new CommonFieldInfo();
				subject.setType(20);			
				subject.setData(result[2].replace(spcReplacer, ";"));
			}else if(len>=4){
				to = new CommonFieldInfo();
				to.setType(17);
				to.setData(result[1].replace(spcReplacer, ";"));
				subject = new CommonFieldInfo();
				subject.setType(20);			
				subject.setData(result[2].replace(spcReplacer, ";"));
				content = new CommonFieldInfo();
				content.setType(18);
				content.setData(result[3].replace(spcReplacer, ";"));
			}
		}else{
			// Scheme prefixes in all-lower or all-upper case, not mixed, are turned into ";" so
			// that the text after them begins a new segment.
			String newstr = mstr.replace("mail:", ";").replace("matmsg:", ";").replace("smtp:", ";");
			newstr = newstr.replace("MAIL:", ";").replace("MATMSG:", ";").replace("SMTP:", ";");
			String data = DataConverter.getValueofKey(newstr, MailtoKey, splitchar);
			// A field is replaced only when a usable value is found; otherwise whatever it already
			// held stays.
			if(Validator.isEffective(data)){
				to = new CommonFieldInfo();
				to.setType(17);
				to.setData(data.replace(spcReplacer, ";"));
			}
			data = DataConverter.getValueofKey(newstr, SubjectKey, splitchar);
			if(Validator.isEffective(data)){
				subject = new CommonFieldInfo();
				subject.setType(20);			
				subject.setData(data.replace(spcReplacer, ";"));
			}
			data = DataConverter.getValueofKey(newstr, MessageContentKey, splitchar);
			if(Validator.isEffective(data)){
				content = new CommonFieldInfo();
				content.setType(18);
				content.setData(data.replace(spcReplacer, ";"));
			}
		}
		
		// True whenever OriContent is present, even if no field was found.
		return true;
	}
	
	@Override
	public String getDiscription() {
		return getSendto();
	}

	@Override
	public int getFormatRes() {
		return 0;
	}

	@Override
	public int getFormatNameRes() {
		return 0;
	}
	
}
