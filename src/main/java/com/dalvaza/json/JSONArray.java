/*
 * Wraps org.json's array so that its failures surface as this package's checked JSONException,
 * which keeps only the message. The package-private field and constructor let JSONObject wrap and
 * unwrap arrays, and each object read from the array comes back in a new JSONObject wrapper.
 */
package com.dalvaza.json;

/**
 * JSON array over the platform's org.json; its errors come out as the checked JSONException.
 */
public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			array = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Keeps the given array itself, so changes through either the wrapper or the original show in
	 * both.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public String getString(int index) throws JSONException {
		try {
			return array.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(int index) {
		return array.optString(index);
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject o = array.optJSONObject(index);
		// A missing or non-object element gives null rather than a wrapper.
		return o == null ? null : new JSONObject(o);
	}

	public JSONArray put(JSONObject value) {
		// The wrapper is unwrapped so the inner array holds org.json's own object; null is stored
		// as it is.
		array.put(value == null ? null : value.obj);
		return this;
	}

	public String toString() {
		return array.toString();
	}
}
