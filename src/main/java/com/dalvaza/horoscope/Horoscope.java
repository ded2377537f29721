/*
 * Holds one day's horoscope page parsed from JSON: a date, a banner image with a title and
 * bulletin text, and a map of items keyed by constellation name. The static Parser fills an
 * existing instance from a JSON string, writes the share texts into WccConfigure as a side effect
 * and sizes each item's image from the screen width. Callers then fetch one item by name or all
 * items sorted by HoroscopeItemInfo.compareTo. Release frees the base image state and every item,
 * and leaves an empty map behind.
 */
package com.dalvaza.horoscope;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.VeDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Horoscope extends ImageAble{
	
	String Barcode;

	String Company;
	
	String Title;
	
	String Bulletin;
	
	Date CurDate;
	
	/**
	 * Stays null until the first putHoroscope call, which is why getHoroscope and getResults both
	 * check it.
	 */
	HashMap<String, HoroscopeItemInfo> results;
	
	public boolean isToday(){
		Date today = VeDate.getNow();
		return VeDate.isSameDay(today, CurDate);
	}

	public String getDate() {
		return VeDate.getDay(CurDate);
	}

	public String getBarcode() {
		return Barcode;
	}

	public void setBarcode(String barcode) {
		Barcode = barcode;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getBulletin() {
		return Bulletin;
	}

	public void setBulletin(String bulletin) {
		Bulletin = bulletin;
	}

	public HoroscopeItemInfo getHoroscope(String constellationName) {
		return results == null ? null : results.get(constellationName);
	}
	
	/**
	 * Copies the map's values into a new list and sorts it with HoroscopeItemInfo.compareTo. It
	 * returns null if nothing was ever put, but an empty list after Release, because Release
	 * clears the map without dropping it.
	 */
	public List<HoroscopeItemInfo> getResults() {
		if(results != null){
			List<HoroscopeItemInfo> hs = new ArrayList<HoroscopeItemInfo>();
			for(Map.Entry<String, HoroscopeItemInfo> entry : results.entrySet()){
				hs.add(entry.getValue());
			}
			Collections.sort(hs);
			
			return hs;
		}else{
			return null;
		}
	}

	public String toString() {
		return "title=" + Title + "Bulletin=" + Bulletin + ", date=" + CurDate
				+ ", Horoscopes=" + results;
	}

	/**
	 * Releases the base class first, then each item, then empties the map; CurDate becomes null
	 * for later isToday or getDate calls.
	 */
	public void Release(){
		super.Release();
		setCurDate(null);
		if(results != null){
			for(Map.Entry<String, HoroscopeItemInfo> item : results.entrySet()){
				item.getValue().Release();
			}
			
			results.clear();
		}
	}
	
	public void putHoroscope(HoroscopeItemInfo info){
		if(info != null){
			if(results == null){
				results = new HashMap<String, HoroscopeItemInfo>();
			}
			
			// A later item with the same name replaces the earlier one, and an item parsed without
			// "name" is stored under the null key, which HashMap allows.
			results.put(info.getConstellationName(), info);
		}
	}
	
	public void setCurDate(Date date) {
		CurDate = date;
	}

	/**
	 * Returns false for a null or empty string, a null target, or any exception reaching the outer
	 * catch. Errors inside the banner or items blocks are only printed, so the result is still
	 * true and holds whatever was stored before the error.
	 */
	public static boolean Parser(Context context, String strJson, Horoscope horoscopeinfo){
		if(strJson == null || "".equals(strJson) || horoscopeinfo == null){
			return false;
		}
		
		int width = HardWare.getScreenWidth(context);
		// The screen width less 100 px is split into four, and height is 1.25 times that; e.g. a
		// 480 px screen gives (480 - 100) / 4 = 95 wide and (int)(95 * 1.25) = 118 high.
		width = (width - 100) / 4;
		int height = (int)(width * 1.25);
		
		try {
			JSONObject jObj = new JSONObject(strJson);
			
			if(jObj.has("time")){
				horoscopeinfo.setCurDate(VeDate.strToDate(jObj.getString("time")));
			}else{
				horoscopeinfo.setCurDate(VeDate.getNow());
			}
			
			
			if(jObj.has("banner")){
				try{
					JSONObject banner = jObj.getJSONObject("banner");
					if(banner.has("img")){
						String imgUrl = banner.getString("img");
						horoscopeinfo.setImageUrl(imgUrl, true);
					}
					if(banner.has("title")){
						String title = banner.getString("title");
						horoscopeinfo.setTitle(title);
					}
					if(banner.has("text")){
						String hint = banner.getString("text");
						horoscopeinfo.setBulletin(hint);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// This block has no inner try, so a missing "title", "sina" or "tencent" key throws
			// JSONException to the outer catch and Parser returns false, even though the date and
			// banner are already set.
			if(jObj.has("share")){
				JSONObject share = jObj.getJSONObject("share");
				
				String shareTitle = share.getString("title");
				
				String shareTextSina = share.getString("sina");
				
				String shareTextQQ = share.getString("tencent");
				
				WccConfigure.setShareContentTitle(context, shareTitle);
				WccConfigure.setShareContentSina(context, shareTextSina);
				WccConfigure.setShareContentQQ(context, shareTextQQ);
			}
			
			if(jObj.has("items")){
				try{
					JSONArray Array = jObj.getJSONArray("items");
					
					int size = Array.length();
					
					// An exception in any item ends the loop; items put before it stay in the map.
					for(int i=0; i<size; i++){
						HoroscopeItemInfo iteminfo = new HoroscopeItemInfo();
						
						JSONObject Item = Array.getJSONObject(i);
						
						if(Item.has("name")){
							iteminfo.setConstellationName(Item.getString("name"));
						}
						if(Item.has("img")){
							String Url = Item.getString("img");
							iteminfo.setImageUrl(Url, 0, true);
						}
						iteminfo.setWidth(width);
						iteminfo.setHeight(height);
						
						if(Item.has("detail")){
							JSONObject detail = Item.getJSONObject("detail");
							if(detail.has("title")){
								iteminfo.setTitle(detail.getString("title"));
							}
							
							if(detail.has("textmark")){
								JSONObject descrip = detail.getJSONObject("textmark");
								iteminfo.setAnnotationTitle(descrip.getString("title"));
								iteminfo.setAnnotation(descrip.getString("html"));
							}
							
							if(detail.has("starmark")){
								JSONArray farray = detail.getJSONArray("starmark");
								int fsize = farray.length();
								String[] fates = new String[fsize];
								for(int f=0; f<fsize; f++){
									JSONObject fate = farray.getJSONObject(f);
									
									String name = fate.getString("mark");
									String level = fate.getString("star");
									// Each star mark becomes "mark@star", e.g. mark "love" with
									// star "4" gives "love@4"; the linkmark loop below builds
									// "mark@name" the same way.
									fates[f]= name + "@" + level;
								}
								iteminfo.setDivineFate(fates);
							}
							
							if(detail.has("linkmark")){
								JSONArray carray = detail.getJSONArray("linkmark");
								int csize = carray.length();
								String[] cons = new String[csize];
								for(int c=0; c<csize; c++){
									JSONObject con = carray.getJSONObject(c);
									
									String mark = con.getString("mark");
									String linkName = con.getString("name");
									cons[c] = mark + "@" + linkName;
								}
								iteminfo.setDivineConstellations(cons);
							}
						}
						
						horoscopeinfo.putHoroscope(iteminfo);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
