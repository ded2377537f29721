/*
 * Turns express tracking JSON into ExpressInfo objects. The single-result parser needs code and
 * name and reads optional fields, any advertisement array and the reversed trace lines. The list
 * parser runs it for each element of "express", and a third overload reads company entries from
 * "items". getVersion reads "ver".
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class ExpressInfoParser {
	
	final static String KeyExpsArray = "express";
	final static String KeyExpId = "code";
	final static String KeyExpName = "name";
	final static String KeyExpTracesArray = "message";
	final static String KeyTimestamp = "hsid";
	
	public static boolean parser(Context app,String strJson, ExpressInfo expinfo) {
		boolean parsed = true;
		if ((strJson == null) || "".equals(strJson)||(expinfo == null))
			return false;
		
		JSONObject infos;
		try
		{
			infos = new JSONObject(strJson);
			
			try{
				// An "advs" array is parsed as a type-12 media sheet and passed to
				// AdvertisementManager only when parserArray succeeds; any failure here is
				// ignored.
				JSONArray advArray = infos.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(12);
				if (AdvertisementInfoParser.parserArray(app,advArray,Advs))
				{
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			}catch (Exception e)
			{
	        }
			
			try 
			{ 
				expinfo.setErrorType(infos.getString("errno"));
			}
			catch (Exception e)
			{
	        }

			// code and name are unguarded: if either is missing, the outer catch prints the trace
			// and returns false, and fields set so far stay in place.
			expinfo.setExpressId(infos.getString(KeyExpId));
            expinfo.setCompanyName(infos.getString(KeyExpName));
            
            try 
            { 
            	expinfo.setCheckCode(infos.getString("check"));
            }
            catch (Exception e)
            {
            }
            
            try 
            { 
            	// Both calls share one try, so a missing hsid also skips reading histime.
            	expinfo.setTimeStamp(infos.getString(KeyTimestamp));
            	expinfo.setExpressTime(infos.getString("histime"));
            }
            catch (Exception e)
            {
            }
            
            try 
            { 
            	expinfo.setImageUrl(infos.getString("img"),2,true);
            }
            catch (Exception e)
            {
            }
            
            if(infos.has("noresult")){
            	expinfo.setTips(infos.getString("noresult"));
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// traces are stored newest first
		try
		{
			List<String> traces = new ArrayList<String>();
			// The list is attached before "message" is read, so a result without traces still gets
			// an empty, non-null list.
			expinfo.setExpressTrace(traces);
			JSONArray ExpTracesArray = infos.getJSONArray(KeyExpTracesArray);
			
			int Size = ExpTracesArray.length();
			for (int i = 0; i < Size; i++)
			{
				// Blank entries are skipped and each kept entry is inserted at the front, so [a,
				// b, c] becomes [c, b, a]; the first entry thus ends up last, which is why its 以下
				// wording is changed to 以上.
				if(Validator.isEffective(ExpTracesArray.getString(i))){
					if(i==0 && ExpTracesArray.getString(i).contains("以下跟踪信息")){
						String str_replace = ExpTracesArray.getString(i);
						str_replace = str_replace.replace("以下", "以上");
						traces.add(0,str_replace);
					}else{
						traces.add(0,ExpTracesArray.getString(i));
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return parsed;
	}
	
	public static boolean parser(Context app,String strJson, ListPageAble<ExpressInfo> expsinfo) {
		boolean parsed = false;
		if ((strJson == null) || "".equals(strJson) || (expsinfo == null))
			return parsed;
		
		List<ExpressInfo> exps = new ArrayList<ExpressInfo>();
		// The list is attached before parsing, so on failure expsinfo keeps the items parsed so
		// far; each item's own result is ignored, so an item missing code or name is still added.
		expsinfo.setObjects(exps);
		try
		{
			JSONObject  Infos = new JSONObject(strJson);
			JSONArray ExpsArray = Infos.getJSONArray(KeyExpsArray);

			int Size = ExpsArray.length();

			for (int i = 0; i < Size; i++)
			{
				JSONObject ExpItem = ExpsArray.getJSONObject(i);
				ExpressInfo expinfo = new ExpressInfo();
				
				parser(app,ExpItem.toString(),expinfo);
				exps.add(expinfo);
			}
			parsed = true;
		}
		catch (Exception e)
		{
		}
		return parsed;
	}
	
	/**
	 * Appends to the caller's list; on an error, entries added before it remain and false is
	 * returned.
	 */
	public static boolean parser(Context app,String strJson, List<ExpressBaseInfo> expscompany){
		boolean parsed = true;
		
		if ((strJson == null) || "".equals(strJson) || (expscompany == null))
			return false;
		JSONArray ExpsArray;
		try
		{
			JSONObject  Infos = new JSONObject(strJson);
			ExpsArray = Infos.getJSONArray("items");
			
			int Size = ExpsArray.length();
			for (int i = 0; i < Size; i++)
			{
				JSONObject ExpItem = ExpsArray.getJSONObject(i);
				ExpressBaseInfo expinfo = new ExpressBaseInfo();
				if(ExpItem.has("exname")){
					expinfo.setCompanyName(ExpItem.getString("exname"));
				}
				if(ExpItem.has("img")){
					expinfo.setImageUrl(ExpItem.getString("img"), 2, true);
				}
				expscompany.add(expinfo);
			}
		}catch (Exception e) {
			parsed = false;
		}
		
		return parsed;
	}
	
	/**
	 * Returns -1 for blank input, a missing "ver", or text Integer.valueOf rejects: "3" gives 3
	 * but "3.1" gives -1.
	 */
	public static int getVersion(String strJson){
		int version = -1;
		if(!Validator.isEffective(strJson)){
			return version;
		}
		try {
			JSONObject obj = new JSONObject(strJson);
			String str_ver = obj.getString("ver");
			version = Integer.valueOf(str_ver);
		} catch (Exception e) {
		}
		return version;
	}
	
	
}
