/*
 * Turns JSON responses into HotKeyItemInfo lists. parser reads the required "words" array plus an
 * optional "vendors" array and splits the items by type into a HotKeyInfo. parser2 reads search
 * history, or plain keywords, into a ListPageAble.
 */
package com.cydalia.datacenter;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HotKeyInfoParser
{
	final static String KeyHotKeysArray = "words";
	final static String KeyHotKeyName = "word";
	final static String KeyHotKeyType = "type";
	
	final static String KeyTimeStamp = "hsid";
	
	final static String KeySearchsArray = "search";
	final static String KeySearchsKey = "query";
	final static String KeySearchsType = "searchtype";
	final static String TAG = "HotKeyInfoParser";
	
	/**
	 * The new lists reach hotkeyInfo only after the "words" array has parsed fully, so on failure
	 * the earlier lists stay. Items of type 2 go to the other list, and every other type goes to
	 * the commodity list.
	 */
	public static boolean parser(String strJson, HotKeyInfo hotkeyInfo)
	{
		boolean result = false;
		if(strJson==null || "".equals(strJson))
		   return result;
		
		if(hotkeyInfo==null)
		   return result;
		
		try{
			JSONObject infos = new JSONObject(strJson); 
			List<HotKeyItemInfo> Commodityhotkeys = new ArrayList<HotKeyItemInfo>();
			List<HotKeyItemInfo> Otherhotkeys = new ArrayList<HotKeyItemInfo>();
			
			JSONArray HotkeyArray = infos.getJSONArray(KeyHotKeysArray);
			int len = HotkeyArray.length();
			for(int i=0; i<len; i++){
				HotkeyArray.getJSONObject(i);
				HotKeyItemInfo hotkey = new HotKeyItemInfo();
				JSONObject Item = HotkeyArray.getJSONObject(i);
				hotkey.setHotKey(Item.getString(KeyHotKeyName));
				hotkey.setKeyType(Item.getString(KeyHotKeyType));
				if(hotkey.getKeyType()==2){
				  Otherhotkeys.add(hotkey);
				}else{
				  Commodityhotkeys.add(hotkey);
				}
			}
			
			// the vendors array is optional
			try{
			HotkeyArray = infos.getJSONArray("vendors");
			len = HotkeyArray.length();
			for(int i=0; i<len; i++){
				HotkeyArray.getJSONObject(i);
				HotKeyItemInfo hotkey = new HotKeyItemInfo();
				JSONObject Item = HotkeyArray.getJSONObject(i);
				hotkey.setHotKey(Item.getString(KeyHotKeyName));
				hotkey.setKeyType(Item.getString(KeyHotKeyType));
				if(hotkey.getKeyType()==2){
					  Otherhotkeys.add(hotkey);
					}else{
					  Commodityhotkeys.add(hotkey);
					}
			}
			}catch(Exception e)
			{
			   
			}
			
			hotkeyInfo.setCommodityHotKeys(Commodityhotkeys);
			hotkeyInfo.setOtherHotKeys(Otherhotkeys);
			result = true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * A fresh empty list is set on searchsinfo before parsing and filled as items are read. On
	 * failure, searchsinfo therefore keeps the items read up to that point, possibly none.
	 */
	public static boolean parser2(String strJson, ListPageAble<HotKeyItemInfo> searchsinfo)
	{
		boolean result = false;
		if(strJson==null || "".equals(strJson))
		   return result;
		
		if(searchsinfo==null)
		   return result;
		
		List<HotKeyItemInfo> searchs = new ArrayList<HotKeyItemInfo>();
		   searchsinfo.setObjects(searchs);
		
		try{
			JSONObject infos = new JSONObject(strJson); 
			
			JSONArray HotkeyArray = null;
			// Search history lives under "search"; when that key is missing, the "words" array is
			// used instead.
			try{
				HotkeyArray = infos.getJSONArray(KeySearchsArray);
			}catch(Exception e)
			{
				HotkeyArray = infos.getJSONArray(KeyHotKeysArray);
			}
			int len = HotkeyArray.length();
			for(int i=0; i<len; i++){
				HotkeyArray.getJSONObject(i);
				HotKeyItemInfo hotkey = new HotKeyItemInfo();
				JSONObject Item = HotkeyArray.getJSONObject(i);
				// All four search fields must be present. If one is missing, the item is reread
				// with the word and type keys, keeping any values set before the failing read. If
				// that reread also fails, the exception ends the loop and the method returns
				// false.
				try{
					
					hotkey.setKeyType(Item.getString(KeySearchsType));
					hotkey.setHotKey(Item.getString(KeySearchsKey));
					hotkey.setTimeStamp(Item.getString(KeyTimeStamp));
					hotkey.setSearchTime(Item.getString("histime"));
					searchs.add(hotkey);
				}catch(Exception e){
					hotkey.setHotKey(Item.getString(KeyHotKeyName));
					hotkey.setKeyType(Item.getString(KeyHotKeyType));
					searchs.add(hotkey);
				}
				
			}
			result = true;
		}catch(Exception e)
		{
		}
		
		return result;
	}
}
