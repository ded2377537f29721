/*
 * A paged list of nearby stores built on ListPageAble, with an error type string and helpers that
 * release or log each stored item.
 */
package com.cydalia.datacenter;

import java.util.List;

public class NearbysInfo extends ListPageAble<StoreInfo>{

	String ErrorType;
	
	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		this.ErrorType = errorType;
	}
	
	/**
	 * Each non-null store is released before clear() drops the items.
	 */
	public void Release(){
		int len = getSize();
		StoreInfo store;
		for(int i = 0; i<len; i++){
			store = getItem(i);
			if(store!=null){
				store.Release();
			}	
		}
		clear();
	}
	
	public void setStores(List<StoreInfo> stores) {
		super.setObjects(stores);
	}
	
	public void Print(){
		String TAG = "NearbysInfo";
		Print(TAG);
	}
	
	public void Print(String TAG){
		int len = getSize();
		for(int i = 0; i<len; i++){
			getItem(i).Print(TAG);
		}
	}
}
