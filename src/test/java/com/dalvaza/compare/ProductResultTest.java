/*
 * Robolectric tests of the product result screen and where it leads: history rows that open found,
 * unknown and business-card codes, the product details and their SMS share, nearby store prices
 * ordered by distance and shown on a map, an online mall's buy link, and a store's details and
 * map. Screens are opened through Flow, and each check reads the intent a screen started. Two
 * static helpers are shared with other tests: locatePhoneAt gives the app a position and city, and
 * rowText finds a list row by its text.
 */
package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.QRContentResultView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.map.WccMapActivity;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.dalvaza.user.UserHistoryRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** The product result with prices by mall and city, its details, nearby and chain store prices, store details. */
@RunWith(RobolectricTestRunner.class)
public class ProductResultTest {

	private WccApplication app;

	@Before
	public void setUp() {
		StandInServer.start();
		// The application is cast to the app's own class to reach its data provider and hardware
		// helper.
		app = (WccApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void scanHistoryRowsOpenFoundNotFoundAndBusinessCardResults() throws Exception {
		// what scanning leaves behind: each code looked up once with the scan action
		app.getDataProvider().getBarcodeInfo("MECARD:N:王小明;ORG:示例科技;TEL:13800000003;EMAIL:wang@example.org;;", "QR_CODE", "", 11469301);
		app.getDataProvider().getBarcodeInfo("6900000000021", "EAN-13", "", 11469301);
		app.getDataProvider().getBarcodeInfo("6901234567892", "EAN-13", "", 11469301);

		final UserHistoryRecordActivity history = Flow.open(UserHistoryRecordActivity.class, new Intent());
		// The history opens on the tab whose list is the frame's first child, and the three
		// lookups above appear as its rows.
		ListView rows = (ListView) ((ViewGroup) history.findViewById(R.id.fL_userhistoryrecord_contents)).getChildAt(0);

		// Tapping a row makes the history start the result activity, and that intent is then
		// opened as a real activity.
		Flow.tap(rows, "清香绿茶 500ml");
		final WccCommodityActivity found = Flow.open(Flow.started(history));
		// Mall prices arrive after the activity starts, so the test waits for at least one row.
		Flow.waitFor(() -> ((ListView) found.findViewById(R.id.commodityprice_list)).getCount() > 0);
		final ListView malls = (ListView) found.findViewById(R.id.commodityprice_list);
		assertEquals("商品结果", ((TextView) found.findViewById(R.id.tv_commodity_titlename)).getText().toString());
		assertEquals("清香绿茶 500ml", ((TextView) found.findViewById(R.id.tv_commodity_name)).getText().toString());
		assertEquals("[家乐福][￥2.99]", rowText(malls, "家乐福"));
		// Tapping a city row loads that city's malls into the same list, so the test waits for a
		// new row.
		Flow.tap(malls, "北京市");
		Flow.waitFor(() -> rowText(malls, "沃尔玛") != null);
		assertEquals("[沃尔玛][￥3.30]", rowText(malls, "沃尔玛"));

		Flow.tap(rows, "6900000000021");
		final WccCommodityActivity missing = Flow.open(Flow.started(history));
		Flow.waitFor(() -> missing.findViewById(R.id.commodity_bottom_layout_nomanufacturer).getVisibility() == View.VISIBLE);
		// The message masks the middle of the code: the 13 digits 6900000000021 show as their
		// first three, six stars and their last four.
		assertEquals("690******0021未找到相关数据", ((TextView) missing.findViewById(R.id.tv_commodity_barcode_nomanufacturer)).getText().toString());

		Flow.tap(rows, "MECARD:");
		WccCommodityActivity card = Flow.open(Flow.started(history));
		// A business-card code opens the result screen, which in turn starts the QR content screen
		// with the raw text in scan_result.
		Intent qr = Flow.started(card);
		assertEquals(QRContentResultView.class.getName(), qr.getComponent().getClassName());
		assertTrue(qr.getStringExtra("scan_result").contains("N:王小明"));
	}

	@Test
	public void productDetailsAreShownAndShared() throws Exception {
		final WccCommodityDetailActivity detail = ProductKnowledgeTest.detail("6901234567892");
		// The detail fields load after the activity opens, so the test waits for the maker's name
		// before checking all the attributes.
		Flow.waitFor(() -> Flow.texts(detail.getWindow().getDecorView()).contains("示例饮料有限公司"));
		String shown = Flow.texts(detail.getWindow().getDecorView());
		for (String attribute : new String[] {"[清香绿茶 500ml]", "[小王]", "[QS310001]", "[沪卫食证字(示例)第001号]", "[2012年饮料抽检]"}) {
			assertTrue(shown, shown.contains(attribute));
		}

		detail.findViewById(R.id.itv_commoditydetail_share).performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(share).clickOnItem(2); // 短信分享
		Intent sms = Flow.started(detail);
		// The SMS intent has the MMS/SMS directory type and carries its text in sms_body, which
		// quotes the product name.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("「清香绿茶 500ml」"));
	}

	@Test
	public void nearbyStorePricesNearestFirstAndOnTheMap() throws Exception {
		locatePhoneAt(31.1890, 121.4380, "上海市"); // by the Xuhui store
		final WccCommodityActivity result = Flow.product("6901234567892");
		// the nearby prices are fetched in the background; until then a toast asks to wait
		Flow.waitFor(() -> {
			// The click is repeated on each poll: until the background fetch ends it only shows a
			// toast and starts nothing.
			result.findViewById(R.id.itv_commodity_nearby).performClick();
			// peekNextStartedActivity leaves the intent in place, so Flow.follow can still take it
			// below.
			return shadowOf(result).peekNextStartedActivity() != null;
		});
		final NearbyPriceActivity nearby = Flow.follow(result);
		ListView stores = (ListView) nearby.findViewById(R.id.nearbyprice_storeinfo_list);
		// populateItems lays out the adapter's rows as children, so getChildAt can read them.
		shadowOf(stores).populateItems();
		// Rows are ordered by distance from the set position, nearest first: 146米, then 5.9千米,
		// then 10.7千米.
		assertEquals("[家乐福-家乐福徐汇店][￥2.99][146米][纠错]", Flow.texts(stores.getChildAt(0)));
		assertEquals("[世纪联华-世纪联华人民广场店][￥3.50][5.9千米][纠错]", Flow.texts(stores.getChildAt(1)));
		assertEquals("[家乐福-家乐福浦东店][￥3.10][10.7千米][纠错]", Flow.texts(stores.getChildAt(2)));

		nearby.findViewById(R.id.btn_nearbyprice_map).performClick();
		WccMapActivity map = Flow.follow(nearby);
		final MapView mapView = (MapView) map.findViewById(R.id.wcc_map);
		Flow.waitFor(() -> !mapView.getOverlays().isEmpty());
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		// Four markers: the phone's own position first, titled 我在这, then the stores, with the
		// list's second store at index 2.
		assertEquals(4, markers.size());
		assertEquals("我在这", markers.getItem(0).getTitle());
		assertEquals("世纪联华", markers.getItem(2).getTitle());
		// Latitudes are in millionths of a degree, so 31232000 is 31.232°.
		assertEquals(31232000, markers.getItem(2).getPoint().getLatitudeE6());
	}

	@Test
	public void onlineMallPriceLeadsToBuyingIt() throws Exception {
		WccCommodityActivity result = Flow.product("6901234567892");
		ListView malls = (ListView) result.findViewById(R.id.commodityprice_list);
		Flow.tap(malls, "云购商城");
		final StorePriceActivity chain = Flow.follow(result);
		ListView stores = (ListView) chain.findViewById(R.id.storeprice_substoreinfo_list);
		// For an online mall the row's button reads 购买 instead of 纠错, although it keeps the same
		// view id.
		assertEquals("[云购商城网上商城][￥2.80][购买]", rowText(stores, "云购商城"));
		// the buy link is resolved by the server: an app link, its installer and the wap page
		stores.getChildAt(0).findViewById(R.id.btn_substore_changeprice).performClick();
		// The buy link is resolved by the server before the dialog shows, so the test waits until
		// the latest dialog is the store screen's own dialog.
		Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StorePriceActivity.MyDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.btn_mydialog_towap).performClick();
		// The wap choice opens the link in the web view's webview_url extra.
		assertEquals("http://m.yungou.example/item/1001", Flow.started(chain).getStringExtra("webview_url"));
	}

	@Test
	public void storeDetailsAndItsMap() throws Exception {
		WccCommodityActivity result = Flow.product("6901234567892");
		ListView malls = (ListView) result.findViewById(R.id.commodityprice_list);
		Flow.tap(malls, "家乐福");
		StorePriceActivity chain = Flow.follow(result);
		ListView stores = (ListView) chain.findViewById(R.id.storeprice_substoreinfo_list);
		Flow.tap(stores, "徐汇店");
		final BusinessInfomationActivity store = Flow.follow(chain);
		// The store details arrive from the server and are added as child rows of the detail
		// layout.
		Flow.waitFor(() -> ((ViewGroup) store.findViewById(R.id.lL_info_detail)).getChildCount() > 0);
		assertEquals("[地址上海市徐汇区示例路1号][电话021-64000001][网址http://www.shopscan.example/store/101]",
				Flow.texts(store.findViewById(R.id.lL_info_detail)));
		((ViewGroup) store.findViewById(R.id.lL_info_detail)).getChildAt(4).performClick(); // the web address row
		// The store's address opens in the in-app web view.
		assertEquals("http://www.shopscan.example/store/101", Flow.started(store).getStringExtra("webview_url"));
		store.findViewById(R.id.btn_businessinfomation_map).performClick();
		WccMapActivity map = Flow.follow(store);
		final MapView mapView = (MapView) map.findViewById(R.id.wcc_map);
		Flow.waitFor(() -> !mapView.getOverlays().isEmpty());
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		// Two markers, with the store at index 1; its point in millionths of a degree is 31.188°,
		// 121.437°.
		assertEquals(2, markers.size());
		assertEquals("家乐福", markers.getItem(1).getTitle());
		assertEquals(31188000, markers.getItem(1).getPoint().getLatitudeE6());
		assertEquals(121437000, markers.getItem(1).getPoint().getLongitudeE6());
	}

	/** The phone has a fix at lat, lng in city; the app looks up where it is as it does after its start. */
	static void locatePhoneAt(final double lat, double lng, final String city) {
		final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
		// This only sets the device fix; the app still has to look it up.
		Flow.locateAt(lat, lng);
		Flow.waitFor(() -> {
			// The app's location lookup runs again on every poll, until both the position and the
			// city it resolves match.
			app.getHardware().startLocationRunnable(app);
			// The latitude is compared with == because the fix was set from this same double, so
			// an exact match is expected.
			return app.getHardware().getCurLocation() != null && app.getHardware().getCurLocation().getLatitude() == lat
					&& city.equals(app.getHardware().getLocationCity());
		});
	}

	static String rowText(ListView list, String text) {
		// Returns the first laid-out row whose text contains the string, or null when none does;
		// callers wait on a non-null result to see rows arrive.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Flow.texts(list.getChildAt(i)).contains(text)) {
				return Flow.texts(list.getChildAt(i));
			}
		}
		return null;
	}
}
