/*
 * Shows one bitmap loaded with ImagesManager.DirectLoadBitmap from the file path in the "bmp_file"
 * extra, with a back button that finishes the activity. If loading returns null, the image view is
 * left unchanged. onDestroy clears the bitmap from the view before recycling it, so the view no
 * longer refers to a recycled bitmap.
 */
package com.dalvaza.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.util.WccImageView;

public class PayRechargeDetailActivity extends WccActivity {

	private Button btnBack;
	private WccImageView image;
	private Bitmap bmp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrechargedetail);

		btnBack = (Button) findViewById(R.id.btn_payrecharge_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		image = (WccImageView) findViewById(R.id.payrecharge_detail);
		bmp = ImagesManager.DirectLoadBitmap(getIntent()
				.getStringExtra("bmp_file"), 0);
		
		if (bmp != null) {
			image.setImageBitmap(bmp);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Skipped when loading failed or the bitmap was already recycled, which avoids a second
		// recycle.
		if (bmp != null && !bmp.isRecycled()) {
			image.setImageBitmap(null);
			bmp.recycle();
			bmp = null;
		}
		super.onDestroy();		
	}
}
