/*
 * Wraps a user's claimed commodity list with size, lookup and removal methods that accept a null
 * list; new items go to the front.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class UserClaimInfo {
	List<CommodityInfo> Claims;

	/**
	 * Releases each commodity and empties the list but keeps it, so later addItem calls reuse it.
	 */
	public void Release() {
		if (Claims != null) {
			int len = getSizeOfClaims();
			for (int i = 0; i < len; ++i) {
				CommodityInfo obj = Claims.get(i);
				obj.Release();
			}
			Claims.clear();
		}
	}
	
	public List<CommodityInfo> getClaims() {
		return Claims;
	}

	public void setClaims(List<CommodityInfo> favorites) {
		Claims = favorites;
	}

	public int getSizeOfClaims() {
		return Claims == null ? 0 : Claims.size();
	}

	public CommodityInfo getItem(int pos) {
		if(Claims == null || pos < 0 || pos >= Claims.size())
			return null;
		return Claims.get(pos);
	}

	public void RemoveItem(int pos) {
		// Out-of-range positions are ignored.
		if(Claims != null && pos >= 0 && pos < Claims.size())
			Claims.remove(pos);
	}
	
	public void addItem(CommodityInfo info) {
		// The list is created on first add, and inserting at index 0 puts the latest item first.
		if(Claims == null)
			Claims = new ArrayList<CommodityInfo>();
		Claims.add(0, info);
	}

	public void Print(String TAG) {
		int len = getSizeOfClaims();
		for (int i = 0; i < len; ++i) {
			CommodityInfo info=Claims.get(i);
			info.Print(TAG);
		}
	}
}
