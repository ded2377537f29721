/*
 * Application subclass that starts the app's shared services and runs background work through one
 * static main-thread Handler. onCreate sets up the crash handler, hardware, images, camera, the
 * three databases, the scanner and the matcher, then builds the handler and queues the startup
 * jobs. Each job and each data request runs on its own worker Thread. Two maps hold the state
 * those threads share: runninglist maps a key to its live thread, and callbacklist maps a request
 * key to the Handler that wants the result. Worker results come back to the handler as messages,
 * which keeps both maps changed only from its thread.
 */
package com.dalvaza;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvaza.brand.BrandDataHelper;
import com.dalvaza.brand.BrandDataRequireRunnable;
import com.dalvaza.brand.WccBrandAgent;
import com.dalvaza.pay.PayRequireRunnable;
import com.dalvaza.scan.CameraManager;
import com.cydalia.common.GcBarcode;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.DataRequireRunnable;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.match.Match;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WccApplication extends Application {
	
	/**
	 * Log tag; no code shown here reads it.
	 */
	String TAG = "WccApplication";
	
	private Context context;
	private Timer mTimer;
	
	private Map<String, Thread> runninglist;
	private Map<String, Handler> callbacklist;
	/**
	 * Volatile because worker threads and the UI may read these flags.
	 */
	private volatile boolean appStop = false;
	private volatile boolean netReady = false;
	
	private GcBarcode scanner;
	private Match matcher;
	
	/**
	 * Static so any class can post to it through getHandler; it is null until onCreate has run.
	 */
	private static Handler handler;
	 
	public static Handler getHandler() {
		return handler;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	context = getApplicationContext();

    	// A crash-handler setup failure is only printed, so the rest of startup still runs.
    	try {
    		WccCrashHandler crashHandler = WccCrashHandler.getInstance();
    		crashHandler.init(context);    	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	netReady = false;
    	
    	//init hardware
    	getHardware();
    	
    	//init images
    	getImageManager();
    	
    	//init camera
    	getCamera();
    	
    	//init database
    	getOtherDatabase();
    	getCityDatabase();
    	getBrandDatabase();
    	
    	getScanner();
    	
    	getMatcher();
    	
    	// Both maps must exist before the handler below can receive a message that touches them.
    	runninglist = new HashMap<String, Thread>();
    	callbacklist = new HashMap<String, Handler>();
    	
    	handler = new Handler() {
    		public void handleMessage(Message msg) {
    			try {
    				// Any exception here, such as a bad cast of msg.obj, is caught and printed, so
    				// it does not escape to the main looper.
    				switch (msg.what) { 
    					case MessageConstant.StopDataService:
    						processStopService();
    						break;
    					case MessageConstant.ThreadDone:					
    						// The key a worker thread sends when it ends; see startThread for how
    						// it is built.
    						runninglist.remove((String)msg.obj);
    						break;
    					case MessageConstant.UpdateInfo:
    					case MessageConstant.DeleteTmpAudios:
    					case MessageConstant.DeleteOldFiles:
    					case MessageConstant.DeleteTmpFiles:
    					case MessageConstant.CheckNetwork:
    					case MessageConstant.SendReport:
    					case MessageConstant.DataServiceInitData:
    						startThread(msg.what);
    						break;
    					case MessageConstant.RequireData:
    						processRequireData(msg.obj);
    						break;
    					case MessageConstant.SearchFinished:
    						// Workers report back with a list whose first element is the request
    						// key and whose optional second element is the result; arg1 carries
    						// the data type.
    						processRequireDataFinish((List<Object>)msg.obj, msg.arg1);
    						break;
    					case MessageConstant.RequireCancel:
    						processRequireCancel((String)msg.obj);
    						break;
    					case MessageConstant.RequirePayChargeData:
    						processRequirePayChargeData(msg.obj);
    						break;
						case MessageConstant.RequireBrandData:
    						processRequireBrandData(msg.obj);
    						break;
    					default:
    						break;
    				}
    
    				super.handleMessage(msg);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}	
    	};
    	
    	// These sends pass the handler, so they must come after it is created. Each message is
    	// routed to startThread and runs on its own worker.
    	HardWare.sendMessage(handler, MessageConstant.DeleteTmpAudios);
    	HardWare.sendMessage(handler, MessageConstant.DeleteOldFiles);
    	HardWare.sendMessage(getHandler(), MessageConstant.CheckNetwork);	
    	
    }
    
    public Context getContext()
    {
    	if (context == null)
    	{
    		// Falls back to the application context if onCreate has not set the field yet.
    		context = getApplicationContext();
    	}
    	
    	return context;
    }
    
    public GcBarcode getScanner()
    {
    	if (scanner == null)
    	{
    		// Built on first call and reused after that.
    		scanner = new GcBarcode(this);
    	}
    	
    	return scanner;
    }
    
    public Match getMatcher()
    {
    	if (matcher == null)
    	{
    		matcher = new Match();
    	}
    	
    	return matcher;
    }
    
    public HardWare getHardware()
    {
    	return HardWare.getInstance(this);
    }
    
    public WccMapCache getMapCache()
    {
    	return WccMapCache.getInstance();
    }

    public DataBaseHelper getOtherDatabase()
    {
    	DataBaseHelper helper;
    	
    	// If opening the helper throws, its database file is deleted and the helper is opened once
    	// more. A second failure is not caught and reaches the caller.
    	try {
    		helper = DataBaseHelper.getInstance(this);
    	} catch (Exception e) {
    		FileManager.deleteFile("/data/data/com.cydalia/databases/zxcvbnm.db");
    		helper = DataBaseHelper.getInstance(this);
    	}
    	
    	return helper;
    }
    
    public CityDataHelper getCityDatabase()
    {
    	CityDataHelper helper;
    	
    	try {
    		helper = CityDataHelper.getInstance(this);
    	} catch (Exception e) {
    		FileManager.deleteFile("/data/data/com.cydalia/databases/mycity.db");
    		helper = CityDataHelper.getInstance(this);
    	}
    	
    	return helper;
    }
    
    public BrandDataHelper getBrandDatabase()
    {
    	BrandDataHelper helper;
    	
    	try {
    		helper = BrandDataHelper.getInstance(this);
    	} catch (Exception e) {
    		FileManager.deleteFile("/data/data/com.cydalia/databases/branddata.db");
    		helper = BrandDataHelper.getInstance(this);
    	}
    	
    	return helper;
    }
    
    public CameraManager getCamera()
    {
    	return CameraManager.getInstance(this);
    }
    
    public AdvertisementManager getAdvertManager()
    {
        return AdvertisementManager.getInstance(this);
    }
    
    public DataProvider getDataProvider()
    {
    	return DataProvider.getInstance(this);
    }
    
    public ImagesManager getImageManager()
	{
		return ImagesManager.getInstance();
	}
    
    /**
     * Releases the hardware, then closes all three database helpers; each getter reopens a helper
     * if needed before close is called.
     */
    public void freeApplication()
    {
    	getHardware().Destroy();
    	
    	getOtherDatabase().close();
    	getCityDatabase().close();
    	getBrandDatabase().close();
    }
    
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setAppStop(boolean onOff)
    {
    	appStop = onOff;
    }
    
    public boolean getAppStop()
    {
    	return appStop;
    }
    
    /**
     * Order: cancel the report timer, pause 100 ms, interrupt all tracked workers, release the
     * hardware and databases, then end the process with exit status 0.
     */
    private void processStopService()
    {
    	try {
    		if (mTimer != null)
    			mTimer.cancel();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        mTimer = null;
        
        try {
        	Thread.sleep(100);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        cancelThreads();
        
        freeApplication();
        
        System.exit(0);
        
        return;
    }
    
    /**
     * Wraps one maintenance action in a Runnable, records it in runninglist under a key, and
     * starts it. Actions not listed in the switch still run and finish straight away.
     */
    private void startThread(final int action)
    {
    	Runnable run;
    	String key;
    	Thread thread;
    	
    	run = new Runnable() {
    		public void run() {
    			try {
    				switch (action) {
    					case MessageConstant.DeleteTmpFiles:
    						try {
    				
    							FileManager.deleteTmpDir();   							
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						break;
    					case MessageConstant.DeleteTmpAudios:
    						try {
    							FileManager.deleteTmpAudios();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						break;
    					case MessageConstant.DeleteOldFiles:
    						try 
    						{
    							FileManager.deleteUserProfiles();
    							// The numeric arguments are passed to FileManager as they stand;
    							// their meaning is set there.
    							FileManager.deleteInnerImageFiles(1);
    							FileManager.deleteOldImageFiles(24);
    					
    							FileManager.deleteOldBrandImageFiles(120);
    							FileManager.deleteOldPosterImageFiles(1);
    							
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						break;
    					case MessageConstant.SendReport:
    						// Sent once a minute by SendReportTask, after DataServiceInitData has
    						// started the timer.
    						WccReportManager.getInstance(context)
    						.readAndSendReport(context);
    						break;
    					case MessageConstant.CheckNetwork:
    						checkNetwork();
    						break;
    					case MessageConstant.UpdateInfo:
    						MainActivity.getInstance().processUpdate();
    						break;
    					case MessageConstant.DataServiceInitData:
    						try {
    							
    							// The timer is created on this worker thread, and
    							// processStopService later cancels it from the handler thread; the
    							// first report is due at once, then every 60000 ms, which is once
    							// a minute.
    							mTimer = new Timer();
    							mTimer.schedule(new SendReportTask(), 0, 60000);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						
    						// Each startup request carries a MapKey, used as its key in
    						// runninglist, and a DataType. No Callback entry is set, so the
    						// handler stored for these keys is null.
    						WccMapCache data = new WccMapCache();
    						data.put("MapKey", "@25");
    						data.put("DataType", 25);
    						HardWare.sendMessage(handler, MessageConstant.RequireData, data);
    						
    						data = new WccMapCache();
    						data.put("MapKey", "@26");
    						data.put("DataType", 26);
    						HardWare.sendMessage(handler, MessageConstant.RequireData, data);	
    						
    						//品牌企业数据
    						data = new WccMapCache();
    						data.put("MapKey", "@11011");
    						data.put("DataType", WccBrandAgent.DataType.BrandCity);
    						HardWare.sendMessage(handler, MessageConstant.RequireBrandData, data);
    						
    						data = new WccMapCache();
    						data.put("MapKey", "@11012");
    						data.put("DataType", WccBrandAgent.DataType.MallCity);
    						HardWare.sendMessage(handler, MessageConstant.RequireBrandData, data);
    						
    						try {
    							// A failure in location start or advertisement loading is printed
    							// and does not stop the ThreadDone message below.
    							HardWare.getInstance(context).startLocationRunnable(context);
    							DataProvider.getInstance(context).getHomeAdvertisements();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}  						
        					break;
    					default:
    						break;
    				}
    				
    				//remove this thread from the running list
    				HardWare.sendMessage(handler, MessageConstant.ThreadDone, hashCode() + "@" + action);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	};
    	
    	// Inside the anonymous Runnable, hashCode() is the runnable's own, so the ThreadDone key
    	// matches this one. For example, hashCode 12345 and action 7 give "12345@7" both times.
    	key = run.hashCode() + "@" + action;
    	thread = new Thread(run);
    	
    	runninglist.put(key, thread);
    	
    	thread.start();
    	
   }
    
    /**
     * Runs on the Timer's thread and only posts SendReport, so the report itself is sent from a
     * new worker started by startThread.
     */
    private class SendReportTask extends TimerTask {
		public void run() {
			HardWare.sendMessage(handler, MessageConstant.SendReport);
		}
	}
    
    private void checkNetwork(){
    	// Makes at most two tries. If readExtFuncConfig returns false, the network type is changed
    	// and the loop tries again; success or any exception ends it.
    	for (int i = 0; i < 2; i ++)
        { 
	        try {  	      	
	        	boolean isNetOk = getDataProvider().readExtFuncConfig();
	        	getDataProvider().getVersionInfo();
	        	
	            if (!isNetOk)
	            {
	            	HardWare.changeNetType();
	            }
	            else
	            {
		        	 // Starts the data service: the report timer and the initial data and brand
		        	 // requests.
		        	 HardWare.sendMessage(getHandler(), MessageConstant.DataServiceInitData);
		        	 netReady = true;
		        	 Handler mainHandler = MainActivity.getHandler();
		        	 
		        	 // The flag is set first so MainActivity can read it later through isNetReady;
		        	 // if it already has a handler it is also told by message.
		        	 if (mainHandler != null) {
		        		 HardWare.sendMessage(mainHandler, MessageConstant.NetReady);
		        	 }
		        	 
	            	// 发送错误日志
	            	WccCrashHandler.getInstance().sendPreviousReportsToServer();
	                 
	                 break;
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	break;
	        }
        }
    }
    
    /**
     * Becomes true only after a successful check in checkNetwork; nothing in this class sets it
     * back to false.
     */
    public boolean isNetReady()
    {
    	return netReady;
    }
    
	/**
	 * Expects a WccMapCache with an Integer "DataType", a String "MapKey" and a Handler
	 * "Callback". A missing DataType throws when it is unboxed, and the handler catches and prints
	 * that. A null obj is ignored.
	 */
	private void processRequireData(Object obj)
	{
		Handler handler;
		int datatype;
		Thread thread;
		Runnable runnable;
		
		if (obj != null)
		{
			WccMapCache data = (WccMapCache)obj;
			datatype = (Integer)data.get("DataType");
			
			//send message to callback
			handler = (Handler)data.get("Callback");
			// Tells the caller to show its progress dialog before the worker starts; arg1 is the
			// data type.
			HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG, datatype, 0);
			
			//load the data on a worker thread
			runnable = new DataRequireRunnable(context, WccApplication.getHandler(), datatype, data);
			thread = new Thread(runnable);				
			// The MapKey links this thread and its callback to the later SearchFinished or
			// RequireCancel message. A repeated key replaces the earlier entries.
			runninglist.put((String)data.get("MapKey"), thread);
			callbacklist.put((String)data.get("MapKey"), (Handler)data.get("Callback"));
			thread.start();					
		}
	}
	
	/**
	 * Same flow as processRequireData, but the work runs in a BrandDataRequireRunnable.
	 */
	private void processRequireBrandData(Object obj)
	{
		Handler handler;
		int datatype;
		Thread thread;
		Runnable runnable;
		
		if (obj != null)
		{
			WccMapCache data = (WccMapCache)obj;
			datatype = (Integer)data.get("DataType");
			
			//send message to callback
			handler = (Handler)data.get("Callback");
			HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG, datatype, 0);
			
			//load the data on a worker thread
			runnable = new BrandDataRequireRunnable(context, WccApplication.getHandler(), datatype, data);
			thread = new Thread(runnable);				
			runninglist.put((String)data.get("MapKey"), thread);
			callbacklist.put((String)data.get("MapKey"), (Handler)data.get("Callback"));
			thread.start();					
		}
	}
	
	/**
	 * Same flow as processRequireData, but the work runs in a PayRequireRunnable.
	 */
	private void processRequirePayChargeData(Object obj)
	{
		Handler handler;
		int datatype;
		Thread thread;
		Runnable runnable;
		
		if (obj != null)
		{
			WccMapCache data = (WccMapCache)obj;
			datatype = (Integer)data.get("DataType");
			
			//send message to callback
			handler = (Handler)data.get("Callback");
			HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG, datatype, 0);
			
			//load the data on a worker thread
			runnable = new PayRequireRunnable(context, WccApplication.getHandler(), datatype, data);
			thread = new Thread(runnable);				
			runninglist.put((String)data.get("MapKey"), thread);
			callbacklist.put((String)data.get("MapKey"), (Handler)data.get("Callback"));
			thread.start();					
		}
	}
	
	private void processRequireDataFinish(List<Object> data, int type)
	{
		String key;
		Handler handler;

		// A null or empty list is ignored, and both maps keep their entries.
		if (data != null && data.size() > 0)
		{
			key = (String)data.get(0);
			
			runninglist.remove(key);
			// If the request was cancelled first, its callback was already removed, so handler
			// here is null.
			handler = callbacklist.remove(key);
			if (data.size() > 1)
			{
				HardWare.sendMessage(handler, MessageConstant.SearchFinished, type, 0, data.get(1));
			}
			else
			{
				HardWare.sendMessage(handler, MessageConstant.SearchFinished, type, 0);
			}
			// Sent after the result in every case, so the dialog closes whether or not a payload
			// came back.
			HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG, type, 0);
		}
	}
	
	private void processRequireCancel(String key)
	{
		Thread thread;
		
		// Removing first means a late SearchFinished for this key finds no thread or callback.
		// interrupt only asks the worker to stop; it does not wait for it.
		thread = runninglist.remove(key);
		
		if (thread != null)
		{
			try {
				if (thread.isAlive())
				{
					thread.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		callbacklist.remove(key);
	}
	
	/**
	 * Called during shutdown. It interrupts every live tracked thread without joining it, then
	 * clears both maps so no result is delivered later.
	 */
	private void cancelThreads()
	{
		if (runninglist != null)
		{
			try {
				for (Map.Entry<String, Thread> data: runninglist.entrySet())
				{
					if (data.getValue() != null && data.getValue().isAlive())
					{
						data.getValue().interrupt();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			runninglist.clear();
		}
		
		if (callbacklist != null)
			callbacklist.clear();
	}
	
	
}
