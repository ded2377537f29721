/*
 * Groups StoreInfo records by id and keeps first-seen ids in order, so index i means the i-th
 * distinct id; reads always use the first record stored for an id.
 */
package com.dalvaza.map;

import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;

public class WccStoreMap {
    public class WccStoreInfo{
    	public String title;
    	public String price;
    	public String htmlDetails;
    }
    
	private HashMap<String,ArrayList<StoreInfo>> storeInfos;
	private ArrayList<String> storeIds; 
	private WccApplication app;
	
	public WccStoreMap(WccApplication wccApp) {
		app = wccApp;
		storeInfos = new HashMap<String, ArrayList<StoreInfo>>();
		storeIds = new ArrayList<String>();
	}
	
	/**
	 * Returns true for a null store or a new id; returns false for a null id, which is not stored,
	 * or for a duplicate id, whose record is appended to the existing list.
	 */
	public boolean addStore(StoreInfo store) {
		
		boolean result = true;
		
		if(store == null) {
			return result;
		}
		
		result = false;
		String id = store.getId();
		if(id != null) {
			ArrayList<StoreInfo> array = storeInfos.get(id);
			if(array == null) {
				result = true;
				array = new ArrayList<StoreInfo>();
				storeIds.add(id);
				storeInfos.put(id, array);
			} 
			array.add(store);
		}
 		
		return result;
	}
	
	/**
	 * Joins as storeName-name, giving "B-A" for name "A" and storeName "B"; falls back to
	 * whichever one is present and yields an empty string when both are null.
	 */
	private String getStoreName(String name,String storeName) {
		String result = "";
		if((name != null) && (storeName != null)) {
			result = storeName + "-" + name;
		} else if (storeName != null) {
			result = storeName;
		} else if (name != null) {
			result = name;
		}		
		return result;
	}
	
	public int getSize() {
		return storeIds.size();
	}
	
	public StoreInfo getStore(int index) {
		String storeId = storeIds.get(index);
		return storeInfos.get(storeId).get(0);
	}
	
	public WccStoreInfo getWccStoreInfo(int index) {
		WccStoreInfo ret = new WccStoreInfo();
		String storeId = storeIds.get(index);
		StoreInfo store = storeInfos.get(storeId).get(0);
		ret.price = store.getDecimalPrice();
		ret.htmlDetails = store.getHtmlDetails();
		ret.title = getStoreName(store.getName(), store.getMyMallName());
		// When the stored details are not usable, Release is called on the record and the details
		// are replaced by those DataProvider returns for the store id.
		if(!Validator.isEffective(ret.htmlDetails)) {
			store.Release();
			ret.htmlDetails = DataProvider
			.getInstance(app).getStoreDetailInfo(
					store.getId()).getHtmlDetails();
		}
		return ret;
	}
}
