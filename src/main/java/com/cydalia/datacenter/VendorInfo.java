/*
 * Holds one vendor's parsed response: an id, an error code, a web address for the special "99"
 * case, and optional coupon, commend and store sub-objects. The follow state is a float that the
 * string and boolean setters hold at 0 or 1. A registered OnVendorFollowListener is told of
 * changes, with the StoreInfo, when both the listener and the store are set. Release and Print
 * pass down only to the sub-objects that are non-null.
 */
package com.cydalia.datacenter;

import com.dalvaza.WccApplication;
import com.cydalia.listener.OnVendorFollowListener;

public class VendorInfo {
	private String Vsid;
	private String ErrorType;
	private String WEPC;
	private String WebSite;
	// 促销信息(通常用)
	private CouponInfo Couponinfo;
	private VendorCommendInfo Commendinfo;
	// 商家信息
	private StoreInfo Storeinfo;
	
	// 商家收藏
	float Followed = 0;
	OnVendorFollowListener followlistener;
	public void setFollowListener( OnVendorFollowListener listener ) {
		this.followlistener = listener;
	}
	
	/**
	 * Releases only the child objects; this object's own strings and follow state are left
	 * unchanged.
	 */
	public void Release() {
		if( Couponinfo != null ) {
			Couponinfo.Release();
		}
		if( Storeinfo != null ) {
			Storeinfo.Release();
		}
		if( Commendinfo != null ) {
			Commendinfo.Release();
		}
	}
	
	
	public String getWEPC() {
		return WEPC;
	}
	public void setWEPC(String wepcCode) {
		WEPC = wepcCode;
	}
	public String getVsid() {
		return Vsid;
	}
	public void setVsid(String vsid) {
		Vsid = vsid;
	}
	public String getErrorType() {
		return ErrorType;
	}
	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}
	/**
	 * True only for the "99" code. In that case the parser fills WebSite and puts a type into Vsid
	 * instead of parsing store, coupon and commend data.
	 */
	public boolean isSepcType() {
		return "99".equals(ErrorType);
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public VendorCommendInfo getCommendinfo() {
		return Commendinfo;
	}
	public void setCommendinfo(VendorCommendInfo commendinfo) {
		Commendinfo = commendinfo;
	}
	public float getFollowed() {
		return Followed;
	}
	public boolean isFollowed() {
		return Followed == 1;
	}
	/**
	 * Sets the state from the raw server flag without notifying the listener, so parsing never
	 * fires follow events. "1" gives 1; null or any other text gives 0.
	 */
	public void setFollowed(String followed) {
		if( "1".equals(followed) ) {
			Followed = 1;
		} else {
			Followed = 0;
		}
	}
	/**
	 * Stores the value as given, then reports true only when it is exactly 1. For example, 2 is
	 * stored but reported as false. No notice is sent when the listener or the StoreInfo is
	 * missing.
	 */
	public void setFollowed(WccApplication app, float followed) {
		this.Followed = followed;
		if( followlistener != null && Storeinfo != null ) {
			if( followed == 1 ) {
				followlistener.OnVendorFollowChange(app, Storeinfo, true);
			} else {
				followlistener.OnVendorFollowChange(app, Storeinfo, false);
			}
		}
	}
	public void setFollowed(WccApplication app, boolean followed) {
		if( followed ) {
			this.Followed = 1;
		} else {
			this.Followed = 0;
		}
		if( followlistener != null && Storeinfo != null ) {
			if( Followed == 1 ) {
				followlistener.OnVendorFollowChange(app, Storeinfo, true);
			} else {
				followlistener.OnVendorFollowChange(app, Storeinfo, false);
			}
		}
	}
	public StoreInfo getStoreinfo() {
		return Storeinfo;
	}
	public void setStoreinfo(StoreInfo storeinfo) {
		Storeinfo = storeinfo;
	}
	public CouponInfo getCouponinfo() {
		return Couponinfo;
	}
	public void setCouponinfo(CouponInfo couponinfo) {
		Couponinfo = couponinfo;
	}
	/**
	 * Returns zero when no coupon section was parsed, so callers need no null check.
	 */
	public int getCouponinfoSize() {
		if( Couponinfo == null ) return 0;
		return Couponinfo.getSize();
	}
	public int getCommendinfoSize() {
		if( Commendinfo == null ) return 0;
		return Commendinfo.getSizeOfCommends();
	}
	
	public void Print() {
		String TAG = "VendorInfo";
		if( Couponinfo != null ) {
			Couponinfo.Print(TAG);
		}
		if( Commendinfo != null ) {
			Commendinfo.Print(TAG);
		}
		if( Storeinfo != null ) {
			Storeinfo.Print(TAG);
		}
	}
}
