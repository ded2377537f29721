/*
 * Runs a three-screen flow (phone number, SMS verification code, password) for either registration
 * or password recovery, then logs in with the new credentials. Each button sends a request map to
 * the application handler, with this activity's handler as the callback. Replies return as
 * SearchFinished messages whose arg1 names the request kind: 101 for a register step, 100 for
 * login and 103 for user info. The Step field records the last step sent, so a reply can advance
 * myWhich and redraw the screen. After login, user info may be fetched; LoginSuccess then opens
 * the next screen and finishes this activity.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccWebView;

import java.util.Timer;
import java.util.TimerTask;

public class WccRegisterActivity extends WccActivity {
	private String TAG = "WccRegisterActivity";
	private final Context context = this;

	/**
	 * Message code that MyTimerTask posts on each tick and that the countdown case of the handler
	 * consumes; it must stay distinct from the other what values in the switch.
	 */
	private static final int msg_what = 123;
	
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_title_check;

	private Button btn_back;
	private Button btn_next_phone;
	private Button btn_next_check;
	private Button btn_submit;
	private Button btn_getCheckCode;

	private EditText et_phone;
	private EditText et_check;
	private EditText et_pwd_first;

	private WccImageView img_step;
	private WccImageView img_cancel_phone;
	private WccImageView img_cancel_check;

	private LinearLayout lL_phone;
	private LinearLayout lL_check;
	private LinearLayout lL_pwd;

	private AlertDialog.Builder dialog;
	private ProgressDialog pDialog;
	
	private Handler handler;
	
	private Intent intent;
	/**
	 * 0 selects the registration title and report tag, and any other value shows the
	 * forgot-password title; showInfoWhenBack only sets a message for 0 or 1. It stays -1 when the
	 * extra is absent.
	 */
	private int type = -1;
	/**
	 * When true, a successful login requests user info (DataType 103) before LoginSuccess is
	 * posted.
	 */
	private boolean flag_need_getuserinfo = false;
	/**
	 * Compared as "exchange".equals(str_exchange), so a null left by a missing extra just takes
	 * the normal route.
	 */
	private String str_exchange = "";
	/**
	 * When true, LoginSuccess does not open the main menu.
	 */
	private boolean flag_need_back = false;

	private MyTimerTask myTimerTask;
	private Timer timer;

	/**
	 * Phone, Check and Pwd double as the step number sent in each request and as the MapKey
	 * suffix; onDestroy cancels key + 1, 2 and 3 literally, so these values must stay 1 to 3.
	 */
	private final int Phone = 1;
	private final int Check = 2;
	private final int Pwd = 3;

	/**
	 * Screen currently shown; showInfoWhenBack reads it to decide whether leaving needs
	 * confirmation.
	 */
	private int myWhich = Phone;

	private String str_phone = "";
	private String str_check = "";
	private String str_pwd_first = "";

	/**
	 * Seconds left in the resend countdown; startTimer resets it to 60 and each handled tick
	 * decrements it.
	 */
	private int number = 60;

	/**
	 * Set only when the phone step succeeds, so showing the Check screen starts the countdown
	 * once; startTimer clears it again.
	 */
	private boolean isShowTimer = false;
	
	/**
	 * Per-instance request prefix: with hashCode 12345, the phone step uses "123451" and login
	 * uses "123455", which onDestroy rebuilds to cancel.
	 */
	private String key = "";
	/**
	 * Last register step sent; reply handling and the progress text both branch on it.
	 */
	private int Step = 0;
	/**
	 * Suffixes 5 and 6 keep the login and user-info keys apart from the step keys 1 to 3.
	 */
	private int action_login = 5;
	private int action_getUserInfo = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wccregister);
		
		key = hashCode() + "";
		
		pDialog = new ProgressDialog(context);
		// Back cancels the progress dialog, but a touch outside it does not.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		dialog = new AlertDialog.Builder(context);

		intent = getIntent();
		type = intent.getIntExtra("type", -1);
		// May be null without the extra; it is only shown after the isEffective check below, and
		// the Next button overwrites it from the field.
		str_phone = intent.getStringExtra("phone");
		flag_need_getuserinfo = intent.getBooleanExtra("need_getuserinfo", false);
		flag_need_back = intent.getBooleanExtra("need_back", false);
		str_exchange = intent.getStringExtra("flag_exchange");
		
		findViews();
		setListeners();
		
		// Created on the UI thread, so every reply and timer tick is handled there; any exception
		// in a case is swallowed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						// Register-step reply: results[0] is the status code, and results[1], if
						// present, is a server message.
						if (101 == msg.arg1) {
							String[] results = (String[]) msg.obj;
							if (null != results && results.length >= 1) {
								String errno = results[0];
								if ("0".equals(errno)) {
									// Step, not myWhich, decides where to go, because it names the
									// request this reply answers.
									if (Phone == Step) {
										myWhich = Check;
										isShowTimer = true;
										showContent(myWhich);
									} else if (Check == Step) {
										myWhich = Pwd;
										showContent(myWhich);
									} else if (Pwd == Step) {
										// With a one-element result, results[1] throws and message
										// stays empty. On the password step that shows no dialog
										// and logs in at once.
										String message = "";
										try {
											message = results[1];
										} catch (Exception e) {}
										if (Validator.isEffective(message)) {
											dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													loginWcc();
												}
											});
									
											dialog.setNegativeButton(null, null);
											dialog.setMessage(message);
											dialog.setCancelable(false);
											dialog.show();
										} else {
											loginWcc();
										}
									}
								} else if ("1".equals(errno)) {
									String message = "";
									try {
										message = results[1];
									} catch (Exception e) {}
									dialog.setPositiveButton("注册", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											type = 0;
											tv_title.setText("我要注册");
											wccRegister(Phone);
											dialog.dismiss();
										}
									});
									
									dialog.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
									
									dialog.setMessage(message);
									dialog.show();
								} else if ("254".equals(errno)) {
									Toast.makeText(context, "网络服务异常,获取信息失败!", Toast.LENGTH_SHORT).show();
								} else {
									String message = "";
									try {
										message = results[1];
									} catch (Exception e) {}
									if (Validator.isEffective(message)) {
										dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {}
										});
								
										dialog.setNegativeButton(null, null);
										dialog.setMessage(message);
										dialog.show();
									}
								}
							}						
							break;
						}
						
						// Login reply; only results[0] is used, as the status code.
						if (100 == msg.arg1) {
							String[] results = (String[]) msg.obj;
							if (null != results && results.length >= 1) {
								ProcessLoginResult(results[0]);
							}
							break;
						}
						
						// Any user-info reply counts as success and posts LoginSuccess to this
						// same handler.
						if (103 == msg.arg1) {
							HardWare.sendMessage(handler, MessageConstant.LoginMsg.LoginSuccess);
						}
						break;

					case MessageConstant.LoginMsg.LoginSuccess:
						// For the exchange route, an open web view is told to finish and a new one
						// posts the user id and device id to the points page.
						if ("exchange".equals(str_exchange)){
							HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "wccwebview_finish");
							Intent intent = new Intent(context,WccWebView.class);
							intent.putExtra("webview_url", WccConstant.WCC_URL + "/point/newpointindex?");
							intent.putExtra("postdata", "urid=" + WccConfigure.getUserId(getApplicationContext()) + "&udid=" + HardWare.getDeviceId(getApplicationContext()));
							intent.putExtra("action", "post");
							startActivity(intent);
						} else {
							if (!flag_need_back) {
								BaseActivity.callMainMenu(
										(WccApplication) getApplication(), 1,
										false);
							}
						}
						// Asks the login activity to finish, then closes this one, on both routes.
						String[] result = {"WccLoginActivityFinish","notremember"};
						HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, result);
						finish();
						break;
						
					// The progress text follows arg1 and, for register requests, Step; arg1 109
					// reuses the fetching-code text.
					case MessageConstant.SHOW_DIALOG:
						if (null != pDialog) {
							if (101 == msg.arg1) {
								if (Phone == Step) {
									pDialog.setMessage("正在获取验证码...");
								} else if (Check == Step) {
									pDialog.setMessage("正在提交验证码...");
								} else if (Pwd == Step) {
									pDialog.setMessage("正在提交密码...");
								}
							} else if (109 == msg.arg1) {
								pDialog.setMessage("正在获取验证码...");
							} else if (100 == msg.arg1) {
								pDialog.setMessage("登录中...");
							}
							pDialog.show();
						}
						break;
						
					case MessageConstant.CLOSE_DIALOG:
						if (null != pDialog && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						break;
						
					// The first tick fires at once: with number 60, ticks show 60 down to 1, and
					// the 61st tick cancels the timer and restores the resend button.
					case msg_what:
						if (number <= 0) {
							timer.cancel();
							tv_time.setVisibility(View.GONE);
							btn_getCheckCode.setVisibility(View.VISIBLE);
						} else {
							tv_time.setText("重新获取("+number+"s)");
							number--;
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}

		};
		// Registered under hashCode(); onDestroy unregisters with the same value.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
		
		if (type == 0) {
			tv_title.setText("我要注册");
		} else {
			tv_title.setText("忘记密码");
		}

		if (Validator.isEffective(str_phone)) {
			et_phone.setText(str_phone);
		}
		// myWhich starts at Phone, so the flow always opens on the phone screen.
		showContent(myWhich);
	}

	/**
	 * 实例化目标组件
	 */
	private void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_register_title);
		tv_title_check = (TextView) findViewById(R.id.tv_title_check);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		btn_back = (Button) findViewById(R.id.btn_register_back);
		btn_next_phone = (Button) findViewById(R.id.btn_phone_next);
		btn_next_check = (Button) findViewById(R.id.btn_check_next);
		btn_submit = (Button) findViewById(R.id.btn_pwd_submit);
		btn_getCheckCode = (Button) findViewById(R.id.btn_getcheckcode);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_check = (EditText) findViewById(R.id.et_check);
		et_pwd_first = (EditText) findViewById(R.id.et_pwd_first);
		
		img_cancel_phone = (WccImageView) findViewById(R.id.img_cancel_phone);
		img_cancel_check = (WccImageView) findViewById(R.id.img_cancel_check);

		lL_phone = (LinearLayout) findViewById(R.id.lL_phone);
		lL_check = (LinearLayout) findViewById(R.id.lL_check);
		lL_pwd = (LinearLayout) findViewById(R.id.lL_pwd);
		
		img_step = (WccImageView) findViewById(R.id.img_register_step);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWhenBack();
			}
		});

		btn_next_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed and checked by Validator.IsHandset before any request is sent.
				str_phone = et_phone.getText().toString().trim();
				if (Validator.IsHandset(str_phone)) {
					wccRegister(Phone);
				} else {
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					
					dialog.setNegativeButton(null, null);
					dialog.setMessage("请输入支持接收短信的手机号码!");
					dialog.show();
				}
			}
		});

		btn_next_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				str_check = et_check.getText().toString().trim();
				// Only the length is checked: any six characters pass, digits or not.
				if (6 == str_check.length()) {
					wccRegister(Check);
				} else {
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
			
					dialog.setNegativeButton(null, null);
					dialog.setMessage("请输入6位数字验证码!");
					dialog.show();
				}
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				str_pwd_first = et_pwd_first.getText().toString().trim();
				// The password must be non-empty and at least 6 characters after trimming.
				if (Validator.isEffective(str_pwd_first)) {
					if (str_pwd_first.length() < 6) {
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
				
						dialog.setNegativeButton(null, null);
						dialog.setMessage("密码长度不能少于6位,请重新输入!");
						dialog.show();
					} else {
						wccRegister(Pwd);
					}
				} else {
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
			
					dialog.setNegativeButton(null, null);
					dialog.setMessage("密码不能为空!");
					dialog.show();
				}
			}
		});
		
		btn_getCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				regetCheckCode();
			}
		});
		
		img_cancel_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_check.setText("");
				img_cancel_check.setVisibility(View.GONE);
			}
		});
		
		img_cancel_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText("");
				img_cancel_phone.setVisibility(View.GONE);
			}
		});
		
		// Each clear icon is visible only while its field holds non-blank text.
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (Validator.isEffective(s.toString().trim())) {
					img_cancel_phone.setVisibility(View.VISIBLE);
				} else {
					img_cancel_phone.setVisibility(View.GONE);
				}
			}
		});
		
		et_check.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (Validator.isEffective(s.toString().trim())) {
					img_cancel_check.setVisibility(View.VISIBLE);
				} else {
					img_cancel_check.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 调用登录接口
	 */
	private void loginWcc() {
		try {	
			// Stores the phone and password through DataProvider before the login request is sent.
			DataProvider.getInstance(getApplicationContext()).setUserPwdStatus("1", str_phone, str_pwd_first, "wcc");
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key + action_login);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", 100);
			mapArgs.put("UserName", str_phone);
			mapArgs.put("PassWord", str_pwd_first);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireData, mapArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登录返回结果处理
	 */
	private void ProcessLoginResult(String errno) 
	{
		// Status 0 continues to user info; statuses 1 and 2 only toast and keep the screen; 254
		// and any other code toast and finish.
		if ( "0".equals(errno) )
		{
			getUserInfo();
		}
		else if( "1".equals(errno) )
		{
			Toast.makeText(context, "用户不存在，请先注册", Toast.LENGTH_SHORT).show();
		}
    	else if ( "2".equals(errno) )
    	{
    		Toast.makeText(context, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
    	}
    	else if ( "254".equals(errno) )
    	{
    		Toast.makeText(context, "网络服务异常,登录失败,请重新登录!", Toast.LENGTH_SHORT).show();
    		finish();
    	}
    	else
    	{
    		Toast.makeText(context, "登录失败,请重新登录!", Toast.LENGTH_SHORT).show();
    		finish();
    	}
    }
	
	/**
	 * Either way ends in LoginSuccess: directly, or after the 103 reply arrives.
	 */
	private void getUserInfo() {
		if (flag_need_getuserinfo) {
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key + action_getUserInfo);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", 103);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireData, mapArgs);
		} else {
			HardWare.sendMessage(handler, MessageConstant.LoginMsg.LoginSuccess);
		}
	}
	
	/**
	 * 显示目标界面
	 * 1 显示输入电话号码界面
	 * 2 显示输入验证码界面
	 * 3 显示输入密码界面
	 * 
	 * @param Which
	 */
	private void showContent(int Which) {
		switch (Which) {
		case Phone:
			img_step.setImageResource(R.drawable.img_register_step1);
			lL_phone.setVisibility(View.VISIBLE);
			lL_check.setVisibility(View.GONE);
			lL_pwd.setVisibility(View.GONE);
			break;
		case Check:
			img_step.setImageResource(R.drawable.img_register_step2);
			// Shows the number the code was sent to, taken from str_phone as last submitted.
			tv_title_check.setText("我们给您的手机" + str_phone + "发了一条短信,包含6位数字验证码,请填写在下面:");
			lL_phone.setVisibility(View.GONE);
			lL_check.setVisibility(View.VISIBLE);
			lL_pwd.setVisibility(View.GONE);

			// Only the arrival that follows a successful phone step starts the countdown.
			if (isShowTimer) {
				startTimer();
			}
			break;
		case Pwd:
			img_step.setImageResource(R.drawable.img_register_step3);
			lL_phone.setVisibility(View.GONE);
			lL_check.setVisibility(View.GONE);
			lL_pwd.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * number is reset before the old timer is stopped, and stopTimer runs first so only one Timer
	 * posts ticks.
	 */
	private void startTimer() {
		number = 60;
		try {
			stopTimer();
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared so a later redraw of the Check screen does not restart the countdown.
		isShowTimer = false;
		btn_getCheckCode.setVisibility(View.GONE);
		tv_time.setVisibility(View.VISIBLE);
	}

	/**
	 * Safe to call repeatedly: each field is null-checked and nulled after cancelling.
	 */
	private void stopTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != myTimerTask) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
	}

	/**
	 * Runs on the Timer's own thread and only posts a message, so all view changes happen on the
	 * handler's thread.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			HardWare.sendMessage(handler,msg_what);
		}
	}

	/**
	 * Builds one register request. The Phone step carries no password or code; Check carries the
	 * code; Pwd carries the password plus the code from the previous step.
	 */
	private void wccRegister(int step) {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + step);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 101);
		mapArgs.put("UserName", str_phone);
		mapArgs.put("Type", type);
		mapArgs.put("Step", step);
		
		if (Phone == step) {
			mapArgs.put("PassWord", null);
			mapArgs.put("AuthCode", null);
		} else if (Check == step) {
			mapArgs.put("AuthCode", str_check);
			mapArgs.put("PassWord", null);
		} else if (Pwd == step) {
			mapArgs.put("PassWord", str_pwd_first);
			mapArgs.put("AuthCode", str_check);
		}
		
		HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireData, mapArgs);
		
		// Recorded after sending so the reply and progress dialog can tell which step they belong
		// to.
		Step = step;
	}
	
	/**
	 * 获取验证码
	 */
	private void regetCheckCode() {
		// Resends the phone step; a "0" reply moves to Check again with isShowTimer set, which
		// restarts the countdown.
		wccRegister(Phone);
	}

	/**
	 * 点击返回按钮的时候显示的信息
	 */
	private void showInfoWhenBack() {
		// The phone screen closes at once; the code and password screens ask first and report the
		// give-up with a tag chosen by type.
		switch (myWhich) {
		case Phone:
			finish();
			break;
		case Check:
		case Pwd:
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					if (type == 0) {
						WccReportManager.getInstance(WccRegisterActivity.this).addReport(WccRegisterActivity.this,
								"give.up", "register", str_phone);
					} else if (1 == type) {
						WccReportManager.getInstance(WccRegisterActivity.this).addReport(WccRegisterActivity.this,
								"give.up", "code", str_phone);
					}
				}
			});
			
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			// When type is neither 0 nor 1, the message left by the builder's previous use is
			// shown.
			if (type == 0) {
				dialog.setMessage("确定放弃注册吗?");	
			} else if (1 == type) {
				dialog.setMessage("确定放弃找回密码吗?");	
			}
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to a
		// destroyed activity.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
		stopTimer();
		try {
			// Cancels every request this instance may have started, using the same key plus step
			// or action suffixes used when sending.
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireCancel, key + 1);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireCancel, key + 2);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireCancel, key + 3);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireCancel, key + action_getUserInfo);
			HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireCancel, key + action_login);
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is routed to showInfoWhenBack instead of super.onKeyDown, so the screen closes only
		// through that method's finish calls.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showInfoWhenBack();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
