/*
 * Fetches location data from remote services and stores the results on the HardWare singleton. One
 * method posts cell information and parses a coordinate reply. The other two request reverse
 * geocoding for a latitude and longitude as JSON or XML and pass the reply to
 * GoogleMapAddressParser. All three work on the Address returned by getGoogleLocationAddr, then
 * copy its locality and a locality-plus-street string onto HardWare.
 */
package com.cydalia.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.Date;

public class LocationServer {
	private static String TAG = "HardWare";

	/**
	 * Treats null parts as empty, so "Beijing" with a null street gives just "Beijing".
	 */
	private static String joinAddr(String locality, String thoroughfare) {
		return (locality == null ? "" : locality) + (thoroughfare == null ? "" : thoroughfare);
	}

	/**
	 * Returns true only when the cell reply parses. The stored Location then carries the parsed
	 * coordinates, the provider name "CellLocation" and the current time in milliseconds.
	 */
	public static boolean getGoogleCellLocationInfo(Context app, String CellInfo) {
		boolean success = false;
		if(CellInfo!=null){
			String url = "http://www.google.com/loc/json";
			String jsStr = WccHttpClient.doOuterRequest(app, url, "UTF-8", CellInfo, false);
			Address addr = HardWare.getInstance(app).getGoogleLocationAddr();
			if(GoogleCellLocationParser.readJSON(jsStr, HardWare.getInstance(app).getGoogleLocationAddr()) == true){
				Location googleCellLac = new Location("CellLocation");
				googleCellLac.setLatitude(addr.getLatitude());
				googleCellLac.setLongitude(addr.getLongitude());
				googleCellLac.setTime(new Date().getTime());
				HardWare.getInstance(app).mGoogleLocation = googleCellLac;
				HardWare.getInstance(app).mGoogleLocationCity = addr.getLocality();
				HardWare.getInstance(app).setGoogleLocationDetailAddr(joinAddr(addr.getLocality(), addr.getThoroughfare()));
				
				success = true;
			}

		}
		
		return success;
	}
	
	
	
	/**
	 * @param lat "39.9576"
	 * @param lng "116.3053"
	 */
	public static boolean getGoogleMapLocationInfoByJSON(Context app, String lat, String lng) {
		boolean success = false;
		if(lat==null || lng==null)
			return false;
		String url = "http://ditu.google.cn/maps/geo?output=json&key=abcdef&q=" + lat + "," + lng;
		try{
			String jsStr = WccHttpClient.doOuterRequest(app, url, "UTF-8", null, false);
			Address addr = HardWare.getInstance(app).getGoogleLocationAddr();
			if(GoogleMapAddressParser.readJSON(jsStr, addr) == true){
				HardWare.getInstance(app).mGoogleLocationCity = addr.getLocality();
				HardWare.getInstance(app).setGoogleLocationDetailAddr(joinAddr(addr.getLocality(), addr.getThoroughfare()));
			}
			// Here success means that the request and parse raised no exception. The parser's own
			// result only decides whether the city and address on HardWare are updated.
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * @param lat "39.9576"
	 * @param lng "116.3053"
	 */
	public static boolean getGoogleMapLocationInfoByXML(Context app, String lat, String lng) {
		boolean success = false;
		if(lat==null || lng==null)
			return false;
		String url = "http://ditu.google.cn/maps/geo?output=xml&key=abcdef&q=" + lat + "," + lng;
		try{
			String strXml = WccHttpClient.doOuterRequest(app, url, "UTF-8", null, false);
			Address addr = HardWare.getInstance(app).getGoogleLocationAddr();				
			if(GoogleMapAddressParser.readXML(strXml, addr) == true){
				HardWare.getInstance(app).mGoogleLocationCity = addr.getLocality();
				// readXML sets both fields to non-null strings before returning true, so they are
				// joined directly here.
				HardWare.getInstance(app).setGoogleLocationDetailAddr(addr.getLocality() + addr.getThoroughfare());
			}
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
}
