/*
 * Single parameterless callback fired when an image has been updated.
 */
package com.cydalia.listener;

public interface OnImageUpdateListener {
	public void OnImageUpdate();
}
