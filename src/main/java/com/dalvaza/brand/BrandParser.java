/*
 * Turns server JSON text into brand, product, poster, store, city, landmark, category and
 * follow-update models, filling objects or lists the caller supplies and usually reporting success
 * as a boolean. The brand-page parser is the main entry point. It registers any advertisement
 * sheet, sets brand fields, caches the category list or falls back on the cached copy, then builds
 * a paged item list by running each entry through parserPearl, which uses parserNote and
 * parserPromotion. The store parsers are layered: the string overloads build a JSONObject or pull
 * out the "items" array, then hand it to the object or array versions. Several parsers also write
 * side data: version strings through BrandConfigure, landmark rows through BrandDataHelper, and a
 * category file through FileManager.
 */
package com.dalvaza.brand;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.datacenter.AdvertisementInfoParser;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.LandMarkInfo;
import com.cydalia.datacenter.LandMarkItemInfo;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.MediaSheetInfo;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static parse methods. Every method catches exceptions inside itself and reports
 * failure through its return value, so callers check the result instead of handling exceptions.
 */
public class BrandParser {
	static String TAG = "BrandParser";
	
	/**
	 * Fills brandinfo from one brand-page response. It returns true only when an "items" array was
	 * present and its loop finished, even if no item in it parsed. Without "items" it returns
	 * false, although brand name, message, image and categories may already have been set.
	 * ShowType picks both the advertisement sheet type and the list the items land in.
	 */
	public static boolean parser(Context context, String strJson, int ShowType, BrandInfo brandinfo){
		boolean isParse = false;
		if(strJson !=null && !"".equals(strJson) && brandinfo !=null ){
			try{
				JSONObject infos = new JSONObject(strJson);
				int Size = 0;
				JSONArray Array = null;
				ListPageAble<PearlBaseInfo> Pearls = new ListPageAble<PearlBaseInfo>();
				if(infos.has("advs")){
					// The advertisement block has its own try, so a malformed "advs" array is
					// logged and the rest of the brand page still parses.
					try{
						JSONArray advArray = infos.getJSONArray("advs");
						MediaSheetInfo Advs = new MediaSheetInfo();
						// Show type 5 gets sheet type 20. Every other show type gets 15.
						if(ShowType == 5){
							Advs.setType(20);
						}else{
							Advs.setType(15);
						}
						if(AdvertisementInfoParser.parserArray(context, advArray, Advs)){
							AdvertisementManager.getInstance(context).addAdvertises(Advs);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				// The brand id comes from the caller's brandinfo, but the name comes from this
				// response. Both are read before the item loop so each parsed item can be stamped
				// with them.
				String brandId = brandinfo.getID();
				String brandName = null;
				brandinfo.setMessage((infos.optString("msg")));
				if(infos.has("pages")){
					Pearls.setRemoteTotalPageNum(infos.getInt("pages"));
				}
				if(infos.has("page")){
					Pearls.setCurRemotePage(infos.getInt("page"));
				}
				if(infos.has("bname")){
					brandName = infos.getString("bname");
					brandinfo.setName(brandName);
				}
				if(infos.has("pcbid")){
					brandinfo.setCouponId(infos.getString("pcbid"));
				}
				if(infos.has("showpic")){
					brandinfo.setImageUrl(infos.getString("showpic"), true);
				}

				brandinfo.setCommentCount(infos.optString("comment_count"));

				List<IdNameItemInfo> cates = new ArrayList<IdNameItemInfo>();
				// When the "choice" categories parse, the raw array text overwrites the cache file
				// with the "_brand" suffix. Later responses that carry no categories can then
				// reuse it.
				if(ExhibitionHallParser.parserCategorys(context, infos.optJSONArray("choice"), cates)){
					FileManager.wOverride(FileManager.getExposureCategoryLogPath()+"_brand", infos.getJSONArray("choice").toString());
				}
				// fall back to the cached category list
				if(cates.size()<=0){
					String JsonArray = FileManager.r(FileManager.getExposureCategoryLogPath()+"_brand");
					// The string overload of parserCategorys is given the cached file text. If
					// that text is also unusable, cates stays empty and an empty list is stored.
					ExhibitionHallParser.parserCategorys(context, JsonArray, cates);
				}
				brandinfo.setCategorys(cates);
				if(infos.has("items")){
					Array = infos.getJSONArray("items");
				}
				if(Array!=null){
					// Each item tile is square, with a side of half the screen width after 10 is
					// taken off. A 720-pixel-wide screen gives (720 - 10) / 2 = 355 for both width
					// and height.
					int width = (HardWare.getScreenWidth(context) -10)/2;
					Size = Array.length();
					for(int i =0; i <Size ; i++){
						JSONObject Item = Array.getJSONObject(i);
						PearlBaseInfo info = new PearlBaseInfo();
						info.setWidth(width);
						info.setHeight(width);
						// isParse is reused per item only to decide whether to keep it. Items that
						// fail are dropped silently, and the final value is overwritten below.
						isParse = parserPearl(context, Item, info,0);
						if(isParse){
							if(brandId !=null){
								info.setBrandId(brandId);
							}
							// brandName is non-null only when the response had "bname". Items then
							// take that name and have setShowTop(false); otherwise their own
							// values are left alone.
							if(brandName !=null){
								info.setBrandName(brandName);
								info.setShowTop(false);
							}
							Pearls.addTail(info);
						}
					}
					// Show type 2 stores the list as hots, 3 as fashions, and any other value as
					// promos.
					if(ShowType == 2){
						brandinfo.setHots(Pearls);
					}else if(ShowType ==3){
						brandinfo.setFashions(Pearls);
					}else{
						brandinfo.setPromos(Pearls);
					}
					isParse = true;
				}
			}catch(Exception e){
				// Any exception that reaches here, such as a non-integer "pages", makes the whole
				// call false. Fields already written into brandinfo are not rolled back.
				isParse=false;
				e.printStackTrace();
			}
		}
		return isParse;
	}
	/**
	 * Fills one product entry, which comes in one of two shapes. With "ppid", only the ids, brand
	 * id, note and image are set. Otherwise the name, image list, ids and price or promotion data
	 * are read, split on whether "pppid" is present. It returns true unless an exception is
	 * thrown, so an object with none of the keys still counts as parsed.
	 */
	public static boolean parserPearl(Context context, JSONObject PearlItem, PearlBaseInfo pearl,int from){
		boolean isParse = true;
		if(PearlItem !=null && pearl !=null){
			try{
				// The note runs first in both shapes, so "remark" or "info1"/"info2" are always
				// turned into a note list.
				parserNote(context, PearlItem, pearl);
				if(PearlItem.has("brid")){
					pearl.setBrandId(PearlItem.getString("brid"));
				}
				// The single "ppid" value is used for both ids.
				if(PearlItem.has("ppid")){
					pearl.setPearlId2(PearlItem.getString("ppid"));
					pearl.setPearlId1(PearlItem.getString("ppid"));
					if(PearlItem.has("img")){
						pearl.setImageUrl(PearlItem.getString("img"),8,true);
					}
				}else{
					if(PearlItem.has("pname")){
						pearl.setPearlName(PearlItem.getString("pname"));
					}
					if(PearlItem.has("showpic")){
						// from 0 stores "showpic" as image kind 8 and from 1 as kind 7. Any other
						// value leaves the picture unset.
						if(from == 0){
							pearl.setImageUrl(PearlItem.getString("showpic"),8,true);
						}else if(from == 1){
							pearl.setImageUrl(PearlItem.getString("showpic"),7,true);
						}
					}
					if(PearlItem.has("imgs")){
						// The picture list has its own try, so a bad "imgs" entry drops only the
						// pictures, not the whole item.
						try{
							JSONArray array = PearlItem.getJSONArray("imgs");
							int len = array.length();
							List<ImageAble> pics = new ArrayList<ImageAble>();
							for(int i=0; i< len; i++){
								ImageAble img = new ImageAble();
								// Pictures use the external brand image directory as their first
								// path and the inner image directory as the second.
								img.setDirPath(FileManager.getExBrandImagesPath(), FileManager.getInnerImagesPath());
								img.setImageUrl(array.getString(i),9,true);
								pics.add(img);
							}
							pearl.setPearlPics(pics);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// A "pppid" marks an item sold in a mall. It fills both ids, sets the
					// PEARL_IN_MALL type, and stores the price text as the description.
					if(PearlItem.has("pppid")){
						pearl.setPearlId2(PearlItem.getString("pppid"));
						pearl.setPearlId1(PearlItem.getString("pppid"));
						pearl.setBrandType(WccBrandItem.BrandType.PEARL_IN_MALL);
						pearl.setDiscrip(PearlItem.optString("price"));
						pearl.setStartTime(PearlItem.optString("starttime"));
						pearl.setEndTime(PearlItem.optString("endtime"));
						pearl.setStores(PearlItem.optString("stores"));
						
					}else{					
						// Without "pppid", the ids come from "pmid" (second id) and "prid" (first
						// id) independently, so either may stay unset.
						pearl.setBrandName(PearlItem.optString("bname"));
						pearl.setCouponId(PearlItem.optString("pcpid"));
						if(PearlItem.has("pmid")){
							pearl.setPearlId2(PearlItem.getString("pmid"));
						}
						if(PearlItem.has("prid")){
							pearl.setPearlId1(PearlItem.getString("prid"));
						}
						// When no promotion object is passed (null), parserPromotion returns false
						// and leaves the price fields untouched.
						parserPromotion(context, PearlItem.optJSONObject("promotion"), pearl);
					}
				}	
			}catch(Exception e){
				isParse=false;
			}
		}else{
			isParse = false;
		}
		return isParse;
	}
	/**
	 * Fills a product summary. The first element of a non-empty "items" array is used as the
	 * source object, and the root object otherwise. Pictures are always read from the root.
	 */
	public static boolean parserPearlBase(Context context,String strJsonObject, PearlBaseInfo pearl){
		boolean isParse = true;
		if(strJsonObject !=null && !"".equals(strJsonObject) && pearl !=null){
			try {
				JSONObject infos = new JSONObject(strJsonObject);
				JSONObject PearlItem = null;
				if(infos.has("imgs")){
					try{
						JSONArray array = infos.getJSONArray("imgs");
						int len = array.length();
						List<ImageAble> pics = new ArrayList<ImageAble>();
						for(int i=0; i< len; i++){
							ImageAble img = new ImageAble();
							img.setDirPath(FileManager.getExBrandImagesPath(), FileManager.getInnerImagesPath());
							img.setImageUrl(array.getString(i),9,true);
							pics.add(img);
						}
						pearl.setPearlPics(pics);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(infos.has("items")){
					JSONArray pmarrays = infos.getJSONArray("items");
					int len = pmarrays.length();
					if(len > 0) {
						PearlItem = pmarrays.getJSONObject(0);
					}
				}
				// For example, {"items":[]} or a response without "items" makes the root object
				// itself the source of name, ids and prices.
				if(PearlItem == null){
					PearlItem = infos;
				}
				if(PearlItem.has("pname")){
					pearl.setPearlName(PearlItem.getString("pname"));
				}
				if(PearlItem.has("pmid")){
					pearl.setPearlId2(PearlItem.getString("pmid"));
				}
				if(PearlItem.has("pcpid")){
					pearl.setCouponId(PearlItem.getString("pcpid"));
				}
				
				pearl.setPromosTime(PearlItem.optString("time"));
				parserNote(context, PearlItem, pearl);
				// Price fields may sit in a nested "promotion" object or directly on the item.
				// Without the nested object, the item is passed so its own "str", "price" and
				// similar keys are read.
				if(PearlItem.has("promotion")){
					parserPromotion(context, PearlItem.optJSONObject("promotion"), pearl);
				}else{
				    parserPromotion(context, PearlItem, pearl);
				}
				// "stores" wins over "store" when both are present.
				if (PearlItem.has("stores")) {
				    pearl.setStores(PearlItem.optString("stores"));
				} else {
				    pearl.setStores(PearlItem.optString("store"));
				}
			} catch (Exception e) {
				isParse = false;
				e.printStackTrace();
			}
		}else{
			isParse = false;
		}
		return isParse;
	}
	/**
	 * Fills the detail page. "name" is preferred over "pname". The extra-info block becomes a
	 * titled property list, and store data is either a parsed store list or a plain text value.
	 */
	public static boolean parserPearlDetail(Context context,String strJsonObject, PearlDetailInfo pearl){
		boolean isParse = false;
		if(strJsonObject !=null && !"".equals(strJsonObject) && pearl !=null){
			try {
				JSONObject PearlItem = new JSONObject(strJsonObject);
				if(PearlItem.has("name")){					
					pearl.setPearlName(PearlItem.getString("name"));
				}else if(PearlItem.has("pname")){
					pearl.setPearlName(PearlItem.getString("pname"));
				}
				if (PearlItem.has("item_no")) {
					pearl.setSerialNum(PearlItem.getString("item_no"));
				}
				if(PearlItem.has("promotion")){
					parserPromotion(context, PearlItem.optJSONObject("promotion"), pearl);
				}else{
					parserPromotion(context, PearlItem, pearl);
				}
				if(PearlItem.has("extra_info")){
					JSONObject infos = PearlItem.getJSONObject("extra_info");
					IdNameItemInfo note = new IdNameItemInfo();
					if(infos.has("title")){						
						note.setName(infos.getString("title"));
					}
					// An "items" array becomes one property per element. When "items" is not an
					// array, its text value is wrapped as a single-entry list.
					JSONArray array = infos.optJSONArray("items");
					if(array != null){
						int len = array.length();
						List<String> strs = new ArrayList<String>();
						for(int i=0; i<len;i ++){
							strs.add(array.getString(i));
						}
						note.setProperties(strs);
					}else if(infos.optString("items") !=null){
						List<String> strs = new ArrayList<String>();
						strs.add(infos.optString("items"));
						note.setProperties(strs);
					}
					pearl.setNoteItem(note);
				}
				if(PearlItem.has("coupon")){
					// Coupon errors are swallowed here. If "pcpid" exists but "title" does not,
					// the coupon id is already set while the title stays unset.
					try{					
						JSONObject obj = PearlItem.getJSONObject("coupon");
						pearl.setCouponId(obj.getString("pcpid"));
						pearl.setCouponTitle(obj.getString("title"));
					}catch(Exception e){
					}					
				}
				if(PearlItem.has("store_info")){
					JSONObject infos = PearlItem.getJSONObject("store_info");
					if(infos.has("title")){						
						pearl.setStoreInfoTitle(infos.getString("title"));
					}
					if(infos.has("items")){
						List<BrandStore> Stores = new ArrayList<BrandStore>();
						JSONArray array = infos.getJSONArray("items");
						// The result of parserStores is overwritten a few lines below, so a store
						// list that fails does not make the detail parse fail.
						isParse =parserStores(context, array, Stores);
						pearl.setStores(Stores);
					}
				}else if(PearlItem.has("stores")){
					pearl.setStores(PearlItem.getString("stores"));
				}
				isParse = true;
			} catch (Exception e) {
				isParse = false;
				e.printStackTrace();
			}
		}else{
			isParse = false;
		}
		return isParse;
	}
	/**
	 * Fills a poster with mall name, deadline, note and two picture lists, large and thumbnail. It
	 * returns true unless an exception escapes the outer try.
	 */
	public static boolean parserPosterDetail(Context context, String strJsonObject, PosterDetailInfo poster){
		boolean isParse = true;
		if(strJsonObject !=null && !"".equals(strJsonObject) && poster !=null){
			try{
				JSONObject infos = new JSONObject(strJsonObject);
				poster.setMallName(infos.optString("bname"));
				poster.setDeadLine(infos.optString("deadline"));
				poster.setNote(infos.optString("detail"));
				// The deadline text is used as a subdirectory name under the poster image path,
				// and the directory is created before any picture is given it. An empty deadline
				// leaves the path ending in "/" with no subdirectory name.
				String Exdir = FileManager.getExPosterImagesPath()+poster.getDeadLine()+"/";
				FileManager.mkdir(Exdir);
				if(infos.has("Pic_list")){
					try{
						JSONArray array = infos.getJSONArray("Pic_list");
						int len = array.length();
						List<ImageAble> pics = new ArrayList<ImageAble>();
						for(int i=0; i< len; i++){
							ImageAble img = new ImageAble();
							img.setDirPath(Exdir, FileManager.getInnerImagesPath());
							// Large pictures use image kind 0, while thumbnails below use kind 2.
							// Both share the same directory pair.
							img.setImageUrl(array.getString(i),0,true);
							pics.add(img);
						}
						poster.setPealPicBigs(pics);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(infos.has("PicThumb_list")){
					try{
						JSONArray array = infos.getJSONArray("PicThumb_list");
						int len = array.length();
						List<ImageAble> pics = new ArrayList<ImageAble>();
						for(int i=0; i< len; i++){
							ImageAble img = new ImageAble();
							img.setDirPath(Exdir, FileManager.getInnerImagesPath());
							img.setImageUrl(array.getString(i),2,true);
							pics.add(img);
						}
						poster.setPealPicThumbs(pics);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				isParse = false;
				e.printStackTrace();
			}
		}else{
			isParse = false;
		}
		return isParse;
		
	}
	/**
	 * Builds the note lines from one of three sources, checked in order. A "remark" array gives
	 * one line per element. Otherwise "info1" gives two lines, info1 then info2, the second added
	 * even when "info2" is missing. Failing both, a "remark" text value gives one line. The list
	 * is set on every call with non-null arguments.
	 */
	private static boolean parserNote(Context context, JSONObject Item, PearlBaseInfo pearl){
		boolean isParse = false;
		if(Item !=null && pearl !=null){
			List<String> list = new ArrayList<String>();
			JSONArray array = Item.optJSONArray("remark");
			if(array == null){
				if(Item.has("info1")){
					list.add(Item.optString("info1"));
					list.add(Item.optString("info2"));
				}else{
					list.add(Item.optString("remark"));
				}
			}else{
				int size = array.length();
				for(int i=0; i < size; i++){
					list.add(array.optString(i));
				}
			}
			pearl.setNote(list);
			isParse = true;
		}
		return isParse;
	
	}
	/**
	 * Copies the optional price and time fields. "price" is checked after "str", so when both
	 * exist the price text ends up as the description. An exception is swallowed, and fields set
	 * before it stay set.
	 */
	private static boolean parserPromotion(Context context,JSONObject Item, PearlBaseInfo pearl){
		boolean isParse = false;
		if(Item !=null && pearl !=null){
			try{
				if(Item.has("str")){
					pearl.setDiscrip(Item.getString("str"));
				}
				if(Item.has("oprice")){
					pearl.setHigherPrice(Item.getString("oprice"));
				}
				if(Item.has("dprice")){
					pearl.setLowerPrice(Item.getString("dprice"));
				}
				if (Item.has("price")) {
					pearl.setDiscrip(Item.getString("price"));
				}
				if(Item.has("starttime")){
					pearl.setStartTime(Item.getString("starttime"));
				}
				if(Item.has("endtime")){
					pearl.setEndTime(Item.getString("endtime"));
				}				
				isParse = true;
			}catch(Exception e){
			}
		}
		return isParse;
	}
	/**
	 * String entry point. It needs a root object with an "items" array and returns false when
	 * "items" is missing or the text does not parse.
	 */
	public static boolean parserStores(Context context, String strJson, List<BrandStore> Stores){
		boolean isParse = false;
		if(strJson!=null && !"".equals(strJson) && Stores !=null){
			try{
				JSONObject infos = new JSONObject(strJson);
				if(infos.has("items")){
					JSONArray array = infos.getJSONArray("items");
					isParse = parserStores( context, array, Stores);
				}
			}catch(Exception e){
			}
		}
		return isParse;
	}
	/**
	 * Appends to Stores without clearing it first, skipping each entry that parserStore rejects.
	 * It returns true once the loop finishes, even if no entry was added.
	 */
	public static boolean parserStores(Context context, JSONArray array, List<BrandStore> Stores){
		boolean isParse = false;
		if(array != null && Stores !=null){
			try{
				int size = array.length();
				for(int i=0; i<size; i++){
					BrandStore info = new BrandStore();
					isParse = parserStore(context, array.optJSONObject(i), info);
					if(isParse){
						Stores .add(info);
					}
				}
				isParse = true;
			}catch(Exception e){
				isParse = false;
			}
		}
		return isParse;
	}
	
	/**
	 * Fills one store. Coordinates are set only when both "lat" and "lng" exist, and "name" is
	 * preferred over "sname". Every detail entry needs "title", "content" and "type"; one missing
	 * key aborts with false, though the earlier store fields stay set.
	 */
	public static boolean parserStore(Context context, JSONObject infos, BrandStore storeInfo){
		boolean isParse = false;
		if(infos != null && storeInfo !=null){
			try{
				if(infos.has("lat") && infos.has("lng")){
					storeInfo.setLat(infos.getString("lat"));
					storeInfo.setLng(infos.getString("lng"));
				}
				storeInfo.setId(infos.optString("stid"));
				if(infos.has("name")){
					storeInfo.setName(infos.getString("name"));
				}else if(infos.has("sname")){
					storeInfo.setName(infos.optString("sname"));
				}
                storeInfo.setBrandName(infos.optString("bname"));
				storeInfo.setBrandId(infos.optString("brid"));
				storeInfo.setHasPromos(infos.optString("has_promotion"));
				List<MediaInfo> details = new ArrayList<MediaInfo>();
				if(infos.has("items")){
					JSONArray array = infos.getJSONArray("items");
					int size = array.length();
					for(int i=0; i<size; i++){
						JSONObject item = array.getJSONObject(i);
						MediaInfo data = new MediaInfo();
						data.setTitle(item.getString("title"));
						data.setDescription(item.getString("content"));
						String type = item.getString("type");
						// Server types are remapped: 1 becomes 4, 2 becomes 5, and 3 becomes 1
						// with its content treated as a link. Any other type leaves the detail's
						// type unset but still adds the detail.
						if("1".equals(type)){
							data.setType("4");
						}else if("2".equals(type)){
							data.setType("5");
						}else if("3".equals(type)){
							data.setType("1");
							String url = data.getDescription();
							if(!url.startsWith("http://") && !url.startsWith("https://")){
								data.setDescription("http://"+url);
							}
						}						
						details.add(data);
					}
				}
				storeInfo.setDetails(details);
				isParse = true;
			}catch (Exception e) {
			}
		}
		return isParse;
	}
	/**
	 * String wrapper that parses the text into an object and then uses the object overload.
	 */
	public static boolean parserStore(Context app, String strJson, BrandStore storeInfo){
		boolean isParse = false;
		if(strJson!= null && !"".equals(strJson) && storeInfo !=null){
			try{
				JSONObject infos = new JSONObject(strJson);
				isParse = parserStore(app, infos, storeInfo);
			}catch(Exception e){
			}
		}
		return isParse;
	}
	/**
	 * Appends cities from "totalcity" to citys, taking id, name and optional pinyin. The "vtotal"
	 * version is saved for this CityType before the list is read, so it is stored even if the list
	 * then fails.
	 */
	public static boolean parserCitys(Context context, String strJson, List<CityInfo> citys ,int CityType){
		boolean isParse = false;
		if(strJson !=null && !"".equals(strJson) && citys !=null){
			try{
				JSONObject infos = new JSONObject(strJson);
				if(infos.has("vtotal")){
					BrandConfigure.setCityListVersion(context, infos.getString("vtotal"), CityType);
				}
				JSONArray array = infos.getJSONArray("totalcity");
				if(array !=null){
					int size = array.length();
					for(int i=0; i<size; i++){
						CityInfo info = new CityInfo();
						JSONObject Item = array.getJSONObject(i);
						info.setId(Item.getString("ctid"));
						info.setName(Item.getString("name"));
						info.setPinyin(Item.optString("pinyin"));
						citys.add(info);
					}
					isParse = true;
				}
			}catch(Exception e){
				isParse = false;
			}
		}
		return isParse;
	}
	/**
	 * Stores the landmark data for one city through BrandDataHelper, not through a return object.
	 * The version and nearby count are saved first. Each district is written with its business
	 * areas, which use the area name, or the business name "bcname", as both id and name.
	 */
	public static boolean parserLandMarks(Context app, String strJson, String city_id){
		boolean isParse =false;
		if(strJson!=null && !"".equals(strJson)){
			try{
				JSONObject infos = new JSONObject(strJson);
				LandMarkInfo landmarkinfo = new LandMarkInfo();
				List<LandMarkItemInfo> districts = new ArrayList<LandMarkItemInfo>();
				List<LandMarkItemInfo> landmarks = new ArrayList<LandMarkItemInfo>();
				int Size = 0;
				if(infos.has("ver")){
					BrandConfigure.setLandmarkVersion(app, city_id, infos.getString("ver"));
				}
				if(infos.has("nearnum")){
					BrandConfigure.setNearbyNum(app, city_id, infos.getString("nearnum"));
				}
				if(infos.has("items")){
					JSONArray DistrictsArray = infos.getJSONArray("items");
					Size = DistrictsArray.length();
					// Old landmarks for the city are cleared only when the new response has at
					// least one district, so an empty "items" array keeps the existing rows.
					if(Size>0){
						BrandDataHelper.getInstance(app).clearAllLandMarks(city_id);								
					}
					for(int i=0; i<Size; i++){
						LandMarkItemInfo district = new LandMarkItemInfo();
						JSONObject DistrictItem = DistrictsArray.getJSONObject(i);
						district.setName(DistrictItem.getString("area"));
						district.setId(DistrictItem.getString("area"));
						districts.add(district);
						if(DistrictItem.has("business")){
							JSONArray LandMarksArray = DistrictItem.getJSONArray("business");
							int landmarkSize = LandMarksArray.length();
							for(int j=0; j<landmarkSize; j++){
								LandMarkItemInfo landmark = new LandMarkItemInfo();
								JSONObject LandMarkItem = LandMarksArray.getJSONObject(j);
								landmark.setId(LandMarkItem.getString("bcname"));
								landmark.setName(LandMarkItem.getString("bcname"));
								landmark.setLat(LandMarkItem.getString("lat"));
								landmark.setLng(LandMarkItem.getString("lng"));
								landmark.setHot(LandMarkItem.getString("hot"));
								landmarks.add(landmark);
							}
						}
						landmarkinfo.setDistrictsInfo(districts);
						landmarkinfo.setLandMarksInfo(landmarks);
						// The write happens once per district inside the loop, after the district
						// and its landmarks have been added to the lists.
						BrandDataHelper.getInstance(app).addLandMarkInfo(landmarkinfo, city_id);
						landmarkinfo.Clear();
					}
					// true once "items" has been walked, including the case where it was empty.
					isParse = true;
				}
			}catch(Exception e){
				isParse = false;
				e.printStackTrace();
			}
		}
		return isParse;
	}
	/**
	 * Saves the category version for the city, then copies the "items" strings into an array of
	 * exactly that length and sets it on brandcates. Without "items" it returns false even if the
	 * version was saved.
	 */
	public static boolean parserBrandCates(Context app, String strJson, String city_id, BrandCates brandcates){
		boolean isParse = false;
		if(strJson != null && !"".equals(strJson) && brandcates !=null){
			try{
				JSONObject infos = new JSONObject(strJson);
				if(infos.has("ver")){
					BrandConfigure.setBrandCateVersion(app, city_id, infos.getString("ver"));
				}
				if(infos.has("items")){
					JSONArray Array = infos.getJSONArray("items");
					int Size = Array.length();
					String[] names = new String[Size];
					for(int i=0; i<Size; i++){
						names[i] = Array.getString(i);
					}
					brandcates.setCategorys(names);
					isParse = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
		return isParse;
	}
	
	/**
	 * Returns the server "total", or 0 when the input is unusable or parsing fails. Goods and
	 * brand updates are added only when they carry an id and a "num" above zero, with num kept as
	 * text in the description. For example, {"prid":"a","num":3} is added, while
	 * {"prid":"a","num":0} is skipped.
	 */
	public static int parserFollowNews(Context app, String strJson, List<IdNameItemInfo> goodsUpdates, List<IdNameItemInfo> brandUpdates){
		int total = 0;
		if(strJson != null && !"".equals(strJson) && goodsUpdates !=null && brandUpdates != null){
			try{
				JSONObject infos = new JSONObject(strJson);
				if(infos.has("total")){
					total = infos.getInt("total");
				}
				JSONArray Array ;
				if(infos.has("commodity")){
					Array = infos.getJSONArray("commodity");
					int Size = Array.length();
					for(int i=0; i<Size; i++){
						JSONObject Item = Array.getJSONObject(i);
						IdNameItemInfo info = new IdNameItemInfo();
						if(Item.has("prid")){
							if(Item.has("num") && Item.getInt("num")>0){
								info.setId(Item.getString("prid"));
								info.setDescription(Item.getString("num"));
								goodsUpdates.add(info);
							}
						}
					}					
				}
				if(infos.has("brand")){
					Array = infos.getJSONArray("brand");
					int Size = Array.length();
					for(int i=0; i<Size;i++){
						JSONObject Item = Array.getJSONObject(i);
						IdNameItemInfo info = new IdNameItemInfo();
						if(Item.has("brid")){
							if(Item.has("num") && Item.getInt("num")>0){
								info.setId(Item.getString("brid"));
								info.setDescription(Item.getString("num"));
								brandUpdates.add(info);
							}
						}
					}
				}
			}catch(Exception e){
				// The total resets to 0 on failure, but entries already appended to either list
				// stay there.
				total = 0;
				e.printStackTrace();
			}
		}
		return total;
	}

	static int counter = 0;
	
}
