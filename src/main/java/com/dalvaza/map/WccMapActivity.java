/*
 * Shows the user's position and a list of stores on a map. onCreate reads a title and StoreInfo
 * parcelables from the intent, builds the store overlay and starts a worker thread. The worker
 * prepares its own Looper, adds a "me" item and then one item per located store, and posts its map
 * changes to the UI thread. It then loops until onDestroy sends STOP_THREAD; onDestroy also frees
 * the overlay's bitmaps and drops the references.
 */
package com.dalvaza.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class WccMapActivity extends MapActivity{
    
    private final String TAG = "WccMapActivity";
    
    private TextView tv_title;
    private Button btn_back;
    
    private MapView mapView;
    private MapController mapController;
    private WccStoreItemizedOverlay itemizedoverlay;
    
    private ArrayList<Parcelable> storeInfos;
    
    /**
     * Fallback centre, used when the hardware reports no location.
     */
    private double curlat = 32.60000000;
	private double curlng = 121.60000000;
    
    private Handler handler;
    private final int STOP_THREAD = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wccmap);
        findViews();
        setListeners();
        
        Intent intent = getIntent();
        String title = intent.getStringExtra("map_title");
        tv_title.setText(DataConverter.TrimLongerString(title, 16));
        
        // Every element is later cast to StoreInfo. If the extra is missing, the list is null and
        // the worker's size() call throws into its outer catch, so the overlay is never attached.
        storeInfos = intent.getParcelableArrayListExtra("map_data");
		
		mapController = mapView.getController();
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapController.setZoom(8);
    	
    	Drawable marker = getResources().getDrawable(R.drawable.marker);
        itemizedoverlay = new WccStoreItemizedOverlay((WccApplication)getApplication(), marker, this);
        
        new Thread(loadmap).start();
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_wccmap_back);
        tv_title = (TextView) findViewById(R.id.wccmap_titlename);
        mapView = (MapView) findViewById(R.id.wcc_map);
	}

	private void setListeners(){
	    //返回按钮
	    btn_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
	    });
	}

	private Runnable loadmap = new Runnable() {
		public void run() {
			setupMap();
		}
	};
	
	private void setupMap() {
		try {
			// Prepares a Looper so this thread can own a Handler; the handler's only job is to
			// quit this looper on STOP_THREAD, which ends Looper.loop at the bottom.
			Looper.prepare();
			handler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						switch (msg.what) {
						case STOP_THREAD:
							Looper.myLooper().quit();
							break;
						}
					} catch (Exception e) {

					}
				}
			};
			
			Location loc = ((WccApplication)getApplication()).getHardware().getCurLocation();
			if(loc != null){
				curlat = loc.getLatitude();
				curlng = loc.getLongitude();
			}
			// GeoPoint takes micro-degrees: the fallback 32.6 becomes 32600000 and 121.6 becomes
			// 121600000, and the int cast truncates any finer fraction.
			GeoPoint point = new GeoPoint((int) (curlat * 1E6), (int) (curlng * 1E6));
			// The map is drawn on the UI thread, so it is moved and given its overlay there too.
			final GeoPoint here = point;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						mapController.setCenter(here);
					} catch (Exception e) {
					}
				}
			});
			// Added before any store, so the user's position is always item 0.
			OverlayItem overlayitem = new OverlayItem(point, "我在这", null);
			itemizedoverlay.addOverlay(overlayitem, null);
			
			int i = 0;
			int size = storeInfos.size();
			for(i=0; i<size; i++){
				StoreInfo storeInfo = (StoreInfo)storeInfos.get(i);
				// A store without both coordinates gets no marker but still counts toward i.
				if(storeInfo.getLat() == null || storeInfo.getLng() == null){
					continue;
				}
				double lat = storeInfo.getDoubleLat();
				double lng = storeInfo.getDoubleLng();
				point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
				String mallname = storeInfo.getMyMallName();
				String storeName = storeInfo.getName();
				OverlayItem item = null;
				if(Validator.isEffective(mallname)){
					item = new OverlayItem(point, mallname, null);
				}else if(Validator.isEffective(storeName)){
					item = new OverlayItem(point, storeName, null);
				}else{
					item = new OverlayItem(point, "", null);
				}
				itemizedoverlay.addOverlay(item, storeInfo);
			}
			// After the loop, i equals the list size, skipped stores included. With exactly one
			// entry, point is that store's position, or still the user's if that store was
			// skipped, and the worker waits 2 s before animating there.
			if (i == 1) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {

				}
			}

			// Attached only after all items are added, once the map has moved to a single store.
			final GeoPoint store = i == 1 ? point : null;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (store != null) {
							mapController.animateTo(store);
						}
						List<Overlay> mapOverlays = mapView.getOverlays();
						mapOverlays.add(itemizedoverlay);
					} catch (Exception e) {
					}
				}
			});
			
			Looper.loop();
		} catch (Exception ee) {

		}
	}
	
	/**
	 * 重写onKeyDown,按返回键结束线程，不执行回退操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returns false after finishing, so the key is not reported as handled.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			if(handler != null){
				// Ends the worker's Looper.loop; handler is still null if the worker never created
				// it, and then no message is sent.
				Message.obtain(handler, STOP_THREAD).sendToTarget();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			itemizedoverlay.freeBitmap();
		}catch(Exception e){
			e.printStackTrace();
		}
		mapView = null;
		mapController = null;
		itemizedoverlay = null;
		storeInfos = null;
		handler = null;
		loadmap = null;
		super.onDestroy();
	}
}
