/*
 * Shows one coupon's details and lets the user have the coupon sent by SMS to a phone number they
 * enter. Both the details fetch and the SMS send are posted as argument maps to the application
 * handler, each with this activity's Handler as the callback. That Handler reacts to the message
 * codes it receives by showing or closing a progress dialog, filling the views or showing the send
 * result. The two requests are tagged with a key and with the key plus "phone", and both tags are
 * cancelled on destroy.
 */
package com.dalvaza.brand;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class BrandCouponActivity extends WccActivity {
	
	private String TAG = "BrandCouponActivity";	
	private Button back;
	private Button sendMsg;
	private TextView tv_coupon_content;
	private TextView tv_coupon_date;
	private TextView tv_coupon_code;
	private TextView tv_coupon_store;
	private TextView tv_coupon_num;
	private Intent intent;
	protected BrandDataProvider dataprovider;
	private WccApplication app;
	private Handler handler;
	private ProgressDialog waitDialog;
	private String coupon_id;
	private BrandCouponInfo couponInfo;
	private Dialog alertDialog;
	private InputMethodManager inputMethod;
	private EditText input;
	String key;
	int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.brand_coupon);
		intent = getIntent();
		coupon_id = intent.getStringExtra("goods_couponid");
		// Tag for this instance's requests; beforeExit cancels by this same value, so it must stay
		// the same from the request until destroy.
		key = "" + this.hashCode();
		inputMethod = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		findViews();
		setListeners();
		
		// Created in onCreate, so it runs on the main thread's looper; any exception while
		// handling a message is printed and swallowed instead of crashing the activity.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.CLOSE_DIALOG:
						waitDialog.dismiss();
						break;
					case MessageConstant.SHOW_DIALOG:
						// For the details fetch, cancelling the progress dialog closes the whole
						// activity.
						if(msg.arg1 == WccBrandAgent.DataType.BrandCoupon){
							waitDialog.setMessage("正在获取优惠劵信息");
							waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
						}else if(msg.arg1 == WccBrandAgent.DataType.BrandCouponSMS){
							// For the SMS send, cancelling only hides the progress; the number
							// prompt is dismissed here and shown again with the result by
							// ShowSendMsgResult.
							waitDialog.setMessage("正在发送短信...");
							waitDialog.setOnCancelListener(null);
							alertDialog.dismiss();
						}
						waitDialog.show();
						break;
					case MessageConstant.SearchFinished:
						if (msg.arg1 == WccBrandAgent.DataType.BrandCoupon) {
							// The parser sets the ID only when the reply has an "id" field, so a
							// null ID means no usable data came back.
							if(couponInfo.getID() == null){
								Toast.makeText(BrandCouponActivity.this, "抱歉，网络或服务器异常，没有读取到数据！", Toast.LENGTH_SHORT).show();
							}else{
								showCouponInfo();
							}							
						}else if (msg.arg1 == WccBrandAgent.DataType.BrandCouponSMS) {
							// The reply is read as a string array whose second element holds the
							// text to show; if that element is not effective, a generic failure
							// message is shown instead.
							String[] result = (String[])msg.obj;
							if(Validator.isEffective(result[1])){								
								ShowSendMsgResult(result[1]);
							}else{
								ShowSendMsgResult("抱歉，网络或服务器异常，发送失败");
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Created before getCouponInfo posts the request, so a SHOW_DIALOG for that request finds
		// the dialog ready.
		waitDialog = new ProgressDialog(this);
		waitDialog.setCancelable(true);
		waitDialog.setCanceledOnTouchOutside(false);
		
		// Must run after the Handler is assigned, because the request map carries it as the
		// callback.
		getCouponInfo();
	}

	
	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	private void findViews(){
		back = (Button)findViewById(R.id.bt_coupon_back);
		sendMsg = (Button)findViewById(R.id.bt_coupon_send_msg);
		tv_coupon_content = (TextView)findViewById(R.id.tv_coupon_content);
		tv_coupon_date = (TextView)findViewById(R.id.tv_coupon_date);
		tv_coupon_code = (TextView)findViewById(R.id.tv_coupon_code);
		tv_coupon_store = (TextView)findViewById(R.id.tv_coupon_store);
		tv_coupon_num = (TextView)findViewById(R.id.tv_coupon_num);
	}
	
	private void setListeners(){		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a count of exactly zero blocks sending; a negative count, which
				// showCouponInfo hides, still lets the prompt open.
				if(couponInfo.getNum() == 0){
					Toast.makeText(BrandCouponActivity.this, "抱歉，该优惠券已经领完！", Toast.LENGTH_SHORT).show();
				}else{
					ShowSendMsgAlert();
					//记录统计
					WccReportManager.getInstance(BrandCouponActivity.this).addReport(BrandCouponActivity.this, 
							"Click.Send", "NewPromotion", couponInfo.getID(), BrandConfigure.getSelectedCityId(BrandCouponActivity.this));
				}
			}
		});
	}
	
	protected void onDestroy() {
		// Both dialogs are dismissed before the pending requests are cancelled and the coupon
		// holder is released.
		if(waitDialog != null){ waitDialog.dismiss(); }
		if(alertDialog != null){ alertDialog.dismiss(); }
		beforeExit();
		super.onDestroy();
	}
	private void beforeExit() {	
		// Cancels both possible requests by the tags used in getCouponInfo and the send button,
		// whether or not each was ever started.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "phone");
		if(couponInfo != null){
			couponInfo.Release();
			couponInfo = null;
		}
	}
	
	public void getCouponInfo(){
		app = (WccApplication)getApplication();
		dataprovider = BrandDataProvider.getInstance(app);
		// A fresh empty holder goes into the request map; on SearchFinished the result is read
		// from this same object.
		couponInfo = new BrandCouponInfo();
		
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.BrandCoupon);
		mapArgs.put("CouponId", coupon_id);
		mapArgs.put("CouponInfo", couponInfo);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
	}
	
	public void showCouponInfo(){
		tv_coupon_content.setText(couponInfo.getDescription().replace('\r', ' '));
		String start = couponInfo.getStartTime();
		String end = couponInfo.getEndTime();
		String time = null;
		// Start only gives one line; start and end give two lines joined by a newline; end only
		// gives one line; neither hides the date view.
		if(Validator.isEffective(start)){
			time = "优惠开始: " + start;
		}			
		if(Validator.isEffective(end)){
			if(time == null){
				time = "优惠截止: " + end;
			}else{
				time += "\n优惠截止: "+ end;
			}
		}
		if(time != null){
			tv_coupon_date.setText(time);
		}else{
			tv_coupon_date.setVisibility(View.GONE);
		}
		String code = couponInfo.getCode();
		if(Validator.isEffective(code)){
			tv_coupon_code.setText("编码: " + couponInfo.getCode());
		}else{
			tv_coupon_code.setVisibility(View.GONE);
		}
		// A negative count hides the field; a count of 5 is shown as 5 remaining.
		int num = couponInfo.getNum();
		if(num < 0){
			tv_coupon_num.setVisibility(View.GONE);
		}else{
			tv_coupon_num.setText("剩余数量: " + num);
		}				
		tv_coupon_store.setText(couponInfo.getSuppliers().replace('\r', ' '));
	}
	
	//显示输入号码警告框
	public void ShowSendMsgAlert() {
		// A new dialog replaces any earlier one each time; the custom layout is set on its window
		// after show(), and ShowSendMsgResult later reuses this dialog and its views.
		alertDialog = new Dialog(this);
		alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
         
        Window window = alertDialog.getWindow();     
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.send_msg_alert_layout);
        
        LinearLayout linearLayout = (LinearLayout)window.findViewById(R.id.download_alert_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        screenWidth = HardWare.getScreenWidth(this);
        // The dialog is two thirds of the screen width, e.g. 480 gives 320; widths of 320 or less
        // get side padding 10 instead of 20.
        params.width = screenWidth * 4 / 6;
        if (screenWidth <= 320) {
			linearLayout.setPadding(10, 0, 10, 0);
		} else {
			linearLayout.setPadding(20, 0, 20, 0);
		}
        
        Button bt_send = (Button)window.findViewById(R.id.bt_send);
        Button bt_cancel = (Button)window.findViewById(R.id.bt_cancel);
        input = (EditText)window.findViewById(R.id.input);
        
        bt_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
        bt_send.setOnClickListener(new View.OnClickListener() {          	
			@Override
			public void onClick(View v) {
				String number = input.getText().toString();
				// Only a number that passes IsHandset is sent; otherwise a toast asks for an
				// 11-digit mobile number and the prompt stays open.
				if(!Validator.IsHandset(number)){
					Toast.makeText(BrandCouponActivity.this, "请输入11位有效手机号码!", Toast.LENGTH_SHORT).show();					
				}else{
					closeSoftkb();
					WccMapCache mapArgs = new WccMapCache();
					// The "phone" suffix gives this send its own tag, which beforeExit also
					// cancels.
					mapArgs.put("MapKey", key + "phone");
					mapArgs.put("Callback", handler);
					mapArgs.put("DataType", WccBrandAgent.DataType.BrandCouponSMS);
					mapArgs.put("CouponId", coupon_id);
					mapArgs.put("Phone", number);
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
				}
			}
		});       
    }
	
	//显示发送短信结果
	public void ShowSendMsgResult(String result) {
        // Reuses the dialog and input field from ShowSendMsgAlert, so that method must have run
        // first; the send, input and cancel controls are hidden and the result text with a confirm
        // button shown in their place.
        alertDialog.show();
	    Window window = alertDialog.getWindow();	    
	    Button bt_send = (Button)window.findViewById(R.id.bt_send);
	    bt_send.setVisibility(View.GONE);
	    input.setVisibility(View.GONE);
	    Button bt_cancel = (Button)window.findViewById(R.id.bt_cancel);
	    bt_cancel.setVisibility(View.GONE);
	    TextView tv_result = (TextView)window.findViewById(R.id.tv_result);
	    tv_result.setText(result);
	    tv_result.setVisibility(View.VISIBLE);
	    Button bt_confirm = (Button)window.findViewById(R.id.bt_confirm);
	    bt_confirm.setVisibility(View.VISIBLE);
	    bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
    }  
	
	private void closeSoftkb() {
		try {
			// The window token comes from the prompt's input field; any failure is printed and
			// ignored.
			inputMethod.hideSoftInputFromWindow(input.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
