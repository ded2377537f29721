/*
 * Keeps decoded bitmaps by key through SoftReferences, alongside a table of pending image requests
 * grouped by key. Bitmap actions go through operateMap under lock, and request actions go through
 * operateImageInfos under lock2, so the two tables are guarded separately. Integer constants
 * select the action for both methods. freeAll recycles each bitmap still referenced and empties
 * both tables.
 */
package com.cydalia.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.cydalia.datacenter.ImageInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class WccImageCache {

	/**
	 * Action codes passed to operateMap and operateImageInfos.
	 */
	public static final int PUT = 0;
	public static final int GET = 1;
	public static final int FREE = 2;

	public static final int GET_KEY = 3;
	public static final int GET_LIST = 4;
	public static final int UPDATE = 5;

	private Object lock = null; // 对象栅栏锁
	private Object lock2 = null;

	/**
	 * The GC may clear a bitmap under memory pressure; its key then remains with an empty
	 * reference, and GET returns null.
	 */
	private Map<String, SoftReference<Bitmap>> cache = null;

	/**
	 * imageJobQueue maps a key to every ImageInfo waiting for that image; imageJobKeyQueue holds
	 * the keys not yet handed out by GET_KEY.
	 */
	private Map<String, ArrayList<ImageInfo>> imageJobQueue = null;
	private Map<String, Integer> imageJobKeyQueue = null;

	public WccImageCache() {
		cache = new HashMap<String, SoftReference<Bitmap>>();
		imageJobQueue = new HashMap<String, ArrayList<ImageInfo>>();
		imageJobKeyQueue = new HashMap<String, Integer>();
		lock = new Object();
		lock2 = new Object();

	}

	public Bitmap putObject(String key, Bitmap obj) {
		return operateMap(key, PUT, obj);
	}

	public Bitmap getObject(String key) {
		return operateMap(key, GET, null);
	}

	public Bitmap updateObject(String key, Bitmap obj) {
		return operateMap(key, UPDATE, obj);
	}

	public void freeObject(String key) {
		operateMap(key, FREE, null);
	}

	private Bitmap operateMap(String key, int action, Bitmap data) {
		synchronized (lock) {
			SoftReference<Bitmap> obj = cache.get(key);
			Bitmap bmp = null;
			if (action == PUT) {
				// PUT replaces any existing entry without recycling the old bitmap and returns the
				// bitmap just stored.
				obj = new SoftReference<Bitmap>(data);
				cache.put(key, obj);
				bmp = obj.get();
			} else if (action == GET) {
				if (obj != null)
					return obj.get();
			} else if (action == UPDATE) {
				// UPDATE recycles the previous bitmap before storing the new one, so no caller may
				// keep drawing the old Bitmap object.
				if (obj != null) {
					bmp = obj.get();
					if (bmp != null) {
						bmp.recycle();
						cache.remove(key);
					}
				}
				obj = new SoftReference<Bitmap>(data);
				cache.put(key, obj);
				bmp = obj.get();
			}

			return bmp;
		}
	}

	public Object operateImageInfos(String key, int action, ImageInfo info) {
		synchronized (lock2) {
			Object ret = null;
			switch (action) {
			case PUT:
				if (key != null && info != null) {
					ArrayList<ImageInfo> sameImages = imageJobQueue.get(key);
					// Only the first request for a key creates the list and queues the key; later
					// duplicates just join the list.
					if (sameImages == null) {
						sameImages = new ArrayList<ImageInfo>();
						imageJobQueue.put(key, sameImages);
						imageJobKeyQueue.put(key, new Integer(0));
					}
					sameImages.add(info);
				}
				break;
			case FREE:
				if (key != null) {
					imageJobQueue.remove(key);
				}
				break;
			// Hands out one pending key in HashMap iteration order and removes it from the key
			// table, leaving its request list in place until FREE; returns null when nothing is
			// pending.
			case GET_KEY:
				Set<Entry<String, Integer>> keys = imageJobKeyQueue.entrySet();
				Iterator<Entry<String, Integer>> entry = keys.iterator();
				if (entry.hasNext()) {
					ret = entry.next().getKey();
					imageJobKeyQueue.remove(ret);
				}
				break;
			case GET_LIST:
				if (key != null) {
					ret = imageJobQueue.get(key);
				}
				break;
			}
			return ret;
		}
	}

	/**
	 * Counts keys not yet handed out, not individual requests.
	 */
	public int getLoadImageNums() {
		synchronized (lock2) {
			return imageJobKeyQueue.size();
		}
	}

	public int getCacheNum() {
		synchronized (lock) {
			int ret = 0;
			if (cache != null) {
				Log.e("ImagesManager", "cur CacheNum ="+cache.size());
				ret = cache.size();
			}
			return ret;
		}
	}

	/**
	 * The two locks are taken one after the other, never nested.
	 */
	public void freeAll() {
		synchronized (lock) {
			Set<java.util.Map.Entry<String, SoftReference<Bitmap>>> cacheSet = cache
					.entrySet();
			Iterator<Entry<String, SoftReference<Bitmap>>> entry = cacheSet
					.iterator();
			while (entry.hasNext()) {
				SoftReference<Bitmap> soft = entry.next().getValue();
				Bitmap bmp = soft.get();
				if (bmp != null) {
					bmp.recycle();
				}
			}
			cache.clear();
		}

		synchronized (lock2) {

			imageJobQueue.clear();
			imageJobKeyQueue.clear();

		}
	}
}
