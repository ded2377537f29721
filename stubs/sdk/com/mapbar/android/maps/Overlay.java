// Stand-in for the Mapbar map SDK's Overlay: a layer the MapView draws and offers taps to.
package com.mapbar.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when the overlay took the tap.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
