/*
 * Shows stores near a map center point and lets the user filter them by a name typed into a search
 * box. startGetData posts a WccMapCache request to the application handler, and that request names
 * this activity's handler as the callback. A SearchFinished reply on that handler stores the list
 * and redraws the marker overlay through updatemapOverlays. lastMapCenter is shared state: a long
 * press on the map moves it, and the search and cancel controls query around it. key tags every
 * request so that dialog cancel and onDestroy can cancel it, and a background looper thread
 * started in onCreate is stopped in onDestroy.
 */
package com.dalvaza.supermarket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataProvider;
import com.dalvaza.brand.BrandStore;
import com.dalvaza.brand.WccBrandAgent;
import com.dalvaza.map.WccNewItemizedOverlay;
import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

public class SupermarketMapActivity extends MapActivity {

	String TAG = "SupermarketMapActivity";

	/** 地图基本对象 */
	private MapView mapView;
	private MapController mapController;

	private EditText et_name;
	private Button btn_search;
	private WccImageView imgNoData, img_cancel;

	private ProgressDialog pd;
	/**
	 * handler is created on the main thread in onCreate and gets dialog and result messages;
	 * Maphandler is only set once the background thread runs setupMap, so it can still be null
	 * when onDestroy checks it.
	 */
	private volatile Handler handler,Maphandler;
	/**
	 * Set in onDestroy and read by setupMap, so a thread that starts after destruction returns
	 * instead of entering its loop.
	 */
	private volatile boolean destroyed = false;

	String key;

	/** 地图覆盖图层 **/
	private List<Overlay> mapOverlays;
	/** 显示在地图上的单个列表项目 */
	private WccNewItemizedOverlay wccItemizedOverlay;
	/** 地图覆盖层 :查询结果标识 */
	Drawable marker;
	// 地图中心点
	GeoPoint lastMapCenter;

	// 品牌列表信息
	private List<BrandStore> stores;

	// 默认中心点 上海 当前城市信息
	private double curlat = 31.208, curlng = 121.625;
	private Runnable loadmap;
	private final int STOP_THREAD=1;
	private final Context context = this;
	private InputMethodManager imm;
	private boolean isInSearch = false;// 是否在搜索状态
	/**
	 * Pixel distance a finger may drift before a long press is abandoned; a down at (100,100)
	 * followed by a move to (115,125) gives dy 25 > 20 and cancels it.
	 */
	private static final int TOUCH_SLOP = 20;
	private int mLastMotionX, mLastMotionY;
	private boolean isMoved;
	private Runnable mLongPressRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_map);

		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// The hash code string identifies this activity's requests, so RequireCancel messages can
		// target only them.
		key = "" + this.hashCode();
		findViews();
		setListeners();

		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog also cancels the pending store request tagged
				// with key.
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					super.handleMessage(msg);

					switch (msg.what) {

					case MessageConstant.SHOW_DIALOG:
						if (pd != null) {
							pd.show();
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						break;
					case MessageConstant.SearchFinished:
						// arg1 carries the data type, and only NearbyStores replies are handled
						// here.
						if (msg.arg1 == WccBrandAgent.DataType.NearbyStores) {
							stores = (List<BrandStore>) msg.obj;
							// An empty result shows an alert only when the box holds effective
							// text; with no text nothing is shown and the previous overlay stays
							// on the map.
							if (stores == null || stores.size() <= 0) {
								String tag = et_name.getText().toString();
								if (Validator.isEffective(tag)) {
									AlertDialog.Builder ad = new AlertDialog.Builder(context);
									ad.setCancelable(false);
									ad.setMessage(HardWare.fromHtml("您附近没有" + "<font color=\"#ff0000\">" + tag
											+ "</font>,请移动地图,换个地方找找吧!"));
									ad.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									ad.show();
								}
							} else {
								updatemapOverlays();
								imgNoData.setVisibility(View.GONE);
								mapView.setVisibility(View.VISIBLE);
							}
						}

						break;
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Registered under hashCode(), the same value UnRegisterHandler uses in onDestroy.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());

		// getCurLocation must run before the GeoPoint is built; if it fails, the default
		// coordinates are used, e.g. 31.208 becomes 31208000 in E6 units.
		getCurLocation();
		lastMapCenter = new GeoPoint((int) (curlat * 1E6), (int) (curlng * 1E6));
		mapController = mapView.getController();

		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapController.setZoom(10);
		mapController.setCenter(lastMapCenter);

		// Long press
		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				Projection projection = mapView.getProjection();
				// Converts the screen position saved at ACTION_DOWN, not the current finger
				// position, into map coordinates.
				GeoPoint point = projection.fromPixels(mLastMotionX, mLastMotionY);
				if (point != null) {
					lastMapCenter = point;
					// Dividing the E6 integers by 1,000,000 turns them back into degrees for the
					// request.
					startGetData(lastMapCenter.getLatitudeE6() / (1000 * 1000.0), lastMapCenter.getLongitudeE6() / (1000 * 1000.0), et_name.getText().toString());
				}
			}
		};

		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					isMoved = false;
					// The runnable fires only if no ACTION_UP and no move beyond TOUCH_SLOP
					// arrives within the system long-press timeout.
					v.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
					break;

				case MotionEvent.ACTION_UP:
					v.removeCallbacks(mLongPressRunnable);
					break;

				case MotionEvent.ACTION_MOVE:
					if (!isMoved) {
						if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
							isMoved = true;
							v.removeCallbacks(mLongPressRunnable);
						}
					}
					break;
				}
				// Returning false leaves the event to the MapView, so panning and zooming still
				// work.
				return false;
			}
		});

		mapOverlays = mapView.getOverlays();
		marker = getResources().getDrawable(R.drawable.marker);
		// A drawable with no bounds draws nothing, so the marker gets its intrinsic size here.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		loadmap = new Runnable() {

			@Override
			public void run() {
				setupMap();
			}
		};

		new Thread(loadmap).start();
		// The first query runs around the starting location with whatever text the box holds.
		startGetData(curlat, curlng, et_name.getText().toString());
		
		WccReportManager.getInstance(this).addReport(this, "Switch.Search", "Supermarket", null,BrandConfigure.getSelectedCityId(this));
	}

	private void findViews() {
		mapView = (MapView) findViewById(R.id.mapview_supermarket);
		imgNoData = (WccImageView) findViewById(R.id.img_nodata);
		img_cancel = (WccImageView) findViewById(R.id.img_cancel);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	private void setListeners() {
		img_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_name.setText("");
				// The query reruns only outside search mode (search button hidden); with the text
				// cleared it asks for every store around lastMapCenter.
				if (View.GONE == btn_search.getVisibility()) {
					startGetData(lastMapCenter.getLatitudeE6() / (1000 * 1000.0), lastMapCenter.getLongitudeE6() / (1000 * 1000.0), et_name
							.getText().toString());
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tag = et_name.getText().toString().trim();
				if (Validator.isEffective(tag)) {
					startGetData(lastMapCenter.getLatitudeE6() / (1000 * 1000.0), lastMapCenter.getLongitudeE6() / (1000 * 1000.0), et_name
							.getText().toString());
				}
				// hideButton runs even when the text is empty, so pressing the button always
				// leaves search mode.
				hideButton(tag);

			}
		});

		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_search.setVisibility(View.VISIBLE);
					isInSearch = true;
				}
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button reads as search while the trimmed text is effective and as cancel
				// otherwise, and the clear icon shows only with text.
				String tag = s.toString().trim();
				if (Validator.isEffective(tag)) {
					btn_search.setText("搜索");
					img_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_search.setText("取消");
					img_cancel.setVisibility(View.GONE);
				}

			}
		});
	}

	private void hideButton(String tag) {
		isInSearch = false;
		btn_search.setVisibility(View.GONE);
		et_name.clearFocus();
		if (Validator.isEffective(tag)) {
			// The trimmed tag is written back, so surrounding spaces vanish from the box.
			et_name.setText(tag);
			img_cancel.setVisibility(View.VISIBLE);
		} else {
			et_name.setText("");
		}
		try {
			// The token is taken from et_name, since getCurrentFocus may return null after clearFocus.
			imm.hideSoftInputFromWindow(et_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	private void updatemapOverlays() {
		if(mapOverlays !=null) {
			// Every overlay is removed first. The first call creates the item overlay, and later
			// calls reuse it with new data and animate to lastMapCenter; the first call does not
			// animate.
			mapOverlays.clear();
			if (wccItemizedOverlay == null) {
				wccItemizedOverlay = new WccNewItemizedOverlay(this, marker, mapView, stores, lastMapCenter);
				mapOverlays.add(wccItemizedOverlay);
			} else {
				wccItemizedOverlay.setData(mapView, stores, lastMapCenter);
				mapOverlays.add(wccItemizedOverlay);
				mapController.animateTo(lastMapCenter);
			}
		}
	}

	private void setupMap() {
		// 开启一个线程处理当前线消息
		try {
			// A Handler binds to its thread's Looper, so prepare must come before Maphandler is
			// created.
			Looper.prepare();
			Maphandler = new Handler() {
				@SuppressWarnings({ "static-access" })
				@Override
				public void handleMessage(Message msg) {

					try {
						super.handleMessage(msg);

						switch (msg.what) {
						case STOP_THREAD:
							// Quitting the looper makes Looper.loop return, which ends the
							// background thread.
							Looper.myLooper().quit();
							break;
						default:
							break;

						}
					} catch (Exception e) {
					}

				}
			};
			if (destroyed) {
				return;
			}
			Looper.loop();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取当前城市坐标
	private boolean getCurLocation() {
		// 默认选择城市信息
		if (!BrandDataProvider.getInstance(this).isCitySyned2()) {
			CityInfo ci = CityDataHelper.getInstance(this).GetCityInfoById(BrandConfigure.getSelectedCityId(this));
			if (ci != null) {
				curlat = DataConverter.parseDouble(ci.getLat());
				curlng = DataConverter.parseDouble(ci.getLng());
				return true;
			}
		} else {
			Location location = HardWare.getInstance(getApplicationContext()).getCurLocation();
			if (location != null) {
				curlat = location.getLatitude();
				curlng = location.getLongitude();
				return true;
			}
		}

		return false;
	}

	// call interface
	private void startGetData(double lat, double lng, String brand) {
		// The 全部 entry maps to a null search key, so no name filter is applied.
		String tag = "全部".equals(brand) ? null : brand;

		WccMapCache mcd = new WccMapCache();
		// MapKey must equal key so RequireCancel messages match this request; Callback routes the
		// reply to handler.
		mcd.put("MapKey", key);
		mcd.put("Callback", handler);
		mcd.put("DataType", WccBrandAgent.DataType.NearbyStores);
		// Coordinates travel as decimal strings, e.g. "31.208".
		mcd.put("Lat", lat + "");
		mcd.put("Lng", lng + "");
		mcd.put("SearchKey", tag);

		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mcd);
	}

	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		super.onDestroy();
		// Cancels any request still pending for this activity, so no reply targets a destroyed
		// screen.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		destroyed = true;
		try {
			// If setupMap has not yet run, Maphandler is null and no stop is sent; the destroyed
			// flag then keeps the thread from looping.
			if (Maphandler != null)
				Message.obtain(Maphandler, STOP_THREAD).sendToTarget();
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
			if(wccItemizedOverlay!=null) wccItemizedOverlay.freeAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While in search mode, Back leaves search mode and clears the box instead of closing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInSearch) {
			hideButton(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
