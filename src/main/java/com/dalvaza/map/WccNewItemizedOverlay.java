/*
 * Places one inflated view per brand store on a map and draws a single bitmap marker at the
 * current location. setData rebuilds the item list with the location at index 0 followed by each
 * non-null store, positions pooled views at the stores' points, and calls populate so the base
 * overlay reads the items through size and createItem. Tapping a store view opens brand details
 * for stores with promotions and a store map otherwise. freeAll recycles the marker and empties
 * both lists.
 */
package com.dalvaza.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;
import com.dalvaza.R;
import com.dalvaza.brand.BrandDetailActivity;
import com.dalvaza.brand.BrandStore;
import com.dalvaza.brand.StoreMapActivity;
import com.cydalia.datacenter.ImagesManager;

import java.util.ArrayList;
import java.util.List;

public class WccNewItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private static final String TAG = "WccNewItemizedOverlay";

	/**
	 * Drawn by draw at item 0's point; it is decoded from a resource rather than taken from
	 * defaultMarker, and set to null by freeAll after recycling.
	 */
	private Bitmap marker;
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Pool of store views indexed by position in the points list; it only grows, and each view is
	 * added to the MapView once, when it is inflated.
	 */
	private ArrayList<View> overlayLayouts = new ArrayList<View>();

	public WccNewItemizedOverlay(Context context, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		marker = ImagesManager.decodeResource(context, R.drawable.marker);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public WccNewItemizedOverlay(Context context,
			Drawable defaultMarker, MapView mapView,
			List<BrandStore> points, GeoPoint current_location) {
		this(context, defaultMarker);
		setData(mapView, points, current_location);
	}

	public void freeAll() {
		if(marker != null) {
			marker.recycle();
		}
		marker = null;
		overlayItems.clear();
		overlayLayouts.clear();
	}

	public void setData(MapView mapView, List<BrandStore> points,
			GeoPoint current_location) {
		
		overlayItems.clear();
		// The location goes first so index 0 is always the item draw reads; store items start at
		// index 1, and skipped null stores shift them away from their position in points.
		overlayItems.add(new OverlayItem(current_location, "", ""));

		int layout_size = overlayLayouts.size();
		
		// Hide every pooled view first so views left over from a longer or an empty list stay
		// hidden; views are reused by position in points, so a null store leaves its slot hidden.
		for(int i = 0; i < layout_size; i++)	 {
			overlayLayouts.get(i).setVisibility(View.GONE);
		}
		
		if (points != null) {
			int size = points.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					BrandStore store = points.get(i);
					if(store == null) {
						continue;
					}
					View layout;
					if(i < layout_size) {
						layout = overlayLayouts.get(i);
					} else {
						layout = inflater.inflate(
								R.layout.wccnewoverlay, null);
						overlayLayouts.add(layout);
						// 81 = bottom | center_horizontal
						mapView.addView(layout, new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, null,
								81));
					}
					if(store.isHasPromos()) {
						layout.setBackgroundResource(R.drawable.bg_brand_map_sel);
					} else {
						layout.setBackgroundResource(R.drawable.bg_brand_map_nor);
					}
					OverlayItem overlay = new OverlayItem(store.getGeoPoint(),
							store.getBrandName(), store.getHtmlDetails());
					overlayItems.add(overlay);
					// Anchoring the view's existing layout params to the store's point and passing
					// them to updateViewLayout is what moves a reused view to its new store.
					MapView.LayoutParams geoLP = (MapView.LayoutParams) layout.getLayoutParams();
					geoLP.point = overlay.getPoint();
					mapView.updateViewLayout(layout, geoLP);
					layout.setVisibility(View.VISIBLE);
					TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
					TextView tv_detail = (TextView) layout.findViewById(R.id.tv_detail);
					tv_title.setText(overlay.getTitle());
					if(store.isHasPromos()) {
						tv_detail.setVisibility(View.VISIBLE);
					} else {
						tv_detail.setVisibility(View.GONE);
					}
					// Fresh listeners replace those set by an earlier setData, so a reused view
					// opens the store it now shows.
					layout.setOnClickListener(new clickListener(store));
					layout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Forwarding lets drags on the view pan the map; returning false
							// leaves the event unconsumed, so the view's click listener still
							// fires.
							mapView.onTouchEvent(event);
							return false;
						}

					});
				}
			}
		}
		populate();
	}

	/**
	 * Only the location bitmap is drawn, with its top-left corner at the projected point; the base
	 * drawing is not called, so stores appear only through their views.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		OverlayItem overLayItem = getItem(0);
		Point point = projection.toPixels(overLayItem.getPoint(), null);
		canvas.drawBitmap(marker, point.x, point.y, null);
	}

	@Override
	protected OverlayItem createItem(int index) {
		return overlayItems.get(index);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	/**
	 * Holds the store captured during setData; promo stores open BrandDetailActivity with the
	 * brand id, and others open StoreMapActivity carrying the store itself, which putExtra accepts
	 * only as Serializable or Parcelable.
	 */
	private class clickListener implements View.OnClickListener {

		private BrandStore store;

		private clickListener(BrandStore store) {
			this.store = store;
		}

		@Override
		public void onClick(View v) {
			if (store.isHasPromos()) {
				Intent intent = new Intent();
				intent.setClass(context, BrandDetailActivity.class);
				intent.putExtra("goods_brandid", store.getBrandId());
				intent.putExtra("from_supermarket", true);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(context, StoreMapActivity.class);
				intent.putExtra("band_store", store);
				intent.putExtra("brand_name",
						store.getBrandName());
				context.startActivity(intent);
			}
		}

	}
}
