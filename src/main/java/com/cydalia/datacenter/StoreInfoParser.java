/*
 * Fills an existing StoreInfo from a store JSON object, setting only the fields whose keys are
 * present. Names and ids may come under any of three alternative keys, tried in a fixed order.
 * Items under "items" become MediaInfo details, with server type codes remapped to the codes that
 * StoreInfo.getHtmlDetails renders as phone, mail or web links.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoParser {

	static final String KeyStorePrice = "st_price";
	static final String KeyMallName = "bname";
	static final String KeyCategoryId = "vcid";
	static final String KeyStoreLabel = "st_mark";
	static final String KeyStoreLat = "lat";
	static final String KeyStoreLng = "lng";
	static final String KeyStoreImageUrl = "img";
	static final String KeyStarRate = "level";
	static final String KeyLandMarkID = "buid";
	static final String KeyStorePhone = "phone";
	static final String KeyStoreOpenTime = "open";
	static final String KeyStoreWebSite = "url";
	static final String KeyStoreAddr = "addr";
	static final String KeyStoreTraffic = "traffic";

	/**
	 * Returns false for null or empty input, a null target, or any exception. Fields already set
	 * before the exception stay on storeInfo.
	 */
	public static boolean parser(Context app,String strJson, StoreInfo storeInfo){
		
		boolean bret = false;
		if (strJson ==null || "".equals(strJson)
				|| storeInfo == null)
			return bret;
		
		try {
			JSONObject joinfo = new JSONObject(strJson);
			
			if(joinfo.has(KeyStoreImageUrl))
				storeInfo.setImageUrl(joinfo.getString(KeyStoreImageUrl),true);
			
			// The first key present wins: "st_name", then "name", then "sname"; the id below
			// follows "st_id", "stid", "vsid".
			if (joinfo.has("st_name"))
				storeInfo.setName(joinfo.getString("st_name"));
			else if(joinfo.has("name"))
				storeInfo.setName(joinfo.getString("name"));
			else if (joinfo.has("sname"))
				storeInfo.setName(joinfo.getString("sname"));

			// Coordinates are taken only as a pair, so a lone lat or lng leaves both unchanged.
			if (joinfo.has(KeyStoreLat) && joinfo.has(KeyStoreLng)){
				storeInfo.setLat(joinfo.getString(KeyStoreLat));
				storeInfo.setLng(joinfo.getString(KeyStoreLng));
			}

			if (joinfo.has("st_id")) {
				storeInfo.setId(joinfo.getString("st_id"));
			}
			else if(joinfo.has("stid"))
				storeInfo.setId(joinfo.getString("stid"));
			else if (joinfo.has("vsid"))
				storeInfo.setId(joinfo.getString("vsid"));
			
			if (joinfo.has(KeyMallName)) {
				storeInfo.setMyMallName(joinfo.getString(KeyMallName));
			}
			if (joinfo.has(KeyStorePrice)) {
				storeInfo.setPrice(joinfo.getString(KeyStorePrice));
			}
			if (joinfo.has(KeyStoreLabel)) {
				storeInfo.setLabel(joinfo.getString(KeyStoreLabel));
			}
			if (joinfo.has(KeyStoreAddr))
				storeInfo.setAddr(joinfo.getString(KeyStoreAddr));
			if (joinfo.has(KeyStorePhone))
				storeInfo.setPhone(joinfo.getString(KeyStorePhone));
			if (joinfo.has(KeyStoreOpenTime))
				storeInfo.setOpenTime(joinfo.getString(KeyStoreOpenTime));
			if (joinfo.has(KeyStoreWebSite))
				storeInfo.setWebSite(joinfo.getString(KeyStoreWebSite));
			if (joinfo.has(KeyStoreTraffic))
				storeInfo.setTraffic(joinfo.getString(KeyStoreTraffic));
			if (joinfo.has(KeyStarRate))
				storeInfo.setLevel(joinfo.getString(KeyStarRate));
			if (joinfo.has(KeyLandMarkID))
				storeInfo.setLandMark(joinfo.getString(KeyLandMarkID));
			if (joinfo.has(KeyCategoryId))
				storeInfo.setCategory(joinfo.getString(KeyCategoryId));
			
//********************解析明细**********************
			List<MediaInfo> details ;
			
			details = new ArrayList<MediaInfo>();
			// The list is attached before it is filled, so storeInfo ends up holding the same list
			// the loop adds to.
			storeInfo.setDetails(details);
			if(joinfo.has("items")){
				JSONArray array = joinfo.getJSONArray("items"); 
				int size = array.length();
				for(int i=0; i<size;i++){
					JSONObject obj =  array.getJSONObject(i);
					MediaInfo data = new MediaInfo();
					// getString on a missing title, content or type throws, which ends the whole
					// parse with false.
					data.setTitle(obj.getString("title"));
					data.setDescription(obj.getString("content"));
					
					String type = obj.getString("type");
					// Remaps the server's type code: "1" becomes "4" (phone), "2" becomes "5"
					// (mail), "3" becomes "1" (web). Any other code leaves the type unset, which
					// renders as plain text.
					if("1".equals(type))	
						data.setType("4");
					if("2".equals(type))		
						data.setType("5");
					if("3".equals(type) ){			
						data.setType("1");
						String url = data.getDescription();
						if(!url.startsWith("http://") && !url.startsWith("https://"))
							data.setDescription("http://" + url);
					}
					details.add(data);
				}
			}
			bret = true;
		} catch (Exception e) {	}
		
		return bret;
	}
	
}
