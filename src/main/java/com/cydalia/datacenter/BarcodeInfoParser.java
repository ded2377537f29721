/*
 * Fills a BarcodeInfo from the JSON of a barcode query. Errno "5" is handled as a business card,
 * and its contact text replaces the barcode. Otherwise the method reads ads, the login flag,
 * messages, the lucky event and commodity details, then builds the mall list. That list comes from
 * "prices", then an average-price row, then per-city rows from "other_prices", then a
 * reference-price row. Most sections have their own try, so a missing key skips only that section.
 * parserMalls is shared with parserMalllist.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析条码信息
 */
public class BarcodeInfoParser {

	/**
	 * JSON key names read by the parsers below.
	 */
	final static String KeyAveragePrice = "avg_price";
	final static String KeyMinPrice = "min_price";//商品参考价最低价位
	final static String KeyMaxPrice = "max_price";//商品参考价最高价位

	final static String KeyIsCollected = "isfavorite";
	final static String KeyImageUrl = "img";
	final static String KeyCommodityName = "name";
	
	final static String KeyMallsArray = "prices";
	final static String KeyMallName = "bname";
	final static String KeyMallId = "brid";
	final static String KeyMallPrice = "price";
	
	final static String KeyStoreID = "st_id";
	final static String KeyStoreName = "st_name";
	final static String KeyStorePrice = "st_price";
	
	final static String KeyOtherCitysPriceArray = "other_prices";
	final static String KeyCityId = "city_id";
	final static String KeyCityName = "city_name";
	final static String KeyCityMinPrice = "min";
	final static String KeyCityMaxPrice = "max";
	final static String KeyCurrencySign = "currency";
	final static String KeyBarcode = "barcode";
	final static String KeyPkid = "pkid";
	
	/**
	 * Returns false for null or empty JSON or a null barcodeInfo. It also returns false when the
	 * JSON cannot be parsed or "errno" is missing, since those reach the outer catch. An existing
	 * commodity is reused rather than replaced.
	 */
	public static boolean parser(Context app,String strJson,String CityId,BarcodeInfo barcodeInfo) {
		if((strJson==null) || ("".equals(strJson)) || (barcodeInfo==null)) return false;
		
		try {
			CommodityInfo commodity = barcodeInfo.getCommodity();
			if(commodity==null) {
				commodity = new CommodityInfo();
				barcodeInfo.setCommodity(commodity);
			}
			
			// These are copied from whatever the caller set, before the JSON is read.
			commodity.setBarcode(barcodeInfo.getBarcode());		
			commodity.setPkid(barcodeInfo.getPkid());
			
			JSONObject json = new JSONObject(strJson);
			
			String Error = json.getString("errno");
			barcodeInfo.setErrorType(Error);

			// Example: an "info" array of ["a","b"] appends "a;b;" to the contact text. If any
			// required card field is missing, the inner catch falls through to commodity parsing.
			if ("5".equals(barcodeInfo.getErrorType())) {
				try {
					ContactInfo contact = new ContactInfo();
					JSONObject vCard = json.getJSONObject("businesscard");
					contact.setName(vCard.getString("name"));
					contact.addOrg(vCard.getString("company"));
					contact.addPhone(vCard.getString("phone"));
					contact.addEmail(vCard.getString("email"));

					String otherinfo = "";
					try {
						JSONArray infoArray = vCard.getJSONArray("info");
						for (int i = 0, size = infoArray.length(); i < size; i++) {
							otherinfo = otherinfo + infoArray.getString(i) + ";";
						}
					} catch (Exception e) {
					}					
					try {
						String vcard = contact.toString() + otherinfo;
						barcodeInfo.setBarcode(vcard);
						return true;
					} catch (Exception e) {
					}
				} catch (Exception e) {
					// 名片解析失败时继续按商品信息解析
				}
			}
			
			//广告
			try {
				// Ads are stored as type 6. Any failure here is ignored.
				JSONArray advArray = json.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(6);
				if(AdvertisementInfoParser.parserArray(app, advArray, Advs)) {
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			} catch (Exception e) {
			}
			
			if ("0".equals(json.optString("login"))) {
				WccConfigure.setUserLoginOut(app);
			}
			//提示消息
			if(json.has("msg")) barcodeInfo.setMessage(json.getString("msg"));
			
			//分数提示消息
			try {
				// When present, the point_info message overrides the "msg" value set above.
				JSONObject point_info = json.getJSONObject("point_info");
				String msg_point_info = point_info.getString("msg");
				barcodeInfo.setMessage(msg_point_info);
			} catch (Exception e) {
			}
			if(json.has("event")) {
				try {
					// The event is attached before it is read, so a partly read event stays on
					// barcodeInfo if a later key throws.
					LuckyEventInfo luckyevent = new LuckyEventInfo();
					barcodeInfo.setLuckyEvent(luckyevent);
					JSONObject event = json.getJSONObject("event");
					if(event.has("com")) luckyevent.setEventName(event.getString("com"));
					if(event.has("isshow")) luckyevent.setHasExtraEvent(event.getString("isshow"));
					if(event.has("win")) {
						JSONObject win = event.getJSONObject("win");
						luckyevent.setLuckyTime(win.getString("is_win"));
						luckyevent.setLuckyMessage(win.getString("message"));
						luckyevent.setLuckyKey(win.getString("key"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (json.has("pkid")) {
				barcodeInfo.setPkid(json.getString("pkid"));
			}
			if (json.has("barcode")) {
				// The JSON barcode is used only when the current one fails Validator.isEffective.
				if (!Validator.isEffective(barcodeInfo.getBarcode())) {
					barcodeInfo.setBarcode(json.getString("barcode"));
				}
			}
			if (json.has(KeyCommodityName)) {
				commodity.setName(json.getString(KeyCommodityName));
			}
			if (json.has(KeyIsCollected)) {
				commodity.setCollected(json.getString(KeyIsCollected));
			}
			if(json.has("score")) {
				commodity.setScoreIndex(json.getString("score"));
			}
			if(json.has("comment_count")) {
				commodity.setCommentsCount(json.getString("comment_count"));
			}
			// Only "0" sets the flag. Other values leave it untouched.
			if(json.has("qs") && "0".equals(json.getString("qs"))) {
				commodity.setUnCertificated(true);
			}
			if(json.has("antifake")) {
				AntifakeItem item = new AntifakeItem();
				item.setState(json.getString("antifake"));
				commodity.setAntifake(item);
			}
			CommodityInfoParser.parserDetail(app,json, commodity);
			
			String error = barcodeInfo.getErrorType();
			// Errno "4" takes its price range from inprice and outprice instead of min_price and
			// max_price.
			if ("4".equals(error)) {
				if (json.has("inprice")) {
					commodity.setIntLowerPrice(json.getString("inprice"));
				}
				if (json.has("outprice")) {
					commodity.setIntHigherPrice(json.getString("outprice"));
				}
			} else {
				if (json.has(KeyMinPrice)) {
					commodity.setIntLowerPrice(json.getString(KeyMinPrice));
				}
				if (json.has(KeyMaxPrice)) {
					commodity.setIntHigherPrice(json.getString(KeyMaxPrice));
				}
			}
			try {
				List<String> Urls = new ArrayList<String>();
				JSONObject tImageList = json.getJSONObject(KeyImageUrl);
				ImageUrlParser.parser(tImageList, Urls);
				commodity.setImageUrl(Urls, 2, true);
			} catch (Exception e) {
			}

			// A fresh list replaces any earlier mall list on barcodeInfo.
			List<MallGroupInfo> malls = new ArrayList<MallGroupInfo>();
			barcodeInfo.setMalls(malls);
			
			if(json.has(KeyMallsArray)) {
				try {
					JSONArray MallsArray = json.getJSONArray(KeyMallsArray);
					parserMalls(app,MallsArray,CityId,malls);
				} catch (Exception e) {
				}
			}
			
			try {
				List<MallGroupInfo> priceinfos = new ArrayList<MallGroupInfo>();
				
				// This runs only when "prices" gave no rows. If avg_scale is present but not
				// effective, the name stays unset. A missing avg_price throws and skips the row.
				if (malls.size() <= 0) {
					try {
						MallGroupInfo mall = new MallGroupInfo();
						mall.setType("255");
						if(json.has("avg_scale")) {
							String tmp = json.getString("avg_scale");
							if(Validator.isEffective(tmp)) {
								mall.setName(tmp);
							}
						}else{
							mall.setName("\u5168\u56fd\u5747\u4ef7");
						}
						mall.setIntegerPrice(json.getString(KeyAveragePrice));
						if(!"".equals(mall.getPrice())) priceinfos.add(0,mall);
					} catch (Exception e) {
					}
				}					
				
				// 其他城市价格解析失败时，不再合并价格信息
				try {
					// If other_prices is missing, or any row lacks a key, the catch below skips
					// the merge and the reference-price fallback. Any average row built above is
					// then never added.
					JSONArray CityPriceArray = json.getJSONArray(KeyOtherCitysPriceArray);
					for(int i=0,size=CityPriceArray.length();i<size;i++) {	
						MallGroupInfo mall = new MallGroupInfo();
						JSONObject PriceItem = CityPriceArray.getJSONObject(i);
						mall.setType("3");
						mall.setCityId(PriceItem.getString(KeyCityId));
						mall.setName(PriceItem.getString(KeyCityName));
						mall.setCurrency(PriceItem.getString(KeyCurrencySign));
						mall.setIntegerPrice((DataConverter.IntegerToDecimal(PriceItem.getString(KeyCityMinPrice))+"\uff5e"+DataConverter.IntegerToDecimal(PriceItem.getString(KeyCityMaxPrice))));
						priceinfos.add(mall);
					}
					
					// Any row at all forces errno to "0". The average and city rows go after the
					// shop rows.
					if((priceinfos.size()>0) || (malls.size()>0)) {
						barcodeInfo.setErrorType("0");
						malls.addAll(priceinfos);
					}
					
					// 无商场价格时使用参考价
					if(malls.size()<=0) {
						try {
							MallGroupInfo mall = new MallGroupInfo();
							mall.setType("254");
							mall.setName("\u53c2\u8003\u4ef7");
							mall.setIntegerPrice(json.getString("refprice"));
							if(!"".equals(mall.getPrice())) malls.add(0,mall);
							if(malls.size()>0) {
								if("1".equals(barcodeInfo.getErrorType())) {
									barcodeInfo.setErrorType("0");
								}
								malls.addAll(priceinfos);
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
			
			
			// refprice is stored as the special price whether or not it became a mall row.
			if(json.has("refprice")) {
				commodity.setIntSpecialPrice(json.getString("refprice"));
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false if the JSON cannot be parsed or has no "prices" array.
	 */
	public static boolean parserMalllist(Context app,String strJson,String CityId,List<MallGroupInfo> malls) {
		try {
			JSONObject json = new JSONObject(strJson);
			JSONArray MallsArray = json.getJSONArray(KeyMallsArray);
			return parserMalls(app,MallsArray,CityId,malls);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns true whenever both arguments are non-null. A row missing a required key ends the
	 * loop through the outer catch, but rows added before it are kept. Every row is stamped with
	 * CityId, which removeMallsByCityId later matches.
	 */
	private static boolean parserMalls(Context app,JSONArray MallsArray,String CityId,List<MallGroupInfo> malls) {
		
		if((MallsArray==null) || (malls ==null)) return false;
		
		try {
			int MallsSize = MallsArray.length();
			for (int i = 0; i < MallsSize; i++) {
				MallGroupInfo mall = new MallGroupInfo();
				JSONObject MallItem = MallsArray.getJSONObject(i);

				mall.setName(MallItem.getString(KeyMallName));
				mall.setIntegerPrice(MallItem.getString(KeyMallPrice));
				mall.setImageUrl(MallItem.getString(KeyImageUrl), 10, true);
				mall.setID(MallItem.getString(KeyMallId));
				mall.setCityId(CityId);
				mall.setBuyLink(MallItem.optString("priceurl"));
				mall.setCurrency(MallItem.optString("currency"));

				List<StoreInfo> stores = new ArrayList<StoreInfo>();
				mall.setStores(stores);
				if (MallItem.has("stores")) {
					// A bad store entry stops reading this mall's remaining stores, but the mall
					// itself is still added.
					try {
						JSONArray StoreArray = MallItem.getJSONArray("stores");
						int StroesSize = StoreArray.length();
						for (int j = 0; j < StroesSize; j++) {
							StoreInfo store = new StoreInfo();
							JSONObject StoreItem = StoreArray.getJSONObject(j);
							store.setId(StoreItem.getString(KeyStoreID));
							store.setName(StoreItem.getString(KeyStoreName));
							store.setPrice(StoreItem.getString(KeyStorePrice));
							store.setCurrency(StoreItem.optString("currency"));
							if(StoreItem.has("st_type")) {
								store.setLabel(StoreItem.getString("st_type"));
								
							}
							stores.add(store);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				malls.add(mall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
