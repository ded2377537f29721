package com.dalvaza.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalia.util.MessageConstant;
import com.dalvaza.WccApplication;

import java.util.concurrent.CountDownLatch;

/**
 * The scanner's decoding thread. Each preview frame (16711890: arg1 = width, arg2 = height, obj =
 * the bytes) goes to the barcode, logo and Hcode decoders in turn until one of them sends a result
 * (16711891); when none does, 16711892 tells the scan screen to ask for the next frame. The barcode
 * library's in/out of range reports (16711893/16711894) are passed on to the scan screen, and
 * 16711896 ends the thread.
 */
public class DataThread extends Thread {

	private final Handler activityHandler;
	private final DecodeThread[] decoders;
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	public DataThread(WccApplication context, Handler activityHandler) {
		this.activityHandler = activityHandler;
		decoders = new DecodeThread[] {
				new BarcodeDecodeThread(context, this),
				new MatchDecodeThread(context, this),
				new HcodeDecodeThread(context, this) };
	}

	/**
	 * Waits until the thread's message loop is running.
	 */
	public Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
		}
		return handler;
	}

	Handler getActivityHandler() {
		return activityHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageConstant.BarcodeDecodeMsg.DECODE: // preview frame
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					break;
				case MessageConstant.BarcodeDecodeMsg.INRANGE: // in range
				case MessageConstant.BarcodeDecodeMsg.OUTRANGE: // out of range
					activityHandler.sendEmptyMessage(msg.what);
					break;
				case MessageConstant.BarcodeDecodeMsg.QUIT_DECODE: // quit
					Looper.myLooper().quit();
					break;
				default:
					break;
				}
			}
		};
		handlerReady.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		for (DecodeThread decoder : decoders) {
			try {
				if (decoder.decodeBy(data, width, height)) {
					return;
				}
			} catch (LinkageError e) {
				// a decoder whose native library is missing finds nothing; the others go on
				e.printStackTrace();
			}
		}
		activityHandler.sendEmptyMessage(MessageConstant.BarcodeDecodeMsg.DecodeFail);
	}
}
