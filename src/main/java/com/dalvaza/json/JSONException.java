package com.dalvaza.json;

/**
 * A JSONException is thrown when using the <code>JSONObject</code>.  Calls to get
 * will throw an instance of this class when you try and access a value that is not
 * defined or is the wrong type.
 */
public class JSONException extends Exception {
	
	/**
	 * Constructs a new JSONException with the specified message
	 * 
	 * @param message is the error message
	 */
	public JSONException(String message) {
		// A checked exception, so every JSONStringer call must catch it or declare it.
		super(message);
	}
	
}
