/*
 * Shows one coupon's name, title, days left and description, then downloads and shows its code
 * picture. getInfo finds the coupon from the intent extras and fills the text views. When the code
 * URL passes Validator.isEffective, it starts CodeImageRunnable on a new thread. That thread saves
 * the picture to the temp image path and posts ImageChanged to mHandler. The handler decodes the
 * file on the main thread and either shows it or turns the code area into a retry tap;
 * click_enable lets each failure start at most one reload.
 */
package com.dalvaza.vendor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.CouponInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccHttpClient;
import com.cydalia.util.WccImageView;

/**
 * 优惠券使用界面
 *	1.获取优惠券信息，显示相关内容；
 *  2.加载并展示优惠券码图片。
 */
public class CouponUseActivity extends WccActivity {
	String TAG = "CouponUseAct";
	int itemPos = 0;
	//控件组件
	Button quit;
	TextView tv_title, tv_couponName, tv_couponTitle,
			 tv_couponRemainTime, tv_couponDescription,tv_use_coupon_codetitle;

	WccImageView couponWccImageView;
	ProgressBar imgloading;
	
	boolean textContent = true;
	String Invoker,couponName,Description;
	CouponItemInfo info;
	long couponRemainTime;
	String couponTitle;
	boolean isKept=true; 
	
	private Handler mHandler;
	private LinearLayout lL_imgcode;
	
	private boolean click_enable =false; //防止频繁触发不停地启动线程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_use);
		findViews();
		setListeners();
		// Created before getInfo runs, because getInfo may start the download thread that posts to
		// this handler.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try
				{
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.ImageChanged:
						imgloading.setVisibility(View.GONE);
						// A null result arms the retry tap and shows the retry prompt. Otherwise
						// the file is decoded a second time and shown.
						if(ImagesManager.DirectLoadBitmap(FileManager.getTempImgPath(),5)==null){
							click_enable=true;
							tv_use_coupon_codetitle.setText("优惠劵加载失败,点击此处重新加载!");
						}else{
							couponWccImageView.setImageBitmap(ImagesManager.DirectLoadBitmap(FileManager.getTempImgPath(),5));
							couponWccImageView.setVisibility(View.VISIBLE);
							tv_use_coupon_codetitle.setText("展示即可使用噢!");
						}
						break;
					}
				}catch(Exception e){
					
				}
			}
		};
		getInfo();
	}
	private String str_codeurl="";
	private void findViews() {

		quit = (Button) findViewById (R.id.btn_coupon_back);
		tv_title = (TextView) findViewById (R.id.coupon_use_titlename);
		tv_couponName = (TextView) findViewById (R.id.use_coupon_name);
		tv_couponTitle = (TextView) findViewById (R.id.use_coupon_title);
		tv_couponRemainTime = (TextView) findViewById (R.id.use_coupon_remaintime);
		tv_couponDescription = (TextView) findViewById (R.id.use_descri_coupon);		
		couponWccImageView = (WccImageView) findViewById (R.id.use_coupon_codeimg);
		imgloading = (ProgressBar)findViewById(R.id.use_coupon_codeimgshow);
		lL_imgcode = (LinearLayout)findViewById(R.id.lLayout_coupon_use_codeimgshow);
		tv_use_coupon_codetitle =(TextView)findViewById(R.id.use_coupon_codetitle);
	}
	
	private void setListeners() {

		quit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		 lL_imgcode .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before the thread starts, so further taps do nothing until the next
				// ImageChanged finds the file unusable.
				if(click_enable){
					click_enable=false;
					new Thread(CodeImageRunnable).start();
					tv_use_coupon_codetitle.setText("展示即可使用噢!");
					imgloading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getInfo(){
		CouponInfo couponinfo = null;
		Intent intent = getIntent();
		itemPos = intent.getIntExtra("position", 0);
		Invoker = intent.getStringExtra("invoker");
		String Agentkey  = intent.getStringExtra("AgentKey");
		if("CouponDetail".equals(Invoker) || "QRCode".equals(Invoker)){
			try{
				// An error in the agent lookup is swallowed and leaves couponinfo null, so nothing
				// below is filled.
				couponinfo = ((WccApplication)getApplication()).getDataProvider().getCityCouponAgent(Agentkey).getCurData();	
			}catch(Exception e){
				
			}
		}
		else if("UserInfo".equals(Invoker)){
			couponinfo = ((WccApplication)getApplication()).getDataProvider().getCurUserInfo().getCouponinfo();
		}
		if(couponinfo!=null){
			int size =couponinfo.getSize();
			// An out-of-range position leaves info null.
			if(itemPos >= 0 && itemPos < size)
				 info = couponinfo.getItem(itemPos);}

		if(info!=null) {
			/*
			 * 更新界面显示数据
			 */
			couponRemainTime = info.getRemainTime();
			tv_couponName.setText(info.getName());
			tv_couponTitle.setText(info.getTitle());

			// The title bar gets the name passed through DataConverter.TrimLongerString with a
			// limit of 16.
			tv_title.setText(DataConverter.TrimLongerString(info.getName(), 16));
			// One day or more shows the count, so 3 shows 3 days left. Zero or less shows the
			// expired label.
			if(couponRemainTime >= 1)
				tv_couponRemainTime.setText("[剩余"+ couponRemainTime +"天]");
			else
				tv_couponRemainTime.setText("[已过期]");
			Description = info.getDescription()+"\n有效期："+info.getStartTime()+" 至 "+info.getEndTime();
			tv_couponDescription.setText(Description);

			str_codeurl = info.getCodeUrl();

		}
		// The code area is shown and the first download started only when Validator.isEffective
		// accepts the URL.
		if(Validator.isEffective(str_codeurl)){
			lL_imgcode.setVisibility(View.VISIBLE);
			new Thread(CodeImageRunnable).start();
		}
	}
	public Runnable CodeImageRunnable = new Runnable(){
		public void run(){
			// ImageChanged is sent even when info is null and nothing was downloaded, so the
			// handler always judges the temp file as it stands.
			if(info != null)
				WccHttpClient.LoadFile(str_codeurl, FileManager.getTempImgPath());
			
			HardWare.sendMessage(mHandler, MessageConstant.ImageChanged);
		}
	};

	

}
