/*
 * Holds one item's name, barcode and a series of month labels with matching integer values; the
 * values default to twelve zeros.
 */
package com.cydalia.datacenter;

public class TrendItemInfo {
	String Name;
	String[] Months;
	int[] IntDatas = new int[12];
	String barcode;
	
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String code) {
		barcode = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int[] getIntPrices() {
		return IntDatas;
	}

	public void setIntDatas(int[] intDatas) {
		// Copies the array, so later changes by the caller don't reach this item; getIntPrices
		// hands out the stored array itself.
		IntDatas = intDatas.clone();
	}

	public String[] getMonths() {
		return Months;
	}

	public void setMonths(String[] months) {
		Months = months;
	}
	
	public String[] getDecimalPrices() {
		return null;
	}
	
	public void Print(String TAG) {
		for(int i=0; i<12; ++i) {
		}
	}
}
