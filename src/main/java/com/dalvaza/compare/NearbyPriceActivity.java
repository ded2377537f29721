/*
 * Lists nearby store prices for the current commodity, taken once from the application's data
 * provider in onCreate and read straight from the adapter. Store logos load asynchronously.
 * getView registers each row's image view in imagesnotifyer under the store's toString() key. The
 * ImageListener passed to LoadBitmap sends that same key to handler, which calls UpdateView to
 * redraw the matching view. Tapping a row opens BusinessInfomationActivity, the row's button opens
 * CorrectPriceActivity, and the map button passes every store to WccMapActivity.
 */
package com.dalvaza.compare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.map.WccMapActivity;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.NearbysInfo;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;

import java.util.ArrayList;

public class NearbyPriceActivity extends WccActivity {

	private Button btn_back;
	private Button btn_map;
	private String barcode;
	private Location location;
	private String key;
	private String str_price;
	private String str_storename;
	/**
	 * Default coordinates used for distances; onCreate overwrites them only when the hardware
	 * reports a current location.
	 */
	private double curlat = 32.6;
	private double curlng = 121.6;
	private Handler handler;
	private listAdapter_nearbyprice adapter;
	private ListView listView_nearbyprice;
	/**
	 * Read by the adapter, the click listeners and the map button; when null the list shows zero
	 * rows.
	 */
	private NearbysInfo nearbyInfo;
	String cityName;

	public final static int OPEN_GETINOF_DIALOG = 101;

	public final static int CLOSE_GETINFO_DIALOG = 102;

	public final static int GET_NEARBYINFO_FAIL = 103;

	public final static int GET_NEARBYINFO_SUCCESS = 104;

	public final static int REFRESH_TO_GET_PICTURES = 105;

	private String TAG = "NearbyPriceActivity";

	/**
	 * Maps each store's toString() key to the image view it was last bound to; cleared in
	 * onDestroy.
	 */
	ImagesNotifyer imagesnotifyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nearbyprice);

		Intent data = getIntent();
		barcode = data.getStringExtra("barcode");
		key = data.getStringExtra("barcode_info");

		// Created before the adapter so getView can register image views with it.
		imagesnotifyer = new ImagesNotifyer();

		findViews();
		setListeners();

		nearbyInfo = ((WccApplication) getApplication()).getDataProvider().getCurCommodityNearbyInfo();
		cityName = WccConfigure.getSelectedCityName(getApplicationContext());
		adapter = new listAdapter_nearbyprice(this);
		listView_nearbyprice.setAdapter(adapter);
		listView_nearbyprice.setDividerHeight(1);

		// The location is read once, so distances stay relative to where the user was when the
		// screen opened.
		location = ((WccApplication) getApplication()).getHardware().getCurLocation();
		if (location != null) {
			curlat = location.getLatitude();
			curlng = location.getLongitude();
		}

		// Receives ImageChanged from ImageListener with the store key as msg.obj and redraws the
		// view registered for that key; any exception from the update is caught and ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);

					switch (msg.what) {
					// image loaded, refresh the view bound to it
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}

		};

		listView_nearbyprice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearbyPriceActivity.this, BusinessInfomationActivity.class);
				// The list position indexes nearbyInfo directly, because getCount returns
				// nearbyInfo.getSize().
				intent.putExtra("store_id", nearbyInfo.getItem(position).getId());
				intent.putExtra("cityName", cityName);

				intent.putExtra("mall_name", nearbyInfo.getItem(position).getMyMallName());

				intent.putExtra("barcode_info", key);
				startActivity(intent);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_nearbyprice_back);
		btn_map = (Button) findViewById(R.id.btn_nearbyprice_map);
		listView_nearbyprice = (ListView) findViewById(R.id.nearbyprice_storeinfo_list);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(NearbyPriceActivity.this, WccMapActivity.class);
					intent.putExtra("map_title", "周边价格");
					// Copies the store list into an ArrayList<Parcelable> for the intent extra;
					// any exception here, such as a null nearbyInfo, is printed and no map opens.
					ArrayList<Parcelable> data = new ArrayList<Parcelable>(nearbyInfo.getDatas());
					intent.putParcelableArrayListExtra("map_data", data);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the notifier's key-to-view registrations before the activity is torn down.
			if (imagesnotifyer != null) imagesnotifyer.Clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns false instead of passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Caches a row's child views; stored as the row view's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder_nearbyprice {

		public LinearLayout layout;
		public TextView tv_store_name;
		public TextView tv_store_price;
		public TextView tv_store_distance;
		public Button btn_changeprice;
		public WccImageView imageView;
		public FrameLayout frame;
	}

	public class listAdapter_nearbyprice extends BaseAdapter {
		Context myContext;
		private LayoutInflater mInflater;
		ViewHolder_nearbyprice viewHolder;

		public listAdapter_nearbyprice(Context context) {

			myContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Zero rows when the data provider had no nearby info.
			return (nearbyInfo != null) ? nearbyInfo.getSize() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the position of the row most recently bound; each button listener copies it into
		 * pos while that same getView call runs.
		 */
		private int cur_position = 0;

		@Override
		public View getView(final int position, View convertView, ViewGroup viewgroup) {

			if (nearbyInfo == null) {
				Log.d(TAG, "nearbyInfo is null");
				return null;
			}
			// Returning null for a missing store leaves ListView without a row view for that
			// position.
			StoreInfo info = nearbyInfo.getItem(position);
			cur_position = position;
			if (info == null) {
				Log.d(TAG, "info is null");
				return null;
			}
			// str_mark stays empty, so the check below shows str_price with no suffix.
			String str_mark = "";
			str_price = info.getDecimalPrice();
			// Name shown as mall and store joined by a dash, e.g. mall "A" and store "B" give
			// "A-B".
			String put = info.getMyMallName() + "-" + info.getName();
			str_storename = put;
			String str_distance = info.getDistanceCN(curlat, curlng);
			// Inflate and look up children only when there is no recycled row; otherwise reuse the
			// holder from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearbyprice_storeinfo_item, null);
				viewHolder = new ViewHolder_nearbyprice();

				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lL_nearbyprice_item);
				viewHolder.imageView = (WccImageView) convertView.findViewById(R.id.img_nearbyprice_store);// 商家Logo
				viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.img_nearbyprice_store_frame);
				viewHolder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_nearbyprice_store_name);// 商家
				viewHolder.tv_store_price = (TextView) convertView.findViewById(R.id.tv_nearbyprice_store_price);// 价格
				viewHolder.tv_store_distance = (TextView) convertView.findViewById(R.id.tv_nearbyprice_store_distance);// 距离
				viewHolder.btn_changeprice = (Button) convertView.findViewById(R.id.btn_nearbyprice_changeprice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_nearbyprice) convertView.getTag();
			}

			// Registered before loading so that a later ImageChanged for this key finds the view
			// now showing this store.
			imagesnotifyer.putTag(info.toString(), info, viewHolder.imageView);

			// A null bitmap shows the default drawable; the listener sends this store's key to
			// handler when its OnImageUpdate runs.
			Bitmap icon = info.LoadBitmap(new ImageListener(info));
			viewHolder.frame.setVisibility(View.VISIBLE);
			if (icon != null) viewHolder.imageView.setImageBitmap(icon);
			else viewHolder.imageView.setImageResource(R.drawable.default_bmp);

			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			viewHolder.tv_store_name.setText(str_storename);
			if (str_mark != null && !"".equals(str_mark) && !"null".equals(str_mark)) {
				viewHolder.tv_store_price.setText(str_price + str_mark);
			} else {
				viewHolder.tv_store_price.setText(str_price);
			}
			viewHolder.tv_store_distance.setText(str_distance);

			// A new listener is set on every bind, replacing the one a recycled row held for its
			// earlier position.
			viewHolder.btn_changeprice.setOnClickListener(new View.OnClickListener() {

				int pos = cur_position;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NearbyPriceActivity.this, CorrectPriceActivity.class);

					StoreInfo info = nearbyInfo.getItem(pos);
					// The mall name carries the city in parentheses, e.g. "A" in city "C" becomes
					// "A(C)".
					intent.putExtra("mall_name", info.getMyMallName() + "(" + cityName + ")");
					intent.putExtra("store_name", info.getName());
					intent.putExtra("store_id", info.getId());
					intent.putExtra("store_price", info.getDecimalPrice());
					intent.putExtra("price_type", "nearby_price");
					intent.putExtra("barcode", barcode);
					startActivity(intent);

				}

			});

			return convertView;
		}
	}

	/**
	 * Links one store's image load to handler, using the store's toString() as the key
	 * imagesnotifyer was given.
	 */
	class ImageListener implements OnImageUpdateListener {

		ImageAble info = null;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		@Override
		public void OnImageUpdate() {
			// A null store sends nothing.
			if (info != null) HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
		}
	}

}
