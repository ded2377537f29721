// Stand-in for the Mapbar map SDK's MapActivity: a plain Activity that hosts a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {

	protected boolean isRouteDisplayed() {
		return false;
	}
}
