package com.dalvaza;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.DataProvider;
import com.dalvaza.compare.WccCommodityActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: opens screens and follows the intents the app's own code starts, as the phone would. */
public final class Flow {

	private Flow() {
	}

	/** Creates, starts and resumes the activity for this intent (its component names the class). */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
				.setup().get();
	}

	/** The next activity that from started, waiting for worker threads; fails when none is started. */
	public static Intent started(Activity from) {
		final Activity a = from;
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the next activity that from started. */
	public static <T extends Activity> T follow(Activity from) {
		Intent next = started(from);
		assertNotNull(next.getComponent());
		return open(next);
	}

	/** Opens the main screen and clicks the home grid entry titled title; returns the screen it opens. */
	public static <T extends Activity> T home(String title) {
		Activity home = ((android.app.ActivityGroup) open(MainActivity.class, new Intent())).getLocalActivityManager()
				.getActivity("home");
		android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.home_items_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (texts(item).contains("[" + title + "]")) {
				grid.performItemClick(item, i, i);
				return follow(home);
			}
		}
		throw new AssertionError("no home entry " + title);
	}

	/** The product result as a history or search row opens it (no new scan), once its name shows. */
	public static WccCommodityActivity product(String barcode) {
		WccCommodityActivity result = open(WccCommodityActivity.class,
				new Intent().putExtra("scan_result", barcode).putExtra("RequireAction", 11469302));
		TextView name = result.findViewById(R.id.tv_commodity_name);
		waitFor(() -> name.getText().length() > 0);
		return result;
	}

	/** The phone's last fix, which the start reads (reset it in @After: HardWare keeps it). */
	public static void locateAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
	}

	/**
	 * Runs the main looper (worker threads answer through it) until cond holds, for at most 20 s; a
	 * condition that throws counts as not met yet.
	 */
	public static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 20000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.call()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in 20 s", last);
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Starts the data layer afresh, as a new process would: DataProvider is a singleton that keeps
	 * the application, and so the preferences (the logged-in user), of the first test in the JVM.
	 */
	public static void freshDataProvider() {
		try {
			Field instance = DataProvider.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of each row the adapter view's adapter makes, one line per row. */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(row == null ? "" : texts(row)).append('\n');
		}
		return sb.toString();
	}

	/** Taps the first row whose texts contain text, as the user would; returns the row's view. */
	public static View tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return row;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	/** The first visible list under frame, once it shows rows. */
	public static ListView shownList(View frame) {
		ListView[] found = new ListView[1];
		waitFor(() -> (found[0] = listWithRows(frame)) != null);
		return found[0];
	}

	private static ListView listWithRows(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			return a != null && a.getCount() > 0 ? (ListView) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listWithRows(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Clicks the first view under root showing text, or the nearest clickable view around it. */
	public static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The texts of the visible text views under v, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
