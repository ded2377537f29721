/*
 * ProductInfo subtype built by AgriProductInfoParser; its Print writes nothing.
 */
package com.cydalia.datacenter;

public class AgriProductInfo extends ProductInfo{
	public void Print(String TAG) {

	}
}
