/*
 * Shows a phone-recharge order that is waiting for payment, hands the order XML to the UPOMP
 * payment screen, and then reports how the payment and the recharge turned out. The order fields
 * come from the launching intent. The pay button starts the payment screen and sets isPaied, so
 * when the user returns, onResume reads UPOMP.getPayResult and parses it. On success it posts a
 * status request (DataType 1002) through the application handler. Replies arrive on
 * mPayResultHandler, which shows success or lets CheckRechargeStatus decide whether to offer a
 * manual refresh. payResult is shared state: it gates the refresh button, and backAlert uses it to
 * decide whether leaving needs confirmation.
 */
package com.dalvaza.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.util.Constant;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccMapCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import xmlparse.WccSAXParser;

/**
 * 充值结果
 */

public class PayRechargeResultActivity extends WccActivity {

	/**
	 * Set only after the payment screen has been launched; onResume checks it before reading a
	 * payment result.
	 */
	private boolean isPaied = false;

	private final int PAY_OK = 0;
	private final int PAY_EXIT = 1;
	private final int PAY_FAIL = 2;
	/**
	 * Starts as PAY_EXIT, so leaving before any payment asks for confirmation.
	 */
	private int payResult = PAY_EXIT;

	private LinearLayout tips;
	private TextView tvTitle;
	private TextView tvCarrier;// 充值类型
	private TextView tvPhone;// 充值手机号
	private TextView tvOrderID;// 订单号
	private TextView tvDate;// 日期
	private TextView tvAmount;// 金额
	private TextView tvResult;// 判定结果
	private Button btnBack;// 返回
	private Button btnPay;// 立即支付
	private Button btnSave;// 保存
	private Button btnRefresh;// 刷新
	private Button btnTips1;// 你可以

	private String carrier;
	private String orderid;
	private String date;
	private String amount;
	private String result;
	private String xml;
	private String phonenum;

	String key;
	
	private ProgressDialog pdShow;
	private Handler mPayResultHandler;
	private RechargeInfo rechargeInfo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrechargeresult);
		// Sent as MapKey with each status request.
		key = Long.toString(hashCode());

		Intent intent = getIntent();
		// Every order field shown below is read from the launching intent's extras under these
		// keys.
		Bundle b = intent.getExtras();

		carrier = b.getString("carrier");
		orderid = b.getString("orderid");
		date = b.getString("date");
		amount = b.getString("amount");
		result = b.getString("result");
		xml = b.getString("xml");
		phonenum = b.getString("phone");

		isPaied = false;

		tips = (LinearLayout) findViewById(R.id.payrechargeresult_tips);

		// 充值类型
		tvTitle = (TextView) findViewById(R.id.btn_payrechargeresult_title);
		tvCarrier = (TextView) findViewById(R.id.payrechargeresult_order_carrier);
		tvCarrier.setText(carrier);

		// 订单号
		tvOrderID = (TextView) findViewById(R.id.payrechargeresult_order_id);
		tvOrderID.setText(orderid);

		// 日期
		tvDate = (TextView) findViewById(R.id.payrechargeresult_order_date);
		tvDate.setText(date);

		// 手机号
		tvPhone = (TextView) findViewById(R.id.payrechargeresult_order_phone);
		tvPhone.setText(phonenum);

		// 金额
		tvAmount = (TextView) findViewById(R.id.payrechargeresult_order_amount);
		tvAmount.setText(amount + "元");
		
		// 结果
		tvResult = (TextView) findViewById(R.id.payrechargeresult_order_result);
		tvResult.setText(result);
		tvResult.setTextColor(0xffff0000);

		btnBack = (Button) findViewById(R.id.btn_payrechargeresult_back);
		btnPay = (Button) findViewById(R.id.btn_payrechargeresult_pay);
		btnSave = (Button) findViewById(R.id.btn_payrechargeresult_save);
		btnRefresh = (Button) findViewById(R.id.btn_payrechargeresult_refresh);
		btnTips1 = (Button) findViewById(R.id.btn_payrechargeresult_tips1);

		// Captures the root view's drawing cache and saves it as a PNG named after the order id.
		// It tries external storage first, and any failure there falls back to the internal images
		// path. A second failure is only printed.
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View view = v.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				String fname;
				if (bitmap != null) {
					try {
						// 2097152 bytes is 2 MiB. Throwing here sends the save down the
						// internal-storage path.
						if (HardWare.isSDCardEnoughSpace(2097152L) == false) {
							throw new Exception("SD卡没有足够空间！");
						}
						// 保存到SD卡
						fname = FileManager.getExImagesPath() + orderid + ".png";
						saveBmp(fname, bitmap);
					} catch (Exception e) {
						try {
							// 保存到内存
							fname = FileManager.getInnerImagesPath() + orderid
									+ ".png";
							saveBmp(fname, bitmap);
						} catch (Exception ee) {
						ee.printStackTrace();
						}
					}
				}
			}
		});

		btnTips1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 跳转到查询记录页面
				 Intent intent = new Intent(PayRechargeResultActivity.this,
					       PayRechargeRecordActivity.class);
				 startActivity(intent);

			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 没有支付 退出时提示
				backAlert();
			}
		});
		btnPay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 去支付
				try {
					startPaymentPos(xml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The request is sent only after a payment has succeeded; in any other state the click
		// does nothing.
		btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (payResult == PAY_OK) {
					final WccMapCache mapArgs = new WccMapCache();
					mapArgs.put("orderid", orderid);
					mapArgs.put("MapKey", key);
					mapArgs.put("Callback", mPayResultHandler);
					mapArgs.put("DataType", 1002);
					HardWare.sendMessage(WccApplication.getHandler(),
							16711760, mapArgs);
				}
			}
		});

		pdShow = new ProgressDialog(PayRechargeResultActivity.this);
		pdShow.setMessage("正在查询，请稍候......");
		pdShow.setCancelable(true);
		pdShow.setCanceledOnTouchOutside(false);
		// Cancelling only dismisses the dialog; the activity stays open.
		pdShow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		mPayResultHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 16711683:
						if (pdShow != null && pdShow.isShowing()) {
							pdShow.dismiss();
						}
						// Recharge code 1 turns the result green and hides refresh. Any other code
						// goes to CheckRechargeStatus with the code and description.
						if (msg.arg1 == 1002) {// 立即充值成功时，刷新
							rechargeInfo = (RechargeInfo) msg.obj;
							if (rechargeInfo.getRechargeCode() == 1) {
								tvResult.setTextColor(0xff00ff00);
								tvResult.setText(rechargeInfo.getRechargeDesp());
								btnRefresh.setVisibility(View.GONE);
							}else
							{// 充值失败检查原因
								int errorCode=rechargeInfo.getRechargeCode();
								String errorDesc=rechargeInfo.getRechargeDesp();
								CheckRechargeStatus(errorCode,errorDesc);
							}
						}
						break;
					// 16711686 shows the dialog, 16711687 hides it and 16711696 closes the screen.
					case 16711686:
						if (pdShow != null)
							pdShow.show();
						break;
					case 16711687:
						if (pdShow != null && pdShow.isShowing()) {
							pdShow.dismiss();
						}
						break;
					case 16711696:
						finish();
						break;
					}
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
		((WccApplication) getApplication()).getHardware().RegisterHandler(
				mPayResultHandler, hashCode());
	}

	@Override
	protected void onDestroy() {
		if(pdShow != null) pdShow.dismiss();

		super.onDestroy();
		((WccApplication) getApplication()).getHardware().UnRegisterHandler(
				hashCode());
	}

	// 已保存的结果图片路径，没有时返回null
	public static String getSaveBmpFilename(String order) {
		String extName = FileManager.getExImagesPath() + order + ".png";
		String intName = FileManager.getInnerImagesPath() + order + ".png";
		String fname = null;
		File file = new File(extName);
		if (!file.exists()) {
			file = new File(intName);
			if (file.exists()) {
				fname = intName;
			}
		} else
			fname = extName;
		return fname;
	}

	/**
	 * Writes a full-quality PNG. If compress or close fails, the partial file is deleted and
	 * FileNotFoundException is thrown, which the save handler catches to try internal storage. On
	 * success a toast shows the path.
	 */
	private void saveBmp(String fname, Bitmap bitmap)
			throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(fname);
		boolean ret = false;
		try {
			ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				ret = false;
			}
		}
		if (ret == false) {
			File file = new File(fname);
			file.delete();
			throw new FileNotFoundException("图像文件保存失败！");
		}
		Toast.makeText(PayRechargeResultActivity.this, "文件" + fname + "保存成功！",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * When getPayResult returns null, payResult keeps its old value. Only PAY_OK switches the
	 * screen into result mode: the tips are hidden, pay is hidden, and save, refresh and the
	 * record link are shown.
	 */
	protected void onResume() {
		super.onResume();
		if (isPaied) {

			String ret = UPOMP.getPayResult();
			if (ret != null) {
				parsePhoneSDKResult(ret);
			}
			if (payResult == PAY_OK) {

				tvTitle.setText("充值结果");
				tips.setVisibility(View.GONE);
				btnSave.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnTips1.setVisibility(View.VISIBLE);
				btnPay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The payment SDK's reply is parsed as XML with the platform default charset. Any Throwable is
	 * printed and leaves payResult unchanged.
	 */
	private void parsePhoneSDKResult(String str) {
		InputStream input = new ByteArrayInputStream(str.getBytes());
		RechargePaymentInfo pInfo = new RechargePaymentInfo();
		String error, info;
		try {
			pInfo = WccSAXParser.getPaymentXMLContent(input);
			error = pInfo.getPaymentRespCode();
			info = pInfo.getPaymentRespDesp();
			if (error.equals("0000")) {// 支付成功
				payResult = PAY_OK;
				tvResult.setTextColor(0xffff0000);
				tvResult.setText(Constant.paymentResult[1]);
				// 如果支付成功，再重新查询充值结果。
				final WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("orderid", orderid);
				mapArgs.put("MapKey", key);
				mapArgs.put("Callback", mPayResultHandler);
				mapArgs.put("DataType", 1002);
				HardWare.sendMessage(WccApplication.getHandler(),
						16711760, mapArgs);

			} else {
				// "0002" maps to PAY_FAIL, "0001" to PAY_EXIT, and every non-success code toasts
				// the SDK's description.
				if (error.equals("0002")) {
					payResult = PAY_FAIL;
					tvResult.setTextColor(0xffff0000);
					tvResult.setText(Constant.paymentResult[2]);
				} else if (error.equals("0001")) {
					payResult = PAY_EXIT;
					tvResult.setTextColor(0xffff0000);
					tvResult.setText(Constant.paymentResult[3]);
				} else {
					// An unknown code keeps the result text already shown.
					payResult = PAY_EXIT;
				}
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();//此处显示失败的原因
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * The refresh button shows only for the listed codes. A null description becomes a generic
	 * failure text before it is shown in red and toasted.
	 */
	private void CheckRechargeStatus(int code, String desp) {

		if (code == 3 || code == 0 || code==1005) {// 这些失败原因允许刷新重查
			btnRefresh.setVisibility(View.VISIBLE);
		} else {
			btnRefresh.setVisibility(View.GONE);
		}
		if (desp == null) {
			desp = "充值失败!";
		}
		tvResult.setTextColor(0xffff0000);
		tvResult.setText(desp);
		Toast.makeText(this, desp, Toast.LENGTH_SHORT).show();

	}

	/**
	 * The package name is set and UPOMP.init runs before the payment intent is sent. isPaied is
	 * set only after startActivity returns, so if the launch throws, the flag stays false.
	 */
	private void startPaymentPos(String xml) throws Exception {

		Context context = getApplicationContext();
		Utils.setPackageName(context.getPackageName());

		UPOMP.init();
		Intent intent = new Intent("com.unionpay.upomp.bypay.paymainwcc");
		Bundle mBundle = new Bundle();
		mBundle.putString("xml", xml);
		intent.putExtras(mBundle);
		startActivity(intent);
		isPaied = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The alert is raised and backAlert alone decides whether to finish.
			backAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Only PAY_EXIT asks for confirmation; PAY_OK or PAY_FAIL closes the screen at once. In the
	 * dialog, cancel does nothing and confirm finishes the activity.
	 */
	private void backAlert() {
		// 没有支付 退出时提示
		if (payResult == PAY_EXIT) {// 没有进行支付
			AlertDialog.Builder b = new AlertDialog.Builder(
					PayRechargeResultActivity.this);
			b.setTitle("");
			b.setMessage("退出后本次支付自动取消, 不会扣除任何费用。");
			if ("f_hisense_2012".equals("f_ZTE_2012")) {
				b.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				b.setNegativeButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();

							}

						});
			} else {

				b.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				b.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
			}
			b.setCancelable(true);
			b.show();

		} else
			finish();

	}
}
