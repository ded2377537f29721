/*
 * Fills an AgriMarketsSheet from JSON: the "area" string becomes the sheet name, and the market
 * names come from a string array.
 */
package com.cydalia.datacenter;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AgriMarketInfoParser {
	final static String TAG = "AgriMarketInfoParser";
	
	final static String KeyName = "area";
	final static String KeyMarketsArray = "results";
	final static String KeyMarketsArray2 = "stores";
	final static String KeyMarketID = "marketid";
	final static String KeyMarketName = "marketname";
	final static String KeyProductsArray = "item";
	
	public static boolean parser(String strJson,AgriMarketsSheet marketsheet)
	{
		boolean result = false;

		if(strJson==null||"".equals(strJson)||(marketsheet==null))
		{
			return result;
		}
		JSONObject infos = null;
		try
		{
			infos = new JSONObject(strJson);
			
			marketsheet.setName(infos.getString(KeyName));	
			
			JSONArray MarketArray = null;
			
			// The array is read from "results", falling back to "stores" when that lookup throws.
			// If neither exists, the outer catch returns false, but the name has already been set.
			try
			{
				MarketArray = infos.getJSONArray(KeyMarketsArray);
			}
			catch(Exception e)
			{
				MarketArray = infos.getJSONArray(KeyMarketsArray2);
			}
			
			int Size = MarketArray.length();
			// An empty array leaves the sheet's previous markets in place and still returns true.
			if (Size > 0)
			{
				List<String> markets = new ArrayList<String>();
				for(int i=0;i<Size;i++)
				{
					markets.add(MarketArray.getString(i));
				}
				
				marketsheet.setMarkets(markets);
			}	
			
			result = true;
	
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		return result;
	}
}
