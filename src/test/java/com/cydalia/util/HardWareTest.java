package com.cydalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs with the plain platform Application, so the app's own application class does not start for
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardWareTest {

	/**
	 * Tests HardWare, a per-application singleton that passes messages to registered handlers and
	 * reports the active network. setUp destroys the instance and takes a new one, so handlers
	 * from other tests are gone. Handlers from recorder post to the main looper, so each check
	 * idles that looper before reading received. The network checks set the shadow
	 * ConnectivityManager's active network and then query HardWare.
	 */
	private Context app;
	private HardWare hardware;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Destroy followed by getInstance gives a new instance, which drops any handler registered
		// earlier.
		HardWare.getInstance(app).Destroy();
		hardware = HardWare.getInstance(app);
	}

	private Handler recorder(final String name) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each entry is name:what, with =obj added when an object is sent, so assertions
				// can tell which handler got which message.
				received.add(name + ":" + msg.what + (msg.obj == null ? "" : "=" + msg.obj));
			}
		};
	}

	@Test
	public void messagesReachEveryRegisteredHandler() {
		// Handlers are registered under ids; UnRegisterHandler(1) later removes only "a".
		hardware.RegisterHandler(recorder("a"), 1);
		hardware.RegisterHandler(recorder("b"), 2);
		hardware.sendMessage(MessageConstant.CityChanged);
		hardware.sendMessage(MessageConstant.MainMessage.FinishActivity, "wccwebview_finish");
		shadowOf(Looper.getMainLooper()).idle();
		// Two handlers times two messages gives four entries.
		assertEquals(4, received.size());
		assertTrue(received.contains("a:16711681"));
		assertTrue(received.contains("b:16721581=wccwebview_finish"));

		received.clear();
		hardware.UnRegisterHandler(1);
		hardware.sendMessage(MessageConstant.CityChanged);
		// The static form sends what, two ints and obj to the one given handler. A null handler
		// sends nothing and does not throw, so only b and c appear.
		HardWare.sendMessage(recorder("c"), MessageConstant.SearchFinished, 5, 0, "data");
		HardWare.sendMessage(null, MessageConstant.SHOW_DIALOG);
		shadowOf(Looper.getMainLooper()).idle();
		// b's message was sent before c's, so the entries keep that order.
		assertEquals("[b:16711681, c:16711683=data]", received.toString());
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, HardWare.getNetType());
		// The static flag agrees with the type once getNetType has been called.
		assertTrue(HardWare.isWiFi);
		assertEquals(3, hardware.getCurNetworkType(app));

		// on a mobile network WccHttpClient asks for gzip
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_MOBILE, HardWare.getNetType());
		assertFalse(HardWare.isWiFi);
		assertTrue(HardWare.isNetworkAvailable(app));

		// A null active network counts as unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(HardWare.isNetworkAvailable(app));
		assertEquals(2, hardware.getCurNetworkType(app));
	}
}
