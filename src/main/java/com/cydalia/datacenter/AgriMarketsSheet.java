/*
 * Paged list of market name strings plus a sheet name; AgriMarketInfoParser sets both.
 */
package com.cydalia.datacenter;

import java.util.List;

public class AgriMarketsSheet extends ListPageAble<String> {

	String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setMarkets(List<String> markets) {
		this.setObjects(markets);
	}

	/**
	 * Returns the names from the base list as an Object array.
	 */
	public Object[] getStrMarkets() {
		return this.toArray();
	}

	public void Release() {
		this.clear();
	}

	public void Print(String TAG) {
		int len = getSize();
		for (int i = 0; i < len; i++) {
		}

	}

}
