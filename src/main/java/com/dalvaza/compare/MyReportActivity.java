/*
 * Counterfeit-report form in which only the report text is required. On submit, one WccReport is
 * built on the main thread from the form fields, and the list holding just that report is sent by
 * RemoteServer.sendReport on a worker thread. The worker turns the reply into SEND_SUCCESS when it
 * is non-null and WccReport.parseResult gives 0, otherwise into SEND_FAIL. The main-thread handler
 * closes the progress dialog and either thanks the user and closes, or reports a network failure.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccReport;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Counterfeit report form. It is sent at once as a "Report.Antifake" report: the product name as
 * its object, the other fields as its text.
 */
public class MyReportActivity extends WccActivity {
	
	/**
	 * Outcome codes from the worker thread to the handler; only SEND_SUCCESS counts as success,
	 * and every other value is a failure.
	 */
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAIL = 2;
	
	private Button btn_back;
	private Button btn_submit;
	private EditText et_name;
	private EditText et_manufacturer;
	private EditText et_city;
	private EditText et_phone;
	private EditText et_content;
	private ProgressDialog pd;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreport);
		findViews();
		setListeners();
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
		pd.setCancelable(false);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for either outcome before the branch.
				pd.dismiss();
				if (msg.what == SEND_SUCCESS) {
					Toast.makeText(MyReportActivity.this, "举报成功，感谢您的参与!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// On failure the screen stays open with the fields still filled in, so the
					// user can send again.
					Toast.makeText(MyReportActivity.this, "网络服务异常，提交失败!", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_myreport_back);
		btn_submit = (Button) findViewById(R.id.btn_myreport_submit);
		et_name = (EditText) findViewById(R.id.et_myreport_name);
		et_manufacturer = (EditText) findViewById(R.id.et_myreport_manufacturer);
		et_city = (EditText) findViewById(R.id.et_myreport_city);
		et_phone = (EditText) findViewById(R.id.et_myreport_phone);
		et_content = (EditText) findViewById(R.id.et_myreport_content);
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
				String content = et_content.getText().toString().trim();
				// Only the text is checked. An empty name, manufacturer, city or phone still goes
				// out, as a labelled line with nothing after the colon.
				if (!Validator.isEffective(content)) {
					Toast.makeText(MyReportActivity.this, "请输入举报内容!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Built on the main thread because it reads the EditTexts; it is final so the
				// worker thread can use it.
				final WccReport report = new WccReport(getApplicationContext());
				report.act = "Report.Antifake";
				report.dobj = et_name.getText().toString().trim();
				report.iobj = "生产厂家:" + et_manufacturer.getText().toString().trim()
						+ "\n购买城市:" + et_city.getText().toString().trim()
						+ "\n联系电话:" + et_phone.getText().toString().trim()
						+ "\n举报内容:" + content;
				// Whole seconds since the epoch as text; for example 12345678 ms becomes "12345".
				report.start = System.currentTimeMillis() / 1000 + "";
				// The report covers a single moment, so its end equals its start.
				report.end = report.start;
				pd.show();
				new Thread(new Runnable() {
					public void run() {
						List<WccReport> reports = new ArrayList<WccReport>();
						reports.add(report);
						String ret = RemoteServer.sendReport(getApplicationContext(), reports);
						// A null reply counts as a failure without being parsed.
						HardWare.sendMessage(handler, (ret != null && WccReport.parseResult(ret) == 0) ? SEND_SUCCESS : SEND_FAIL);
					}
				}).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		super.onDestroy();
	}
}
