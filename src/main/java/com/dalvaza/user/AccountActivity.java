/*
 * Shows the signed-in user's profile: name, city, avatar, a gender icon, and counts of points,
 * goods, trends, follows, coupons, cards, award records and synced posts, with taps that open
 * detail screens. On resume it posts a data request to the application handler, carrying this
 * screen's key and its handler as the callback. The reply comes back as SearchFinished with arg1
 * set to USERINFO_RESULT. showResult checks its error type, then getInfo copies the fields into
 * string caches and setInfo writes them to the views. Every exit goes through beforeExit, which
 * cancels the pending request, frees the provider's user data and finishes.
 */
package com.dalvaza.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.award.UserPointsRecordActivity;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

public class AccountActivity extends WccActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once this screen is
	 * destroyed.
	 */
	private static AccountActivity instance = null;
	private Handler handler = null;
	private String TAG = "AccountActivity";
	/**
	 * The hash code as a string; it tags this screen's request in RequireData and is sent again
	 * with RequireCancel so that request can be dropped.
	 */
	String key;
	// Handler zone
	public static final int OPEN_GETINOF_DIALOG = 101;
	public static final int CLOSE_GETINFO_DIALOG = 102;
	/**
	 * Sent as the request's DataType and expected back in arg1 of SearchFinished; replies with any
	 * other arg1 are ignored.
	 */
	public static final int USERINFO_RESULT = 103;
	public static final int GET_USERINFO_FAIL = 104;
	public static final int GET_USERINFO_SUCCESS = 105;
	public static final int REFRESH_TO_GET_PICTURES = 106;
	public static final int NOT_FOUND_NETWORK = 107;
	public static final int CHANGE_IMAGE = 108;
	/**
	 * Posted to this screen's own handler by showResult when the reply's error type is "100".
	 */
	public static final int LOGIN_EXCEPTION = 300;
	private UserInfo userInfo;//用户主体信息
	private Button btn_back; // 返回按钮
	private Button btn_quit; // 登出按钮
	private Button btn_edit; // 修改资料按钮
	private WccImageView img_head;// 用户头像
	private TextView tv_username;// 用户名
	private WccImageView img_sex;// 用户性别
	private TextView tv_usercity;// 用户地址
	private TextView tv_points_size;// 积分数量
	private TextView tv_goods_size;// 商品数量
	private TextView tv_trends_size;// 动态数量
	private TextView tv_attentions_size;// 关注数量
	private TextView tv_favorable_size;// 优惠数量
	private TextView tv_membercard_size;// 会员卡数量
	private TextView tv_awardrecord_size;// 积分记录
	private TextView tv_synweibo_size;// 同步微博的数量
	private LinearLayout linearLayout_points; // 积分分部
	private LinearLayout linearLayout_goods; // 商品分部
	private LinearLayout linearLayout_trends; // 动态分部
	private LinearLayout linearLayout_attentions; // 有效关注分部
	private RelativeLayout relativeLayout_favorable; // 优惠分部
	private RelativeLayout relativeLayout_membercard; // 会员卡分部
	private RelativeLayout relativeLayout_awardrecord; // 积分记录分部
	private String str_username = "";
	private String str_usersex = "";
	private String str_usercity = "";
	/**
	 * The counts start at "0" so that, before any data arrives, each click handler parses 0 and
	 * shows its toast instead of opening a screen.
	 */
	private String str_points = "0";
	private String str_goods = "0";
	private String str_trends = "0";
	private String str_attentions = "0";
	private String str_favorables = "0";
	private String str_membercards = "0";
	private String str_awardrecords = "0";
	private String str_weibosyns = "0";
	private Bitmap bitmap_head;// 用户头像
	private UserDetailInfo userDetailInfo;
	private ProgressDialog pd; // 加载 dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		key = hashCode() + "";
		instance = this;
		findViews();
		setListeners();

		// Cancelling this dialog leaves the whole screen through beforeExit, not just the dialog;
		// it is shown only when a SHOW_DIALOG message reaches the handler.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取用户信息...");
		pd.setCancelable(true); // 对话框可以被取消
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				beforeExit();
			}
		});
		// Created in onCreate, so it is bound to the UI thread's looper and its view updates run
		// on the thread that owns the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any exception in a case is printed and that message is dropped; the handler
				// keeps working for later messages.
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.RefreshAccountData:
						// Only marks data as stale; the reload happens on the next onResume, not
						// here.
						isNeedReloadUserInfo = true;
						break;
					case MessageConstant.UserPhotoChanged:
						// The avatar is redrawn only when the detail object reports no pending
						// change; if no detail has been loaded yet, the resulting exception falls
						// to the outer catch.
						if (!userDetailInfo.isImageChanged()) {
							bitmap_head = userDetailInfo.getBitmap();
							if (bitmap_head != null && !bitmap_head.isRecycled())
								img_head.setImageBitmap(bitmap_head);
							else
								img_head.setImageResource(R.drawable.bg_default_headicon);
							img_head.invalidate();
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pd != null)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null && pd.isShowing())
							pd.dismiss();
						break;
					case MessageConstant.ACTIVITY_CLOSE:
						beforeExit();
						break;
					case MessageConstant.SearchFinished:
						if (msg.arg1 == USERINFO_RESULT) {
							userInfo = (UserInfo) msg.obj;
							showResult();
						}
						break;
					// A session error logs the user out, frees the cached user data, opens the
					// login screen and closes this one, in that order.
					case LOGIN_EXCEPTION: {
						Toast.makeText(AccountActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
						WccConfigure.setUserLoginOut(getApplicationContext());
						((WccApplication) getApplication()).getDataProvider().freeUserInfo();
						Intent intent = new Intent(AccountActivity.this, WccLoginActivity.class);
						startActivity(intent);
						beforeExit();
					}
					break;
					case MessageConstant.MainMessage.FinishActivity: {
						try {
							String label = (String) msg.obj;
							// Only the "AccountLoginOut" label closes this screen; a non-string
							// obj throws a cast exception that is swallowed here.
							if ("AccountLoginOut".equals(label))
								beforeExit();
						} catch (Exception e) {
						}
					}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// Registered under hashCode(); onDestroy unregisters with the same id.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
	}

	/**
	 * Starts true so the first onResume always fetches fresh data.
	 */
	private boolean isNeedReloadUserInfo = true;

	protected void onResume() {
		// Resets to the default avatar before any data, so a stale bitmap is not shown while a
		// request is pending.
		img_head.setImageResource(R.drawable.bg_default_headicon);
		img_head.invalidate();
		// When true, a new request is posted; when false, the existing userInfo is read and shown
		// again without a network round trip.
		if (isNeedReloadUserInfo) {
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", USERINFO_RESULT);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
		} else {
			getInfo();
			setInfo();
		}
		// Set back to true after every resume, so a cleared flag skips only one fetch. For
		// example, tapping edit clears it, the return shows cached data, and the resume after that
		// fetches again.
		isNeedReloadUserInfo = true;
		super.onResume();
	}

	public static AccountActivity getInstance() {
		return instance;
	}

	/**
	 * Releases the same provider user data that beforeExit frees.
	 */
	public void free() {
		DataProvider.getInstance(getApplicationContext()).freeUserInfo();
	}

	private void beforeExit() {
		// Any failure in the cleanup is ignored so that finish() is always reached.
		try {
			isNeedReloadUserInfo = true;
			img_head.setImageResource(R.drawable.bg_default_headicon);
			img_head.invalidate();
			// Cancels the request tagged with key so that a late reply is not handled after this
			// screen is gone.
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			DataProvider.getInstance(getApplicationContext()).freeUserInfo();

		} catch (Exception e) {
		}
		finish();
	}

	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		userInfo = null;
		instance = null;
		handler = null;
		// Cancels again because the screen can be destroyed without passing through beforeExit.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		super.onDestroy();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_account_back);
		btn_quit = (Button) findViewById(R.id.btn_account_quit);
		btn_edit = (Button) findViewById(R.id.btn_account_edit);
		linearLayout_points = (LinearLayout) findViewById(R.id.lLPoints);
		linearLayout_goods = (LinearLayout) findViewById(R.id.lLGoods);
		linearLayout_trends = (LinearLayout) findViewById(R.id.lLTrends);
		linearLayout_attentions = (LinearLayout) findViewById(R.id.lLAttentions);
		relativeLayout_favorable = (RelativeLayout) findViewById(R.id.rL_account_welfare_favorable);
		relativeLayout_membercard = (RelativeLayout) findViewById(R.id.rL_account_welfare_membercard);
		relativeLayout_awardrecord = (RelativeLayout) findViewById(R.id.rL_account_welfare_awardrecord);
		tv_username = (TextView) findViewById(R.id.account_name);
		img_sex = (WccImageView) findViewById(R.id.img_account_sex);
		tv_usercity = (TextView) findViewById(R.id.account_city);
		img_head = (WccImageView) findViewById(R.id.account_head_img);
		tv_points_size = (TextView) findViewById(R.id.tv_account_points);
		tv_goods_size = (TextView) findViewById(R.id.tv_account_goods);
		tv_trends_size = (TextView) findViewById(R.id.tv_account_trends);
		tv_attentions_size = (TextView) findViewById(R.id.tv_account_attentions);
		tv_favorable_size = (TextView) findViewById(R.id.tv_account_favorable_count);
		tv_membercard_size = (TextView) findViewById(R.id.tv_account_membercard_count);
		tv_awardrecord_size = (TextView) findViewById(R.id.tv_account_awardrecord_count);
		tv_synweibo_size = (TextView) findViewById(R.id.tv_account_synweibos_count);
	}

	private void setListeners() {
		// The back button is hidden, but its listener is still set and would call beforeExit if it
		// were shown.
		btn_back.setVisibility(View.GONE);
		// 返回按钮监听器
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				beforeExit();
			}
		});

		// 登出按钮监听器
		btn_quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WccReportManager.getInstance(AccountActivity.this).addReport(AccountActivity.this, "Click.ProLogout", "Profile", null);
				// Marks the user logged out, then beforeExit frees the data; unlike
				// LOGIN_EXCEPTION, no login screen is opened.
				WccConfigure.setUserLoginOut(AccountActivity.this);
				beforeExit();
			}
		});

		// 修改资料按钮监听器
		btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the flag so that returning from the edit screen redisplays the cached
				// data instead of refetching.
				isNeedReloadUserInfo = false;
				Intent intent = new Intent(AccountActivity.this, UserDetailInfoActivity.class);
				startActivity(intent);
			}
		});

		linearLayout_points.setOnClickListener(new View.OnClickListener() {
			// 积分信息的分布监听器
			public void onClick(View v) {

				// Opens the screen only for a positive count parsed from the cached string; for
				// example, "0" shows the toast. The goods, trends, follows and award-record taps
				// below follow the same pattern.
				if (DataConverter.parseInt(str_points) > 0) {
					isNeedReloadUserInfo = false;
					Intent intent = new Intent(AccountActivity.this, UserInfoPointActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(AccountActivity.this, "暂无您的积分信息", Toast.LENGTH_SHORT).show();

			}
		});

		linearLayout_goods.setOnClickListener(new View.OnClickListener() {
			// 商品信息的分布监听器
			public void onClick(View v) {
				if (DataConverter.parseInt(str_goods) > 0) {
					isNeedReloadUserInfo = false;
					Intent intent = new Intent(AccountActivity.this, UserInfoGoodsActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(AccountActivity.this, "暂无您的商品信息", Toast.LENGTH_SHORT).show();
			}
		});

		linearLayout_trends.setOnClickListener(new View.OnClickListener() {
			// 动态信息的分布监听器
			public void onClick(View v) {
				if (DataConverter.parseInt(str_trends) > 0) {
					isNeedReloadUserInfo = false;
					Intent intent = new Intent(AccountActivity.this, UserInfoTrendsActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(AccountActivity.this, "暂无您的动态信息", Toast.LENGTH_SHORT).show();
			}
		});

		linearLayout_attentions.setOnClickListener(new View.OnClickListener() {
			// 有效关注的分布监听器
			public void onClick(View v) {
				if (DataConverter.parseInt(str_attentions) > 0) {
					isNeedReloadUserInfo = false;
					Intent intent = new Intent(AccountActivity.this, UserInfoAttentionActivity.class);
					startActivity(intent);
				} else
					Toast.makeText(AccountActivity.this, "暂无您的关注信息", Toast.LENGTH_SHORT).show();
			}
		});

		relativeLayout_favorable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other sections, this one opens regardless of its count.
				isNeedReloadUserInfo = false;
				startActivity(new Intent(AccountActivity.this, UserInfoFavorableActivity.class));
			}
		});

		relativeLayout_membercard.setOnClickListener(new View.OnClickListener() {
			// An empty listener, so a tap on the card section does nothing.
			public void onClick(View v) {
				// 点击不做处理
			}
		});

		relativeLayout_awardrecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 积分兑换记录
				if (DataConverter.parseInt(str_awardrecords) > 0) {
					isNeedReloadUserInfo = false;
					Intent intent = new Intent(AccountActivity.this, UserPointsRecordActivity.class);
					// Passes "back_name" = "back" to the record screen as an extra.
					intent.putExtra("back_name", "back");
					startActivity(intent);
				} else {
					Toast.makeText(AccountActivity.this, "暂无您的奖品记录信息", Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * 处理获取到的用户信息结果
	 */
	void showResult() {
		// A null reply or a null error type means the fetch failed; "0" is success; "100" triggers
		// re-login; any other code shows a toast and exits.
		if (userInfo != null) {
			String result_type = userInfo.getErrorType();
			if (result_type == null) {
				Toast.makeText(getApplicationContext(), "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
				beforeExit();
			} else if ("0".equals(result_type)) {
				// The image listener is attached before getInfo, so an avatar that finishes
				// loading later posts UserPhotoChanged and gets redrawn.
				userInfo.setImageUpdateListener(new ImageListener());
				getInfo();
				setInfo();
			} else if ("100".equals(result_type)) {
				HardWare.sendMessage(handler, LOGIN_EXCEPTION);
			} else {
				Toast.makeText(getApplicationContext(), "暂时无法获取该用户信息！", Toast.LENGTH_SHORT).show();
				beforeExit();
			}
		} else {
			Toast.makeText(getApplicationContext(), "暂时无法获取该用户信息！", Toast.LENGTH_SHORT).show();
			beforeExit();
		}
	}

	class ImageListener implements OnImageUpdateListener {
		/**
		 * Routes the update through the handler so the avatar view is changed on the handler's
		 * looper thread, whatever thread calls this.
		 */
		public void OnImageUpdate() {
			try {
				HardWare.sendMessage(handler, MessageConstant.UserPhotoChanged);
			} catch (Exception e) {
			}
		}
	}

	private void getInfo() {
		// Does nothing when userInfo is null, leaving the previous cached strings in place.
		if (userInfo != null) {
			userDetailInfo = userInfo.getDetailinfo();
			// Detail fields are read only when a detail object exists; the counts below are always
			// read from userInfo.
			if (userDetailInfo != null) {
				str_username = userDetailInfo.getNickName();
				str_usersex = userDetailInfo.getGenderCN();
				if (!Validator.isEffective(str_usersex)) {
					// An invalid gender falls back to the male label, so setInfo then shows the
					// male icon.
					str_usersex = "男";
				}
				str_usercity = userDetailInfo.getCityName();
				str_points = userDetailInfo.getCurScore();
				// Also stores the points in the app configuration each time this runs.
				WccConfigure.setUserPoints(getApplicationContext(), str_points);
				bitmap_head = userDetailInfo.LoadBitmap();
			}
			// Each size is turned into text by string concatenation; for example, 3 becomes "3",
			// which the click handlers parse back.
			str_goods = userInfo.getCommoditysSize() + "";
			str_trends = userInfo.getActiveinfoSize() + "";
			str_attentions = userInfo.getFollowinfoSize() + "";
			str_favorables = userInfo.getCouponinfoSize() + "";
			str_membercards = userInfo.getCardsinfoSize() + "";
			str_awardrecords = userInfo.getAwardinfoSize() + "";
			str_weibosyns = userInfo.getWeibosSize() + "";
		}
	}

	private void setInfo() {
		tv_username.setText(str_username);
		tv_usercity.setText(str_usercity);

		tv_points_size.setText(str_points);
		tv_goods_size.setText(str_goods);
		tv_trends_size.setText(str_trends);
		tv_attentions_size.setText(str_attentions);

		tv_favorable_size.setText(str_favorables);
		tv_membercard_size.setText(str_membercards);
		tv_awardrecord_size.setText(str_awardrecords);
		tv_synweibo_size.setText(str_weibosyns);
		// A null or recycled bitmap falls back to the default avatar.
		if (bitmap_head != null && !bitmap_head.isRecycled()) {
			img_head.setImageBitmap(bitmap_head);
		} else {
			img_head.setImageResource(R.drawable.bg_default_headicon);
		}
		// Only the exact female label picks the female icon; any other value, including the male
		// fallback, shows the male icon.
		if (str_usersex.equals("女")) {
			img_sex.setImageResource(R.drawable.bg_icon_female);
		} else {
			img_sex.setImageResource(R.drawable.bg_icon_male);
		}
		img_sex.setVisibility(View.VISIBLE);
	}
}
