/*
 * Concrete list screen for hall type 1: after the base setup it loads its layout, sets `key` to
 * the instance hash code plus "@" so request keys differ per instance, and places a retry fail
 * view in the list container before onResume starts loading.
 */
package com.dalvaza.brand;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvaza.R;

public class BrandBoutiqueActivity extends BrandBaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_boutique);
		key = hashCode() + "@";
		type = 1;
		findViews();
	}


	@Override
	protected void onResume() {		
    	super.onResume();
	}
	
	
	private void findViews() {
		layout = (FrameLayout) findViewById(R.id.brand_boutique_list);
		layout.addView(makeFailView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新开始获取数据
				startGetData();
			}
		}));
	}

	@Override
	protected void onDestroy() {				
		super.onDestroy();
	}
}
