/*
 * Provides a Gallery whose selected page holds a zoomable image that can be pinch-zoomed and
 * panned before the gallery itself scrolls on. The attribute constructor stores the screen size
 * and installs a touch listener; while resizable, that listener zooms the image found under
 * R.id.img_zoom in the selected view. onScroll compares the image's scaled bounds with the screen
 * size to choose between panning the image with postTranslate and letting Gallery scroll. onFling
 * returns false without calling Gallery's fling.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.dalvaza.R;

public class WccGallery extends Gallery {
	private WccGalleryImageView imageView;
	private boolean resizable = true;

	/**
	 * Screen size in pixels, set only by the attribute constructor; with the one-argument
	 * constructor both stay 0, so onScroll treats any image of positive scaled size as larger than
	 * the screen.
	 */
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;

	/**
	 * No touch listener is installed here, so pinch zoom works only for instances built with the
	 * attribute constructor, as layout inflation does.
	 */
	public WccGallery(Context context) {
		super(context);
	}

	public WccGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenWidth = HardWare.getScreenWidth(context);
		ScreenHeight = HardWare.getScreenHeight(context);
		this.setOnTouchListener(new OnTouchListener() {
			// Kept across events of one gesture: ACTION_DOWN resets baseValue to 0 and captures
			// the image's scale at that moment.
			float baseValue;
			float originalScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (resizable) {
					View view = getSelectedView();
					imageView = view == null ? null : (WccGalleryImageView) view.findViewById(R.id.img_zoom);
					if (imageView != null) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							baseValue = 0;
							originalScale = imageView.getScale();
						}
						if (event.getAction() == MotionEvent.ACTION_MOVE
								&& event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
							// The first two-finger move only records the starting finger distance;
							// later moves scale relative to it, e.g. 100 px apart at start, 150 px
							// now, originalScale 2 gives zoomTo(3, ...).
							if (baseValue == 0) {
								baseValue = value;
							} else {
								float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
								// Since x is getX(0) - getX(1), x/2 + getX(1) is the midpoint of
								// the two pointers, used as the zoom focus.
								imageView.zoomTo(originalScale * scale,
										x / 2 + event.getX(1), y / 2 + event.getY(1));
							}
						}
					}
				}
				// Returning false leaves the event unconsumed, so the Gallery's own touch handling
				// still runs.
				return false;
			}
		});
	}

	public void setResizable(boolean value) {
		resizable = value;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean ret = false;
		imageView = getSelectedView() == null ? null : (WccGalleryImageView) getSelectedView().findViewById(R.id.img_zoom);
		if (imageView != null) {
			// 获取图片矩阵的值
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);

			// 缩放后图片的大小
			float W = imageView.getScale() * imageView.getImageWidth();
			float H = imageView.getScale() * imageView.getImageHeight();

			// 如果大图片小于了屏幕的宽度，当作普通gallery处理 Gallery.onScroll
			// 如果小于了屏幕的长度也当作普通的gallery处理
			if ((int) (W) <= ScreenWidth && (int) (H) <= ScreenHeight) {
				ret = super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				// 图片的边界
				float left = v[Matrix.MTRANS_X];
				float right = left + W;

				// 图片的区域
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);

				// Finger moving left: nothing happens while the left edge is inside the view, the
				// gallery scrolls once the right edge has reached the screen edge, otherwise the
				// image pans by the negated distances.
				if (distanceX > 0) {// 手指向左移动

					if (left > 0) {// 向左拖放的范围 不能小于最左边
						ret = false;
					} else {
						if (right <= ScreenWidth) {
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							imageView.postTranslate(-distanceX, -distanceY);
						}

					}
				} else if (distanceX < 0) {// 手指向右移动
					// Mirror of the left case: blocked while the right edge is short of the
					// screen, gallery scroll once the left edge is at or past 0, otherwise pan.
					if (right < ScreenWidth) {// 大小向右拖放的范围不能小于最右边
						ret = false;
					} else {
						if (left >= 0) {
							ret = super.onScroll(e1, e2, distanceX,
									distanceY);
						} else {
							imageView.postTranslate(-distanceX, -distanceY);
						}

					}
				}
				// Every path through the oversized-image branch returns false.
				ret = false;
			}
		} else {
			ret = super.onScroll(e1, e2, distanceX, distanceY);
		}
		return ret;
	}

	/**
	 * Gallery's fling is never started, so a quick swipe moves the gallery only by its scroll
	 * distances.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
