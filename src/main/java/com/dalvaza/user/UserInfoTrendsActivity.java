/*
 * Shows a user's activity trends in a pull-to-refresh list. onCreate builds a progress dialog and
 * a Handler, registers the Handler with HardWare, then requests the first page with timestamp "0".
 * Each request goes to the application handler as a WccMapCache carrying this screen's key, the
 * Handler as callback, data type 104 and a timestamp, and replies arrive in handleMessage. A
 * SearchFinished reply with arg1 104 stores the UserActiveInfo and, unless its error type is "100"
 * or "254", showTrends renders it. Pull-down and load-more reuse the stored info's newest and
 * oldest timestamps, and onDestroy cancels requests under the same key and unregisters the
 * Handler.
 */
package com.dalvaza.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.WccCommodityActivity;
import com.cydalia.datacenter.BehaviorInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.UserActiveInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class UserInfoTrendsActivity extends WccActivity {

	private String TAG = "UserInfoTrendsActivity";

	private FrameLayout 		layout;
	private Button 				btn_back;// 关闭
	private WccListAdapter 		adapter;
	private PullRefreshListView listView;
	ImagesNotifyer 				imagesnotifyer;
	private Handler				handler;
	/**
	 * Holds the item count from the previous render; pull-down resets it to 0 so the list returns
	 * to the top.
	 */
	private int 				last_index = 0;//列表滚动到指定位置

	private UserActiveInfo 		userActiveInfo;
	private ProgressDialog pDialog;
	private String str_error = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfotrends);
		
		// The hash code string tags every request from startSearch and is what onDestroy cancels
		// by, so it must be set before the first search.
		key = hashCode() + "";
		imagesnotifyer = new ImagesNotifyer();
		findViews();
		pDialog = new ProgressDialog(UserInfoTrendsActivity.this);
		pDialog.setMessage("正在获取用户动态信息...");
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog while loading closes the whole screen instead of leaving an empty
        // page.
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	finish();
            }
        });
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					case MessageConstant.ACTIVITY_CLOSE:
						finish();
						break;
					case MessageConstant.SearchFinished://用户动态信息返回
						// Only replies for data type 104, the type startSearch requests, are
						// handled; other SearchFinished results are ignored.
						if (msg.arg1 == 104) {
							UserActiveInfo info = (UserActiveInfo) msg.obj;
							if (info != null) {
								userActiveInfo = info;
								str_error = userActiveInfo.getErrorType();
								// Error "100" logs the user out: stored login state and user info
								// are cleared, the login screen opens, a FinishActivity message
								// goes out through the hardware object, and this screen closes.
								if ("100".equals(str_error)){
									Toast.makeText(UserInfoTrendsActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
									WccConfigure.setUserLoginOut(getApplicationContext());
									((WccApplication)(UserInfoTrendsActivity.this.getApplication())).getDataProvider().freeUserInfo();//清除登录用户的信息
									Intent intent = new Intent(UserInfoTrendsActivity.this, WccLoginActivity.class);
									UserInfoTrendsActivity.this.startActivity(intent);
									((WccApplication)(UserInfoTrendsActivity.this.getApplication())).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");//发送退出用户消息
									finish();
								}else if ("254".equals(str_error)) {
									Toast.makeText(UserInfoTrendsActivity.this, "网络服务异常,获取信息失败!", Toast.LENGTH_SHORT).show();
									finish();
								}else {
									showTrends();
								}
							}else
								Toast.makeText(UserInfoTrendsActivity.this, "暂时无法获取动态信息！", Toast.LENGTH_SHORT).show();
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pDialog != null)
							pDialog.show();
						if (listView != null)
							listView.setVisibility(View.GONE);
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pDialog != null && pDialog.isShowing())
							pDialog.dismiss();
						if (listView != null)
							listView.setVisibility(View.VISIBLE);
						break;
					}
					super.handleMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		// Registered under hashCode, the same id onDestroy unregisters.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
		setListeners();
		startSearch("0");
	}
	private void startSearch(String str_timestamp) {
		WccMapCache wcc = new WccMapCache();
		wcc.put("MapKey", key);
		wcc.put("Callback", handler);
		wcc.put("DataType", 104);
		wcc.put("TimeStamp", str_timestamp);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, wcc);
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so it is not left attached to a finishing activity.
		if(pDialog != null) pDialog.dismiss();
		try {
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
			if (imagesnotifyer != null)
				imagesnotifyer.Clear();
			DataProvider.getInstance(getApplicationContext()).freeUserActiveInfo();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}
	
	String key;
	
	private void findViews(){
		btn_back = (Button) findViewById(R.id.btn_userdetailinfotrends_back);
		layout= (FrameLayout) findViewById(R.id.lL_userdetailinfotrends_list);
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void showTrends() {
		
		// The list and adapter are built once, on the first successful reply; later replies only
		// replace their data.
		if (listView == null) {
			listView = new PullRefreshListView(this, 30, true, true);
			if (adapter == null) {
				adapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), handler, imagesnotifyer, WccViewHolder.HolderType.Behavior, true);
				listView.setAdapter(adapter);
				listView.setDividerHeight(1);
			}
			listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

				@Override
				public void onScroll(int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					
				}

				@Override
				public void onRefresh() {
					last_index = 0;
					// This listener exists only after showTrends has run, so userActiveInfo is
					// already set here.
					startSearch(userActiveInfo.getNewestTimeStamp());//获取最新动态
				}

				@Override
				public void onMore() {
					startSearch(userActiveInfo.getOldestTimeStamp());//获取更多动态
				}

				@Override
				public void onGetPageData() {
					
				}

				
			});
		}
		listView.setNoMoreData( userActiveInfo.isNoMoreDatas());
		listView.setDataSize(userActiveInfo.getSize());
		List<BehaviorInfo> list = userActiveInfo.getDatas();
		// The adapter's contents are replaced wholesale with the reply's items rather than
		// appended to.
		adapter.setData(list.toArray());
		adapter.notifyDataSetChanged();
        listView.onComplete();
        
		// Example: a first reply of 20 items scrolls to 0 and stores 20; if the next reply after
		// onMore holds 35 items, scrollToPosition receives 20.
		listView.scrollToPosition(last_index);
		last_index = list.size();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 is the list's extra header row, so adapter items are offset by one.
				if (position == 0)
					return;//过滤虚拟ITEM
				BehaviorInfo behaviorInfo = (BehaviorInfo) adapter.getItem(position-1);
				
				Intent intent = new Intent(UserInfoTrendsActivity.this,
						WccCommodityActivity.class);
				intent.putExtra("pkid_result", behaviorInfo.getPkid());
				// The commodity screen receives the selected item's pkid and a fixed action code.
				intent.putExtra("RequireAction", 11469302);
				UserInfoTrendsActivity.this.startActivity(intent);
			}
			
		});
		// Removing the old children first keeps repeated replies from adding the same list view
		// twice.
		layout.removeAllViews();
		layout.addView(listView);
	}
	
}
