/*
 * Image view the user can drag around the screen, which also turns accelerometer samples into
 * shake callbacks for an OnSensorChangeListener. setEnabled, combined with
 * WccConfigure.isAutoVoice, decides both whether the sensor listener is registered and whether the
 * view is visible. Touches move the view by laying it out directly within the screen bounds, and
 * only a short, nearly still touch reaches the normal click handling.
 */
package com.cydalia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnSensorChangeListener;

public class WccShakerControl extends WccImageView implements SensorEventListener{

	/**
	 * Starts at 0, so the first sample has a very large gap and a speed near zero.
	 */
	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastShot;
	private long lastShake;
	OnSensorChangeListener listener;
	private int down_X, down_Y;
	private int last_X, last_Y;
	private int moveCount = 0;
	private int screenHeight, screenWidth;
	
	boolean isShakeable = true;
	
    public WccShakerControl(Context context, AttributeSet attrs) {
   		super(context,attrs);
   		screenHeight = HardWare.getScreenHeight(context);
   		screenWidth = HardWare.getScreenWidth(context);
   		setEnabled(WccConfigure.isAutoVoice(getContext()));
    }
    
    public void init(OnSensorChangeListener Listener){
    	lastTime=0;
    	listener = Listener;
    }
    
    public void setEnabled(boolean enabled){
    	super.setEnabled(enabled);
		// The view becomes shake-capable and visible only when both the argument and the
		// configuration allow it; otherwise the listener is unregistered and the view is GONE. The
		// constructor runs this too.
		isShakeable = ((enabled) && (WccConfigure.isAutoVoice(getContext()))) ;
		SensorManager sensormgr = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    	if(isShakeable){
    		try {
    			Sensor sensor = sensormgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    			sensormgr.registerListener(this, sensor,SensorManager.SENSOR_DELAY_NORMAL);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		setVisibility(View.VISIBLE);
    	}else{
    		try {
    			sensormgr.unregisterListener(this);    	
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		setVisibility(View.GONE);
    	}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch(eventAction){
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used, so each delta does not depend on the view's own
				// position while it is being moved.
				down_X=last_X=(int) event.getRawX();
				down_Y=last_Y=(int) event.getRawY();
				moveCount = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int m_X = 0, m_Y = 0;
				int l = 0,t= 0, r = 0, b = 0;
				m_X = ((int) event.getRawX())-last_X;
				m_Y = ((int) event.getRawY())-last_Y;
				
				l = getLeft()+m_X;
				t = getTop()+m_Y;
				r = getRight()+m_X;
				b = getBottom()+m_Y;
				
				// Each edge is clamped with the size kept. For example, a width of 100 on a
				// 480-pixel screen whose right edge would reach 500 is placed at 380 to 480.
				if(l<0){
					l = 0;
					r = l + getWidth();
				}
				
				if(r>screenWidth){
					r=screenWidth;
					l = r - getWidth();
					
				}
				
				if(t<0){
					t = 0;
					b = t + getHeight();
				}
				
				if(b>screenHeight){
					b=screenHeight;
					t = b - getHeight();
				}
				this.layout(l, t, r, b);
				//画布置于框中
				last_X = (int) event.getRawX();
				last_Y = (int) event.getRawY();
				moveCount++;
				break;
			case MotionEvent.ACTION_UP:
				int up_X = (int) event.getRawX();
				int up_Y = (int) event.getRawY();
				// only a short tap without dragging counts as a click
				if(Math.abs(up_X-down_X)<10 && Math.abs(up_Y-down_Y)<10 && moveCount<60){
					return super.onTouchEvent(event);
				}
				return false;
		}
		return super.onTouchEvent(event);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long gapTime = currentTime - lastTime;
		// Samples that arrive within 100 ms of the last processed one are dropped, and gapTime is
		// then always at least 100.
		if (gapTime < 100)
			return;
		lastTime = currentTime;
		float currentX = event.values[0];
		float currentY = event.values[1];
		float currentZ = event.values[2];
		// This is the change in the sum of the three axes per second. For example, a sum going
		// from 9.8 to 14.0 over 100 ms gives 4.2*1000/100 = 42, which is above 35.
		float deltaSpeed = (currentX + currentY + currentZ - lastX - lastY - lastZ) * 1000f
				/ gapTime;
		if (Math.abs(deltaSpeed) > 35.0) {
			// A sample below the threshold resets lastShake. So a callback needs strong motion
			// with no calm sample for over 250 ms, and at most one callback fires per second.
			if(currentTime-lastShot>1000 && currentTime-lastShake>250){
	            if(listener!=null){
	            	if(isShakeable)
	            		listener.OnSensorChanged();
	            }
	            // lastShot advances even when no listener is set or shaking is off, so the
	            // one-second gap still applies.
	            lastShot = currentTime;
        	}
		}else{
			lastShake = currentTime;
		}
		// The last values are updated on every processed sample, so each delta compares
		// neighboring samples at least 100 ms apart.
		lastX = currentX;
		lastY = currentY;
		lastZ = currentZ;
	}

	

}
