/*
 * Login screen that sends the typed account and password as a data request to the application
 * handler and reacts to replies on its own handler. Replies arrive as SearchFinished messages told
 * apart by arg1: 100 carries the login error code, 103 marks that user info was fetched, and 108
 * carries the guest ID and points requested on each resume. A successful login ends in
 * LoginSuccess, which opens the points web view, the main menu or neither, then finishes. The
 * remember-me choice and credentials are written through DataProvider on checkbox change, on login
 * click and on destroy, and every request key built from key is cancelled in onDestroy.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccWebView;

public class WccLoginActivity extends WccActivity {
	private String TAG = "WccLoginActivity";
	private final Context context = this;
	private Button back;
	private Button btnLogin;
	private Button btnRegister;
	private Button btnGetPwd;
	private EditText editname;
	private EditText editpwd;
	private CheckBox checkbox;
	private TextView tv_tempID;
	private TextView tv_tempPoint;
	
	private String tempID = "";
	private String tempPoint = "";
	private String username = "";
	private String userpwd = "";
	private Handler handler;
	private ProgressDialog pd;
	/**
	 * Hash code of this activity as a string; every request map key and every cancel in onDestroy
	 * derives from it, e.g. hash 4711 gives "47112" for login and "4711_point" for points.
	 */
	private String key;
	private boolean isrememberme = true;
	/**
	 * Lets the first change to the name field pass without clearing the password; on a remembered
	 * start that change is the setText in onCreate.
	 */
	private boolean isFirst = false;
	/**
	 * Set when a login request is sent and cleared only in ProcessLoginResult, so clicks while a
	 * request is pending send nothing.
	 */
	private boolean isRunning = false;
	private AlertDialog.Builder dialog;
	//是否需要返回上个activity
	private boolean flag_need_back = false;
	//是否需要获取用户信息
	private boolean flag_need_getuserinfo = false;
	//flag_exchange
	private String str_exchange = "";
	/**
	 * Appended to key to form request keys; only Action_Login is used for a request here, but
	 * onDestroy cancels all three.
	 */
	private final int Action_Login = 2;
	private final int Action_Register = 0;
	private final int Action_PWD = 1;
	private int action_type = Action_Login;
	/**
	 * Cleared by a FinishActivity message tagged notremember, which stops onDestroy from rewriting
	 * the stored credentials.
	 */
	private boolean isRememberWhenFinish = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcclogindialog);
		
		key = ""+ hashCode();
		isFirst = true;
		Intent intent = getIntent();
		// These extras steer what happens after success: need_back skips the main menu,
		// need_getuserinfo adds a 103 request, and flag_exchange equal to exchange opens the
		// points page. They are passed on unchanged to the register screen.
		flag_need_back = intent.getBooleanExtra("need_back", false);
		flag_need_getuserinfo = intent.getBooleanExtra("need_getuserinfo", false);
		str_exchange = intent.getStringExtra("flag_exchange");
		
		dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		
		findViews();
		setListeners();
		
		editname.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Later edits to the name clear a non-empty password, so a remembered password is not
			// kept with a changed name.
			public void afterTextChanged(Editable s) {
				username = s.toString();
				if(isFirst){
					isFirst = false;
				}else{
					if(!userpwd.equals("")){
						userpwd = "";
						editpwd.setText("");
					}
				}
			}
		});
		
		editpwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				userpwd = s.toString();
			}
		});
		
		if("f_hisense_2012".equals("f_moto_2012")){
			btnRegister.setVisibility(View.GONE);
			btnGetPwd.setVisibility(View.GONE);
		}
		// isRememberMe also loads username and userpwd when the stored flag is 1; setting the name
		// first lets its watcher consume isFirst, so the password set next is not cleared.
		isrememberme = isRememberMe();
		if(isrememberme){
			editname.setText(username);
			editpwd.setText(userpwd);
		}
		
		checkbox.setChecked(isrememberme);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the choice at once with the current name and password, status 1 to
				// remember and 0 to forget.
				if(isChecked == true){
					((WccApplication)getApplication()).getDataProvider().setUserPwdStatus("1", username,userpwd,"wcc");
					isrememberme = true;
				}else{
					((WccApplication)getApplication()).getDataProvider().setUserPwdStatus("0", username,userpwd,"wcc");
					isrememberme = false;
				}
			}
		});
		
		pd = new ProgressDialog(this);
		pd.setMessage("登录中...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog, e.g. with Back, also closes the screen while login is
		// the current action; the pending request is then cancelled in onDestroy.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if(action_type == Action_Login){
					finish();
				}
			}
		});
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Every branch is wrapped, so a message with an unexpected obj is dropped instead
				// of throwing on the UI thread.
				try {
					super.handleMessage(msg);
					switch(msg.what){
					case MessageConstant.SearchFinished:
						// The arg1 values match the DataType codes this class requests: 100 login,
						// 103 user info, 108 guest points.
						if(msg.arg1 == 100){
							String[] result = (String[]) msg.obj;
							if((result != null)&&(result.length >= 1)){
								ProcessLoginResult(result[0]);
							}
						}else if(msg.arg1 == 103){
							// User info has arrived, so the same success path runs as for a login
							// without need_getuserinfo.
							HardWare.sendMessage(handler, MessageConstant.LoginMsg.LoginSuccess);
						}else if(108 == msg.arg1){
							updateUserPointView((String[])msg.obj);
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						if(pd != null){
							if(msg.arg1 == 100){
								pd.setMessage("登录中...");
								pd.show();
							}
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd != null){
							if(pd.isShowing()){
								pd.dismiss();
							}
						}
						break;
					case MessageConstant.LoginMsg.LoginSuccess:
						// For exchange, a FinishActivity message tagged wccwebview_finish is sent
						// first, then the points page opens with a POST body such as urid=U&udid=D
						// built from the user id and device id.
						if("exchange".equals(str_exchange)){
							HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "wccwebview_finish");
							Intent intent_webview = new Intent(WccLoginActivity.this,WccWebView.class);
							intent_webview.putExtra("webview_url", WccConstant.WCC_URL+"/point/newpointindex?");
							intent_webview.putExtra("postdata", "urid="+WccConfigure.getUserId(getApplicationContext())+"&udid="+HardWare.getDeviceId(getApplicationContext()));
							intent_webview.putExtra("action", "post");
							startActivity(intent_webview);
						}else if(!flag_need_back){
							BaseActivity.callMainMenu((WccApplication)getApplication(),1,false);
						}
						// finish runs on every success branch; with need_back it just returns to
						// the caller.
						finish();
						break;
					case MessageConstant.MainMessage.FinishActivity:
						try {
							String[] result = (String[]) msg.obj;
							try {
								// result[1] is optional; the inner catch also absorbs a null
								// array, after which result[0] throws into the outer catch.
								if((result.length > 1) && "notremember".equals(result[1])){
									isRememberWhenFinish = false;
								}
							} catch (Exception e) {
							}
							if("WccLoginActivityFinish".equals(result[0])) {
								finish();	
							}
						} catch (Exception e) {
						}
						break;
					}
				} catch (Exception e) {
				}
			}
		};
		// Registered under this activity's hash code; onDestroy removes it with the same code.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,this.hashCode());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the guest points are requested again each time the screen
		// returns; the reply comes back with arg1 108.
		WccConfigure.setLoginType(this, "wcc");
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key+"_point");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 108);	
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
			
	}
	
	private void findViews(){
		back = (Button)findViewById(R.id.login_back);
		editname = (EditText)findViewById(R.id.edit_username);
		editpwd = (EditText)findViewById(R.id.edit_password);
		btnLogin = (Button)findViewById(R.id.wccloginBtnLogin);
		
		btnRegister = (Button)findViewById(R.id.wccloginBtnReg);
		btnGetPwd = (Button)findViewById(R.id.wccloginBtnPwd);
		checkbox = (CheckBox)findViewById(R.id.checkBox1);
		
		tv_tempID = (TextView)findViewById(R.id.tv_temporaryid);
		tv_tempPoint = (TextView)findViewById(R.id.tv_temporarypoint);
	}
	
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					finish();
				}
			});
		
		btnLogin.setOnClickListener(btnLoginClickListener);
		
		btnRegister.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startWccRegisterActivity(0);
				WccReportManager.getInstance(WccLoginActivity.this).addReport(WccLoginActivity.this, "click", "register", null);
				}
			});
		
		btnGetPwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startWccRegisterActivity(1);
				WccReportManager.getInstance(WccLoginActivity.this).addReport(WccLoginActivity.this, "click", "code", null);
				}
			});
	}
	
	private void startWccRegisterActivity(int type){
		Intent intent = new Intent(this,WccRegisterActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("phone", editname.getText().toString().trim());
		//是否需要获取用户信息
		intent.putExtra("need_getuserinfo", flag_need_getuserinfo);
		//是否需要返回
		intent.putExtra("need_back", flag_need_back);
		//flag_exchange
		intent.putExtra("flag_exchange", str_exchange);
		startActivity(intent);
	}
	
	private void updateUserPointView(String[] result) {
		// Results with fewer than three entries are ignored and the views keep their text; entry 0
		// is the error code, 1 the guest ID and 2 the points.
		if((null != result) && (result.length >= 3)) {
			String str_errno = result[0];
			if("0".equals(str_errno)){
				tempID = result[1];
				tempPoint = result[2];
				// An ID or point value that Validator rejects falls back to the guest label or 0.
				if(Validator.isEffective(tempID)) {
					tv_tempID.setText(tempID);
					} 
				else {
					tv_tempID.setText("游客");
				}
				if(Validator.isEffective(tempPoint)) {
					tv_tempPoint.setText(tempPoint);
				}
				else {
					tv_tempPoint.setText("0");
				}
			}
			else {
				tv_tempID.setText("游客");
				tv_tempPoint.setText("0");
				Toast.makeText(context, "积分获取失败,请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private final View.OnClickListener btnLoginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			action_type = Action_Login;
			if(!isRunning){
				// The remember flag is stored with the raw field values before the empty check, so
				// even a rejected attempt updates what is saved.
				if(isrememberme){
					DataProvider.getInstance(getApplicationContext()).setUserPwdStatus("1", username,userpwd,"wcc");
				}else{
					DataProvider.getInstance(getApplicationContext()).setUserPwdStatus("0", username,userpwd,"wcc");
				}
				if(!username.equals("") && !userpwd.equals("")){
					isRunning = true;
					// Spaces are stripped only after the empty check and written back to the
					// fields, so the status saved in onDestroy uses the stripped values.
					username = username.replace(" ", "");
					userpwd = userpwd.replace(" ", "");
					WccMapCache mapArgs = new WccMapCache();
					// With Action_Login the key is key followed by 2, e.g. "47112", which
					// onDestroy cancels.
					mapArgs.put("MapKey", key+action_type);
					mapArgs.put("Callback", handler);
					mapArgs.put("DataType", 100);	
					mapArgs.put("UserName", username);
					mapArgs.put("PassWord", userpwd);
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
				}else{
					Toast.makeText(WccLoginActivity.this, "账号或密码不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		}};

	void ProcessLoginResult(String errno){
		// Cleared first so that any outcome, success or error, allows another attempt.
		isRunning = false;
		if("0".equals(errno)){
			
			// With need_getuserinfo the success message waits for the 103 reply; otherwise it is
			// posted straight to this handler.
			if(flag_need_getuserinfo){
				WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("MapKey", key);
				mapArgs.put("Callback", handler);
				mapArgs.put("DataType", 103);	
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
			}else{
				HardWare.sendMessage(handler, MessageConstant.LoginMsg.LoginSuccess);
			}
			
		}else if("1".equals(errno)){
			Toast.makeText(this, "用户不存在，请先注册", Toast.LENGTH_SHORT).show();
		}else if("2".equals(errno)){
			Toast.makeText(this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
		}else if("254".equals(errno)){
			Toast.makeText(this, "网络服务异常，登录失败", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean isRememberMe(){
		boolean res = false;		
		String[] status = DataProvider.getInstance(getApplicationContext()).getUserPwdStatus();
		
		// Only a four-entry status is read; flag 1 loads the stored name and password, while any
		// other flag that Validator.isEffective accepts still ticks the box but leaves both fields
		// empty.
		if(status.length == 4){
			String t = status[0];
			if("1".equals(t)){
				username = status[1];
				userpwd = status[2];
				res = true;
			}else if(Validator.isEffective(t)){
				res = true;
			}
		}
		return res;
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the window goes away.
		if(pd != null) pd.dismiss();
		try {
			super.onDestroy();
			// Cancels every key this screen may have used, whether or not it was sent: key, key0,
			// key1, key2 and key_point.
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+Action_Login);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+Action_Register);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+Action_PWD);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"_point");
			// Unless a notremember finish request arrived, the last name, password and checkbox
			// state are written back.
			if(isRememberWhenFinish){
				if(isrememberme){
					DataProvider.getInstance(getApplicationContext()).setUserPwdStatus("1", username,userpwd,"wcc");
				}else{
					DataProvider.getInstance(getApplicationContext()).setUserPwdStatus("0", username,userpwd,"wcc");
				}
			}
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		} catch (Exception e) {
		}
		
	}

}
