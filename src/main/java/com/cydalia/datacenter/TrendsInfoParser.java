/*
 * Converts between JSON text and TrendsInfo. parser reads a result object holding a trends array,
 * in which each item has a name, a barcode and a prices array of Month/Price pairs. makeJson
 * writes the trends back out. Parsing also passes any advertisements in the same response to the
 * advertisement manager.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TrendsInfoParser {

	static final String KeyTrendsNum = "num";
	static final String KeyTrendsArray = "trends";
	static final String KeyTrendName = "name";
	static final String KeyTrendBarcode = "barcode";
	static final String KeyTrendDataArray = "prices";
	static final String KeyTrendDataMonth = "Month";
	static final String KeyTrendDataPrice = "Price";

	public static boolean parser(Context app, String strJson, TrendsInfo trendsInfo) {
		if (strJson == null || "".equals(strJson) || trendsInfo == null)
			return false;
		try {
			JSONObject objs = new JSONObject(strJson);
			
			// advertisements are optional
			try {
				JSONArray advArray = objs.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(3);
				// Ads are registered only when their array parses; a missing "advs" key throws
				// into the empty catch, so the trends below are still read.
				if(AdvertisementInfoParser.parserArray(app, advArray, Advs)) {
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			} catch(Exception e) {
				
			}
			
			JSONObject infos = objs.getJSONObject("result");
			List<TrendItemInfo> trends = new ArrayList<TrendItemInfo>();
			// The list is attached before it is filled, so if a later item fails, the target keeps
			// the items read so far while the method returns false.
			trendsInfo.setTrends(trends);
			JSONArray TrendsArray = infos.getJSONArray(KeyTrendsArray);
			int Size = TrendsArray.length();
			for (int i = 0; i < Size; ++i) {
				TrendItemInfo trend = new TrendItemInfo();
				JSONObject TrendItem = TrendsArray.getJSONObject(i);
				// Name and barcode are optional, but each item must have a prices array whose
				// entries all carry Price and Month, or the whole parse fails.
				if(TrendItem.has(KeyTrendName)) trend.setName(TrendItem.getString(KeyTrendName));
				if(TrendItem.has(KeyTrendBarcode)) trend.setBarcode(TrendItem.getString(KeyTrendBarcode));
				
				JSONArray DataArray = TrendItem.getJSONArray(KeyTrendDataArray);
				int dataSize = DataArray.length();
				int[] datas = new int[dataSize];
				String[] months = new String[dataSize];
				for (int j = 0; j < dataSize; j++) {
					JSONObject DataItem = DataArray.getJSONObject(j);
					datas[j] = DataItem.getInt(KeyTrendDataPrice);
					months[j] = DataItem.getString(KeyTrendDataMonth);
				}
				trend.setIntDatas(datas);
				trend.setMonths(months);
				trends.add(trend);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Output has num and trends at top level, without the result wrapper or the advs that parser
	 * reads.
	 */
	public static String makeJson(TrendsInfo trendsInfo) {
		if (trendsInfo == null)
			return null;
		String strjson = null;
		try {
			JSONObject infos = new JSONObject();
			int Size = trendsInfo.getSize();
			infos.put(KeyTrendsNum, Size);
			JSONArray TrendsArray = new JSONArray();

			for (int i = 0; i < Size; i++) {
				JSONObject TrendItem = new JSONObject();
				JSONArray DataArray = new JSONArray();
				TrendItemInfo trend = trendsInfo.getItem(i);
				TrendItem.put(KeyTrendName, trend.getName());
				TrendItem.put(KeyTrendBarcode, trend.getBarcode());
				
				int[] prices = trend.getIntPrices();
				String[] months = trend.getMonths();
				// Prices drive the loop, so months must be at least as long; any error is
				// swallowed and null is returned.
				int len=prices.length;
				for (int j=0; j<len; ++j) {
					JSONObject Item = new JSONObject();
					Item.put(KeyTrendDataPrice, prices[j]);
					Item.put(KeyTrendDataMonth, months[j]);
					DataArray.put(Item);
				}
				TrendItem.put(KeyTrendDataArray, DataArray);
				TrendsArray.put(TrendItem);
			}
			infos.put(KeyTrendsArray, TrendsArray);
			strjson = infos.toString();
		} catch (Exception e) {
		}

		return strjson;
	}
}
