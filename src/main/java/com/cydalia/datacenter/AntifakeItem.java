/*
 * Holds the fields of one anti-counterfeit entry on top of ImageAble, with getters and setters for
 * its strings, and writes them all as one debug log line.
 */
package com.cydalia.datacenter;

import android.util.Log;

import java.util.Arrays;

/**
 * An anti-counterfeit entry: a category in the antifake list, or the verdict on a product.
 */
public class AntifakeItem extends ImageAble {

	String Id;
	String Name;
	String State;
	String WebSite;
	String[] Methods;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	/**
	 * WebSite and Methods have no getters here, so within this class only Print reads them.
	 */
	public void setMethods(String[] methods) {
		Methods = methods;
	}

	public void Print(String TAG) {
		// Arrays.toString prints "null" for a missing Methods array and "[a, b]" for two methods,
		// so the log line never fails on either.
		Log.d(TAG, "Id=" + Id + ", Name=" + Name + ", State=" + State + ", WebSite=" + WebSite
				+ ", Methods=" + Arrays.toString(Methods));
	}
}
