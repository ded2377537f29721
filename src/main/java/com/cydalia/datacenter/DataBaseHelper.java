/*
 * Keeps the app's single SQLite database: it creates and migrates the tables, seeds the fixed
 * lookup rows (categories, malls, the courier list, table-version markers and two card-data
 * slots), and offers typed read and write methods for each table. After construction every method
 * goes through the one writable handle the constructor opens. getInstance hands out a single
 * shared helper until close or Destroy clears it. Writes that may hit an existing row follow one
 * pattern: update on a key column, then insert only when no row changed. History reads return at
 * most HistLimit rows, one per key, newest first by their stored time text. Lists such as image
 * urls are packed into one column joined with "@".
 */
package com.cydalia.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvaza.WccReport;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

	static String TAG = "DataBaseHelper";

	/**
	 * File name handed to the framework; changing it opens a new, empty database instead of
	 * migrating the old file.
	 */
	public final static String DB_NAME = "zxcvbnm.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a fresh file runs
	 * onCreate, and an older one runs onUpgrade with the stored number as oldVersion. The
	 * constructor reads the field once, so changing it after the first getInstance does not affect
	 * the open helper.
	 */
	public static int DB_VERSION	= 18; //表格内容的版本

	/**
	 * The one shared helper. getInstance sets it and close clears it, so a later getInstance
	 * builds and opens a fresh helper.
	 */
	private static DataBaseHelper instance;
	
	/**
	 * Row cap appended to the three history queries: each returns at most this many rows, one per
	 * barcode, search id or express id.
	 */
	private static int HistLimit = 300;

	/**
	 * Writable handle opened in the constructor and used by every public read and write. onCreate
	 * and onUpgrade work on the db argument the framework passes in instead.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Opening the writable database here makes the framework run onCreate or onUpgrade during the
	 * first getInstance call, on the caller's thread, before any other method can touch the
	 * tables.
	 */
	private DataBaseHelper(Context con) {
		super(con, DB_NAME, null, DB_VERSION);
		database = getWritableDatabase();
	}
	
	/**
	 * Synchronized, so two threads racing on the first call cannot each build a helper and open
	 * the file twice. Later calls return the cached object and ignore their Context argument.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if(null == instance) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}
	
	/**
	 * close already clears instance; the explicit null here also covers the case where there was
	 * nothing to close. Unlike getInstance, this method is not synchronized.
	 */
	public static void Destroy(){
		if(null != instance) {
			instance.close();
		}
		instance = null;
	}

	/**
	 * Runs only for a database file with no stored version yet. Every table is created with IF NOT
	 * EXISTS, and the seeding helpers add their fixed rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Wrapping the whole schema in one transaction lets a failure anywhere undo the rest,
		// instead of leaving some tables made and others missing.
		db.beginTransaction();
		try{
			
			//创建分类表
			createCategoryTable(db);
			
			//创建商圈表
			String landmarkTable = "CREATE TABLE IF NOT EXISTS landmark (city_id integer, " +
					"district_id varchar, district_name varchar, landmark_id integer, landmark_name varchar)";
			// Filled per city by addLandMarkInfo and counted by isLandMarksExist.
			db.execSQL(landmarkTable);
			
			//创建WCC卡临时表
			createWcctmpTable(db);
			
			//创建商城表
			createMallTable(db);
			
			//创建商场表
			String storeTable = "CREATE TABLE IF NOT EXISTS wcc_store (city_id integer, mall_id integer, " +
			"store_name varchar, store_id integer)";
			// Filled by addStoresByCityAndMall and read by getStoresByCityAndMall, keyed by city
			// id and mall id.
			db.execSQL(storeTable);
			
			//创建历史搜索表
			String historyTable = "CREATE TABLE IF NOT EXISTS searchhist (_searchid varchar, _keyword varchar, _type varchar, " +
					"_searchtime varchar, _count varchar, _arg1 varchar, _arg2 varchar, _arg3 varchar)";
			// The history tables have no key constraint. The put methods avoid duplicates by
			// updating on the id column first, and the readers also group by that column.
			db.execSQL(historyTable);
			
			//创建快递历史表
			String expressHistTable = "CREATE TABLE IF NOT EXISTS expresshist (_expressid varchar, " +
					"_name varchar, _imgurl varchar, _searchtime varchar)";
			db.execSQL(expressHistTable);
			
			//创建掌上通表
			String vendorTable = "CREATE TABLE IF NOT EXISTS vendors (district_id varchar,landmark_id varchar,landmark_name varchar," +
					"vendor_id varchar,vendor_name varchar,vendor_imgurl varchar,vendor_cate varchar,vendor_star varchar)";
			db.execSQL(vendorTable);

			//创建扫描历史表
			String scanHistTable = "CREATE TABLE IF NOT EXISTS scanhist (_pkid varchar, _barcode varchar, _imgurl varchar , _lowprice varchar, _highprice varchar, _scantime varchar, _name varchar )";
			db.execSQL(scanHistTable);

			//创建反馈表
			String reportTable = "CREATE TABLE IF NOT EXISTS report (_id integer NOT NULL PRIMARY KEY, " +
					"_act varchar, _dobj varchar, _iobj varchar, _start varchar, _end varchar, _urid varchar," +
					" _dist varchar, _repv varchar, _cityid varchar)";
			// _id is the primary key, so each report id can be stored only once.
			db.execSQL(reportTable);
			
			//用户地址表
			db.execSQL("CREATE TABLE IF NOT EXISTS useraddress (_md5 varchar, _urid varchar , _name varchar, _addr varchar, _phone varchar)");
			
			//下载表
			db.execSQL("CREATE TABLE IF NOT EXISTS [downloadjob] (md5 varchar, url varchar , jobname varchar,dir varchar, filename varchar," +
						"cursize  integer,totalsize  integer, status  integer,type  integer,time  integer, filemd5 varchar)");

			//快递表
			createExpressTable(db);

			//人民币历史表
			db.execSQL("CREATE TABLE IF NOT EXISTS rmbhist (_rmid varchar, _value varchar,  _scantime varchar, _result integer )");
			
			//版本表
			createVersionTable(db);

			// Reached only if every statement above succeeded. An exception skips it, so
			// endTransaction in finally rolls the work back.
			db.setTransactionSuccessful();
		}catch(Exception e){
			// The exception is printed, not rethrown, so the framework and the caller see no
			// error.
			e.printStackTrace();
		}finally{
			if(null != db){
				db.endTransaction();
			}
		}    	
	}

	/**
	 * Runs for databases at version 16 or older. Three names are deleted and two of them are
	 * re-inserted with fixed values, which also resets their _valid, _index and _type. Because
	 * each re-inserted name is deleted first, running this after createExpressTable (which already
	 * seeded those two names) still leaves exactly one row for each. Failures are swallowed so the
	 * rest of the upgrade continues.
	 */
	private void updateExpress17(SQLiteDatabase db){
		try{
			db.execSQL("delete from express where _name='海航天天'");
			db.execSQL("delete from express where _name='天天快递'");
			db.execSQL("delete from express where _name='闽盛快递'");
			db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('天天快递', 'TianTianKuaiDi', '/pac_images/tt.jpg', 1, 7, 1)");
			db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('闽盛快递', 'MinShengKuaiDi', '/pac_images/minsheng.jpg', 1, -1, 2)");
		}catch(Exception e){}
		
	}
	
	/**
	 * Each block guards one schema step with the newest old version it applies to. A file several
	 * versions behind therefore runs every later step, in order, within one transaction;
	 * newVersion is not read. Example: oldVersion 15 runs only the rmbhist, updateExpress17 and
	 * version-table blocks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.beginTransaction();

		try{
			//商圈数据
			if(oldVersion <= 2){
				String landmarkTable = "CREATE TABLE IF NOT EXISTS landmark (city_id integer, " +
				"district_id integer, district_name varchar, landmark_id integer, landmark_name varchar)";
				db.execSQL(landmarkTable);
			}

			//wcc卡临时数据
			if(oldVersion <= 3){
				// Dropping first resets both card-data slots to their seed value '0'. Without the
				// drop, the seeding inserts would add a second row for each type.
				db.execSQL("DROP TABLE IF EXISTS wcc_tmp");
				createWcctmpTable(db);
			}
			
			//重建分类表
			if(oldVersion <= 8){
				// The category rows are fixed seed data, so the rebuild replaces them with the
				// current list instead of merging.
				db.execSQL("DROP TABLE IF EXISTS category");
				createCategoryTable(db);
			}
			//重建商城、商场数据
			if(oldVersion <= 6){
				db.execSQL("DROP TABLE IF EXISTS wcc_mall");
				createMallTable(db);
				
				db.execSQL("DROP TABLE IF EXISTS wcc_store");
				// The column order here differs from onCreate's. This is harmless because every
				// read and write of wcc_store names its columns.
				String storeTable = "CREATE TABLE IF NOT EXISTS wcc_store (city_id integer,mall_id integer,store_id integer,store_name varchar)";
				db.execSQL(storeTable);
			}

			//历史数据表
			if(oldVersion <= 7){
				// Files from version 7 or older may lack the three history tables; IF NOT EXISTS
				// keeps any that already exist.
				String scanHistTable = "CREATE TABLE IF NOT EXISTS scanhist (_pkid varchar, _barcode varchar, _imgurl varchar , _lowprice varchar, _highprice varchar, _scantime varchar, _name varchar )";
				db.execSQL(scanHistTable);
				String historyTable = "CREATE TABLE IF NOT EXISTS searchhist (_searchid varchar, _keyword varchar, _type varchar, _searchtime varchar, _count varchar, _arg1 varchar, _arg2 varchar, _arg3 varchar )";
				db.execSQL(historyTable);
				String expressHistTable = "CREATE TABLE IF NOT EXISTS expresshist (_expressid varchar, _name varchar, _imgurl varchar, _searchtime varchar )";
				db.execSQL(expressHistTable);
			}
			if(oldVersion <= 9){
				String vendorTable = "CREATE TABLE IF NOT EXISTS vendors (district_id varchar,landmark_id varchar,landmark_name varchar," +
				"vendor_id varchar,vendor_name varchar,vendor_imgurl varchar,vendor_cate varchar,vendor_star varchar)";
				db.execSQL(vendorTable);
			}
			// Files at versions 8 to 10 already have scanhist; it is dropped and re-created here,
			// which discards their scan history. Older files got a fresh table in the block above
			// and skip this one.
			if(oldVersion >= 8 && oldVersion <= 10){
				db.execSQL("DROP TABLE IF EXISTS scanhist");
				String scanHistTable = "CREATE TABLE IF NOT EXISTS scanhist (_pkid varchar, _barcode varchar, _imgurl varchar , _lowprice varchar, _highprice varchar, _scantime varchar, _name varchar )";
				db.execSQL(scanHistTable);
			}
			
			if(oldVersion <= 11){
				String historyTable = "CREATE TABLE IF NOT EXISTS report (_id integer NOT NULL PRIMARY KEY, _act varchar, _dobj varchar, _iobj varchar, _start varchar, _end varchar, _urid varchar, _dist varchar, _repv varchar, _cityid varchar)";
				db.execSQL(historyTable);
			}

			if(oldVersion <= 12){
				db.execSQL("CREATE TABLE IF NOT EXISTS useraddress (_md5 varchar, _urid varchar , _name varchar, _addr varchar, _phone varchar)");
			}
			
			if(oldVersion <= 13){
				//下载表
				db.execSQL("CREATE TABLE IF NOT EXISTS [downloadjob] (md5 varchar, url varchar , jobname varchar,dir varchar, filename varchar," +
							" cursize integer,totalsize  integer, status  integer,type  integer,time  integer, filemd5 varchar)");
			}
			//快递表
			if(oldVersion <= 14){
				// createExpressTable deletes every row before seeding, so courier rows synced from
				// the server are replaced by the seed list.
				createExpressTable(db);
			}

			//人民币历史表
			if(oldVersion <= 15){
				db.execSQL("CREATE TABLE IF NOT EXISTS rmbhist (_rmid varchar, _value varchar,  _scantime varchar, _result integer)");
			}
			if(oldVersion <= 16){
				// When oldVersion is 14 or less this runs after createExpressTable; the
				// delete-then-insert in updateExpress17 keeps that order from creating duplicates.
				updateExpress17(db);
			}
			//版本表
			if(oldVersion <= 17){
				// createVersionTable clears and reseeds its rows, so the stored express, city and
				// hot-city versions restart from their seed values.
				createVersionTable(db);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != db){
				db.endTransaction();
			}
		}
		
	}
		
	/**
	 * Holds one row per named list, with the version the app last stored for it; the getters and
	 * setters below find these rows by name. The delete before inserting keeps exactly three rows
	 * even when the table already existed.
	 */
	private void createVersionTable(SQLiteDatabase db){
		if(null == db)
			return;
		db.execSQL("CREATE TABLE IF NOT EXISTS tableversion (_tablename varchar, _curversion integer )");
		db.execSQL("delete from tableversion");
		db.execSQL("INSERT INTO tableversion (_tablename, _curversion) VALUES ('express', 20121120)");
		db.execSQL("INSERT INTO tableversion (_tablename, _curversion) VALUES ('city', 0)");
		db.execSQL("INSERT INTO tableversion (_tablename, _curversion) VALUES ('hotcity', 0)");
	}
	
	/**
	 * Falls back to the same seed value when there is no handle or no matching row. If several
	 * rows matched, the loop keeps the last one.
	 */
	public int getExpressVersion(){
		int version = 20121120;
		if(null == database)
			return version;
		
		Cursor cursor = database.rawQuery("select _curversion from tableversion where _tablename = 'express'", null);
		while(cursor.moveToNext()){
			version = cursor.getInt(0);
		}
		cursor.close();
		return version;
	}
	
	/**
	 * Only updates an existing row. If the version table has no express row, nothing is written
	 * and no row is added.
	 */
	public void setExpressVersion(int version){
		if(null == database)
			return;
		ContentValues values = new ContentValues();
		values.put("_curversion", version);
		database.update("tableversion", values, "_tablename = 'express'", null);
	}

	
	/**
	 * hotCity chooses between the 'hotcity' and 'city' rows. Either way, 0 is returned when the
	 * row or the handle is missing, which is also the seeded value.
	 */
	public int getCityVersion(boolean hotCity){
		int version = 0;
		if(null == database)
			return version;
		String sql = "select _curversion from tableversion where _tablename = 'city'";
		if(hotCity){
			sql = "select _curversion from tableversion where _tablename = 'hotcity'";
		}
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			version = cursor.getInt(0);
		}
		cursor.close();
		return version;
	}
	
	/**
	 * Updates whichever of the two rows hotCity selects. Like setExpressVersion, it never inserts.
	 */
	public void setCityVersion(boolean hotCity, int version){
		if(null == database)
			return;
		ContentValues values = new ContentValues();
		values.put("_curversion", version);
		if(hotCity){
			database.update("tableversion", values, "_tablename = 'hotcity'", null);
		}else{
			database.update("tableversion", values, "_tablename = 'city'", null);
		}
	}
	
	/**
	 * Syncs the courier table to a full list. Every row is hidden first, then each listed name is
	 * shown again with its new image, so only listed names stay visible. Names not yet in the
	 * table are added as type 3 with empty pinyin, which keeps them out of the top and common
	 * lists. A null or empty list returns before anything is hidden.
	 */
	public void updateExpressList(List<ExpressBaseInfo> list){
		if(null == list || list.size() == 0 || null == database)
			return;
		
		// The hide-all update and the re-show loop share one transaction. A failure therefore
		// keeps the earlier visibility instead of leaving every row hidden.
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("_valid", -1);
			// A null where clause updates every row. This has to run before the loop, which
			// re-enables only the listed names.
			database.update("express", values, null, null);
			
			for(ExpressBaseInfo info : list){
				// The same ContentValues object is reused, so clear drops the previous company's
				// columns, including the insert-only ones added below.
				values.clear();
				String name = info.getCompanyName();
				values.put("_name", name);
				values.put("_img", info.getImageUrl());
				values.put("_valid", 1);
				// update returns the number of rows changed; zero means the name is new.
				// String.valueOf turns a null name into the text "null" for the match.
				int row = database.update("express", values, "_name = ?", new String[]{String.valueOf(name)});
				if(row <= 0){
					// Insert-only columns: a new name gets no pinyin, index -1 and type 3. An
					// existing row keeps its own type, pinyin and index.
					values.put("_pinyin", "");
					values.put("_index", -1);
					values.put("_type", 3);
					database.insert("express", null, values);
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database ){
				database.endTransaction();
			}
		}
	}
	
	/**
	 * With add set, the name moves into the top list (type 1) at the end. Otherwise it leaves the
	 * top list and becomes type 2 if it has a pinyin, or type 3 if not.
	 */
	public void updateTopExpress(String name, boolean add){
		ContentValues values = new ContentValues();
		if(add){
			// Sorting by _index descending puts the largest current index first, so reading one
			// row is enough. Example: top-list indices 0 through 9 give a new index of 10; an
			// empty top list gives 0.
			String sql = "select _index from express where _type = 1 and _valid = 1 order by _index desc";
			int index = 0;
			if(null != database){
				Cursor cursor = database.rawQuery(sql, null);
				if(cursor.moveToNext()){
					index = cursor.getInt(0) + 1;
				}
				cursor.close();
			}
			values.put("_index", index);
			values.put("_type", 1);
			database.update("express", values, "_name = ?", new String[]{String.valueOf(name)});
		}else{
			// The pinyin is looked up only among visible top-list rows. For a name that is not one
			// of them, pinyin stays "" and the name goes to type 3.
			String sql = "select _pinyin from express where _type = 1 and _valid = 1 and _name = ?";
			String pinyin = "";
			if(null != database){
				Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
				if(cursor.moveToNext()){
					pinyin = cursor.getString(0);
				}
				cursor.close();
			}
			// -1 is the index every seeded common-list row carries, so the name drops out of the
			// top-list ordering.
			values.put("_index", -1);
			if("".equals(pinyin)){
				values.put("_type", 3);
			}else{
				values.put("_type", 2);
			}
			database.update("express", values, "_name = ?", new String[]{String.valueOf(name)});
		}
	}
	
	/**
	 * Shared row mapper. Column 0 is the name and column 1 the image path. Column 2 is read as
	 * pinyin only when needPinyin is set, because only the common-list queries select a third
	 * column. Returns an empty list when there is no handle.
	 */
	private List<ExpressBaseInfo> getExpressList(String sql, String[] args, boolean needPinyin){
		List<ExpressBaseInfo> list = new ArrayList<ExpressBaseInfo>();
		if(null == database)
			return list;
		Cursor cursor = database.rawQuery(sql, args);
		while(cursor.moveToNext()){
			ExpressBaseInfo info = new ExpressBaseInfo();
			info.setCompanyName(cursor.getString(0));
			info.setImageUrl(cursor.getString(1), 2, true);
			if(needPinyin){
				info.setPinyin(cursor.getString(2));
			}
			list.add(info);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns visible type-1 rows in stored _index order, which is the order updateTopExpress
	 * appends to.
	 */
	public List<ExpressBaseInfo> getTopExpress(){
		String sql = "select _name, _img from express where _type = 1 and _valid = 1 order by _index asc";
		return getExpressList(sql, null, false);
	}
	
	/**
	 * The name matches the keyword anywhere ("%k%"), but pinyin must start with it ("k%").
	 * SQLite's LIKE ignores ASCII case, so "zh" and "Zh" find the same pinyin prefixes. An empty
	 * keyword matches every visible top-list row.
	 */
	public List<ExpressBaseInfo> getTopExpress(String keywords){
		String sql = "select _name, _img from express where _type = 1 and _valid = 1 " +
				"and (_name like ? or _pinyin like ?) order by _index asc";
		return getExpressList(sql, new String[]{"%" + keywords + "%", keywords + "%"}, false);
	}
	
	/**
	 * Common rows are sorted by pinyin text, since every seeded common row shares index -1 and
	 * _index would not order them.
	 */
	public List<ExpressBaseInfo> getCommonExpress(){
		String sql = "select _name, _img, _pinyin from express where _type = 2 and _valid = 1 order by _pinyin asc";
		return getExpressList(sql, null, true);
	}
	
	/**
	 * Uses the same matching rules as the keyword top-list search, and the result also carries the
	 * pinyin.
	 */
	public List<ExpressBaseInfo> getCommonExpress(String keywords){
		String sql = "select _name, _img, _pinyin from express where _type = 2 and _valid = 1 " +
						"and (_name like ? or _pinyin like ?) order by _pinyin asc";
		return getExpressList(sql, new String[]{"%" + keywords + "%", keywords + "%"}, true);
	}
	
	/**
	 * Type 3 holds the catch-all seed row at index 1000 and any names added by updateExpressList
	 * at -1, so the added names sort ahead of the catch-all.
	 */
	public List<ExpressBaseInfo> getOtherExpress(){
		String sql = "select _name, _img from express where _type = 3 and _valid = 1 order by _index asc";
		return getExpressList(sql, null, false);
	}
	
	/**
	 * Rows added by updateExpressList have empty pinyin, so for them only the name pattern can
	 * match a non-empty keyword.
	 */
	public List<ExpressBaseInfo> getOtherExpress(String keywords){
		String sql = "select _name, _img from express where _type = 3 and _valid = 1 " +
				"and (_name like ? or _pinyin like ?) order by _index asc";
		return getExpressList(sql, new String[]{"%" + keywords + "%", keywords + "%"}, false);
	}
	
	/**
	 * Seeds the courier list. _type picks the list a row appears in (1 top, 2 common, 3 other, as
	 * the queries above read it), _valid 1 makes the row visible, and _index orders the top and
	 * other lists. Deleting first makes the seed the only content even when the table already
	 * exists.
	 */
	private void createExpressTable(SQLiteDatabase db){
		if(null == db)
			return;
		
		db.execSQL("CREATE TABLE IF NOT EXISTS express (_name varchar, _pinyin varchar, _img varchar, _valid integer, _index integer, _type integer)");
		
		
		db.execSQL("delete from express");
		// The ten type-1 rows carry indices 0 through 9, which is the order getTopExpress returns
		// them in. Every type-2 row uses -1.
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('圆通速递', 'YuanTongSuDi', '/pac_images/yto.jpg', 1, 2, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('汇通快运', 'HuiTongKuaiYun', '/pac_images/ht.jpg', 1, 8, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('韵达快运', 'YunDaKuaiYun', '/pac_images/yunda.jpg', 1, 5, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('速尔快递', 'SuErKuaiDi', '/pac_images/suer.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('优速快递', 'YouSuKuaiDi', '/pac_images/uc.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('EMS', 'EMS', '/pac_images/ems.jpg', 1, 1, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('FedEx', 'FedEx', '/pac_images/fedex.jpg', 1, 9, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('快捷速递', 'KuaiJieSuDi', '/pac_images/kjsd.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('全峰快递', 'QuanFengKuaiDi', '/pac_images/qfkd.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('龙邦速递', 'LongBangSuDi', '/pac_images/longbang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('顺丰速运', 'ShunFengSuYun', '/pac_images/sf.jpg', 1, 0, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('中通速递', 'ZhongTongSuDi', '/pac_images/zto.jpg', 1, 6, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('申通快递', 'ShenTongKuaiDi', '/pac_images/sto.jpg', 1, 3, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('宅急送', 'ZhaiJiSong', '/pac_images/zjs.jpg', 1, 4, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('圣安物流', 'ShengAnWuLiu', '/pac_images/shengan.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('明亮物流', 'MingLiangWuLiu', '/pac_images/mingliang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('新邦物流', 'XinBangWuLiu', '/pac_images/xinbang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('AAE中国', 'AAEZhongGuo', '/pac_images/aae.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('安信达', 'AnXinDa', '/pac_images/anxindakuaixi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('安捷快递', 'AnJieKuaiDi', '/pac_images/anjie.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('百福东方', 'BaiFuDongFang', '/pac_images/baifudongfang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('BHT中国', 'BHTZhongGuo', '/pac_images/bht.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('创一快递', 'ChuangYiKuaiDi', '/pac_images/chuangyi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('长通物流', 'ChangTongWuLiu', '/pac_images/changtong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('城市之星', 'ChengShiZhiXing', '/pac_images/chengshizhixing.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('城联速递', 'ChengLianSuDi', '/pac_images/chenglian.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('传志快运', 'ChuanZhiKuaiYun', '/pac_images/chuanzhi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('DHL中国', 'DHLZhongGuo', '/pac_images/dhl.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('大田物流', 'DaTianWuLiu', '/pac_images/datianwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('D速快递', 'DSuKuaiDi', '/pac_images/dsukuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('德邦物流', 'DeBangWuLiu', '/pac_images/debangwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('东方快递', 'DongFangKuaiDi', '/pac_images/dongfang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('DPEX中国', 'DPEXZhongGuo', '/pac_images/dpex.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('递四方', 'DiSiFang', '/pac_images/disifang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('飞邦物流', 'FeiBangWuLiu', '/pac_images/feibang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('飞康达', 'FeiKangDa', '/pac_images/feikangda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('飞豹快递', 'FeiBaoKuaiDi', '/pac_images/feibao.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('丰达快递', 'FengDaKuaiDi', '/pac_images/fengda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('飞远传媒', 'FeiYuanChuanMei', '/pac_images/feiyuan.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('凤凰快递', 'FengHuangKuaiDi', '/pac_images/fenghuang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('广东邮政', 'GuangDongYouZheng', '/pac_images/guangdongyouzhengwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('恒路物流', 'HengLuWuLiu', '/pac_images/hengluwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('海盟物流', 'HaiMengWuLiu', '/pac_images/haimeng.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('海红网送', 'HaiHongWangSong', '/pac_images/haihong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('海外环球', 'HaiWaiHuanQiu', '/pac_images/haiwaihuanqiu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('急先达', 'JiXianDa', '/pac_images/jixianda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('加运美', 'JaiYunMei', '/pac_images/jiayunmeiwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('嘉里大通', 'JiaLiDaTong', '/pac_images/jialidatong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('佳怡物流', 'JiaYiWuLiu', '/pac_images/jiayiwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('佳吉快运', 'JiaJiKuaiYun', '/pac_images/jiajiwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('西安聚信', 'XiAnJuXin', '/pac_images/juxin.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('晋越快递', 'JinYueKuaiDi', '/pac_images/jinyuekuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('金大物流', 'JinDaWuLiu', '/pac_images/jinda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('京广速递', 'JinGuangSuDi', '/pac_images/jinguangsudikuaijian.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('跨越速运', 'KuaYueSuYun', '/pac_images/kuayue.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('康力物流', 'KangLiWuLiu', '/pac_images/kangli.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('联昊通', 'LianHaoTong', '/pac_images/lianhaowuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('立即送', 'LiJiSong', '/pac_images/lijisong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('乐捷递', 'LeJieDi', '/pac_images/lejiedi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('蓝镖快递', 'LanBiaoKuaiDi', '/pac_images/lanbiaokuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('门对门', 'MenDuiMen', '/pac_images/menduimen.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('能达快递', 'NengDaKuaiDi', '/pac_images/nengda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('如风达', 'RuFengDa', '/pac_images/rufengda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('盛丰物流', 'ShengFengWuLiu', '/pac_images/shengfengwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('盛辉物流', 'ShengHuiWuLiu', '/pac_images/shenghuiwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('上大物流', 'ShangDaWuLiu', '/pac_images/shangda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('三态速递', 'SanTaiSuDi', '/pac_images/santaisudi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('速来达', 'SuLaiDa', '/pac_images/sulaida.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('赛澳递', 'SaiAoDi', '/pac_images/saiaodi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('天地华宇', 'TianDiHuaYu', '/pac_images/tiandihuayu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('通和天下', 'TongHeTianXia', '/pac_images/tonghetianxia.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('腾讯达', 'TengXunDa', '/pac_images/tengxunda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('通成物流', 'TongChengWuLiu', '/pac_images/tongcheng.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('TNT中国', 'TongChengWuLiu', '/pac_images/tnt.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('OCS中外运', 'OCSZhongWaiYun', '/pac_images/ouxiaisi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('平安达', 'PingAnDa', '/pac_images/pinganda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('配思速递', 'PeiSiSuDi', '/pac_images/peisi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('全际通', 'QuanJiTong', '/pac_images/quanjitong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('全日通', 'QuanRiTong', '/pac_images/quanritongkuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('全晨快递', 'QuanChenKuaiDi', '/pac_images/quanchenkuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('全一快递', 'QuanYiKuaiDi', '/pac_images/quanyikuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('微特派', 'WeiTePai', '/pac_images/weitepai.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('伍圆速递', 'WuYuanSuDi', '/pac_images/wuyuan.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('伟邦速递', 'WeiBangSuDi', '/pac_images/weibang.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('万家物流', 'WanJiaWuLiu', '/pac_images/wanjiawuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('信丰物流', 'XinFengWuLiu', '/pac_images/xinfengwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('鑫飞鸿', 'XinFeiHong', '/pac_images/xinhongyukuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('远成物流', 'YuanChengWuLiu', '/pac_images/yuanchengwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('一邦速递', 'YiBangSuDi', '/pac_images/yibangwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('元智捷诚', 'YuanZhiJieCheng', '/pac_images/yuanzhijiecheng.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('源安达', 'YuanAnDa', '/pac_images/yuananda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('亚风速递', 'YaFengSuDi', '/pac_images/yafengsudi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('源伟丰', 'YuanWeiFeng', '/pac_images/yuanweifeng.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('原飞航', 'YuanFeiHang', '/pac_images/yuanfeihangwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('运通快递', 'YunTongKuaiDi', '/pac_images/yuntongkuaidi.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('银捷速递', 'YinJieSuDi', '/pac_images/yinjie.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('越丰物流', 'YueFengWuLiu', '/pac_images/yuefengwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('一统飞鸿', 'YiTongFeiHong', '/pac_images/yitongfeihong.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('忠信达', 'ZhongXinDa', '/pac_images/zhongxinda.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('中铁快运', 'ZhongTieKuaiYun', '/pac_images/zhongtiewuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('中邮物流', 'ZhongYouWuLiu', '/pac_images/zhongyouwuliu.jpg', 1, -1, 2)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('芝麻开门', 'ZhiMaKaiMen', '/pac_images/zhimakaimen.jpg', 1, -1, 2)");
		// The catch-all row is type 3 with empty pinyin and index 1000. It sorts after other-list
		// names added later at -1, and a non-empty pinyin prefix search never matches it.
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('其他', '', '/pac_images/other.jpg', 1, 1000, 3)");
		// These two rows are the ones updateExpress17 deletes and re-inserts with the same values,
		// so both paths leave the same two rows.
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('天天快递', 'TianTianKuaiDi', '/pac_images/tt.jpg', 1, 7, 1)");
		db.execSQL("INSERT INTO express (_name, _pinyin, _img, _valid, _index, _type) VALUES ('闽盛快递', 'MinShengKuaiDi', '/pac_images/minsheng.jpg', 1, -1, 2)");
	}
	
	/**
	 * Seeds a two-level category list: each row pairs one top-level id and name with one sub id
	 * and label. There is no delete first, which is why onUpgrade drops the table before calling
	 * this. The ids are inserted as quoted text, and the columns' integer affinity stores them as
	 * integers, so the ranges in getMainCategorys compare them as numbers.
	 */
	private void createCategoryTable(SQLiteDatabase db){
		if(null == db)
			return;
		
		//分类表
		db.execSQL("CREATE TABLE IF NOT EXISTS category (main_id integer, main_name varchar, sub_id integer, sub_name varchar)");
				
		//精品名烟
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '600','精品名烟','598','中华 芙蓉王 白沙' )");
		//特色名酒
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '602','特色名酒','598','茅台 五粮液 洋河' )");
		//其他
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1829','其他防伪','598','其他' )");

		// The rows for main ids 606 to 628 all share sub id 604, and the three rows above all
		// share 598. For these groups sub_id does not identify a single row, so getCategoryName
		// breaks the tie by main id.
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '606','中枢神经','604','癫痫 抑郁症 帕金森' )");
		//其他用药
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '608','其他用药','604','鼻炎 中耳炎 角膜炎' )");
		//呼吸系统
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '610','呼吸系统','604','支气管 哮喘 气管炎' )");
		//妇科
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '612','妇科用药','604','贫血 痛经 避孕' )");
		//心脑血管
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '614','心脑血管','604','中风 高血压 冠心病' )");
		//泌尿系统
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '616','泌尿系统','604','糖尿病 肾炎 膀胱炎' )");
		//清热解毒
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '618','清热解毒','604','扁桃体 清热 解毒' )");
		//皮肤
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '620','皮肤用药','604','皮炎 痤疮 皮炎湿疹' )");
		//维矿物质
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '622','维矿物质','604','补钙 维生素 微量元素' )");
		//肝胆胰
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '624','肝胆胰类','604','肝炎 脂肪肝 胆结石' )");
		//胃肠
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '626','胃肠疾病','604','胃痛 便秘 消化不良' )");
		//感冒
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '628','解热镇痛','604','感冒 咳嗽 头疼')");
			
		//食品饮料	
		//饮料
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','651','饮料' )");
		//零食
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','665','零食' )");
		//糕点
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','683','饼干糕点' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','693','糖果' )");
		//乳制品
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','705','乳制品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','723','其他食品' )");
		//粮油杂货
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','729','粮油杂货' )");
		//冷冻类
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','781','冷冻冷藏' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','795','咖啡冲饮' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','819','酒' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','837','茶叶' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '649','食品饮料','851','营养品' )");
		
		//家居百货	
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','865','五金配饰眼镜' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','907','运动用具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','949','园艺宠物' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','977','箱包皮具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1009','收纳洗晒' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1035','时尚家具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1053','汽车用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1069','内衣及服饰配件' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1089','家纺及日用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1121','床上用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1147','办公设备及文具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '863','家居百货','1203','其他百货' )");
		
		//母婴玩具
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1209','母婴用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1213','母婴护理' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1221','母婴食品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1229','尿布湿巾' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1233','玩具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1251','奶粉' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1207','母婴玩具','1341','尿布' )");
		
		//厨卫清洁
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1393','纸制品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1409','一次性用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1429','卫浴用品' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1449','清洁用具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1469','驱虫清洁洗衣' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1517','锅具壶具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1547','厨房收纳搁置' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1569','餐具水具及配件' )");
		// Sub id 1827 here and 1825 under 1633 are the catch-all entries of their groups.
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1391','厨卫清洁','1827','其他' )");
		
		//服装鞋帽
		//服装
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1623','服装鞋帽','1625','服装' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1623','服装鞋帽','1629','鞋帽' )");
		
		//美容护理
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1635','香氛' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1645','洗发护发' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1657','身体护理' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1679','女性护理' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1689','男士护理' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1699','面部护肤' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1721','美容工具' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1761','口腔护理' )");
		//成人保健
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1775','成人保健' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1779','彩妆' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1633','美容护理','1825','其他' )");
		
		//家用电器
		//大家电
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1799','家用电器','1801','大家电' )");
		//小家电
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1799','家用电器','1805','小家电' )");
		//通讯
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1799','家用电器','1809','通讯电器' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1799','家用电器','1813','数码电器' )");
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '1799','家用电器','1817','配件' )");
		
		//图书音像
		//图书
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '642','图书音像','1820','图书' )");
		// Sub id 1824 is seeded twice, under main 642 and again under 643 below, so
		// getCategoryName needs the main id to pick between them.
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '642','图书音像','1822','期刊' )");
		//音像
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '642','图书音像','1824','音像' )");

		//农副产品
		//生鲜
		db.execSQL("INSERT INTO category ( main_id, main_name, sub_id, sub_name ) VALUES ( '643','农副产品','1824','水果 蔬菜 生鲜 肉类 蛋类' )");

	}
	
	/**
	 * Creates a small key-value table keyed by _type, with two seeded slots that start at '0'.
	 * setData only updates existing rows, so these two seeded types are the only keys it can
	 * change.
	 */
	private void createWcctmpTable(SQLiteDatabase db){
		if(null == db)
			return;
		String wcctmpTable = "CREATE TABLE IF NOT EXISTS wcc_tmp ( _data varchar, _type varchar)";
		db.execSQL(wcctmpTable);
		String insertwcctmp = "INSERT INTO wcc_tmp ( _data, _type) VALUES ( '0', 'wcc')";
		db.execSQL(insertwcctmp);
		insertwcctmp = "INSERT INTO wcc_tmp ( _data, _type) VALUES ( '0', 'sina')";
		db.execSQL(insertwcctmp);
	}

	/**
	 * Seeds the fixed mall id and name pairs listed in the comment below. Like the category seed,
	 * it does not delete first, so onUpgrade drops the table before calling it.
	 */
	private void createMallTable(SQLiteDatabase db){
		if(null == db)
			return;

		String mallTable = "CREATE TABLE IF NOT EXISTS wcc_mall (mall_name varchar,mall_id integer)";
		db.execSQL(mallTable);
		//1沃尔玛2家乐福4卜蜂莲花9好又多17大润发18易买得23欧尚24世纪联华30麦德龙36屈臣氏101人人乐269百佳304华润万家306乐天玛特344万宁
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '沃尔玛', '1')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '家乐福', '2')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '卜蜂莲花', '4')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '好又多', '9')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '大润发', '17')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '易买得', '18')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '欧尚', '23')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '世纪联华', '24')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '麦德龙', '30')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '屈臣氏 ', '36')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '人人乐', '101')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '百佳', '269')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '华润万家', '304')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '乐天玛特 ', '306')";
		db.execSQL(mallTable);
		mallTable = "INSERT INTO wcc_mall ( mall_name, mall_id) VALUES ( '万宁', '344')";
		db.execSQL(mallTable);
		
	}
	
	/**
	 * Closes the framework's cached handle first, then the handle held in the database field, and
	 * clears instance so the next getInstance reopens the file. A caller still holding this object
	 * holds a helper whose handles are closed.
	 */
	@Override
	public void close(){
		super.close();
		if(null != database){
			database.close();
		}
		instance = null;
	}
	

	/*
	 * 设置SinaWcc卡号seqID
	 */
	public void setData(String data,String type){
		
		// A null value or type is ignored. For a type with no seeded row, the update changes
		// nothing and no row is added.
		if(null == data || null == type)
			return;
		
		ContentValues values = new ContentValues();
		values.put("_data", data);
		
		if(null != database)
			database.update("wcc_tmp", values, "_type=?", new String[]{type});
	}
	
	/**
	 * Column 0 of wcc_tmp is _data, so select * yields the stored value first. A type with no row
	 * returns "".
	 */
	public String getData(String type){
		String result = "";
		
		String sql = "select * from wcc_tmp where _type = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(type)});
		if(cursor.moveToNext()){
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	/** 得到扫描历史记录 
	 * @return 扫描历史列表 **/
	public ListPageAble<CommodityInfo> getScanHists() {
		// If anything inside throws, the exception is printed and the holder is returned without
		// setObjects having been called.
		ListPageAble<CommodityInfo> Scans = new ListPageAble<CommodityInfo>();;
		try {
			List<CommodityInfo> list = new ArrayList<CommodityInfo>();
			
			// Grouping by _barcode yields one row per barcode, and HAVING count(*) >= 1 holds for
			// every group, so it filters nothing. _scantime is text, so "newest first" holds only
			// as far as the stored strings sort in time order.
			String sql = "select * from scanhist group by _barcode having count(*) >= 1 order by _scantime desc limit " + HistLimit;

			if(null != database){
				Cursor cursor = database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					CommodityInfo info = new CommodityInfo();
					list.add(info);
					// Columns are read by position, following the scanhist creation order: 0
					// _pkid, 1 _barcode, 2 _imgurl, 3 _lowprice, 4 _highprice, 5 _scantime, 6
					// _name.
					info.setPkid(cursor.getString(0));
					info.setBarcode(cursor.getString(1));
					info.setScanTime(cursor.getString(5));
					info.setName(cursor.getString(6));
					info.setIntLowerPrice(cursor.getString(3));
					info.setIntHigherPrice(cursor.getString(4));
					// The image column holds all urls joined with "@" by putScanHist; for example,
					// "a@b" becomes ["a", "b"]. A stored empty string comes back as one empty
					// entry, because split returns the whole input when there is no separator.
					if(cursor.getString(2) != null){
						String[] tmp = cursor.getString(2).split("@");
						int size = tmp.length;
						List<String> urls = new ArrayList<String>();
						for(int i = 0; i < size; i++){
							urls.add(tmp[i]);
						}
						info.setImageUrl(urls, true);
					}
				}
				cursor.close();
			}
			Scans.setObjects(list);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Scans;
	}

	/**添加扫描历史记录 
	 * @param info 要添加的扫描历史信息  **/
	public void putScanHist(CommodityInfo info) {

		// Upserts by barcode: the update runs first, and insert runs only when no row had that
		// barcode. Repeated scans therefore refresh one row instead of adding duplicates.
		try {
			if(null == database || null == info){
				return;
			}
			
			ContentValues values = new ContentValues();
			List<String> urls = info.getImageUrls();
			// A null url list leaves _imgurl out, so an update keeps the old images. An empty list
			// stores "". Example: ["a", "b", "c"] is stored as "a@b@c".
			if(urls != null){
				String url = "";
				int len = urls.size();
				if(len > 0){
					url = urls.get(0);
				}
				for(int ui = 1; ui < len; ui++){
					url += "@" + urls.get(ui);
				}
				values.put("_imgurl", url);
			}
			
			// A price of "000" is left out of the values. An update then keeps the stored price,
			// and an insert leaves the column null.
			if(!"000".equals(info.getIntLowerPrice())){
				values.put("_lowprice", info.getIntLowerPrice());
			}
			if(!"000".equals(info.getIntHigherPrice())){
				values.put("_highprice", info.getIntHigherPrice());
			}
			values.put("_scantime", info.getScanDate());
			values.put("_pkid", info.getPkid());
			values.put("_barcode", info.getBarcode());
			// The name is written only when Validator accepts it, so a later scan without a usable
			// name keeps the earlier one.
			if(Validator.isEffective(info.getName()))
				values.put("_name", info.getName());

			int row = 0;
			if(null != database){
				row = database.update("scanhist", values, "_barcode = ?", new String[]{String.valueOf(info.getBarcode())});
			}
			if(row <= 0 && null != database){
				database.insert("scanhist", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定条码的扫描历史
	 * @param DeleteIds
	 */
	public void deleteScanHist(ArrayList<String> DeleteIds) {
		
		// Removes every row with each given barcode inside one transaction, so an exception
		// part-way rolls back the earlier deletes too. An empty list has no effect.
		if(null == database || null == DeleteIds)
			return;
		
		database.beginTransaction();
		
		try{
			for(String id : DeleteIds){
				database.execSQL("delete from scanhist where _barcode = ?", new Object[]{id});
				
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database != null)
				database.endTransaction();
		}
	}

	
	/** 得到搜索历史记录 
	 * @return 搜索历史列表 **/
	public ListPageAble<HotKeyItemInfo> getSearchHists() {
		// Returns one row per _searchid, at most HistLimit rows, ordered by the _searchtime text.
		ListPageAble<HotKeyItemInfo> Searchs = new ListPageAble<HotKeyItemInfo>();;
		List<HotKeyItemInfo> list = new ArrayList<HotKeyItemInfo>();
		
		String sql = "select * from searchhist group by _searchid having count(*) >= 1 order by _searchtime desc limit " + HistLimit;

		if(null != database){
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				HotKeyItemInfo info= new HotKeyItemInfo();
				list.add(info);
				// Column 0 is _searchid, so reading starts at 1 and walks _keyword, _type,
				// _searchtime, _count, _arg1, _arg2 and _arg3 in table order.
				int count = 1;
				info.setHotKey(cursor.getString(count));
				count++;
				info.setKeyType(cursor.getString(count));
				count++;
				info.setSearchTime(cursor.getString(count));
				count++;
				// _count is stored as text and converted back with DataConverter.parseInt.
				info.setCount(DataConverter.parseInt(cursor.getString(count)));
				count++;
				info.setMainCategoryId(cursor.getString(count));
				count++;
				info.setSubCategoryId(cursor.getString(count));
				count++;
				info.setArg3(cursor.getString(count));
				count++;
				// For commodity keywords, _arg1 and _arg2 are read as the main and sub category ids.
				if(HotKeyInfo.isCommodityType(info.getKeyType())){
					info.setDescription(getCategoryName(info.getMainCategoryId(), info.getSubCategoryId()));
				}
			}
			cursor.close();
		}
		Searchs.setObjects(list);
		return Searchs;
	}

	/**添加搜索历史记录 
	 * @param info 要添加的搜索历史信息  **/
	public void putSearchHist(HotKeyItemInfo info) {
		// Upserts by search id: update first, then insert with _searchid added only when no row
		// matched. The id column is never rewritten on an existing row.
		if(null == database || null == info)
			return;
	
		ContentValues values = new ContentValues();
	
		values.put("_keyword", info.getHotKey());
		// The key type is put as an Integer; the varchar column's text affinity stores it as text,
		// which getSearchHists reads back with getString.
		values.put("_type", Integer.valueOf(info.getKeyType()));
		values.put("_searchtime", info.getSearchDate());
		values.put("_count", info.getCount());
		values.put("_arg1", info.getMainCategoryId());
		values.put("_arg2", info.getSubCategoryId());
		values.put("_arg3", info.getArg3());
		String searchId = info.getId();
		
		int row = 0;
	
		row = database.update("searchhist", values, "_searchid = ?", new String[]{String.valueOf(searchId)});
		if(row <= 0){
			values.put("_searchid", searchId);
			database.insert("searchhist", null, values);
		}
	
	}

	/**
	 * 删除指定id
	 * @param DeleteIds
	 */
	public void deleteSearchHist(ArrayList<String> DeleteIds) {
		
		// Uses the same all-or-nothing transaction as deleteScanHist, keyed on _searchid.
		if(null == database || null == DeleteIds)
			return;
		
		database.beginTransaction();
		
		try{
			for(String id : DeleteIds){
				database.execSQL("delete from searchhist where _searchid = ?", new Object[]{id});
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database){
				database.endTransaction();
			}
		}
		
	}

	/** 得到查快递历史记录 
	 * @return 快递历史列表 **/
	public ListPageAble<ExpressInfo> getExpressHists() {
		// Returns one row per _expressid, newest _searchtime text first, capped at HistLimit.
		ListPageAble<ExpressInfo> Expresses = new ListPageAble<ExpressInfo>();;
		List<ExpressInfo> list = new ArrayList<ExpressInfo>();
		
		String sql = "select * from expresshist group by _expressid having count(*) >= 1 order by _searchtime desc limit " + HistLimit;

		if(null != database){
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				ExpressInfo info = new ExpressInfo();
				list.add(info);
				// Reads _expressid (0) and _name (1), then skips _imgurl (2) to read _searchtime
				// (3), which leaves count at 4. count-2 then points back at the image column.
				int count = 0;
				info.setExpressId(cursor.getString(count));
				count++;
				info.setCompanyName(cursor.getString(count));
				count++;
				count++;
				info.setExpressTime(cursor.getString(count));
				count++;
				if(cursor.getString(count-2) != null){
					String[] tmp = cursor.getString(count-2).split("@");
					int size = tmp.length;
					List<String> urls = new ArrayList<String>();
					for(int i = 0; i < size; i++){
						urls.add(tmp[i]);
					}
					info.setImageUrl(urls, true);
				}
			}
			cursor.close();
		}
		Expresses.setObjects(list);
		return Expresses;
	}

	/**添加查快递历史记录 
	 * @param info 要添加的快递历史信息  **/
	public void putExpressHist(ExpressInfo info) {
		// Upserts keyed on _expressid, in the same way as putSearchHist.
		if(null == database || null == info)
			return;

		ContentValues values = new ContentValues();

		values.put("_expressid", info.getExpressId());
		values.put("_name", info.getCompanyName());
		// Image urls are packed with "@" as in putScanHist. A null list leaves the stored images
		// unchanged on update.
		List<String> urls = info.getImageUrls();
		if(urls != null){
			String url = "";
			int size = urls.size();
			if(size > 0){
				url = urls.get(0);
			}
			for(int i = 1; i < size; i++){
				url += "@" + urls.get(i);
			}
			values.put("_imgurl", url);
		}

		values.put("_searchtime", info.getExpressDate());

		int row = 0;

		row = database.update("expresshist", values, "_expressid = ?", new String[]{String.valueOf(info.getExpressId())});
		if(row <= 0){
			values.put("_expressid", info.getExpressId());
			database.insert("expresshist", null, values);
		}


	}

	/**
	 * 删除指定id
	 * @param DeleteIds
	 */
	public void deleteExpressHist(ArrayList<String> DeleteIds) {
		// All-or-nothing delete by express id, like the other history deletes.
		if(null == database || null == DeleteIds)
			return;

		database.beginTransaction();		

		try{
			for(String id : DeleteIds){
				database.execSQL("delete from expresshist where _expressid = ?", new Object[]{id});
			}

			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database){
				database.endTransaction();
			}
		}
	}

	/** 通过city_id、mall_id查询
	 *  @param CityId
	 *  @param MallId
	 *  @return 各门店，格式为 名称@id **/
	public List<String> getStoresByCityAndMall(String CityId, String MallId){
		// Each store comes back as name@id, the packed form addStoresByCityAndMall splits; a row
		// named X with id 12 gives "X@12". The text arguments compare numerically against the
		// integer city_id and mall_id columns through their affinity.
		String sql = "select store_name, store_id from wcc_store where city_id = ? and mall_id = ?";
		List<String> list = new ArrayList<String>();
		if(null != database){
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(CityId), String.valueOf(MallId)});
			while(cursor.moveToNext()){
				String mall = cursor.getString(0) + "@" + cursor.getString(1);
				list.add(mall);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Inserts without checking for existing rows, so adding the same list twice stores each store
	 * twice.
	 */
	public void addStoresByCityAndMall(String CityId, String MallId, List<String> list){
		if(null == list || null == database)
			return;

		database.beginTransaction();		

		try{
			ContentValues values = new ContentValues();
			for(String s : list){
				try{
					// Example: "X@12" splits into name "X" and id "12". An entry with no "@"
					// passes the name check, then strs[1] throws; the inner catch skips only that
					// entry and the transaction continues.
					String strs[] = s.split("@");
					if(Validator.isEffective(strs[0])){
						values.clear();
						values.put("city_id", CityId);
						values.put("mall_id", MallId);
						values.put("store_name", strs[0]);
						values.put("store_id", strs[1]);
						database.insert("wcc_store", null, values);
					}
				}catch(Exception e){}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database){
				database.endTransaction();
			}
		}
	}

	/**
	 * 清除商圈数据
	 */
	public void clearAllLandMarks(String city_id){
		// Removes one city's landmark rows. Any exception is swallowed, so the caller cannot tell
		// whether rows were removed.
		String sql = "delete from landmark where city_id = ?";
		try{
			database.execSQL(sql, new Object[]{city_id});
		}catch(Exception e){}
	}
	
	/**
	 * 判断该城市的商圈列表是否存在
	 * @param city_id
	 * @return
	 */
	public boolean isLandMarksExist(String city_id){
		// Count(*) always returns exactly one row, so the loop reads it once. The result is false
		// when the city has no rows or there is no handle.
		String sql = "select Count(*) from landmark where city_id = ?";
		int count = 0;
		if(null != database){
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(city_id)});
			while(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
			cursor.close();
			if(count <= 0){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * 将商圈数据插入到数据库
	 * @param info
	 * @param city_id
	 */
	public void addLandMarkInfo(LandMarkInfo info, String city_id){
		// Writes one row per landmark in info, each tagged with city_id and with the first
		// district's id and name; districts after index 0 are not read. Nothing is written when
		// info has no districts. Existing rows for the city are not removed; clearAllLandMarks
		// does that.
		if(null == info)
			return;
		
		int districtnums = info.getDistrictsSize();
		if(districtnums <= 0)
			return;
			
		LandMarkItemInfo district = info.getDistrictItem(0);
		int landmarksnum = info.getLandMarksSize();
		ContentValues values = new ContentValues();
		database.beginTransaction();
		
		try{
			for(int i = 0; i < landmarksnum; i++){
				// A failure on one landmark is swallowed, so the remaining landmarks still go in
				// within the same transaction.
				try{
					LandMarkItemInfo landmark = info.getLandMarkItem(i);
					values.clear();
					values.put("city_id", city_id);
					values.put("district_id", district.getId());
					values.put("district_name", district.getName());
					values.put("landmark_id", landmark.getId());
					values.put("landmark_name", landmark.getName());
					database.insert("landmark", null, values);	
				}catch(Exception e){}
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database != null){
				database.endTransaction();
			}
		}
	}
	
	/**
	 * 获得子分类列表
	 * @param main_id -1 代表所有分类
	 * @return
	 */
	public List<IdNameItemInfo> getSubCategorys(String main_id){
		// main_id "-1" returns every row's sub id and name. Any other value filters by that
		// top-level id, which compares as a number through the column's integer affinity. Example:
		// "649" returns the twelve rows seeded under 649.
		String sql;
		String[] args = null;
		if("-1".equals(main_id)){
			sql = "select sub_id, sub_name from category";
		}else{
			sql = "select sub_id, sub_name from category where main_id = ?";
			args = new String[]{String.valueOf(main_id)};
		}
		List<IdNameItemInfo> categorys = new ArrayList<IdNameItemInfo>();
		if(null != database){
		
			Cursor cursor = database.rawQuery(sql, args);
			while(cursor.moveToNext()){
				IdNameItemInfo info = new IdNameItemInfo();
				int count = 0;
				info.setId(cursor.getString(count));
				count++;
				info.setName(cursor.getString(count));
				count++;
				categorys.add(info);
			}
			cursor.close();
		}
		return categorys;
	}
	
	/**
	 * 获得一级分类
	 * @param Type 分类组别
	 * @return 一级分类列表
	 */
	public List<IdNameItemInfo> getMainCategorys(String Type){
		// Builds a where clause from numeric ranges over the seeded top-level ids. "1" keeps ids
		// from 642 up except 1829 (642, 643, 649, 863, 1207, 1391, 1623, 1633, 1799). "2" keeps
		// 604 to 641, which covers 606 to 628. "3" keeps 598 to 603 plus 1829 (600, 602, 1829).
		// Any other Type adds no filter and lists all.
		String where = "";
		//普通商品
		if("1".equals(Type)){
			where = " where main_id >= 642 and main_id != 1829";
		}
		//药品
		else if("2".equals(Type)){
			where = " where main_id >= 604 and main_id < 642 ";
		}
		//烟酒及其他防伪
		else if("3".equals(Type)){
			where = " where (main_id >= 598 and main_id < 604) or main_id = 1829";
		}
		
		// GROUP BY main_id folds the sub rows of each top-level category into one result row. All
		// rows of a group carry the same main_name, so the name returned is that one.
		String sql = "select main_id, main_name from category " + where + " group by main_id";
		List<IdNameItemInfo> categorys = new ArrayList<IdNameItemInfo>();
		if(null != database){
		
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				IdNameItemInfo info = new IdNameItemInfo();
				int count = 0;
				info.setId(cursor.getString(count));
				count++;
				info.setName(cursor.getString(count));
				count++;
				categorys.add(info);
			}
			cursor.close();
		}
		return categorys;
	}
	
	/**
	 * 通过分类id，获得分类名字
	 * @param mainCate_id
	 * @param subCate_id
	 * @return
	 */
	 public String getCategoryName(String mainCate_id, String subCate_id){
			
			String sql = "";
			String[] args = null;
			
			// With a sub id, rows having that sub id are sorted so the one whose main id equals
			// mainCate_id comes first: (main_id = ?) is 1 for a match and 0 otherwise, and
			// descending order puts 1 first. Example: sub "1824" with main "643" returns the 643
			// row, and with main "642" the other row. Without a usable sub id, the top-level name
			// is looked up instead.
			if(Validator.isEffective(subCate_id)){
				sql = "select sub_name from category where sub_id = ? order by (main_id = ?) desc";
				args = new String[]{String.valueOf(subCate_id), String.valueOf(mainCate_id)};
			}else if(Validator.isEffective(mainCate_id)){
				sql = "select main_name from category where main_id = ? group by main_id";
				args = new String[]{String.valueOf(mainCate_id)};
			}
			
			String result = null;
			
			// When neither id is usable, sql stays "" and null is returned without running a
			// query.
			if(null != database && !"".equals(sql)){ 
				Cursor cursor = database.rawQuery(sql, args);
				
				try{
					// With no matching row, moveToNext is false and getString throws. The catch
					// leaves result null, so null means not found.
					cursor.moveToNext();
					result = cursor.getString(0);
					
				}catch(Exception e){
				}
				cursor.close();
			}
			return result;
			
		}

	/**
	 * 获得对应用户的所有地址列表
	 * @param urid
	 * @return
	 */
	 public List<SimpleContactInfo> getAddress(String urid){
		// Returns the user's saved contacts sorted by name. Each one gets urid as its id, matching
		// addAddress, which writes getId() into _urid.
		String sql = "select _name, _addr, _phone from useraddress where  _urid = ? order by _name";
		List<SimpleContactInfo> contacts = new ArrayList<SimpleContactInfo>();
		if(null != database){
		
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(urid)});
			while(cursor.moveToNext()){
				SimpleContactInfo info = new SimpleContactInfo();
				info.setId(urid);
				int count = 0;
				info.setName(cursor.getString(count));
				count++;
				info.setAddress(cursor.getString(count));
				count++;
				info.setPhone(cursor.getString(count));
				count++;
				contacts.add(info);
			}
			cursor.close();
		}
		return contacts;
	}
	
	/**
	 * Upserts by the contact's MD5 value: update first, then insert with _md5 added when no row
	 * had it. Errors, including a missing handle, are printed and not rethrown.
	 */
	public void addAddress(SimpleContactInfo info){
		
		if(null == info)
			return;
		
		try{
			ContentValues values = new ContentValues();

			values.put("_urid", info.getId());
			values.put("_name", info.getName());
			values.put("_addr", info.getAddress());
			values.put("_phone", info.getPhone());

			int row = 0;

			row = database.update("useraddress", values, "_md5 = ?", new String[]{String.valueOf(info.getMD5())});
			if(row <= 0){
				values.put("_md5", info.getMD5());
				database.insert("useraddress", null, values);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the one contact row with this MD5 value; errors are swallowed.
	 */
	public void deleteAddress(SimpleContactInfo info){
		if(null == info)
			return;
		try{
			database.execSQL("delete from useraddress where  _md5 = ?", new Object[]{info.getMD5()});
		}catch(Exception e){}
		
	}
	
	/**
	 * Removes every contact stored for the given user; errors are swallowed.
	 */
	public void deleteAddress(String urid){
		try{
			database.execSQL("delete from useraddress where  _urid = ?", new Object[]{urid});
		}catch(Exception e){}
		
	}

	/**
	 * 获得下载任务列表
	 * @param type
	 * @return
	 */
	public List<DownloadJobInfo> getJobs(int type){

		// type 0 lists every job, 3 lists both type 3 and type 4 rows, and any other value matches
		// exactly; rows come newest first by the stored time. Types are written by putJob and
		// updateJob: 1 to 4 for finished jobs by kind, 10 for unfinished and 11 for deleted.
		List<DownloadJobInfo> list = new ArrayList<DownloadJobInfo>();

		try{
			String sql;
			if(type == 0){
				sql = "select * from downloadjob order by time desc ";
			}else if(type == 3){
				sql = "select * from downloadjob where type = 3 or type = 4" + " order by time desc ";
			}else{
				sql = "select * from downloadjob where type = " + type + " order by time desc ";
			}

			if(null != database){

				Cursor cursor = database.rawQuery(sql, null);
				
				while(cursor.moveToNext()){
					DownloadJobInfo info = new DownloadJobInfo();
					list.add(info);
					// Column 0 is md5 and is skipped: the pre-increment reads url at 1, then
					// jobname, dir, filename, cursize and totalsize at 2 to 6.
					int count = 0;
					info.setOriUrl(cursor.getString(++count));
					info.setJobName(cursor.getString(++count));
					info.setFileRootDir(cursor.getString(++count));
					info.setFileName(cursor.getString(++count));
					info.setCurSize(cursor.getLong(++count));
					info.setTotalSize(cursor.getLong(++count));
					info.checkCurSize();
					// Every loaded job gets status 1 here. The stored status at 7 and type at 8
					// are skipped below, and time and filemd5 are read at 9 and 10.
					info.setStatus(1);
					//跳过status、type列
					++count;
					++count;
					info.setLastUpdateTime(cursor.getLong(++count));
					info.setMD5(cursor.getString(++count));
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Uses the same type filter as getJobs. The ORDER BY has no effect on the single Count(*) row.
	 */
	public int getJobsNum(int type){

		int count = 0;

		try{
			String sql;
			if(type == 0){
				sql = "select Count(*) from downloadjob order by time desc ";
			}else if(type == 3){
				sql = "select Count(*) from downloadjob where type = 3 or type = 4" + " order by time desc ";
			}else{
				sql = "select Count(*) from downloadjob where type = " + type + " order by time desc ";
			}

			if(null != database){

				Cursor cursor = database.rawQuery(sql, null);

				while(cursor.moveToNext()){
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
	 * 批量更新下载任务
	 * @param jobs
	 */
	public void updateJobs(List<DownloadJobInfo> jobs){
		// Writes each job inside one transaction without touching its type. updateJob catches its
		// own exceptions, so one failing job does not stop the others or the commit.
		if(null == database || null == jobs){
			return;
		}
		database.beginTransaction();

		try{

			for(DownloadJobInfo job : jobs){
				updateJob(job, false, false);
			}

			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database)
				database.endTransaction();
		}
	}

	/**
	 * 更新下载任务
	 * @param info
	 * @param checkType 是否同时更新类型
	 * @param deleted
	 */
	public void updateJob(DownloadJobInfo info, boolean checkType, boolean deleted){

		// Rewrites time, names, folder and sizes on the row keyed by the MD5 of the job's original
		// url bytes. url and filemd5 are left as they are, and nothing is written when no row has
		// that key.
		try{
			if(null == database || null == info){
				return;
			}

			ContentValues values = new ContentValues();

			values.put("time", info.getLastUpdateTime());
			values.put("jobname", info.getJobName());
			values.put("filename", info.getFileName());
			values.put("dir", info.getFileRootDir());
			values.put("cursize", info.getCurSize());
			values.put("totalsize", info.getTotalSize());
			

			// With checkType, a finished job that is not being deleted gets its kind, tested in
			// this order: 2 for media, 3 for document, text, image or zip, 1 when isSetupAble, 4
			// for anything else. Otherwise the type becomes 11 when deleted is set and 10 when it
			// is not.
			if(checkType){
				if(info.isFinished() && !deleted){
					if(info.isMedia()){
						values.put("type", 2);
					}else if(info.isDocument() || info.isTxt() || info.isImage() || info.isZip()){
						values.put("type", 3);
					}else if(info.isSetupAble()){
						values.put("type", 1);
					}else{
						values.put("type", 4);
					}
				}else{
					if(deleted){
						values.put("type", 11);
					}else{
						values.put("type", 10);
					}

				}
			}

			if(null != database){

				// The key is the MD5 of getOriUrl().getBytes(), the same value putJob stores in
				// md5 and deleteJob computes. All three must hash the url the same way to reach
				// the same row.
				database.update("downloadjob", values, "md5 = '" + DataConverter.getMD5(info.getOriUrl().getBytes()) + "'", null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 写入下载任务
	 * @param info
	 */
	public void putJob(DownloadJobInfo info){
		// Upserts by url hash and always sets the type: finished jobs get their kind as in
		// updateJob, unfinished ones get 10. Sizes are not written here, so a new row keeps null
		// cursize and totalsize until updateJob fills them.
		try{
			
			if(null == database || null == info){
				return;
			}

			ContentValues values = new ContentValues();

			// Wall-clock milliseconds, so getJobs lists a job put again as the newest.
			values.put("time", new Date().getTime());
			values.put("jobname", info.getJobName());
			values.put("filename", info.getFileName());
			values.put("dir", info.getFileRootDir());
			values.put("url", info.getOriUrl());
			values.put("filemd5", info.getMD5());
			if(info.isFinished()){
				if(info.isMedia()){
					values.put("type", 2);
				}else if(info.isDocument() || info.isTxt() || info.isImage() || info.isZip()){
					values.put("type", 3);
				}else if(info.isSetupAble()){
					values.put("type", 1);
				}else{
					values.put("type", 4);
				}
			}else{
				values.put("type", 10);
			}
			
			int row = 0;
			if(null != database){
				row = database.update("downloadjob", values, "md5 = '" + DataConverter.getMD5(info.getOriUrl().getBytes()) + "'", null);
			}
			if(row <= 0 && null != database){
				// md5 is added only for the insert; the update above already matched on it.
				values.put("md5", DataConverter.getMD5(info.getOriUrl().getBytes()));
				database.insert("downloadjob", null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除指定url的下载任务
	 * @param url
	 */
	public void deleteJob(String url) {
		
		if(null == database || null == url)
			return;
		
		// Deletes by the same url hash putJob stored, so the url passed here must be the one the
		// job was put with.
		database.execSQL("delete from downloadjob where md5 = '" + DataConverter.getMD5(url.getBytes()) + "'");
	}
	
	/**删除指定路径指定名字的文件
	 * @param dir
	 * @param fileName 为空时删除该路径下所有任务
	 */
	public void deleteJobByFilePath(String dir, String fileName) {

	    // Only a null fileName widens the delete to the whole folder. An empty string matches just
	    // the rows whose filename is empty.
	    if(null == database || null == dir)
	        return;

	    if(null == fileName){
            database.execSQL("delete from downloadjob where dir = ?", new Object[]{dir});
	    }else{
            database.execSQL("delete from downloadjob where dir = ? and filename = ?", new Object[]{dir, fileName});
	    }
	}
	
	/**
	 * Inserts one report row, using the record's own id as the primary key. SQLiteDatabase.insert
	 * returns -1 instead of throwing when the insert fails, so a duplicate id is dropped without
	 * an exception.
	 */
	public void addReport(WccReport record){
		try{
			ContentValues values = new ContentValues();

			values.put("_id", record.id);
			values.put("_act", record.act);
			values.put("_dobj", record.dobj);
			values.put("_iobj", record.iobj);
			values.put("_start", record.start);
			values.put("_end", record.end);
			values.put("_urid", record.urid);
			values.put("_dist", record.dist);
			values.put("_repv", record.repv);
			values.put("_cityid", record.city);
			
			database.insert("report", null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes each record by its numeric id inside one transaction, so any failure rolls back
	 * every delete in the call.
	 */
	public void deleteReport(List<WccReport> list){
		
		if(null == list)
			return;
		
		database.beginTransaction();		

		try{
			for(WccReport r : list){
				database.execSQL("delete from report where _id = " + r.id);
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != database){
				database.endTransaction();
			}
		}
	}
	
	public List<WccReport> getReportList(Context app){
		List<WccReport> list = new ArrayList<WccReport>();
		try{
	
			if(null != database){
	        	Cursor cursor = database.rawQuery("select * from report", null);
	    		while(cursor.moveToNext()){
	    			WccReport info = new WccReport(app);
	    			// count starts at -1 so the first pre-increment reads column 0. The fields
	    			// then follow the report table's creation order, from _id to _cityid.
	    			int count = -1;
	    			info.id = cursor.getLong(++count);
	    			info.act = cursor.getString(++count);
	    			info.dobj = cursor.getString(++count);
	    			info.iobj = cursor.getString(++count);
	    			info.start = cursor.getString(++count);
	    			info.end = cursor.getString(++count);
	    			info.urid = cursor.getString(++count);
	    			info.dist = cursor.getString(++count);
	    			info.repv = cursor.getString(++count);
	    			info.city = cursor.getString(++count);
	    			list.add(info);
	    		}
	    		cursor.close();
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the number of stored reports, or 0 when there is no handle or the query fails.
	 */
	public int getReportCount(){
		int count = 0;
		try{
			if(null != database){
	        	Cursor cursor = database.rawQuery("select Count(*) from report", null);
	        	if(cursor.moveToNext()){
	        		count = cursor.getInt(0);
	        	}
	        	cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return count;
	}
}
