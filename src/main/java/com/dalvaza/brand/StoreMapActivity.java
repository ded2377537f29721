/*
 * Shows one brand store on a map, with its name, details and distance from the device. onCreate
 * registers handlerNor with HardWare under the activity's hash code. getData then either uses the
 * store passed in the intent or sends a StoreDetail request to the application handler; a
 * SearchFinished reply lands in handlerNor and calls setData. setData fills the text views and
 * starts loadmap, which runs setupMap on a worker thread that posts the overlay work to the UI
 * thread and then loops until STOP_THREAD. The device location comes from the application's
 * hardware object and is carried across recreation through the saved instance state.
 */
package com.dalvaza.brand;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.map.WccItemizedOverlay;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccMapCache;

import java.util.List;

public class StoreMapActivity extends MapActivity {
	String TAG = "StoreMapActivity";

	private Button btn_back;
	private TextView tv_title;

	private MapView	 mapView;
	private RelativeLayout layout;
	private TextView storeName;
	private TextView storeInfo;
	private TextView storeDistance;
	private TextView storeDistanceExtra;
	private MapController mapController;

	private BrandStore store;
	private WccItemizedOverlay itemizedoverlay;
	private List<Overlay> mapOverlays;

	private ProgressDialog pDialog;

	/**
	 * Store coordinates in degrees; they stay 0.0 unless setData parses valid ones.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	/**
	 * Current position, overwritten by getCurLocation when a location is known; setupMap centres
	 * on whatever these hold when no marker is added.
	 */
	private double curlat = 32.6;
	private double curlng = 121.6;

	/**
	 * Handler of the newest map worker thread; STOP_THREAD sent to it quits that thread's looper.
	 */
	private Handler handler;
	private final int STOP_THREAD = 1;
	private String storeId = "";
	private String brandName;
	private Handler handlerNor;
	/**
	 * Set to the activity's hash code in onCreate and sent as MapKey with each detail request.
	 */
	private String key = "";
	
	/**
	 * True while the refresh dialog is open, so a second tap on the info layout does not open
	 * another one.
	 */
	private boolean pressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storemap);

		// Restores the location saved by onSaveInstanceState into the application's hardware
		// object before anything reads it.
		if(savedInstanceState!=null) {
			Location location = (Location) savedInstanceState.getParcelable("location");
			((WccApplication)getApplication()).getHardware().setCurLocation(location);
		}

		key = "" + this.hashCode();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取信息...请稍候！");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog closes the whole screen rather than leaving it without
		// data.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Receives replies and dialog commands posted through HardWare; any exception thrown while
		// handling one is ignored.
		handlerNor = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				try{
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SearchFinished:{
						// store detail request finished
						if(msg.arg1 == WccBrandAgent.DataType.StoreDetail) {
							store = (BrandStore)msg.obj;
							setData();
						}
						break;
					}
					case MessageConstant.SHOW_DIALOG:{
						if(pDialog != null)
							pDialog.show();
						break;
					}
					case MessageConstant.CLOSE_DIALOG:{
						if(pDialog != null && pDialog.isShowing())
							pDialog.dismiss();
						break;
					}
					}
				}catch(Exception e)
				{
				}
			}
		};

		// Registered under the same hash code that onDestroy passes to UnRegisterHandler; the map
		// view, controller and overlay are set up before getData because setData may run straight
		// away and start the map thread.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handlerNor, this.hashCode());

		findViews();
		setListeners();
		mapController = mapView.getController();
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapController.setZoom(8);
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		itemizedoverlay = new WccItemizedOverlay(marker, this);
		mapOverlays = mapView.getOverlays();
		getData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Location location = ((WccApplication)getApplication()).getHardware().getCurLocation();
		outState.putParcelable("location", location);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void findViews() {
		btn_back        = (Button) findViewById(R.id.btn_storemap_back);
		tv_title		= (TextView) findViewById(R.id.storemap_titlename);
		mapView         = (MapView) findViewById(R.id.store_map);
		layout			= (RelativeLayout) findViewById(R.id.store_info_layout);
		storeName		= (TextView) findViewById(R.id.store_name);
		storeInfo		= (TextView) findViewById(R.id.store_info);
		storeDistance	= (TextView) findViewById(R.id.store_distance);
		storeDistanceExtra	= (TextView) findViewById(R.id.store_distance_extra);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!pressed) {
					pressed = true;
					CharSequence[] chooseitems = {"刷新地图"};
					WccAlertDialogBuilder bulider;
					bulider = new WccAlertDialogBuilder(StoreMapActivity.this, chooseitems, "请选择", null, null);
					bulider.setHandler(new WccAlertDialogBuilder.ItemHandler() {
						@Override
						public void itemOnClick(WccAlertDialogBuilder builder,int which) {
							if (which == 0) {
								// Redraws through a new worker thread; setupMap stops the previous
								// one.
								new Thread(loadmap).start();
							}
						}
					});
					AlertDialog dialog = bulider.show();
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(	DialogInterface dialog, int keyCode, KeyEvent event) {
							// Only the first back event of a key press dismisses; repeats are not
							// consumed.
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& (event.getRepeatCount() == 0)) {
								dialog.dismiss();
								return true;
							}
							return false;
						}
					});
					// Clearing pressed on every dismissal, by item choice, back key or otherwise,
					// lets the layout open the dialog again.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							pressed = false;
						}
					});
				}
			}
		});
	}

	/**
	 * Copies the known location into curlat and curlng and reports whether one was available; with
	 * no location the fields keep their earlier values.
	 */
	private boolean getCurLocation() {
		boolean ret = false;

		Location location = ((WccApplication)getApplication()).getHardware().getCurLocation();

		if (location != null) {
			curlat = location.getLatitude();
			curlng = location.getLongitude();
			ret = true;
		}

		return ret;
	}

	/**
	 * handlerNor applies a reply only when it is SearchFinished with arg1 equal to StoreDetail, so
	 * the DataType sent here must match that check.
	 */
	private void startGetData() {
		WccMapCache tmpArgs = new WccMapCache();
		tmpArgs.put("MapKey", key);
		tmpArgs.put("Callback", handlerNor);
		tmpArgs.put("DataType", WccBrandAgent.DataType.StoreDetail);
		tmpArgs.put("StoreId", storeId);
		tmpArgs.put("StoreInfo", store);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, tmpArgs);
	}

	private void getData() {
		Intent it = getIntent();
		store = (BrandStore) it.getParcelableExtra("band_store");
		storeId = it.getStringExtra("stid");		
		brandName = it.getStringExtra("brand_name");

		// The intent's store is shown without a request only when no usable stid is given and the
		// store already has details. Otherwise the store detail is fetched.
		if((store != null && store.getDetails() != null) && !Validator.isEffective(storeId)) {
			setData();
		} else {
			startGetData();
		}
	}

	/**
	 * Runs on the UI thread, from getData or handlerNor; store must be non-null, as its getters
	 * are also called outside the try.
	 */
	private void setData() {
		try{
			// Coordinates that fail to parse are ignored, leaving lat and lng at their previous
			// values.
			if(isValidLocation(store.getLat(), store.getLng())) {
				lat = Double.parseDouble(store.getLat());
				lng = Double.parseDouble(store.getLng());
			}
		}catch(Exception e){
		}

		// lat and lng are set before the worker starts, so the store marker uses the parsed
		// values.
		new Thread(loadmap).start();

		tv_title.setText("门店信息");
		// The title joins brand and store name with a hyphen when both are usable, otherwise shows
		// the brand name, and falls back to the store name.
		if(Validator.isEffective(brandName) && Validator.isEffective(store.getName())) {
			storeName.setText(DataConverter.StringFilter(brandName + "-" + store.getName()));
		} else if(Validator.isEffective(brandName)){
			storeName.setText(DataConverter.StringFilter(brandName));
		} else {
			storeName.setText(DataConverter.StringFilter(store.getName()));
		}
		storeInfo.setText(HardWare.fromHtml(store.getHtmlDetails()));
		// Lets links in the HTML details respond to taps.
		storeInfo.setMovementMethod(LinkMovementMethod.getInstance());

		boolean ret = getCurLocation();

		// The texts distinguish whether the store position, the device position, or both are
		// missing.
		if (isValidLocation(store.getLat(), store.getLng())) {
			if (ret) {
				long dis = 0;
				// The GetDistance result is divided by 100 and truncated, then divided by 10 for
				// one decimal: 12345 becomes 123 and is shown as 12.3.
				dis = (long)(DataConverter.GetDistance(curlat, curlng, lat, lng)/100.0);
				storeDistance.setText(dis/10.0 + "");
				storeDistanceExtra.setText("公里");
			} else {
				storeDistance.setText("无当前");
				storeDistanceExtra.setText("位置");
			}
		} else {
			if (ret) {
				storeDistance.setText("无门店");
				storeDistanceExtra.setText("位置");
			} else {
				storeDistance.setText("无任何");
				storeDistanceExtra.setText("位置");
			}
		}
	}

	/**
	 * A position counts as valid only when both values parse to something other than 0.0, so a
	 * coordinate lying exactly on zero is treated as missing.
	 */
	private boolean isValidLocation(String lat, String lng) {
		return (DataConverter.parseDouble(lat) != 0.0 && DataConverter.parseDouble(lng) != 0.0);
	}

	/**
	 * Started from setData and from the refresh dialog; onDestroy sets it to null.
	 */
	private Runnable loadmap = new Runnable() {
		public void run() {
			setupMap();
		}
	};

	// Runs on a worker thread with its own looper until STOP_THREAD is received
	private void setupMap() {
		try {
			// Gives this worker a looper, so the handler below is bound to it and Looper.loop can
			// run.
			Looper.prepare();
			// A refresh starts a new thread, so the one before it is stopped here: onDestroy can
			// reach only the handler stored last.
			if (null != handler) {
				Message.obtain(handler, STOP_THREAD).sendToTarget();
			}
			handler = new Handler() {
				@Override
				public void handleMessage (Message msg) {
					try{
						super.handleMessage(msg);
						switch (msg.what) {
						case STOP_THREAD: {
							// Ends Looper.loop below, letting the worker thread finish.
							Looper.myLooper().quit();
							break;
						}
						}
					}catch(Exception e)
					{
					}
				}
			};

			// The overlay and the map are drawn on the UI thread, so they are changed there too.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						itemizedoverlay.clear();
						GeoPoint point = null;

						boolean ret = getCurLocation();

						if (ret) {
							// GeoPoint takes degrees times one million as ints, truncated: 32.6
							// becomes 32600000.
							point = new GeoPoint((int)(curlat*1e6), (int)(curlng*1e6));
							OverlayItem overlayitem = new OverlayItem(point, "我在这", null);
							itemizedoverlay.addOverlay(overlayitem);
						}

						if (isValidLocation(store.getLat(),store.getLng())) {
							try {
								point = new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
								OverlayItem overlayitem = new OverlayItem(point, "", null);
								itemizedoverlay.addOverlay(overlayitem);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// point is the last marker added, so the store wins over the device; with
						// neither, the map centres on curlat and curlng as they stand.
						if (point != null) {
							mapController.setCenter(point);
						} else {
							mapController.setCenter(new GeoPoint((int)(curlat*1e6), (int)(curlng*1e6)));
						}

						// Replacing the map's overlay list with only this overlay keeps repeated
						// refreshes from stacking copies.
						mapOverlays.clear();
						mapOverlays.add(itemizedoverlay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Blocks this thread until STOP_THREAD quits the looper, sent by the next refresh or
			// by onDestroy.
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; returning false after finish leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if(pDialog != null) pDialog.dismiss();
		try{
			if (null != handler) {
				// Ends the newest map worker; older ones were stopped when it started.
				Message.obtain(handler, STOP_THREAD).sendToTarget();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		try {
			// Exceptions from freeing the marker bitmaps are ignored so the rest of the teardown
			// still runs.
			itemizedoverlay.freeBitmap();
		} catch (Exception e) {
		}

		// Uses the same hash code as the registration in onCreate.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(this.hashCode());

		btn_back = null;
		tv_title = null;

		layout = null;
		storeName = null;
		storeInfo = null;
		storeDistance = null;
		storeDistanceExtra = null;

		mapView.removeAllViews();
		mapView = null;

		mapController = null;
		mapOverlays.clear();
		mapOverlays = null;
		itemizedoverlay = null;

		handler = null;
		loadmap = null;

		super.onDestroy();
	}
}
