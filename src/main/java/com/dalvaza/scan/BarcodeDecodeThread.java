/*
 * Decodes camera frames with the GcBarcode scanner taken from the application. decodeBy crops a
 * luminance source to the camera rectangle mapped from the screen, then decodeByGClib runs the
 * scanner and forwards any hit through the inherited sendDecodeResult. Each failure yields false,
 * so that frame is skipped.
 */
package com.dalvaza.scan;

import android.graphics.Rect;

import com.dalvaza.WccApplication;
import com.cydalia.common.GcBarcode;
import com.cydalia.common.GcResult;

public class BarcodeDecodeThread extends DecodeThread
{
	public GcBarcode  mScanner = null;
	
	public BarcodeDecodeThread(WccApplication context, DataThread dataProvider) 
	{
		super(context, dataProvider);
		
		threadType = 1;
		mScanner = context.getScanner();
	}
	
	private boolean decodeByGClib(byte[] data, int width, int height, int format, BaseLuminanceSource source)
	{
		boolean success = false;
		try {
			mScanner.setHandler(parent.getHandler());		
			GcResult rawResult_gc = null;
			
			// Special models decode the full raw frame; all others decode only the cropped
			// luminance matrix, using that matrix's own width and height.
			if (isSpecialModel ()) {
				rawResult_gc = mScanner.decode (data, width, height, format);
			} else {
				rawResult_gc = mScanner.decode(source.getMatrix(), source.getWidth(),
							source.getHeight(), format);
			}
			
			if (rawResult_gc != null)
			{
				// types 39 and 128 also get the luminance source
				if (rawResult_gc.type == 0x27 || rawResult_gc.type == 128)
					sendDecodeResult(rawResult_gc, 11469202, source);
				else
					sendDecodeResult(rawResult_gc, 11469202, null);
										
				success = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return success;
	}
		
	protected boolean decodeBy(byte[] data, int width, int height) 
	{
		Rect activeRect = mContext.getCamera().getCameraRectFromScreenRect();

		BaseLuminanceSource source = null;
		try {
			source = mContext.getCamera().buildLuminanceSource (data, width, height, activeRect);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			// An OutOfMemoryError while building the source drops this frame instead of ending the
			// thread.
			return false;
		}
		
		return decodeByGClib(data, width, height, 3, source);
	}
}
