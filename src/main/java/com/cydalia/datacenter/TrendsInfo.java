/*
 * Page-able list of trend items. Release only empties the list without releasing the items, and
 * Print forwards to each item.
 */
package com.cydalia.datacenter;

import java.util.List;

public class TrendsInfo extends ListPageAble<TrendItemInfo> {

	public void setTrends(List<TrendItemInfo> trends) {
		setObjects(trends);
	}
	
	public void Release() {
		clear();
	}

	public void Print() {
		String TAG = "TrendsInfo";
		int len = getSize();
		for(int i=0; i<len; ++i) {
			TrendItemInfo info = getItem(i);
			info.Print(TAG);
		}
	}
}
