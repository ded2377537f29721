/*
 * Paged list of AntifakeItem entries filled by AntifakesParser; Release empties it, and Print logs
 * each item under a fixed tag.
 */
package com.cydalia.datacenter;

import java.util.List;

public class AntifakeSheet extends ListPageAble<AntifakeItem> {


	public void Release() {
		this.clear();
	}

	public void setStuffs(List<AntifakeItem> stuffs) {
		this.setObjects(stuffs);
	}

	public void Print() {
		final String TAG = "AntifakeSheet";
		int len = getSize();
		for (int i = 0; i < len; i++) {
			getItem(i).Print(TAG);
		}
	}
	
}
