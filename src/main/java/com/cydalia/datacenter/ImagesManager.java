/*
 * Loads local image files into downsampled RGB_565 bitmaps at a set of preset sizes, caches them
 * in a WccImageCache under keys of the form path + "_ScaleType_" + type, and downloads missing
 * images on background threads. Callers pass ImageInfo records to takecare, which queues them in
 * the cache and starts a LoadImgsThread scheduler. The scheduler starts LoadImgThread workers
 * according to the queue length. Each worker takes a job key and its list of waiting records,
 * fetches the file if it is absent, then has each record load its bitmap. The preset sizes are
 * static but filled by the singleton constructor, so getInstance must have run before any static
 * load by size.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import android.util.Base64;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccHttpClient;
import com.cydalia.util.WccImageCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ImagesManager {
	static String TAG = "ImagesManager";
	static ImagesManager instance;
	/**
	 * True while a scheduler thread is alive; it is set in LoadImgsThread's constructor, so a
	 * takecare call made right after another sees it before the new thread has run.
	 */
	private boolean isThreadRunning = false;
	private WccImageCache imagePool = null;
	static final int cornerSize = 13;
		
	/**
	 * Each preset is an int pair {width, height} that LoadBitmap(String,int[]) uses as decode
	 * bounds.
	 */
	static int[] ThumNailScale;   //缩略图
	static int[] MiddleScale;     //1/4屏
	static int[] PhotoScale;      //清晰图
	static int[] Middle2Scale;    //半屏
	static int[] ScreenScale;     //全屏
	static int[] SmallGalleryScale; //显示区域的1/5
	static int[] MiddleGalleryScale; //显示区域的3/10
	static int[] LargeGalleryScale;  //显示区域的2/5
	

	private ImagesManager() {
		ThumNailScale  = HardWare.getThumbnailScale();
		MiddleScale    = HardWare.getScale(0.25);
		PhotoScale     = HardWare.getPhotoScale();
		Middle2Scale   = HardWare.getScale(0.5);
		ScreenScale    = HardWare.getScale(1.0);
		
		// Gallery presets are square and capped: a computed side above the cap, or zero, is
		// replaced by the cap, e.g. 216 becomes 160 while 100 is kept; the same rule applies below
		// with 240 and 320.
		SmallGalleryScale = HardWare.getSquareScale(0.2);
		if(SmallGalleryScale[0]>160 || SmallGalleryScale[0]==0)
		{
			SmallGalleryScale[0] = 160;
			SmallGalleryScale[1] = 160;
		}
		MiddleGalleryScale = HardWare.getSquareScale(0.3);
		if(MiddleGalleryScale[0]>240 || MiddleGalleryScale[0]==0)
		{
			MiddleGalleryScale[0] = 240;
			MiddleGalleryScale[1] = 240;
		}
		LargeGalleryScale = HardWare.getSquareScale(0.4);
		if(LargeGalleryScale[0]>320 || LargeGalleryScale[0]==0)
		{
			LargeGalleryScale[0] = 320;
			LargeGalleryScale[1] = 320;
		}
		
		imagePool = new WccImageCache();
		FileManager.mkDirs();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance, and with it one cache
	 * and one set of presets.
	 */
	public synchronized static ImagesManager getInstance() {
		if (instance == null)
			instance = new ImagesManager();
		return instance;

	}
	
	/**
	 * Releases all cached objects and drops the cache; afterwards the methods that test imagePool
	 * for null do nothing or return null or 0.
	 */
	public void free(){

		if(imagePool != null)
		{
			imagePool.freeAll();
			imagePool = null;
		}
		
	}

	public static int[] getThumbnailScale(){
		return ThumNailScale;
	}
	
	public static int[] getMiddleScale(){
		return MiddleScale;
	}
	
	public static int[] getMiddle2Scale(){
		return Middle2Scale;
	}
	
	public static int[] getSmallGalleryScale(){
		return SmallGalleryScale;
	}
	
	public static int[] getMiddleGalleryScale(){
		return MiddleGalleryScale;
	}
	
	public static int[] getLargeGalleryScale(){
		return LargeGalleryScale;
	}

	public static int[] getPhotoScale(){
		return PhotoScale;
	}
	
	/**
	 * Queues a record only if it is marked as existing, not yet localized and not already loading.
	 * pushQueue sets isLoading, so a repeated call for the same record is ignored. A scheduler is
	 * started only if none is running.
	 */
	public void takecare(ImageInfo imginfo) {
		if (imginfo != null
				&& imginfo.isPhotoExisted
				&& (!imginfo.isPhotoLocalized)
				&& (!imginfo.isLoading)) {
			pushQueue(imginfo);
			if (!isThreadRunning) {
				new LoadImgsThread().start();
			}
		}
	}

	/**
	 * Operation code 3, given no key, yields the next job key; a freed cache gives null.
	 */
	private String getLoadImgJobKey() {

		if (imagePool != null) {
			return (String) imagePool.operateImageInfos(null, 3, null);
		}
		return null;

	}

	/**
	 * Operation code 4 returns the list of records filed under the key.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ImageInfo> getLoadImgJobList(String key) {

		if (imagePool != null) {
			return (ArrayList<ImageInfo>) imagePool.operateImageInfos(key, 4, null);
		}
		return null;

	}

	/**
	 * Records with the same path and scale type get the same key, so a worker handles them as one
	 * job with one download.
	 */
	public void pushQueue(ImageInfo mImageInfo) {
		if (imagePool != null && mImageInfo != null) {
			mImageInfo.isLoading = true;
			String key = mImageInfo.getFilePath() + "_ScaleType_"
					+ mImageInfo.getScaleType();
			imagePool.operateImageInfos(key, 0, mImageInfo);
		}
	}

	public int getLoadImageNums() {
		return (imagePool != null ? imagePool.getLoadImageNums() : 0);
	}

	/**
	 * Decodes synchronously and bypasses the cache, with bounds chosen by showtype: 1 the 0.25
	 * scale, 2 thumbnail, 3 the 0.5 scale, 4 photo, 7 to 9 the gallery presets, 5, 6 and 10 fixed
	 * pairs, and any other value {0,0}.
	 */
	public static Bitmap  DirectLoadBitmap(String imgpath,int showtype)
	{			
		if (imgpath == null) return null;
		
		if(showtype==2)
		{
			return LoadThumbNailBitmap(imgpath);
		}else if(showtype==1)
		{
			return LoadMiddleBitmap(imgpath);	
		}else if(showtype==3)
		{
			return LoadMiddle2Bitmap(imgpath);	
		}
		else if(showtype==4)
		{
			return LoadPhotoBitmap(imgpath);
		}else if(showtype ==7)
		{
			return LoadSmallGalleryBitmap(imgpath);
		}else if(showtype ==8)
		{
			return LoadMiddleGalleryBitmap(imgpath);
		}else if(showtype ==9)
		{
			return LoadLargeGalleryBitmap(imgpath);
		}else if(showtype == 6)
		{
			int[] scales = new int[2];
			scales[0] = 480;
			scales[1] = 240;
			return LoadBitmap(imgpath, scales);
		}else if(showtype == 10)
		{
			int[] scales = new int[2];
			scales[0] = 130;
			scales[1] = 100;
			return LoadBitmap(imgpath, scales);
		}else if(showtype == 5)
		{
			int[] scales = new int[2];
			scales[0] = 320;
			scales[1] = 60;
			return LoadBitmap(imgpath, scales);
		}else{
			
			// {0,0} means full resolution for files up to 307200 bytes and half resolution for
			// larger files.
			int[] scales = new int[2];
			return LoadBitmap(imgpath, scales);
		}			
	}	
	
	/**
	 * Only reads the cache and never decodes, so it returns null until a bitmap has been stored
	 * under this key.
	 */
	public Bitmap LoadBitmap(ImageInfo mImageInfo)
	{
		String key = mImageInfo.getFilePath()+"_ScaleType_"+mImageInfo.ScaleType;
		return imagePool.getObject(key);
	}
	
	/**
	 * Always decodes anew and stores the result through updateObject, which replaces any cached
	 * bitmap for the key; a failed decode deletes the source file.
	 */
	public Bitmap ForceLoadBitmap(String imgpath,int showtype)
	{
		if (imgpath != null) {
			
			String key = imgpath + "_ScaleType_" + showtype;

			Bitmap bmp = DirectLoadBitmap(imgpath,showtype);
			if (bmp != null) {
				return imagePool.updateObject(key, bmp);
			}
			else
			{
				FileManager.deleteFile(imgpath);
			}
			
		}
		
		return null;
	}
	
	/**
	 * Cache-first lookup: on a miss it decodes and returns what putObject returns. A null decode
	 * deletes the file, and that includes files rejected by the size check in
	 * LoadBitmap(String,int[]), so a 50-byte file is removed.
	 */
	public Bitmap LoadBitmap(String imgpath,int showtype) {
		        
		if (imgpath != null) {
			
			String key = imgpath + "_ScaleType_" + showtype;

			Bitmap bmp = imagePool.getObject(key);
			if (bmp != null) {
				return bmp;
			}
			else
			{
				bmp = DirectLoadBitmap(imgpath,showtype);
				if (bmp != null) {
					return imagePool.putObject(key,bmp);
				}
				else
				{
					FileManager.deleteFile(imgpath);
				}
			}
		}
		return null;
	}
	private static Bitmap LoadPhotoBitmap(String imgpath)
	{	
		return LoadBitmap(imgpath,getPhotoScale());
	}
	
	private static Bitmap LoadThumbNailBitmap(String imgpath)
	{
		
		return LoadBitmap(imgpath,getThumbnailScale());
	}
	
	private static Bitmap LoadMiddleBitmap(String imgpath)
	{
		return  LoadBitmap(imgpath,getMiddleScale());	
	}
	
	private static Bitmap LoadMiddle2Bitmap(String imgpath)
	{
		return  LoadBitmap(imgpath,getMiddle2Scale());
	}
	
	
	private static Bitmap LoadSmallGalleryBitmap(String imgpath)
	{
		return LoadBitmap(imgpath,getSmallGalleryScale());
	}
	
	private static Bitmap LoadMiddleGalleryBitmap(String imgpath)
	{
		return LoadBitmap(imgpath,getMiddleGalleryScale());
	}
	
	private static Bitmap LoadLargeGalleryBitmap(String imgpath)
	{
		return LoadBitmap(imgpath,getLargeGalleryScale());
	}

	/**
	 * Rejects files under 100 bytes or over 2048000 bytes. It then reads only the image bounds,
	 * picks an inSampleSize and decodes. Errors, including OutOfMemoryError, are printed and give
	 * null.
	 */
	private static Bitmap LoadBitmap(String imagePath, int[] Scale) {
		Bitmap bmp = null;
		long filesize = FileManager.getFileSize(imagePath);
		if (filesize < 100 || filesize > 2048000L) {
			return null;
		}
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opt);
			int sampleSize = 1;
			if (Scale[0] == 0 && Scale[1] == 0
					&& filesize <= 307200L) {
				sampleSize = 1;
			} else {
				if (filesize > 307200L
						&& Scale[0] == 0 && Scale[1] == 0) {
					sampleSize = 2;
				} else {
					// 宽高各自四舍五入求比例，取较大者为采样率
				    int  ratiow = (opt.outWidth + Scale[0] / 2) / Scale[0];
					int  ratioh = (opt.outHeight + Scale[1] / 2) / Scale[1];
					sampleSize = (ratiow > ratioh ? ratiow : ratioh);
				}
			}
				bmp = decodeFile(imagePath,sampleSize);
				
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
		}		
		catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Opens the file and decodes it at the given sample size; any exception is printed and yields
	 * null.
	 */
	public static Bitmap decodeFile(String imagePath,int sampleSize)
	{
		Bitmap bmp = null;
		
		InputStream is = null;		
		try{
			is = new FileInputStream(new File(imagePath));
			bmp = decodeBitmap(is,sampleSize);
			is.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Decodes a raw resource at full size with the same options used for files.
	 */
	public static Bitmap decodeResource(Context context, int resid)
	{
		Bitmap bmp = null;
		
		InputStream is = null;
		
		try{
			is = context.getResources().openRawResource(resid);			
			bmp = decodeBitmap(is,1);
			is.close();
				
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * RGB_565 uses two bytes per pixel instead of four, and the purgeable and input-shareable
	 * options let the platform reclaim pixel memory; inNativeAlloc is set by reflection, and the
	 * decode goes ahead without it if the lookup fails.
	 */
	private static Bitmap decodeBitmap(InputStream is, int sampleSize) {
		Bitmap bmp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;	
		opt.inSampleSize = sampleSize;
		
		try {			
			Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
			field.setBoolean(opt, true);
		} catch (Exception e) {
		}
		bmp = BitmapFactory.decodeStream(is, null, opt);	
		return bmp;
	}

	/**
	 * Encodes the bitmap to JPEG bytes in memory; an exception while flushing or closing gives
	 * null.
	 */
	public static byte[] getBitmapByte(Bitmap bitmap,int JPGQuality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);	
		byte[] bitmapdata = out.toByteArray();
		
		try {
			out.flush();
			out.close();
		} catch (Exception e) {
			bitmapdata = null;			
		}
		
		return bitmapdata;
	}

	/**
	 * Base64 is decoded with flags 0, the default; BitmapFactory returns null if the bytes are not
	 * a supported image.
	 */
	public static Bitmap getBitmapByBase64(String strBase64) {
		byte[] b1 = Base64.decode(strBase64.getBytes(), 0);
		int length = b1.length;
		
		return BitmapFactory.decodeByteArray(b1, 0, length);
	}

	/**
	 * Any reply other than the empty string counts as success.
	 */
	public static boolean UploadImage(HttpURLConnection con, Bitmap bitmap) {
		byte[] bitmapByte = getBitmapByte(bitmap,50);
		String returnInfo = FileManager.UploadFile(con, bitmapByte, true);
		if (!("".equals(returnInfo))) {
			return true;
		}
		return false;
	}
	/**
	 * Always writes to the same barcode.jpg in the inner images path, replacing the earlier file;
	 * it returns that path, or an empty string on failure.
	 */
	public static String SaveBarcodeBitmap(Bitmap bmp)
	{
		String barFile = FileManager.getInnerImagesPath() + "barcode.jpg";
		if(SaveBitmap(bmp, barFile))
			return barFile;
		return "";
	}
	/**
	 * Writes JPEG at quality 50; a null bitmap or any exception during the write gives false.
	 */
	public static boolean SaveBitmap(Bitmap bmp,String fileName)
	{
		File mfile = new File(fileName);		
		BufferedOutputStream baos = null;
		boolean result = false;
		try {
			if(bmp!=null)
			{
				baos = new BufferedOutputStream(new FileOutputStream(mfile));
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				baos.flush();
				baos.close();
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Recycles the input bitmap unless createBitmap hands it back unchanged, so callers must use only
	 * the returned one. Returns null for null input.
	 */
	public static Bitmap  Rotate(Bitmap bitmap, float degrees){
		
		Bitmap newBitmap1 = null;
		if (bitmap == null) {
			return null;
		}
		//get bitmap size
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		
		// create matrix
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		//get new bitmap(rotation)
		newBitmap1 = 
			Bitmap.createBitmap(bitmap, 0, 0,
								bmpWidth,bmpHeight,
								matrix, true);
		if(newBitmap1 != bitmap)
			bitmap.recycle();
		return newBitmap1;
	}
		
	/**
	 * Builds the same key as LoadBitmap(String,int), so showtype must match the value used to
	 * load.
	 */
	public void freeImage(String imgpath,int showtype) {

		if (imgpath != null && imagePool != null) {
			String key = imgpath + "_ScaleType_" + showtype;
			imagePool.freeObject(key);
		}
	}
	
	public int ShowImagePoolNum(){
		int ret = 0;
		if(imagePool != null)
			ret = imagePool.getCacheNum();
		return ret;
	}

	/**
	 * Scheduler: every 250 ms it reads the queue length and starts workers to raise threadCount
	 * toward maxStep, starting no more than the number of waiting jobs and at most three per
	 * round; it ends when the queue is empty.
	 */
	private class LoadImgsThread extends Thread {
		int len = 0;
		
		int maxStep = 3;
		LoadImgsThread() {
			isThreadRunning = true;
		}

		@Override
		public void run() {
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Starting the clock here keeps maxStep from growing during the scheduler's first
				// 10 seconds.
				ThreadLastActiveTime = System.currentTimeMillis();
				isThreadRunning = true;
				while (isThreadRunning) {

					len = getLoadImageNums();
					
					//动态调节加载线程上限，maxStep为3、6、9
					if (len >= 5 && threadCount >= maxStep){
						// maxStep grows only when at least 5 jobs wait, every slot is taken and no
						// worker has finished a job for 10 seconds.
						if (ThreadLastActiveTime + 1000 * 10 < System
								.currentTimeMillis()) {
							// E.g. threadCount 3 gives ((3/3)+1)*3 = 6, and threadCount 6 gives 9,
							// which is the ceiling.
							maxStep = ((threadCount / 3) + 1) * 3;
							if (maxStep >= 9)
								maxStep = 9;
						}
					} 
				
					// E.g. with maxStep 6, threadCount 4 and 5 queued jobs, 4 equals maxStep-2, so
					// two workers start.
					if (len >= 3) {
						if (threadCount <= maxStep-3) {
							new LoadImgThread().start();
							new LoadImgThread().start();
							new LoadImgThread().start();
						} else if (threadCount == maxStep-2) {
							new LoadImgThread().start();
							new LoadImgThread().start();
						} else if (threadCount == maxStep-1) {
							new LoadImgThread().start();
						}	
					} else if (len == 2) {
						if (threadCount == maxStep-1) {
							new LoadImgThread().start();
						} else if (threadCount <= maxStep-2) {
							new LoadImgThread().start();
							new LoadImgThread().start();
						}
					} else if (len == 1) {
						if (threadCount <= maxStep-1) {
							new LoadImgThread().start();
						}
					} else {
						// Clearing the flag lets the next takecare start a new scheduler.
						isThreadRunning = false;
						break;
					}
					
					sleep(250);
				}
				isThreadRunning = false;
			} catch (InterruptedException ex) {

			} catch (Exception e) {

			}
		}

	}

	/**
	 * Worker: it repeatedly takes the next job key and its records, makes sure the image file is
	 * on disk, then updates the records, and it exits once the queue count is zero. It adds itself
	 * to threadCount under the manager's lock only when run begins.
	 */
	private class LoadImgThread extends Thread {
		String key;
		ArrayList<ImageInfo> sameImages = null;
		ImageInfo mImageinfo;
		boolean running = true;
		
		@Override
		public void run() {
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				int len = 0;
				int i = 0;
				running = true;
				synchronized (ImagesManager.this){
					threadCount = threadCount + 1;
				}
				
				while (running) {               
					if (getLoadImageNums() == 0){
						running = false;
						break;
					}
					key = getLoadImgJobKey();
					sameImages = getLoadImgJobList(key);
					// A missing list, or (below) a list whose records are all freed, is closed
					// with operation 2 and no download.
					if(sameImages == null){
						imagePool.operateImageInfos(key, 2, null);
						continue;
					}
					len = sameImages.size();
					int num=0;
					for(i=0;i<len;i++){
						mImageinfo = sameImages.get(i);
						if(!mImageinfo.isFree){
							num++;
						}
					}
					if(num==0){
						imagePool.operateImageInfos(key, 2, null);
						continue;
					}
					mImageinfo = sameImages.get(0);
					
					// When storage is unavailable or full, only the first record's path is
					// switched, and the download goes to that record's path.
					if(!HardWare.isSDCardAvailable() || HardWare.isSDCardFull()){
						mImageinfo.changeFilePath();
					}
					File filepath = new File(mImageinfo.getFilePath());
                    // 判断文件是否已经存在
					if (!filepath.exists()) {
						// On a failed download, each live record asks for its next URL. If that
						// changed its file path and it is not localized, it is queued again under
						// the new key. If it is already localized, it loads its bitmap. If its
						// path is unchanged, it is marked missing and told of the failure.
						if(!WccHttpClient.LoadFile(mImageinfo.getCurUrl(), mImageinfo.getFilePath())){							
								try {
									sameImages = getLoadImgJobList(key);
									len = sameImages.size();
									for (i = 0; i < len; i++) {
										mImageinfo = sameImages.get(i);
										if(mImageinfo == null || mImageinfo.isFree){
											continue;
										}
										
										String Path = mImageinfo.getFilePath();
										String url = mImageinfo.getNextUrl();

										if(!Path.equals(mImageinfo.getFilePath()) 
												&& url != null 
												&& !mImageinfo.isPhotoLocalized){
											pushQueue(mImageinfo);
											continue;
										}
										
										if(mImageinfo.isPhotoLocalized){
											mImageinfo.loadAndSetBmp(true);
											mImageinfo.isLoading = false;
										}else if(Path.equals(mImageinfo.getFilePath())){
											mImageinfo.isPhotoExisted = false;
											mImageinfo.NotifyImageLoadFailure();
										}
									}
									
								} catch (Exception e) {
									
									e.printStackTrace();
								}
								// Each branch closes the key with operation 2; records queued
								// again were already filed under new keys.
								imagePool.operateImageInfos(key, 2, null);
						}else{
							// After a successful download, or when the file already existed, each
							// live record loads its bitmap and is marked localized and not
							// loading.
							try {
								sameImages = getLoadImgJobList(key);
								len = sameImages.size();
								for (i = 0; i < len; i++) {
									mImageinfo = sameImages.get(i);
									if(mImageinfo == null || mImageinfo.isFree){
										continue;
									}
									mImageinfo.loadAndSetBmp(true);
									mImageinfo.isPhotoLocalized = true;
									mImageinfo.isLoading = false;
								}
							} catch (Exception e) {
								
								e.printStackTrace();
							}
							imagePool.operateImageInfos(key, 2, null);
						}
						
					}else{
						try {
							sameImages = getLoadImgJobList(key);
							len = sameImages.size();
							for (i = 0; i < len; i++) {
								mImageinfo = sameImages.get(i);
								if(mImageinfo == null || mImageinfo.isFree){
									continue;
								}
								
								mImageinfo.loadAndSetBmp(true);
								mImageinfo.isPhotoLocalized = true;
								mImageinfo.isLoading = false;
							}
						} catch (Exception e) {
							
							e.printStackTrace();
						}
						imagePool.operateImageInfos(key, 2, null);
					}
					// Updated after every job; the scheduler compares it with the current time
					// before letting maxStep grow.
					ThreadLastActiveTime = System.currentTimeMillis();
				}
				running = false;
				synchronized (ImagesManager.this) {
					threadCount = threadCount - 1;
				}
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Volatile so that the scheduler sees counts written by workers; workers change it only inside
	 * blocks synchronized on the manager.
	 */
	private volatile int threadCount = 0;
	long ThreadLastActiveTime;

}
