/*
 * Two parameterless callbacks, one for a sensor change and one for a touch move.
 */
package com.cydalia.listener;

public interface OnSensorChangeListener {
	public void OnSensorChanged();
	
	public void OnTouchMove();
}
