/*
 * Fills the promotion detail screen from the two extras and closes it on back. A missing title
 * leaves the layout's own title, and a missing or ineffective detail shows a fixed no-details
 * message instead.
 */
package com.dalvaza.supermarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.util.Validator;

/**
 * Shows a poster's promotion text ("promotion_detail") under the mall name ("promotion_title").
 */
public class PosterPromotionDetailActivity extends WccActivity {
	
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_promotion_detail);
		
		btn_back = (Button) findViewById(R.id.btn_promotion_detail_back);
		tv_title = (TextView) findViewById(R.id.tv_promotion_detail_title);
		tv_detail = (TextView) findViewById(R.id.tv_promotion_detail);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("promotion_title");
		String detail = intent.getStringExtra("promotion_detail");
		// When the title is absent or ineffective, setText is skipped and the layout's default
		// text stays.
		if (Validator.isEffective(title)) {
			tv_title.setText(title);
		}
		// The poster screen leaves the extra out when the poster has no note.
		tv_detail.setText(Validator.isEffective(detail) ? detail : "暂无促销详情！");
	}
}
