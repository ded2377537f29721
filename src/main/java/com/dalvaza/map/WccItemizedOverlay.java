/*
 * A map overlay that keeps its own list of OverlayItems and paints each item as a bitmap marker.
 * The constructor decodes the two bitmaps once. freeBitmap recycles them and drops the list, after
 * which the overlay reports zero items.
 */
package com.dalvaza.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;
import com.dalvaza.R;
import com.cydalia.datacenter.ImagesManager;

import java.util.ArrayList;

public class WccItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	protected ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	protected Context context;
	
	private Bitmap marker;
	private Bitmap default_marker; 
	
	public WccItemizedOverlay(Drawable defaultMarker, Context con) {
		super(boundCenterBottom(defaultMarker));
		// With a null context both bitmaps stay null, so drawBitmap in draw throws inside its try
		// and nothing is painted.
		if (con != null) {
			context = con;
			marker = ImagesManager.decodeResource(context, R.drawable.marker);
			default_marker = ImagesManager.decodeResource(context, R.drawable.selected);
		}
	}
	
	public void freeBitmap(){
		if(marker != null){
			marker.recycle();
		}
		marker = null;
		if(default_marker != null){
			default_marker.recycle();
		}
		default_marker = null;
		context = null;
		clear();
		mOverlays = null;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		// Returns null for an out-of-range index, and for every index once freeBitmap has nulled
		// the list, because size() then returns 0.
		if (i >= 0 && i < size()) {
			return mOverlays.get(i);
		} else {
			return null;
		}
	}
	
	@Override
	public int size() {
		return mOverlays != null ? mOverlays.size() : 0;
	}

	@Override
	protected boolean onTap(int index) {
		return true;
	}
	
	@Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mapView != null) {
			Projection projection = mapView.getProjection();
			if (projection != null) {
				try {
					Point point;
					int size = size();
					Paint paintText;
					// Walks from the last item down, so index 0 is painted last and sits on top of
					// overlapping markers. Each bitmap's top-left corner is placed 12 px left of
					// and 24 px above the projected point.
					for (int i = size - 1; i >= 0; i--) {
						OverlayItem overLayItem = getItem(i);
						if (overLayItem != null) {
							GeoPoint pt = overLayItem.getPoint();
							point = projection.toPixels(pt, null);
							paintText = new Paint();
							paintText.setColor(Color.RED);
							paintText.setTextSize(17f);
							paintText.setFakeBoldText(true);
							// the first item is drawn with the selected marker
							if (i == 0) {
								canvas.drawBitmap(default_marker, point.x - 12, point.y - 24, paintText);
							} else {
								canvas.drawBitmap(marker, point.x - 12, point.y - 24, paintText);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
    }
	
    public void addOverlay(OverlayItem overlay) {
        if (mOverlays != null) {
        	mOverlays.add(overlay);
        }
        // populate() still runs after the list has been freed.
        populate();
    }

    public void clear() {
    	if (mOverlays != null) {
    		mOverlays.clear();
    	}
    }
}
