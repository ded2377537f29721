/*
 * Wraps a native barcode decoder. The static block loads the library, the constructor runs gcinit,
 * and decode hands each frame to gcin. decode posts IN_RANGE or OUT_OF_RANGE to the handler from
 * setHandler whenever the returned flag differs from the previous one, so setHandler should run
 * before the first decode.
 */
package com.cydalia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dalvaza.scan.Range;

public class GcBarcode
{
	/**
	 * The what codes of the messages posted to the handler.
	 */
	public static final int IN_RANGE = 0xff00d5;
	public static final int OUT_OF_RANGE = 0xff00d6;
	Bitmap CameraBitmap; 
    public int pGcBarcode= 0; 
    private TelephonyManager teleManager;
    private Handler handler;
 
    private Context context;
 
    private Range lastRect;
    
    public void setHandler(final Handler handler) 
    {
        this.handler = handler;
    }
    
    static {
		System.loadLibrary("gcbarcodeh");
	}
    public GcBarcode(Context con)
    {
    	context=con;
        lastRect = new Range();
        // The native library is initialised at most once per process; if gcinit throws, the error
        // is logged and initialisation is tried again on the next construction.
        if(libInited == false)
        {
        	try {
            	gcinit();
            	libInited = true;
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    public  native GcResult gcin(int m_width,int m_height,int l,int t,int r,int b,int step,int data_type,byte[]data);
	
    /**
     * gcin is given the whole frame, from (0,0) to (wid,height), with step 1. Only a flag of 2
     * returns the result; every other path returns null.
     */
    public GcResult decode(final byte[] data,int wid,int height,int type) 
    {
    	try 
    	{
    		boolean inRange = false;
			GcResult flag = gcin(wid,height,0,0,wid,height,1,type, data);
			if (flag.flag == 2)
			{
				return flag;
			}
			
			if (flag.flag == 1)
			{
				inRange = true;
			} 
			else
			{
				inRange = false;
			}			
			// notify the handler only when the range state changes
			if (newstatus != flag.flag) 
			{
				newstatus = flag.flag;
				final Message m = Message.obtain(handler, inRange?IN_RANGE:OUT_OF_RANGE, null);
				m.sendToTarget();
			}
		} 
    	catch (Exception e)	
    	{
			e.printStackTrace();
			return null;
		}
    	
    	return null;
    }   
    public  native void gcinit()throws Exception;

    private static boolean libInited = false;    
    /**
     * Starts at -1, so the first frame whose flag is not 2 posts a message; a flag of 2 returns
     * early and never updates it.
     */
    private int newstatus=-1;
    
  
}
