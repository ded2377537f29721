/*
 * Carries one hot or searched keyword: its text, numeric type, timestamp, optional categories,
 * description, count and search time. The setters for text and type are package-private and are
 * called by HotKeyInfoParser, which also passes the search time in as a string.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;

import java.util.Date;

public class HotKeyItemInfo
{
	String HotKey;
	int KeyType;
	String TimeStamp;
	String Description;
	String count;
	String mainCategoryId;
	String subCategoryId;
	String arg3;
	Date SearchTime;
	
	private final static String[] SearchTypes = {"商品","商户","药品","农产品"};
	
	public HotKeyItemInfo(){
		
	}
	
	
	public String getHotKey() {
		return HotKey;
	}
	
	void setHotKey(String hotKey) {
		HotKey = hotKey;
	}
	
	public int getKeyType() {
		return KeyType;
	}
	
	/**
	 * Types 2 to 4 each have their own label, and any other type gets the default first label.
	 */
	public String getKeyTypeCN()
	{
		String type = "商品";
		
		if(KeyType==2)
			type = "商户";
		else if(KeyType==3)
			type = "药品";
		else if(KeyType==4)
			type = "农产品";
			
		return type;
	}
	
	/**
	 * Text that fails to parse, or a number outside 1 to SearchTypes.length (4), becomes 1. For
	 * example, "3" gives 3, while "7" or "x" give 1.
	 */
	void setKeyType(String keytype) {
		int type = 1;
		try{
		type = Integer.parseInt(keytype);
		if(type <=0 || type>SearchTypes.length)
		   type = 1;
		}catch(Exception e)
		{
			
		}
		this.KeyType = type;
	}
	
	public String getId()
	{
		// Unset categories appear as the text "null", for example "milk@keyType1@null@null".
		return getHotKey()+"@keyType"+getKeyType()+"@"+getMainCategoryId()+"@"+getSubCategoryId();
	}
	
	public String getMainCategoryId() {
		return mainCategoryId;
	}


	public void setMainCategoryId(String mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
	}


	public String getSubCategoryId() {
		return subCategoryId;
	}


	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}


	public String getArg3() {
		return arg3;
	}


	public void setArg3(String arg3) {
		this.arg3 = arg3;
	}


	public String getCount() {
		// A count of "0" is shown as empty text, the same as a missing count.
		return Validator.isEffective(count) && !"0".equals(count)?count:"";
	}


	public void setCount(int count) {
	}


	

	public String getDescription() {
		return Validator.isEffective(Description)?Description:"";
	}


	public void setDescription(String description) {
		Description = description;
	}


	public String getTimeStamp() {
		return TimeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	
	
	public String getSearchDay() {
		
		return VeDate.getDay(SearchTime);
	}
	
	

	public String getSearchDate() {
		
		return  VeDate.getYYMMDDHHMMSS(SearchTime);
	}

public void setSearchTime(String searchTime) {
	// Tries the date-time form first and falls back to strToDate when that yields null.
	this.SearchTime = VeDate.StrToDateTime(searchTime);
	if(SearchTime==null)
	  this.SearchTime = VeDate.strToDate(searchTime);
}


	public void Print(String TAG){
	}
}
