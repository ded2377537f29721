package com.dalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaza.more.AboutWccActivity;
import com.dalvaza.more.FeedbackActivity;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.UserHistoryRecordActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** The start's update notice, the main tabs, the scan button, the options menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		StandInServer.start().publish("6.2.0", false);
		// update reminders off, as 稍后 on the update screen leaves them: a newer version is only announced
		WccConfigure.setAutoUpdate(RuntimeEnvironment.getApplication(), false);
		main = Flow.open(MainActivity.class, new Intent());
	}

	private String started() {
		return Flow.started(main).getComponent().getClassName();
	}

	@Test
	public void tabsSwitchAndTheUserTabAsksALoggedOutUserToLogIn() {
		// the start finds 6.2.0: a toast and the badge on 更多
		Flow.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("最新升级包"));
		ImageView more = main.findViewById(R.id.main_more).findViewById(R.id.imagetextview_image);
		assertEquals(R.drawable.home_more_new, shadowOf(more.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.main_history).performClick();
		assertTrue(UserHistoryRecordActivity.getInstance() != null);
		main.findViewById(R.id.main_more).performClick();
		assertEquals("更多", ((TextView) main.findViewById(R.id.MainTitle)).getText().toString());
		// back leaves a tab for home
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Flow.waitFor(() -> main.findViewById(R.id.SelectedCity).isShown());

		main.findViewById(R.id.main_usercenter).performClick();
		assertEquals(WccLoginActivity.class.getName(), started());
		main.findViewById(R.id.btn_scan).performClick();
		Intent scan = Flow.started(main);
		assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(0, scan.getIntExtra("ScanType", -1));
	}

	@Test
	public void menuEntriesOpenTheirScreensAndExitClosesTheApp() {
		shadowOf(main).clickMenuItem(Menu.FIRST + 0);
		Intent help = Flow.started(main);
		assertEquals(WccWebView.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/wcc_help.html", help.getStringExtra("webview_url"));
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertEquals(PreferencesActivity.class.getName(), started());
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		assertEquals(FeedbackActivity.class.getName(), started());
		shadowOf(main).clickMenuItem(Menu.FIRST + 3);
		assertEquals(UpdateVersionActivity.class.getName(), started());
		shadowOf(main).clickMenuItem(Menu.FIRST + 4);
		assertEquals(AboutWccActivity.class.getName(), started());

		shadowOf(main).clickMenuItem(Menu.FIRST + 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// one task at a time: the confirmation queues the app handler's "stop" that would end the process
		for (int i = 0; i < 100 && !main.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(main.isFinishing());
		assertTrue(((WccApplication) main.getApplication()).getAppStop());
		assertEquals("com.cydalia.service.action.DownLoadSERVICE",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		// the app's handler would now end the process: take the message back so the test JVM lives on
		assertTrue(WccApplication.getHandler().hasMessages(MessageConstant.StopDataService));
		WccApplication.getHandler().removeMessages(MessageConstant.StopDataService);
	}
}
