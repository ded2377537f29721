/*
 * Drives the settings screen the way a user reaches it, from the more screen, and checks through
 * WccConfigure that each flipped switch and the camera pick are stored where the app reads them.
 * Every change goes through the local click helper, so it passes through the list's own click
 * handling rather than being set directly. The cache part writes a file into the images directory,
 * confirms the clear dialog and waits for the success toast before checking that the file is gone.
 */
package com.dalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;
import com.dalvaza.more.MoreActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/** Settings: each switch the user flips reaches the code that reads it; clearing the cache deletes cached images. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void settingsReachTheirReadersAndCacheIsCleared() throws Exception {
		MoreActivity more = Flow.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.moreinfo_setting).performClick();
		PreferencesActivity prefs = Flow.follow(more);

		// every switch flipped from its default
		for (String key : new String[] {"PrefNoticeItem", "PrefAdvertItem", "Wifi_PrefShowImage", "Gprs_PrefShowImage",
				"PrefInfoSound", "PrefVibrate", "PrefGoogle", "PrefAutoVoice", "PrefAutoUpdate"}) {
			// Each key is clicked once, so a key listed twice would flip back to its default;
			// after the single flip, sound and auto-update read off while vibrate and Google read
			// on.
			click(prefs, key);
		}
		assertEquals("不显示公告栏", prefs.findPreference("PrefNoticeItem").getSummary());
		assertFalse(WccConfigure.getIsShowNotice(app));
		assertFalse(WccConfigure.getIsShowAdvert(app));
		assertFalse(WccConfigure.getIsPlayBeep(app));
		assertTrue(WccConfigure.getIsVibrate(app));
		assertTrue(WccConfigure.getIsGoogle(app));
		assertFalse(WccConfigure.isAutoVoice(app));
		assertFalse(WccConfigure.getAutoUpdate(app));
		assertEquals("显示图片列表", prefs.findPreference("Gprs_PrefShowImage").getSummary());

		click(prefs, "PrefCameraSelect");
		AlertDialog cameras = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the camera list is stored as the string "1" and summarised as the front
		// camera.
		shadowOf(cameras).clickOnItem(1);
		cameras.dismiss(); // the pick closes the list on the phone; Robolectric's shadow leaves it open
		ShadowLooper.idleMainLooper();
		assertEquals("前置摄像头", prefs.findPreference("PrefCameraSelect").getSummary());
		assertEquals("1", WccConfigure.getCameraSelect(app));

		File cached = new File(FileManager.getExImagesPath(), "cached.png");
		new FileOutputStream(cached).close();
		cached.setLastModified(System.currentTimeMillis() - 1000);
		click(prefs, "PrefClearCache");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitForToast("清除缓存成功!");
		assertFalse(cached.exists());
	}

	/**
	 * Walks every adapter position because preference rows are not views until getView builds
	 * them. The built row, the position and the position again as id go to performItemClick. A key
	 * that is not on the screen fails the test instead of passing silently.
	 */
	private static void click(PreferencesActivity prefs, String key) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
