/*
 * Robolectric tests of MainActivity's user-center tab for the logged-in user 10001. They cover the
 * profile and logout, the collected and claimed goods lists, the activity feed, the monthly points
 * history and the coupon list. setUp starts StandInServer, resets the data provider through Flow
 * and stores the user id before any activity opens. userCenter then clicks the tab and waits until
 * the user's name is on screen. Screens launched from the center are taken up with Flow.follow and
 * checked through the intents Flow.started returns. userCenter and myCoupons are static because
 * the other user and vendor test classes reuse them.
 */
package com.dalvaza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.WccWebView;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.vendor.CouponDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * The user center (MainActivity tab 1) and the lists it opens. The user is
 * logged in as the login leaves it: user id 10001 (小王) in WccConfigure.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	/**
	 * Application context through which WccConfigure reads and writes the login state.
	 */
	private Application app;
	/**
	 * Set by openUserCenter; tests pass it to Flow.follow and Flow.started, since screens opened
	 * from the hosted user center are launched through MainActivity.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// Server and data provider are reset before any activity opens, so no cached data carries
		// over between tests.
		StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		// Storing the id first makes the user tab show the center rather than start
		// WccLoginActivity, as happens at the end of the logout test.
		WccConfigure.setUserId(app, "10001");
	}

	/** MainActivity's user tab, once it shows the logged-in user's name. */
	static MainActivity userCenter(String name) {
		MainActivity main = Flow.open(MainActivity.class, new Intent());
		main.findViewById(R.id.main_usercenter).performClick();
		// Flow.texts wraps each text in brackets, so matching "[name]" avoids hits on longer texts
		// that merely contain the name.
		Flow.waitFor(() -> Flow.texts(main.getWindow().getDecorView()).contains("[" + name + "]"));
		return main;
	}

	private AccountActivity openUserCenter() {
		main = userCenter("小王");
		// The tab hosts AccountActivity inside MainActivity, so the test reaches it through its
		// static getInstance rather than through an intent.
		return AccountActivity.getInstance();
	}

	@Test
	public void userCenterShowsTheProfileAndLogsOut() {
		AccountActivity account = openUserCenter();
		assertTrue(Flow.texts(main.getWindow().getDecorView()).contains("[上海市]"));

		account.findViewById(R.id.btn_account_quit).performClick();
		// Logout clears the login flag at once and finishes the hosted activity.
		assertFalse(WccConfigure.getIsUserLogin(app));
		assertTrue(account.isFinishing());
		// On the phone a hosted activity's finish() reaches the group; Robolectric's only marks it.
		main.finishFromChild(account);
		// Once the group handles the child's finish, the name leaves the screen; a further tab
		// click must then start WccLoginActivity.
		Flow.waitFor(() -> !Flow.texts(main.getWindow().getDecorView()).contains("[小王]"));
		main.findViewById(R.id.main_usercenter).performClick();
		assertEquals(WccLoginActivity.class.getName(), Flow.started(main).getComponent().getClassName());
	}

	@Test
	public void collectedAndClaimedGoodsOpenTheProductResult() {
		AccountActivity account = openUserCenter();
		account.findViewById(R.id.lLGoods).performClick();
		UserInfoGoodsActivity goods = Flow.follow(main);
		ListView collected = goods.findViewById(R.id.userdetailinfogoods_collectgoods_list);
		Flow.waitFor(() -> Flow.rows(collected).contains("[全麦面包 400g]"));

		goods.findViewById(R.id.tabbar_goods).findViewWithTag("1").performClick();
		ListView claimed = goods.findViewById(R.id.userdetailinfogoods_claimgoods_list);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.lL_userdetailinfogoods_claimgoods).getVisibility());
		assertTrue(Flow.rows(claimed).contains("[清香绿茶 500ml]"));

		Flow.tap(collected, "[全麦面包 400g]");
		Intent result = Flow.started(goods);
		assertEquals(WccCommodityActivity.class.getName(), result.getComponent().getClassName());
		// A goods row passes its product id to WccCommodityActivity as pkid_result; 1002 is the id
		// the server data pairs with the tapped row.
		assertEquals("1002", result.getStringExtra("pkid_result"));
	}

	@Test
	public void activityFeedOpensTheProductResult() {
		AccountActivity account = openUserCenter();
		account.findViewById(R.id.lLTrends).performClick();
		UserInfoTrendsActivity trends = Flow.follow(main);
		ViewGroup feed = trends.findViewById(R.id.lL_userdetailinfotrends_list);
		// The feed layout holds its ListView as first child, hence the cast of getChildAt(0).
		Flow.waitFor(() -> Flow.rows((ListView) feed.getChildAt(0)).contains("[扫描了清香绿茶 500ml]"));

		Flow.tap((ListView) feed.getChildAt(0), "[扫描了清香绿茶 500ml]");
		Intent result = Flow.started(trends);
		assertEquals(WccCommodityActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("1001", result.getStringExtra("pkid_result"));
	}

	@Test
	public void pointsHistoryListsMonthsAndOpensAMonth() {
		AccountActivity account = openUserCenter();
		account.findViewById(R.id.lLPoints).performClick();
		UserInfoPointActivity points = Flow.follow(main);
		ListView list = points.findViewById(R.id.userdetailinfopoint_list);
		// An exact match fixes both row count and order: one line per month, each with three
		// bracketed fields and a trailing newline.
		assertEquals("[2012-05][300][50]\n[2012-06][120][0]\n", Flow.rows(list));

		Flow.tap(list, "[2012-05]");
		Intent detail = Flow.started(points);
		assertEquals(WccWebView.class.getName(), detail.getComponent().getClassName());
		// The month detail is a web page whose query carries the user id and the chosen month.
		assertTrue(detail.getStringExtra("webview_url").contains("urid=10001&month=2012-05"));
	}

	/** The user center's coupon row opens the user's coupons, once they are loaded. */
	public static ListView myCoupons(String name) {
		MainActivity main = userCenter(name);
		AccountActivity.getInstance().findViewById(R.id.rL_account_welfare_favorable).performClick();
		UserInfoFavorableActivity coupons = Flow.follow(main);
		ListView list = coupons.findViewById(R.id.userdetailinfofavorable_list);
		// The test waits for an adapter rather than for rows, because a user with no coupons never
		// gets any rows to wait for.
		Flow.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void myCouponsListsTheCollectedCouponAndCancelsIt() {
		// 小李 has none: an empty list, no message
		WccConfigure.setUserId(app, "10002");
		// User 10002 has no coupons: the rows come back as an empty string and no toast appears.
		assertEquals("", Flow.rows(myCoupons("小李")));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		WccConfigure.setUserId(app, "10001");
		ListView list = myCoupons("小王");
		// The rows text is the failure message, so a mismatch shows what the list held.
		assertTrue(Flow.rows(list), Flow.rows(list).startsWith("[家乐福][满100减20][[剩余"));
		// a row opens the coupon itself, from the list just loaded
		Flow.tap(list, "[满100减20]");
		// The list's context is the coupons activity, which launched the detail screen.
		CouponDetailActivity coupon = Flow.follow((Activity) list.getContext());
		assertEquals("家乐福", ((TextView) coupon.findViewById(R.id.coupon_title)).getText().toString());
		// The first row's view is built straight from the adapter to press its cancel button;
		// after the success toast the list is empty again.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_userinfofavorable_item_cancle).performClick();
		Flow.waitForToast("取消收藏成功!");
		assertEquals("", Flow.rows(list));
	}
}
