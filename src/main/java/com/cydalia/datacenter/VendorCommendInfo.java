/*
 * Holds a list of recommended coupon items, with size and lookup accessors that treat a null list
 * as empty.
 */
package com.cydalia.datacenter;

import java.util.List;

public class VendorCommendInfo {
	List<CouponItemInfo> Commends;
	
	public VendorCommendInfo(){
		
	}
	
	/**
	 * Releases each coupon item before clearing the list in place; a null list makes this do
	 * nothing.
	 */
	public void Release(){
		if(Commends!=null){
			int len = getSizeOfCommends();
			for (int i = 0; i < len; i++) {
				Commends.get(i).Release();
			}
			
			Commends.clear();
		}
	}
		
	public List<CouponItemInfo> getCommends() {
		return Commends;
	}
	public void setCommends(List<CouponItemInfo> commends) {
		this.Commends = commends;
	}
	public int getSizeOfCommends() {
		return Commends==null?0:Commends.size();
	}
	public CouponItemInfo getItem(int pos) {
		return Commends!=null&&pos>=0&&pos<Commends.size()?Commends.get(pos):null;
	}
	
	
	/**
	 * Hands printing to each coupon item in list order.
	 */
	public void Print(String TAG){
		int len = getSizeOfCommends();
		for (int i = 0; i < len; i++) {
			Commends.get(i).Print(TAG);
		}
	}
}
