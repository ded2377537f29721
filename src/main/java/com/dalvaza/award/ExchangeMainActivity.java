/*
 * Hosts four tabbed panes inside one ActivityGroup, each pane being an embedded activity whose
 * decor view is placed into a single FrameLayout. Tab clicks, onResume and the static callMainMenu
 * all work by setting mainWhich, and showContent rebuilds the container only when mainWhich
 * differs from lastWhich. The "my records" tab needs a login: when logged out it opens the login
 * screen and sets flag_myid, and onResume later switches to that tab if login succeeded. A handler
 * registered with the application's hardware object receives tab-change messages, and onDestroy
 * unregisters it and destroys every embedded activity.
 */
package com.dalvaza.award;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccWebView;

public class ExchangeMainActivity extends ActivityGroup {
	private static final String TAG = "ExchangeMainActivity";

	/**
	 * Tab indices held in mainWhich; showTitle and the click listeners use the literals 0 to 3
	 * directly, so these values must stay in step with them.
	 */
	public static final int ID_EXCHANGE = 0;
	public static final int ID_MY = 1;
	public static final int ID_FRIEND = 2;
	public static final int ID_RULES = 3;
	
	private int mainWhich = 0;
	/**
	 * Tab currently shown; -1 means nothing is shown yet, so the first showContent call builds a
	 * pane even though mainWhich starts at 0.
	 */
	private int lastWhich = -1;
	/**
	 * Static so callMainMenu can reach it. It holds the handler of the most recently created
	 * instance, until that instance is destroyed.
	 */
	private static Handler handler;
	/**
	 * Kept so onDestroy clears the static field only when it still holds this instance's handler,
	 * not one set by a newer instance.
	 */
	private Handler ownHandler;
	// 4个分类按钮 
	private ImageTextView integral_exchange;// 积分兑换
	private ImageTextView my_record;// 我的记录
	private ImageTextView friend_record;// 大家兑换
	private ImageTextView integral_rules;// 积分规则
	// 四个选中下面的框
	private FrameLayout integral_prize;
	private String str_url_rule="";
	private String str_url_friend="";
	
	private final Context context = this;
	
	/**
	 * Set when "my records" is clicked while logged out; onResume reads it after the login screen
	 * returns.
	 */
	private boolean flag_myid=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangemain);
		// The user id is read once here, so both URLs keep that value for the life of the
		// activity.
		str_url_rule=WccConstant.POINTS_RULES+HardWare.getDeviceId(context)+"&v="+ DataConverter.urlEncode("6.1.0")+"&urid="+WccConfigure.getUserId(context)+"&dist="+DataConverter.urlEncode("f_hisense_2012");
		str_url_friend=WccConstant.FRIEND_RECORD+HardWare.getDeviceId(context)+"&v="+ DataConverter.urlEncode("6.1.0")+"&urid="+WccConfigure.getUserId(context)+"&dist="+DataConverter.urlEncode("f_hisense_2012");
		// The handler is registered under this activity's hashCode, the same key onDestroy uses to
		// unregister it; msg.arg1 carries the tab index.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// 切换到指定的分类
					case MessageConstant.TabChanged:
						// Only records the requested tab; the pane itself changes on the next
						// showContent call, such as the one in onResume.
						mainWhich = msg.arg1;

					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};
		((WccApplication) getApplication()).getHardware()
				.RegisterHandler(handler, hashCode());

		
		// findViews must run before setListeners, which dereferences the found views, and before
		// onResume, whose showContent uses integral_prize.
		findViews(); 
		setListeners();
	}

	private void findViews() {
		integral_exchange = (ImageTextView) findViewById(R.id.integral_exchange);
		my_record = (ImageTextView) findViewById(R.id.my_record);
		friend_record = (ImageTextView) findViewById(R.id.friend_record);
		integral_rules = (ImageTextView) findViewById(R.id.integral_rules);
		integral_prize = (FrameLayout) findViewById(R.id.integral_prize);
	}

	private void setListeners() {
		integral_exchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the tab already selected does nothing, so its embedded activity is not
				// restarted.
				if(mainWhich!=0){
					mainWhich = 0;
					showContent(true);
				}
				
			}
		});
		my_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 我的兑换 
				if(!WccConfigure.getIsUserLogin(getApplicationContext())){
					flag_myid=true;
					startLogin();
				}else if(mainWhich != 1){
					mainWhich = 1;
					showContent(true);
				}				
			}
		});
		
		friend_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 大家的兑换 
				if(mainWhich != 2){
					mainWhich = 2;
					showContent(true);
				}			
			}
		});
		
		integral_rules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 积分规则  
				
			if(mainWhich != 3){ 
				mainWhich = 3;
				showContent(true);
				}
			}
		});
	}
	private void startLogin() {
		Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		Intent it = new Intent(this, WccLoginActivity.class);
		it.putExtra("need_back", true);
		it.putExtra("need_getuserinfo", true);
		startActivity(it);
	}
	
	
	private void showContent(boolean isColl) {	
		// The flag is consumed by any showContent call, so the pending switch is dropped if login
		// is cancelled: onResume then sees no login, mainWhich stays put, and the flag is cleared.
		if(flag_myid){
			flag_myid=false;
		}
		// Example: with mainWhich 3 and lastWhich 2, the old view is removed, tab 3 is
		// highlighted, lastWhich becomes 3 and the "integral_rules" activity is started; a second
		// call with both at 3 does nothing.
		if (lastWhich != mainWhich) {
			integral_prize.removeAllViews();
			showTitle(mainWhich);
			lastWhich = mainWhich;
			switch (mainWhich) {

			case ID_EXCHANGE: {// 积分兑换
				View contentView = null;
				// Each embedded activity is keyed by its id string; an activity already running
				// under that id is reused, and onDestroy destroys by these same ids.
				contentView = getLocalActivityManager().startActivity(
						"integralexchange",
						new Intent(this, ExchangeCenterView.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView();
				integral_prize.addView(contentView);
			}
				break;

			case ID_MY: {// 我的记录

				View contentView2 = null;
				contentView2 = getLocalActivityManager().startActivity(
						"my_record",
						new Intent(this, UserPointsRecordActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				integral_prize.addView(contentView2);

			}
				break;

			case ID_FRIEND: {// 大家兑换
				View contentView3 = null;
				// Both web tabs use WccWebView but different ids, so each keeps its own instance
				// and page.
				Intent intent3 = new Intent(this, WccWebView.class).putExtra(
						"webview_url", str_url_friend)
						.putExtra("webview_title", "大家兑换")
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentView3 = getLocalActivityManager().startActivity(
						"friend_record", intent3).getDecorView();
				integral_prize.addView(contentView3);

			}
				break;

			case ID_RULES: {// 积分规则
				View contentView4 = null;
				Intent intent4 = new Intent(this, WccWebView.class).putExtra(
						"webview_url", str_url_rule)
						.putExtra("back_name", "home")
						.putExtra("webview_title", "积分规则")
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentView4 = getLocalActivityManager().startActivity(
						"integral_rules", intent4).getDecorView();
				integral_prize.addView(contentView4);
			}

				break;

			default:
				break;

			}
		}
	}	
	/**
	 * Sets exactly one tab image to its selected drawable and the other three to normal; a value
	 * outside 0 to 3 leaves all images unchanged.
	 */
	private void showTitle(int which) {
		if (which == 0) {//积分兑换
			integral_exchange.setImageResource(R.drawable.exchange_points_sel);
			my_record.setImageResource(R.drawable.exchange_myrecord_nor);
			friend_record.setImageResource(R.drawable.exchange_myfriend_nor);
			integral_rules.setImageResource(R.drawable.exchange_rules_nor);
		} else if (which == 1) {//我的记录
			integral_exchange.setImageResource(R.drawable.exchange_points_nor);
			my_record.setImageResource(R.drawable.exchange_myrecord_sel);
			friend_record.setImageResource(R.drawable.exchange_myfriend_nor);
			integral_rules.setImageResource(R.drawable.exchange_rules_nor);
		} else if (which == 2) {//大家兑换记录
			integral_exchange.setImageResource(R.drawable.exchange_points_nor);
			my_record.setImageResource(R.drawable.exchange_myrecord_nor);
			friend_record.setImageResource(R.drawable.exchange_myfriend_sel);
			integral_rules.setImageResource(R.drawable.exchange_rules_nor);
		} else if (which == 3) {//积分规则
			integral_exchange.setImageResource(R.drawable.exchange_points_nor);
			my_record.setImageResource(R.drawable.exchange_myrecord_nor);
			friend_record.setImageResource(R.drawable.exchange_myfriend_nor);
			integral_rules.setImageResource(R.drawable.exchange_rules_sel);
		}
	}
	
	
	/**
	 * Posts a TabChanged message with index as arg1 to the most recently created live instance,
	 * and does nothing when no instance holds the handler.
	 */
	public static void callMainMenu(Context app, int index, boolean execute) {
		if (handler != null)
			HardWare.sendMessage(handler, MessageConstant.TabChanged, index,
					0, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume calls showContent, which also builds the first pane on the first resume
		// after onCreate.
		if(WccConfigure.getIsUserLogin(getApplicationContext())&&flag_myid){
			mainWhich=1;
		}
		showContent(true);
	}

	@Override
	protected void onDestroy() {
		if (handler == ownHandler) {
			handler = null;
		}
		// Teardown errors are caught and printed so super.onDestroy still runs.
		try {
			((WccApplication) getApplication()).getHardware()
					.UnRegisterHandler(hashCode());
			integral_prize.removeAllViews();
			getLocalActivityManager().destroyActivity(
					"integralexchange", true);
			getLocalActivityManager().destroyActivity("my_record", true);
			getLocalActivityManager().destroyActivity("friend_record", true);
			getLocalActivityManager().destroyActivity("integral_rules", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
