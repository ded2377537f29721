package com.dalvaza.scan;

import android.graphics.Bitmap;
import android.os.Build;

import com.cydalia.util.MessageConstant;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.ImagesManager;

/**
 * One decoder of the scanner. The DataThread hands it each preview frame through decodeBy, on the
 * DataThread's own thread; a decoder that finds something reports it with sendDecodeResult.
 */
public abstract class DecodeThread {

	protected WccApplication mContext;
	protected DataThread parent;
	/**
	 * 1 barcode, 2 logo match, 3 Hcode
	 */
	protected int threadType;

	protected DecodeThread(WccApplication context, DataThread parent) {
		mContext = context;
		this.parent = parent;
	}

	/**
	 * Models whose barcode decoder reads the whole preview frame and whose settings offer the
	 * camera format; the settings code names one such model.
	 */
	public static boolean isSpecialModel() {
		return Build.MODEL.equals("HTC A9188");
	}

	/**
	 * Returns true when this decoder found something in the frame and sent it on.
	 */
	protected abstract boolean decodeBy(byte[] data, int width, int height);

	/**
	 * Posts 16711891 to the scan screen with arg1 = kind and obj = a DecodeResult. With a source,
	 * its grey image is saved and the file name goes along as bmpName.
	 */
	protected void sendDecodeResult(Object result, int kind, BaseLuminanceSource source) {
		DecodeResult decodeResult = new DecodeResult();
		decodeResult.obj = result;
		if (source != null) {
			decodeResult.bmpName = ImagesManager.SaveBarcodeBitmap(toBitmap(source));
		}
		parent.getActivityHandler().obtainMessage(MessageConstant.BarcodeDecodeMsg.DecodeSuccess, kind, 0, decodeResult).sendToTarget();
	}

	private static Bitmap toBitmap(BaseLuminanceSource source) {
		int width = source.getWidth();
		int height = source.getHeight();
		byte[] matrix = source.getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | ((matrix[i] & 0xff) * 0x010101);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public static class DecodeResult {
		public Object obj;
		public String bmpName;
	}
}
