// Stand-in for the Mapbar map SDK's ItemizedOverlay: holds the items and turns a tap on a marker into onTap(index).
package com.mapbar.android.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private volatile List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Anchors the drawable at its bottom centre, so it stands on its point.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		if (drawable != null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		}
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem(int).
	 */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		int size = size();
		for (int i = 0; i < size; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap inside an item's marker (the default marker's bounds around the item's point) goes to
	 * onTap(index); items are tried in index order.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		List<Item> list = items;
		for (int i = 0; i < list.size(); i++) {
			Item item = list.get(i);
			if (item == null || item.getPoint() == null) {
				continue;
			}
			Point point = projection.toPixels(item.getPoint(), null);
			if (defaultMarker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
