/*
 * Updates the stored hot-city and full-city lists from one JSON reply. The public parser reads
 * both version numbers. For each list whose new version is above the caller's old one, it parses
 * that list, and if any city came out it saves the version and replaces the stored cities through
 * DataBaseHelper and CityDataHelper.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class CityInfoParser
{
	public static boolean parser(Context context, String strJson, int ver_hotOld, int ver_totalOld) 
	{
		boolean ret = false;
		try {
			if (context == null || strJson == null || "".equals(strJson)) {
				return ret;
			}
			// From here true comes back even when neither list changes; only bad input or an
			// exception gives false.
			ret = true;
			JSONObject infos = new JSONObject(strJson);
			int[] ver_news = getVersions(infos);
			// Example: an old hot version 3 and a "vhot" of "5" reload the hot cities; a missing
			// key leaves -1, which never exceeds an old version of -1 or more.
			if (ver_hotOld < ver_news[0]) {
				List<CityInfo> citys = new ArrayList<CityInfo>();
				if (parser(infos, true, citys) && citys.size() > 0) {
					DataBaseHelper.getInstance(context).setCityVersion(true, ver_news[0]);
					CityDataHelper.getInstance(context).resetCitys(true, citys);
				}
			}
			if (ver_totalOld < ver_news[1]) {
				List<CityInfo> citys = new ArrayList<CityInfo>();
				if (parser(infos, false, citys) && citys.size() > 0) {
					DataBaseHelper.getInstance(context).setCityVersion(false, ver_news[1]);
					CityDataHelper.getInstance(context).resetCitys(false, citys);
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	private static boolean parser(JSONObject infos, boolean hotCity, List<CityInfo> citys)
	{
		boolean ret = false;
		JSONArray ProvinceArray = null;
		if (infos == null || citys == null)
			return ret;
		try {
			if (infos.has("totalcity") && !hotCity) {
				ProvinceArray = infos.getJSONArray("totalcity");
			} else if (infos.has("hotcity") && hotCity) {
				ProvinceArray = infos.getJSONArray("hotcity");
			}
			if (ProvinceArray != null) {
				int ProvinceSize = ProvinceArray.length();
				for (int i = 0; i < ProvinceSize; i++) {
					JSONObject ProvinceItem = ProvinceArray.getJSONObject(i);
					String ProvinnceId = ProvinceItem.optString("prid");
					JSONArray CityArray = ProvinceItem.optJSONArray("citys");
					// An entry without a citys array is itself a city ranked by position: with 3
					// entries the hot levels are 3, 2 and 1. Otherwise each nested city also gets
					// coordinates and the entry's prid as its province id.
					if (CityArray == null) {
						CityInfo city = new CityInfo();
						city.setId(ProvinceItem.optString("ctid"));
						city.setName(ProvinceItem.optString("name"));
						city.setHotLevel(ProvinceSize-i);
						citys.add(city);
					} else {
						int CitySize = CityArray.length();
						for (int k = 0; k < CitySize; k++) {
							JSONObject CityItem = CityArray.getJSONObject(k);
							CityInfo city = new CityInfo();
							city.setId(CityItem.optString("ctid"));
							city.setName(CityItem.optString("name"));
							city.setLat(CityItem.optString("lat"));
							city.setLng(CityItem.optString("lng"));
							city.setProvinceId(ProvinnceId);
							citys.add(city);
						}
					}
				}
				// True once the array is found, even if it is empty, so the caller checks the
				// size; an exception keeps false, though cities added before it stay in the list.
				ret = true;
			}

		} catch (Exception e) {
		}
		return ret;
	}
	
	private static int[] getVersions(JSONObject infos)
	{
		int[] versions = { -1, -1 };
		try {
			if (infos != null) {
				if (infos.has("vhot")) {
					versions[0] = DataConverter.parseInt(infos.getString("vhot"));
				}
				
				if (infos.has("vtotal")) {
					versions[1] = DataConverter.parseInt(infos.getString("vtotal"));
				}
			}
		} catch (Exception e) {
		}
		return versions;
	}
}
