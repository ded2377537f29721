/*
 * Caches the app's latest hot-key, scan, rank and trend data, and serves the commodity hot keys as
 * a rotating window of up to 16 at a time. initKeyInfo builds a built-in fallback list of 16
 * keywords, and getHotKeys(int) returns that list when no hot-key data is loaded. Scan and rank
 * lists are handed out in pages of 30 items.
 */
package com.cydalia.datacenter;

import com.dalvaza.WccApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集内容数据仓库。
 */

public class Datasource {
	
	/**
	 * Start position of the next hot-key window within the commodity hot-key list.
	 */
	private int hotKeyIndex1 ;
	
	/**
	 * Null until setHotKeys or getHotKeys() stores server data; while it is null, getHotKeys(int)
	 * returns the fallback list.
	 */
	private HotKeyInfo allKeyInfo;
	private ScansInfo allLookData;
	private RanksInfo allRankData;
	private TrendsInfo allCurveData;
	
	private WccApplication app;
	/**
	 * Last window handed out; it is reused if the server list later turns out to be empty.
	 */
	private List<HotKeyItemInfo> keyList1 ;
	/**
	 * Fallback keywords; the list stays null until initKeyInfo runs, so that method must be called
	 * before getHotKeys(int).
	 */
	private List<HotKeyItemInfo> default_keyList1 ;
	
	public Datasource(WccApplication wccApp)
	{
		hotKeyIndex1 = 0;
		app = wccApp;
	}
	
	/**
	 * Resets the rotation and rebuilds the 16 fallback keywords, all with KeyType 1.
	 */
	public void initKeyInfo()
	{	
		keyList1 = null;
		hotKeyIndex1 = 0;
		
		default_keyList1 = new ArrayList<HotKeyItemInfo>();
		HotKeyItemInfo tmp = new HotKeyItemInfo();
		tmp.HotKey = "巧克力";
		tmp.KeyType = 1;
		default_keyList1.add(tmp);
		
		HotKeyItemInfo tmp1 = new HotKeyItemInfo();
		tmp1.HotKey = "金龙鱼";
		tmp1.KeyType = 1;
		default_keyList1.add(tmp1);
		
		HotKeyItemInfo tmp2 = new HotKeyItemInfo();
		tmp2.HotKey = "调和油";
		tmp2.KeyType = 1;
		default_keyList1.add(tmp2);
		
		HotKeyItemInfo tmp3 = new HotKeyItemInfo();
		tmp3.HotKey = "方便面";
		tmp3.KeyType = 1;
		default_keyList1.add(tmp3);
		
		HotKeyItemInfo tmp4 = new HotKeyItemInfo();
		tmp4.HotKey = "可口可乐";
		tmp4.KeyType = 1;
		default_keyList1.add(tmp4);
		
		HotKeyItemInfo tmp5 = new HotKeyItemInfo();
		tmp5.HotKey = "德芙";
		tmp5.KeyType = 1;
		default_keyList1.add(tmp5);
		
		HotKeyItemInfo tmp6 = new HotKeyItemInfo();
		tmp6.HotKey = "佳洁士";
		tmp6.KeyType = 1;
		default_keyList1.add(tmp6);
		
		HotKeyItemInfo tmp7 = new HotKeyItemInfo();
		tmp7.HotKey = "酸奶";
		tmp7.KeyType = 1;
		default_keyList1.add(tmp7);
		

		
		HotKeyItemInfo tmp8 = new HotKeyItemInfo();
		tmp8.HotKey = "六神花露水";
		tmp8.KeyType = 1;
		default_keyList1.add(tmp8);	
		
		HotKeyItemInfo tmp9 = new HotKeyItemInfo();
		tmp9.HotKey = "帮宝适";
		tmp9.KeyType = 1;
		default_keyList1.add(tmp9);		
		
		HotKeyItemInfo tmp10 = new HotKeyItemInfo();
		tmp10.HotKey = "防水袋";
		tmp10.KeyType = 1;
		default_keyList1.add(tmp10);
		
		HotKeyItemInfo tmp11 = new HotKeyItemInfo();
		tmp11.HotKey = "乐事";
		tmp11.KeyType = 1;
		default_keyList1.add(tmp11);
		
		HotKeyItemInfo tmp12 = new HotKeyItemInfo();
		tmp12.HotKey = "可爱多";
		tmp12.KeyType = 1;
		default_keyList1.add(tmp12);
		
		HotKeyItemInfo tmp13 = new HotKeyItemInfo();
		tmp13.HotKey = "绿源程海";
		tmp13.KeyType = 1;
		default_keyList1.add(tmp13);
		
		HotKeyItemInfo tmp14 = new HotKeyItemInfo();
		tmp14.HotKey = "金帝";
		tmp14.KeyType = 1;
		default_keyList1.add(tmp14);
		
		HotKeyItemInfo tmp15 = new HotKeyItemInfo();
		tmp15.HotKey = "沙宣";
		tmp15.KeyType = 1;
		default_keyList1.add(tmp15);
	}
	
	public void setHotKeys(HotKeyInfo keys)
	{
		allKeyInfo = keys;
	}
	
	/**
	 * Fetches hot keys from the data provider in the calling thread and reports whether any were
	 * obtained.
	 */
	public boolean getHotKeys()
	{
		allKeyInfo = app.getDataProvider().getHotKeyInfo();

        return allKeyInfo != null;
	}
	
	public boolean checkHotKeys()
	{
		return allKeyInfo != null;
	}
	
	/**
	 * Returns the next window of commodity hot keys, or the fallback list when no hot-key data is
	 * loaded or no window has been built yet.
	 */
	public Object[] getHotKeys(int type)
	{
		List<HotKeyItemInfo> keyList = null;
		int size1 = 0;
		if(allKeyInfo == null)
		{
			return default_keyList1.toArray();
		}
		else
		{
			keyList = allKeyInfo.getCommodityHotKeys();
			if(keyList != null && keyList.size() > 0)
			{
				size1 = keyList.size();
			}
			
			if(size1 > 0)
			{
				// Wraps back to the start once the previous window ended at the list's end; for
				// example, with 5 keys, index 5 becomes 0.
				if(hotKeyIndex1 >= size1)
				{
					hotKeyIndex1 = 0;
				}
				
				// take the next 16 keys (or all keys when fewer), wrapping around to the start of the list
				int newHotKeyIndex = hotKeyIndex1 + Math.min(16, size1);
				// Example: with 20 keys and index 10, the end becomes 26, so keys 10..19 and 0..5
				// are taken and the index becomes 6.
				if(newHotKeyIndex > size1)
				{
					List<HotKeyItemInfo> temp_keyList = keyList.subList(hotKeyIndex1, size1);
					newHotKeyIndex = newHotKeyIndex - size1;
					hotKeyIndex1 = newHotKeyIndex;
					List<HotKeyItemInfo> temp_keyList2 = keyList.subList(0, newHotKeyIndex);
					
					keyList1 = new ArrayList<HotKeyItemInfo>();
					keyList1.addAll(temp_keyList);
					keyList1.addAll(temp_keyList2);
				}
				else
				{
					// The window is a subList view backed by the provider's list, not a copy.
					keyList1 = keyList.subList(hotKeyIndex1, newHotKeyIndex);
					hotKeyIndex1 = newHotKeyIndex;
				}
			}
			
			// Null here only when no non-empty commodity list has ever been seen; an empty list
			// after earlier data returns the previous window again.
			if(keyList1 == null)
			{
				return default_keyList1.toArray();
			}
			
			return keyList1.toArray();
		}
	}

	/**
	 * Stores the scans and returns how many items they hold, or 0 for null.
	 */
	public int setLookData(ScansInfo scans)
	{
		allLookData = scans;
		return allLookData == null?0:allLookData.getSize() ;
	}
	
	public List<CommodityInfo> getLookDataByPages(int pages)
	{
		// Returns page "pages" with 30 items per page, or null when no scan data is stored.
		return allLookData == null?null:allLookData.getPagesOfDatas(pages, 30);
	}
	
	public ScansInfo getAllLookData()
	{
		return allLookData;
	}
	
	public int setRankData(RanksInfo ranks)
	{
		allRankData = ranks;
		return allRankData == null?0:allRankData.getSize();
	}
	
	public List<CommodityInfo> getNextRankData(int num)
	{
		// Uses the same 30-item pages as the scan data.
		return allRankData == null?null:allRankData.getPagesOfDatas(num, 30);
	}
	
	public RanksInfo getAllRankData()
	{
		return allRankData;
	}

	public int setCurveData(TrendsInfo trends)
	{
		allCurveData = trends;
		return allCurveData == null?0:allCurveData.getSize();
	}
	
	public TrendsInfo getAllTrendData()
	{
		return allCurveData;
	}
}
