/*
 * Shows one of three info panels (business cooperation, about us, disclaimer), chosen by the
 * "action" string extra, and sets the matching title. It also lets the user close the screen or
 * tap the email row to compose a mail. onCreate must bind the views before it sets listeners and
 * calls setInfo, because both use those fields.
 */
package com.dalvaza.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;

/**
 * 商务合作 / 关于我们 / 免责声明，根据 "action" 参数显示对应布局
 */
public class AboutWccActivity extends WccActivity {
	//标题
	private TextView tv_title_name;
	//布局
	//布局（商务合作）
	 private LinearLayout  Llayout_cooperation;
	//布局（关于我们）
	 private LinearLayout  Llayout_aboutus;
	//布局（免责声明）
	 private LinearLayout  Llayout_statement;
	//发email布局
	 private LinearLayout  Llayout_cooperation_email;
	//关闭
	 private Button btn_back;
	 
	//备注获取email内容
	private TextView tv_email;
	/**
	 * Stays empty when action matches none of the three known values, so the title then shows an
	 * empty string.
	 */
	private String str_title_name = "";
	private Intent intent;
	private String str_action = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutwcc);
		findViews();
		setListeners();
		 intent = getIntent();
		 // getStringExtra returns null when the extra is absent; setInfo puts the constant on the
		 // left of equals, so null matches no branch and throws nothing, and all panels keep their
		 // layout-defined visibility.
		 str_action = intent.getStringExtra("action");
		 setInfo();
	}
	
	
	/**
	 * 各种界面控件初始化
	 */
	private void findViews() {
		Llayout_cooperation = (LinearLayout) findViewById(R.id.Llayout_aboutwcc_cooperation);
		Llayout_aboutus = (LinearLayout) findViewById(R.id.Llayout_aboutwcc_aboutus);
		Llayout_statement = (LinearLayout) findViewById(R.id.Llayout_aboutwcc_statement);
		Llayout_cooperation_email = (LinearLayout) findViewById(R.id.lL_cooperation_email);
		tv_title_name = (TextView) findViewById(R.id.tv_about_titlename);
		btn_back = (Button) findViewById(R.id.btn_about_back);
		tv_email = (TextView) findViewById(R.id.tv_cooperation_email);
      
	}

	private void setListeners() {
		
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutWccActivity.this.finish();

			}
		});
		
		//email
		Llayout_cooperation_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The mailto recipient is read from tv_email when the row is clicked, so the
					// address comes from whatever text that view shows. If no app handles
					// ACTION_SENDTO, startActivity throws ActivityNotFoundException, which the
					// catch turns into the alert below.
					Intent  intent =new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+tv_email.getText().toString()));
		            startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder b = new AlertDialog.Builder(AboutWccActivity.this);
					b.setTitle("提示");
					b.setMessage("请先创建电子邮件帐户后再使用！");
					// The handler does nothing; pressing the button just dismisses the dialog.
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.show();
				}
			}
		});
	}
	
	
	/**
	 * 根据 action 设置标题并显示对应布局
	 */
	private void setInfo(){
		if ("cooperate".equals(str_action)) {
			str_title_name="商务合作";
			Llayout_cooperation.setVisibility(View.VISIBLE);
			Llayout_aboutus.setVisibility(View.GONE);
			Llayout_statement.setVisibility(View.GONE);
		}else if ("about".equals(str_action)) {
			str_title_name="关于我们";
			Llayout_cooperation.setVisibility(View.GONE);
			Llayout_aboutus.setVisibility(View.VISIBLE);
			Llayout_statement.setVisibility(View.GONE);
		}else if("statement".equals(str_action)){
			str_title_name="免责声明";
			Llayout_cooperation.setVisibility(View.GONE);
			Llayout_aboutus.setVisibility(View.GONE);
			Llayout_statement.setVisibility(View.VISIBLE);
		}
		// Runs on every path, including the no-match case.
		tv_title_name.setText(str_title_name);
	}
}
