/*
 * Paged list of coupons plus a city id and the error code taken from the server reply. Release
 * frees each coupon's own resources before emptying the list, so items are not dropped unreleased.
 */
package com.cydalia.datacenter;

import java.util.List;

public class CouponInfo extends ListPageAble<CouponItemInfo>{
	
	String CityId;
	String ErrorType;

	public void Release(){
		int len = getSize();
		for(int i=0; i<len; i++){
			CouponItemInfo item = getItem(i);
			item.Release();
		}
		clear();
	}
	
	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public String getErrorType() {
		return ErrorType;
	}
	
	public void setCityId(String cityId) {
		CityId = cityId;
	}

	public String getCityId() {
		return CityId;
	}

	
	public void setCoupons(List<CouponItemInfo> datas) {
		setObjects(datas);
	}
	
	public List<CouponItemInfo> getCoupons() {
		return getDatas();
	}
	
	public void Print(String TAG) {
		int len = getSize();
		for(int i=0; i<len; i++){
			CouponItemInfo item = getItem(i);
			item.Print(TAG);
		}
	}
}
