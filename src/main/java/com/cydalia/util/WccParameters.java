package com.cydalia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of a multipart upload, kept in the order they were added.
 */
public class WccParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	/**
	 * The value of the first field named key, null if there is none.
	 */
	public String getValue(String key) {
		int index = keys.indexOf(key);
		return index < 0 ? null : values.get(index);
	}
}
