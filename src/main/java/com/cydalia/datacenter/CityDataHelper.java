package com.cydalia.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's city database: the provinces, the cities of each province (the server's total list)
 * and the preferred cities (its hot list). Both city lists are replaced whole by resetCitys.
 */
public class CityDataHelper extends SQLiteOpenHelper {

	public static String TAG = "CityDataHelper";
	public final static String DbName = "mycity.db";
	public static int DB_VERSION = 1;

	/**
	 * Province ids are the two-digit administrative division codes; the server's "prid" uses
	 * the same ids.
	 */
	private static final String[][] Provinces = {
		{"11", "北京市"}, {"12", "天津市"}, {"13", "河北省"}, {"14", "山西省"}, {"15", "内蒙古自治区"},
		{"21", "辽宁省"}, {"22", "吉林省"}, {"23", "黑龙江省"}, {"31", "上海市"}, {"32", "江苏省"},
		{"33", "浙江省"}, {"34", "安徽省"}, {"35", "福建省"}, {"36", "江西省"}, {"37", "山东省"},
		{"41", "河南省"}, {"42", "湖北省"}, {"43", "湖南省"}, {"44", "广东省"}, {"45", "广西壮族自治区"},
		{"46", "海南省"}, {"50", "重庆市"}, {"51", "四川省"}, {"52", "贵州省"}, {"53", "云南省"},
		{"54", "西藏自治区"}, {"61", "陕西省"}, {"62", "甘肃省"}, {"63", "青海省"}, {"64", "宁夏回族自治区"},
		{"65", "新疆维吾尔自治区"}, {"71", "台湾省"}, {"81", "香港特别行政区"}, {"82", "澳门特别行政区"}
	};

	private final SQLiteDatabase database;
	private static CityDataHelper instance;

	public static synchronized CityDataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CityDataHelper(context);
		}
		return instance;
	}

	private CityDataHelper(Context con) {
		super(con, DbName, null, DB_VERSION);
		this.database = getWritableDatabase();
	}

	/**
	 * Until the server's lists arrive there is the default city 1, 上海市, as the only city
	 * and the only preferred one.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS province (provinceid varchar NOT NULL PRIMARY KEY, provincename varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS city (cityid varchar NOT NULL PRIMARY KEY, cityname varchar, provinceid varchar, lat varchar, lng varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS hotcity (cityid varchar NOT NULL PRIMARY KEY, cityname varchar, hotlevel integer DEFAULT 0)");
			for (String[] province : Provinces) {
				db.execSQL("INSERT INTO province (provinceid, provincename) VALUES (?, ?)", province);
			}
			db.execSQL("INSERT INTO city (cityid, cityname, provinceid, lat, lng) VALUES (?, ?, ?, ?, ?)",
					new Object[]{"1", "上海市", "31", "31.230416", "121.473701"});
			db.execSQL("INSERT INTO hotcity (cityid, cityname, hotlevel) VALUES (?, ?, ?)",
					new Object[]{"1", "上海市", 1});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop TABLE IF EXISTS province");
		db.execSQL("drop TABLE IF EXISTS city");
		db.execSQL("drop TABLE IF EXISTS hotcity");
		onCreate(db);
	}

	/**
	 * Clears instance, so the next getInstance opens the database again.
	 */
	@Override
	public synchronized void close() {
		super.close();
		instance = null;
	}

	/**
	 * An empty CityInfo when no city has the id, null when the query fails.
	 */
	public CityInfo GetCityInfoById(String cityId) {
		try {
			CityInfo cityinfo = findCity("cityid=?", String.valueOf(cityId));
			return cityinfo != null ? cityinfo : new CityInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first city whose name contains the given one ("上海" finds "上海市"); null when none does.
	 */
	public CityInfo GetCityInfoByName(String cityName) {
		try {
			return findCity("cityname like ?", "%" + cityName + "%");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first city matching where, else the first preferred one; null when neither table has one.
	 */
	private CityInfo findCity(String where, String arg) {
		String[] args = new String[]{arg};
		CityInfo cityinfo = null;
		Cursor cursor = database.rawQuery("select cityid, cityname, provinceid, lat, lng from city where " + where, args);
		if (cursor.moveToNext()) {
			cityinfo = readCity(cursor);
		} else {
			cursor.close();
			cursor = database.rawQuery("select cityid, cityname, hotlevel from hotcity where " + where, args);
			if (cursor.moveToNext()) {
				cityinfo = readHotCity(cursor);
			}
		}
		cursor.close();
		return cityinfo;
	}

	private static CityInfo readCity(Cursor cursor) {
		CityInfo cityinfo = new CityInfo();
		cityinfo.setId(cursor.getString(0));
		cityinfo.setName(cursor.getString(1));
		cityinfo.setProvinceId(cursor.getString(2));
		cityinfo.setLat(cursor.getString(3));
		cityinfo.setLng(cursor.getString(4));
		return cityinfo;
	}

	private static CityInfo readHotCity(Cursor cursor) {
		CityInfo cityinfo = new CityInfo();
		cityinfo.setId(cursor.getString(0));
		cityinfo.setName(cursor.getString(1));
		cityinfo.setHotLevel(cursor.getInt(2));
		return cityinfo;
	}

	/**
	 * Replaces citylist's content with the provinces; a province's id and name go into
	 * CityInfo's id and name.
	 */
	public void GetProvincesInfo(List<CityInfo> citylist) {
		if (citylist == null) return;
		citylist.clear();
		try {
			Cursor cursor = database.rawQuery("select provinceid, provincename from province order by provinceid", null);
			while (cursor.moveToNext()) {
				CityInfo province = new CityInfo();
				province.setId(cursor.getString(0));
				province.setName(cursor.getString(1));
				citylist.add(province);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces citylist's content with the cities of the province, in the server's order.
	 */
	public void getCitysInfo(String provinceId, List<CityInfo> citylist) {
		if (citylist == null) return;
		citylist.clear();
		try {
			Cursor cursor = database.rawQuery("select cityid, cityname, provinceid, lat, lng from city where provinceid=? order by rowid",
					new String[]{String.valueOf(provinceId)});
			while (cursor.moveToNext()) {
				citylist.add(readCity(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces citylist's content with the preferred cities, highest hot level first.
	 */
	public void getPreferCitysInfo(List<CityInfo> citylist) {
		if (citylist == null) return;
		citylist.clear();
		try {
			Cursor cursor = database.rawQuery("select cityid, cityname, hotlevel from hotcity order by hotlevel desc, rowid", null);
			while (cursor.moveToNext()) {
				citylist.add(readHotCity(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the preferred cities (hotCity) or all cities with citylist, in one transaction, so
	 * a failure keeps the old rows. A repeated id keeps its first row.
	 */
	public void resetCitys(boolean hotCity, List<CityInfo> citylist) {
		if (citylist == null) return;
		String table = hotCity ? "hotcity" : "city";
		database.beginTransaction();
		try {
			database.delete(table, null, null);
			ContentValues values = new ContentValues();
			for (CityInfo city : citylist) {
				values.clear();
				values.put("cityid", city.getId());
				values.put("cityname", city.getName());
				if (hotCity) {
					values.put("hotlevel", city.getHotLevel());
				} else {
					values.put("provinceid", city.getProvinceId());
					values.put("lat", city.getLat());
					values.put("lng", city.getLng());
				}
				database.insert(table, null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}
}
