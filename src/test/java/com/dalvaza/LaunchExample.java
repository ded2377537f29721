package com.dalvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/**
 * The start: launches the manifest's launcher activity as the phone would, with the stand-in server,
 * answers the first-run notice, follows to MainActivity and prints and saves (target/start.png) its home screen.
 * Run: mvn -q test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		StandInServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvaza");
		Activity startup = Flow.open(launcher);
		System.out.println("shown: " + startup.getClass().getName());

		// the splash waits 2 s, then shows the notice from its own thread
		Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("notice: " + Flow.texts(notice.getWindow().getDecorView()));
		final View ok = notice.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.post(new Runnable() {
			public void run() {
				ok.performClick();
			}
		});

		Activity main = Flow.follow(startup);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("shown: " + main.getClass().getName());
		View root = main.getWindow().getDecorView();
		System.out.println("texts: " + Flow.texts(root));

		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
