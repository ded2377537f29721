/*
 * Reads a software-center JSON reply into a SoftWareCenter. Any "advs" array goes to
 * AdvertisementManager as type 13. "special_list" becomes the tops and "normal_list" the channels,
 * and each entry's item array is passed to parserTopic. A "login" value of "100" logs the user out
 * through WccConfigure. The result is true once either list has been read completely, so an error
 * after "special_list" still returns true.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.WccConstant;

import java.util.ArrayList;
import java.util.List;

public class SoftWareInfoParser {

	static final String TAG = "SoftWareInfoParser"; 
	
	public static boolean parser(Context app, String strJson, SoftWareCenter center){
		
		if (strJson == null || "".equals(strJson) || center == null){
			return false;
		}

		boolean bparser = false;
		
		try {
			JSONObject infos = new JSONObject(strJson);
			
			try{
				JSONArray advArray = infos.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(13);
				if(AdvertisementInfoParser.parserArray(app, advArray, Advs)){
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			}catch(Exception e){
			}
			
			if(infos.has("special_list")){
				JSONArray Array;
				
				Array = infos.getJSONArray("special_list");
				
				List<SoftWareTopic> topics = new ArrayList<SoftWareTopic>();
				center.setTops(topics);
				
				int Size = Array.length();
				for(int i=0; i<Size; i++){
					SoftWareTopic topic = new SoftWareTopic();
					
					JSONObject Item = Array.getJSONObject(i);
					
					// Each key is read only if present, so missing fields stay unset on the topic.
					if(Item.has("img")){
						topic.setImageUrl(Item.getString("img"), 8, true);
					}
					if(Item.has("sfid")){
						topic.setSfid(Item.getString("sfid"));
					}
					if(Item.has("scid")){
						topic.setScid(Item.getString("scid"));
					}
					if(Item.has("scname")){
						topic.setTitle(Item.getString("scname"));
					}
					if(Item.has("url")){
						String url = Item.getString("url");
						if(!url.equals("")){
							// Relative URLs get WccConstant.WCC_URL prepended, so "/top/1" becomes
							// WCC_URL followed by "/top/1", while anything starting with "http" is
							// kept as is. "content" is read only when the URL is non-empty.
							if(url.startsWith("http")){
								topic.setActionUrl(url);
							}else{
								topic.setActionUrl(WccConstant.WCC_URL + url);
							}
							if(Item.has("content")){
								topic.setDescription(Item.getString("content"));
							}
						}
					}
					if(Item.has("items")){
					JSONArray items = Item.getJSONArray("items");
					parserTopic(items.toString(), topic);
					}
					topics.add(topic);
				}
				bparser = true;
			}
			if(infos.has("normal_list")){
				JSONArray Array;
				
				Array = infos.getJSONArray("normal_list");
				
				List<SoftWareTopic> topics = new ArrayList<SoftWareTopic>();
				center.setChannels(topics);
				
				int Size = Array.length();
				for(int i=0; i<Size; i++){
					SoftWareTopic topic = new SoftWareTopic();
					
					JSONObject Item = Array.getJSONObject(i);
					
					if(Item.has("scid")){
						topic.setScid(Item.getString("scid"));
					}
					if(Item.has("scname")){
						topic.setTitle(Item.getString("scname"));
					}
					
					// "category_items" takes precedence; "items" is read only when it is absent.
					if(Item.has("category_items")){
						JSONArray items = Item.getJSONArray("category_items");
						parserTopic(items.toString(), topic);
					}else if(Item.has("items")){
						JSONArray items = Item.getJSONArray("items");
						parserTopic(items.toString(), topic);
					}
					topics.add(topic);
				}
				bparser = true;
			}
			if(infos.has("login") && "100".equals(infos.getString("login"))){
				WccConfigure.setUserLoginOut(app);
			}
		} catch (Exception e) {
			//NullPointerException | JSONException
			e.printStackTrace();
		}
		return bparser;
	}
	
	/**
	 * The array arrives serialised and is parsed again here. The topic gets a fresh list before
	 * the loop, so a failure midway returns false and keeps the items read so far; an empty array
	 * returns true with an empty list.
	 */
	public static boolean parserTopic(String strJsonArray, SoftWareTopic topic){
		
		if (strJsonArray == null || "".equals(strJsonArray) || topic == null){
			return false;
		}

		boolean bparser = true;
		
		try {
			JSONArray Array = new JSONArray(strJsonArray);
			
			List<SoftWareItemInfo> Datas = new ArrayList<SoftWareItemInfo>();
			topic.setSoftWares(Datas);
			
			int Size = Array.length();
			for(int i=0; i<Size; i++){
				SoftWareItemInfo info = new SoftWareItemInfo();
				
				JSONObject Item = Array.getJSONObject(i);
				
				if(Item.has("sfid")){
					info.setSoftID(Item.getString("sfid"));
				}
				if(Item.has("title")){
					info.setName(Item.getString("title"));
				}
				if(Item.has("detail")){
					info.setTitle(Item.getString("detail"));
				}
				if(Item.has("content")){
					info.setDescription(Item.getString("content"));
				}
				if(Item.has("img")){
					info.setImageUrl(Item.getString("img"), true);
				}
				if(Item.has("url")){
					String url = Item.getString("url");
					// Same URL rule as for topics: values starting with "http" are kept, and all
					// others are prefixed with WCC_URL.
					if(url.startsWith("http")){
						info.setWebSite(url);
					}else{
						info.setWebSite(WccConstant.WCC_URL + url);
					}
				}
				Datas.add(info);
			}
		} catch (Exception e) {
			bparser =  false;
		}
		return bparser;
	}
}
