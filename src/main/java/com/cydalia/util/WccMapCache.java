/*
 * Keeps one shared map from string keys to objects, each with a counter. put, get and free all go
 * through a single synchronized method, so the counter and the map change together.
 */
package com.cydalia.util;

import java.util.HashMap;
import java.util.Map;

public class WccMapCache {
	private final static int PUT = 0;
	private final static int GET = 1;  
	private final static int FREE = 2;
	static WccMapCache instance = null;
	
	public static synchronized WccMapCache getInstance() {
		if(instance==null)
			instance = new WccMapCache();
		return instance;
	}
	 
	private Map<String, CacheInfo> cache = new HashMap<String, CacheInfo>();
	
	
	public void put(String key, Object obj) {
		operateMap(key,PUT,obj);
	}
	
	/**
	 * Trace: a put on a new key stores the object with ref 0 and returns null. A put on an
	 * existing key keeps the old object and only raises ref, as get does. free lowers ref and
	 * drops the entry once ref goes below 0, so put then free removes it, while put, get, free,
	 * free removes it on the second free.
	 */
	private synchronized Object operateMap(String key,int operate,Object data){
		Object res = null;
		if(cache==null)
			cache = new HashMap<String, CacheInfo>();
		CacheInfo info = cache.get(key);
		if(info==null){
			if(operate==PUT){
				info = new CacheInfo();
				info.obj = data;
				info.ref = 0;
				cache.put(key, info);
			}
		}else {
			if(operate==GET || operate==PUT){
				info.ref++;
				res = info.obj;
			}else {
				info.ref--;
				if(info.ref<0)
					cache.remove(key);
			}
		}
		return res;
	}
	
	public Object get(String key) {
		return operateMap(key,GET,null);
	}
	
	public void free(String key) {
		 operateMap(key,FREE,null);
	}
	
	public synchronized void freeAll(){
		if(cache!=null)
			cache.clear();
		// The map is set to null here; the next operateMap builds a new empty one.
		cache = null;
	}
	
	private class CacheInfo {
		public Object obj;
		public int ref;
	}
}
