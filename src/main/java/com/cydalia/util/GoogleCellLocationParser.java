package com.cydalia.util;

import android.location.Address;

import com.dalvaza.json.JSONObject;

/**
 * Reads the reply of the Google cell-location service:
 * {"location":{"latitude":..,"longitude":..,"address":{"country":..,"region":..,"city":..,"street":..}}}.
 */
public class GoogleCellLocationParser
{
	/**
	 * Puts the position, and the address parts when the reply has them, into addr. Returns false,
	 * leaving addr as it was, when the reply has no position.
	 */
	public static boolean readJSON(String strJson, Address addr) {
		boolean success = false;
		if (strJson == null || "".equals(strJson) || addr == null) {
			return success;
		}
		try {
			JSONObject location = new JSONObject(strJson).getJSONObject("location");
			double lat = Double.parseDouble(location.getString("latitude"));
			double lng = Double.parseDouble(location.getString("longitude"));
			addr.setLatitude(lat);
			addr.setLongitude(lng);
			if (location.has("address")) {
				JSONObject address = location.getJSONObject("address");
				addr.setCountryName(address.optString("country"));
				addr.setAdminArea(address.optString("region"));
				addr.setLocality(address.optString("city"));
				addr.setThoroughfare(address.optString("street"));
			}
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
}
