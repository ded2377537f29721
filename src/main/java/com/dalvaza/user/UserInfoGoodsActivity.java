/*
 * Shows a signed-in user's collected and claimed goods in two lists, with a tab bar to switch
 * between them. On each resume it either asks the application handler for data type 106, passing
 * this activity's key and handler as the callback, or, after returning from a commodity screen,
 * rebuilds both lists from the user info already cached. The handler takes the SearchFinished
 * reply and passes its error type to showResult. Tab clicks only switch the visible list once a
 * reply has set isGetInfo. Each exit path calls beforeExit before finish; it cancels the request
 * keyed by key, clears the image notifier and unregisters the handler.
 */
package com.dalvaza.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.WccCommodityActivity;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.UserClaimInfo;
import com.cydalia.datacenter.UserCollectionInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;

public class UserInfoGoodsActivity extends WccActivity {

	private String TAG = "UserInfoGoodsActivity";
	/**
	 * Tab indexes. The tab tags "0" and "1" parse to these values in
	 * MyTabClickListener.showContent.
	 */
	private static final int CollectGoods = 0;
	private static final int ClaimGoods = 1;
	private Button btn_back;
	private Button btn_edit;
	private FrameLayout layout_list_collect;
	private ListView listView_collect;
	private FrameLayout layout_list_claim;
	private ListView listView_claim;
	/**
	 * Error type from the last reply. With "254", showContentView shows the network-failure toast
	 * instead of the empty-list toast.
	 */
	private String str_error = "";
	/**
	 * Names the visible list, "collect" or "claim". setInfo shows the empty-list toast only for
	 * the list named here. It starts as "collect", matching tab 0.
	 */
	private String str_flag = "collect";

	private Handler handler;

	private UserInfo userInfo;
	private UserClaimInfo userClaimInfo;
	private UserCollectionInfo userCollectionInfo;

	private ImagesNotifyer imagesnotifyer;

	/**
	 * Set from hashCode in onCreate. It is the MapKey of the data request and the argument of
	 * RequireCancel in beforeExit, so the cancel names the same request.
	 */
	private String key;
	
	private WccListAdapter adapter_claim;
	private WccListAdapter adapter_collect;
	private boolean showImage;
	private ProgressDialog pd;
	/**
	 * Item clicks clear this before opening a commodity screen, so the next onResume reuses cached
	 * data instead of requesting it again. onResume then sets it back to true.
	 */
	boolean isNeedReloadData = true;
	
	/**
	 * First visible row last seen by each scroll listener. syncFree runs only when this row
	 * changes, not on every onScroll callback.
	 */
	private int collect_last = 0;
	private int claim_last = 0;

	private WccTabBar wccTabBar;
	/**
	 * Starts at -1 so the first tab click never equals it and is always handled.
	 */
	private int curType = -1;
	/**
	 * Set once a reply with arg1 106 arrives. Until then, tab clicks only record curType.
	 */
	private boolean isGetInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userinfogoods);

		key = "" + hashCode();
		imagesnotifyer = new ImagesNotifyer();
		findViews();
		setListeners();

		initializeTabBar();

		// Cancelling the dialog counts as leaving the screen and runs the same cleanup as the back
		// button.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取用户商品信息...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				beforeExit();
				finish();
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any exception thrown while handling a message, such as a bad cast of msg.obj, is
				// logged here.
				try {
					super.handleMessage(msg);
					switch (msg.what) {

					case MessageConstant.SearchFinished:
						// Only replies for data type 106, the type requested in onResume, are
						// handled. Other SearchFinished messages are ignored.
						if (msg.arg1 == 106) {
							userInfo = (UserInfo) msg.obj;
							if (userInfo != null) {
								str_error = userInfo.getErrorType();
								showResult(str_error);
							} else {
								Toast.makeText(UserInfoGoodsActivity.this, "获取信息失败!", Toast.LENGTH_SHORT).show();
								beforeExit();
								finish();
							}
							isGetInfo = true;
						}
						break;
					case MessageConstant.ImageChanged:
						// msg.obj is a string key handed to the notifier's UpdateView.
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					case MessageConstant.ACTIVITY_CLOSE:
						beforeExit();
						finish();
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pd != null)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Log.e(TAG, "handleMessage failed", e);
					// On a failure the dialog is dismissed so it does not stay on screen.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		};

		// Both adapters get the same handler and image notifier that the ImageChanged case above
		// uses.
		adapter_claim = new WccListAdapter(LayoutInflater.from(getApplicationContext()), 
				handler, imagesnotifyer, ClaimGoods, showImage);
		listView_claim.setAdapter(adapter_claim);
		
		adapter_collect = new WccListAdapter(LayoutInflater.from(getApplicationContext()),
				handler, imagesnotifyer, ClaimGoods, showImage);
		listView_collect.setAdapter(adapter_collect);

		// Registered under hashCode. beforeExit and onDestroy unregister with the same value.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so setInfo passes the current image setting to both adapters.
		showImage = DataProvider.getInstance(getApplicationContext()).checkShowImage();
		if(isNeedReloadData) {
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", 106);
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireData, mapArgs);
		} else {
			// Back from a commodity screen: the lists are rebuilt from the user info the data
			// provider already holds, with no new request.
			getInfo();
			setInfo();
		}
		isNeedReloadData = true;
		
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_userdetailinfogoods_back);
		btn_edit = (Button) findViewById(R.id.btn_userdetailinfogoods_edit);
		listView_claim = (ListView) findViewById(R.id.userdetailinfogoods_claimgoods_list);
		listView_claim.setDividerHeight(1);
		listView_collect = (ListView) findViewById(R.id.userdetailinfogoods_collectgoods_list);
		listView_collect.setDividerHeight(1);
		layout_list_collect = (FrameLayout) findViewById(R.id.lL_userdetailinfogoods_collectgoods);
		layout_list_claim = (FrameLayout) findViewById(R.id.lL_userdetailinfogoods_claimgoods);
		wccTabBar = (WccTabBar) findViewById(R.id.tabbar_goods);

	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				beforeExit();
				finish();
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		listView_claim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// position indexes userClaimInfo directly, which relies on the rows matching the
				// getClaims array that setInfo gave the adapter. A null item is logged and the
				// click is ignored.
				CommodityInfo info = userClaimInfo.getItem(position);
				if (info == null) {
					Log.d(TAG, "info is null");
					return;
				}
				// Keeps the lists from being requested again when this activity resumes after the
				// detail screen.
				isNeedReloadData = false;
				String barcode = info.getBarcode();
				String pkid = info.getPkid();
				Intent intent = new Intent(UserInfoGoodsActivity.this, WccCommodityActivity.class);
				intent.putExtra("scan_result", barcode);
				intent.putExtra("pkid_result", pkid);
				intent.putExtra("RequireAction", 11469302);
				startActivity(intent);
			}
		});
		
		listView_claim.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if(claim_last != firstVisibleItem) {
						claim_last = firstVisibleItem;
						// On each change of the first visible row, syncFree gets the visible
						// window and the adapter's data.
						PullRefreshListView.syncFree(firstVisibleItem, visibleItemCount,
								totalItemCount, adapter_claim.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});

		listView_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Same lookup as the claim list, against userCollectionInfo and the array that
				// setInfo gave adapter_collect.
				CommodityInfo info = userCollectionInfo.getItem(position);
				if (info == null) {
					Log.d(TAG, "info is null");
					return;
				}
				isNeedReloadData = false;
				String barcode = info.getBarcode();
				String pkid = info.getPkid();
				Intent intent = new Intent(UserInfoGoodsActivity.this, WccCommodityActivity.class);
				intent.putExtra("scan_result", barcode);
				intent.putExtra("pkid_result", pkid);
				intent.putExtra("RequireAction", 11469302);
				startActivity(intent);
			}
		});
		
		listView_collect.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if(collect_last != firstVisibleItem) {
						collect_last = firstVisibleItem;
						PullRefreshListView.syncFree(firstVisibleItem, visibleItemCount,
								totalItemCount, adapter_collect.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	private class MyTabClickListener extends WccTabBar.TabClickListener {

		protected MyTabClickListener(WccTabBar wccTabBar, String TAG) {
			// The qualified super call is needed because TabClickListener is an inner class of
			// WccTabBar and needs an enclosing instance.
			wccTabBar.super(TAG);
		}

		@Override
		public void showContent(String Tag) {
			// Tag "0" gives CollectGoods and "1" gives ClaimGoods. Clicking the tab that is
			// already current does nothing.
			int index = DataConverter.parseInt(Tag);
			if (curType != index) {
				curType = index;
				if (isGetInfo) {
					showContentView(curType);
				}
			}
		}
	}

	private void initializeTabBar() {
		// The third argument is the tag that showContent parses, so it must match the CollectGoods
		// and ClaimGoods values.
		wccTabBar.addTab("收藏商品", -1, "0",
				new MyTabClickListener(wccTabBar, "0"));
		wccTabBar.addTab("认领商品", -1, "1",
				new MyTabClickListener(wccTabBar, "1"));
		wccTabBar.setFillTabDone();
	}

	private void getInfo() {
		// If userInfo is null, userClaimInfo and userCollectionInfo keep their previous values.
		userInfo = ((WccApplication) getApplication()).getDataProvider().getCurUserInfo();
		if (userInfo != null) {
			userClaimInfo = userInfo.getClaiminfo();
			userCollectionInfo = userInfo.getCollectioninfo();
		}
	}

	/**
	 * Only switches which layout is visible and shows a toast. The list contents come from
	 * setInfo. Error "254" takes priority over the empty-list message.
	 */
	private void showContentView(int type) {
		if (type == CollectGoods) {
			str_flag = "collect";
			layout_list_claim.setVisibility(View.GONE);
			layout_list_collect.setVisibility(View.VISIBLE);

			if ("254".equals(str_error)) {
				Toast.makeText(this, "网络异常,获取信息失败!", Toast.LENGTH_SHORT)
						.show();
			} else if (userCollectionInfo == null
				|| userCollectionInfo.getSizeOfCollections() == 0){
				Toast.makeText(this, "暂无任何收藏的商品!", Toast.LENGTH_SHORT).show();
			}
		} else if (ClaimGoods == type) {
			str_flag = "claim";
			layout_list_collect.setVisibility(View.GONE);
			layout_list_claim.setVisibility(View.VISIBLE);

			if ("254".equals(str_error)) {
				Toast.makeText(this, "网络异常,获取信息失败!", Toast.LENGTH_SHORT)
						.show();
			} else if (userClaimInfo == null
					|| userClaimInfo.getSizeOfClaims() == 0){
				Toast.makeText(this, "暂无任何认领的商品!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setInfo() {

		// Each list is filled on its own. When its info is null, that adapter keeps whatever data
		// it had before.
		if (userClaimInfo != null) {
			if (userClaimInfo.getSizeOfClaims() == 0
					&& "claim".equals(str_flag)) {
				Toast.makeText(this, "暂无任何认领的商品!", Toast.LENGTH_SHORT).show();
			}
			adapter_claim.setIsShowImage(showImage);
			// The adapter gets an array copy of the list, so later changes to the claims reach it
			// only when setInfo runs again.
			adapter_claim.setData(userClaimInfo.getClaims().toArray());
			adapter_claim.notifyDataSetChanged();
		} else if("claim".equals(str_flag)) {
			Toast.makeText(this, "暂无任何认领的商品!", Toast.LENGTH_SHORT).show();
		}

		if (userCollectionInfo != null) {
			if (userCollectionInfo.getSizeOfCollections() == 0
					&& "collect".equals(str_flag)) {
				Toast.makeText(this, "暂无任何收藏的商品!", Toast.LENGTH_SHORT).show();
			}
			adapter_collect.setIsShowImage(showImage);
			adapter_collect.setData(userCollectionInfo.getCollections().toArray());
			adapter_collect.notifyDataSetChanged();
		} else if("collect".equals(str_flag)) {
			Toast.makeText(this, "暂无任何收藏的商品!", Toast.LENGTH_SHORT).show();
		}
	}

	private void showResult(String str_res) {
		// "100" logs the user out, frees the cached user info, opens the login screen and sends
		// FinishActivity with "AccountLoginOut" before closing this screen.
		if ("100".equals(str_res)) {
			Toast.makeText(this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
			WccConfigure.setUserLoginOut(getApplicationContext());
			((WccApplication) getApplication()).getDataProvider().freeUserInfo();
			Intent intent = new Intent(this, WccLoginActivity.class);
			startActivity(intent);
			((WccApplication) getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
			beforeExit();
			finish();
		} else if ("254".equals(str_res) || str_res == null) {
			Toast.makeText(this, "网络异常,获取信息失败!", Toast.LENGTH_SHORT).show();
		} else {
			getInfo();
			setInfo();
		}
	}

	private void beforeExit() {
		// Cancels the data request sent in onResume, matched by key.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		
		if(imagesnotifyer != null)
			imagesnotifyer.Clear();
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// Unregisters the handler, then has the DataProvider free the claim and collection info.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		DataProvider.getInstance(getApplicationContext()).freeUserClaimAndCollectInfo();
	}

	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		// Unregistering again here covers a destroy that did not go through beforeExit.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs the shared exit cleanup and finishes here instead of passing the
			// key to the superclass.
			beforeExit();
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
