/*
 * Serves commodity-list pages through WccAgent. The cache key and the server request are built
 * from the same Args entries, and replies are parsed by CommoditySheetParser.parser. Build merges
 * each parsed page: page 1 replaces Data and may record a search-history entry, while later pages
 * append to the existing sheet.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccMapCache;

public class CommoditySheetAgent extends WccAgent<CommoditysSheet>{

	@Override
	final CommoditysSheet CreateTmpData() {
		return new CommoditysSheet();
	}

	@Override
	boolean Parser(String Json, CommoditysSheet info, WccMapCache Args) {
		return CommoditySheetParser.parser(context, Json, info);
	}

	/**
	 * Joins the five Args entries with "@". For example, KeyWords "milk", Type "1", MainCate "0",
	 * SubCate "0" and PageNum "2" give "CommoditySheet@milk@1@0@0@2". A missing entry appears as
	 * "null".
	 */
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception{
		String SearchKey = "CommoditySheet@" + (String) Args.get("KeyWords")
				+ "@" + (String) Args.get("Type") + "@"
				+ (String) Args.get("MainCate") + "@"
				+ (String) Args.get("SubCate") + "@"
				+ (String) Args.get("PageNum");
		
		return SearchKey;
	}

	@Override
	String DataRequest(WccMapCache Args) {
		return Args != null ? RemoteServer.getCommoditylist(context,
				(String) Args.get("KeyWords"),
				(String) Args.get("Type"),
				(String) Args.get("MainCate"),
				(String) Args.get("SubCate"),
				(String) Args.get("PageNum"), true) : null;
	}

	/**
	 * Args and its "PageNum" entry must be non-null, or the first statement throws.
	 */
	@Override
	final void Build(CommoditysSheet oldinfo, CommoditysSheet tmpinfo, WccMapCache Args) throws Exception{
		if(((String) Args.get("PageNum")).equals("1"))tmpinfo.setPageSize(tmpinfo.getSize());
		// A page of fewer than 30 items ends paging, as it does when the agent lacks PageAble. For
		// example, 25 items means no more data.
		if(tmpinfo.getSize() < 30 || (Action & DataAction.PageAble) == 0){
			tmpinfo.setNoMoreDatas(true);
		}
		if(tmpinfo.getCurRemotePage() == 1){
			ReleaseData();
			Data = tmpinfo;
			tmpData = null;
			// History is recorded only when the agent has HistoryAble, the Type is not "6", at
			// least one item came back and the keywords pass Validator.
			if(Args != null && (Action & DataAction.HistoryAble) > 0){
				String str_type = (String) Args.get("Type");
				if(!"6".equals(str_type) && tmpinfo.getSize() > 0 && Validator.isEffective((String)Args.get("KeyWords"))){
					HotKeyItemInfo search = new HotKeyItemInfo();
					// The key type depends on Type. "2" or "3" gives medicine. "4" with no
					// MarketName gives agriculture. Anything else gives commodity.
					if("2".equals(str_type) || "3".equals(str_type)){
						search.setKeyType("" + HotKeyInfo.getMedicineType());
					}else if("4".equals(str_type) && Args.get("MarketName") ==null){
						search.setKeyType("" + HotKeyInfo.getAgriType());
					}else{
						search.setKeyType("" + HotKeyInfo.getCommodityType());
					}
					search.setHotKey((String)Args.get("KeyWords"));
					search.setMainCategoryId((String)Args.get("MainCate"));
					search.setSubCategoryId((String)Args.get("SubCate"));
					search.setSearchTime(VeDate.getCurDayTime());
					// If there are no more pages, the count is the exact size. Otherwise, when the
					// total is under 34 pages it is pages × 30, so 5 pages gives 150. Past that
					// the count stays unset.
					if(tmpinfo.isNoMoreDatas()){
						search.setCount(tmpinfo.getSize());
					}else if(tmpinfo.getRemoteTotalPageNum() < 34){
						search.setCount(tmpinfo.getRemoteTotalPageNum() * 30);
					}
					DataBaseHelper.getInstance(context).putSearchHist(search);
				}
			}
		}else{
			// When there is no current sheet, tmpinfo becomes Data. Otherwise the no-more flag is
			// always copied over. Items are appended only when the page number differs, so a
			// repeated page is not added twice.
			if(oldinfo == null){
				Data = tmpinfo;
				tmpData = null;
			}else{
				oldinfo.setNoMoreDatas(tmpinfo.isNoMoreDatas());
				if(tmpinfo.getCurRemotePage() != oldinfo.getCurRemotePage()){
					oldinfo.setCurRemotePage(tmpinfo.getCurRemotePage());
					oldinfo.addTail(tmpinfo.getDatas(), 0);
				}
			}
		}
	}

	@Override
	final void ReleaseTmpData() {
		if (tmpData != null) {
			tmpData.Release();
			tmpData = null;
		}
	}

	@Override
	public final void ReleaseData() {
		if (Data != null) {
			Data.Release();
			Data = null;
		}
	}

}
