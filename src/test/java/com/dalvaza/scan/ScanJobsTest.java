/*
 * End-to-end Robolectric tests of scanning: the scanner is opened from the main screen, its camera
 * preview callback is fed generated frames, codes are typed into the input screen, and the prices
 * screen that follows is checked along with its add button and the code that opens the network
 * test. blankFrame builds an NV21 buffer and frame draws a ZXing-encoded code into its luminance
 * plane; ScanDecodeTest reuses both. The helpers must run in the order openScanner, startPreview,
 * show, because the surface callbacks open the camera whose preview callback show invokes. Media
 * players created during a test are captured so the beep can be checked.
 */
package com.dalvaza.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.ImagesManager;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.HisenseActivity;
import com.dalvaza.nettest.NetTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/** Scanning with the camera, typing a code, the scanned product's prices, the net test. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/**
	 * JUnit makes a new instance for each test, so this list only holds players created during the
	 * current test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		StandInServer.start();
		// Every data source is given media info with a 150 ms duration, so a player the scanner
		// creates can be set up and started under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void cameraFramesAreDecodedAndProductCodesBeepAndOpenThePrices() throws Exception {
		final BarcodeScanActivity scanner = openScanner();
		final Camera camera = startPreview(scanner);
		// a QR code opens nothing in this build: the scanner asks for the next frame
		show(camera, BarcodeFormat.QR_CODE, "http://www.example.org/promo");
		// The EAN-13 frame is shown again on every poll until the scanner has started an activity,
		// so the result does not depend on which frame the decoder is waiting for.
		Flow.waitFor(() -> {
			show(camera, BarcodeFormat.EAN_13, "6901234567892");
			return shadowOf(scanner).peekNextStartedActivity() != null;
		});
		Intent next = Flow.started(scanner);

		assertEquals(HisenseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6901234567892", next.getStringExtra("scan_result"));
		assertEquals("EAN-13", next.getStringExtra("result_type"));
		// Exactly one player is expected, the beep, and it must have reached STARTED.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scannedProductShowsSupermarketPricesAndGoesToTheFoodList() throws Exception {
		// scan goes through the main screen and the camera, and Flow.open builds the prices screen
		// from the intent the scanner started.
		final HisenseActivity prices = Flow.open(scan(BarcodeFormat.EAN_13, "6901234567892"));
		final ListView malls = (ListView) prices.findViewById(R.id.lv_hisense_content);
		Flow.waitFor(() -> malls.getAdapter() != null && malls.getAdapter().getCount() > 0);
		// populateItems lays out the adapter's rows, which is needed before getChildAt can return
		// them.
		shadowOf(malls).populateItems();
		assertEquals("清香绿茶 500ml", ((TextView) prices.findViewById(R.id.tv_hisense_name)).getText().toString());
		assertEquals("[家乐福][￥2.99]", Flow.texts(malls.getChildAt(0)));
		assertEquals("[世纪联华][￥3.50]", Flow.texts(malls.getChildAt(1)));

		prices.findViewById(R.id.btn_add).performClick();
		// The add button's broadcast is the most recent one recorded, so the last element is read.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent food = sent.get(sent.size() - 1);
		assertEquals("com.cydalia.hisense.food", food.getAction());
		assertEquals("清香绿茶 500ml", food.getStringExtra("result"));
		assertEquals("6901234567892", food.getStringExtra("barcode"));
		assertEquals("EAN-13", food.getStringExtra("type"));
		assertTrue(prices.isFinishing());
	}

	/** Codes of the built-in demo table are shown without asking the server, and cannot be added. */
	@Test
	public void demoCodeShowsItsBuiltInPrice() throws Exception {
		HisenseActivity prices = Flow.open(scan(BarcodeFormat.EAN_13, "5449000134059"));
		ListView malls = (ListView) prices.findViewById(R.id.lv_hisense_content);
		Flow.waitFor(() -> malls.getAdapter() != null && malls.getAdapter().getCount() > 0);
		shadowOf(malls).populateItems();
		assertEquals("Coca cole Coke-zero 0,5L", ((TextView) prices.findViewById(R.id.tv_hisense_name)).getText().toString());
		assertEquals("[EDEKA][€0.99]", Flow.texts(malls.getChildAt(0)));
		// Demo codes hide the add button.
		assertEquals(View.GONE, prices.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void typedCodeIsCheckedLookedUpAndOfferedNextTime() throws Exception {
		BarcodeScanActivity scanner = openScanner();
		scanner.findViewById(R.id.btn_input).performClick();
		Intent toInput = Flow.started(scanner);
		BarcodeInputActivity input = Flow.open(toInput);

		// Five digits fits none of the lengths the default format accepts, so the input screen
		// stays open and shows the length toast.
		type(input, "12345");
		assertEquals("对应条码格式输入长度有误！请检查~", ShadowToast.getTextOfLatestToast());
		// a refused 12-character entry leaves the format as chosen: "69" is still too short
		type(input, "69411223344x");
		type(input, "69");
		assertEquals("对应条码格式输入长度有误！请检查~", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		// Thirteen digits are accepted and the input sets RESULT_OK. receiveResult then hands that
		// result back to the scanner, which must start the prices screen with the same code.
		type(input, "6923456789012");
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		shadowOf(scanner).receiveResult(toInput, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		Intent next = Flow.started(scanner);
		assertEquals(HisenseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6923456789012", next.getStringExtra("scan_result"));

		// A fresh input screen is opened, and its autocomplete adapter must now list the code
		// accepted above.
		AutoCompleteTextView again = (AutoCompleteTextView) Flow.open(BarcodeInputActivity.class, new Intent()).findViewById(R.id.input);
		boolean offered = false;
		// Every adapter item is checked, and |= keeps offered true once any item matches.
		for (int i = 0; i < again.getAdapter().getCount(); i++) {
			offered |= "6923456789012".equals(again.getAdapter().getItem(i));
		}
		assertTrue(offered);
	}

	/** The three formats (ScanType 1, 3, 2 preselect them) and what each refuses. */
	@Test
	public void inputFormatsCheckLengthAndCharacters() {
		// ScanType 1 accepts 8 digits as EAN-8 and 12 as UPC-12. It refuses 7 digits on length and
		// "69012a45" on characters.
		assertEquals("EAN-8", typed(1, "69012345"));
		assertEquals("UPC-12", typed(1, "012345678905"));
		assertEquals("对应条码格式输入长度有误！请检查~", typed(1, "1234567"));
		assertEquals("目前输入条码只接受数字！请检查~", typed(1, "69012a45"));
		// ScanType 3 takes 12 letters and digits as MAN_INPUT. It refuses 6 characters on length
		// and a hyphen on characters.
		assertEquals("MAN_INPUT", typed(3, "SF1000000001"));
		assertEquals("对应条码格式输入长度有误！请检查~", typed(3, "SF1234"));
		assertEquals("目前输入条码只接受数字或字母！请检查~", typed(3, "SF-1000000"));
		// ScanType 2 takes 9 digits as WEPC and refuses 8; empty text gets the barinput_empty
		// string instead of the length toast.
		assertEquals("WEPC", typed(2, "100000001"));
		assertEquals("对应条码格式输入长度有误！请检查~", typed(2, "10000001"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.barinput_empty), typed(2, ""));
	}

	@Test
	public void code667788OpensTheNetworkTest() throws Exception {
		BarcodeScanActivity scanner = openScanner();
		scanner.findViewById(R.id.btn_input).performClick();
		BarcodeInputActivity input = Flow.follow(scanner);

		// "667788" is not looked up as a code: the input screen opens NetTestActivity instead.
		type(input, "667788");
		final NetTestActivity test = Flow.follow(input);

		Flow.waitFor(() -> Flow.texts(test.findViewById(R.id.tv_nettest_result)).contains("连接成功"));
		assertTrue(Flow.texts(test.findViewById(R.id.tv_nettest_network)).contains("网络状态：可用"));
	}

	@Test
	public void aPictureTurnedByNoDegreesStaysUsable() {
		Bitmap icon = ImagesManager.decodeResource(RuntimeEnvironment.getApplication(), R.drawable.scan_info);
		// Rotating by 0 degrees must return a bitmap that is not recycled.
		assertFalse(ImagesManager.Rotate(icon, 0f).isRecycled());
	}

	/** The result type a typed code comes back with, or the toast that refused it. */
	private static String typed(int scanType, String text) {
		// The toasts are cleared first, so the latest toast can only come from this call.
		ShadowToast.reset();
		BarcodeInputActivity input = Flow.open(BarcodeInputActivity.class, new Intent().putExtra("ScanType", scanType));
		type(input, text);
		// A finishing input screen means the code was accepted, so its result_type is returned;
		// otherwise the refusal toast is returned.
		if (input.isFinishing()) {
			return shadowOf(input).getResultIntent().getStringExtra("result_type");
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(BarcodeInputActivity input, String text) {
		// Pending main-looper work is run before the text is set, so the screen has settled before
		// each entry.
		shadowOf(Looper.getMainLooper()).idle();
		((AutoCompleteTextView) input.findViewById(R.id.input)).setText(text);
		input.findViewById(R.id.compare).performClick();
	}

	static BarcodeScanActivity openScanner() {
		// The scanner is reached through the main screen's scan button, so it gets the same intent
		// MainActivity sends.
		MainActivity main = Flow.open(MainActivity.class, new Intent());
		main.findViewById(R.id.btn_scan).performClick();
		return Flow.follow(main);
	}

	/** Opens the scanner from the main screen's scan button, shows the camera a frame holding the code, returns the screen it opens. */
	public static Intent scan(BarcodeFormat format, String code) throws Exception {
		BarcodeScanActivity scanner = openScanner();
		show(startPreview(scanner), format, code);
		return Flow.started(scanner);
	}

	/** The preview surface comes up, so the scanner opens the camera and waits for a frame. */
	private static Camera startPreview(BarcodeScanActivity scanner) {
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// Robolectric's fake holder does not create a surface by itself, so surfaceCreated is
		// called on every registered callback by hand.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
		// The private field "camera" of the application's camera wrapper is read by reflection to
		// reach the Camera whose shadow can invoke the preview callback.
		return ReflectionHelpers.getField(app.getCamera(), "camera");
	}

	private static void show(Camera camera, BarcodeFormat format, String code) throws Exception {
		// The frame is sized to the camera's own preview size, so its byte count matches what the
		// scanner expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(format, code, size.width, size.height));
	}

	/** An NV21 frame: light grey Y plane, neutral chroma. */
	static byte[] blankFrame(int width, int height) {
		// NV21 stores a full Y plane of width*height bytes followed by interleaved chroma of half
		// that size; for 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Y = 200 makes a light grey picture, and 128 is zero chroma, so the frame carries no
		// colour.
		Arrays.fill(frame, 0, width * height, (byte) 200);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}

	/** A blank frame with the code dark in the middle of the Y plane. */
	static byte[] frame(BarcodeFormat format, String code, int width, int height) throws Exception {
		byte[] frame = blankFrame(width, height);
		// The code is encoded into a box half the frame's width and a quarter of its height,
		// 320x120 for 640x480. The writer may return a larger matrix if the code needs more room.
		BitMatrix matrix = new MultiFormatWriter().encode(code, format, width / 2, height / 4);
		// The matrix is centred: for 640x480 with a 320x120 matrix, left = (640-320)/2 = 160 and
		// top = (480-120)/2 = 180.
		int left = (width - matrix.getWidth()) / 2;
		int top = (height - matrix.getHeight()) / 2;
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Only the Y plane is written: set modules become 30, dark against 200, and
					// the chroma stays neutral.
					frame[(top + y) * width + left + x] = (byte) 30;
				}
			}
		}
		return frame;
	}
}
