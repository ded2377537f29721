/*
 * Parses a nearby-stores JSON response into the supplied NearbysInfo. Each store object is handed
 * to StoreInfoParser, and the remote paging state is recorded.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class NearbysInfoParser {
	
	static final String KeyNearbysArray = "nearby_prices";
	static final String KeyNearbysArray2 = "results";
	
	public static boolean parser(
			Context app,
			String strJson,
			NearbysInfo nearbysInfo
	){
		boolean ret = false;
		
		if(strJson==null||"".equals(strJson)||nearbysInfo==null){
			return ret;
		}
		
		try{
			JSONObject infos = new JSONObject(strJson);
		
			JSONArray NearbysArray = null;
			
			
			List<StoreInfo> stores = new ArrayList<StoreInfo>();
			// The new list is attached before it is filled, so stores parsed before an exception
			// stay in nearbysInfo even though false is returned.
			nearbysInfo.setStores(stores);
			// Array keys are tried in a fixed order: nearby_prices, results, items, stores. Only
			// the first one present is read. With none present, no stores are added and the result
			// is false.
			if(infos.has(KeyNearbysArray)){
				NearbysArray = infos.getJSONArray(KeyNearbysArray);
			}else if(infos.has(KeyNearbysArray2)){
				NearbysArray = infos.getJSONArray(KeyNearbysArray2);
			} else if(infos.has("items")){
				NearbysArray = infos.getJSONArray("items");
			} else if(infos.has("stores")){
				NearbysArray = infos.getJSONArray("stores");
			}
			
			if(infos.has("pages")){
				nearbysInfo.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
			}
			if(infos.has("page")){
				nearbysInfo.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
			}
			// Reaching the last page, e.g. page 3 of 3, marks that no more data can be fetched.
			if(nearbysInfo.getCurRemotePage()==nearbysInfo.getRemoteTotalPageNum()){
				nearbysInfo.setNoMoreDatas(true);
			}
			
			
			if(NearbysArray!=null){
				int Size = NearbysArray.length();
				for(int i=0; i<Size; i++){
					StoreInfo store = new StoreInfo();
					
					JSONObject NearbyItem = NearbysArray.getJSONObject(i);
					
					// Each item is turned back into text and parsed again. StoreInfoParser's
					// return value is ignored, so the store is added whatever it reports.
					StoreInfoParser.parser(app, NearbyItem.toString(), store);
					stores.add(store);
				}
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
