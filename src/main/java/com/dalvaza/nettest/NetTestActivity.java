/*
 * Network self-test that runs once when the screen opens and again on each press of the test
 * button. startTest shows at once whether the network is available and what type it is, then
 * disables the button. A worker thread times RemoteServer.getVersionInfo and posts a text summary
 * as TEST_RESULT. The main-thread handler shows the summary and enables the button again, so the
 * button cannot start a second test while one is running.
 */
package com.dalvaza.nettest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;

/**
 * Network self-test: the device's network state, then the version check against the app's
 * server, with the time it took.
 */
public class NetTestActivity extends WccActivity {
	
	private static final int TEST_RESULT = 1;
	
	private Button btn_back;
	private Button btn_test;
	private TextView tv_network;
	private TextView tv_result;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nettest);
		
		btn_back = (Button) findViewById(R.id.btn_nettest_back);
		btn_test = (Button) findViewById(R.id.btn_test);
		tv_network = (TextView) findViewById(R.id.tv_nettest_network);
		tv_result = (TextView) findViewById(R.id.tv_nettest_result);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTest();
			}
		});
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TEST_RESULT) {
					tv_result.setText((String) msg.obj);
					// Enabled again only here, once a result has arrived.
					btn_test.setEnabled(true);
				}
			}
		};
		
		// The first test runs as soon as the screen opens, without a press.
		startTest();
	}
	
	private void startTest() {
		// The same codes SoftDownloadDialogActivity reads: 3 WLAN, 2 none, 0 and 1 mobile.
		int type = HardWare.getInstance(this).getCurNetworkType(this);
		// Any code other than 3 or 2 counts as mobile, so 0, 1 or an unknown value all show the
		// mobile label.
		String typeName = type == 3 ? "WLAN" : (type == 2 ? "无网络" : "移动网络");
		tv_network.setText("网络状态：" + (HardWare.isNetworkAvailable(getApplicationContext()) ? "可用" : "不可用")
				+ "\n网络类型：" + typeName);
		tv_result.setText("正在连接 " + WccConstant.WCC_URL + " ...");
		btn_test.setEnabled(false);
		
		new Thread(new Runnable() {
			public void run() {
				// Only the version request is timed; showing the network state is not counted.
				long start = System.currentTimeMillis();
				String ret = RemoteServer.getVersionInfo(getApplicationContext());
				long time = System.currentTimeMillis() - start;
				// A failed request comes back as a bare number ("254", "403", ...).
				String result = (Validator.isEffective(ret) && !Validator.IsNumber(ret)) ? "连接成功" : "连接失败(" + ret + ")";
				// The summary text travels as msg.obj, which the handler casts back to String; a
				// reply of "254" reads as "连接失败(254)".
				HardWare.sendMessage(handler, TEST_RESULT,
						"服务器：" + WccConstant.WCC_URL + "\n" + result + "\n耗时：" + time + "毫秒");
			}
		}).start();
	}
}
