/*
 * Base activity that carries the shared current location across activity recreation and manages
 * one lazily built placeholder view for failed or empty loads. Subclasses call makeFailView to get
 * and attach that view; showFailView and hideFailView do nothing to it until then.
 */
package com.dalvaza;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;

public class WccActivity extends Activity {	
	ImageTextView failview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first launch, so only a recreated activity pushes the saved
		// location back into the HardWare singleton.
		if(savedInstanceState != null){
			Location location = savedInstanceState.getParcelable("location");
			HardWare.getInstance(getApplicationContext()).setCurLocation(location);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Location location = HardWare.getInstance(getApplicationContext()).getCurLocation();
		// Stored under the same key that onCreate reads back.
		outState.putParcelable("location", location);
	}
	
	protected ImageTextView makeFailView(boolean FailLoad,View.OnClickListener updatecallback){
		// One view is reused, and each call replaces its click listener and layout params.
		if(failview == null) failview = new ImageTextView(this,true);
		failview.setOnClickListener(updatecallback);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = 20;
		lp.rightMargin = 20;
		failview.setLayoutParams(lp);
		// Starts hidden until showFailView is called.
		failview.setVisibility(View.GONE);
		return failview;
	}
	
	protected void showFailView(boolean FailLoad) {
		if (!HardWare.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(this,"网络服务异常!", Toast.LENGTH_SHORT).show();
		}
		if(failview!=null){
			// True gives a clickable refresh prompt that fires the listener; false shows a
			// non-clickable no-data image with empty text.
			if (FailLoad) {
				failview.setText("点击刷新");
				failview.setImageResource(R.drawable.click2update);
				failview.setClickable(true);
			} else {
				Toast.makeText(this, "您所查找的信息暂未收录\n我查查正在努力搜集,请继续关注!", Toast.LENGTH_SHORT).show();
				failview.setText("");
				failview.setImageResource(R.drawable.nodata);
				failview.setClickable(false);
			}
			failview.setVisibility(View.VISIBLE);
		}
	}

	protected void hideFailView() {
		if(failview != null) failview.setVisibility(View.GONE);
	}
}
