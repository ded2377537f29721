package com.dalvaza.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvaza.R;

/**
 * Laid over the camera preview: dims everything outside the scan frame and outlines the frame,
 * white normally and green while the decoder reports a code in range.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final int maskColor;
	private boolean inRange;
	private boolean stopped;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stopped) {
			return;
		}
		Rect frame = CameraManager.getInstance(getContext()).getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(inRange ? Color.GREEN : Color.WHITE);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		stopped = false;
		invalidate();
	}

	public void drawInRange(boolean inRange) {
		this.inRange = inRange;
		invalidate();
	}

	/**
	 * Nothing is drawn until drawViewfinder is called again.
	 */
	public void stopDraw() {
		stopped = true;
		invalidate();
	}
}
