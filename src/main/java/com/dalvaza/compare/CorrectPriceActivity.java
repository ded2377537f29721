/*
 * Lets the user correct one store's price for a barcode, with the mall, store, current price,
 * store id, barcode and city id all taken from the launching intent. On submit, the typed price is
 * checked and packed into a CommodityInfo. A worker thread then sends it with
 * RemoteServer.commitCommodityPrice, keeps the reply in array_result and posts SUBMIT_RESULT. The
 * main-thread handler closes the progress dialog and acts on the reply's error code. array_result
 * is the only state the two threads share, and it must be written before the message is sent.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

/**
 * Price correction for one store's price of a barcode: the corrected price is submitted for the
 * store id, as UploadPriceActivity submits a new one.
 */
public class CorrectPriceActivity extends WccActivity {
	
	/**
	 * The only message code the handler acts on; any other code is ignored.
	 */
	private static final int SUBMIT_RESULT = 1;
	
	private Button btn_back;
	private Button btn_submit;
	private TextView tv_mallname;
	private TextView tv_storename;
	private TextView tv_price;
	private EditText et_price;
	private ProgressDialog pd;
	private Handler handler;
	
	private String str_barcode;
	private String str_storeid;
	private String cityId;
	/**
	 * Written by the worker thread and read by showMsgByResult only after SUBMIT_RESULT arrives;
	 * null when the request gave no reply.
	 */
	private String[] array_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correctprice);
		findViews();
		setListeners();
		
		Intent intent = getIntent();
		tv_mallname.setText(intent.getStringExtra("mall_name"));
		tv_storename.setText(intent.getStringExtra("store_name"));
		tv_price.setText("当前价格：" + intent.getStringExtra("store_price"));
		str_storeid = intent.getStringExtra("store_id");
		str_barcode = intent.getStringExtra("barcode");
		cityId = intent.getStringExtra("cityId");
		// NearbyPriceActivity lists the stores of the selected city and sends no city id.
		if (!Validator.isEffective(cityId)) {
			cityId = WccConfigure.getSelectedCityId(getApplicationContext());
		}
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交价格...");
		// Not cancelable, so the back key cannot close the dialog; it stays up until the handler
		// dismisses it when the result comes.
		pd.setCancelable(false);
		
		// Created in onCreate on the main thread, so handleMessage runs there, where toasts,
		// finish and view changes are allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUBMIT_RESULT) {
					pd.dismiss();
					showMsgByResult();
				}
			}
		};
	}
	
	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_correctprice_back);
		btn_submit = (Button) findViewById(R.id.btn_correctprice_submit);
		tv_mallname = (TextView) findViewById(R.id.tv_correctprice_mallname);
		tv_storename = (TextView) findViewById(R.id.tv_correctprice_storename);
		tv_price = (TextView) findViewById(R.id.tv_correctprice_price);
		et_price = (EditText) findViewById(R.id.et_correctprice_price);
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = et_price.getText().toString().trim();
				if (!Validator.isEffective(price)) {
					Toast.makeText(CorrectPriceActivity.this, "提交价格不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The same checks as UploadPriceActivity: no leading '.', at most 11 characters,
				// above 0.
				if ('.' == price.charAt(0) || price.length() > 11 || DataConverter.parseDouble(price) <= 0) {
					// For example, ".5" fails the first test, a 12-character string fails the
					// second, and "0" or "0.00" fails the third, while "12.50" passes all three.
					Toast.makeText(CorrectPriceActivity.this, "输入价格有误，请重新输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				final CommodityInfo info = new CommodityInfo();
				info.setBarcode(str_barcode);
				info.setMyStoreId(str_storeid);
				info.setIntOriPrice(DataConverter.DecimalToInteger(price));
				// Shown before the thread starts, so it is already up when the result message can
				// arrive.
				pd.show();
				new Thread(new Runnable() {
					public void run() {
						// The result is [0] error code, [1] user points, [2] message text.
						array_result = RemoteServer.commitCommodityPrice(getApplication(), cityId, "1", info);
						// Sent only after array_result is assigned, so the handler reads this
						// request's reply.
						HardWare.sendMessage(handler, SUBMIT_RESULT);
					}
				}).start();
			}
		});
	}
	
	private void showMsgByResult() {
		// A missing reply is treated like code "254" and gets the network-failure toast.
		String errno = array_result == null ? "254" : array_result[0];
		if ("0".equals(errno)) {
			// The new points in [1] are stored in the settings and in the cached user detail only
			// for a logged-in user; the detail is skipped when it has not been loaded.
			if (WccConfigure.getIsUserLogin(getApplicationContext())) {
				WccConfigure.setUserPoints(getApplicationContext(), array_result[1]);
				UserInfo userinfo = ((WccApplication) getApplication()).getDataProvider().getCurUserInfo();
				if (userinfo != null && userinfo.getDetailinfo() != null) {
					userinfo.getDetailinfo().setCurScore(array_result[1]);
				}
			}
			// On success the server's own text in [2] is shown, and the screen closes back to the
			// caller.
			Toast.makeText(this, array_result[2], Toast.LENGTH_SHORT).show();
			finish();
		} else if ("100".equals(errno)) {
			// The login is cleared in the settings and the cached user data is freed before the
			// login screen opens; this screen is not finished, so it stays under the login screen.
			Toast.makeText(this, "登录异常,请重新登录并操作", Toast.LENGTH_SHORT).show();
			WccConfigure.setUserLoginOut(getApplicationContext());
			((WccApplication) getApplication()).getDataProvider().freeUserInfo();
			Intent intent = new Intent(this, WccLoginActivity.class);
			intent.putExtra("need_back", true);
			startActivity(intent);
		} else if ("254".equals(errno)) {
			Toast.makeText(this, "网络服务异常,提交价格失败!", Toast.LENGTH_SHORT).show();
		} else if ("255".equals(errno)) {
			Toast.makeText(this, "其它错误导致操作失败!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, array_result[2], Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing from an unfinished request, so it goes away with the
		// activity.
		if(pd != null) pd.dismiss();
		super.onDestroy();
	}
}
