/*
 * Holds a market's name, id and list of agricultural products, with null-tolerant size, lookup and
 * print helpers.
 */
package com.cydalia.datacenter;

import java.util.List;

public class AgriMarketInfo{
	String MarketName;
	String MarketId;
	List<AgriProductInfo> Products;
	
	public String getMarketName() {
		return MarketName;
	}

	public void setMarketName(String marketName) {
		MarketName = marketName;
	}

	public String getMarketId() {
		return MarketId;
	}

	public void setMarketId(String marketId) {
		MarketId = marketId;
	}

	public List<AgriProductInfo> getProducts() {
		return Products;
	}

	public void setProducts(List<AgriProductInfo> products) {
		Products = products;
	}

	/**
	 * Empties the list in place, so anyone holding the same list sees it cleared; the field itself
	 * stays set.
	 */
	public void Release() {
		if (this.Products != null)
			Products.clear();
	}
	
	public int getSizeOfProducts() {
		return Products == null ? 0 : Products.size();
	}
	
	/**
	 * Returns null for a missing list or for an index outside 0..size-1, instead of throwing.
	 */
	public AgriProductInfo getItem(int pos) {
		if (Products != null) {
			if (pos >= Products.size() || pos < 0)
				return null;
			else
				return Products.get(pos);
		} else {
			return null;
		}
	}
	
	public void Print(String TAG) {
		int len = getSizeOfProducts();		
		for (int i = 0; i < len; i++) {
			Products.get(i).Print(TAG);
		}
	}
	
}
