// Stand-in for the Mapbar map SDK's MapView: draws no tiles; keeps centre, zoom and overlays, projects linearly, places child views at their points.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * At zoom level z one pixel spans 360 / (256 * 2^z) degrees in both directions; the centre sits
 * in the middle of the view. Overlays are drawn in list order; a tap (touch released where it went
 * down) is offered to the overlays from the top one down. Centre, zoom and overlays may be changed
 * from any thread.
 */
public class MapView extends ViewGroup {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = 1;
	private float downX;
	private float downY;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double perPixel = microdegreesPerPixel();
			GeoPoint c = center;
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) / perPixel);
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) / perPixel);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double perPixel = microdegreesPerPixel();
			GeoPoint c = center;
			return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) * perPixel),
					c.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) * perPixel));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	// No tiles are drawn, so there is no traffic or satellite layer and no zoom control to show.
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	GeoPoint getMapCenter() {
		return center;
	}

	int getZoomLevel() {
		return zoomLevel;
	}

	void moveTo(GeoPoint point, int zoom) {
		center = point;
		zoomLevel = zoom;
		post(new Runnable() {
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	private double microdegreesPerPixel() {
		return 360e6 / (256.0 * (1L << zoomLevel));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
				LayoutParams lp = (LayoutParams) params;
				projection.toPixels(lp.point, point);
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x = point.x - (horizontal == Gravity.CENTER_HORIZONTAL ? width / 2 : horizontal == Gravity.RIGHT ? width : 0);
				y = point.y - (vertical == Gravity.CENTER_VERTICAL ? height / 2 : vertical == Gravity.BOTTOM ? height : 0);
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	/**
	 * Places a child view at a map point; alignment is a Gravity value telling which part of the
	 * view sits on the point (81 = bottom centre).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
