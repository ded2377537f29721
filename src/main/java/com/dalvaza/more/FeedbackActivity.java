/*
 * Sends the user's feedback text as a single "Feedback" report. The send button checks that the
 * text is not empty, shows a progress dialog and starts a worker thread. The worker builds the
 * report, sends it through RemoteServer.sendReport and posts SEND_SUCCESS or SEND_FAIL to the
 * main-thread handler. The handler closes the dialog and then either thanks the user and closes,
 * or shows a network error.
 */
package com.dalvaza.more;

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
 * User feedback: the text is sent at once as a "Feedback" report.
 */
public class FeedbackActivity extends WccActivity {
	
	/**
	 * Outcome codes the worker posts; the handler treats anything other than SEND_SUCCESS as a
	 * failure.
	 */
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAIL = 2;
	
	private Button btn_back;
	private Button btn_send;
	private EditText et_content;
	private ProgressDialog pd;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViews();
		setListeners();
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
		pd.setCancelable(false);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before branching, so neither outcome leaves the dialog up.
				pd.dismiss();
				if (msg.what == SEND_SUCCESS) {
					Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The screen stays open with the text kept, so the user can press send again.
					Toast.makeText(FeedbackActivity.this, "网络服务异常，提交失败!", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void findViews() {
		btn_back = (Button) findViewById(R.id.feedback_back);
		btn_send = (Button) findViewById(R.id.send_fb);
		et_content = (EditText) findViewById(R.id.feedbackText);
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the main thread and made final so the worker thread can use it.
				final String content = et_content.getText().toString().trim();
				if (!Validator.isEffective(content)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Shown before the thread starts, so the dialog is up before the outcome message
				// can arrive.
				pd.show();
				new Thread(new Runnable() {
					public void run() {
						// Built on the worker thread, because it needs only the captured text and
						// the application context.
						WccReport report = new WccReport(getApplicationContext());
						report.act = "Feedback";
						report.iobj = content;
						// Whole seconds since the epoch as text, with end set equal to start; for
						// example 12345678 ms becomes "12345".
						report.start = System.currentTimeMillis() / 1000 + "";
						report.end = report.start;
						List<WccReport> reports = new ArrayList<WccReport>();
						reports.add(report);
						String ret = RemoteServer.sendReport(getApplicationContext(), reports);
						// A null reply is a failure; otherwise parseResult must give 0 for
						// success.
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
