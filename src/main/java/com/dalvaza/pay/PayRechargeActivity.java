/*
 * Collects a phone number, checks it and sends a lookup request with data type 1003 to the
 * application handler. The request carries this activity's handler as the callback and its hash
 * code string as the key. The handler is registered with the hardware object under the same hash
 * code. When a reply arrives, the handler dismisses the progress dialog and, if the returned
 * RechargePhoneInfo has standard amounts, passes the carrier, amounts, default index and phone to
 * PayRechargeFeeActivity. The remember-me flag and the typed number are written to configuration
 * when the checkbox is toggled and again in onDestroy, and the number is restored in onCreate when
 * the flag is set. Cancelling the progress dialog sets userCancel and finishes the activity, which
 * stops a later reply from opening the next screen.
 */
package com.dalvaza.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class PayRechargeActivity extends WccActivity {
	
	/**是否点击用户取消查询*/
	private boolean userCancel = false;
	
	private Button btnBack;
	private Button btnSendQuery;
	private Button btnHistoryRecord;
	private EditText inputPhoneNumber;
	private CheckBox cbRememberMe;
	private String phonenum;
	private boolean isRememberMe;
	private ProgressDialog pdShow;
	/**
	 * Reads the field text at click time, so it always checks the current input; only input that
	 * passes checkPhoneNumber leads to a request.
	 */
	private View.OnClickListener onSendQuery = new View.OnClickListener() {
		public void onClick(View v) {
			phonenum = inputPhoneNumber.getText().toString();
			
			if (!checkPhoneNumber(phonenum)) {
				// Empty input gets a prompt to enter a number, while non-empty input that fails
				// the check gets the incorrect-number message.
				if (phonenum == null || 0 == phonenum.length()) {
					Toast.makeText(PayRechargeActivity.this,
							"请输入手机号码", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PayRechargeActivity.this,
							"您输入的手机号码不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// MapKey is this activity's hash code string and Callback is the handler field;
				// the handler acts only on replies whose arg1 equals the DataType 1003 set here.
				WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("phonenum",phonenum);
				mapArgs.put("MapKey", key);
				mapArgs.put("Callback", handler);
				mapArgs.put("DataType", 1003);
				HardWare.sendMessage(WccApplication
						.getHandler(), 16711760, mapArgs);
			}
		}

	};
	
	/**
	 * Filled from the reply object in the handler and read by startFeeSelectActivity right after
	 * the null checks.
	 */
	private RechargePhoneInfo rechargePhoneInfo;
	
	/**
	 * Assigned near the end of onCreate, but onSendQuery reads it only on a click, so the request
	 * gets the created handler.
	 */
	private Handler handler;
	String key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrecharge);
		// The string form of hashCode() ties the request to this activity, and the same int is
		// used for RegisterHandler and UnRegisterHandler.
		key = "" + hashCode();

		btnBack = (Button) findViewById(R.id.btn_payrecharge_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSendQuery = (Button) findViewById(R.id.btn_payrecharge_send);
		btnSendQuery.setOnClickListener(onSendQuery);
		
		btnHistoryRecord = (Button) findViewById(R.id.btn_payrecharge_record);
		btnHistoryRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayRechargeActivity.this,
						PayRechargeRecordActivity.class);
				startActivity(intent);
			}

		});
		
		// The saved flag is applied with setChecked before the change listener is attached, so
		// restoring it does not trigger a save.
		isRememberMe = WccConfigure.getPayRemPhoneNumStatus(getApplicationContext());
		cbRememberMe = (CheckBox) findViewById(R.id.payrecharge_cb_remphonenum);
		cbRememberMe.setChecked(isRememberMe);
		cbRememberMe.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRememberMe = isChecked;
				
				//save configure
				phonenum = inputPhoneNumber.getText().toString();
				if(null == phonenum) {phonenum = "";}
				WccConfigure.setPayRemPhoneNum(getApplicationContext(),isRememberMe,phonenum);

			}
		});
		
		inputPhoneNumber = (EditText) findViewById(R.id.payrecharge_inputphonenum);
		if(isRememberMe) {
			inputPhoneNumber.setText(WccConfigure.getPayRemPhoneNum(getApplicationContext()));
		}
		
		pdShow = new ProgressDialog(this);
		pdShow.setMessage("正在查询，请稍候......");
		// Back can cancel the dialog (which runs the cancel listener), but touching outside it
		// cannot.
		pdShow.setCancelable(true);
		pdShow.setCanceledOnTouchOutside(false);
		pdShow.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				PayRechargeActivity.this.userCancel = true;
				PayRechargeActivity.this.finish();
				dialog.dismiss();
			}
			
		});
		
		// Code 16711683 dismisses the dialog and handles a 1003 reply, 16711686 shows the dialog
		// and 16711696 finishes the activity; any exception inside the switch is swallowed.
		handler =  new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 16711683:{
						if (pdShow != null)
							pdShow.dismiss();
						
						if(msg.arg1 == 1003){
							rechargePhoneInfo = (RechargePhoneInfo)msg.obj;
							// A null object or a null standard amount list both give the
							// connection-failed toast and the user stays on this screen.
							if(rechargePhoneInfo == null || rechargePhoneInfo.getStandardAmounts() == null) {
								Toast.makeText(PayRechargeActivity.this,
									"服务器连接失败！", Toast.LENGTH_SHORT).show();
							} else {
								startFeeSelectActivity();
							}
						}
						break;}
						
						case 16711686:{
							if (pdShow != null)
								pdShow.show();
							break;}
						case 16711696:
							finish();
							break;
					}
				} catch (Exception e) {}
				super.handleMessage(msg);
			}

		};
		((WccApplication) getApplication()).getHardware().RegisterHandler(
				handler, hashCode());
	}
	
	@Override
	protected void onDestroy() {
		// Runs before UnRegisterHandler and before the final config save, so the last typed number
		// is stored together with the current checkbox flag.
		if(pdShow != null) pdShow.dismiss();
		handler = null;
		
		//save configure
		phonenum = inputPhoneNumber.getText().toString();
		if(null == phonenum) {phonenum = "";}
		((WccApplication) getApplication()).getHardware().UnRegisterHandler(
				hashCode());
		
		WccConfigure.setPayRemPhoneNum(getApplicationContext(),isRememberMe,phonenum);

		super.onDestroy();
	}
	
	/**
	 * Pass or fail comes entirely from Validator.IsHandset on the raw text.
	 */
	private boolean checkPhoneNumber(String strPhoneNumber) {

		boolean bCheckPass = false;

		if (Validator.IsHandset(strPhoneNumber)) {
			bCheckPass = true;
		}
		return bCheckPass;
	}
	
	private void startFeeSelectActivity() {
		// If the dialog was cancelled, the reply is dropped even when it is valid.
		if(!userCancel) {
			Intent intent = new Intent(this,
							PayRechargeFeeActivity.class);
			Bundle bundle = new Bundle();
	
			// These extra keys must match the ones read in PayRechargeFeeActivity.getData.
			bundle.putString("carrier", rechargePhoneInfo.getCarrier());
			bundle.putStringArrayList("standard_amounts", rechargePhoneInfo.getStandardAmounts());
			bundle.putStringArrayList("pay_amounts", rechargePhoneInfo.getPayAmounts());
			bundle.putInt("default_amount", rechargePhoneInfo.getDefaultAmountIndex());
			bundle.putString("phone", phonenum);
			intent.putExtras(bundle);
	
			startActivity(intent);
		}
	}
}
