/*
 * Robolectric tests of a city coupon's detail screen and the merchant behind it, starting logged
 * out. openCoupon reaches the coupon from QRContentResultView given a coupon code and waits for
 * its title to load. The first test checks the shown coupon, its use screen with the server's code
 * image, sharing and collecting. Collecting first sends the user to login and then works once a
 * user id is set. The second opens user 10001's coupon through AccountActivityTest.myCoupons,
 * lists its stores, and checks a store's merchant details, its dial intent, its coupons and its
 * map intent.
 */
package com.dalvaza.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydalia.datacenter.WccConfigure;
import com.dalvaza.Flow;
import com.dalvaza.QRContentResultView;
import com.dalvaza.R;
import com.dalvaza.compare.WeiboSendActivity;
import com.dalvaza.map.WccMapActivity;
import com.dalvaza.user.AccountActivityTest;
import com.dalvaza.user.WccLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** A city coupon from a DingDing coupon QR (viewed, used, shared, collected), its stores and merchant details. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Every test starts logged out; the collect step depends on it to trigger the login path.
		WccConfigure.setUserLoginOut(app);
	}

	/** The QR result of a DingDing coupon code (a product lookup answered errorType 5) → "打开优惠券". */
	private static CouponDetailActivity openCoupon() {
		// These extras make the QR result screen treat the scan as a coupon code and offer to open
		// the coupon.
		QRContentResultView qr = Flow.open(QRContentResultView.class,
				new Intent().putExtra("errorTypeIs5", true).putExtra("scan_result", "[DD1000100001]"));
		Flow.waitFor(() -> Flow.texts(qr.getWindow().getDecorView()).contains("[打开优惠券]"));
		Flow.click(qr.getWindow().getDecorView(), "打开优惠券");
		CouponDetailActivity coupon = Flow.follow(qr);
		// A filled title marks the coupon as loaded from the server.
		Flow.waitFor(() -> ((TextView) coupon.findViewById(R.id.coupon_title)).getText().length() > 0);
		return coupon;
	}

	@Test
	public void couponIsShownUsedSharedAndCollectedAfterLogin() {
		CouponDetailActivity coupon = openCoupon();
		String shown = Flow.texts(coupon.getWindow().getDecorView());
		// (?s) lets .* cross the description's newline; the pattern pins merchant, offer, a day
		// count of any length, description with validity and a store count of 2.
		assertTrue(shown, shown.matches("(?s).*\\[家乐福\\]\\[满100减20\\]\\[\\[剩余\\d+天\\]\\]\\[购物满100元减20元，每人限用一次。\n"
				+ "有效期：2012-06-01 至 2030-12-31\\]\\[适用门店\\(2家\\)\\].*"));

		coupon.findViewById(R.id.rl_coupondetail_use).performClick();
		CouponUseActivity use = Flow.follow(coupon);
		// the code picture comes from the server
		Flow.waitFor(() -> use.findViewById(R.id.use_coupon_codeimg).getVisibility() == View.VISIBLE);
		assertEquals("[展示即可使用噢!]", Flow.texts(use.findViewById(R.id.use_coupon_codetitle)));

		coupon.findViewById(R.id.rl_coupondetail_share).performClick();
		Intent share = Flow.started(coupon);
		assertEquals(WeiboSendActivity.class.getName(), share.getComponent().getClassName());
		// The share text built for WeiboSendActivity names the merchant and offer.
		assertTrue(share.getStringExtra("weibo_content"), share.getStringExtra("weibo_content").contains("家乐福满100减20有优惠"));

		// collecting needs a login: the coupon opens the login screen and comes back to it
		coupon.findViewById(R.id.rl_coupondetail_pack).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = Flow.started(coupon);
		assertEquals(WccLoginActivity.class.getName(), login.getComponent().getClassName());
		// need_back asks the login screen to return to the coupon afterwards.
		assertTrue(login.getBooleanExtra("need_back", false));
		// the state a login of 小李 (13900000002) leaves: its user id
		WccConfigure.setUserId(app, "10002");

		coupon.findViewById(R.id.rl_coupondetail_pack).performClick();
		Flow.waitForToast("恭喜您！放入口袋成功");
		// the server keeps it
		coupon.findViewById(R.id.rl_coupondetail_pack).performClick();
		// The second collect is refused, since the server already holds the coupon for this user.
		Flow.waitForToast("您已经收藏了该优惠券！");
	}

	@Test
	public void storesOfTheCouponLeadToTheMerchant() {
		// 小王's coupon, from 我的 → 优惠
		Flow.freshDataProvider();
		WccConfigure.setUserId(app, "10001");
		ListView mine = AccountActivityTest.myCoupons("小王");
		Flow.tap(mine, "[满100减20]");
		CouponDetailActivity coupon = Flow.follow((Activity) mine.getContext());
		coupon.findViewById(R.id.rLayout_coupon_stores).performClick();
		CouponSupplierActivity stores = Flow.follow(coupon);
		ListView list = stores.findViewById(R.id.couponsupplier_list);
		// Exactly two stores, in this order.
		assertEquals("[家乐福徐汇店][家乐福浦东店]", Flow.texts(list));

		// Clicking the first store opens its merchant detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		VendorDetailActivity vendor = Flow.follow(stores);
		Flow.waitFor(() -> vendor.findViewById(R.id.MerchantLayout_bg).getVisibility() == View.VISIBLE);
		assertEquals("[家乐福徐汇店]", Flow.texts(vendor.findViewById(R.id.merchant_name)));
		// The merchant's level shows as a rating of exactly 4.
		assertEquals(4f, ((RatingBar) vendor.findViewById(R.id.ratingbar_merchant_level)).getRating(), 0);

		// its store information; the phone row dials
		vendor.findViewById(R.id.tv_wccmerchant_storeinfo).performClick();
		// The store tab lists address, hours, transport, website and phone as label and value
		// pairs.
		assertEquals("[地址：][上海市徐汇区示例路1号][营业时间：][08:00-22:00][交通：][地铁1号线徐家汇站][网址：][www.shopscan.example/store/101][电话：][021-64000001]",
				Flow.texts(vendor.findViewById(R.id.widget_layout_merchant_store)));
		vendor.findViewById(R.id.rL_merchantdetaile_store_phone).performClick();
		Intent dial = Flow.started(vendor);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone row starts a dial, not a call, with the number as a tel: URI.
		assertEquals("tel:021-64000001", dial.getDataString());

		// the merchant's coupons
		vendor.findViewById(R.id.tv_wccmerchant_favorable).performClick();
		ListView coupons = vendor.findViewById(R.id.merchant_favorable_list);
		// Rows appear only after the merchant's coupons load, so the test waits for adapter and
		// children both.
		Flow.waitFor(() -> coupons.getAdapter() != null && coupons.getChildCount() > 0);
		assertTrue(Flow.texts(coupons), Flow.texts(coupons).contains("满100减20"));

		vendor.findViewById(R.id.btn_merchant_map).performClick();
		Intent map = Flow.started(vendor);
		assertEquals(WccMapActivity.class.getName(), map.getComponent().getClassName());
		// The map is titled with the merchant's name rather than the store's.
		assertEquals("家乐福", map.getStringExtra("map_title"));
	}
}
