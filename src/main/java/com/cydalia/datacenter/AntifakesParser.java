/*
 * Turns anti-counterfeit JSON into AntifakeItem lists on an AntifakeSheet. It also stores an
 * item's method text either as a web link or as a one-entry method list.
 */
package com.cydalia.datacenter;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class AntifakesParser {
	final static String TAG = "AntifakesParser";

	final static String KeyName = "title";

	public static boolean parser(String strJson,AntifakeSheet antifakesheet)
	{
		boolean result = false;

		if(strJson==null||"".equals(strJson)||(antifakesheet==null))
		{
			result = false;
		}
		else
		{
			result = true;
		}
		if (result){
			try
			{
				JSONObject infos = new JSONObject(strJson);
				
				JSONArray StuffsArray = null;
				try
				{
					// Each paging number is optional, and parse errors are swallowed, leaving
					// earlier values on the sheet.
					if (infos.has("pages")) {
						antifakesheet.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
					}
					if (infos.has("page")) {
						antifakesheet.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
					}
				}
				catch(Exception e)
				{
					
				}
				
				// "items" wins over "results". With neither key the result is false, and the
				// sheet's list is left as it was.
				if (infos.has("items")) {
					StuffsArray = infos.getJSONArray("items");
				}
				else if(infos.has("results"))
				{
					StuffsArray = infos.getJSONArray("results");
				}
								
				if(StuffsArray != null)
				{		
					int Size = StuffsArray.length();
					JSONObject Item = null;

					// The list is attached before the loop, so a JSON error midway returns false
					// yet keeps the items parsed so far. An empty array yields true with an empty
					// list.
					List<AntifakeItem> stuffs = new ArrayList<AntifakeItem>();
					antifakesheet.setStuffs(stuffs);
					for(int i=0;i<Size;i++)
					{
						AntifakeItem stuff = new AntifakeItem();
						Item = StuffsArray.getJSONObject(i);	
						if (Item.has(KeyName)) {
							stuff.setName(Item.getString(KeyName));
						}
						
						if (Item.has("afid")) {
							stuff.setId(Item.getString("afid"));
						}
						
						if (Item.has("img")) {
							stuff.setImageUrl(Item.getString("img"),true);
						}				
						
						stuffs.add(stuff);
					}
					result = true;
				}
				else
				{
					result = false;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	/**
	 * When Validator.isEffective rejects methods, false is returned and item is not touched;
	 * otherwise item must be non-null.
	 */
	public static boolean parserMethod(String methods,AntifakeItem item,boolean webAble)
	{
		boolean result = false;

		if(!Validator.isEffective(methods))
		{
			result = false;
		}
		else
		{
			if (!webAble)
			{
				item.setMethods(new String[] {methods});
			}
			else
			{
				item.setWebSite(methods);
			}
			
			result = true;
		}
		
		return result;
	}
}
