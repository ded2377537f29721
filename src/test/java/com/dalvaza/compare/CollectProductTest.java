package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.WccConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Bookmark a product with the star of the product result and of its details; logged out, the star asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class CollectProductTest {

	/**
	 * Initialised with the test instance, when the runner already has the application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
	}

	@Test
	public void starCollectsOnTheResultAndUncollectsOnTheDetails() throws Exception {
		// the state the login leaves: 小李, who has not collected the tea
		WccConfigure.setUserId(app, "10002");
		WccConfigure.setUserPoints(app, "300");
		// Opens the tea's result page through Flow.product.
		WccCommodityActivity result = Flow.product(ProductKnowledgeTest.TEA);
		View star = result.findViewById(R.id.img_commodity_name_collect);
		// The star must be shown on the result page before it is tapped.
		assertEquals(View.VISIBLE, star.getVisibility());
		star.performClick();
		Flow.waitForToast("恭喜您！添加收藏成功");
		// The favourite list now holds the tea's id "1001".
		assertTrue(favorites().contains("1001"));

		// Tapping the name row opens the details page, whose star removes the same favourite.
		result.findViewById(R.id.commodity_name_layout).performClick();
		WccCommodityDetailActivity detail = Flow.follow(result);
		detail.findViewById(R.id.img_commoditydetail_collect).performClick();
		Flow.waitForToast("取消收藏成功！");
		assertTrue(!favorites().contains("1001"));
	}

	@Test
	public void starAsksForLoginWhenLoggedOut() {
		WccConfigure.setUserLoginOut(app);
		WccCommodityActivity result = Flow.product(ProductKnowledgeTest.TEA);
		result.findViewById(R.id.img_commodity_name_collect).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The login screen is started with need_back set to true.
		Intent login = Flow.started(result);
		assertEquals(WccLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("need_back", false));
	}

	private static String favorites() throws Exception {
		// The server's answer for user 10002, with its "favorite" object as one string, so callers
		// test for an id with contains.
		return ProductKnowledgeTest.answer("/user/goods?fid=10002&urid=10002").getJSONObject("favorite").toString();
	}
}
