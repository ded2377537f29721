/*
 * Converts between scan-history JSON and lists of CommodityInfo. parser gives the target a fresh
 * list before reading, so after a failure the target keeps the items added so far; it also passes
 * any "advs" array to AdvertisementManager as type 2. Most item keys are optional and skipped on
 * error, but bad JSON, a missing "name", or no array under either "results" or "scan" ends the
 * parse with false. makeJson writes the reverse shape.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScansInfoParser {
	
	static final String KeyScansTimeStamp = "timestamp";
	static final String KeyScansTimeStamp2 = "hsid";
	static final String KeyScanName = "name";
	static final String KeyScanCity = "city";
	static final String KeyScanPkid = "pkid";
	static final String KeyScanImageUrl = "img";
	static final String KeyScanLowerPrice = "lprice";
	static final String KeyScanHigherPrice = "hprice";
	static final String KeyScanElapseTime = "time";
	static final String KeyScansNum = "num";
	static final String KeyScansArray = "results";
	static final String KeyScansArray2 = "scan";
	
	public static boolean parser(Context app, String strJson, ListPageAble<CommodityInfo> scansInfo){
		
		if (strJson == null || "".equals(strJson) || scansInfo == null){
			return false;
		}

		boolean bparser = false;
		Date now = new Date();
		
		try {
			JSONObject infos = new JSONObject(strJson);
			
			List<CommodityInfo> Scans = new ArrayList<CommodityInfo>();
			scansInfo.setObjects(Scans);
			try{
				// The list-level timestamp comes from "timestamp" here, but the last item's
				// "hsid", if present, overwrites it below.
				scansInfo.setTimeStamp(infos.getString(ScansInfoParser.KeyScansTimeStamp));
			}catch(Exception e){}

			try{
				JSONArray advArray = infos.getJSONArray("advs");
				MediaSheetInfo ScanAdvs = new MediaSheetInfo();
				ScanAdvs.setType(2);
				if(AdvertisementInfoParser.parserArray(app, advArray, ScanAdvs)){
					AdvertisementManager.getInstance(app).addAdvertises(ScanAdvs);
				}
			}catch(Exception e){
			}
			
			JSONArray ScansArray;
			try{
				// "results" is tried first; if it is absent, "scan" is read, and if that also
				// fails the exception reaches the outer catch.
				ScansArray = infos.getJSONArray(ScansInfoParser.KeyScansArray);
			}catch(Exception e){
				ScansArray = infos.getJSONArray(ScansInfoParser.KeyScansArray2);
			}
			int Size = ScansArray.length();
			for(int i=0; i<Size; i++){
				CommodityInfo scaninfo = new CommodityInfo();
				
				JSONObject ScanItem = ScansArray.getJSONObject(i);

				// "name" has no catch of its own, so a single item without it fails the whole
				// parse.
				scaninfo.setName(ScanItem.getString(ScansInfoParser.KeyScanName));
				try{
					scaninfo.setPkid(ScanItem.getString(ScansInfoParser.KeyScanPkid));
				}catch(Exception e){}
				boolean bNeedScantime = false;
				try{
					scaninfo.setScanCity(ScanItem.getString(ScansInfoParser.KeyScanCity));
					
					// Every item's elapse time is measured from the one now taken before the loop,
					// so all items share the same reference moment.
					scaninfo.setElapseTime(now, ScanItem.getInt(ScansInfoParser.KeyScanElapseTime));
				}catch(Exception e){
					bNeedScantime = true;
				}
				// no city or elapse time: fall back to the recorded scan time
				if(bNeedScantime){
					// If "histime" is also absent, this getString throws and parser returns false.
					scaninfo.setScanTime(ScanItem.getString("histime"));
				}
				try{
					// These three reads share one try, so a failure on the lower price also skips
					// the higher price and the image.
					scaninfo.setIntLowerPrice(ScanItem.getString(ScansInfoParser.KeyScanLowerPrice));
					
					scaninfo.setIntHigherPrice(ScanItem.getString(ScansInfoParser.KeyScanHigherPrice));
					
					try{
						List<String> Urls = new ArrayList<String>();
		        		// The image is first read as an object of URLs; when "img" is a plain
		        		// string, getJSONObject throws and the catch stores the string instead.
		        		ImageUrlParser.parser(ScanItem.getJSONObject(ScansInfoParser.KeyScanImageUrl), Urls);	        		
		        		scaninfo.setImageUrl(Urls, true);
					}catch(Exception e){
						scaninfo.setImageUrl(ScanItem.getString(ScansInfoParser.KeyScanImageUrl), true);
					}
				}catch(Exception e){}
				
				try{
					scaninfo.setTimeStamp(ScanItem.getString(ScansInfoParser.KeyScansTimeStamp2));
					// Only the last item's "hsid" becomes the list timestamp; with three items,
					// the item at index 2 sets it.
					if(i == Size-1){
						scansInfo.setTimeStamp(scaninfo.getTimeStamp());
					}
				}catch(Exception e){}
				Scans.add(scaninfo);
			}
			bparser = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bparser;
	}
	

	/**
	 * Returns null for a null input or when any put fails. Each item's elapse time is written in
	 * seconds from one shared now under "time", and the array goes under "results", which is the
	 * first key parser tries.
	 */
	public static String makeJson(ScansInfo newScansInfo) {
		
		String strScans = null;
		if(newScansInfo == null){
			return strScans;
		}
		Date now = new Date();
		try {
			JSONObject infos = new JSONObject();
			int Size = newScansInfo.getSize();
			infos.put(ScansInfoParser.KeyScansNum, Size);
			infos.put(ScansInfoParser.KeyScansTimeStamp, newScansInfo.getTimeStamp());
			
			JSONArray ScansArray = new JSONArray();
			for(int i=0; i<Size; i++){
				JSONObject ScanItem = new JSONObject();
				CommodityInfo scaninfo = newScansInfo.getItem(i);
				
				ScanItem.put(ScansInfoParser.KeyScanName, scaninfo.getName());
				ScanItem.put(ScansInfoParser.KeyScanPkid, scaninfo.getPkid());
				ScanItem.put(ScansInfoParser.KeyScanCity, scaninfo.getScanCity());
				ScanItem.put(ScansInfoParser.KeyScanImageUrl, scaninfo.getImageUrl());
				ScanItem.put(ScansInfoParser.KeyScanLowerPrice, scaninfo.getIntLowerPrice());
				ScanItem.put(ScansInfoParser.KeyScanHigherPrice, scaninfo.getIntHigherPrice());
				ScanItem.put(ScansInfoParser.KeyScanElapseTime, scaninfo.getElapseTimeBySeconds(now));
				
				ScansArray.put(ScanItem);
			}
			infos.put(ScansInfoParser.KeyScansArray, ScansArray);
			strScans = infos.toString();
		} catch (Exception e) {
		}
		return strScans;
	}	
}
