package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dalvaza.R;

/**
 * Flipper whose pages come from its listener: a fling to the left shows getNextView(), to the
 * right getPreviousView(). Only the shown page and the one just left are kept as children.
 */
public class WccViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

	//minimum horizontal swipe distance for a fling
	protected static final int DISTANCE = 100;

	public interface OnViewFlipperListener {
		View getNextView();

		View getPreviousView();
	}

	private OnViewFlipperListener listener;
	private GestureDetector detector;
	private float downX;
	private int touchSlop;

	public WccViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewFlipperListener(OnViewFlipperListener listener) {
		this.listener = listener;
	}

	public void flingToNext() {
		if (listener != null)
			flipTo(listener.getNextView(), true);
	}

	private void flingToPrevious() {
		if (listener != null)
			flipTo(listener.getPreviousView(), false);
	}

	private void flipTo(View page, boolean next) {
		if (page == null)
			return;
		// Without animations the removals below leave the current page shown as it is.
		setInAnimation(null);
		setOutAnimation(null);
		View current = getCurrentView();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != current)
				removeViewAt(i);
		}
		addView(page);
		if (next) {
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_out));
		} else {
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_out));
		}
		setDisplayedChild(getChildCount() - 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// A horizontal drag is taken from the page, so a swipe over a clickable image flips instead
	// of clicking it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null)
			return false;
		if (e1.getX() - e2.getX() > DISTANCE) {
			flingToNext();
			return true;
		}
		if (e1.getX() - e2.getX() < -DISTANCE) {
			flingToPrevious();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
