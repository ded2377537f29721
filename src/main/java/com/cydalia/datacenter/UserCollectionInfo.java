/*
 * Holds a user's collected commodities with size, lookup and removal methods that accept a null
 * list. addItem creates the list on demand and inserts at the front, so the newest collection
 * comes first.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionInfo {
	List<CommodityInfo> Collections;

	public void Release() {
		// Each commodity is released before the list is emptied, and the emptied list stays in
		// place.
		if (Collections != null) {
			int len = getSizeOfCollections();
			for (int i = 0; i < len; ++i) {
				CommodityInfo obj = Collections.get(i);
				obj.Release();
			}
			Collections.clear();
		}
	}
	
	public List<CommodityInfo> getCollections() {
		return Collections;
	}

	public void setCollections(List<CommodityInfo> favorites) {
		Collections = favorites;
	}

	public int getSizeOfCollections() {
		return Collections == null ? 0 : Collections.size();
	}

	public CommodityInfo getItem(int pos) {
		// Returns null instead of throwing for a missing list or a position outside 0 to size-1.
		if(Collections == null || pos < 0 || pos >= Collections.size())
			return null;
		return Collections.get(pos);
	}

	public void RemoveItem(int pos) {
		// Positions outside the list are ignored.
		if(Collections != null && pos >= 0 && pos < Collections.size())
			Collections.remove(pos);
	}
	
	public void addItem(CommodityInfo info) {
		if(Collections == null)
			Collections = new ArrayList<CommodityInfo>();
		Collections.add(0, info);
	}

	public void Print(String TAG) {
		int len = getSizeOfCollections();
		for (int i = 0; i < len; ++i) {
			CommodityInfo info=Collections.get(i);
			info.Print(TAG);
		}
	}
}
