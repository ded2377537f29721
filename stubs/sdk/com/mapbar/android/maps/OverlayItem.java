// Stand-in for the Mapbar map SDK's OverlayItem: one marker with a point and a title.
package com.mapbar.android.maps;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}
}
