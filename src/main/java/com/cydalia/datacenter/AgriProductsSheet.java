/*
 * Paged ProductInfo list. Print calls each item's Print, so every stored item must be non-null.
 */
package com.cydalia.datacenter;

import java.util.List;

public class AgriProductsSheet extends ListPageAble<ProductInfo> {

	public void setProducts(List<ProductInfo> products) {
		this.setObjects(products);
	}

	public void Release() {
		this.clear();
	}

	public void Print(String TAG) {
		int len = getSize();

		for (int i = 0; i < len; i++) {
			getItem(i).Print(TAG);
		}

	}
	
}
