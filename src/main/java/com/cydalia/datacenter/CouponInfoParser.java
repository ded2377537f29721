/*
 * Fills coupon objects from JSON text. The CouponInfo overload reads the error code and login
 * flag, attaches a fresh coupon list, and hands the "coupons" array to the list overload, which
 * parses each element through the single-coupon overload with the given image scale type and
 * load-later flag. Each overload returns true only when its parsing completed; false means missing
 * input or a failed parse, and partly filled objects may remain.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CouponInfoParser {
	
	static final String TAG = "CouponInfoParser";
	
	static final String KeyCouponsArray = "coupons";
	static final String KeyVendorsArray = "stores";
	
	static final String KeyCouponID = "cpid";
	static final String KeyCouponID2 = "viid";
	
	static final String KeyCouponImageUrl = "img";
	static final String KeyCouponTitle = "brand";
	static final String KeyCouponName = "title";
	
	static final String KeyCouponStartTime = "start";
	static final String KeyCouponEndTime = "end";
	static final String KeyDescription = "content";
	static final String KeyDescription2 = "desc";
	static final String KeyCouponCode = "code";
	
	static final String KeyVendorID = "vsid";
	static final String KeyVendorName = "name";
	
	/**
	 * Any failure stops the loop and returns false, but coupons already added stay in Datas. The
	 * per-coupon result is ignored, so a coupon missing required fields is still added.
	 */
	public static boolean parser(Context app, String UserCouponArray, List<CouponItemInfo> Datas, int ScaleType, boolean LoadLater)
	{
		boolean result = false;
		if(UserCouponArray != null && !"".equals(UserCouponArray) && Datas!=null){
			try {
				JSONArray Array = new JSONArray(UserCouponArray);
				int Size = Array.length();
				for(int i=0; i<Size; i++){
					CouponItemInfo Coupon = new CouponItemInfo();
					JSONObject Item = Array.getJSONObject(i);
					parser(app, Item.toString(), Coupon, ScaleType, LoadLater);
					
					Datas.add(Coupon);
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean parser(Context app, String strJson, CouponInfo couponinfo){

		boolean result = false;
		if(strJson !=null && !"".equals(strJson) && couponinfo != null){
			try {
				JSONObject infos = new JSONObject(strJson);
				
				// errno is required: without it a JSONException ends parsing with false and no
				// coupon list attached.
				String err = infos.getString("errno");
				couponinfo.setErrorType(err);
				
				// login is optional; "0" marks the reply as error type 100 and returns false
				// before any coupons are read.
				try{
					String login = infos.getString("login");
					if("0".equals(login))
					{
						couponinfo.setErrorType("100");
						return result;
					}
				}catch(Exception e){
				}
				
				JSONArray CouponArray = infos.getJSONArray(KeyCouponsArray);
				List<CouponItemInfo> coupons = new ArrayList<CouponItemInfo>();
				// The list is attached before filling, so coupons parsed before a failure stay
				// reachable from couponinfo.
				couponinfo.setCoupons(coupons);
				// This path always uses scale type 4 with deferred image loading.
				result = parser(app, CouponArray.toString(), coupons, 4, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean parser(Context app, String strJson, CouponItemInfo Coupon, int ScaleType, boolean LoadLater) {
		boolean result = false;
		if(strJson !=null && !"".equals(strJson) && Coupon != null){
			try {
				JSONObject Item = new JSONObject(strJson);
				
				// title and img are required; if either is missing the method returns false,
				// keeping any fields already set.
				Coupon.setName(Item.getString(KeyCouponName));
				
				if(Item.has(KeyDescription))
				Coupon.setDescription(Item.getString(KeyDescription));
				else if(Item.has(KeyDescription2))
					Coupon.setDescription(Item.getString(KeyDescription2));
				
				Coupon.setImageUrl(Item.getString(KeyCouponImageUrl), ScaleType, LoadLater);
				
				// One try covers all three, so a missing start also skips end and brand.
				try {
					Coupon.setStartTime(Item.getString(KeyCouponStartTime));
					Coupon.setEndTime(Item.getString(KeyCouponEndTime));
					Coupon.setTitle(Item.getString(KeyCouponTitle));
				} catch (Exception e) {
				}
				
				if(Item.has(KeyCouponCode))
				Coupon.setCode(Item.getString(KeyCouponCode));
				
				if(Item.has("showurl"))
					Coupon.setCodeUrl(Item.getString("showurl"));
				
				if(Item.has(KeyCouponID))
					Coupon.setID(Item.getString(KeyCouponID));
				else if(Item.has(KeyCouponID2))
					Coupon.setID(Item.getString(KeyCouponID2));
				
				// Stores are optional; a store lacking vsid or name discards the whole supplier
				// list, and an empty array leaves Suppliers unchanged.
				try {
					JSONArray Array = Item.getJSONArray(KeyVendorsArray);
					int Vsize = Array.length();
					List<StoreInfo> suppliers = new ArrayList<StoreInfo>();
					
					for(int vi=0; vi<Vsize; vi++){
						JSONObject StoreItem = Array.getJSONObject(vi);
						
						StoreInfo info = new StoreInfo();
						info.setId(StoreItem.getString(KeyVendorID));
						info.setName(StoreItem.getString(KeyVendorName));
						
						suppliers.add(info);
					}
					
					if(Vsize>0)
					Coupon.setSuppliers(suppliers);
				} catch (Exception e) {
				}
				
			} catch (JSONException e) {
				e.printStackTrace();

				return result;
			}
			result = true;
		}
		return result;
	}
	
}
