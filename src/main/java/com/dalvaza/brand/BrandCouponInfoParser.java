/*
 * Fills a coupon object from one JSON object string and reports whether parsing succeeded. Null or
 * empty text, or a null coupon, returns false without touching the coupon. Any text that parses as
 * an object returns true, even with none of the known keys. Missing keys leave the matching fields
 * as they were.
 */
package com.dalvaza.brand;

import android.content.Context;

import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

public class BrandCouponInfoParser{
	static final String TAG = "CouponInfoParser";
	
	public static boolean parser(Context app, String strJson, BrandCouponInfo Coupon)
	{
		boolean Result = false;
		if(strJson == null || "".equals(strJson) || Coupon == null)
			return Result;
		
		try
		{	
			JSONObject Item = new JSONObject(strJson);
			if(Item.has("name")){
				Coupon.setName(Item.getString("name"));
			}					
			if (Item.has("content")) {
				Coupon.setDescription(Item.getString("content"));
			}
			if(Item.has("time")){
				Coupon.setDuration(Item.getString("time"));
			}
			if(Item.has("starttime")){
				Coupon.setStartTime(Item.getString("starttime"));
			}
			if(Item.has("endtime")){
				Coupon.setEndTime(Item.getString("endtime"));
			}
			// Read after "starttime" and "endtime", so "start" and "end" win when both spellings
			// are present.
			if(Item.has("start")){
				Coupon.setStartTime(Item.getString("start"));
			}
			if(Item.has("end")){
				Coupon.setEndTime(Item.getString("end"));
			}
			if (Item.has("title")) {
				Coupon.setTitle(Item.getString("title"));
			}
			if (Item.has("code")) {
				Coupon.setCode(Item.getString("code"));
			}
			if (Item.has("showurl")) {
				Coupon.setCodeUrl(Item.getString("showurl"));
			}
			if (Item.has("id")) {
				Coupon.setID(Item.getString("id"));
			}
			if (Item.has("stores")) {
				Coupon.setSuppliers(Item.getString("stores"));
			}
			// If getInt throws JSONException, false is returned although the earlier fields are
			// already set.
			if (Item.has("num")) {
				Coupon.setNum(Item.getInt("num"));
			}				
			Result = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return Result;
	}
}
