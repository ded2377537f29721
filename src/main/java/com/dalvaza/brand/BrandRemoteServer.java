/*
 * Builds GET URLs for a remote promotion and poster service and returns the raw response text.
 * Each URL is built from the device id, a fixed client version "6.1.0", often the screen width and
 * the selected city, plus per-call filters, all joined with "&" onto WccConstant.WCC_URL and a
 * path. The query methods send through WccHttpClient.doRequest, and if that returns the string
 * "1024" they resend the same URL through doOuterRequest. The two commit methods call
 * doOuterRequest directly and parse the JSON reply into an errno/msg pair. No state is kept
 * between calls: city ids and cached data versions are read from BrandConfigure on each call.
 */
package com.dalvaza.brand;

import android.content.Context;
import android.location.Location;

import com.dalvaza.json.JSONObject;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccHttpClient;

public class BrandRemoteServer {
	private static final String TAG = "BrandRemoteServer" ;
	/**
	 * Separator placed between query parameters. Some prebuilt parameter strings already contain a
	 * literal "&" (param_cityid in getBrandInfo, param_sk in getPearlBase and getCoupon), so one
	 * such string carries two parameters.
	 */
	private static final String And = "&";
	
	/**
	 * HallType picks the endpoint and which filters apply, and null filters are left out. Example:
	 * HallType "3", Distance "1000", SortType "1", no current location gives
	 * /skpromotion/around?udid=..&v=..&hres=..&page=..&dist=1000&order=1&sk_ctid=<selected city>.
	 */
	public static String getExhibitionInfo(Context app, String HallType, String District, String LandMark, 
			String BrandCate, String Distance, String SortType, String PageNum, String BrandSearchKey){
		String sk = "sk_ctid" ;
		String sktype = "type" ;
		String v = "v" ;
		String hres = "hres" ;
		String page = "page" ;
		String area = "area" ;
		String bcname = "bcname" ;
		String brand = "brand" ;
		String urlcons = null;
		
		// Built for every case, but case 3 appends it only when no location is known, and case 4
		// sends city_id instead.
		String param_sk = sk + "=" + BrandConfigure.getSelectedCityId(app) ;
		String param_udid = "udid" +"="+ HardWare.getDeviceId(app) ;
		String param_v = v +"="+ DataConverter.urlEncode("6.1.0") ;
		String param_hres = hres + "=" + HardWare.getScreenWidth(app);
		String param_page = page + "=" + PageNum;
		String param_brandcate = null;
		String param_area = null;
		String param_bcname = null;
		String param_Distance = null;
		String param_SortType = null;
		
		// Case labels 1 and 5 share the default branch with every other parsed value, so any
		// unlisted HallType gets the recommendation URL.
		switch(DataConverter.parseInt(HallType)) {
		case 2:
			urlcons = WccConstant.WCC_URL + "/skpromotion/all?" +param_sk + And + 
			param_udid + And + param_v + And + param_hres + And + param_page ;
			
			//设置大中小商圈
			if(LandMark != null){
				param_bcname = bcname + "=" + DataConverter.urlEncode(LandMark);
				urlcons += And + param_bcname ;
			} else if(District != null){
				param_area = area +"="+ DataConverter.urlEncode(District);
				urlcons += And + param_area ;
			}
			//设置品牌大类
			if(BrandCate != null){
				param_brandcate = sktype +"="+ DataConverter.urlEncode(BrandCate);
				urlcons += And + param_brandcate;
			}
			//设置品牌名
			if(BrandSearchKey != null){
				urlcons += And + brand + "=" + DataConverter.urlEncode(BrandSearchKey) ;
			}
			break;
		case 3:
			// Distance and SortType are appended without URL encoding, so a null value becomes the
			// text "null" in the query.
			param_Distance = "dist" + "=" + Distance;
			param_SortType = "order" + "=" + SortType;
			urlcons = WccConstant.WCC_URL + "/skpromotion/around?" + 
			param_udid + And + param_v + And + param_hres +
			And + param_page + And + param_Distance + And +param_SortType ;
			
			if(BrandCate != null){
				param_brandcate = "type" + "=" + DataConverter.urlEncode(BrandCate);
				urlcons += And + param_brandcate ;
			}
			
			// A known current location is sent as lat/lng in place of the city id, so the search
			// is around the device rather than the whole city.
			Location Loc = HardWare.getInstance(app).getCurLocation() ;
			if(Loc != null){
				urlcons += And + "lat=" + Loc.getLatitude() + And + "lng=" + Loc.getLongitude() ;
			}else{
				urlcons += And + param_sk ;
			}
			break;
		case 4:
			// This endpoint takes the selected city as city_id rather than sk_ctid.
			String param_cityid = "city_id" + "=" + BrandConfigure.getSelectedCityId(app) ;
			urlcons = WccConstant.WCC_URL + "/poster/rec?" + param_udid + And + param_v + And + param_hres +
			And + param_page + And + param_cityid;
			//设置品牌名
			if(BrandSearchKey != null){
				urlcons += And + "search_name" + "=" + DataConverter.urlEncode(BrandSearchKey) ;
			}
			break;
		case 1:
		case 5:
		default:
			urlcons = WccConstant.WCC_URL + "/skpromotion/rec?" + param_sk + And + param_udid + And + param_v + And + param_hres + And + param_page ;
		}
		
		// Only the exact reply "1024" triggers the second attempt. Any other reply, including an
		// error body, is returned unchanged.
		String ret = WccHttpClient.doRequest(app, urlcons, false) ;
		
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}

	/**
	 * ShowType 4 lists posters and is the only branch that uses BrandStoreName. ShowType 5 fetches
	 * a poster brand by brid. Any other value goes to the promotion brand endpoint and also sends
	 * type=ShowType.
	 */
	public static String getBrandInfo(Context app, int ShowType, String BrandStoreId, String BrandStoreName, String PageNum){
		String sk = "sk_ctid" ;
		String hres = "hres" ;
		String v = "v" ;
		String brid = "brid" ;
		String type = "type" ;
		String page = "page" ;
		String cityid = "city_id" ;
		String search_name = "search_name" ;
		String param_sk = sk + "=" + BrandConfigure.getSelectedCityId(app) ;
		// Carries both udid and city_id in one string, which is why the URLs below have no
		// separate udid parameter.
		String param_cityid = "udid=" + HardWare.getDeviceId(app) + "&" + cityid + "=" + BrandConfigure.getSelectedCityId(app) ;
		String param_v = v +"="+ DataConverter.urlEncode("6.1.0") ;
		String param_hres = hres + "=" + HardWare.getScreenWidth(app);
		String param_page = page + "=" + PageNum;
		String param_brid = brid +"="+ BrandStoreId ;
		String param_type = type + "=" + ShowType ;
		
		String urlcons = null;
		
		if(4 == ShowType){
			urlcons = WccConstant.WCC_URL + "/poster/index?" + param_sk + And + param_cityid + And + param_v + And + param_hres +And + param_page;
			//设置品牌名
			if(Validator.isEffective(BrandStoreName)){
				urlcons += And + search_name + "=" + DataConverter.urlEncode(BrandStoreName) ;
			}
		}else if(5 == ShowType){
			urlcons = WccConstant.WCC_URL + "/poster/brand?" + param_sk + And + param_cityid + And + param_v + And + param_hres + And + param_page + And + param_brid ;
		}else{
			urlcons = WccConstant.WCC_URL + "/skpromotion/brand?" + param_sk + And + param_cityid + And + param_v + And + param_hres + And + param_page + And + param_brid + And + param_type ;
		}
		String ret = WccHttpClient.doRequest(app, urlcons, false);
		
        if("1024".equals(ret)){
        	ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
	    }
		
		return ret;
	}
	
	public static String getPearlDetail(Context app, String PearlId){
		String sk = "sk_ctid" ;
		String pmid = "pmid" ;
		String v = "v" ;
		String param_sk = sk + "=" + BrandConfigure.getSelectedCityId(app) ;
		String param_udid = "udid"  +"="+ HardWare.getDeviceId(app) ;
		String param_v = v +"="+ DataConverter.urlEncode("6.1.0") ;
		// The server key is pmid. PearlId is appended without encoding.
		String param_prid = pmid +"="+ PearlId ;
		String urlcons = WccConstant.WCC_URL +"/skpromotion/commodity?" + param_sk + And + 
		param_udid + And + param_v + And + param_prid ;
		String ret = WccHttpClient.doRequest(app, urlcons, false) ;
		
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Uses the cityId argument rather than the selected city, and sends it as both sk_ctid and
	 * city_id.
	 */
	public static String getPearlBase(Context app,int brandType, String PearlId, String cityId){
		String sk = "sk_ctid" ;
		String prid = "prid" ;
		String pppid = "pppid" ;
		String v = "v" ;
		String cityid = "city_id" ;
		String hres = "hres" ;
		String param_sk = sk + "=" + cityId + "&"+ cityid +"=" +cityId ;
		String param_udid = "udid"  +"="+ HardWare.getDeviceId(app) ;
		String param_v = v +"="+ DataConverter.urlEncode("6.1.0") ;
		String param_prid = prid +"="+ PearlId ;
		String param_hres = hres + "=" + HardWare.getScreenWidth(app);
		String urlcons = WccConstant.WCC_URL +"/skpromotion/prdetail?" + param_sk + And + 
		param_udid + And + param_v + And + param_prid + And + param_hres ;
		
		// For PEARL_IN_MALL the promotion URL built above is discarded. The poster product
		// endpoint is used instead, with the id under the key pppid in place of prid.
		if(brandType == WccBrandItem.BrandType.PEARL_IN_MALL){
			param_prid = pppid +"="+ PearlId ;
			urlcons = WccConstant.WCC_URL +"/poster/product?" + param_sk + And + 
			param_udid + And + param_v + And + param_prid + And + param_hres ;
		}
		
		String ret = WccHttpClient.doRequest(app, urlcons, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Sends the selected city only as city_id and does not send sk_ctid.
	 */
	public static String getPosterDetail(Context app,String PosterId){
		String sk = "city_id" ;
		String ppid = "ppid" ;
		String v = "v" ;
		String hres = "hres" ;
		String param_sk = sk + "=" + BrandConfigure.getSelectedCityId(app);
		String param_udid = "udid"  +"="+ HardWare.getDeviceId(app) ;
		String param_v = v +"="+ DataConverter.urlEncode("6.1.0") ;
		String param_prid = ppid +"="+ PosterId ;
		String param_hres = hres + "=" + HardWare.getScreenWidth(app) ;
		String urlcons = WccConstant.WCC_URL +"/poster/detail?" + param_sk + And + 
		param_udid + And + param_v + And + param_prid + And + param_hres ;
		
		String ret = WccHttpClient.doRequest(app, urlcons, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}

	public static String getCoupon(Context app, String CouponId){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String sk = "sk_ctid";
		String cityid = "city_id";
		String param_sk = cityid + "=" +BrandConfigure.getSelectedCityId(app)  + And + sk + "=" + BrandConfigure.getSelectedCityId(app) ;
		String id = "id";
		String param_id = id + "=" + CouponId;
		
		//优惠券详细URL拼接
		String url = WccConstant.WCC_URL + "/skpromotion/coupon?" + param_udid + And +
				param_v + And +	param_sk + And + param_id ;
		// Unlike the other query methods, this one passes true as the last argument to both
		// doRequest and doOuterRequest.
		String ret = WccHttpClient.doRequest(app, url, true);
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, url, null, null, true);
		}
		
		return ret;
	}
	
	/**
	 * Requests the city list with type=2. getBrandCitys below is identical except it uses type=1
	 * and reads the type-1 cached version.
	 */
	public static String getMallCitys(Context app){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String param_type = "type" + "=2";
		String url = WccConstant.WCC_URL + "/newfunction/getcitylist?" + param_udid + And + param_v + And + param_type ;
		
		String ver = BrandConfigure.getCityListVersion(app, 2);
		// vtotal is sent only when a cached list version exists, so an empty string means the full
		// list is requested. A null version would throw NullPointerException here.
		if(ver.length() > 0){
			String param_vtotal = "vtotal" + "=" + ver ;
			url += And + param_vtotal  ;
		}
		
		String ret = WccHttpClient.doRequest(app, url, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, url, null, null, false);
		}
		
		return ret;
	}
	/**
	 * Same flow as getMallCitys, with type=1 for the request and for the cached version lookup.
	 */
	public static String getBrandCitys(Context app){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String param_type = "type" + "=1";
		String url = WccConstant.WCC_URL + "/newfunction/getcitylist?" + param_udid + And + param_v + And + param_type ;
		
		String ver = BrandConfigure.getCityListVersion(app, 1);
		if(ver.length() > 0){
			String param_vtotal = "vtotal" + "=" + ver ;
			url += And + param_vtotal  ;
		}
		
		String ret =  WccHttpClient.doRequest(app, url, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, url, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Map search for posters near a point. type=1 is sent only when both Lat and Lng are non-null,
	 * otherwise type=0 and no coordinates. Example: Lat "31.2", Lng "121.4" and no key or distance
	 * give ...&city_id=<city>&lat=31.2&lng=121.4&type=1.
	 */
	public static String getNearbyStores(Context app, String Lat, String Lng, String Searchkey, String Distance){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
		String param_city_id = "city_id" + "=" + BrandConfigure.getSelectedCityId(app) ;	
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String param_type = "type" + "=";
		String param_lat = "lat" + "=";
		String param_lng = "lng" + "=";
		String param_search_name = "search_name" + "=";
		String param_distance = "distance" + "=";
		
		// Ends with "&" so the coordinate or type segment that follows attaches directly without
		// another separator.
		String urlCons = WccConstant.WCC_URL + "/poster/map?" + param_udid + And + param_v + And + param_city_id + And;
		if(Lat != null && Lng != null){
			urlCons += param_lat + Lat + And + param_lng + Lng + And + param_type + "1" ;
		}else{
			urlCons += param_type + "0";
		}
		if(Searchkey != null) urlCons += And + param_search_name + DataConverter.urlEncode(Searchkey) ;
		// Distance is appended raw, while the search key is URL-encoded.
		if(Distance != null) urlCons += And + param_distance + Distance ;
		
		String ret = WccHttpClient.doRequest(app, urlCons, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlCons, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Business circles for the given city. dataver carries the cached landmark version for that
	 * city when there is one, and an empty version omits it.
	 */
	public static String getLandMarks(Context app, String CityId){
		String sk = "sk_ctid" ;
		String param_sk = sk + "=" + CityId ;
		String param_udid = "udid"  +"="+ HardWare.getDeviceId(app) ;
		String param_v = "v"  +"="+ DataConverter.urlEncode("6.1.0") ;
		String urlcons = WccConstant.WCC_URL + "/skpromotion/getbusinesscircle?" + param_sk + And + param_udid + And + param_v ;
		
		String ver = BrandConfigure.getLandmarkVersion(app, CityId);
		if(ver.length() > 0){
			String param_dataver = "dataver" + "=" + ver ;
			urlcons += And + param_dataver ;
		}
		
		String ret =  WccHttpClient.doRequest(app, urlcons, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}
	
	public static String getBrandCates(Context app, String CityId){
		String sk = "sk_ctid" ;
		String param_sk = sk + "=" + CityId ;
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String param_udid = "udid" +"=" + HardWare.getDeviceId(app) ;
		String urlcons = WccConstant.WCC_URL + "/skpromotion/gettype?" + param_sk + And + param_v + And + param_udid ;
		
		// Same version handling as getLandMarks, but reads the cached brand-category version for
		// the city.
		String ver = BrandConfigure.getBrandCateVersion(app, CityId);
		if(ver.length() > 0){
			String param_dataver = "dataver" + "=" + ver ;
			urlcons += And + param_dataver ;
		}
		
		String ret =  WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Sends only device id and version, with no city or paging.
	 */
	public static String getFollowNews(Context app){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String url = WccConstant.WCC_URL + "/skpromotion/getnew?" + param_udid + And + param_v;
		
		String ret = WccHttpClient.doRequest(app, url, false) ;
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, url, null, null, false);
		}
		
		return ret;
	}
	
	/**
	 * Returns "" without any request when Id is null or empty. A page of "0" is sent as "1".
	 * getMallComments below differs only in its path, /poster/comments.
	 */
	public static String getBrandComments(Context app, String Id, String page){
		String ret = "";
		if((Id != null)&&(!"".equals(Id))){
			if("0".equals(page)){
				page = "1";
			}
			String param_brid = "brid" + "=" + Id ;
			String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
			String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
			String param_page = "page" + "=" + page ;
			String param_city_id = "city_id" + "=" + BrandConfigure.getSelectedCityId(app) ;
			String url = WccConstant.WCC_URL + "/skpromotion/brandcomments?" + param_brid + And + param_udid + And + param_v + And + param_page + And + param_city_id ;
			ret =  WccHttpClient.doRequest(app, url, false) ;
			if("1024".equals(ret)){
				ret = WccHttpClient.doOuterRequest(app, url, null, null, false);
			}
		}
		return ret;
	}
	/**
	 * Same rules as getBrandComments: "" for a missing Id, and page "0" sent as "1".
	 */
	public static String getMallComments(Context app, String Id, String page){
		String ret = "";
		if((Id != null)&&(!"".equals(Id))){
			if("0".equals(page)){
				page = "1";
			}
			String param_brid = "brid" + "=" + Id ;
			String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
			String param_udid = "udid" + "=" + HardWare.getDeviceId(app) ;
			String param_page = "page" + "=" + page ;
			String param_city_id = "city_id" + "=" + BrandConfigure.getSelectedCityId(app) ;
			String url = WccConstant.WCC_URL + "/poster/comments?" + param_brid + And + param_udid + And + param_v + And + param_page + And + param_city_id ;
			ret =  WccHttpClient.doRequest(app, url, false) ;
			if("1024".equals(ret)){
				ret = WccHttpClient.doOuterRequest(app, url, null, null, false);
			}
		}
		return ret;
	}
	
	/**
	 * Follow or unfollow a promotion item. The path segment "act?type=<BrandType>" starts the
	 * query, so every later parameter is prefixed with "&". Example: BrandType 1, Followed false,
	 * with a user id gives
	 * .../skpromotion/act?type=1&udid=..&v=..&id=<Id>&sk_ctid=<city>&op=delete&urid=<user>.
	 */
	public static String[] commitFollow(Context app, String Id, int BrandType, boolean Followed){
		String typedudid = "act?type=";
		typedudid += BrandType;
		String param_udid ="&udid=" + HardWare.getDeviceId(app) ;
		String param_v = "&v=" + DataConverter.urlEncode("6.1.0");
		
		String param_id = "id=" + Id;
		String param_sk = "&sk_ctid=" + BrandConfigure.getSelectedCityId(app) ;
		String param_op;
		if(Followed){
			param_op = "&op=add";
		}else{
			param_op = "&op=delete";
		}
		
		// The user id is appended only when Validator.isEffective accepts it. Anonymous calls
		// therefore identify the caller by udid alone.
		String urid = WccConfigure.getUserId(app) ;
		if(Validator.isEffective(urid)){
			param_op += "&urid=" + urid ;
		}
		String url = WccConstant.WCC_URL + "/skpromotion/" + typedudid + param_udid+ param_v + And + param_id + param_sk + param_op;
		String ret[] = new String[2];
		try {
			String jsStr = WccHttpClient.doOuterRequest(app, url, null, null, false) ;
			JSONObject info = new JSONObject(jsStr);
			ret[0] = info.getString("errno"); 
			ret[1] = info.getString("msg");
		} catch (Exception e) {
			ret[0] = "254";
		}
		return ret;
	}
	
	/**
	 * Submits a coupon id and phone number. Phone and Couponid are appended without URL encoding.
	 * urid is added only for an effective user id. The reply is parsed into errno/msg like
	 * commitFollow.
	 */
	public static String[] commitCouponAndPhone(Context app, String Couponid, String Phone){
		String param_udid = "udid" + "=" + HardWare.getDeviceId(app);
		String param_v = "v" + "=" + DataConverter.urlEncode("6.1.0");
		String sk = "sk_ctid";
		String cityid = "city_id";
		String param_sk = cityid + "=" +BrandConfigure.getSelectedCityId(app)  + And + sk + "=" + BrandConfigure.getSelectedCityId(app);
		String id = "id";
		String param_id = id + "=" + Couponid;
		String phone = "phone";
		String param_phone = phone + "=" + Phone;
		String param_other = "";
		
		String urid = WccConfigure.getUserId(app) ;
		if(Validator.isEffective(urid)){
			param_other = And + "urid=" + urid ;
		}
		
		String url = WccConstant.WCC_URL + "/skpromotion/sendmsg?" +
						param_udid + And + param_v + 
						And + param_sk + 
						And + param_id + And + param_phone + param_other;
		String ret[] = new String[2];
		try {
			String jsStr = WccHttpClient.doOuterRequest(app, url, null, null, false) ;
			JSONObject info = new JSONObject(jsStr);
			ret[0] = info.getString("errno"); 
			ret[1] = info.getString("msg");

		} catch (Exception e) {
			ret[0] = "254";
		}
		return ret;
	}

}
