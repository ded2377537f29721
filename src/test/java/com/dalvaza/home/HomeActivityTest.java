/*
 * Builds MainActivity through Flow, takes the home activity embedded in it, and drives the home
 * grid and the banner as a user would. setUp starts StandInServer before opening the main screen,
 * because the banner test depends on notices the app requests at start. Each test taps a view,
 * then checks the Intent that home started next, which Flow.started returns. The grid test visits
 * every adapter position in order. The banner test waits for the first notice before it reads the
 * page being shown.
 */
package com.dalvaza.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;
import com.dalvaza.brand.BrandMainActivity;
import com.dalvaza.compare.CategoryActivity;
import com.dalvaza.compare.CompareActivity;
import com.dalvaza.compare.ExposureActivity;
import com.dalvaza.compare.ExpressInquiryActivity;
import com.dalvaza.more.CommonSoftwareActivity;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.supermarket.SupermarketMainActivity;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/** The home grid opens each feature; the banner shows the server's notices and opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

	/**
	 * home is looked up in the ActivityGroup's LocalActivityManager under the id "home", so its
	 * views are searched directly rather than through MainActivity.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// The server must be running before MainActivity opens, since the app asks for the home
		// notices while it starts.
		StandInServer.start();
		ActivityGroup main = Flow.open(MainActivity.class, new Intent());
		home = (HomeActivity) main.getLocalActivityManager().getActivity("home");
	}

	@Test
	public void eachGridEntryOpensItsScreen() {
		// Expected target for each grid position, in adapter order. Positions 0 and 1 both open
		// BarcodeScanActivity and differ only by their ScanType extra.
		Class<?>[] screens = { BarcodeScanActivity.class, BarcodeScanActivity.class, ExpressInquiryActivity.class,
				SupermarketMainActivity.class, BrandMainActivity.class, ExposureActivity.class, CategoryActivity.class,
				CompareActivity.class, CommonSoftwareActivity.class };
		GridView grid = (GridView) home.findViewById(R.id.home_items_view);
		// Matching counts mean every grid entry is clicked in the loop and none goes unchecked.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// A null convertView makes the adapter build a fresh row, so performItemClick gets a
			// real view for position i.
			View item = grid.getAdapter().getView(i, null, grid);
			grid.performItemClick(item, i, i);
			Intent next = Flow.started(home);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the two scanner entries carry ScanType: position 0 expects 1 and position 1
			// expects 2. A missing extra would read as the default 0 and fail.
			if (i < 2) {
				assertEquals(i + 1, next.getIntExtra("ScanType", 0));
			}
		}
	}

	@Test
	public void bannerShowsTheServerNoticeAndATapOpensIt() {
		// the app asks the server for the home notices at start; they reach the home banner
		final WccBannerBar banner = (WccBannerBar) home.findViewById(R.id.main_bannerbar);
		// Notices arrive asynchronously, so the test polls until the banner is visible and has a
		// first image.
		Flow.waitFor(() -> banner.isShown() && banner.getImgByIndex(0) != null);
		ViewFlipper pages = (ViewFlipper) banner.findViewById(R.id.banner_flipper);
		// The notice is read from the page the flipper currently displays, because that is the
		// page the tap opens.
		MediaInfo notice = (MediaInfo) banner.getImgByIndex(pages.getDisplayedChild());
		assertNotNull(notice.getWebSite());

		long t = SystemClock.uptimeMillis();
		// The tap is fed straight to the banner's detector as a down and an up at the same point,
		// 50 ms apart, with no movement.
		banner.detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Type "2" notices show a confirmation dialog first. Pressing its positive button lets
		// both types reach the same web view assertions.
		if ("2".equals(notice.getType())) {
			// a download link asks first
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		Intent web = Flow.started(home);
		assertEquals(WccWebView.class.getName(), web.getComponent().getClassName());
		// The web view must receive exactly the notice's own site, which was checked to be
		// non-null above.
		assertEquals(notice.getWebSite(), web.getStringExtra("webview_url"));
	}
}
