/*
 * Launches the manifest's launcher activity as the phone would and checks two stored behaviours of
 * the splash. One is the first-run notice, remembered under a preference key once its box is
 * ticked. The other is the festival image, shown only while today lies between the stored start
 * and end days.
 */
package com.dalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cydalia.util.VeDate;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** The splash, its festival image window, and the first-run notice shown once per key. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StandInServer.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvaza");
	}

	@Test
	public void noticeIsShownOnceThenTheSplashLeadsStraightToMain() {
		StartupActivity first = Flow.open(launcher());
		// A one-element array lets the anonymous callable hand the dialog it found back to the
		// test.
		final AlertDialog[] notice = new AlertDialog[1];
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				notice[0] = (AlertDialog) ShadowDialog.getLatestDialog();
				return notice[0] != null && notice[0].getButton(AlertDialog.BUTTON_POSITIVE) != null;
			}
		});
		final CheckBox again = (CheckBox) notice[0].findViewById(R.id.checkbox);
		final View ok = notice[0].getButton(AlertDialog.BUTTON_POSITIVE);
		// the notice lives on the splash thread's looper: answer it there
		ok.post(new Runnable() {
			public void run() {
				again.setChecked(true);
				ok.performClick();
			}
		});
		assertEquals(MainActivity.class.getName(), Flow.started(first).getComponent().getClassName());
		// Ticking the box before confirming stores true under this key, which lets the next launch
		// skip the notice.
		assertTrue(prefs.getBoolean("fee_checked6.1.0", false));

		StartupActivity second = Flow.open(launcher());
		assertEquals(MainActivity.class.getName(), Flow.started(second).getComponent().getClassName());
		// The second launch created no newer dialog: the latest one is still the first run's
		// notice.
		assertSame(notice[0], ShadowDialog.getLatestDialog());
	}

	@Test
	public void festivalImageShowsInsideItsWindowAndIsDroppedAfterIt() {
		// 86400000 ms is one day, so the window runs from yesterday to tomorrow and today falls
		// inside it.
		prefs.edit().putString("flash_start", VeDate.getDay(System.currentTimeMillis() - 86400000L))
				.putString("flash_end", VeDate.getDay(System.currentTimeMillis() + 86400000L))
				.putString("flash_url", "http://img.shopscan.example/img/boot.png").commit();
		StartupActivity shown = Flow.open(launcher());
		assertTrue(((ImageView) shown.findViewById(R.id.startup)).getDrawable() instanceof BitmapDrawable);

		// Moving the end to yesterday closes the window; the splash then shows no loaded image and
		// clears the stored address.
		prefs.edit().putString("flash_end", VeDate.getDay(System.currentTimeMillis() - 86400000L)).commit();
		StartupActivity expired = Flow.open(launcher());
		assertFalse(((ImageView) expired.findViewById(R.id.startup)).getDrawable() instanceof BitmapDrawable);
		assertEquals("", prefs.getString("flash_url", null));
	}
}
