/*
 * Tests the supermarket promotions screen, whose tabs for posters, promotional goods, the map and
 * the collection are child activities reached through its LocalActivityManager. openSupermarkets
 * opens home, waits for the supermarket cities and taps the grid item, then builds
 * SupermarketMainActivity through a controller so tests can drive its lifecycle. search fills a
 * tab's et_name box and presses btn_search, and goods flattens a tab's galleries into "top/bottom"
 * strings. The spinner-selection property is set before every test and cleared after it, so other
 * test classes keep Robolectric's default.
 */
package com.dalvaza.supermarket;

import static com.dalvaza.brand.BrandMainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.brand.BrandDataHelper;
import com.dalvaza.brand.BrandDetailActivity;
import com.dalvaza.brand.BrandStore;
import com.dalvaza.brand.PearlBaseActivity;
import com.dalvaza.brand.PearlBaseInfo;
import com.dalvaza.brand.WccBrandGallery;
import com.dalvaza.brand.WccBrandItem;
import com.dalvaza.brand.WccCitySelectActivity;
import com.dalvaza.home.HomeActivity;
import com.dalvaza.map.WccNewItemizedOverlay;
import com.mapbar.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** Supermarket promotions (home grid "超市促销"): posters, promotional goods, the map, my collection. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketMainActivityTest {

	/**
	 * Kept for BrandDataHelper, which collectedGoodsAreListedAndOpened uses to clear a follow
	 * before the test.
	 */
	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// AbsSpinner.setSelection as on the phone: the poster gallery selects from its own listener
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Home grid "超市促销", once the start has loaded the supermarket cities. */
	private static ActivityController<SupermarketMainActivity> openSupermarkets() {
		HomeActivity home = Flow.open(HomeActivity.class, new Intent());
		// Waits until city "1" of kind 2 can be read, so the grid tap does not race the start-up
		// load.
		Flow.waitFor(() -> BrandDataHelper.getInstance(RuntimeEnvironment.getApplication()).getCityInfoById("1", 2) != null);
		Flow.click(home.getWindow().getDecorView(), "超市促销");
		// The controller is returned instead of the activity, so a test can pause, stop, restart
		// and resume the screen.
		return Robolectric.buildActivity(SupermarketMainActivity.class, Flow.started(home)).setup();
	}

	private static Activity tab(SupermarketMainActivity main, int button, String id) {
		main.findViewById(button).performClick();
		// Clicking the tab button switches tabs, and the tab's activity is then looked up in the
		// LocalActivityManager by its id string.
		return main.getLocalActivityManager().getActivity(id);
	}

	private static void search(Activity tab, String name) {
		EditText box = tab.findViewById(R.id.et_name);
		box.requestFocus();
		box.setText(name);
		tab.findViewById(R.id.btn_search).performClick();
	}

	/** The goods the galleries of a tab show, "top text/bottom text". */
	private static List<String> goods(Activity tab) {
		List<String> out = new ArrayList<String>();
		for (WccBrandGallery gallery : find(tab.getWindow().getDecorView(), WccBrandGallery.class, new ArrayList<WccBrandGallery>())) {
			for (int i = 0; i < gallery.getDataListSize(); i++) {
				// Brand cells and empty cells are skipped, so only goods appear in the result.
				if (gallery.getItem(i).getBrandType() != WccBrandItem.BrandType.BRAND && !gallery.getItem(i).isEmpty()) {
					out.add(gallery.getItem(i).getTopText() + "/" + gallery.getItem(i).getBottomText());
				}
			}
		}
		return out;
	}

	@Test
	public void postersOfTheCityOpenWithTheirPromotionDetail() {
		SupermarketMainActivity main = openSupermarkets().get();
		assertEquals("[促销海报]", Flow.texts(main.findViewById(R.id.tv_supermarket_title)));
		assertEquals("[上海市]", Flow.texts(main.findViewById(R.id.tv_supermarket_cityname)));
		Activity posters = main.getLocalActivityManager().getActivity("supermarket_poster");
		GridView grid = posters.findViewById(R.id.poster_gridview);
		Flow.waitFor(() -> "[家乐福夏日特惠][截止2030-08-31][世纪联华周末特价][截止2030-09-30]".equals(Flow.texts(grid)));

		search(posters, "世纪联华");
		Flow.waitFor(() -> "[世纪联华周末特价][截止2030-09-30]".equals(Flow.texts(grid)));
		// Cancelling the search brings back both posters.
		posters.findViewById(R.id.img_cancel).performClick();
		Flow.waitFor(() -> grid.getAdapter().getCount() == 2);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SupermarketPosterDisplayActivity poster = Flow.follow(main);
		// "1/2" means the first of the city's two posters is shown.
		Flow.waitFor(() -> "[1/2]".equals(Flow.texts(poster.findViewById(R.id.tv_poster_num))));
		assertEquals("[家乐福]", Flow.texts(poster.findViewById(R.id.tv_poster_title)));

		poster.findViewById(R.id.btn_poster_detail).performClick();
		PosterPromotionDetailActivity detail = Flow.follow(poster);
		assertEquals("[返回][家乐福][饮料、面包限时特价，数量有限。]", Flow.texts(detail.getWindow().getDecorView()));
	}

	/** The title's city button picks a city with supermarket promotions, whose posters then show. */
	@Test
	public void theTitleCityButtonSwitchesToTheChosenCitysPosters() {
		ActivityController<SupermarketMainActivity> controller = openSupermarkets();
		SupermarketMainActivity main = controller.get();
		GridView shanghai = main.getLocalActivityManager().getActivity("supermarket_poster").findViewById(R.id.poster_gridview);
		Flow.waitFor(() -> shanghai.getAdapter().getCount() == 2);

		main.findViewById(R.id.tv_supermarket_cityname).performClick();
		Intent pick = Flow.started(main);
		// The main screen is paused and stopped while the city picker is in front, as on the
		// phone, and it comes back through restart and resume.
		controller.pause().stop();
		WccCitySelectActivity cities = Flow.open(pick);
		assertEquals("[城市列表][G][广州市][S][上海市]", Flow.texts(cities.findViewById(R.id.city_titlename)) + Flow.texts(cities.findViewById(R.id.city_contents_layout)));
		Flow.click(cities.getWindow().getDecorView(), "广州市");
		// the choice is announced before the screen comes back, as on the phone
		Flow.waitFor(cities::isFinishing);
		// Restarting and resuming lets the main screen show the chosen city and load that city's
		// posters.
		controller.restart().resume();
		assertEquals("[广州市]", Flow.texts(main.findViewById(R.id.tv_supermarket_cityname)));
		GridView guangzhou = main.getLocalActivityManager().getActivity("supermarket_poster").findViewById(R.id.poster_gridview);
		Flow.waitFor(() -> "[沃尔玛开学季][截止2030-09-15]".equals(Flow.texts(guangzhou)));
	}

	@Test
	public void promotionalGoodsAreSearchedAndOpened() {
		SupermarketMainActivity main = openSupermarkets().get();
		Activity commodity = tab(main, R.id.itv_supermarket_commodity, "supermarket_commodity");
		assertEquals("[促销商品]", Flow.texts(main.findViewById(R.id.tv_supermarket_title)));
		// The wait for three goods comes first, because the galleries fill asynchronously and the
		// order check needs them all.
		Flow.waitFor(() -> goods(commodity).size() == 3);
		assertEquals("[清香绿茶 500ml/2.50元, 全麦面包 400g/7.90元, 时令蔬菜/1.99元/斤]", goods(commodity).toString());

		search(commodity, "面包");
		Flow.waitFor(() -> goods(commodity).size() == 1);
		assertEquals("全麦面包 400g/7.90元", goods(commodity).get(0));

		// Position 1 of the first gallery opens the bread item that the search left.
		find(commodity.getWindow().getDecorView(), WccBrandGallery.class, new ArrayList<WccBrandGallery>()).get(0).performItemClick(null, 1, 0);
		PearlBaseActivity item = Flow.follow(main);
		assertEquals("[返回][家乐福][关注][分享][全麦面包 400g][促销信息: 7.90元][促销开始: 2012-06-01\n促销截止: 2030-08-31][适用范围: \n    家乐福上海各门店]",
				Flow.texts(item.getWindow().getDecorView()));
	}

	@Test
	public void mapShowsTheSupermarketsAroundAndOpensOne() {
		SupermarketMainActivity main = openSupermarkets().get();
		Activity map = tab(main, R.id.itv_supermarket_find, "supermarket_map");
		assertEquals("[找超市]", Flow.texts(main.findViewById(R.id.tv_supermarket_title)));
		MapView mapView = map.findViewById(R.id.mapview_supermarket);
		// one pop-up per store of a mall with posters in the city
		Flow.waitFor(() -> "[世纪联华][有促销][家乐福][有促销][家乐福][有促销]".equals(Flow.texts(mapView)));

		search(map, "世纪联华");
		Flow.waitFor(() -> "[世纪联华][有促销]".equals(Flow.texts(mapView)));
		Flow.click(mapView, "世纪联华");
		Intent opened = Flow.started(main);
		assertEquals(BrandDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The map marker opens the supermarket with brand id "24" and marks the page as opened
		// from the supermarket screen.
		assertEquals("24", opened.getStringExtra("goods_brandid"));
		assertTrue(opened.getBooleanExtra("from_supermarket", false));

		// the supermarket's page lists its promotional goods; a cell opens the goods it shows
		BrandDetailActivity page = Flow.open(opened);
		GridView cells = page.findViewById(R.id.branddetail_gridview_promotion);
		Flow.waitFor(() -> "[1.99元/斤]".equals(Flow.texts(cells)));
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		PearlBaseActivity item = Flow.follow(page);
		assertEquals("[返回][世纪联华][关注][分享][时令蔬菜][促销信息: 1.99元/斤][促销开始: 2012-06-02\n促销截止: 2030-09-30][适用范围: \n    世纪联华人民广场店]",
				Flow.texts(item.getWindow().getDecorView()));
		// a later empty list leaves no pop-up shown
		((WccNewItemizedOverlay) mapView.getOverlays().get(0)).setData(mapView, new ArrayList<BrandStore>(), null);
		assertEquals("", Flow.texts(mapView));
	}

	@Test
	public void collectedGoodsAreListedAndOpened() {
		// Follow 503 of kind 3 is removed first, so the focus click adds it again and shows the
		// success toast whatever earlier runs stored.
		BrandDataHelper.getInstance(app).deleteFollow(3, "503");
		SupermarketMainActivity main = openSupermarkets().get();
		Activity commodity = tab(main, R.id.itv_supermarket_commodity, "supermarket_commodity");
		Flow.waitFor(() -> goods(commodity).size() == 3);
		// Position 1 of the second gallery opens the item that the collection later lists with id
		// "503".
		WccBrandGallery mall = find(commodity.getWindow().getDecorView(), WccBrandGallery.class, new ArrayList<WccBrandGallery>()).get(1);
		mall.performItemClick(null, 1, 0);
		PearlBaseActivity item = Flow.follow(main);
		item.findViewById(R.id.goods_images_focus).performClick();
		assertEquals("添加关注成功!", ShadowToast.getTextOfLatestToast());

		Activity collection = tab(main, R.id.itv_supermarket_collect, "supermarket_collect");
		assertEquals("[我的收藏]", Flow.texts(main.findViewById(R.id.tv_supermarket_title)));
		ListView list = collection.findViewById(R.id.listView);
		Flow.waitFor(() -> Flow.texts(list).contains("[时令蔬菜]"));
		int row = 0;
		// The loop has no bound; the earlier wait for the item's name makes sure the row exists.
		while (!"503".equals(((PearlBaseInfo) list.getAdapter().getItem(row)).getPearlId1())) {
			row++;
		}
		// The row's view and its position are passed together, so the click opens the collected
		// item again.
		list.performItemClick(list.getChildAt(row), row, 0);
		PearlBaseActivity again = Flow.follow(main);
		Flow.waitFor(() -> Flow.texts(again.getWindow().getDecorView()).contains("[促销信息: 1.99元/斤]"));
		assertEquals("[时令蔬菜]", Flow.texts(again.findViewById(R.id.goods_name)));
	}
}
