/*
 * Fills an ExAntifakeInfo from a JSON reply in three independent sections. The "commodity" section
 * yields a CommodityInfo and its title, the "anti" section yields the code, result, provider and
 * titles, and the "info" section yields a media heading and one MediaInfo per row.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExAntifakeInfoParser {
	
	final static String TAG = "ExAntifakeInfoParser";
	
	public static boolean parser(Context app,String strJson, ExAntifakeInfo exantifake) {
		boolean parsed = true;
		// Null or empty JSON, or no target, returns false without touching the target.
		if ((strJson == null) || "".equals(strJson)||(exantifake == null))
		{
			return false;
		}
		JSONObject infos;
		try
		{
			infos = new JSONObject(strJson);
			
			// Each section has its own catch, so a bad or missing section leaves the others intact
			// and the method still returns true; only failing to parse the top-level object gives
			// false.
			try 
			{
				if(infos.has("commodity")){
					JSONObject obj = infos.getJSONObject("commodity");
					CommodityInfo commodity = new CommodityInfo();
					
					commodity.setName(obj.optString("name"));
					commodity.setManufacturer(obj.optString("factory"));
					commodity.setBarcode(obj.optString("barcode"));
					commodity.setImageUrl(obj.optString("img"), true);
					
					exantifake.setCommodityTitle(obj.optString("commodity_title"));
					exantifake.setCommodity(commodity);
				}
				
			}catch (Exception e)
			{
	        }
			
			try 
			{
				if(infos.has("anti")){
					JSONObject obj = infos.getJSONObject("anti");
					
					exantifake.setAntifakeCode(obj.optString("anticode"));
					exantifake.setIdentifyResult(obj.optString("result"));
					exantifake.setProvider(obj.optString("show"));
					exantifake.setProviderRes(obj.optString("go"));
					
					exantifake.setResultTitle(obj.optString("result_title"));
					exantifake.setCompanyTitle(obj.optString("company_title"));
				}
				
			}catch (Exception e)
			{
	        }
			
			try {
				if(infos.has("info")){
					JSONObject mediaObj = infos.getJSONObject("info");
					
					if(mediaObj.has("title")){
						exantifake.setExMediaTitle(mediaObj.getString("title"));
					}
					
					// An exception on any row skips setMedias, so every row is lost while a title
					// already set is kept.
					if(mediaObj.has("row")){
						JSONArray arrays = mediaObj.getJSONArray("row");
						List<MediaInfo> medias = new ArrayList<MediaInfo>();
						JSONObject obj;
						MediaInfo info;
						int size = arrays.length();
						for(int i =0;i<size;i++){
							obj = arrays.getJSONObject(i);
							info = new MediaInfo();
							if(obj.has("show"))
								info.setTitle(obj.getString("show"));
							if(obj.has("go"))
								info.setWebSite(obj.getString("go"));
							
							medias.add(info);
						}
						exantifake.setMedias(medias);
					}
				}
			} catch (Exception e) {
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			parsed = false;
		}
		return parsed;
	}
}
