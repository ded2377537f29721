// Stand-in for the Mapbar map SDK's Projection: converts between map points and view pixels.
package com.mapbar.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Fills out (or a new Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
