/*
 * Lists the stores of one mall group for a scanned barcode and lets the user open store details,
 * buy online or correct a price. onCreate reads the "barcode_info" key and "mall_position" from
 * the launching intent, resolves the barcode and mall through the application's data provider, and
 * finishes early if either is null. listAdapter_substoreinfo builds one row per store. For online
 * malls, the row button starts a BuyLinkRunnable on a new thread; it posts OPEN_DIALOG,
 * HandleResult and CLOSE_DIALOG to mHandler, which shows the progress dialog, routes the resolved
 * link and then hides the dialog. onDestroy clears mHandler and frees the barcode entry stored
 * under key.
 */
package com.dalvaza.compare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.util.List;

public class StorePriceActivity extends WccActivity {
	private static final String TAG = "StorePriceActivity";
	private BarcodeInfo			barcode;
	private MallGroupInfo 		mallGroupInfo;
	private ListView 			listView_substoreinfo;
	private TextView 			tv_mallname;
	private Button 				btn_back;
	private Button 				btn_uploadprice;
	private String				str_mallname;
	/**
	 * Index into the barcode's mall list; it is -1 when the intent carries no "mall_position"
	 * extra.
	 */
	private int					mall_position;
	private ProgressDialog		pd;
	private Handler				mHandler;
	/**
	 * Data-provider key for the current barcode, forwarded to child activities and freed in
	 * onDestroy.
	 */
	private String				key;
	
	/**
	 * Message codes handled by mHandler and posted by BuyLinkRunnable.
	 */
	public static final int	OPEN_DIALOG		= 101;
	public static final int	CLOSE_DIALOG	= 102;
	public static final int	HandleResult	= 103;
	/**
	 * Scratch values that getView overwrites for each row it binds.
	 */
	private String				str_substore_name	= "";
	private String				str_price = "";
	private String				cityId;
	/**
	 * Stays empty when the mall's city is the selected city, so the "cityName" extra is then an
	 * empty string.
	 */
	private String				cityName = "";
	/**
	 * No shown code assigns this, so "type_promotion" is always sent as false.
	 */
	private boolean flag_promotion = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeprice);
		
		findViews();
		setListeners();
		
		Intent intent 		= getIntent();
		mall_position 		= intent.getIntExtra("mall_position", -1);
		key					= intent.getStringExtra("barcode_info");
		
		barcode = ((WccApplication)getApplication()).getDataProvider().getCurBarcodeInfo(key);
		// Each null check finishes and returns, so nothing below dereferences a missing barcode or
		// mall.
		if(barcode == null){
			finish();
			return;
		}else{
			mallGroupInfo = barcode.getMall(mall_position);							
		}
		
		if(mallGroupInfo == null){
			finish();
			return;
		}else{
			str_mallname = mallGroupInfo.getName();
			cityId = mallGroupInfo.getCityId();
			// A mall in another city gets its city appended, e.g. "MallA" in CityB shows as
			// "MallA(CityB)".
			if(cityId.equals(WccConfigure.getSelectedCityId(this))){
				tv_mallname.setText(str_mallname);
			}else{
				cityName = ((WccApplication)getApplication()).getDataProvider().getCityNameById(cityId);
				tv_mallname.setText(str_mallname+"("+cityName+")");
			}							
		}
		

		listView_substoreinfo.setAdapter(new listAdapter_substoreinfo());
		listView_substoreinfo.setDividerHeight(1);
		// The row position is used directly as the store index, which holds because getCount
		// returns getSizeOfStores.
		listView_substoreinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mallGroupInfo != null) {
					String storeId = mallGroupInfo.getStore(position).getId();
					Intent intent = new Intent(StorePriceActivity.this,
							BusinessInfomationActivity.class);
					intent.putExtra("store_id", storeId);
					intent.putExtra("mall_name", mallGroupInfo.getName());
					intent.putExtra("cityName", cityName);
					intent.putExtra("mall_id", mallGroupInfo.getID());
					intent.putExtra("type_promotion", flag_promotion);
					intent.putExtra("barcode_info", key);
					// "OnlineStore" is only put for online malls; for other malls the extra is
					// absent.
					if(mallGroupInfo.isOnline()){
						intent.putExtra("OnlineStore", true);
					}
					startActivity(intent);
					WccReportManager.getInstance(StorePriceActivity.this)
							.addReport(StorePriceActivity.this,
									"Show.StoreInfo",
									"Barcode",
									storeId);
				}
			}
		});
		pd = new ProgressDialog(this);
		pd.setMessage("正在链接商品网站...");
		// Cancelling dismisses the dialog and also finishes this activity.
		pd.setCancelable(true);
		// A touch outside the dialog does not cancel it; the back key does, through the listener
		// below.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				StorePriceActivity.this.finish();
			}
		});
		// Created during onCreate on the UI thread, so messages posted from BuyLinkRunnable's
		// worker thread are handled on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Any exception while handling a message is swallowed, so a bad result leaves the
				// screen unchanged.
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case OPEN_DIALOG:
						if (pd != null) {
							pd.show();
						}
						break;
					case CLOSE_DIALOG:
						if (pd != null) {
							pd.dismiss();
						}
						break;
					case HandleResult:
						// For HandleResult, msg.obj is the String that BuyLinkRunnable passed.
						String url = (String) msg.obj;
						// "@#@#" separates the app link, its install link and the wap link
						if (url.contains("@#@#")) {
							try {
								// The link needs at least three parts; with fewer, indexing throws
								// and the inner catch drops the message.
								String[] array_url = url.split("@#@#");
								Uri uri = Uri.parse(array_url[0]);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								// The app link is opened only if some activity resolves it;
								// otherwise MyDialog offers the install link and the wap link.
								if (isIntentAvailable(it)) {
									startActivity(it);
								} else {
									MyDialog dialog = new MyDialog(
											StorePriceActivity.this,
											array_url[1], array_url[2]);
									dialog.show();
								}
							} catch (Exception e) {
							}
						} else if ("255".equals(url)) {
							// "255" is the value BuyLinkRunnable sends from its catch block.
							Toast.makeText(StorePriceActivity.this,
									"链接错误,请联系客服!", Toast.LENGTH_SHORT).show();
						} else {
							// A result without the separator is treated as a plain page and shown
							// in the app's web view.
							HardWare.startWebView(url, StorePriceActivity.this);
						}
						break;
					}
				} catch (Exception e) {
				}
			};
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is nulled first, so a BuyLinkRunnable that finishes later passes null to
		// HardWare.sendMessage. A FinishActivity message is then sent and the barcode entry is
		// freed, with all failures ignored.
		try {
			mHandler = null;
			if (pd != null) {
				pd.dismiss();
			}
			((WccApplication)getApplication()).getHardware().sendMessage(
					MessageConstant.MainMessage.FinishActivity, "wccwebview_finish");
			((WccApplication)getApplication()).getDataProvider().freeBarcode(key);
		} catch (Exception e) {
		}
	}
	private void findViews() {
		listView_substoreinfo 	= (ListView) findViewById(R.id.storeprice_substoreinfo_list);
		// The divider height is also set again in onCreate after the adapter is attached.
		listView_substoreinfo.setDividerHeight(1);
		
		tv_mallname 			= (TextView) findViewById(R.id.storeprice_storename);
		btn_back 				= (Button) findViewById(R.id.btn_storeprice_back);
		btn_uploadprice 		= (Button) findViewById(R.id.btn_storeprice_uploadprice);
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {		
				finish();		
			}
		});
		
		btn_uploadprice.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(StorePriceActivity.this,UploadPriceActivity.class);
				// Passes the same position and key so UploadPriceActivity can resolve the same
				// mall from the data provider.
				intent.putExtra("mall_position", mall_position);
				intent.putExtra("barcode_info", key);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Starts the intent without the isIntentAvailable check, so startActivity throws
	 * ActivityNotFoundException if nothing handles the URI.
	 */
	public void openURL(String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * Holds one row's views; it is stored as the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder_drugstore {
		public Button 	btn_substore_changeprice;	
		public TextView tv_substore_name;
		public TextView tv_substore_price;
		public LinearLayout layout;
		public WccImageView img_arrows;
	}
	
	public class listAdapter_substoreinfo extends BaseAdapter {

		private LayoutInflater mInflater = 
				LayoutInflater.from(((WccApplication)getApplication()).getContext());
		/**
		 * Overwritten on every getView call; only the current binding uses it.
		 */
		ViewHolder_drugstore viewHolder;
		
		@Override
		public int getCount() {
			// With no mall group the list is empty.
			return (mallGroupInfo != null ? mallGroupInfo.getSizeOfStores() : 0);
		}
		
		@Override
		public Object getItem(int position) {
			// The click handlers use the position directly, so getItem and getItemId are never
			// relied on for data.
			return null;
		}

		@Override
		public long getItemId(int position) {		
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// info is final because the button listener below captures it for this row.
			final StoreInfo info = mallGroupInfo.getStore(position);
			String str_mark = info.getLabel();
			str_price = info.getDecimalPrice();
			str_substore_name = info.getName();
			
			if (convertView == null) {
				// The view is inflated with a null parent, so the row is not attached to the list
				// here.
				convertView = mInflater.inflate(
						R.layout.storeprice_substoreinfo_item, null);
				
				viewHolder = new ViewHolder_drugstore();
				
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lL_storeprice_item);
				viewHolder.tv_substore_name = (TextView) convertView
						.findViewById(R.id.tv_substore_name);
				viewHolder.tv_substore_price = (TextView) convertView
						.findViewById(R.id.tv_substore_price);
				viewHolder.btn_substore_changeprice = (Button) convertView
						.findViewById(R.id.btn_substore_changeprice);
				viewHolder.img_arrows				= (WccImageView) convertView.findViewById(R.id.img_substore_arrows);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_drugstore) convertView.getTag();
			}
			
			// A store without an effective name shows the mall name instead.
			if(Validator.isEffective(str_substore_name)){
				viewHolder.tv_substore_name.setText(str_substore_name);
			}else{
				viewHolder.tv_substore_name.setText(str_mallname);
			}
			
			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			if(mallGroupInfo.isOnline()){
				viewHolder.btn_substore_changeprice.setText("购买");
			}else{
				// For offline malls the button is hidden when the store label is "2" and shown
				// otherwise.
				if("2".equals(str_mark) && !StorePriceActivity.this.mallGroupInfo.isOnline()){
					viewHolder.btn_substore_changeprice.setVisibility(View.GONE);
				}else{
					viewHolder.btn_substore_changeprice.setVisibility(View.VISIBLE);
				}
			}
			
			viewHolder.tv_substore_price.setText(str_price);		
			// The listener is set again on every bind, so a recycled row acts on the store at its
			// current position.
			viewHolder.btn_substore_changeprice.setOnClickListener(
				new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(mallGroupInfo.isOnline()){
							// Each tap starts a new thread; the link is resolved off the UI thread
							// and returned through mHandler.
							new Thread(new BuyLinkRunnable(mallGroupInfo.getBuyLink())).start();
						}else{
							Intent intent = new Intent(StorePriceActivity.this,CorrectPriceActivity.class);
							if(info != null){								
								// Builds the mall name the same way onCreate does for the header.
								if(cityId.equals(WccConfigure.getSelectedCityId(StorePriceActivity.this))){
									intent.putExtra("mall_name", str_mallname);
								}else{
									intent.putExtra("mall_name", str_mallname+"("+cityName+")");
								}
								intent.putExtra("cityId", cityId);
								
								String str_store_name = info.getName();						
								// A null, empty or single-space store name falls back to the mall
								// name.
								if(str_store_name == null|| "".equals(str_store_name)|| " ".equals(str_store_name)){
									str_store_name = str_mallname;								
								}
									intent.putExtra("store_name", str_store_name);
									intent.putExtra("store_price", info.getDecimalPrice());								
									intent.putExtra("store_id", info.getId());
									intent.putExtra("barcode", barcode.getBarcode());
									
									startActivity(intent);
							}
						}				
					}
				}
			);
			return convertView;
		}
	}

	/**
	 * Runs on a worker thread so the network call in RemoteServer.getBuyLink stays off the UI
	 * thread. The order is open dialog, deliver result, close dialog. If getBuyLink throws,
	 * the failure code "255" is delivered and CLOSE_DIALOG is still sent.
	 */
	public class BuyLinkRunnable implements Runnable {
		/**
		 * The mall's buy link, which run() passes to RemoteServer.getBuyLink to resolve.
		 */
		String Oldurl;
		public BuyLinkRunnable(String oldurl) {
			this.Oldurl = oldurl;
		}
		@Override
		public void run() {
			try {
				HardWare.sendMessage(mHandler, OPEN_DIALOG);
				String url = RemoteServer.getBuyLink(
						(WccApplication) getApplication(), Oldurl);
				HardWare.sendMessage(mHandler, HandleResult, url);
				HardWare.sendMessage(mHandler, CLOSE_DIALOG);
			} catch (Exception e) {
				HardWare.sendMessage(mHandler, HandleResult, "255");
				HardWare.sendMessage(mHandler, CLOSE_DIALOG);
			}
		}
	}
	/**
	 * Shown when the app link has no handler; it offers install, wap and close, and each choice
	 * dismisses the dialog.
	 */
	public class MyDialog extends Dialog {

		private String str_url_wap;
		private Button btn_install;
		private Button btn_wap;
		private Button btn_close;
		private String str_url_install;

		public MyDialog(Context context, String url_install, String url_wap) {
			super(context);
			this.str_url_wap = url_wap;
			this.str_url_install = url_install;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mydialog);
			findViews();
			setListeners();

			setTitle("提示");
		}

		private void findViews() {
			btn_install = (Button) findViewById(R.id.btn_mydialog_install);
			btn_wap = (Button) findViewById(R.id.btn_mydialog_towap);
			btn_close = (Button) findViewById(R.id.btn_mydialog_close);
		}

		private void setListeners() {
			btn_install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A failure to parse or start the install link is ignored, and the dialog
						// is still dismissed.
						Uri url = Uri.parse(str_url_install);
						Intent it = new Intent(Intent.ACTION_VIEW, url);
						startActivity(it);
					} catch (Exception e) {
					}
					dismiss();
				}
			});
			btn_wap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HardWare.startWebView(str_url_wap, StorePriceActivity.this);
					dismiss();
				}
			});
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, which
	 * lets the handler choose between startActivity and MyDialog.
	 */
	public boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
