/*
 * Fills a caller's VendorInfo from a vendor JSON string and reports success. The "errno" field is
 * required. Code "99" reads only "url" and "type" and returns early. Other codes read an optional
 * vsid and favourite flag, pass the whole object to StoreInfoParser, and build coupon and commend
 * lists from the "item" arrays under "coupons" and "commend". Each missing section is skipped by
 * its own catch block and leaves the matching field unset.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VendorInfoParser {

	static final String TAG				= "VendorInfoParser";
	static final String KeyVsid 			= "vsid";
	static final String KeyErrorType 		= "errno";
	static final String KeyFavorited 		= "fav";
	static final String KeyCommendsObject	= "commend";
	/**
	 * Both list keys are the same "item" name, read under different parent objects.
	 */
	static final String KeyCommendsArray	= "item";
	static final String KeyCouponsObject	= "coupons";
	static final String KeyCouponsArray		= "item";

	/**
	 * Returns false for null or empty input, a null target, a missing errno, or any exception
	 * escaping the inner blocks. Fields set before the failure stay on vendorInfo.
	 */
	public static boolean parser(Context app, String strJson, VendorInfo vendorInfo) {
		if( strJson == null || "".equals(strJson) 
				|| vendorInfo == null ) {
			return false;
		}
		
		try {
			JSONObject infos = new JSONObject(strJson);
			String errorType = infos.getString(KeyErrorType);
			vendorInfo.setErrorType(errorType);
			if( "99".equals(errorType) ) {
				vendorInfo.setWebSite(infos.getString("url"));
				vendorInfo.setVsid(infos.getString("type"));
				return true;
			} 
			
			try {
				vendorInfo.setVsid(infos.getString(KeyVsid));
			} catch(JSONException jex) {}
			
			try {
				vendorInfo.setFollowed(infos.getString(KeyFavorited));
			} catch(JSONException jex) {}
			
			StoreInfo storeinfo = new StoreInfo();
			// The store parser reads the same top-level object re-serialised. If it fails,
			// Storeinfo is only left unset and the whole parse still returns true.
			boolean ret = StoreInfoParser.parser(app, infos.toString(), storeinfo);
			if( ret ) {
				vendorInfo.setStoreinfo(storeinfo);
			}
			
			try {
				CouponInfo couponinfo = new CouponInfo();
				List<CouponItemInfo> couponlist = new ArrayList<CouponItemInfo>();
				
				JSONArray CouponArray = infos.getJSONObject(KeyCouponsObject).
						getJSONArray(KeyCouponsArray);
				CouponInfoParser.parser(app, CouponArray.toString(), couponlist, 4, true);
				couponinfo.setCoupons(couponlist);
				vendorInfo.setCouponinfo(couponinfo);
			} catch(JSONException jex) {}
			
			try {
				VendorCommendInfo commendinfo = new VendorCommendInfo();
				List<CouponItemInfo> commendslist = new ArrayList<CouponItemInfo>();
				
				JSONArray CommendArray = infos.getJSONObject(KeyCommendsObject).
						getJSONArray(KeyCommendsArray);
				// Commends go through the coupon item parser with the same arguments, so they are
				// stored as CouponItemInfo lists too.
				CouponInfoParser.parser(app, CommendArray.toString(), commendslist, 4, true);
				commendinfo.setCommends(commendslist);
				vendorInfo.setCommendinfo(commendinfo);
			} catch(JSONException jex) {}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
