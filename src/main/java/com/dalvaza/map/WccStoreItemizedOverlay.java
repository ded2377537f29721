/*
 * Shows store items on the map and, when one is tapped, loads that store's details on a background
 * thread and shows them in a dialog. addOverlay registers each store in a WccStoreMap and adds an
 * item only for a store id not seen before, appending a per-store flag. onTap maps the item index
 * minus one to a store index, builds the progress dialog and a Handler, and starts DataThread,
 * whose message codes drive the Handler through progress, success or failure. resetTap clears the
 * state when the dialog closes or loading fails, allowing the next tap.
 */
package com.dalvaza.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mapbar.android.maps.OverlayItem;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.util.HardWare;

import java.util.ArrayList;

public class WccStoreItemizedOverlay extends WccItemizedOverlay{

	private static final int MSG_PROGRESS_START = 16711686;
	private static final int MSG_PROGRESS_END = 16711687;
	private static final int MSG_STORE_STATUS_FAIL = 16711702;
	private static final int MSG_STORE_STATUS_SUCCESS = 16711785;

	private WccStoreMap wccStoreMap;
	/**
	 * One entry per store item, set while that store's load or info dialog is active so repeated
	 * taps on it are ignored.
	 */
	private ArrayList<Boolean> flags = new ArrayList<Boolean>();
	private int tapIndex = 0;
	private ProgressDialog pDialog;
	private boolean cancel = false;
	/**
	 * Blocks taps on every item while any load or dialog is pending; only resetTap clears it.
	 */
	private boolean isRunning = false;
	private WccStoreMap.WccStoreInfo info;
	
	private Thread dataThread;
	private Handler handler;
	
	public WccStoreItemizedOverlay(WccApplication wccApp, Drawable defaultMarker,Context con) {
		super(defaultMarker,con);
		wccStoreMap = new WccStoreMap(wccApp);
	}

	@Override
	protected boolean onTap(int index) {
		// Item 0 is never handled here and is skipped when mapping to store indexes, so item 1 is
		// store 0.
		if(index == 0) {
			return false;
		}
		if(isRunning) {
			return false;
		}
		tapIndex = index - 1;
		if(flags.get(tapIndex)) {
			return false;
		} else {
			flags.set(tapIndex, true);
			isRunning = true;
			cancel = false;
			info = null;
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("正在获取商家信息...");
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				@Override
				public void onCancel(DialogInterface dialog) {
					// With the flag set, DataThread reports failure instead of success, and that
					// resets the tap.
					cancel = true;
					if(dataThread != null) {
						dataThread.interrupt();
					}
				}
			});
		
			// Created on the tapping thread, so every message, and with it showData and resetTap,
			// runs on that thread rather than in DataThread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
							case MSG_PROGRESS_START:							
								if(pDialog != null) {
									pDialog .show();
								}
								break;
							case MSG_PROGRESS_END:
								if(pDialog != null) {
									pDialog .dismiss();
								}
								break;
							case MSG_STORE_STATUS_FAIL:
								resetTap();
								break;
							case MSG_STORE_STATUS_SUCCESS:
								showData();
								break;
						}
						super.handleMessage(msg);
					}catch(Exception e) {
						// A failure while showing the info dialog still clears the tap state so
						// the store can be tapped again; failures on other messages are ignored.
						if(msg.what == MSG_STORE_STATUS_SUCCESS) {
							resetTap();
						}
					}
				}
			};
		
			dataThread = new Thread(new DataThread());
			dataThread.start();
			return true;
		}
	}

	public class DataThread implements Runnable {
		@Override
		public void run() {
			try {
				// Messages go out in the order start, success or fail, end, so the info dialog
				// opens before the progress dialog is dismissed; on an exception, end precedes
				// fail.
				HardWare.sendMessage(handler,MSG_PROGRESS_START);
				// Reads tapIndex and writes info, both shared with the UI thread; isRunning keeps
				// tapIndex unchanged until resetTap.
				info = wccStoreMap.getWccStoreInfo(tapIndex);
				if(!cancel && (info != null)) {
					HardWare.sendMessage(handler,MSG_STORE_STATUS_SUCCESS);
				} else {
					HardWare.sendMessage(handler,MSG_STORE_STATUS_FAIL);
				}
				HardWare.sendMessage(handler,MSG_PROGRESS_END);
			}catch(Exception e) {
				HardWare.sendMessage(handler,MSG_PROGRESS_END);
				HardWare.sendMessage(handler,MSG_STORE_STATUS_FAIL);
				e.printStackTrace();
			} 
		}
	 }
	
	/**
	 * Builds the info dialog from info: the price and details rows hide when null, details render
	 * from HTML with clickable links, and closing or cancelling the dialog calls resetTap.
	 */
	private void showData() {
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.map_storeinfo, null);
		TextView title = (TextView) layout
		.findViewById(R.id.map_storeinfo_title);
		title.setText(info.title);
		
		String price = info.price;
		TextView priceView = (TextView) layout.findViewById(R.id.map_storeinfo_price);
		if(price == null) {
			priceView.setVisibility(View.GONE);
		} else {
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(price);
		}
		
		TextView title1 = (TextView) layout.findViewById(R.id.map_storeinfo_sub_title1);
		if(info.htmlDetails != null) {
			title1.setText(HardWare
			.fromHtml(info.htmlDetails));
			title1.setMovementMethod(LinkMovementMethod.getInstance());
			title1.setVisibility(View.VISIBLE);
		} else {
			title1.setVisibility(View.GONE);
		}
		TextView extra = (TextView) layout
		.findViewById(R.id.map_storeinfo_extra);
		extra.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setCancelable(true);
		builder.setNegativeButton("关闭",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				resetTap();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				resetTap();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show(); 
		
	}
	
	private void resetTap() {
		flags.set(tapIndex,false);
		isRunning = false;
	}
	
	public void addOverlay(OverlayItem overlay,StoreInfo store) {
		
		boolean ret = wccStoreMap.addStore(store);
		// A duplicate store id returns false, so neither item nor flag is added; a null store
		// returns true, so the item is added without a flag.
		if(ret) {
			mOverlays.add(overlay);
			populate();
			if(store != null) {
				flags.add(false);
			}
			
		}
	}

}
