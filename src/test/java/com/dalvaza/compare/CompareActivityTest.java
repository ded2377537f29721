package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.util.WccListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/** What others scan and the scan ranking, the price index curve, the antifake ranking (home 看热闹). */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

	/**
	 * A new activity is opened before every test, so no screen state carries from one test to the
	 * next.
	 */
	private CompareActivity compare;

	@Before
	public void setUp() {
		// The server is started before the home flow opens the screen, so any request the screen
		// sends while opening finds it.
		StandInServer.start();
		compare = Flow.home("看热闹");
	}

	@Test
	public void othersScansAndTheRankingOpenTheProduct() {
		// the 看热闹 tab lists the latest scans; a row opens that product's result
		ListView look = shownList();
		// The row's data is read before the click, so the pkid extra can be compared with what the
		// row held.
		CommodityInfo scanned = (CommodityInfo) adapter(look).getItem(0);
		// Flat position 1 is clicked for adapter item 0: one header row comes before the data, so
		// each flat position is the adapter index plus one.
		look.performItemClick(look, 1, 1);
		Intent product = Flow.started(compare);
		assertEquals(WccCommodityActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(scanned.getPkid(), product.getStringExtra("pkid_result"));

		tab("扫描排行");
		ListView rank = shownList();
		WccListAdapter ranks = adapter(rank);
		// At least two rows are needed, or the ordering loop below compares nothing.
		assertTrue(ranks.getCount() > 1);
		// Each scan count must be no greater than the one above it, so the ranking runs highest
		// first and ties are allowed.
		for (int i = 1; i < ranks.getCount(); i++) {
			assertTrue(scans(ranks, i) <= scans(ranks, i - 1));
		}
		assertTrue(Flow.texts(rank).contains(((CommodityInfo) ranks.getItem(0)).getName()));
	}

	@Test
	public void bannerActionOpensItsTab() {
		// The banner action with code 6 must open this activity with the trend tab selected; tabs
		// are found by a tag equal to their constant written as a decimal string.
		CompareActivity trend = Flow.open(com.dalvaza.BaseActivity.MakeAdvActionIntent(compare, 6));
		assertTrue(((ViewGroup) trend.findViewById(R.id.compare_tabbar)).findViewWithTag(
				String.valueOf(CompareActivity.TrendData)).isSelected());
	}

	@Test
	public void priceIndexDrawsTheCurveOfTheChosenGoods() {
		tab("价格指数");
		final Spinner goods = (Spinner) compare.findViewById(R.id.btn_select_goods);
		final ImageView curve = (ImageView) compare.findViewById(R.id.img_curve_bg);
		// The spinner's entries and the first curve bitmap both arrive after the tab opens, and
		// both must exist before the entries are searched and the first bitmap is kept.
		Flow.waitFor(() -> goods.getAdapter() != null && curve.getDrawable() instanceof BitmapDrawable);
		// one entry per product with a price history
		int bread = -1;
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			// Keeps the last matching index; bread stays -1 when no entry matches.
			bread = "全麦面包 400g".equals(goods.getAdapter().getItem(i).toString()) ? i : bread;
		}
		// Bread must be found and must not be at index 0, so that selecting it moves away from the
		// spinner's initial selection.
		assertTrue(bread > 0);
		android.graphics.Bitmap first = ((BitmapDrawable) curve.getDrawable()).getBitmap();
		goods.setSelection(bread);
		// The Bitmap objects are compared by reference, so the wait ends once the ImageView holds
		// a new bitmap object.
		Flow.waitFor(() -> ((BitmapDrawable) curve.getDrawable()).getBitmap() != first);
	}

	@Test
	public void antifakeRankingOpensTheGuide() {
		tab("防伪排行");
		ListView rank = shownList();
		AntifakeItem item = (AntifakeItem) adapter(rank).getItem(0);
		rank.performItemClick(rank, 1, 1);
		Intent guide = Flow.started(compare);
		assertEquals(CommentsActivity.class.getName(), guide.getComponent().getClassName());
		// The guide is opened with the ranking item's id in the antifakeId extra.
		assertEquals(item.getId(), guide.getStringExtra("antifakeId"));

		CommentsActivity comments = Flow.open(guide);
		// The title fills in after the activity opens, so the test polls until it reads 防伪指南
		// before it looks for the item name.
		Flow.waitFor(() -> Flow.texts(comments.findViewById(R.id.tv_identify_title)).contains("防伪指南"));
		assertTrue(Flow.texts(comments.getWindow().getDecorView()).contains(item.getName()));
	}

	private void tab(String title) {
		// Tabs are chosen by their visible title within the tab bar, not by index.
		Flow.click(compare.findViewById(R.id.compare_tabbar), title);
	}

	/** The list shown in the tab's content once the server's rows are in it. */
	private ListView shownList() {
		return Flow.shownList(compare.findViewById(R.id.firstContent));
	}

	private static int scans(WccListAdapter ranks, int i) {
		// Scan counts arrive as strings; parseInt throws NumberFormatException on an empty or
		// non-numeric value, and that fails the test.
		return Integer.parseInt(((CommodityInfo) ranks.getItem(i)).getScanCount());
	}

	private static WccListAdapter adapter(ListView list) {
		// ListView wraps its adapter in HeaderViewListAdapter only when it has header or footer
		// views; without one this cast throws ClassCastException.
		return (WccListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
