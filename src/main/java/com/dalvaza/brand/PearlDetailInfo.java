/*
 * Extends the product item with a serial number, coupon title, store list, store section title and
 * a note item, all held through plain getters and setters.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.IdNameItemInfo;

import java.util.List;

//商品详情类
public class PearlDetailInfo extends PearlBaseInfo {
    
	String SerialNum;

   String CouponTitle;
   
   List<BrandStore> Stores;
   
   String StoreInfoTitle;
   
   IdNameItemInfo NoteItem;
	
	public String getSerialNum() {
		// Null comes back as an empty string; the other getters here return null as stored.
		return SerialNum==null?"":SerialNum;
	}

	public void setSerialNum(String serialNum) {
		SerialNum = serialNum;
	}	

	public String getStoreInfoTitle() {
		return  StoreInfoTitle;
	}

	public void setStoreInfoTitle(String storeInfoName) {
		StoreInfoTitle = storeInfoName;
	}	

	public List<BrandStore> getStores() {
		return Stores;
	}

	/**
	 * Overloads the base setStores(String): this one sets the list of BrandStore objects, and the
	 * base one sets the separate store text.
	 */
	public void setStores(List<BrandStore> stores) {
		Stores = stores;
	}
	
	public String getCouponTitle() {
		return  CouponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		CouponTitle = couponTitle;
	}

	public IdNameItemInfo getNoteItem() {
		return NoteItem;
	}

	public void setNoteItem(IdNameItemInfo noteItem) {
		NoteItem = noteItem;
	}	
	
}
