package com.cydalia.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydalia.datacenter.WccConfigure;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device facts (screen, network, SD card, device id, location) and the message hub: handlers
 * registered under a key get every message sent through the instance sendMessage.
 */
public class HardWare {

	private static HardWare instance;
	private static Context sContext;
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Set each time the active network is read (getNetType, getCurNetworkType).
	 */
	public static boolean isWiFi = false;

	public Location mGoogleLocation;
	public String mGoogleLocationCity;
	private String mGoogleLocationDetailAddr;
	private Address mGoogleLocationAddr = new Address(Locale.CHINA);
	private Location mCurLocation;
	private Thread mLocationThread;

	private Map<Integer, Handler> mHandlers = new ConcurrentHashMap<Integer, Handler>();

	private HardWare(Context context) {
		sContext = context.getApplicationContext();
		DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		getNetType();
	}

	public static synchronized HardWare getInstance(Context context) {
		if (instance == null)
			instance = new HardWare(context);
		return instance;
	}

	public void Destroy() {
		mHandlers.clear();
		if (mLocationThread != null)
			mLocationThread.interrupt();
		instance = null;
	}

	// ---- messages ----

	public static void sendMessage(Handler handler, int what) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what));
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static void sendMessage(Handler handler, int what, int arg1, int arg2) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
	}

	public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	/**
	 * A second handler under the same key replaces the first.
	 */
	public void RegisterHandler(Handler handler, int key) {
		if (handler != null)
			mHandlers.put(key, handler);
	}

	public void UnRegisterHandler(int key) {
		mHandlers.remove(key);
	}

	/**
	 * Sends what to every registered handler.
	 */
	public void sendMessage(int what) {
		for (Handler handler : mHandlers.values())
			sendMessage(handler, what);
	}

	/**
	 * Sends what with obj (a String, Boolean, Integer, String[] ...) to every registered handler.
	 */
	public void sendMessage(int what, Object obj) {
		for (Handler handler : mHandlers.values())
			sendMessage(handler, what, obj);
	}

	// ---- screen ----

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * True when the screen is turned upside down.
	 */
	public static boolean needRotate180Layout() {
		try {
			WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getRotation() == Surface.ROTATION_180;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Size {width, height} of the given part of the screen.
	 */
	public static int[] getScale(double part) {
		return new int[] { (int) (screenWidth * part), (int) (screenHeight * part) };
	}

	/**
	 * A square with the given part of the screen width as its side.
	 */
	public static int[] getSquareScale(double part) {
		int side = (int) (screenWidth * part);
		return new int[] { side, side };
	}

	public static int[] getThumbnailScale() {
		return getSquareScale(0.2);
	}

	/**
	 * No size limit: photos load at their own size.
	 */
	public static int[] getPhotoScale() {
		return new int[] { 0, 0 };
	}

	// ---- network ----

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			return getActiveNetwork(context) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * ConnectivityManager type of the connected network, -1 when there is none.
	 */
	public static int getNetType() {
		return getNetType(sContext);
	}

	private static int getNetType(Context context) {
		int type = -1;
		try {
			NetworkInfo info = getActiveNetwork(context);
			if (info != null)
				type = info.getType();
		} catch (Exception e) {
		}
		isWiFi = type == ConnectivityManager.TYPE_WIFI;
		return type;
	}

	/**
	 * Reads the network again after a failed check; the connection may have changed.
	 */
	public static void changeNetType() {
		getNetType();
	}

	/**
	 * 3 WLAN, 2 no network, 0 mobile, 1 another connection.
	 */
	public int getCurNetworkType(Context context) {
		int type = getNetType(context);
		if (type == ConnectivityManager.TYPE_WIFI)
			return 3;
		if (type == -1)
			return 2;
		return type == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}

	/**
	 * A new connection, or null for a bad URL. Proxy settings of the JVM apply; the URL's scheme
	 * decides whether it is https.
	 */
	public static HttpURLConnection getNetworkConnection(String url, boolean security) {
		try {
			return (HttpURLConnection) new URL(url).openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setKeepAlive(HttpURLConnection con) {
		con.setRequestProperty("Connection", "Keep-Alive");
	}

	// ---- SD card ----

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardEnoughSpace(long bytes) {
		try {
			return isSDCardAvailable()
					&& new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() > bytes;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Less than 2 MB left, the size of the largest image that is kept.
	 */
	public static boolean isSDCardFull() {
		return !isSDCardEnoughSpace(2048000L);
	}

	// ---- device ----

	/**
	 * IMEI where the phone gives it, else the Android id, else "".
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// ---- location ----

	public Location getCurLocation() {
		return mCurLocation;
	}

	public void setCurLocation(Location location) {
		mCurLocation = location;
	}

	public String getLocationCity() {
		return mGoogleLocationCity;
	}

	public Address getGoogleLocationAddr() {
		return mGoogleLocationAddr;
	}

	public void setGoogleLocationDetailAddr(String addr) {
		mGoogleLocationDetailAddr = addr;
	}

	/**
	 * On a worker thread: takes the newest last known fix (or, with the Google setting on, the
	 * position of the cell), then asks for its address. Handlers get 16712085 once the city is
	 * known. Does nothing while a run is going on.
	 */
	public void startLocationRunnable(final Context context) {
		if (mLocationThread != null && mLocationThread.isAlive())
			return;
		mLocationThread = new Thread(new Runnable() {
			public void run() {
				Location location = getLastKnownLocation(context);
				if (location == null && WccConfigure.getIsGoogle(context)) {
					String request = getCellRequest(context);
					if (request != null && LocationServer.getGoogleCellLocationInfo(context, request))
						location = mGoogleLocation;
				}
				if (location == null || Thread.currentThread().isInterrupted())
					return;
				setCurLocation(location);
				LocationServer.getGoogleMapLocationInfoByJSON(context,
						String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
				if (Validator.isEffective(mGoogleLocationCity))
					sendMessage(MessageConstant.LocationMsg.AddrParseSuccessed);
			}
		});
		mLocationThread.start();
	}

	private static Location getLastKnownLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return best;
	}

	/**
	 * Request body of the Google cell-location service for the serving cell, null without one.
	 */
	private static String getCellRequest(Context context) {
		try {
			JSONArray towers = new CellLocationManager(context).cellTowers();
			if (towers == null)
				return null;
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			request.put("home_mobile_country_code", CellLocationManager.mcc);
			request.put("home_mobile_network_code", CellLocationManager.mnc);
			request.put("radio_type", CellLocationManager.RatioType);
			request.put("request_address", true);
			request.put("address_language", "zh_CN");
			request.put("cell_towers", towers);
			return request.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- views ----

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static void ToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void startWebView(String url, Context context) {
		Intent intent = new Intent(context, WccWebView.class);
		intent.putExtra("webview_url", url);
		context.startActivity(intent);
	}

	/**
	 * Lets go of the drawables of view and its children so their bitmaps can be freed.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
