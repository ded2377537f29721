/*
 * Turns advertisement JSON into MediaInfo objects. Both sheet entry points attach a fresh list to
 * the MediaSheetInfo before filling it, so the sheet keeps whatever items were added even when
 * parsing stops early. One entry point takes raw text with an "advs" array and the other takes a
 * JSONArray. The list overload does the per-item work and returns false on an empty array or any
 * JSON error.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementInfoParser {

	final static String TAG = "AdvertisementInfoParser";
	final static String KeyAdvertisesArray = "advs";
	final static String KeyImageUrl = "img";
	final static String KeyTitle = "title";
	final static String KeyWebSite = "url";

	public static boolean parserArray(Context app ,JSONArray Array,MediaSheetInfo Advertsinfo)
	{
		boolean result = false;
		if((Array==null)||(Advertsinfo==null))
		{
			return result;
		}
		
		List<MediaInfo> Advertisements=new ArrayList<MediaInfo>();
		Advertsinfo.setMedias(Advertisements);
		result = parserArray(app ,Array,Advertisements);
		
		return result;
	}
	public static boolean parserObject(Context app ,String strJson,MediaSheetInfo Advertsinfo)
	{
		boolean result = false;

		if(strJson==null||"".equals(strJson)||(Advertsinfo==null))
		{
			return result;
		}
		JSONObject infos = null;
		try
		{
			infos = new JSONObject(strJson);	
			// Without an "advs" key the sheet is left untouched and false is returned.
			if(infos.has(KeyAdvertisesArray))
			{
				JSONArray Array = infos.getJSONArray(KeyAdvertisesArray);
				List<MediaInfo> Advertisements=new ArrayList<MediaInfo>();
				Advertsinfo.setMedias(Advertisements);
				result = parserArray(app ,Array, Advertisements);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		
		return result;
	}
	public static boolean parserArray(Context app ,JSONArray Array, List<MediaInfo> Advertisements)
	{
		boolean result = false;
		if((Array==null)||"".equals(Array)||(Advertisements==null))
		{
			return result;
		}
				
		try
		{				
			JSONObject Item = null;
			int Size = Array.length();
			// An empty array returns false and adds nothing.
			if (Size == 0)
			{
				return result;
			}
			for(int i=0;i<Size;i++)
			{
				MediaInfo adv = new MediaInfo();
				// An element that is not an object throws JSONException, which ends the loop with
				// false while earlier items stay in the list.
				Item = Array.getJSONObject(i);			
				// Each field is optional and is copied only when its key is present.
				if(Item.has("bnid"))
				{
					adv.setBnid(Item.getString("bnid"));
				}
				if(Item.has("urlmsg"))
				{
					adv.setDescription(Item.getString("urlmsg"));
				}
				if(Item.has(KeyTitle))
				{
					adv.setTitle(Item.getString(KeyTitle));
				}
				
				if(Item.has(KeyWebSite))
				{
					adv.setWebSite(Item.getString(KeyWebSite));
				}
				
				if(Item.has("urltype"))
				{
					adv.setType(Item.getString("urltype"));
				}
				if(Item.has(KeyImageUrl))
				{
					adv.setImageUrl(app,Item.getString(KeyImageUrl),true);								
				}
				
				// This runs after "img", so when both keys exist the first entry of "imgs" becomes
				// the image. An empty or malformed "imgs" is logged and the item is still kept.
				if(Item.has("imgs"))
				{
					try
					{
						adv.setImageUrl(app,Item.getJSONArray("imgs").getString(0),true);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				if(Item.has("time"))
				{
					adv.setHoldTime(Item.getString("time"));
				}
				if(Item.has("funcid"))
					adv.setActionId(Item.getString("funcid"));
								
				Advertisements.add(adv);
			}
			result = true;
			
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		return result;
	}

	
	
}
