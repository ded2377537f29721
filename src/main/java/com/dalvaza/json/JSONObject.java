/*
 * Wraps org.json's object so that its failures surface as this package's checked JSONException,
 * which keeps only the message. Nested objects and arrays that are read come back in new wrappers
 * over the same inner data. Values that are put go through unwrap, so the inner object only ever
 * holds org.json types. The static helpers pass through to org.json, except testValidity.
 */
package com.dalvaza.json;

/**
 * JSON object over the platform's org.json; its errors come out as the checked JSONException.
 */
public class JSONObject {

	/**
	 * Equal to null and to itself, so JSONStringer writes both as "null".
	 */
	public static final Object NULL = org.json.JSONObject.NULL;

	/**
	 * Package-private so JSONArray.put and unwrap can reach the inner object.
	 */
	final org.json.JSONObject obj;

	public JSONObject() {
		obj = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			obj = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Keeps the given object itself without copying, so the wrapper and the original share every
	 * change.
	 */
	JSONObject(org.json.JSONObject obj) {
		this.obj = obj;
	}

	public boolean has(String key) {
		return obj.has(key);
	}

	public String getString(String key) throws JSONException {
		try {
			return obj.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return obj.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			// Each call gives a new wrapper around the same inner object, so two calls give
			// different wrappers over shared data.
			return new JSONObject(obj.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(obj.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(String key) {
		return obj.optString(key);
	}

	public JSONObject optJSONObject(String key) {
		org.json.JSONObject o = obj.optJSONObject(key);
		// A missing key or a value that is not an object gives null rather than a wrapper.
		return o == null ? null : new JSONObject(o);
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray a = obj.optJSONArray(key);
		return a == null ? null : new JSONArray(a);
	}

	/**
	 * A null value removes the key.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			// Unwrapping lets org.json store its own object or array instead of this package's
			// wrapper.
			obj.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).obj;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).array;
		}
		// Any other value, null included, goes to org.json unchanged.
		return value;
	}

	public static String quote(String string) {
		return org.json.JSONObject.quote(string);
	}

	public static String numberToString(Number n) throws JSONException {
		try {
			return org.json.JSONObject.numberToString(n);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * JSON has no NaN or infinite numbers.
	 */
	public static void testValidity(Object o) throws JSONException {
		// Only Double and Float are checked: Double.NaN or Float.POSITIVE_INFINITY throws, while
		// 1.5, an Integer or a String passes.
		if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			if (Double.isInfinite(d) || Double.isNaN(d)) {
				throw new JSONException("JSON does not allow non-finite numbers.");
			}
		}
	}

	public String toString() {
		return obj.toString();
	}
}
