/*
 * Robolectric tests of the courier list on the express inquiry screen and of the parcel trace
 * reached from the user's history. The first test enters edit mode, taps a courier so that it
 * joins the first group, and checks that group after finishing. Outside edit mode a courier tap
 * starts the scanner with that courier's name. The second test writes a parcel straight into the
 * local database, opens the history's third tab and taps the parcel to reach its trace. The
 * helpers build child views through the adapter rather than reading the rows the list shows.
 */
package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.UserHistoryRecordActivity;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.ExpressInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/**
 * Home 快递查询 lists the couriers, takes one into the favourites and opens the scanner for one; a parcel in
 * the express history opens its trace (the only way this build reaches the trace).
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressInquiryTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void courierFavouritesAndTheScannerForACourier() {
		ExpressInquiryActivity express = Flow.home("快递查询");
		ExpandableListView couriers = (ExpandableListView) express.findViewById(R.id.list_expressinquiry);
		// Group 0 is the favourites group, labelled 常用, and the courier must not be in it at the
		// start.
		assertEquals("常用", couriers.getExpandableListAdapter().getGroup(0));
		assertTrue(!courierNames(couriers, 0).contains("速尔快递"));

		// The courier is tapped between the edit and finish buttons, so the group is read after
		// leaving edit mode.
		express.findViewById(R.id.btn_expressinquiry_edit).performClick();
		clickCourier(couriers, "速尔快递");
		express.findViewById(R.id.btn_expressinquiry_finish).performClick();
		assertTrue(courierNames(couriers, 0).contains("速尔快递"));

		// The same kind of tap outside edit mode starts the scanner instead of changing the
		// favourites.
		clickCourier(couriers, "顺丰速运");
		Intent scan = Flow.started(express);
		assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner gets ScanType 3 and the courier's name; 0 is only the default returned when
		// the extra is missing.
		assertEquals(3, scan.getIntExtra("ScanType", 0));
		assertEquals("顺丰速运", scan.getStringExtra("expressName"));
	}

	@Test
	public void parcelFromTheHistoryShowsItsTrace() {
		// the row an earlier inquiry of this parcel left in the express history
		ExpressInfo parcel = new ExpressInfo();
		parcel.setExpressId("SF1000000001");
		parcel.setCompanyName("顺丰速运");
		parcel.setExpressTime("2012-06-02 13:00:00");
		// The row goes straight into the database helper's singleton, so the history shows it
		// without any inquiry going through the server.
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).putExpressHist(parcel);

		UserHistoryRecordActivity history = Flow.open(UserHistoryRecordActivity.class, new Intent());
		((ViewGroup) history.findViewById(R.id.history_tabbar)).getChildAt(2).performClick();
		ViewGroup frame = (ViewGroup) history.findViewById(R.id.fL_userhistoryrecord_contents);
		// The tab's list is added to the frame after the click, so the test waits for a child and
		// for the parcel number in its text.
		Flow.waitFor(() -> frame.getChildCount() > 0 && Flow.texts(frame).contains("SF1000000001"));
		Flow.tap((ListView) frame.getChildAt(0), "SF1000000001");
		LogisticsDetailActivity trace = Flow.follow(history);
		ListView lines = (ListView) trace.findViewById(R.id.logisticsdetail_list);
		// The trace lines are loaded after the activity opens; all four must be in the adapter
		// before the checks.
		Flow.waitFor(() -> lines.getAdapter().getCount() == 4);
		assertEquals("[顺丰速运]", Flow.texts(trace.findViewById(R.id.tv_logisticsdetail_company_name)));
		assertTrue(Flow.texts(lines).contains("2012-06-02 12:10 北京 已签收"));
	}

	private static String courierNames(ExpandableListView list, int group) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int c = 0; c < a.getChildrenCount(group); c++) {
			// Passing null as convertView makes the adapter inflate a fresh row each time. The
			// rows' texts are joined, so contains matches any child of the group.
			names.append(Flow.texts(a.getChildView(group, c, false, null, list)));
		}
		return names.toString();
	}

	private static void clickCourier(ExpandableListView list, String name) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (Flow.texts(row).contains(name)) {
					// The packed group and child pair is turned into the flat position, which
					// counts the group headers and expanded children above it; for example, child
					// 1 of an expanded group 0 is flat position 2.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(row, flat, a.getChildId(g, c));
					return;
				}
			}
		}
		// When no courier matches, the test fails with the name that was sought.
		throw new AssertionError(name);
	}
}
