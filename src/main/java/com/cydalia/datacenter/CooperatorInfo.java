/*
 * Keeps one name and one price in static fields shared across the process; each set replaces the
 * previous value.
 */
package com.cydalia.datacenter;

public class CooperatorInfo {

	private static String cname;
	private static String cprice;
	
	public static String getName() {
		return cname;
	}

	public static void setName(String name) {
		cname = name;
	}
	
	public static String getPrice() {
		return cprice;
	}

	public static void setPrice(String price) {
		cprice = price;
	}

}
