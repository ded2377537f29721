/*
 * Pages through ranked CommodityInfo items, reporting an error state until setHasError(false) is
 * called, and releases or logs every item.
 */
package com.cydalia.datacenter;

import java.util.List;

public class RanksInfo extends ListPageAble<CommodityInfo> {

	private boolean hasError = true;
	
	
	public boolean hasError() {
		return hasError;
	}
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}
	public void Release() {
		if (getDatas() != null) {
			int len = getSize();
			for (int i = 0; i < len; i++) {
				// Each item is released before the list is emptied.
				getItem(i).Release();
				
			}
			clear();
		}
	}

	public void setRanks(List<CommodityInfo> ranks) {
		super.setObjects( ranks );
	}
	
	public void Print() {
		String TAG = "RanksInfo";		
		int len = getSize();
		for (int i = 0; i < len; i++) {
			getItem(i).Print(TAG);
		}
	}
	
}
