/*
 * Shows one barcode-center information panel chosen by the caller: onCreate inflates the layout,
 * looks up the views, reads the "BarcodeCenterInfoNum" extra, reveals the matching panel with its
 * heading, then wires the back button. findViews must run before setInfos and setListeners,
 * because both use the view fields it fills.
 */
package com.dalvaza.compare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaza.R;

public class GoodsBarcodeCenterDetailInfoActivity extends Activity{
	private Button btn_back;
	private TextView tv_info1_1;
	private TextView tv_info1_2;
	private TextView tv_info2;
	private TextView tv_info3;
	private TextView tv_info4;
	private TextView tv_info5;
	private Intent intent;
	private TextView tv_info0;
	/**
	 * Replaced in onCreate by the Intent extra, which getStringExtra returns as null when the
	 * extra is absent.
	 */
	private String str_infoNum = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsbarcodedetailinfo);
		findViews();
		intent = getIntent();
		// The key must match the one the launching activity puts its choice under, with a value
		// such as "info3".
		str_infoNum = intent.getStringExtra("BarcodeCenterInfoNum");
		setInfos();
		setListeners();
	}
	
	private void findViews(){
		btn_back = (Button) findViewById(R.id.btn_goodsbarcodecenterdetailinfo_back);
		tv_info1_1 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo1_1);
		tv_info1_2 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo1_2);
		tv_info2 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo2);
		tv_info3 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo3);
		tv_info4 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo4);
		tv_info5 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo5);
		tv_info0 = (TextView) findViewById(R.id.tv_barcodecenter_detailinfo0);
	}
	
	private void setListeners(){
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Ends this activity without setting a result.
				GoodsBarcodeCenterDetailInfoActivity.this.finish();
			}
		});
	}
	
	/**
	 * The constant sits on the left of equals, so a null or unknown value matches no branch; then
	 * no panel is revealed and tv_info0 keeps its layout text. For example, "info2" shows only
	 * tv_info2.
	 */
	private void setInfos(){
		if("info1".equals(str_infoNum)){
			tv_info1_1.setVisibility(View.VISIBLE);
			tv_info1_2.setVisibility(View.VISIBLE);
			tv_info0.setText("中国物品编码中心");
		}else if("info2".equals(str_infoNum)){
			tv_info2.setVisibility(View.VISIBLE);
			tv_info0.setText("厂商识别代码");
		}else if("info3".equals(str_infoNum)){
			tv_info3.setVisibility(View.VISIBLE);
			tv_info0.setText("厂商识别代码注册和注销");
		}else if("info4".equals(str_infoNum)){
			tv_info4.setVisibility(View.VISIBLE);
			tv_info0.setText("商品条码编码信息通报");
		}else if("info5".equals(str_infoNum)){
			tv_info5.setVisibility(View.VISIBLE);
			tv_info0.setText("中国商品信息服务平台");
		}
	}
}
