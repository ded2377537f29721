/*
 * Ships a prebuilt SQLite file of keywords and reads it back, using one shared open connection.
 * copyResourceFromRaw copies a raw resource to DB_PATH/DB_NAME only when that file is absent.
 * getInstance lazily builds a single helper, whose constructor opens a writable handle kept in
 * database. getHotKeys and checkHotKey query tb_hot_keyword through that handle, and close
 * releases it and clears the singleton.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "keyword.sqlite3";//存放数据库的名字  
    public static final String DB_PATH = "/data/data/com.cydalia/databases"; //存放数据库的路径   
    private static int DB_VERSION = 1;
    private SQLiteDatabase database ;
    
    private static SqliteHelper instance = null;

    /**
     * Synchronized so concurrent first calls cannot build two helpers; later calls return the same
     * object until close() resets instance.
     */
    public static synchronized SqliteHelper getInstance(Context context) {
        if (instance == null){
        	instance = new SqliteHelper(context);
        }
        return instance;
    }
	
	private SqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // onCreate is empty, so tb_hot_keyword must already exist in the file this opens; the
        // queries below depend on that.
        database = this.getWritableDatabase();
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}	
	
	@Override
    public synchronized void close(){
            super.close();
            if(database != null){
                    database.close();
            }
            // Clearing the singleton makes the next getInstance construct a new helper and reopen
            // the file.
            instance = null;
    }

	/**
	 * Reads column 0 of every row, sorted by keyword. Returns an empty list when no handle is
	 * open, and null when the query throws, for example if the table is missing.
	 */
	public List<String> getHotKeys() { 
		try {
			String sql = "select * from tb_hot_keyword order by keyword";
			List<String> list = new ArrayList<String>();
			if(database == null) return list;
			
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String keyword = cursor.getString(0); 
				list.add(keyword);
			}
			cursor.close(); 
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	public boolean checkHotKey(String key) {
		boolean ret = false;
		try {
			String sql = "select * from tb_hot_keyword where keyword=?";
			if(database == null) return ret;
			
			Cursor cursor = database.rawQuery(sql, new String[]{key});
			// One matching row is enough for true; false also covers a missing handle or a failed
			// query.
			if (cursor.moveToNext()) {
				ret = true;
			}
			cursor.close();  
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
	}
	
	public static void copyResourceFromRaw(Context con, int rawid) throws IOException{ 
		String filepath = DB_PATH + "/"+DB_NAME;
		File file = new File(filepath);
		// The copy only runs when the file is absent, so an existing database is never
		// overwritten.
		if(!file.exists()){ 
			File dir = new File(DB_PATH);
    		Process process = Runtime.getRuntime().exec("chmod 744 "+dir);
    		try {
    			process.waitFor();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
			if(!(dir.exists())){
				dir.mkdir();
			}
			InputStream is = con.getResources().openRawResource(rawid); 
			FileOutputStream fos = null;
			boolean copied = false;
			try {
				fos = new FileOutputStream(filepath);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				copied = true;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					// A failed copy deletes the partial file, so the exists() check lets the next
					// call retry.
					if (!copied) {
						file.delete();
					}
					is.close();
				}
			}
			
			// After the copy, the directory mode is set to 744.
			process = Runtime.getRuntime().exec("chmod 744 "+dir);
    		try {
    			process.waitFor();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
		}
	}
}
