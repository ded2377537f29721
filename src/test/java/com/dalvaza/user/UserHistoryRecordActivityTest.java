/*
 * A Robolectric test of MainActivity's history tab. setUp fills the history through the app's own
 * data layer: two barcode lookups, a parcel query and a keyword search run through a
 * CommoditySheetAgent with action 19. The test opens the tab and switches its three lists through
 * the tab bar, with shown() reading the current list. Each kind of row starts its own screen with
 * its own extra. Edit mode then deletes a checked scan, and the deletion is checked both on screen
 * and in DataBaseHelper's stored scans.
 */
package com.dalvaza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.CommoditySheetAgent;
import com.cydalia.util.WccMapCache;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;
import com.dalvaza.compare.LogisticsDetailActivity;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.search.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * MainActivity's history tab lists scans, searches and parcel queries; a row re-opens its
 * screen and edit mode deletes the checked rows. The history is what the app's data layer stores:
 * two barcode lookups, a parcel query and a keyword search, made as the scanner, the express and
 * the search screens make them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHistoryRecordActivityTest {

	/**
	 * Application context through which DataProvider and DataBaseHelper record and read the
	 * history.
	 */
	private Application app;
	private MainActivity main;
	/**
	 * Set once the history tab has opened; shown() and tab() both read it, so they only work after
	 * that.
	 */
	private UserHistoryRecordActivity history;

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		// Each lookup is stored as a scan; the second, 6950001112223, is the one deleted at the
		// end.
		DataProvider.getInstance(app).getBarcodeInfo("6923456789012", "EAN-13", null, 11469301);
		DataProvider.getInstance(app).getBarcodeInfo("6950001112223", "EAN-13", null, 11469301);
		DataProvider.getInstance(app).getExpressInfo("SF1000000001", "MAN_INPUT", null, "顺丰速运");
		CommoditySheetAgent search = DataProvider.getInstance(app).getCommoditySheetAgent("history");
		search.setAction(19);
		WccMapCache args = new WccMapCache();
		args.put("KeyWords", "绿茶");
		args.put("Type", "1");
		args.put("PageNum", "1");
		// Running the search records the keyword in the search history.
		search.Execute(app, args);
	}

	private ListView shown() {
		// The contents frame holds the current tab's ListView as first child; it can be null
		// during a switch, hence the null checks in the waits.
		return (ListView) ((ViewGroup) history.findViewById(R.id.fL_userhistoryrecord_contents)).getChildAt(0);
	}

	private void tab(String tag) {
		// Tabs are found by tag: "1" scans, "2" searches, "3" parcel queries, as the rows each
		// shows.
		history.findViewById(R.id.history_tabbar).findViewWithTag(tag).performClick();
	}

	@Test
	public void rowsReopenTheirScreensAndCheckedRowsAreDeleted() {
		main = Flow.open(MainActivity.class, new Intent());
		main.findViewById(R.id.main_history).performClick();
		history = UserHistoryRecordActivity.getInstance();
		Flow.waitFor(() -> Flow.rows(shown()).contains("[纯牛奶 250ml]"));

		Flow.tap(shown(), "[全麦面包 400g]");
		Intent product = Flow.started(main);
		assertEquals(WccCommodityActivity.class.getName(), product.getComponent().getClassName());
		// A scan row passes its barcode to WccCommodityActivity as scan_result.
		assertEquals("6923456789012", product.getStringExtra("scan_result"));

		tab("2");
		Flow.waitFor(() -> shown() != null && Flow.rows(shown()).contains("[绿茶]"));
		Flow.tap(shown(), "[绿茶]");
		Intent search = Flow.started(main);
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("绿茶", search.getStringExtra("keyword_string"));

		tab("3");
		Flow.waitFor(() -> shown() != null && Flow.rows(shown()).contains("SF1000000001"));
		Flow.tap(shown(), "SF1000000001");
		Intent parcel = Flow.started(main);
		assertEquals(LogisticsDetailActivity.class.getName(), parcel.getComponent().getClassName());
		// A parcel row passes the carrier name it was queried with as expressName.
		assertEquals("顺丰速运", parcel.getStringExtra("expressName"));

		tab("1");
		Flow.waitFor(() -> Flow.rows(shown()).contains("[纯牛奶 250ml]"));
		// The first press enters edit mode, so the tap checks the row instead of opening it; the
		// second press asks to delete the checked rows.
		history.findViewById(R.id.btn_userhistoryrecord_edit).performClick();
		Flow.tap(shown(), "[纯牛奶 250ml]");
		history.findViewById(R.id.btn_userhistoryrecord_edit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除所选的扫描历史记录吗？", shadowOf(confirm).getMessage().toString());
		// Confirming deletes only the checked row; the other scan stays listed.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitFor(() -> !Flow.rows(shown()).contains("[纯牛奶 250ml]"));
		assertTrue(Flow.rows(shown()).contains("[全麦面包 400g]"));
		// Deletion must reach the database too: no stored scan keeps the deleted barcode.
		for (CommodityInfo stored : DataBaseHelper.getInstance(app).getScanHists().getDatas()) {
			assertFalse("6950001112223".equals(stored.getBarcode()));
		}
	}
}
