package com.dalvaza.brand;

import android.content.Context;
import android.location.Location;

import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.LandMarkInfo;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  <ul>
 *  <strong>Introduce</strong>
 *  <li>convenient api to access brand data</li>
 *  </ul>
 *  <ul>
 *  <strong>Important Method</strong>
 *  <li>{@link #getInstance(Context)}</li>
 *  <li>{@link #freeAgent(String)}</li>
 *  </ul>
 */
public class BrandDataProvider {
	
	String TAG = "BrandDataProvider";
	/**
	 * One process-wide instance. Its agent and category caches last as long as the process unless
	 * they are freed by key.
	 */
	static private BrandDataProvider instance;
	private Context app;
	/**
	 * Exhibition hall agents and brand info agents share this map under string keys. A key reused
	 * across the two kinds makes the cast in the other getter fail.
	 */
	private HashMap<String, Object> agentMap;
	private HashMap<String, BrandCates> catesMap;
	private LandMarkInfo landmarkinfo;	
	/**
	 * Static, so each city list is fetched from the server at most once per process, whatever that
	 * fetch returned.
	 */
	private static boolean BrandCityLoaded = false;
	private static boolean MallCityLoaded = false;
	
	/**
	 * <ul>
	  *<li> Constructor, prohibit to construct outside this class</li>
	  *</ul>
	  * @param context
	  */
	private BrandDataProvider(Context context) {
		if ( context != null)
			app = context;
		agentMap = new HashMap<String, Object>();
		catesMap = new HashMap<String, BrandCates>();
	}
	
	/**
	 * <ul>
	  *<li> Get instance of of this class(Singleton mode)</li>
	  *</ul>
	  * @param context
	  * @return instance of this class
	  */
	public synchronized static BrandDataProvider getInstance(Context context) {
		// Only the first caller's context is kept. Later calls return the existing instance and
		// ignore their argument.
		if (instance == null)
			instance = new BrandDataProvider(context);
		return instance;
	}
	
	/**
	 * <ul>
	  *<li> Remove map according mapkey</li>
	  *</ul>
	  * @param key
	  */
	public void freeAgent(String key) {
		agentMap.remove(key);
	}
	
	/**
	 * <ul>
	  *<li> Get exhibition hall agent according activity</li>
	  *</ul>
	  * @param activity
	  * @param HallType
	  * @return exhibition hall agent
	  */
	public ExhibitionHallAgent getExhibitionHallAgent(String activity,int HallType) {
		// The key is the activity and the hall type joined together, e.g. "Shop" with 2 gives
		// "Shop2". freeAgent needs that same joined string.
		ExhibitionHallAgent ret = (ExhibitionHallAgent)agentMap.get(activity+HallType);
		if (ret == null) {
			ret = new ExhibitionHallAgent();
			agentMap.put(activity+HallType, ret);
		}
		return ret;
	}
	
	/**
	 * <ul>
	  *<li> Get brand information agent according activity</li>
	  *</ul>
	  * @param activity
	  * @return  brand information agent
	  */
	public BrandInfoAgent getBrandInfoAgent(String activity) {
		BrandInfoAgent ret = (BrandInfoAgent)agentMap.get(activity);
		if (ret == null) {
			ret = new BrandInfoAgent();
			agentMap.put(activity, ret);
		}
		return ret;
	}
	
	/**
	  * <ul>
	  *<li> Get pearl deatil information</li>
	  *</ul>
	  * @param context
	  * @param PearlId
	  * @param info
	  * @return  true or false
	  */
	public boolean getPearlDetail(Context context,String PearlId,PearlDetailInfo info) {
		if (info == null) 
			return false;
		
		String jsStr = BrandRemoteServer.getPearlDetail(context, PearlId);
		return BrandParser.parserPearlDetail(context, jsStr, info);
	}
	
	/**
	  * <ul>
	  *<li> Get brand coupon information</li>
	  *</ul>
	  * @param context
	  * @param CouponId
	  * @param info
	  * @return  true or false
	  */
	public boolean getBrandCoupon(Context context,String CouponId,BrandCouponInfo info) {
		if (info == null) 
			return false;
		
		String jsStr = BrandRemoteServer.getCoupon(context, CouponId);
		return BrandCouponInfoParser.parser(context, jsStr, info);
	}
	
	/**
	  * <ul>
	  *<li> Get pearl base information</li>
	  *</ul>
	  * @param context
	  * @param brandType
	  * @param info
	  * @return  the filled info, or null if info is null
	  */
	public PearlBaseInfo getPearlBase(Context context, int brandType, PearlBaseInfo info) {
		if (info == null) 
			return null;
		String PearlId = info.getPearlId1();
		String CityId = info.getCityId();
		// When the info carries no effective city, the user's selected city is used.
		if (!Validator.isEffective(CityId))
			CityId = BrandConfigure.getSelectedCityId(context);
		
		String jsStr = BrandRemoteServer.getPearlBase(context, brandType, PearlId, CityId);
		// The parse result is ignored, and info is returned whether or not it was filled.
		BrandParser.parserPearlBase(context, jsStr, info);
		
		return info;
	}
	
	/**
	  * <ul>
	  *<li> Get poster detail information</li>
	  *</ul>
	  * @param context
	  * @param posterinfo
	  * @return  true or false
	  */
	public boolean getPosterDetail(Context context,PosterDetailInfo posterinfo) {
		if (posterinfo == null) 
			return false;
		String PosterId = posterinfo.getID();
		String jsStr = BrandRemoteServer.getPosterDetail(context, PosterId);
		return BrandParser.parserPosterDetail(context, jsStr, posterinfo);
	}	
	
	public CityInfo getCityInfoByLocation(int CityType){
    	CityInfo ret=null;
    	try {
			BrandDataHelper dataHelper = BrandDataHelper.getInstance(app);
			
			String LocationCityName = HardWare.getInstance(app).getLocationCity().trim();
			// The exact name is tried first. Suffix stripping runs only on a miss, and the first
			// match wins.
			ret = dataHelper.getCityInfoByName(LocationCityName,CityType);
			// each suffix is tried against the full location name
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "市"),CityType);
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "县"),CityType);
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "地区"),CityType);
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "州"),CityType);
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "盟"),CityType);
			if (ret == null)
				ret = dataHelper.getCityInfoByName(DataConverter.removeSuffix(LocationCityName, "旗"),CityType);
			
		} catch (Exception e) {
			// Any failure, including a missing location name, yields null.
			ret = null;
			e.printStackTrace();
		}
		return ret;
    }
	
	public boolean setSelectedCityByLocationCity(int CityType){
    	// Only a Chinese location name that does not contain the selected city's name changes the
    	// selection. Otherwise the selection is kept and true is returned.
    	if (!isCitySyned()) {
			CityInfo curcity = getCityInfoByLocation(CityType);
			if (curcity == null)
				return false;
			BrandConfigure.setSelectedCityId(app, curcity.getId());
		}
	    return true;
    }
    
    public boolean isCitySyned(){
		String LocationCity = HardWare.getInstance(app).getLocationCity();
		// Unknown or non-Chinese locations count as synced, so they never replace the selected
		// city.
		if (!Validator.isEffective(LocationCity) || 
		    LocationCity.contains(BrandConfigure.getSelectedCityName(app)) || 
		    !Validator.IsChinese(LocationCity))
			return true;	
		return false;
	}
    
    public boolean isCitySyned2(){
		String LocationCity = HardWare.getInstance(app).getLocationCity();
		// The stricter form is true only when a known Chinese location contains the selected
		// city's name.
		if (Validator.isEffective(LocationCity) && 
		    LocationCity.contains(BrandConfigure.getSelectedCityName(app)) && 
		    Validator.IsChinese(LocationCity))
			return true;	
		return false;
	}
    
    /**
  	  * <ul>
  	  *<li> Get city based on keyword</li>
  	  *</ul>
  	  * @param context
  	  * @param keyword
  	  * @param CityType 
  	  * @return  matching citys list
  	  */
	public List<CityInfo> getCitysByKey(Context context,String keyword, int CityType) {
		BrandDataHelper helper = BrandDataHelper.getInstance(context);
		return helper.getCitysInfoByKey(keyword,CityType);
	}
	
	/**
	  * <ul>
	  *<li> Request all brand citys from remote server</li>
	  *</ul>
	  * @param context
	  * @return  citys list
	  */	
	public List<CityInfo> getBrandCitys(Context context) {
		List<CityInfo> citys = new ArrayList<CityInfo>();
		// The server is asked only on the first call in the process. Later calls read the local
		// store.
		if (!BrandCityLoaded) {
			String jsStr = BrandRemoteServer.getBrandCitys(context);
			BrandParser.parserCitys(context, jsStr, citys,1);
		}
		BrandCityLoaded = true;
		// A non-empty server result replaces the stored type 1 cities. An empty or skipped fetch
		// fills the list from the store instead.
		if (citys.size() > 0) {
			BrandDataHelper.getInstance(context).resetCitys(citys,1);
		}
		else {
			BrandDataHelper.getInstance(context).getCitysInfo(citys,1);
		}
		
		return citys;
	}
	
	/**
	  * <ul>
	  *<li> Request all mall citys from remote server</li>
	  *</ul>
	  * @param context
	  * @return  citys list
	  */
	public List<CityInfo> getMallCitys(Context context) {
		List<CityInfo> citys = new ArrayList<CityInfo>();
		// This follows the same flow as getBrandCitys, using type 2 for mall cities.
		if (!MallCityLoaded) {
			String jsStr = BrandRemoteServer.getMallCitys(context);
			BrandParser.parserCitys(context, jsStr, citys, 2);
		}
		MallCityLoaded = true;
		if (citys.size() > 0) {
			BrandDataHelper.getInstance(context).resetCitys(citys, 2);
		}
		else {
			BrandDataHelper.getInstance(context).getCitysInfo(citys, 2);
		}
		
		return citys;
	}
	
	/**
	  * <ul>
	  *<li> Get stores near by location base on searchkey</li>
	  *</ul>
	  * 
	  * @param context
	  * @param Lat
	  * @param Lng
	  * @param SearchKey
	  * @param Distance
	  * @return  stores list
	  */	
	public List<BrandStore> getNearbyStores(Context context, String Lat, String Lng, String SearchKey, String Distance) {
		List<BrandStore> stores = new ArrayList<BrandStore>();
		String jsStr = BrandRemoteServer.getNearbyStores(context, Lat, Lng, SearchKey, Distance);
		BrandParser.parserStores(context, jsStr, stores);
		
		return stores;
	}
	
	/**
	  * <ul>
	  *<li> Get stores detail information</li>
	  *</ul>
	  * 
	  * @param context
	  * @param storeId
	  * @param storeinfo
	  * @return store information
	  */	
	public BrandStore getStoreDetailInfo(Context context, String storeId, BrandStore storeinfo){
		// A null storeinfo gets a fresh object, so the result is never null.
		if (storeinfo == null)
			storeinfo = new BrandStore();
		
		// An ineffective storeId keeps the id already on storeinfo.
		if (Validator.isEffective(storeId))
			storeinfo.setId(storeId);
		
		String ResultJson = RemoteServer.getStoreDetailInfo(context,storeinfo.getId());
		BrandParser.parserStore(context, ResultJson, storeinfo);
		
        return storeinfo;
    }
	
	/**
	  * <ul>
	  *<li> Release information of landmark</li>
	  *</ul>
	 */
	public void freeLandMarkInfo() {
		if (landmarkinfo != null) {
			landmarkinfo.Clear();
			landmarkinfo = null;
		}
	}
	
	/**
	  * <ul>
	  *<li> According to specific district,get nearby landmark information or current landmark</li>
	  *</ul>
	  * @param DistrictId
	  * @return nearby landmark information or current landmark
	  */
	public LandMarkInfo getLandMarkInfo(String DistrictId) {
		// Created lazily and reused across calls until freeLandMarkInfo.
		if (landmarkinfo == null) {
			landmarkinfo = new LandMarkInfo();
		}

		BrandDataHelper helper = BrandDataHelper.getInstance(app);
		String city = BrandConfigure.getSelectedCityId(app);
			
		// Nearby mode replaces only the landmarks, with radius 10000 around the current location.
		// Districts are kept.
		if ("附近".equals(DistrictId)) {
			landmarkinfo.ClearLandMarks();
			Location location = HardWare.getInstance(app).getCurLocation();
			
			landmarkinfo.setLandMarksInfo(helper.getNearByLandMarks(location.getLatitude(),
					                                                location.getLongitude(),
					                                                10000));
		}
		else {
			// A null district is handled like the whole-city value and reloads the selected city's
			// district list.
			if (DistrictId == null || "全市".equals(DistrictId)) {
				landmarkinfo.ClearDistricts();
				landmarkinfo.setDistrictsInfo(helper.getDistricts(city));
			}
			else {
				// Any other value is taken as a district id whose landmarks replace the current
				// ones.
				landmarkinfo.ClearLandMarks();
				landmarkinfo.setLandMarksInfo(helper.getLandMarks(DistrictId, city));
			}
		}
		
		return landmarkinfo;
	}
	
	/**
	  * <ul>
	  *<li> Load informatio of landmark from remote server</li>
	  *</ul>
	  * @param context
	  * @param CityId
	  */
	public void loadLandMarks(Context context, String CityId) {
		String ResultJson = BrandRemoteServer.getLandMarks(context,CityId);
		BrandParser.parserLandMarks(context, ResultJson,CityId);
	}
	
	/**
	  * <ul>
	  *<li> Load brand category according city id</li>
	  *</ul>
	  * @param context
	  * @param CityId
	  * @return brand category
	  */
	public BrandCates loadBrandCates(Context context, String CityId) {
		BrandCates cates = catesMap.get(CityId);
		// Cached per city id, even when both remote and file parsing fail and the result is empty.
		// freeBrandCates forces a reload.
		if (cates == null) {
			cates = new BrandCates();
			
			String ResultJson = null;
			ResultJson = BrandRemoteServer.getBrandCates(context, CityId);
			
			// When the remote parse fails, the copy saved by the last successful load is parsed
			// instead. A success overwrites that copy.
			if (!BrandParser.parserBrandCates(context, ResultJson,CityId,cates)) {
				ResultJson = FileManager.r(FileManager.getLogPath()+"brandcate_"+CityId+".wcc");
				BrandParser.parserBrandCates(context, ResultJson,CityId,cates);
			}
			else{
				FileManager.wOverride(FileManager.getLogPath()+"brandcate_"+CityId+".wcc", ResultJson);
			}
			
			catesMap.put(CityId, cates);
		}		
		return cates;
	}
	
	/**
	  * <ul>
	  *<li> According city id,Remove brand category</li>
	  *</ul>
	  * @param CityId
	  */
	public void freeBrandCates(String CityId) {
		catesMap.remove(CityId);
	}
	
	/**
	  * <ul>
	  *<li> update follow new</li>
	  *</ul>
	  * @param context
	  */
	public void updateFollowNews(Context context) {
		BrandDataHelper helper = BrandDataHelper.getInstance(context);
		String ResultJson = BrandRemoteServer.getFollowNews(context);
		List<IdNameItemInfo> newGoodsIds = new ArrayList<IdNameItemInfo>();
		List<IdNameItemInfo> newBrandIds = new ArrayList<IdNameItemInfo>();
		BrandParser.parserFollowNews(context, ResultJson, newGoodsIds, newBrandIds);
		
		// Goods news are stored as follow type 1, brand news as type 2.
		int size = newGoodsIds.size();
		for(int i=0;i<size;i++){
			helper.setFollowNew(1, newGoodsIds.get(i).getId(),newGoodsIds.get(i).getDescription());
		}
		size = newBrandIds.size();
		for(int i=0;i<size;i++){
			helper.setFollowNew(2, newBrandIds.get(i).getId(),newBrandIds.get(i).getDescription());
		}
	}
	
	public int getFollowNewCount(){
		BrandDataHelper helper = BrandDataHelper.getInstance(app);
		return helper.getFollowNewCount();
	}
	
	public List<PearlBaseInfo> getFollows(int BrandType){
		// Returns null on any error, which callers must tell apart from an empty list.
		List<PearlBaseInfo> following = null;
		try {
			BrandDataHelper helper = BrandDataHelper.getInstance(app);
			following = helper.getFollows(BrandType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return following;
	}
	
	
}
