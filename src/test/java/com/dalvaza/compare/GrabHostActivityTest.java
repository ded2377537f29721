/*
 * A Robolectric test of taking over a product's owner role with points, reached from the product
 * details. A helper first sets the logged-in user id and points in WccConfigure. The first user's
 * grab succeeds, lowers that user's points and changes the owner the server reports. A second user
 * then tries at once and is refused, and the owner stays the same. The server is queried directly
 * to check its state after each attempt.
 */
package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.datacenter.WccConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * Take over the milk's owner role with points, from its details. Users are logged in with the state the
 * login leaves (WccConfigure user id and points); a second grab within 7 days is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabHostActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
	}

	@Test
	public void pointsBuyTheOwnerRoleOnceAWeek() throws Exception {
		GrabHostActivity grab = grabAs("10001", "1200");
		assertEquals("[示例官方]", Flow.texts(grab.findViewById(R.id.tv_grab_curhost)));
		assertEquals("[15积分]", Flow.texts(grab.findViewById(R.id.tv_grab_needpoint)));
		assertEquals("[1200积分]", Flow.texts(grab.findViewById(R.id.tv_grab_remainpoint)));
		grab.findViewById(R.id.btn_grabhost_grab).performClick();
		// the progress dialog first, then the result
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// A ProgressDialog is an AlertDialog too; the wait above skipped it, so this is the result
		// dialog.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜您成为纯牛奶 250ml的领主",
				((TextView) done.findViewById(android.R.id.message)).getText().toString());
		// 1200 points minus the 15 shown as the cost leaves the 1185 stored after the grab.
		assertEquals("1185", WccConfigure.getUserPoints(app));
		// The owner id the server reports for the product must now be the grabbing user's id.
		assertEquals("10001", ProductKnowledgeTest.answer("/search/detail?pkid=1005").getString("ownerid"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the result dialog closes the grab screen.
		Flow.waitFor(grab::isFinishing);

		// the new owner keeps the role for 7 days
		GrabHostActivity again = grabAs("10002", "300");
		assertEquals("[小王]", Flow.texts(again.findViewById(R.id.tv_grab_curhost)));
		again.findViewById(R.id.btn_grabhost_grab).performClick();
		Flow.waitForToast("该商品的认领期未满7天,请稍后再来抢领！");
		// The refused grab leaves the server's owner as the first user.
		assertEquals("10001", ProductKnowledgeTest.answer("/search/detail?pkid=1005").getString("ownerid"));
	}

	private GrabHostActivity grabAs(String user, String points) {
		WccConfigure.setUserId(app, user);
		WccConfigure.setUserPoints(app, points);
		// Each grab starts again from a new product result and details screen for the same
		// barcode.
		WccCommodityDetailActivity detail = ProductKnowledgeTest.detail("6950001112223");
		detail.findViewById(R.id.btn_commoditydetail_grab).performClick();
		return Flow.follow(detail);
	}
}
