/*
 * Shows an introduction screen with five tappable rows and two text lines that pair a resource
 * string with a fixed web address. Each row opens GoodsBarcodeCenterDetailInfoActivity with a
 * "BarcodeCenterInfoNum" extra from "info1" to "info5" that names the entry to show. All rows
 * share one Intent and overwrite the same extra before starting it.
 */
package com.dalvaza.compare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.cydalia.util.HardWare;

/**
 * 条码中心介绍
 */
public class GoodsBarcodeCenterActivity extends Activity {
	private Button btn_back;
	private RelativeLayout rL_info1, rL_info2, rL_info3, rL_info4, rL_info5;
	private TextView tv_uri1, tv_uri2;
	/**
	 * Built once in setListeners and reused by every row. putExtra replaces the earlier value, so
	 * only the tapped row's key is sent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsbarcodecenter);
		
		findViews();
		setListeners();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_goodsbarcodecenter_back);
		rL_info1 = (RelativeLayout) findViewById(R.id.rL_barcodecenter_detailinfo1);
		rL_info2 = (RelativeLayout) findViewById(R.id.rL_barcodecenter_detailinfo2);
		rL_info3 = (RelativeLayout) findViewById(R.id.rL_barcodecenter_detailinfo3);
		rL_info4 = (RelativeLayout) findViewById(R.id.rL_barcodecenter_detailinfo4);
		rL_info5 = (RelativeLayout) findViewById(R.id.rL_barcodecenter_detailinfo5);
		tv_uri1 = (TextView) findViewById(R.id.tv_barcodecenter_uri1);
		tv_uri2 = (TextView) findViewById(R.id.tv_barcodecenter_uri2);
		// The string resource is drawn in a set colour, followed by the address in the default
		// colour. HardWare.fromHtml turns the markup into styled text.
		tv_uri1.setText(HardWare.fromHtml("<font color=\"#4b5981\">"
				+ getResources().getString(R.string.barcodecenter_info3)
				+ "</font>http://www.ancc.org.cn"));
		tv_uri2.setText(HardWare.fromHtml("<font color=\"#4b5981\">"
				+ getResources().getString(R.string.barcodecenter_info4)
				+ "</font>http://www.ancc.org.cn"));
	}

	private void setListeners() {
		// This must be created before the row listeners below can run, since each of them uses it.
		intent = new Intent(this, GoodsBarcodeCenterDetailInfoActivity.class);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only closes this screen.
				GoodsBarcodeCenterActivity.this.finish();
			}
		});
		rL_info1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("BarcodeCenterInfoNum", "info1");
				GoodsBarcodeCenterActivity.this.startActivity(intent);
			}
		});
		rL_info2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("BarcodeCenterInfoNum", "info2");
				GoodsBarcodeCenterActivity.this.startActivity(intent);
			}
		});
		rL_info3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("BarcodeCenterInfoNum", "info3");
				GoodsBarcodeCenterActivity.this.startActivity(intent);
			}
		});
		rL_info4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("BarcodeCenterInfoNum", "info4");
				GoodsBarcodeCenterActivity.this.startActivity(intent);
			}
		});
		rL_info5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("BarcodeCenterInfoNum", "info5");
				GoodsBarcodeCenterActivity.this.startActivity(intent);
			}
		});
	}

}
