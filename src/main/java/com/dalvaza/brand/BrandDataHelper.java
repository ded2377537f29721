/*
 * Keeps a local SQLite store of city lists, per-city landmarks and followed items behind one
 * shared helper. getInstance opens the writable database once, which runs onCreate on a fresh
 * file, or onUpgrade and then onCreate when the stored version is older; every later method works
 * on that single database field. City rows live in two same-shaped tables picked by a type
 * argument, with 2 meaning mallcity. Landmarks are written by addLandMarkInfo and read back by
 * district, hot flag or distance. The follow table records followed items keyed by id plus type,
 * each with a counter of new items.
 */
package com.dalvaza.brand;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.LandMarkInfo;
import com.cydalia.datacenter.LandMarkItemInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.VeDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrandDataHelper extends SQLiteOpenHelper {
	
	public static String TAG = "BrandDataHelper";
	public final static String DbName = "branddata.db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
	 * which drops and rebuilds the tables.
	 */
	public static int DB_VERSION = 4;
	
	/**
	 * Opened once in the constructor and shared by every query method, so all reads and writes go
	 * through this one connection.
	 */
	private final SQLiteDatabase database;
	private static BrandDataHelper instance;
	
	/**
	 * Lazily builds the single helper under the class lock, so concurrent first calls cannot
	 * create two helpers; close clears it so a later call reopens the file.
	 */
	public static synchronized BrandDataHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new BrandDataHelper(context);
		}
		return instance;
	}
	
	
	private BrandDataHelper(Context con) {
		super(con, DbName, null, DB_VERSION);
		// Opening here forces onCreate or onUpgrade to run during the first getInstance call
		// rather than on a later query.
		this.database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Schema creation and the seed rows share one transaction, so a failure leaves none of the
		// tables half built.
		db.beginTransaction();
		try{
    		db.execSQL("CREATE TABLE IF NOT EXISTS city" +
        			" (" +
        			"cityid integer NOT NULL PRIMARY KEY, " +
        			"cityname varchar, " +
        			"pinyin varchar, " +
        			"flag integer DEFAULT 0" +
        			")");
    		
    		db.execSQL("CREATE TABLE IF NOT EXISTS mallcity" +
        			" (" +
        			"cityid integer NOT NULL PRIMARY KEY, " +
        			"cityname varchar, " +
        			"pinyin varchar, " +
        			"flag integer DEFAULT 0" +
        			")"); 
    		
    		// Both city tables start with a single seed row, cityid 1, so the city lookups return
    		// something before any list has been downloaded.
    		db.execSQL("INSERT INTO city (cityid, cityname, pinyin, flag)" +
        			" VALUES ('1', '上海市', 'shanghai', '120')");
    		
    		db.execSQL("INSERT INTO mallcity (cityid, cityname, pinyin, flag)" +
        			" VALUES ('1', '上海市', 'shanghai', '120')");
    		
    		db.execSQL("CREATE TABLE IF NOT EXISTS landmark" +
        			" (" +
        			"city_id integer, " +
        			"district_id varchar, " +
        			"district_name varchar, " +
        			"landmark_id varchar, " +
        			"landmark_name varchar, " +
        			"landmark_lat double, " +
        			"landmark_lng double, " +
        			"pinyin varchar, " +
        			"flag integer DEFAULT 0" +
	    			")"); 
    		
    		db.execSQL("CREATE TABLE IF NOT EXISTS tmpdistance" +
        			" (" +
        			"district_id varchar, " +
        			"_distance double, " +
        			"_id varchar, " +
        			"_name varchar" +
	    			")"); 
    		
    		// Column order here fixes the cursor indexes that getFollows reads: 0 _type, 1 _id, 2
    		// _parent_id, 3 _name, 4 _parent_name, 5 _imgurl, 6 _time, 7 flag, 8 pro_starttime, 9
    		// pro_endtime, 10 cityid.
    		db.execSQL("CREATE TABLE IF NOT EXISTS follow" +
        			" (" +
        			"_type integer, " +
        			"_id varchar, " +
        			"_parent_id varchar, " +
        			"_name varchar, " +
        			"_parent_name varchar, " +
        			"_imgurl varchar, " +
        			"_time integer, " +
        			"flag integer DEFAULT 0, " +
        			"pro_starttime varchar DEFAULT '2012-12-7', " +
        			"pro_endtime varchar DEFAULT '2012-12-7', " +
        			"cityid integer DEFAULT 1" +
	    			")"); 
    		
    		db.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	db.endTransaction();
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try{
			db.execSQL("drop TABLE IF EXISTS city");
			db.execSQL("drop TABLE IF EXISTS mallcity");
			db.execSQL("drop TABLE IF EXISTS landmark");
			db.execSQL("drop TABLE IF EXISTS tmpdistance");
			db.execSQL("drop TABLE IF EXISTS report");
			// Follow rows survive upgrades that start at version 4 or later; only older files lose
			// them. Every other table is rebuilt empty, apart from the seed rows.
			if(oldVersion <= 3)
			db.execSQL("drop TABLE IF EXISTS follow");
			
			db.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	db.endTransaction();
        }	  
        
		// Runs after the drops commit; because every CREATE uses IF NOT EXISTS, a kept follow
		// table is left as it is, and the city tables get their seed row again.
		onCreate(db);
	}
	
	/**
	 * Returns an empty CityInfo when no row matches and null only when the query throws. Callers
	 * must check the fields, not just test for null.
	 */
	public CityInfo getCityInfoById(String cityId, int CityType){
		if(null == database) return null;
		CityInfo cityinfo = new CityInfo();
		try{
			String sql = "select * from city where cityid=?";
			if(CityType == 2) sql = "select * from mallcity where cityid=?";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cityId)});
			
			// Reads positions 0 to 2 of select *, which follow the declared order cityid,
			// cityname, pinyin.
			if (cursor.moveToNext())
			{
				cityinfo.setId(cursor.getString(0));
				cityinfo.setName(cursor.getString(1));
				cityinfo.setPinyin(cursor.getString(2));
			}
			cursor.close();
		} catch(Exception e){
			cityinfo = null;
			e.printStackTrace();
		}
		return cityinfo;
	}
	
	/**
	 * Unlike getCityInfoById, this returns null when nothing matches. It takes the first row whose
	 * name contains CityName anywhere.
	 */
	public CityInfo getCityInfoByName(String CityName, int CityType){
		if(null == database) return null;
		CityInfo cityinfo = null;
		 try{
			 String sql = "select * from city where cityname like ?";
			 if(CityType == 2) sql = "select * from mallcity where  cityname like ?";
			 Cursor cursor = database.rawQuery(sql, new String[]{"%"+CityName+"%"});
			 if (cursor.moveToNext())
			 {
				 cityinfo = new CityInfo();
				 cityinfo.setId(cursor.getString(0));
				 cityinfo.setName(cursor.getString(1));
				 cityinfo.setPinyin(cursor.getString(2));
			 }
			 cursor.close();
		 } catch(Exception e){
			 cityinfo = null;
			 e.printStackTrace();
		 }
		 return cityinfo;
	}
	
	public List<CityInfo> getCitysInfoByKey(String key, int CityType){
		if(null == database) return null;
		List<CityInfo> citylist = new ArrayList<CityInfo>();
		try{
			String sql = "select * from city where cityname like ? or pinyin like ?";
			if(CityType == 2) sql = "select * from mallcity where cityname like ? or pinyin like ?";
			// The name may contain the key anywhere, but the pinyin must start with it. With key
			// "shang", pinyin "shanghai" matches, while "hai" matches only through the name
			// column.
			Cursor cursor = database.rawQuery(sql, new String[]{"%"+key+"%", key+"%"});
			while(cursor.moveToNext()){
				CityInfo cityinfo = new CityInfo();
				cityinfo.setId(cursor.getString(0));
				cityinfo.setName(cursor.getString(1));
				cityinfo.setPinyin(cursor.getString(2));
				citylist.add(cityinfo);
			}
			cursor.close();
			return citylist;
		 } catch(Exception e){
			 citylist = null;
			 e.printStackTrace();
		 }
		return citylist;
	}
	
	/**
	 * Fills the caller's list in place, ordered by pinyin, and returns false only for null input
	 * or a failed query; the list is cleared first, so a failure can leave it partly filled.
	 */
	public boolean getCitysInfo(List<CityInfo> citylist, int CityType){
		boolean ret = true;
		if(null == citylist || null == database){
			ret = false;
		}else{
			citylist.clear();
			try{
				String sql = "select * from city order by pinyin asc";
				if(CityType == 2) sql = "select * from mallcity order by pinyin asc";
				Cursor cursor = database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					CityInfo cityinfo = new CityInfo();
					cityinfo.setId(cursor.getString(0));
					cityinfo.setName(cursor.getString(1));
					cityinfo.setPinyin(cursor.getString(2));
					citylist.add(cityinfo);
				}
				cursor.close();
			}catch(Exception e){
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Replaces the whole table in one transaction, so readers never see it half deleted. A
	 * CityType other than 1 or 2 deletes and inserts nothing but still commits.
	 */
	public void resetCitys(List<CityInfo> citylist, int CityType){
		if(null == database || null == citylist) return;
		database.beginTransaction();
		try{
			if(CityType == 1) {
				String sql = "delete from city";
				database.execSQL(sql);
			} else if(CityType == 2){
				String sql = "delete from mallcity";
				database.execSQL(sql);
			}
			
			// One ContentValues is reused for every row; each pass overwrites the same three keys,
			// so no value carries over. The flag column falls back to its default of 0.
			ContentValues _Values = new ContentValues();
			for(CityInfo city : citylist){				
				_Values.put("cityid", city.getId());
				_Values.put("cityname", city.getName());
				_Values.put("pinyin", city.getPinyin());
				if(CityType == 1) {
					database.insert("city", null, _Values);
				}else if(CityType == 2){
					database.insert("mallcity", null, _Values);
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
		}
	}
	
	public void clearAllLandMarks(String city_id){
		String sql = "delete from landmark where city_id =?";
		try{
			database.execSQL(sql, new Object[]{String.valueOf(city_id)});
		}catch(Exception e){}
	}
	
	/**
	 * Reports whether any landmark row exists for the city, which lets a caller skip reloading a
	 * city that is already cached.
	 */
	public boolean isLandMarksExist(String city_id){
		String sql = "select Count(*) from landmark where city_id =?";
		int count = 0;
		if(null != database){
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(city_id)});
			while(cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}else{
			return false;
		}
		if(count<=0) return false;
		
		return true;
	}
	
	/**
	 * Only the first district entry is used. Every landmark in the list is stored under that
	 * district's id and name, and nothing is written when the info has no districts.
	 */
	public void addLandMarkInfo(LandMarkInfo landmarkinfo, String city_id){
		if(null == landmarkinfo) return;
		int districtnums = landmarkinfo.getDistrictsSize();
		if(districtnums > 0){
			LandMarkItemInfo district = landmarkinfo.getDistrictItem(0);
			int landmarksnum = landmarkinfo.getLandMarksSize();
			
			ContentValues _Values = new ContentValues();
			database.beginTransaction();
			try{
				for(int i=0; i<landmarksnum; i++){
					LandMarkItemInfo landmark = landmarkinfo.getLandMarkItem(i);
					_Values.put("city_id", city_id);
					_Values.put("district_id", district.getId());
					_Values.put("district_name", district.getName());
					_Values.put("landmark_id", landmark.getId());
					_Values.put("landmark_name", landmark.getName());
					_Values.put("landmark_lat", DataConverter.parseDouble(landmark.getLat()));
					_Values.put("landmark_lng", DataConverter.parseDouble(landmark.getLng()));
					_Values.put("pinyin", landmark.getPinyin());
					// The hot flag is stored as 1 or 0. getHotLandMarks selects on flag = 1.
					_Values.put("flag", landmark.isHot() ? 1 : 0);
					
					database.insert("landmark", null, _Values);
				}
				database.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				database.endTransaction();
			}
		}
	}
	
	public List<LandMarkItemInfo> getLandMarks(String district_id, String city_id){
		String sql = null;
		String[] args = null;
		// These literals are the pseudo-district ids that getDistricts prepends. The first routes
		// to the hot-landmark query, and "-1" or the second returns every landmark in the city
		// without a district filter.
		if("热门商区".equals(district_id)){
			return getHotLandMarks(city_id);
		}else if("-1".equals(district_id) || "全市".equals(district_id)){
			sql = "select landmark_id, landmark_name from landmark where "+" city_id = ?";
			args = new String[]{String.valueOf(city_id)};
		}else{
			sql = "select landmark_id, landmark_name from landmark where district_id = ? and city_id = ?";
			args = new String[]{String.valueOf(district_id), String.valueOf(city_id)};
		}
		List<LandMarkItemInfo> landmarks = new ArrayList<LandMarkItemInfo>();
		if(null != database){
			Cursor cursor = database.rawQuery(sql, args);
			while(cursor.moveToNext()){
				LandMarkItemInfo landmark = new LandMarkItemInfo();
				landmark.setId(cursor.getString(0));
				landmark.setName(cursor.getString(1));
				landmarks.add(landmark);
			}
			cursor.close();
		}else{
			return landmarks;
		}
		return landmarks;
	}
	
	public List<LandMarkItemInfo> getHotLandMarks(String city_id){
		String sql = "select landmark_id, landmark_name from landmark where city_id = ? and flag = 1";
		List<LandMarkItemInfo> landmarks = new ArrayList<LandMarkItemInfo>();
		if(null != database){
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(city_id)});
			while(cursor.moveToNext()){
				LandMarkItemInfo landmark = new LandMarkItemInfo();
				landmark.setId(cursor.getString(0));
				landmark.setName(cursor.getString(1));
				landmarks.add(landmark);
			}
			cursor.close();
		}else{
			return landmarks;
		}
		return landmarks;
	}
	
	/**
	 * Scans every stored landmark in all cities, keeps those whose DataConverter.GetDistance
	 * result is below limit, and sorts them nearest first. tmpdistance serves only as a scratch
	 * table so SQLite can do the sort.
	 */
	public List<LandMarkItemInfo> getNearByLandMarks(double curLat, double curLng, int limit){
		List<LandMarkItemInfo> landmarks = new ArrayList<LandMarkItemInfo>();
		if(null != database){
			// The scratch clear, the inserts and the sorted read share one transaction. On an
			// exception it rolls back, and the caller gets whatever rows were already added.
			database.beginTransaction();
			try{
				// Rows from the previous call are removed first, so each result reflects only the
				// current position.
				database.execSQL("delete from tmpdistance");
				
				Cursor cursor = database.rawQuery("select district_id, landmark_id, landmark_name, landmark_lat, landmark_lng from landmark", null);
				ContentValues _Values = new ContentValues();
				while(cursor.moveToNext()){
					double lat = cursor.getDouble(3);
					double lng = cursor.getDouble(4);
					double dis = DataConverter.GetDistance(curLat, curLng, lat, lng);
					if(dis < limit) {						
						_Values.put("district_id", cursor.getString(0));
						_Values.put("_id", cursor.getString(1));
						_Values.put("_name", cursor.getString(2));
						_Values.put("_distance", dis);
						
						database.insert("tmpdistance", null, _Values);
					}
				}
				cursor.close();
				
				Cursor cursor2 = database.rawQuery("select district_id, _id, _name from tmpdistance order by _distance asc", null);
				while(cursor2.moveToNext()){
					LandMarkItemInfo landmark = new LandMarkItemInfo();
					// Unlike the other landmark queries, these items carry their district id as
					// well.
					landmark.setDistrictId(cursor2.getString(0));
					landmark.setId(cursor2.getString(1));
					landmark.setName(cursor2.getString(2));
					landmarks.add(landmark);
				}
				cursor2.close();
				
				database.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				database.endTransaction();
			}
		}else{
			return landmarks;
		}
		return landmarks;
	}
	
	/**
	 * Builds a picker list: the hot pseudo-entry comes first, but only if the city has hot
	 * landmarks; the city-wide pseudo-entry always follows; then one entry for each distinct
	 * district_id. A city with districts A and B and one hot landmark yields hot, city-wide, A, B.
	 */
	public List<LandMarkItemInfo> getDistricts(String city_id){
		// Grouping by district_id gives one row per district. The name comes from one of that
		// group's rows, all of which share the same district name when written by addLandMarkInfo.
		String sql = "select district_id, district_name from landmark where city_id = ? group by district_id";
		List<LandMarkItemInfo> districts = new ArrayList<LandMarkItemInfo>();
		List<LandMarkItemInfo> hot = getHotLandMarks(city_id);
		if(hot.size()>0){
			LandMarkItemInfo item = new LandMarkItemInfo();
			item.setId("热门商区");
			item.setName("热门商区");
			districts.add(item);
		}
		LandMarkItemInfo item = new LandMarkItemInfo();
		item.setId("全市");
		item.setName("全市");
		districts.add(item);
		if(null != database){
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(city_id)});
			while(cursor.moveToNext()){
				LandMarkItemInfo newitem = new LandMarkItemInfo();
				newitem.setId(cursor.getString(0));
				newitem.setName(cursor.getString(1));
				districts.add(newitem);
			}
			cursor.close();
		}else{
			return districts;
		}
		return districts;
	}
	
	/**
	 * Acts as an upsert on (_id, _type). Updating first refreshes the name, image and time without
	 * touching flag, so an existing new-item count survives a re-follow; it inserts only when no
	 * row matched.
	 */
	public void putFollow(int brandType, BrandInfo info, String cityid){
		try{
			if(null == database || null == info) return;
			ContentValues _Values = new ContentValues();
			_Values.put("_type", brandType);
			_Values.put("_id", info.getID());
			_Values.put("_name", info.getName());
			_Values.put("_imgurl", info.getImageUrl());
			// Stored in milliseconds. getFollows sorts on it descending, so following an item
			// again moves it to the top.
			_Values.put("_time", (new Date()).getTime());
			_Values.put("cityid", cityid);
			
			int count = database.update("follow", _Values, "_id = ? and _type = "+brandType, new String[]{String.valueOf(info.getID())});
			if(count > 0 ){
				return;
			}
			
			database.insert("follow", null, _Values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same upsert as the BrandInfo version, but it also stores the parent brand. The promotion
	 * window is written only for type 3; other types keep the column defaults on insert, and
	 * existing values on update.
	 */
	public void putFollow(int brandType, PearlBaseInfo info, String cityid){
		try{
			if(null == database || null == info) return;
			ContentValues _Values = new ContentValues();
			_Values.put("_type", brandType);
			_Values.put("_id", info.getPearlId1());
			_Values.put("_parent_id", info.getBrandId());
			_Values.put("_name", info.getPearlName());
			_Values.put("_parent_name", info.getBrandName());
			_Values.put("_imgurl", info.getImageUrl());
			_Values.put("_time", (new Date()).getTime());
			_Values.put("cityid", cityid);
			if(3 == brandType){
				_Values.put("pro_starttime", info.getStartTime());
				_Values.put("pro_endtime", info.getEndTime());
			}
			
			int count = database.update("follow", _Values, "_id = ? and _type = "+brandType, new String[]{String.valueOf(info.getPearlId1())});
			if(count > 0 ){
				return;
			}
			
			database.insert("follow", null, _Values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteFollow(int BrandType, String id){
		String sql = "delete from follow where _id = ? and _type = "+BrandType;
		try{
			database.execSQL(sql, new Object[]{String.valueOf(id)});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts followed rows of all types that have a nonzero new-item counter, not the sum of the
	 * counters.
	 */
	public int getFollowNewCount(){
		String sql = "select Count(*) from follow where flag > 0";
		int count = 0;
		try{
			if(null != database) {
				Cursor cursor = database.rawQuery(sql, null);
				if(cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Writes num into the integer flag column and returns true only when a matching followed row
	 * existed.
	 */
	public boolean setFollowNew(int BrandType, String id, String num){
		try{
			ContentValues _Values = new ContentValues();
			_Values.put("flag", num);
			int count = database.update("follow", _Values, "_id = ? and _type = "+BrandType, new String[]{String.valueOf(id)});
			if(count > 0) return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void resetFollowNew(int BrandType, String id){
		String sql = "update follow set flag = 0 where _id = ? and _type = "+BrandType;
		try{
			database.execSQL(sql, new Object[]{String.valueOf(id)});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps columns by position, using the order declared in the follow table. For type 2, the
	 * row's _id and _name are read as the brand id and brand name, matching how the BrandInfo
	 * putFollow stores them.
	 */
	public List<PearlBaseInfo> getFollows(int BrandType){
		String sql = "select * from follow where _type = "+BrandType+" order by _time desc";
		List<PearlBaseInfo> follows = new ArrayList<PearlBaseInfo>();
		if(null != database){
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				PearlBaseInfo item = new PearlBaseInfo();
				// Types 1 and 3 fill item and parent fields; type 3 also gets the promotion start
				// and end; any other type gets only the shared fields below.
				if(BrandType == 1){
					item.setPearlId1(cursor.getString(1));
					item.setBrandId(cursor.getString(2));
					item.setPearlName(cursor.getString(3));
					item.setBrandName(cursor.getString(4));
				}else if(BrandType == 2){
					item.setBrandId(cursor.getString(1));
					item.setBrandName(cursor.getString(3));
				}else if(BrandType == 3){
					item.setPearlId1(cursor.getString(1));
					item.setBrandId(cursor.getString(2));
					item.setPearlName(cursor.getString(3));
					item.setBrandName(cursor.getString(4));
					item.setStartTime(cursor.getString(8));
					item.setEndTime(cursor.getString(9));
				}
				item.setImageUrl(cursor.getString(5), 2, true);
				item.setFollowedTime(VeDate.getDay(cursor.getLong(6)));
				item.setNewsNum(cursor.getInt(7));
				item.setCityId(cursor.getString(10));
				follows.add(item);
			}
			cursor.close();
		}else{
			return follows;
		}
		return follows;
	}
	
	public boolean isFollowed(int BrandType, String id){
		if(null == database) return false;
		String sql = "select _name from follow where _id = ? and _type = "+BrandType;
		boolean ret = false;
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		// Any matching row counts, whatever its name.
		if(cursor.getCount()>0) {ret = true;cursor.close();}
		else cursor.close();
		return ret;
	}
	
	/**
	 * Closes the helper and the held connection, then drops the singleton, so the next getInstance
	 * builds a fresh helper and opens the database again.
	 */
	@Override
	public void close()
	{
		super.close();
		if ( database != null ){
			database.close();
		}
		instance = null;
	}

}
