/*
 * Keeps a static reference to the most recently created screen so other code can reach it, and
 * clears it on destroy only if it still points here.
 */
package com.dalvaza.brand;

import android.os.Bundle;

import com.dalvaza.WccActivity;

public  class BrandDiscountActivity extends WccActivity {	
	private static BrandDiscountActivity instance;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
    	instance = this;
    }
    
    public static BrandDiscountActivity getInstance() {
    	return instance;
    }

	public void free() {}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	

}
