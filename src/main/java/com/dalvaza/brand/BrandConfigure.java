/*
 * Static helpers that read and write brand-module settings in the app's default SharedPreferences:
 * two feature flags, the selected city id, and per-parameter version and count strings. Each
 * setter writes one key and saves it with commit(), which writes synchronously. Getters return
 * false, "1" or an empty string when the key is absent.
 */
package com.dalvaza.brand;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.util.Validator;

public class BrandConfigure {
	
	
	final static String KeySelectedCityID   = "BrandSelectedCityId";
	final static String KeySelectedCityName = "BrandSelectedCityName";
	
	final static String KeyBrandActivity = "BrandActivity";
	final static String KeyGoodsActivity = "GoodsActivity";
	
	
	/**
	 * Returns false until setGoodsActivity stores a value.
	 */
	public static boolean hasGoodsActivity(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KeyGoodsActivity, false);
	}
	
	public static void setGoodsActivity(Context context,boolean val){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean(KeyGoodsActivity, val);
		editor.commit();
	}
	
	public static boolean hasBrandActivity(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KeyBrandActivity, false);
	}
	
	public static void setBrandActivity(Context context,boolean val){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putBoolean(KeyBrandActivity, val);
		editor.commit();
	}
	
	
	/**
	 * Looks up the name for the selected city id. If Validator rejects that name, it falls back to
	 * "上海市" only for id "1", which is the default of getSelectedCityId, and to an empty string
	 * otherwise.
	 */
	public static String getSelectedCityName(Context context) {
		String cityname = CityDataHelper.getInstance(context).GetCityInfoById(
				BrandConfigure.getSelectedCityId(context)).getName();
		if (!Validator.isEffective(cityname)) {//如果为不可用,则取默认的地址
			if ("1".equals(BrandConfigure.getSelectedCityId(context)))
				cityname = "上海市";
			else
				cityname = "";
		}
		return cityname;
	}


	/**
	 * Defaults to "1" when no city was ever chosen.
	 */
	public static String getSelectedCityId(Context context){
		return PreferenceManager.getDefaultSharedPreferences(
				context).getString(KeySelectedCityID, "1");
	}
	
	public static void setSelectedCityId(Context context,String cityId){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString(KeySelectedCityID, cityId);
		editor.commit();
	}

	/**
	 * The key is the prefix plus param, so param "3" reads "brand_landmark_3".
	 */
	public static String getLandmarkVersion(Context context, String param) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre.getString("brand_landmark_" + param, "");
	}

	public static void setLandmarkVersion(Context context, String param, String version) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString("brand_landmark_" + param, version);
		editor.commit();
	}
	public static String getNearbyNum(Context context, String param) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre.getString("brand_nearbynum_" + param, "");
	}

	/**
	 * The stored value is passed in the argument named version.
	 */
	public static void setNearbyNum(Context context, String param, String version) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString("brand_nearbynum_" + param, version);
		editor.commit();
	}

	
	/**
	 * There is no separator here, so CityType 2 reads "brand_citylist2".
	 */
	public static String getCityListVersion(Context context,int CityType) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre.getString("brand_citylist" + CityType, "");
	}
	
	public static void setCityListVersion(Context context,
			String cityListVersion,int CityType) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString("brand_citylist" + CityType, cityListVersion);
		editor.commit();
	}

	public static String getBrandCateVersion(Context context, String param) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharepre.getString("brand_cate" + param, "");
	}
	
	/**
	 * Unlike setLandmarkVersion, the stored value comes before param; the key is "brand_cate" plus
	 * param, for example "brand_cate1".
	 */
	public static void setBrandCateVersion(Context context,
			String cityListVersion, String param) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString("brand_cate" + param, cityListVersion);
		editor.commit();
	}
	
}
