package com.dalvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that also hands every touch to a GestureDetector, so swipes over the grid reach the
 * pager holding it while taps still click the items.
 */
public class WccGridView extends GridView {

	private GestureDetector detector;

	public WccGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector != null)
			detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
