/*
 * Runs the points exchange screen. On resume it asks the application handler for two kinds of
 * data: the prize catalogue (data type 56) and the user's points (data type 108). Each request is
 * tagged with a key derived from this instance and names its own handler as callback. Replies
 * arrive on that handler as SearchFinished messages, which either fill a flipper of notes and a
 * grid of supplies or update the user panel. Image-loaded and progress dialog messages go through
 * the same handler, and on destroy the agent tied to the key is released and freed from the data
 * provider.
 */
package com.dalvaza.award;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalvaza.PullToRefreshView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ExchangeAgent;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class ExchangeCenterView extends WccActivity {

	private static final String TAG = "ExchangeCenterView";

	private WccApplication app;
	private Button btn_back;
	private Button btn_login;
	private Button btn_rule;
	private PullToRefreshView pullview;
	private GridView gridview;
	private ViewFlipper viewFlipper;

	private LinearLayout lL_notice_1;
	private LinearLayout lL_notice_2;
	private LinearLayout lL_notice;
	private LinearLayout lL_userinfo;
	private TextView tv_name;
	private TextView tv_points;
	private String str_username="";
	private String str_points="";

	/**
	 * Per-instance key, set from hashCode in onCreate; it names this screen's agent in the data
	 * provider and, with a suffix, the points request.
	 */
	private String key = "";
	private final Context context = this;
	private ExchangeAgent agent;

	private DataProvider dataprovider;
	private ImagesNotifyer imagesnotifyer;
	private Handler handler;
	private ProgressDialog pd;

	private WccListAdapter supplyAdapter;
	private ListPageAble<SupplyInfo> list_exchange;
	private ExchangeCenterInfo exchangeCenter;
	private List<String> Notes;

	/**
	 * Grid position to scroll to after a load; prepareData sets it to the loaded count, and
	 * startGetData resets it to 0 on every request.
	 */
	private int last_index = 0;
	/**
	 * Becomes true once a load returns at least one supply; showContent then only redraws the
	 * adapter instead of requesting again.
	 */
	private boolean getExchanged = false;
	/**
	 * Last first-visible index seen by onScroll, so item freeing runs only when the scroll
	 * position changes.
	 */
	private int last = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangecenterview);
		app = (WccApplication) getApplication();
		// The key must exist before any request is sent, since both requests and the later agent
		// lookup use it.
		key = hashCode() + "";
		findViews();
		setListeners();
		imagesnotifyer = new ImagesNotifyer();
		dataprovider = app.getDataProvider();
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog closes the whole screen, not just the dialog.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// onResume runs after onCreate and is what sends requests naming this handler as callback,
		// so the handler exists before any reply can arrive.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Exceptions from any message are caught and printed, so one bad reply does not
				// end message handling.
				try {
					switch (msg.what) {
					// data request finished; arg1 holds the data type
					case MessageConstant.SearchFinished:
						// Catalogue reply: the result is read from the agent registered under this
						// screen's key, not from the message itself.
						if (56 == msg.arg1) {
							agent = dataprovider.getExchangeAgent(key);
							exchangeCenter = agent.getCurData();
							if (exchangeCenter == null) {
								Toast.makeText(context, "获取积分奖品信息失败!", Toast.LENGTH_SHORT).show();
								break;
							}
							prepareData();
						}
						else if (108 == msg.arg1)
						{
							// Points reply: the message object is cast to a string array of error
							// code, user name and points.
							String[] obs = (String[])msg.obj;
							updateUserPointView(obs);
						}
						break;
					// image loaded
					case MessageConstant.ImageChanged:
						String id = (String) msg.obj;
						imagesnotifyer.UpdateView(id);
						break;
					// show progress
					case MessageConstant.SHOW_DIALOG:
						if (pd != null)
							pd.show();
						break;
					// hide progress
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null && pd.isShowing())
							pd.dismiss();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.integral_exchange_back);
		btn_rule = (Button) findViewById(R.id.btn_integral_exchange_rule);
		tv_name = (TextView)findViewById(R.id.tv_integral_exchange_userid);
		tv_points = (TextView)findViewById(R.id.tv_integral_exchange_points);
		lL_notice = (LinearLayout)findViewById(R.id.lL_integral_exchange_notice);

		pullview = (PullToRefreshView) findViewById(R.id.pullview_exchange);
		gridview = (GridView) findViewById(R.id.gridview_exchange);

		viewFlipper = (ViewFlipper)findViewById(R.id.vf_integral_prize);

		lL_notice_1 = (LinearLayout)findViewById(R.id.lL_exchange_notice_1);
		lL_notice_2 = (LinearLayout)findViewById(R.id.lL_exchange_notice_2);
		btn_login = (Button)findViewById(R.id.btn_exchange_loing);
		lL_userinfo = (LinearLayout)findViewById(R.id.lL_exchangecenter_userinfo);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		lL_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WccConfigure.getIsUserLogin(context)) {
					Toast.makeText(ExchangeCenterView.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ExchangeCenterView.this, WccLoginActivity.class);
					intent.putExtra("need_back", true);
					intent.putExtra("need_getuserinfo", true);
					startActivity(intent);
				}
			}
		});

		// Clears any pending header or footer refresh state before the first load.
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	private void showContent() {

		// The adapter and the grid and pull listeners are created only once; later calls, as on
		// each resume, reuse them.
		if (supplyAdapter == null) {
			supplyAdapter = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.BrandSupply, true, context);
			gridview.setAdapter(supplyAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the grid position, used directly as the index into the current
					// supply list.
					SupplyInfo info = list_exchange.getItem(arg2);
					Intent intent = new Intent(context, ExchangeDetailActivity.class);
					intent.putExtra("supply_info", info);
					startActivity(intent);
					WccReportManager.getInstance(ExchangeCenterView.this).addReport(ExchangeCenterView.this, "Click.detail", "Prize", info.getID());

				}
			});

			pullview.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

				@Override
				public void onScroll(int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
						try
						{
							if (last != firstVisibleItem)
							{
								last = firstVisibleItem;
								// Passes the visible window, with the total reduced by 2, and the
								// adapter data to PullToRefreshView.free; the call is skipped
								// while the first visible item stays the same.
								PullToRefreshView.free(firstVisibleItem, visibleItemCount, totalItemCount - 2, supplyAdapter.getData());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

				}

				@Override
				public void onRefresh() {
					last_index = 0;
					startGetData();
				}

				@Override
				public void onMore() {
					// Loading more sends the same request as a refresh, and prepareData then
					// replaces the adapter data with the whole list returned.
					startGetData();
				}

				@Override
				public void onGetPageData() {
				}
			});

		}
		supplyAdapter.setIsShowImage(true);
		supplyAdapter.setShowDefaultImage(false);
		// The first display requests data; once a non-empty catalogue has loaded, returning to the
		// screen only redraws the grid.
		if (!getExchanged) {
			startGetData();
		} else {
			supplyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends RequireData to the application handler carrying this screen's key, its handler for the
	 * reply and data type 56; the reply comes back as SearchFinished with arg1 56.
	 */
	private void startGetData() {
		
		last_index = 0;
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 56);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}

	private void prepareData() {

		Notes = exchangeCenter.getNotes();
		// The flipper is emptied first so repeated loads do not stack old notes; only effective
		// notes get a single-line centred text view.
		viewFlipper.removeAllViews();
		if (Notes != null && Notes.size() > 0) {
			for(int i=0; i<Notes.size(); i++) {
				if (Validator.isEffective(Notes.get(i))) {
					TextView tv = new TextView(context);
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(14);
					tv.setGravity(Gravity.CENTER);
					tv.setText(Notes.get(i));
					tv.setSingleLine(true);
					viewFlipper.addView(tv, new ViewGroup.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				}
			}
			Animation rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			// Notes rotate every 3000 ms with the left-push animations, and flipping is started
			// only if it is not already running.
			viewFlipper.setAutoStart(true);
			viewFlipper.setFlipInterval(3000);
			if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping())
				viewFlipper.startFlipping();
			lL_notice.setVisibility(View.VISIBLE);
		} else {
			lL_notice.setVisibility(View.GONE);
		}

		list_exchange = exchangeCenter.getSupplies();
		if (list_exchange != null && list_exchange.size() > 0) {
			// Pending image notifications are cleared before the adapter gets new data.
			if ( null != imagesnotifyer)
				imagesnotifyer.Clear();
			int num = list_exchange.size();
			// The pull view gets a page size of 16, the current item count and whether more pages
			// exist, with both new-data and more-data fetching turned off.
			pullview.setNoMoreData(list_exchange.isNoMoreDatas());
			pullview.setPageSize(16);
			pullview.setNeedGetMoreData(false);
			pullview.setNeedGetNewData(false);
			pullview.setDataSize(num);
			pullview.setGridView(gridview);
			pullview.setOnScrollListener();
			if (num > 0) {
				getExchanged = true;
			}

			List<SupplyInfo> data = list_exchange.getDatas();
			// The adapter receives the list as an array. For example, after a first load of 16
			// items the grid scrolls to 0 and last_index becomes 16.
			supplyAdapter.setData(data.toArray());
			supplyAdapter.notifyDataSetChanged();
			gridview.setSelection(last_index);
			last_index = num;

		} else {
			// Missing or empty supplies show the same failure toast as a null result.
			Toast.makeText(context, "获取积分奖品信息失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	// result: error code, user name, points
	private void updateUserPointView(String[] result) {
		// Replies with fewer than three entries are ignored.
		if (result==null||result.length<3)
			return;
		String str_errornum=result[0];

		// Code "0" is success, "100" logs the user out and opens the login screen, and "255"
		// closes this screen; any other code changes nothing.
		if ("0".equals(str_errornum))
		{
			str_username=result[1];
			str_points=result[2];
			if (Validator.isEffective(str_username))
			{
				// A guest name or a logged-out state shows the login prompt panel; only a
				// logged-in user has the name shown and the points stored in WccConfigure.
				if(str_username.contains("游客")||!WccConfigure.getIsUserLogin(getApplicationContext()))
				{
					lL_notice_1.setVisibility(View.GONE);
					lL_notice_2.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_name.setText(str_username);
					lL_notice_2.setVisibility(View.GONE);

					lL_notice_1.setVisibility(View.VISIBLE);

					WccConfigure.setUserPoints(getApplicationContext(), str_points);
				}
			}
			else
			{
				// With no effective name, only the login panel is made visible, and lL_notice_1
				// keeps its previous visibility.
				lL_notice_2.setVisibility(View.VISIBLE);
			}

			// The points text is updated whenever the points are effective, guests included.
			if(Validator.isEffective(str_points))
			{
				tv_points.setText(str_points);
			}
			lL_userinfo.setVisibility(View.VISIBLE);
		}
		else if("100".equals(str_errornum))
		{
			Toast.makeText(context, "登录异常,请重新登录!", Toast.LENGTH_SHORT).show();
			// Logs the user out, drops cached user info, then opens login asking to come back
			// here.
			WccConfigure.setUserLoginOut(getApplicationContext());
			DataProvider.getInstance(app).freeUserInfo();
			Intent intent = new Intent(context, WccLoginActivity.class);
			intent.putExtra("need_back", true);
			startActivity(intent);
			lL_userinfo.setVisibility(View.GONE);
		}
		else if("255".equals(str_errornum))
		{
			Toast.makeText(context, "获取信息失败!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		// The points request uses the key with a "_point" suffix, so it is tracked apart from the
		// catalogue agent's key.
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "_point");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 108);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
		// showContent runs on every resume, so the catalogue is requested again until one
		// non-empty load has happened.
		showContent();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		pullview = null;
		supplyAdapter = null;
		list_exchange = null;
		if ( null != imagesnotifyer)
			imagesnotifyer.Clear();
		// The agent is set only after a catalogue reply; when present, its action is reset to 0
		// and its data released before the provider frees the key.
		if (agent != null) {
			agent.setAction(0);
			agent.ReleaseData();
		}
		// The key is freed even if no reply ever arrived.
		dataprovider.freeAgent(key);

		super.onDestroy();
	}

}
