/*
 * Turns commodity-list responses into a CommoditysSheet. parser reads search results: ads, an
 * error code, paging, an optional top-level item, then an item array. parser2 reads inspection
 * records with CommodityInfoParser.parser2, plus categories. Those categories are cached in a file
 * per type and read back when a response has none.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;

import java.util.ArrayList;
import java.util.List;

public class CommoditySheetParser {
	
	static final String TAG = "CommoditySheetParser";
	
	//数据列表
	static final String KeyCommoditysArray = "results";
		
	
	/**
	 * Returns true only when an item array is found. A response holding only a top-level item
	 * still adds it, but returns false.
	 */
	public static boolean parser(Context app, String strJson, CommoditysSheet commoditysheet) {
		boolean success = false;
		if (strJson == null || "".equals(strJson) || commoditysheet == null) {
			return success;
		}
		
		try {	
		    	
			List<ProductInfo> commoditys;
			JSONObject infos = new JSONObject(strJson);
			
			//ADV
			try {
				JSONArray advArray = infos.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(19);
				if (AdvertisementInfoParser.parserArray(app, advArray, Advs)) {
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			}catch (Exception ex) {
			}

			// "errno" wins over "error".
			if(infos.has("errno")){
				commoditysheet.setErrorType(infos.getString("errno"));
			}else if(infos.has("error")){
				commoditysheet.setErrorType(infos.getString("error"));
			}
			
			commoditys = new ArrayList<ProductInfo>();
			commoditysheet.setObjects(commoditys);
			
			JSONArray CommoditysArray = null;
			if(infos.has("pages")){
				commoditysheet.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
			}
			if(infos.has("page")){
				commoditysheet.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
			}
			// When the current page equals the total, there is no more data. For example, page 3
			// of 3.
			if(commoditysheet.getCurRemotePage() == commoditysheet.getRemoteTotalPageNum()){
				commoditysheet.setNoMoreDatas(true);
			}
			
			// A top-level "name" means the response is itself one commodity. It is added ahead of
			// any array items, and only if it parses successfully.
			if(infos.has("name")){//条码命中
				CommodityInfo info = new CommodityInfo();
				if(CommodityInfoParser.parser(app, infos, 2, info)){
					commoditys.add(info);
				}
			}
			
			// The first key present among the three is used.
			if(infos.has("results")) CommoditysArray = infos.getJSONArray("results");
			else if(infos.has("commoditys")) CommoditysArray = infos.getJSONArray("commoditys");
			else if(infos.has("items")) CommoditysArray = infos.getJSONArray("items");
			
			if(CommoditysArray != null){
				int Size = CommoditysArray.length();

				for (int i = 0; i < Size; i++) {
					CommodityInfo info = new CommodityInfo();
					JSONObject Item = CommoditysArray.getJSONObject(i);
					// The result of the parse is ignored, so an item that fails partway is still
					// added with the fields it got.
					CommodityInfoParser.parser(app, Item, 2, info);
					commoditys.add(info);
				}
				success = true;
			}
		} catch (Exception ex) {
            ex.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Always installs a fresh commodity list and sets the data type. The result is true unless an
	 * exception occurs outside the category block.
	 */
	public static boolean parser2(Context app, String strJson, CommoditysSheet commoditysheet, String type) {
		boolean success = false;
		if (strJson == null || "".equals(strJson) || commoditysheet == null) {
			return success;
		}
		
		try {	
			JSONObject infos = new JSONObject(strJson);
			List<ProductInfo> commoditys = new ArrayList<ProductInfo>();
			commoditysheet.setCommoditys(commoditys);
			commoditysheet.setDataType(type);
			
			if(infos.has("message")){
				commoditysheet.setMessage(infos.getString("message"));
			}
			
			if(infos.has("pages")){
				commoditysheet.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
			}
			if(infos.has("page")){
				commoditysheet.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
			}
			
			if(infos.has("results")){
				JSONArray CommoditysArray = infos.getJSONArray("results");
				int Size = CommoditysArray.length();

				for (int i = 0; i < Size; i++) {
					CommodityInfo info = new CommodityInfo();
					JSONObject Item = CommoditysArray.getJSONObject(i);
					CommodityInfoParser.parser2(app, Item, 2, info);
					commoditys.add(info);
				}
			}
			List<IdNameItemInfo> cates = new ArrayList<IdNameItemInfo>();
			if(infos.has("classes")){
				try {
					if(CommodityInfoParser.parserCategorys(app, infos.getJSONArray("classes"), cates)){
						// The cache is written only when parsing succeeds, meaning the array was
						// non-empty and every entry was read. The path is suffixed with the type,
						// so each type keeps its own cache.
						FileManager.wOverride(FileManager.getExposureCategoryLogPath() + "_" + type, infos.getJSONArray("classes").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs when no categories were parsed. If the cached file reads as null or empty,
			// parserCategorys returns false and cates stays empty.
			if(cates.size() <= 0){
				//没有分类数据时读取本地缓存
				String JsonArray = FileManager.r(FileManager.getExposureCategoryLogPath() + "_" + type);
				CommodityInfoParser.parserCategorys(app, JsonArray, cates);
			}
			commoditysheet.setCategorys(cates);
			
			success = true;
		} catch (Exception ex) {
            ex.printStackTrace();
			success = false;
		}
		
		return success;
	}
}
