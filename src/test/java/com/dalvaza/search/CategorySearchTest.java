/*
 * Walks from the home screen's category search into CategoryActivity's tabs and on to the screens
 * each category opens: product and drug results, antifake guides, agricultural markets and their
 * prices, and a search started again from the history. setUp starts StandInServer and keeps the
 * category screen in a field that the tab and categoryList helpers use. clickRow taps a row by its
 * text and returns the intent that the row starts, and Flow.open builds the next screen from that
 * intent. Each test therefore chains screens in the order a user would.
 */
package com.dalvaza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.compare.CategoryActivity;
import com.dalvaza.compare.CommentsActivity;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.user.UserHistoryRecordActivity;
import com.cydalia.datacenter.CategoryInfo;
import com.cydalia.datacenter.CommodityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * From home 分类搜索: goods and drug categories to their result lists, the antifake categories to their
 * guides, the agricultural markets to their prices, and a search re-run from the history.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

	private CategoryActivity category;

	@Before
	public void setUp() {
		StandInServer.start();
		category = Flow.home("分类搜索");
	}

	@Test
	public void goodsAndDrugCategoriesListTheirProducts() {
		SearchResultActivity goods = Flow.open(clickRow(categoryList(), "食品饮料"));
		ListView list = Flow.shownList(goods.findViewById(R.id.search_goods_results));
		assertEquals("[食品饮料]", Flow.texts(goods.findViewById(R.id.search_title)));
		assertTrue(Flow.texts(list).contains("全麦面包 400g"));
		// Position 1 is both read and clicked, so the pkid_result in the intent must match that
		// very item.
		CommodityInfo first = (CommodityInfo) list.getAdapter().getItem(1);
		list.performItemClick(list, 1, 1);
		Intent product = Flow.started(goods);
		assertEquals(WccCommodityActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(first.getPkid(), product.getStringExtra("pkid_result"));

		// The drug tab is switched on the same category screen that the field holds.
		tab("药品分类");
		SearchResultActivity drugs = Flow.open(clickRow(categoryList(), "解热镇痛"));
		// Drug results come in searchContents, not in the goods list that product results use.
		ListView drugList = Flow.shownList(drugs.findViewById(R.id.searchContents));
		assertTrue(Flow.texts(drugList).contains("感冒清热颗粒"));
		// a drug's result shows its title and name row, which opens the drug's details
		WccCommodityActivity drug = Flow.open(clickRow(drugList, "感冒清热颗粒"));
		Flow.waitFor(() -> Flow.texts(drug.getWindow().getDecorView()).contains("[商品结果][扫描][感冒清热颗粒 10袋]"));
		drug.findViewById(R.id.commodity_name_layout).performClick();
		// The name row of a drug starts its details with goodsType "drug".
		assertEquals("drug", Flow.started(drug).getStringExtra("goodsType"));
	}

	@Test
	public void agriculturalPickInTheCategorySpinnerKeepsTheSubCategories() {
		SearchResultActivity goods = Flow.open(clickRow(categoryList(), "食品饮料"));
		Flow.shownList(goods.findViewById(R.id.search_goods_results));
		Spinner main = goods.findViewById(R.id.select_goods_type);
		// Choosing the agricultural main category starts AgriMarketActivity. The result screen
		// stays usable, and its sub-category spinner still refilters the goods.
		main.setSelection(indexOf(main, "农副产品"));
		assertEquals(AgriMarketActivity.class.getName(), Flow.started(goods).getComponent().getClassName());
		Spinner sub = goods.findViewById(R.id.select_goods_subtype);
		sub.setSelection(indexOf(sub, "乳制品"));
		Flow.waitFor(() -> {
			String shown = Flow.texts(Flow.shownList(goods.findViewById(R.id.search_goods_results)));
			// The wait ends only once the list has been refilled: milk is shown and the bread from
			// the first listing is gone.
			return shown.contains("纯牛奶 250ml") && !shown.contains("全麦面包 400g");
		});
	}

	@Test
	public void antifakeCategoryListsItsGuides() {
		tab("防伪分类");
		AntifakeActivity guides = Flow.open(clickRow(categoryList(), "特色名酒"));
		ListView list = Flow.shownList(guides.findViewById(R.id.searchContents));
		assertTrue(Flow.texts(list).contains("如何辨别真假白酒"));
		// Row 1 opens the guide whose antifakeId is "a2".
		list.performItemClick(list, 1, 1);
		Intent guide = Flow.started(guides);
		assertEquals(CommentsActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("a2", guide.getStringExtra("antifakeId"));
	}

	@Test
	public void agriculturalCategoryListsMarketsThenTheirPrices() {
		ListView cates = categoryList();
		// Every row for which isAgriMainCate(0) holds is clicked, and Flow.follow then takes the
		// screen that was started.
		for (int i = 0; i < cates.getCount(); i++) {
			if (((CategoryInfo) cates.getAdapter().getItem(i)).isAgriMainCate(0)) {
				cates.performItemClick(cates, i, i);
			}
		}
		AgriMarketActivity markets = Flow.follow(category);
		ListView marketList = Flow.shownList(markets.findViewById(R.id.agri_list));
		assertTrue(Flow.texts(marketList).contains("[示例路农贸市场][东方菜场]"));
		AgriProductsActivity prices = Flow.open(clickRow(marketList, "东方菜场"));
		String shown = Flow.texts(Flow.shownList(prices.findViewById(R.id.agri_list)));
		// The shown text is passed as the failure message, so a failing run prints the whole list.
		assertTrue(shown, shown.contains("鸡蛋") && !shown.contains("番茄"));
	}

	@Test
	public void searchFromHistoryRunsAgain() {
		// a keyword search as the search screen starts it leaves a history row
		SearchResultActivity first = Flow.open(SearchResultActivity.class,
				new Intent().putExtra("keyword_string", "面包").putExtra("keyword_type", 1));
		Flow.shownList(first.findViewById(R.id.search_goods_results));

		UserHistoryRecordActivity history = Flow.open(UserHistoryRecordActivity.class, new Intent());
		ViewGroup tabs = (ViewGroup) history.findViewById(R.id.history_tabbar);
		// The second child of the history tab bar is tapped to show its search history.
		tabs.getChildAt(1).performClick();
		ListView rows = Flow.shownList(history.findViewById(R.id.fL_userhistoryrecord_contents));
		Intent again = clickRow(rows, "面包");
		assertEquals("面包", again.getStringExtra("keyword_string"));
		SearchResultActivity result = Flow.open(again);
		assertTrue(Flow.texts(Flow.shownList(result.findViewById(R.id.search_goods_results))).contains("全麦面包 400g"));
	}

	private void tab(String title) {
		Flow.click(category.findViewById(R.id.tabbar_category), title);
	}

	private ListView categoryList() {
		return Flow.shownList(category.findViewById(R.id.categoryContent));
	}

	private static int indexOf(Spinner spinner, String text) {
		int i = 0;
		// The loop has no bound, so text must be one of the spinner's entries.
		while (!text.equals(spinner.getAdapter().getItem(i).toString())) {
			i++;
		}
		return i;
	}

	/** Taps the row that shows text; returns the intent the screen starts. */
	private static Intent clickRow(ListView list, String text) {
		Flow.tap(list, text);
		// The list's context is cast to Activity, so the list must have been inflated by the
		// screen that starts the intent.
		return Flow.started((android.app.Activity) list.getContext());
	}
}
