/*
 * Fills a CommodityInfo from the JSON objects of several response shapes, and fills a category
 * list from a JSON array. Each String overload parses the text and passes the object to its
 * JSONObject overload, except parser3, which reads its fields inline. Each entry point returns
 * false on a null argument or an exception it catches. Fields already set before an exception stay
 * on the target object. Most fields are copied only when their key is present, so a later call on
 * the same object keeps values that the new object lacks.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.FileManager;

import java.util.ArrayList;
import java.util.List;

public class CommodityInfoParser {
	
	//商品基本信息
	static final String KeyCommodityName = "name";
	static final String KeyBarcode = "barcode";
	static final String KeyPkid = "pkid";
	static final String KeyOTC = "otc";
	static final String KeyApprovalID = "medicode";
	static final String KeyInspectDate = "pubdate";
	static final String KeyInspectResult = "reason";
	static final String KeyDescription2 = "danger";
	static final String KeyManufacturer = "factory";
	static final String KeySpecification = "pack";
	static final String KeyManufacturerDate = "code";
	static final String KeyAntifakeArray = "antifake";
	static final String KeyImageUrl = "img";
	static final String KeyMedFactoriesArray = "med_factory";   
	static final String KeyInspectSourceLink = "sourceurl";   
	static final String KeyInspectSource = "source";   
	//高级商品信息
	static final String KeyRemark = "remarks";
	static final String KeyNewOwnerCost = "points";
	static final String KeyMyScores = "user_points";
	static final String KeyMyMallName = "mallname";
	static final String KeyOwner = "owner";
	
	
	/**
	 * Reads one list item. "name" is read with no has() check; every other field is copied only
	 * when its key exists. Any exception, such as from that required read, ends the parse with
	 * false and leaves the fields set so far in place.
	 */
	public static boolean parser(Context app, JSONObject infos, int ScaleType,
			CommodityInfo commodityInfo) {
		boolean success = true;
		if (infos == null || commodityInfo == null) {
			return false;
		}
		try {
			commodityInfo.setName(infos.getString(KeyCommodityName));
			if(infos.has(KeyBarcode))commodityInfo.setBarcode(infos.getString(KeyBarcode));
			if(infos.has(KeyPkid))commodityInfo.setPkid(infos.getString(KeyPkid));
			if(infos.has(KeyOTC))commodityInfo.setOTC(infos.getString(KeyOTC));  
			// The flag is set only when "qs" is exactly "0". Any other value, or a missing key,
			// leaves it as it was and never clears it to false.
			if(infos.has("qs") && "0".equals(infos.getString("qs"))){
				commodityInfo.setUnCertificated(true);
			}
			if(infos.has("score"))commodityInfo.setScoreIndex(infos.getString("score"));
			// The image block has its own catch, so a missing or malformed "img" object (a
			// JSONException) does not fail the item. Other exception types still reach the outer
			// catch.
			try{	
		    	List<String> Urls = new ArrayList<String>();
		    	ImageUrlParser.parser(infos.getJSONObject(KeyImageUrl),Urls);
	            commodityInfo.setImageUrl(Urls, ScaleType, true);
	        }catch(JSONException e){
	        }
	    	if(infos.has("class"))commodityInfo.setMyCategory(infos.getString("class"));
			// "pack" wins over "spec" when both are present.
			if(infos.has(KeySpecification))commodityInfo.setSpecification(infos.getString(KeySpecification)); 
			else if(infos.has("spec"))commodityInfo.setSpecification(infos.getString("spec")); 
	    	if(infos.has("currency"))commodityInfo.setCurrency(infos.getString("currency"));
	    	// Three key pairs are tried in order, and the first pair with both keys present wins.
	    	// For example, {"inprice":1,"min_price":2,"max_price":3} has no "outprice", so it
	    	// falls through to the third pair: lower 2, higher 3.
	    	if(infos.has("lprice")&&infos.has("hprice")){
	    		commodityInfo.setIntLowerPrice(infos.getString("lprice"));
		    	commodityInfo.setIntHigherPrice(infos.getString("hprice"));
			}else if(infos.has("inprice")&&infos.has("outprice")){
	    		commodityInfo.setIntLowerPrice(infos.getString("inprice"));
		    	commodityInfo.setIntHigherPrice(infos.getString("outprice"));
			}else if(infos.has("max_price")&&infos.has("min_price")){
	    		commodityInfo.setIntLowerPrice(infos.getString("min_price"));
		    	commodityInfo.setIntHigherPrice(infos.getString("max_price"));
			}
	    	// Both keys must be present; either one alone sets neither price.
	    	if(infos.has("oprice")&&infos.has("price")){
	    		commodityInfo.setIntOriPrice(infos.getString("oprice"));
		    	commodityInfo.setIntSpecialPrice(infos.getString("price"));
	    	}
	    	if(infos.has("stid"))commodityInfo.setMyStoreId(infos.getString("stid"));
	    	if(infos.has("sname"))commodityInfo.setMyStoreName(infos.getString("sname"));
	    	// Coordinates are set only as a pair.
	    	if(infos.has("lat") && infos.has("lng")){
	    		commodityInfo.setMyStoreLat(infos.getString("lat"));
		    	commodityInfo.setMyStoreLng(infos.getString("lng"));
	    	}
	    	if(infos.has("factory"))commodityInfo.setManufacturer(infos.getString("factory"));
	    	// "detail" wins over "remark".
	    	if(infos.has("detail"))commodityInfo.setDescription(infos.getString("detail"));
			else if(infos.has("remark"))commodityInfo.setDescription(infos.getString("remark"));
			
		} catch (Exception ex) {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * A null or empty string, or a null target, returns false without touching commodityInfo.
	 * Malformed JSON also returns false.
	 */
	public static boolean parserDetail(Context app, String strJson, CommodityInfo commodityInfo) {
		boolean success = false;
		if (strJson == null || "".equals(strJson) || commodityInfo == null) {
			return success;
		}
		
		try {	
			JSONObject infos = new JSONObject(strJson);
			success = parserDetail(app, infos, commodityInfo);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * Merges detail-page data into commodityInfo. The list sections each sit in their own try, so
	 * a failure there drops only that section and the method still returns true. Only an exception
	 * in the top-level reads makes it false.
	 */
	public static boolean parserDetail(Context app, JSONObject infos, CommodityInfo commodityInfo) {
		boolean success = true;
		if (infos == null || commodityInfo == null) {
			return false;
		}
		
		try {
			if(infos.has(KeyCommodityName))commodityInfo.setName(infos.getString(KeyCommodityName)); 
			if(infos.has(KeyManufacturer))commodityInfo.setManufacturer(infos.getString(KeyManufacturer)); 
			if(infos.has("reg"))commodityInfo.setRegisterInfo(infos.getString("reg")); 
			if(infos.has("mfcode"))commodityInfo.setRegisterID(infos.getString("mfcode")); 
			
			if(infos.has(KeyOwner))commodityInfo.setCurOwner(infos.getString(KeyOwner));
			if(infos.has("ownerid"))commodityInfo.setCurOwnerId(infos.getString("ownerid"));
			if(infos.has("points"))commodityInfo.setNewOwnerCost(infos.getString("points"));
			if(infos.has("user_points"))commodityInfo.setMyScores(infos.getString("user_points"));
			if(infos.has("isr200"))commodityInfo.setIs200(infos.getString("isr200"));
			
			// Each entry needs "title", "type", "qdid" and "thiscode". One bad entry skips
			// setInspects, so the whole list is dropped. After the list is stored, entry 0 is read
			// back and its detail text becomes the single inspect-result field.
			if(infos.has("test")){//检测数据解析
				try {
					List<InspectResultInfo> inspects = new ArrayList<InspectResultInfo>();
					JSONArray InspectsArray = infos.getJSONArray("test");
					int InspectsSize = InspectsArray.length();
					for(int ii = 0; ii < InspectsSize; ++ii){
						InspectResultInfo inspect = new InspectResultInfo();
						JSONObject InspectItem = InspectsArray.getJSONObject(ii);
						inspect.setDetail(InspectItem.getString("title"));
						inspect.setResult(InspectItem.getString("type"));
						inspect.setId(InspectItem.getString("qdid"));
						inspect.setRefable(InspectItem.getString("thiscode"));
						
						inspects.add(inspect);
					}
					commodityInfo.setInspects(inspects);
					if(InspectsSize > 0){
						InspectResultInfo AInspect = commodityInfo.getInspectResult(0);
						commodityInfo.setInspectResult(AInspect.getDetail());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Each entry needs "title", "source" and "newsurl". "source" is stored as the
			// description.
			if(infos.has("news")){//媒体曝光数据解析
				try {
					List<MediaInfo> medias;
					JSONArray mediaArray = infos.getJSONArray("news");
					medias = new ArrayList<MediaInfo>();
					int meidiaSize = mediaArray.length();
					for(int m = 0; m < meidiaSize; ++m){
						MediaInfo media = new MediaInfo();
						JSONObject MediaItem = mediaArray.getJSONObject(m);
						media.setTitle(MediaItem.getString("title")); 
						media.setDescription(MediaItem.getString("source")); 
						media.setWebSite(MediaItem.getString("newsurl")); 
						medias.add(media);
					}
					commodityInfo.setMediaReports(medias);
				} catch (Exception e) {
				}
			}
			
			// This block is skipped when commodityInfo already holds details. Because of that,
			// repeat calls on the same object do not append these entries again.
			if(commodityInfo.getDetails() == null){//二级商城数据结构
				try {
					List<MediaInfo> medias;
					JSONArray mediaArray = infos.getJSONArray("mfnews");
					medias = new ArrayList<MediaInfo>();
					int meidiaSize = mediaArray.length();
					for(int m = 0; m < meidiaSize; ++m){
						MediaInfo media = new MediaInfo();
						JSONObject MediaItem = mediaArray.getJSONObject(m);
						media.setTitle(MediaItem.getString("title")); 
						media.setWebSite(MediaItem.getString("url")); 
						// A "urlopen" of "2" maps to type "3"; any other value maps to "1".
						if("2".equals(MediaItem.getString("urlopen"))){
							media.setType("3");
						}else{
							media.setType("1");
						}
						medias.add(media);
					}
					commodityInfo.setDetails(medias);
				} catch (Exception e) {
				}
				
				// "info_items" entries are appended after the "mfnews" ones in the same list. If
				// "mfnews" was absent or failed, details are still null and a new list is created.
				// Entries without "title" or "url" are still added, and no type is set on them.
				try {
					List<MediaInfo> medias;
					JSONArray mediaArray = infos.getJSONArray("info_items");
					medias = commodityInfo.getDetails();
					if(medias == null){
						medias = new ArrayList<MediaInfo>();
					}
					int meidiaSize = mediaArray.length();
					for(int m = 0; m < meidiaSize; ++m){
						MediaInfo media = new MediaInfo();
						JSONObject MediaItem = mediaArray.getJSONObject(m);
						if(MediaItem.has("title"))media.setTitle(MediaItem.getString("title")); 
						if(MediaItem.has("url"))media.setWebSite(MediaItem.getString("url")); 
						medias.add(media);
					}
					commodityInfo.setDetails(medias);
				} catch (Exception e) {
				}
			}
			
			// Each URL in "quality.imgurl" becomes an ImageAble. Its external and internal image
			// directories are set before the URL, which is given a scale type of 0.
			if(infos.has("quality")){//检测报告解析
				try {
					JSONObject quality = infos.getJSONObject("quality");
					if(quality.has("imgurl")){
						JSONArray array = quality.getJSONArray("imgurl");
						int len = array.length();
						List<ImageAble> pics = new ArrayList<ImageAble>();
						for(int i = 0; i < len; ++i){
							ImageAble img = new ImageAble();
							img.setDirPath(FileManager.getExImagesPath(), FileManager.getInnerImagesPath());
							img.setImageUrl(array.getString(i), 0, true);
							pics.add(img);
						}
						commodityInfo.setInspectReportPics(pics);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch(Exception e) {	
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Unlike the other String overloads, this one parses inline. "name", "barcode" and "pkid" are
	 * all required, and the barcode value is stored as the description. A failure in the image
	 * block alone still returns true.
	 */
	public static boolean parser3(Context app, String strJson, int ScaleType, CommodityInfo commodityInfo) {
		boolean success = true;
		if (strJson == null || "".equals(strJson) || commodityInfo == null) {
			return false;
		}
		try {	
			JSONObject infos = new JSONObject(strJson);
		
			commodityInfo.setName(infos.getString("name"));
			commodityInfo.setDescription(infos.getString("barcode")); 
			commodityInfo.setPkid(infos.getString("pkid"));
			
			try{	
		    	List<String> Urls = new ArrayList<String>();
		    	ImageUrlParser.parser(infos.getJSONObject(KeyImageUrl),Urls);
	            commodityInfo.setImageUrl(Urls, ScaleType, true);
	        }catch(JSONException e){
	        }
		} catch(Exception ex) {	
			success = false;
			ex.printStackTrace();
		}
		
		return success;
	}

	/**
	 * Returns false on null or empty input or on malformed JSON. Otherwise it returns the result
	 * of the JSONObject overload.
	 */
	public static boolean parser2(Context app, String strJson, int ScaleType, CommodityInfo commodityInfo) {
		boolean success = false;
		if (strJson == null || "".equals(strJson) || commodityInfo == null) {
			return success;
		}
		
		try {	
			JSONObject infos = new JSONObject(strJson);
			success = parser2(app, infos, ScaleType, commodityInfo);
		} catch(Exception ex) {	
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Reads an inspection record. Every field is optional, so an object with none of these keys
	 * still returns true. "danger" is stored as the description.
	 */
	public static boolean parser2(Context app, JSONObject infos, int ScaleType,
			CommodityInfo commodityInfo) {
		boolean success = true;
		if (infos == null || commodityInfo == null) {
			return false;
		}
		try {	
			//基本信息
			if(infos.has(KeyCommodityName))commodityInfo.setName(infos.getString(KeyCommodityName)); 
			if(infos.has(KeyManufacturer))commodityInfo.setManufacturer(infos.getString(KeyManufacturer)); 
			if(infos.has(KeySpecification))commodityInfo.setSpecification(infos.getString(KeySpecification)); 
			if(infos.has(KeyApprovalID))commodityInfo.setApprovalID(infos.getString(KeyApprovalID)); 
			if(infos.has( KeyInspectDate))commodityInfo.setInspectDate(infos.getString( KeyInspectDate));
			if (infos.has(KeyInspectSourceLink)) {
				commodityInfo.setInspectSourceLink(infos.getString(KeyInspectSourceLink));
			}
			if(infos.has(KeyInspectSource))commodityInfo.setInspectSource(infos.getString(KeyInspectSource));
			if(infos.has(KeyInspectResult))commodityInfo.setInspectResult(infos.getString(KeyInspectResult));
			if(infos.has(KeyManufacturerDate))commodityInfo.setManufactureDate(infos.getString(KeyManufacturerDate));
			if(infos.has(KeyDescription2))commodityInfo.setDescription(infos.getString(KeyDescription2));
			if(infos.has("qdid"))commodityInfo.setInspectID(infos.getString("qdid"));
			if(infos.has("level"))commodityInfo.setInspectResultLevel(infos.getString("level"));
			if(infos.has("barcode"))commodityInfo.setBarcode(infos.getString("barcode"));
			try{	
		    	List<String> Urls = new ArrayList<String>();
		    	ImageUrlParser.parser(infos.getJSONObject(KeyImageUrl),Urls);
	            commodityInfo.setImageUrl(Urls, ScaleType, true);
	        }catch(JSONException e){
	        }
			
		} catch(Exception ex) {	
			success = false;
			ex.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Returns false on null or empty text or on unparsable text. It is also used to read
	 * categories back from a cached file.
	 */
	public static boolean parserCategorys(Context app, String strJsonArray, List<IdNameItemInfo> cates) {
		boolean success = false;
		if (strJsonArray == null || "".equals(strJsonArray) || cates == null) {
			return success;
		}
		
		try {	
			JSONArray infos = new JSONArray(strJsonArray);
			success = parserCategorys(app, infos, cates);
		} catch(Exception ex) {	
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Appends to cates and never clears it. An empty array returns false with nothing added. If an
	 * exception occurs partway, the items already appended stay in cates, but the result is false.
	 */
	public static boolean parserCategorys(Context app, JSONArray infos, List<IdNameItemInfo> cates) {
		boolean success = false;
		if (infos == null || cates == null) {
			return success;
		}
		
		try {
			int size = infos.length(); 
			if(size == 0) return success;
			
			for(int i = 0; i < size; ++i){
				JSONObject info = infos.getJSONObject(i);
				IdNameItemInfo cate = new IdNameItemInfo();
				// The name comes from "name", otherwise from "cityname". If neither is present,
				// the name stays unset.
				if(info.has("name"))cate.setName(info.getString("name"));
				else if(info.has("cityname"))cate.setName(info.getString("cityname"));
				// Without "classid", the id falls back to the name. For example, {"cityname":"X"}
				// gets the id "X".
				if(info.has("classid")){
					cate.setId(info.getString("classid"));
				}else{
					cate.setId(cate.getName());
				}
				//"所有"和"全部"统一使用 id 0
				if("\u6240\u6709".equals(cate.getName())){
					cate.setId("0");
				}else if("\u5168\u90e8".equals(cate.getName())){
					cate.setId("0");
				}
				// The description holds the count, taken from "num" or else from "eventcount".
				if(info.has("num"))cate.setDescription(info.getString("num"));
				else if(info.has("eventcount"))cate.setDescription(info.getString("eventcount"));
				cates.add(cate);
			}
			success = true;
		} catch(Exception ex) {	
			success = false;
		}
		
		return success;
	}
}
