/*
 * Holds the phone, website, email, file-link and geo fields extracted from a raw content string.
 * The static Parser(String) picks a concrete subclass by testing format checks in a fixed order,
 * stores the raw text, then calls that subclass's Parser(). The two-argument Parser scans free
 * text and feeds matches into the add methods, which create each list on first use and drop
 * entries whose data equals an existing one. Validate, getFields and toString then walk whatever
 * was collected.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentBaseInfo {
	public enum ContentFormat { PlainTxt,Contact, Tel, ShortMessage, 
		EmailMessage, BookMark,GEO,AppMarket,FileLink,DingDingCoupon,TrainTicket,OtherInfo }

	public static String Spliter = ";";
	CommonFieldInfo Geo;
	/**
	 * Each list stays null until its first add or set call, so readers must check for null.
	 */
	List<CommonFieldInfo> Phones,Websites,Emails,FileLinks;
	ContentFormat format;
	/**
	 * Raw text set by the static Parser(String) before the subclass Parser() is called.
	 */
	String OriContent;
	public abstract ContentFormat getFormat();

	public abstract int getFormatRes();
	public abstract int getFormatNameRes();
	public abstract boolean Parser();

	public abstract String getDiscription();

	/**
	 * Returns the getTypeCN text of the first field whose IsAvailable is false, in getFields order
	 * (phones, websites, emails, file links, geo), or an empty string when every field passes or
	 * there are none.
	 */
	public String Validate(){
		String InvalidType = "";

		boolean isAvailable=true;

		List<CommonFieldInfo> Infos = getFields();
		for(CommonFieldInfo info: Infos){
			isAvailable = info.IsAvailable();
			if(!isAvailable){
				InvalidType = info.getTypeCN();
				break;
			}
		}
		return InvalidType;
	}

	/**
	 * Builds a new list on each call, so adding to the result leaves this object's lists
	 * unchanged; null lists are skipped.
	 */
	public List<CommonFieldInfo> getFields(){
		List<CommonFieldInfo> Infos = new ArrayList<CommonFieldInfo>();
		if(Phones!=null)
			Infos.addAll(Phones);
		if(Websites!=null)
			Infos.addAll(Websites);
		if(Emails!=null)
			Infos.addAll(Emails);
		if(FileLinks!=null)
			Infos.addAll(FileLinks);
		if(Geo!=null)
			Infos.add(Geo);
		return Infos;
	}

	/**
	 * Joins each field's toString with no separator, in an order (websites, phones, emails, file
	 * links, geo) that differs from getFields.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();

		int len;
		int i;
		if(Websites != null){
			len = Websites.size();
			for(i=0;i<len;i++)
				sb.append(Websites.get(i).toString());
		}
		if(Phones != null){
			len = Phones.size();
			for(i=0;i<len;i++)
				sb.append(Phones.get(i).toString());
		}
		if(Emails != null){
			len = Emails.size();
			for(i=0;i<len;i++)
				sb.append(Emails.get(i).toString());
		}
		if(FileLinks != null){
			len = FileLinks.size();
			for(i=0;i<len;i++)
				sb.append(FileLinks.get(i).toString());
		}
		if(Geo!=null){
			sb.append(Geo.toString());
		}
		return sb.toString();
	}

	public CommonFieldInfo getGeo() {
		return Geo;
	}

	public List<CommonFieldInfo> getWebsites() {
		return Websites;
	}

	/**
	 * Returns null, not an empty list, when there are no websites; otherwise a new list of each
	 * entry's data in stored order.
	 */
	public List<String> getWebsitesContent() {
		List<String> Urls = null;
		if(Websites!=null)
		{
			int len = Websites.size();

			if(len!=0)
			{
				Urls = new ArrayList<String>();
				for(int i=0; i<len; i++){
					CommonFieldInfo info = Websites.get(i);
					Urls.add(info.getData());
				}
			}
		}
		return Urls;
	}
	public void setWebsites(List<CommonFieldInfo> websites) {
		Websites = websites;
	}

	public List<CommonFieldInfo> getPhones() {
		return Phones;
	}
	public void setPhones(List<CommonFieldInfo> phones) {
		Phones = phones;
	}
	public void setEmails(List<CommonFieldInfo> emails) {
		Emails = emails;
	}
	public List<CommonFieldInfo> getFileLinks() {
		return FileLinks;
	}
	public void setFileLinks(List<CommonFieldInfo> fileLinks) {
		FileLinks = fileLinks;
	}

	public void setFormat(ContentFormat format) {
		this.format = format;
	}
	public List<CommonFieldInfo> getEmails() {
		return Emails;
	}

	/**
	 * Skips null input and any phone whose data equals an existing entry's data; existing entries
	 * with null data never match, and a phone with null data is always added.
	 */
	public void addPhone(CommonFieldInfo phone){
		if(phone!=null)
		{
			if(Phones==null)
				Phones = new ArrayList<CommonFieldInfo>();
			int size = Phones.size();

			boolean isSame = false;
			for (int i = 0; i < size; i++) {
				if (Phones.get(i).getData() != null) {
					if (Phones.get(i).getData().equals(phone.getData()))
						isSame = true;
				}
			}
			if(!isSame)
				Phones.add(phone);
		}
	}

	/**
	 * Wraps the string with type 1, the type the free-text parser gives handset numbers, then
	 * dedupes through the CommonFieldInfo overload.
	 */
	public void addPhone(String phone){
		if(phone!=null)
		{
			CommonFieldInfo info = new CommonFieldInfo();
			info.setType(1);
			info.setData(phone);
			addPhone(info);
		}
	}

	/**
	 * Same lazy list creation and data-equality dedupe as addPhone.
	 */
	public void addWebsite(CommonFieldInfo website){

		if(website!=null)
		{
			if(Websites==null){
				Websites = new ArrayList<CommonFieldInfo>();
			}
			int size = Websites.size();
			boolean isSame = false;
			for (int i = 0; i < size; i++) {
				if (Websites.get(i).getData() != null) {
					if (Websites.get(i).getData().equals(website.getData()))
						isSame = true;
				}
			}
			if(!isSame)
				Websites.add(website);
		}
	}
	/**
	 * Type 5 is what the free-text parser gives non-file URLs.
	 */
	public void addWebsite(String website){
		if(website!=null)
		{
			CommonFieldInfo info = new CommonFieldInfo();
			info.setType(5);
			info.setData(website);
			addWebsite(info);
		}
	}
	/**
	 * Same dedupe rule as addPhone.
	 */
	public void addEmail(CommonFieldInfo email){
		if(email!=null)
		{
			if(Emails==null)
				Emails = new ArrayList<CommonFieldInfo>();
			int size = Emails.size();
			boolean isSame = false;
			for (int i = 0; i < size; i++) {
				if (Emails.get(i).getData() != null) {
					if (Emails.get(i).getData().equals(email.getData()))
						isSame = true;
				}
			}
			if(!isSame)
				Emails.add(email);
		}
	}
	public void addEmail(String email){
		if(email!=null)
		{
			CommonFieldInfo info = new CommonFieldInfo();
			info.setType(3);
			info.setData(email);
			addEmail(info);
		}
	}
	/**
	 * There is no String overload; the free-text parser builds file links with type 6 itself.
	 */
	public void addFileLinks(CommonFieldInfo filelink){
		if(filelink!=null)
		{
			if(FileLinks==null)
				FileLinks = new ArrayList<CommonFieldInfo>();
			int size = FileLinks.size();
			boolean isSame = false;
			for (int i = 0; i < size; i++) {
				if (FileLinks.get(i).getData() != null) {
					if (FileLinks.get(i).getData().equals(filelink.getData()))
						isSame = true;
				}
			}
			if(!isSame)
				FileLinks.add(filelink);
		}
	}

	public String getOriContent() {
		return OriContent;
	}

	public void setOriContent(String oriContent) {
		OriContent = oriContent;
	}

	/**
	 * Picks a split regex by comparing counts of ';' and newlines, ignoring escaped "\;" pairs;
	 * e.g. "a;b\nc\nd" has one ';' and two newlines, so it returns "[\n\r\t]". Ties give "[;\t]",
	 * and null content gives plain ";".
	 */
	public String guessSpliter(){
		if(OriContent != null){
			String strReg = ";";
			String tmp = OriContent.replace("\\;", "");
			int strRegSize = 0;
			int SpliSize = 0;
			for(int i=0, size = tmp.length();i<size; i++){
				char item = tmp.charAt(i);
				if(item == ';')
					strRegSize ++;
				else if(item == '\n')
					SpliSize ++;
			}
			if(SpliSize>strRegSize)
			{
				strReg = "[\n\r\t]";
			}else
				strReg = "[;\t]";
			return strReg;
		}else {
			return ";";
		}
	}

	/**
	 * The first matching check decides the subclass, so text matching several formats takes the
	 * earliest; unmatched text becomes OtherContentInfo. Exceptions from the subclass Parser() are
	 * swallowed, so the result may hold only partly parsed fields.
	 */
	public static ContentBaseInfo Parser(String Content)
	{
		ContentBaseInfo ResultInfo = null;

		if(ShortMessageInfo.isShortMessageFormat(Content))
			ResultInfo = new ShortMessageInfo();
		else if(EmailMessageInfo.isEmailMessageFormat(Content))
			ResultInfo = new EmailMessageInfo();
		else if(BookMarkInfo.isBookMarkFormat(Content))
			ResultInfo = new BookMarkInfo();
        else if(TrainTicketInfo.IsTrainTicketFormat(Content)!=0)
			ResultInfo = new TrainTicketInfo();
		else if(DingDingCouponIDInfo.isDingDingCouponFormat(Content))
			ResultInfo = new DingDingCouponIDInfo();
		else if(AppMarketFromatInfo.isAppMarketFromat(Content))
			ResultInfo = new AppMarketFromatInfo();
		else if(GeoInfo.isGeoFormat(Content))
			ResultInfo = new GeoInfo();
		else if(PlainTxtInfo.isPlainTxtFormat(Content))
			ResultInfo = new PlainTxtInfo();
		else if(ContactInfo.IsContactFormat(Content))
			ResultInfo = new ContactInfo();
		else 
			ResultInfo = new OtherContentInfo();
		if(ResultInfo != null){
			ResultInfo.setOriContent(Content);
			try{
				ResultInfo.Parser();
			}catch(Exception e){
			}
		}
		return ResultInfo;
	}

	/**
	 * Labels that introduce coordinates; each is searched as ";label:" and the first one found, in
	 * array order, wins.
	 */
	static String[] GeoKey = {"GEO","geo","ll","经纬度"};
	public static void Parser(String Content, ContentBaseInfo info){
		if(Content != null && info != null){
			// The leading ';' lets a label at the very start match the ";label:" search; escaped
			// semicolons become '.' so they do not split words.
			String newstr = ";"+Content.replace("\\;", ".");
			// Each URL scheme gets a ';' in front so the URL starts its own word, and its colon is
			// swapped for the #@$& marker so the later split on ':' keeps the URL whole; newlines
			// and TEL:/tel: prefixes also become word breaks.
			newstr = newstr.replace("http\\://", ";http#@$&//").replace("http://", ";http#@$&//").replace("https\\://", ";https#@$&//").replace("https://",";https#@$&//").replace("\n", ";").replace("\r", ";").replace("TEL:",";").replace("tel:",";");
			String words[] = newstr.split("[\n\r; \t]");
			int len = words.length;

			int GeoIndex = -1;
			for(int t=0,size=GeoKey.length;t<size;t++){
				GeoIndex = newstr.indexOf(";"+GeoKey[t]+":");
				if(GeoIndex != -1){
					// Skips ';', the label and ':'; for ";geo:31.2,121.5" the index moves from 0
					// to 5, pointing at "31.2,121.5".
					GeoIndex += 2;
					GeoIndex += GeoKey[t].length();
					break;
				}
			}
			if(GeoIndex != -1){
				String GeoStr = newstr.substring(GeoIndex).trim();
				// Limit 3 keeps at most two coordinate parts plus the remainder.
				String Geos[] = GeoStr.split("[\n\r;\t,?]",3);
				info.Geo = new CommonFieldInfo();
				info.Geo.setType(24);
				if(Geos.length>=2){
					// A first value above 90 is taken as the longitude, so the pair is swapped:
					// "121.5,31.2" is stored as "31.2,121.5". A single part is stored unchanged.
					if(DataConverter.parseDouble(Geos[0])>90.0){
						info.Geo.setData(Geos[1]+","+Geos[0]);
					}else{
						info.Geo.setData(Geos[0]+","+Geos[1]);
					}
				}else{
					info.Geo.setData(Geos[0]);
				}
			}


			int k;
			for(int i=0;i<len;i++){
				boolean handled = false;
				// Full-width colons are normalised to ':' so label:value splitting works with
				// either.
				String tmpItem = words[i].replace("：", ":");
				String word = words[i].replace("：", ":");
				if(Validator.IsUrl2(word.replace("#@$&", ":")))
				{
					word = word.replace("#@$&", ":");
					CommonFieldInfo data = new CommonFieldInfo();

					data.setData(word);
					if(isFileLink(word)){
						data.setType(6);
						info.addFileLinks(data);
					}else{
						data.setType(5);
						info.addWebsite(data);
					}
				}else if(Validator.IsUrl("http://"+word))
				{
					CommonFieldInfo data = new CommonFieldInfo();
					data.setData("http://"+word);
					if(isFileLink(word)){
						data.setType(6);
						info.addFileLinks(data);
					}else{
						data.setType(5);
						info.addWebsite(data);
					}
				}else if(Validator.IsUrl("http:"+word)){
					CommonFieldInfo data = new CommonFieldInfo();
					data.setData("http:"+word);
					if(isFileLink(word)){
						data.setType(6);
						info.addFileLinks(data);
					}else{
						data.setType(5);
						info.addWebsite(data);
					}
				}else{
					// Not a URL: the part before the first ':' is dropped as a label and later
					// parts are rejoined with ':', so "x:y:z" yields ReplaceSpace("y") + ":z"; a
					// word with no colon is used whole.
					word = "";
					String items[] = tmpItem.split("[:]");
					if(items.length>1){
						word = word + DataConverter.ReplaceSpace(items[1]);
						for(k=2;k<items.length;k++){
							word = word + ":" + items[k].trim();
						}
					}else if(items.length==1){
						word = DataConverter.ReplaceSpace(items[0]);
					}
					if(!handled){

						// Tried in order handset, telephone, email, then the same URL tests on the
						// cleaned value; the first match wins.
						if(Validator.IsHandset(word)){
							CommonFieldInfo data = new CommonFieldInfo();
							data.setType(1);
							data.setData(word);
							info.addPhone(data);
						}else if(Validator.IsTelephone(word.replace("p", "-"))){
							CommonFieldInfo data = new CommonFieldInfo();
							data.setType(2);
							data.setData(word.replace("p", "-"));
							info.addPhone(data);
						}else if(Validator.isEmail(word)){
							CommonFieldInfo data = new CommonFieldInfo();
							data.setType(3);
							data.setData(word);
							info.addEmail(data);
						}else if(Validator.IsUrl2(word.replace("#@$&", ":"))){
							word = word.replace("#@$&", ":");
							CommonFieldInfo data = new CommonFieldInfo();
							data.setData(word);
							if(isFileLink(word)){
								data.setType(6);
								info.addFileLinks(data);
							}else{
								data.setType(5);
								info.addWebsite(data);
							}
						}else if(Validator.IsUrl("http://"+word)){
							CommonFieldInfo data = new CommonFieldInfo();
							data.setData("http://"+word);
							if(isFileLink(word)){
								data.setType(6);
								info.addFileLinks(data);
							}else{
								data.setType(5);
								info.addWebsite(data);
							}
						}else if(Validator.IsUrl("http:"+word)){
							CommonFieldInfo data = new CommonFieldInfo();
							data.setData("http:"+word);
							if(isFileLink(word)){
								data.setType(6);
								info.addFileLinks(data);
							}else{
								data.setType(5);
								info.addWebsite(data);
							}
						}
					}
				}
			}
		}

	}


	/**
	 * True when the file name extracted from the URL falls in any listed FileManager category, APK
	 * included; false for a null URL or when no file name is extracted.
	 */
	public static boolean isFileLink(String Url){
		boolean result = false;
		if(Url != null){
			String FileName = DataConverter.ExtractFileName(Url);
			if(FileName !=null
					&& (
							FileManager.isApk(FileName)
							|| FileManager.isAudio(FileName)
							|| FileManager.isVideo(FileName)
							|| FileManager.isImage(FileName)
							|| FileManager.isDocument(FileName)
							|| FileManager.isTxt(FileName)
							|| FileManager.isZip(FileName)
							)
					){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same categories as isFileLink except APK, applied to a file name directly.
	 */
	public static boolean isOpenAble(String file){
		return FileManager.isAudio(file)
				|| FileManager.isVideo(file)
				|| FileManager.isImage(file)
				|| FileManager.isDocument(file)
				|| FileManager.isTxt(file)
				|| FileManager.isZip(file);
	}

	public static boolean isMedia(String file){
		return FileManager.isAudio(file)
				|| FileManager.isVideo(file);
	}
}
