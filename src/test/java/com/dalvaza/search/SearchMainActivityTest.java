/*
 * Drives the path from the category screen's search button to SearchMainActivity, types KEYWORD
 * and checks both the intent the search button builds and the result screen built from it. The
 * result list's adapter is unwrapped from HeaderViewListAdapter to reach the WccListAdapter, so
 * header rows are not counted and every product row can be checked for the keyword.
 */
package com.dalvaza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.HotKeyInfo;
import com.cydalia.util.WccListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.StandInServer;

/**
 * A keyword typed on the search screen opens the result screen, which lists the goods the server
 * finds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {
	
	/**
	 * Each listed product's name must contain this keyword.
	 */
	private static final String KEYWORD = "牛奶";
	
	@Before
	public void setUp() {
		StandInServer.start();
	}
	
	@Test
	public void keywordSearchListsServerResults() throws Exception {
		// home 分类搜索 → the category screen's search button
		Activity category = Flow.home("分类搜索");
		category.findViewById(R.id.btn_category_search).performClick();
		SearchMainActivity main = Flow.follow(category);
		// lets the layout pass run, in which the type spinner reports its first entry
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((TextView) main.findViewById(R.id.input_keyword)).setText(KEYWORD);
		main.findViewById(R.id.btn_search).performClick();
		
		// getNextStartedActivity removes the intent as it reads it, so it can only be checked here
		// once.
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(KEYWORD, search.getStringExtra("keyword_string"));
		// The type must equal HotKeyInfo.getCommodityType(); if the extra were missing the check
		// would read 0.
		assertEquals(HotKeyInfo.getCommodityType(), search.getIntExtra("keyword_type", 0));
		
		// setup() takes the result screen through create, start, resume and making it visible
		// before its list is read.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		ListView list = Flow.shownList(result.findViewById(R.id.search_goods_results));
		WccListAdapter goods = (WccListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A non-empty list is required first, because the loop below would pass on an empty list.
		assertTrue(goods.getCount() > 0);
		for (int i = 0; i < goods.getCount(); i++) {
			assertTrue(((CommodityInfo) goods.getItem(i)).getName().contains(KEYWORD));
		}
	}
}
