/*
 * Drives DataThread directly with generated NV21 preview frames and checks the decode replies it
 * posts back to a handler that plays the scan screen. setUp opens the application's camera and
 * starts its preview before it creates the handler thread and DataThread. tearDown asks DataThread
 * to quit before it stops the preview and closes the driver. Replies are copied into a blocking
 * queue so the test thread can wait on them, and nextDecodeReply drops every reply that is not a
 * decode result.
 */
package com.dalvaza.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceView;

import com.cydalia.common.GcResult;
import com.cydalia.util.MessageConstant;
import com.dalvaza.WccApplication;
import com.google.zxing.BarcodeFormat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Preview frames go to the DataThread as the camera hands them over (16711890, width, height,
 * bytes); the scan screen's handler is a queue here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDecodeTest {

	/**
	 * Sent as the message arguments and used to build the frame, so the two always agree; a frame
	 * of this size holds 640*480*3/2 = 460800 bytes.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	/**
	 * Filled on the screen thread and drained on the test thread, so it has to be a thread-safe
	 * blocking queue.
	 */
	private final BlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
	private WccApplication app;
	private HandlerThread screen;
	private DataThread dataThread;

	@Before
	public void setUp() throws Exception {
		app = (WccApplication) RuntimeEnvironment.getApplication();
		app.getCamera().openDriver(new SurfaceView(app).getHolder(), "0");
		app.getCamera().startPreview();
		screen = new HandlerThread("scan-screen");
		screen.start();
		Handler screenHandler = new Handler(screen.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// once handleMessage returns and its fields could be cleared while it waits in the
				// queue.
				replies.add(Message.obtain(msg));
			}
		};
		dataThread = new DataThread(app, screenHandler);
		dataThread.start();
	}

	@After
	public void tearDown() throws Exception {
		// The quit request goes to DataThread's own handler, and join waits at most 5 s so a
		// thread that does not stop cannot hang the run.
		dataThread.getHandler().sendEmptyMessage(MessageConstant.BarcodeDecodeMsg.QUIT_DECODE);
		dataThread.join(5000);
		screen.quit();
		app.getCamera().stopPreview();
		app.getCamera().closeDriver();
	}

	@Test
	public void ean13InPreviewFrameIsDecodedToItsDigits() throws Exception {
		sendFrame(ScanJobsTest.frame(BarcodeFormat.EAN_13, "6925303773106", WIDTH, HEIGHT));

		Message reply = nextDecodeReply();
		assertEquals(MessageConstant.BarcodeDecodeMsg.DecodeSuccess, reply.what);
		assertEquals(11469202, reply.arg1);
		// The reply's obj is a DecodeThread.DecodeResult whose own obj is the GcResult; its type
		// must be 13, and its result bytes must turn back into the 13 digits that were drawn.
		GcResult result = (GcResult) ((DecodeThread.DecodeResult) reply.obj).obj;
		assertEquals(13, result.type);
		assertEquals("6925303773106", BarcodeScanActivity.convertDataToString(result.result));
	}

	@Test
	public void frameWithoutCodeAsksForNextFrame() throws Exception {
		sendFrame(ScanJobsTest.blankFrame(WIDTH, HEIGHT));

		assertEquals(MessageConstant.BarcodeDecodeMsg.DecodeFail, nextDecodeReply().what);
	}

	private void sendFrame(byte[] frame) {
		// Width travels in arg1, height in arg2 and the frame bytes in obj.
		dataThread.getHandler().obtainMessage(MessageConstant.BarcodeDecodeMsg.DECODE, WIDTH, HEIGHT, frame).sendToTarget();
	}

	/** Skips the in/out of range reports. */
	private Message nextDecodeReply() throws InterruptedException {
		while (true) {
			// Each wait is capped at 10 s, and a null poll fails with a message instead of
			// blocking forever.
			Message msg = replies.poll(10, TimeUnit.SECONDS);
			assertNotNull("no answer from the decoder", msg);
			// Only DecodeSuccess or DecodeFail ends the loop; any other reply is discarded and the
			// wait starts again.
			if (msg.what == MessageConstant.BarcodeDecodeMsg.DecodeSuccess || msg.what == MessageConstant.BarcodeDecodeMsg.DecodeFail) {
				return msg;
			}
		}
	}
}
