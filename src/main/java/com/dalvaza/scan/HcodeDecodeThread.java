/*
 * Decodes H codes from every fourth camera frame: decodeByH cuts a centered square of at most 400
 * pixels from the frame bytes, mirrors it horizontally and passes it with the device ID to the
 * native DecoderInterface. A non-empty text result is sent as an HCODE Gc2dResult.
 */
package com.dalvaza.scan;

import com.ralvonex.hcode.DecoderInterface;
import com.dalvaza.WccApplication;
import com.cydalia.common.Gc2dResult;
import com.cydalia.util.HardWare;

import java.io.UnsupportedEncodingException;

public class HcodeDecodeThread extends DecodeThread{
	private String identify;
	private int hcodeLoop = 0;
	
	public HcodeDecodeThread(WccApplication context, DataThread dataProvider) 
	{
		super(context, dataProvider);
		
		threadType = 3;
		identify = HardWare.getDeviceId(context);
		hcodeLoop = 0;
	}

	private boolean decodeByH(byte[] data, int width, int height)
	{
		// The counter persists across frames, so decoding runs on calls 2, 6, 10 and so on.
		++hcodeLoop;

		// only every fourth frame is decoded
		if((hcodeLoop%4)!=2){
			return false;
		}

		try {
			DecoderInterface HCodeDecoder = new DecoderInterface();
			boolean success = false;
			int[] InOutParam = new int[2];
			byte[] retStr = new byte[1024];//返回结果
			int[] localHandle = new int[1];
			InOutParam[0] = 200;//我需要最多200个字节的结果

			byte[] tempident = identify.getBytes();
			// At most 499 ID bytes are copied, so the 500-byte buffer always ends in a zero byte.
			byte[] authent = new byte[500];
			int i;
			for (i = 0; i < tempident.length && i < authent.length - 1; i++)
				authent[i] = tempident[i];
			for(i = 0; i < retStr.length; i++)
				retStr[i] = 0;

			// For 640x480, l is 480, capped to 400 and halved to 200, giving w = 400 and h = 400;
			// w rounds 2l up to a multiple of 4.
			int l;
			if (width > height)
				l = height;
			else
				l = width;
			if (l > 400)
				l = 400;
			l = l / 2;
			int w = (2*l + 3) / 4 * 4;
			int h = 2*l;
			byte[] temp = new byte[w*h];

			// centered square, each row copied mirrored
			int starframe = (height/2 - l) * width + (width/2 - l);
			for (i = 0; i < h; ++i){
				// Each destination row fills from its right end backwards, so source column j
				// lands at w-1-j; for 640x480 copying starts at (240-200)*640 + (320-200) = 25720.
				int destframe = (i+1)*w;
				int srcframe = starframe + i*width;
				for (int j = 0; j < w; ++j){
					destframe = destframe - 1;
					temp[destframe] = data[srcframe];
					srcframe = srcframe + 1;
				}
			}
			HCodeDecoder.hcodeDecodeGray(localHandle[0],temp,w,h,retStr,InOutParam,authent);
			
			Gc2dResult gcresult = new Gc2dResult();
			
			String resultStr = "";
			
			try{
				resultStr = new String(retStr, "GB2312");
			} catch (UnsupportedEncodingException e) {
			}
			
			if (resultStr != null)
				resultStr = resultStr.trim();
			
            // trim also strips the buffer's trailing zero bytes, since they are at or below
            // U+0020, so an empty result has length 0.
            if (resultStr.length() > 0) 
            	success = true;
            else 
            	success = false;	
            
            if (success)
            {
            	gcresult.setFormat("HCODE");
            	gcresult.setResult(resultStr);
            	
            	sendDecodeResult(gcresult, 11469204, null);
            	
                return true;
            }
            else
            {
            	return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError error) {
			error.printStackTrace();
		} catch (NoClassDefFoundError error) {
			error.printStackTrace();
		}
		return false;
	}
	
	protected boolean decodeBy(byte[] data, int width, int height) 
	{
		return decodeByH(data, width, height);
	}	
}
