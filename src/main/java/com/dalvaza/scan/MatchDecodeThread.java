/*
 * Identifies frames with the Match engine from the application: decodeByMatch shrinks the frame so
 * its width lands near 240 pixels, runs native_match on the smaller image and forwards results
 * with error 0 and match other than 50.
 */
package com.dalvaza.scan;

import com.dalvaza.WccApplication;
import com.cydalia.match.Match;
import com.cydalia.match.ccmatch_result_t;

public class MatchDecodeThread extends DecodeThread
{
	public Match mMatcher = null;
	
	public MatchDecodeThread(WccApplication context, DataThread dataProvider) 
	{
		super(context, dataProvider);
	
		threadType = 2;
		mMatcher = context.getMatcher();
	}
	
	
	//Y down sample by fator
	private byte[] downSampleY(byte[] data, int width, int height, int factor)
	{
		byte[] mData;

		// Rows and columns whose index divides by factor are kept, capped at new_width by
		// new_height; width 7 with factor 3 reaches columns 0, 3 and 6 but skips the third since
		// new_width is 2.
		int new_width = width / factor;
		int new_height = height / factor;
		
		int real_width, real_height;
		real_width = real_height = 0;
		int data_length = new_width * new_height;
		mData = new byte[data_length];
		
		int i,j,index;
		index = 0;
		try{
			for (i = 0; i < height; i++)
			{
				if (i%factor != 0)  continue;
				real_height++;
				if (real_height > new_height)
					break;
				
				real_width = 0;
				for (j = 0; j < width; j++)
				{
					if (j%factor != 0) continue;
					real_width++;
					if (real_width > new_width) continue;
					
					mData[index++] = data[i*width+j];//downsample
				}
			}
			
			return mData;
		}catch(Exception e){
			e.printStackTrace();
			
			return mData;
		}
	}
	
	private boolean decodeByMatch(byte[] data, int width, int height)
	{
		boolean success = false;
		
		try {
			
			// A 640x480 frame gives factor 2 and a 320x240 image; a width below 240 gives 0, so
			// the division in downSampleY throws ArithmeticException and the catch returns false.
			int factor = width/240;
			
			byte[] newData = downSampleY(data, width, height, factor);
			
			ccmatch_result_t rawResult_match = mMatcher.native_match(1, 0, 18, 8, 0, null, newData, width/factor, height/factor); 
			
	        if (rawResult_match != null && rawResult_match.error == 0 
	        		&& rawResult_match.match != 50) {
	                
	        	sendDecodeResult(rawResult_match, 11469203, null);
	        	
	        	success = true;
	        } else {
	            success = false;	
	        }
	        
			return success;
		} catch (Exception e) {
			success = false;
			
			e.printStackTrace();
		}

		return success;
	}
	
	protected boolean decodeBy(byte[] data, int width, int height) 
	{
		return decodeByMatch(data, width, height);
	}
}
