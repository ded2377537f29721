/*
 * Shows the detail screen for one coupon. The coupon comes either from the current user's coupon
 * list already in memory, or from a request by code sent through the application handler, and it
 * fills in the name, title, remaining days, description and store count. A Handler built on the UI
 * thread receives four kinds of message: fetched data, dialog show and close, image updates, and
 * the reply to the collect request, which runs on a background thread. The buttons open the store
 * list, the use screen, a share screen with prebuilt text, or start that collect request.
 * onDestroy detaches the image listener and releases the data agent registered under this
 * instance's key.
 */
package com.dalvaza.vendor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.WeiboSendActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.CityCouponAgent;
import com.cydalia.datacenter.CouponInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

public class CouponDetailActivity extends WccActivity {
	String TAG = "CouponDetailAct";
	Button ContentStyle,quit;

	private LinearLayout lLayout_progressbar,lL_coupondetail_img;
	RelativeLayout rLayout;
	private RelativeLayout rl_coupondetail_pack,rl_coupondetail_share,rl_coupondetail_use;
	
	TextView tv_couponName,tv_couponRemainTime,tv_couponTitle,
			tv_couponDescription, tv_coupon_suppliers;
	WccImageView couponview;

	String Description,Agentkey,DingDindCouponId,Invoker;
	
	long couponRemainTime;
	ProgressDialog pd;
	String couponTitle,couponName,ID,couponDetailkey;
	CouponInfo couponsinfo;
	CouponItemInfo info;
	/**
	 * Index of the coupon in the list, taken from the "position" extra; getInfo reads it only when
	 * it lies between 0 and size-1.
	 */
	int itemPos = 0;
	/**
	 * True while the text description is shown and false while the image is shown; the
	 * ContentStyle button flips it.
	 */
	boolean textContent = true;
	Bitmap bitmap;

	// 收藏
	boolean isKept = true;
	/**
	 * The "what" code that CollectionRunnable uses to deliver the server's reply string to
	 * handler.
	 */
	public static final int Msg_CouponCollectResult = 1100;
	String weibo_content;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupondetail);
		// Built from the hash code, so it is distinct for each live instance. It is used as MapKey
		// for the request, as the agent key in the SearchFinished case, as the key freed in
		// onDestroy, and as the fallback Agentkey.
		couponDetailkey =  "" + hashCode();
		findViews();
		setListeners();
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取优惠券信息...");
		// Cancelling the dialog with back finishes the screen, since there is no data to show yet;
		// touches outside do not cancel it.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});

		// Created before any request is sent, because the QRCode branch puts it into the map as
		// Callback.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any exception while handling a message is swallowed, for example info still
				// being null when ImageChanged arrives.
				try {
					DataProvider dataProvider = ((WccApplication) CouponDetailActivity.this
							.getApplication()).getDataProvider();
					super.handleMessage(msg);
					String result;
					switch (msg.what) {
					case Msg_CouponCollectResult:
						result = (String) msg.obj;
						handleCouponCollectResult(result);
						break;
					case MessageConstant.SearchFinished:
						if (pd != null && pd.isShowing())
							pd.dismiss();
						
						switch(msg.arg1) {
						// arg1 20 matches the DataType 20 sent in the QRCode request; only then is
						// the agent stored under couponDetailkey read.
						case 20:
							CityCouponAgent citycouponAgent = dataProvider.getCityCouponAgent(couponDetailkey);
							if(citycouponAgent != null) {
								couponsinfo = citycouponAgent.getCurData();
								getInfo(couponsinfo);
							}
							break;
						}
						
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pd != null) {
							pd.show();
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null && pd.isShowing())
							pd.dismiss();
						break;
					// Posted by ImageListener when the coupon's image changes; it reveals the
					// image panel and the toggle button.
					case MessageConstant.ImageChanged:
						lL_coupondetail_img.setVisibility(View.VISIBLE);
						ContentStyle.setVisibility(View.VISIBLE);
						couponview.setImageBitmap(info.LoadBitmap());
						couponview.invalidate();
						break;
					}
				} catch (Exception e) {
				}
			}
		};

		Intent intent = getIntent();
		itemPos = intent.getIntExtra("position", 0);
		Invoker = intent.getStringExtra("invoker");
		Agentkey = intent.getStringExtra("AgentKey");

		// UserInfo shows the coupon at once from memory. QRCode sends an asynchronous request
		// whose data arrives later as SearchFinished with arg1 20; if the code is not effective,
		// nothing is requested. Any other invoker loads nothing here.
		if ("UserInfo".equals(Invoker)) {
			couponsinfo = ((WccApplication) getApplication()).getDataProvider().getCurUserInfo().getCouponinfo();
			getInfo(couponsinfo);
		} else if ("QRCode".equals(Invoker)) {
			DingDindCouponId = intent.getStringExtra("DingDindCouponId");
			if(Validator.isEffective(DingDindCouponId)) {
				WccMapCache mapCache = new WccMapCache();
				mapCache.put("CityId", WccConfigure.getSelectedCityId(getApplicationContext()));
				mapCache.put("Code", DingDindCouponId);
				mapCache.put("MapKey", couponDetailkey);
				mapCache.put("Callback", handler);
				mapCache.put("DataType", 20);
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapCache);
			}
		}
		
		// The defaults are applied after the branch, so they only affect the AgentKey and invoker
		// extras passed to the store and use screens.
		if(Agentkey==null)
			Agentkey = couponDetailkey;
		if(Invoker==null)
			Invoker = "CouponDetail";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Share is disabled on click to block repeat taps and turned back on here. The collect
		// button is also restored in case the progress bar was left showing.
		rl_coupondetail_share.setEnabled(true);
		lLayout_progressbar.setVisibility(View.GONE);
		rl_coupondetail_pack.setVisibility(View.VISIBLE);
	}

	// 收藏结果处理
	public void handleCouponCollectResult(String Result) {
		// In both modes "0" means success, "1" means already done and "255" means a service
		// failure. "254" gives a network-failure toast after either branch. In keep mode "100"
		// logs the user out, frees the user info, opens login with need_back and returns before
		// restoring the button. An empty reply (no ID) shows no toast but still restores the
		// button.
		if (!isKept) {
			if ("0".equals(Result)) {
				Toast.makeText(getApplicationContext(), "成功丢弃了该优惠券！",
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(Result)) {
				Toast.makeText(getApplicationContext(), "该优惠券已经丢弃！",
						Toast.LENGTH_SHORT).show();
			} else if ("255".equals(Result)) {
				Toast.makeText(getApplicationContext(), "抱歉！未能丢弃！",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			if ("0".equals(Result)) {
				Toast.makeText(getApplicationContext(), "恭喜您！放入口袋成功",
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(Result)) {
				Toast.makeText(getApplicationContext(), "您已经收藏了该优惠券！",
						Toast.LENGTH_SHORT).show();
			} else if ("100".equals(Result)) {
				Toast.makeText(getApplicationContext(), "登录异常，请重新登录!",
						Toast.LENGTH_SHORT).show();
				WccConfigure.setUserLoginOut(getApplicationContext());
				((WccApplication) getApplication()).getDataProvider()
						.freeUserInfo();

				// 跳转到登录界面
				Intent intent = new Intent(this, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				startActivity(intent);
				return;
			} else if ("255".equals(Result)) {
				Toast.makeText(getApplicationContext(), "抱歉！服务异常，放入口袋失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		if ("254".equals(Result)) {
			Toast.makeText(getApplicationContext(), "抱歉！网络异常，操作失败！",
					Toast.LENGTH_SHORT).show();
		}

		// Puts back the collect button that was swapped for the progress bar when the request
		// started.
		lLayout_progressbar.setVisibility(View.GONE);
		rl_coupondetail_pack.setVisibility(View.VISIBLE);
	}

	private void findViews() {

		couponview = (WccImageView) findViewById(R.id.img_coupon);
		ContentStyle = (Button) findViewById(R.id.btn_coupon_contentstyle);

		quit = (Button) findViewById(R.id.btn_coupon_back);

		tv_couponName = (TextView) findViewById(R.id.coupon_name);
		tv_couponTitle = (TextView) findViewById(R.id.coupon_title);

		tv_couponRemainTime = (TextView) findViewById(R.id.coupon_remaintime);

		tv_couponDescription = (TextView) findViewById(R.id.descri_coupon);
		tv_coupon_suppliers = (TextView) findViewById(R.id.coupon_stores);

		// The description starts visible, matching textContent being true.
		tv_couponDescription.setVisibility(View.VISIBLE);

		rl_coupondetail_pack = (RelativeLayout) findViewById(R.id.rl_coupondetail_pack);
		rl_coupondetail_share = (RelativeLayout) findViewById(R.id.rl_coupondetail_share);
		rl_coupondetail_use = (RelativeLayout) findViewById(R.id.rl_coupondetail_use);

		lLayout_progressbar = (LinearLayout) findViewById(R.id.ll_coupondetail_progressbar);
		rLayout = (RelativeLayout) findViewById(R.id.rLayout_coupon_stores);

		lL_coupondetail_img = (LinearLayout) findViewById(R.id.lL_coupondetail_img);

	}

	private void setListeners() {
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponDetailActivity.this,
						CouponSupplierActivity.class);
				intent.putExtra("position", itemPos);
				intent.putExtra("invoker",Invoker);
				intent.putExtra("AgentKey",Agentkey);
				startActivity(intent);
			}
		});

		ContentStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the flip, the button label names the mode that the next tap switches to.
				if (textContent)
					textContent = false;
				else
					textContent = true;

				if (textContent) {
					ContentStyle.setText("图片版");
					lL_coupondetail_img.setVisibility(View.GONE);
					tv_couponDescription.setVisibility(View.VISIBLE);
				} else {
					ContentStyle.setText("文字版");
					bitmap = info.LoadBitmap();
					lL_coupondetail_img.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						couponview.setImageBitmap(bitmap);
					} else {
						// With no bitmap yet, the view is sized to getPhotoScale (index 0 is the
						// width, index 1 the height) and shows the default drawable until
						// ImageChanged supplies the real image.
						int[] PhotoScale = ImagesManager.getPhotoScale();

						ViewGroup.LayoutParams params = couponview
								.getLayoutParams();
						params.width = PhotoScale[0];
						params.height = PhotoScale[1];
						couponview.setLayoutParams(params);

						couponview.setImageResource(R.drawable.coupon_default_bmp);
					}
				}

			}
		});

		rl_coupondetail_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// couponRemainTime is in days from getRemainTime. A value below 1, including 0
				// when nothing was loaded, counts as expired and blocks the use screen.
				if (couponRemainTime < 1) {
					Toast.makeText(getApplicationContext(), "抱歉！此优惠券已过期！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CouponDetailActivity.this,
							CouponUseActivity.class);
					intent.putExtra("position", itemPos);
					intent.putExtra("invoker",Invoker);
					intent.putExtra("AgentKey",Agentkey);
					startActivity(intent);
				}
			}
		});

		rl_coupondetail_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发微博
				weibo_content = "#比价宝优惠#我用@比价宝条码比价 发现了" + tv_couponTitle.getText().toString() + tv_couponName.getText().toString() + "有优惠，#比价宝#全新体验，扫描更快、流量更省、功能更强，点击http://www.coupon-app.example了解详情。";

				// Stays disabled until onResume runs on return from the share screen.
				rl_coupondetail_share.setEnabled(false);
				Intent intent = new Intent(CouponDetailActivity.this, WeiboSendActivity.class);
				intent.putExtra("weibo_content", weibo_content);
				if (WccConfigure
						.getIsUserLogin(getApplicationContext())) {
					intent.putExtra("islogin", true);
				}
				startActivity(intent);

			}
		});

		rl_coupondetail_pack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A user who is not logged in goes to login with need_back. Otherwise the request
				// runs on a new thread, and the button is hidden behind the progress bar until
				// handleCouponCollectResult.
				if (!WccConfigure.getIsUserLogin(getApplicationContext())) {
					Toast.makeText(CouponDetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CouponDetailActivity.this,
							WccLoginActivity.class);
					intent.putExtra("need_back", true);
					startActivity(intent);
				} else {
					new Thread(CollectionRunnable).start();
					rl_coupondetail_pack.setVisibility(View.GONE);
					lLayout_progressbar.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Runs off the UI thread. ID is set by getInfo; if it is not effective, an empty reply is sent
	 * without contacting the server. An exception ends the thread without sending any message.
	 */
	public Runnable CollectionRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String result = "";

				if (Validator.isEffective(ID)) {
					result = RemoteServer
							.commitCouponCollect(
									(WccApplication) CouponDetailActivity.this
											.getApplication(), ID, isKept);
				}

				HardWare.sendMessage(handler, Msg_CouponCollectResult,
						result);

			} catch (Exception e) {
				return;
			}
		}
	};

	/**
	 * Picks the item at itemPos. If the index is out of range, info keeps its earlier value, which
	 * is null on the first call, so the screen shows a toast and finishes. For example, size 3
	 * with itemPos 3 gives null and finishes.
	 */
	private void getInfo(CouponInfo couponinfo) {
		if(couponinfo != null) {		
			int size = couponinfo.getSize();
			if(itemPos >=0 && itemPos < size) {
				info = couponinfo.getItem(itemPos);
			} 
			
			if(info != null) {
				couponRemainTime = info.getRemainTime();
				couponTitle = info.getTitle();
	
				tv_couponName.setText(info.getName());
				tv_couponTitle.setText(info.getTitle());
	
				// The store row appears only when there is at least one supplier; 4 suppliers
				// gives "适用门店(4家)".
				if (info.getSupplierSize()>0){
	
					tv_coupon_suppliers.setText("适用门店("+ info.getSupplierSize() + "家)");
					rLayout.setVisibility(View.VISIBLE);
				}
	            
				// A value of 5 shows "[剩余5天]"; 0 or below shows the expired label.
				if (couponRemainTime >= 1) {
					tv_couponRemainTime.setText("[剩余" + couponRemainTime + "天]");
				}else{
					tv_couponRemainTime.setText("[已过期]");
				}
	
				
				// The description is followed by a line giving the validity range from start time
				// to end time.
				Description = info.getDescription() + "\n有效期：" + info.getStartTime() + " 至 " + info.getEndTime();
				tv_couponDescription.setText(Description);
	
				// Kept for CollectionRunnable, which sends it with the collect request.
				ID = info.getID();
	
				// Image updates for this item now reach the handler through ImageListener;
				// onDestroy removes this listener.
				info.setImageUpdateListener(new ImageListener());
			} else {
				Toast.makeText(this, "暂无该优惠劵的信息或该优惠劵已过期!", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(this, "暂无该优惠劵的信息或该优惠劵已过期!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	
	/**
	 * Forwards the image-update callback to handler, so the view changes run on the thread where
	 * handler was built in onCreate.
	 */
	class ImageListener implements OnImageUpdateListener {
		@Override
		public void OnImageUpdate() {
			HardWare.sendMessage(handler, MessageConstant.ImageChanged);
		}
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try, so a failure in one does not skip the rest, such as
		// when no agent was ever created under this key in UserInfo mode.
		if(pd != null) pd.dismiss();
		try {
			if (info != null)
				info.setImageUpdateListener(null);
		} catch(Exception e) {}
		try {
			((WccApplication) getApplication()).getDataProvider().getCityCouponAgent(couponDetailkey).ReleaseData();
		} catch(Exception e) {}
		try {
			((WccApplication) getApplication()).getDataProvider().freeAgent(couponDetailkey);
		} catch(Exception e) {}
		super.onDestroy();
	}
}
