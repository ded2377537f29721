/*
 * Models a bookmark made of a title field and a URL field. It recognizes raw text that starts with
 * one of several bookmark prefixes and fills both fields from that text in Parser. Parser cleans
 * the text, then asks DataConverter for the value after any title key and any URL key. toString
 * writes the fields back after the MEBKM: prefix, and getFields hands the same field objects to
 * generic code.
 */
package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class BookMarkInfo extends ContentBaseInfo
{	
	public static String BookMarkBeginner = "MEBKM:";
	private static String[] BookMarkBeginnerKey = { "mebkm:", "ad:", "bm:", "bookmark:" };
	private static String[] SubjectKey = { "title:", "sub:", "subject:", "TITLE:", "SUB:", "SUBJECT:", "主题:", "标题:"};
	private static String[] UrlKey = {"url:", "URL:"};
	
	CommonFieldInfo Title;
	CommonFieldInfo URL;
	int IconRes;
	Bitmap bitmap;
	
	public BookMarkInfo()
	{	
	}

	@Override
	public String Validate()
	{
		// An empty string comes back when no URL field exists; otherwise the URL field's own check
		// decides.
		return (getUrlField()!=null)?getUrlField().Validate():"";
	}
	
	public String getTitle() 
	{
		return (Title == null) ? null : Title.getData();
	}
	
	public CommonFieldInfo getTitleField() 
	{
		return (Title == null) ? null : Title;
	}

	public void setTitle(String title) 
	{
		if (Title == null)
			Title = new CommonFieldInfo();
		// field type: bookmark title
		Title.setType(21);
		Title.setData(title);
	}
	
	/**
	 * A null argument is ignored and the current title kept; a non-null field is adopted as is and
	 * retyped as a title.
	 */
	public void setTitle(CommonFieldInfo title) 
	{
		if (title != null) {
			Title = title;
			Title.setType(21);
		}
	}
		
	public String getURL() 
	{
		return (URL == null) ? null : URL.getData();
	}
	
	public CommonFieldInfo getUrlField() 
	{
		return (URL == null) ? null : URL;
	}

	public void setURL(String URL) 
	{
		if (this.URL == null)
			this.URL = new CommonFieldInfo();
		// field type: url
		this.URL.setType(5);
		this.URL.setData(URL);
	}
	
	@Override
	public List<CommonFieldInfo> getFields() 
	{
		// A new list on each call, title before URL, empty when neither is set.
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (Title != null)
			fields.add(Title);
		if (URL != null)
			fields.add(URL);
		return fields;
	}

	public void Relealse()
	{
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
	
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(BookMarkBeginner);
		if (Title != null) {
			result.append(Title.toString());
		}
		if (URL != null) {
			result.append(URL.toString());
		}
		return result.toString();
	}
	
	@Override
	public ContentFormat getFormat()
	{
		
		return format = ContentFormat.BookMark;
	}
	
	public static boolean isBookMarkFormat(String str)
	{
		boolean result = false;
		String mstr;
		if (str == null)
			return result; 
		// Lowercasing lets the lowercase keys match any case, so "MEBKM:" and "Bm:" both count;
		// the prefix must be at the very start.
		mstr = str.toLowerCase();
		int size = BookMarkBeginnerKey.length;
		for (int i = 0; i < size; i++) {
			if (mstr.startsWith(BookMarkBeginnerKey[i])) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getFormatRes()
	{
		return 0;
	}

	@Override
	public int getFormatNameRes()
	{
		return 0;
	}

	@Override
	public boolean Parser() 
	{
		boolean result = false;
		String data;
		if (OriContent == null)
			return result;
		Parser(OriContent, this);
		// Prefixes are removed wherever they occur, not only at the start; "\;" becomes ".", a
		// full-width colon becomes ":" so the keys can match, and "http\://" loses its backslash.
		String mstr = OriContent.replace("\\;", ".").replace("mebkm:", "").replace("MEBKM:", "")
				.replace("ad:", "").replace("AD:", "").replace("bm:", "").replace("BM:", "")
				.replace("bookmark:", "").replace("BOOKMARK:", "").replace("：", ":")
				.replace("http\\://", "http://").replace("https\\://", "https://");
		
		data = DataConverter.getValueofKey(mstr, SubjectKey);
		if (Validator.isEffective(data))
			setTitle(data);
		
		data = DataConverter.getValueofKey(mstr, UrlKey);
		if (Validator.isEffective(data)) {
    		if (Validator.IsUrl2(data))
    			setURL(data);
    		else {
    			if (Validator.IsUrl("http://"+data))
    				setURL("http://"+data);
    		}
		}
		
		// True whenever OriContent exists, even if no title or URL was found.
		result = true;
		return result;
	}
	
	@Override
	public String getDiscription()
	{
		return (Validator.isEffective(getTitle()))?getTitle():((Validator.isEffective(getURL()))?getURL():"无内容");
	}
}
