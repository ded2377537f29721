package com.dalvaza.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccListAdapter;
import com.dalvaza.Flow;
import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

/** The brand screen (home grid "我逛逛") with its four tabs and its city choice. */
@RunWith(RobolectricTestRunner.class)
public class BrandMainActivityTest {

	/**
	 * Set in setUp and passed to the app's per-application singletons (BrandDataHelper, HardWare,
	 * the configure classes).
	 */
	private Application app;

	@Before
	public void setUp() {
		// Started again before each test, because every tab loads its lists from this server.
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// HardWare keeps its current location on the application-wide instance, and the nearby
		// test sets one. Nulling it here keeps that position from reaching later tests.
		HardWare.getInstance(app).setCurLocation(null);
	}

	/** Home grid "我逛逛", once the start has loaded the brand cities. */
	static ActivityController<BrandMainActivity> openBrands() {
		HomeActivity home = Flow.open(HomeActivity.class, new Intent());
		// The home start loads the brand cities in the background. The brand screen is opened only
		// once city "1" is known under type 1, so no test sees a screen built before the cities
		// arrive.
		Flow.waitFor(() -> BrandDataHelper.getInstance(RuntimeEnvironment.getApplication()).getCityInfoById("1", 1) != null);
		Flow.click(home.getWindow().getDecorView(), "我逛逛");
		// The brand screen is built from the intent the home screen started and is taken through
		// setup (create, start, resume), so it gets the same extras the home screen passed.
		return Robolectric.buildActivity(BrandMainActivity.class, Flow.started(home)).setup();
	}

	/**
	 * Depth-first and pre-order, so a parent is added before its children and siblings keep their
	 * layout order. The instanceof test in the loop condition ends the walk at leaf views. The
	 * method returns out, so callers can pass a new list and use the result inline.
	 */
	public static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), cls, out);
		}
		return out;
	}

	/** The names of the brand rows a tab lists (the hot-items row has none). */
	static List<String> rows(Activity tab) {
		List<String> names = new ArrayList<String>();
		for (PullRefreshListView list : find(tab.getWindow().getDecorView(), PullRefreshListView.class, new ArrayList<PullRefreshListView>())) {
			// A tab can hold more than one list, and only the one being shown counts.
			if (list.getVisibility() == View.VISIBLE) {
				// The list's adapter is wrapped in a HeaderViewListAdapter, so it is unwrapped to
				// reach the WccListAdapter and its row objects.
				for (Object row : ((WccListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData()) {
					// Rows with a null name are skipped, so the result holds only brand names in
					// list order.
					if (((ShowcaseInfo) row).getName() != null) {
						names.add(((ShowcaseInfo) row).getName());
					}
				}
			}
		}
		return names;
	}

	static void waitForRows(Activity tab, String... names) {
		try {
			// Polls for an exact match, order included, so ["味道小馆", "数码之家"] does not match
			// ["数码之家", "味道小馆"].
			Flow.waitFor(() -> rows(tab).equals(Arrays.asList(names)));
		} catch (AssertionError e) {
			// When the wait gives up, the comparison is repeated with assertEquals, so the failure
			// shows both the expected and the actual row lists instead of a bare timeout.
			assertEquals(Arrays.asList(names), rows(tab));
		}
	}

	/** Opens the gallery item of the named promotion. */
	static void openItem(Activity tab, String pearl) {
		// Searches every gallery in the tab and clicks the first item whose name matches, passing
		// a null view and id 0. The item's position is the only thing that matters to the click.
		for (WccBrandGallery gallery : find(tab.getWindow().getDecorView(), WccBrandGallery.class, new ArrayList<WccBrandGallery>())) {
			for (int i = 0; i < gallery.getDataListSize(); i++) {
				if (pearl.equals(((PearlBaseInfo) gallery.getItem(i)).getPearlName())) {
					gallery.performItemClick(null, i, 0);
					return;
				}
			}
		}
		// Reached only when no gallery holds the name, so a missing promotion fails the test
		// instead of passing silently.
		throw new AssertionError("no item " + pearl);
	}

	/**
	 * Returns from's result to a tab as the phone does (ActivityThread through the group to the tab's
	 * embedded id); Robolectric's receiveResult would hand it to the group itself.
	 */
	static void tabResult(Activity group, String tab, int requestCode, Activity from) {
		// Calls the hidden dispatchActivityResult overload through reflection, using the tab id as
		// the embedded target. The result code and data come from from's shadow, the caller is
		// null, and the reason is "ACTIVITY_RESULT". requestCode must be the code the tab used
		// when it started from.
		ReflectionHelpers.callInstanceMethod(Activity.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, tab), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(from).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	static String title(Activity main) {
		// Flow.texts joins the texts under a view, each in brackets, so a one-line title reads
		// "[城市精品]".
		return Flow.texts(main.findViewById(R.id.brand_title));
	}

	@Test
	public void boutiqueListsTheCityBrandsAndOpensAnItem() {
		BrandMainActivity main = openBrands().get();
		Activity boutique = main.getLocalActivityManager().getActivity("brand_boutique");
		assertEquals("[城市精品]", title(main));
		assertEquals("上海市", ((android.widget.TextView) main.findViewById(R.id.tv_cityname)).getText().toString());
		// three brand rows a page, the hot items of the city on top
		waitForRows(boutique, "示例服饰", "味道小馆", "数码之家");
		// The hot-items row shows the brand followed by its items and their labels, each text in
		// brackets and in that order.
		assertTrue(Flow.texts(boutique.getWindow().getDecorView()).contains("[示例服饰][夏季纯棉T恤][8折][修身牛仔裤][新品]"));

		openItem(boutique, "夏季纯棉T恤");
		// The item page is started by the group activity, so its intent is read from main rather
		// than from the boutique tab.
		Intent item = Flow.started(main);
		assertEquals(PearlBaseActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("3001", ((PearlBaseInfo) item.getParcelableExtra("pearlbase_info")).getPearlId1());
	}

	@Test
	public void searchNarrowsToALandmarkAndACategory() {
		BrandMainActivity main = openBrands().get();
		main.findViewById(R.id.brand_search).performClick();
		// The search tab's activity exists only after its button has been clicked.
		BrandSearchActivity search = (BrandSearchActivity) main.getLocalActivityManager().getActivity("brand_search");
		assertEquals("[城市品牌]", title(main));
		waitForRows(search, "示例服饰", "味道小馆", "数码之家");
		// the landmarks of the city come with the first tab
		Flow.waitFor(() -> BrandDataHelper.getInstance(app).getLandMarks("徐汇区", "1").size() > 0);

		search.findViewById(R.id.select_area).performClick();
		Intent pick = Flow.started(main);
		WccLandMarkActivity landmarks = Flow.open(pick);
		Flow.click(landmarks.getWindow().getDecorView(), "徐汇区");
		// The landmark row's text is matched as shown, four leading spaces included.
		Flow.click(landmarks.getWindow().getDecorView(), "    徐家汇");
		assertEquals(Activity.RESULT_OK, shadowOf(landmarks).getResultCode());
		// Request code 0 stands for the code the search tab started the picker with. The result
		// goes through the group to "brand_search", as it would on a phone.
		tabResult(main, "brand_search", 0, landmarks);
		assertEquals("徐家汇", ((Button) search.findViewById(R.id.select_area)).getText().toString());
		waitForRows(search, "示例服饰", "悦动运动");

		Spinner types = search.findViewById(R.id.select_type);
		// The type spinner stays disabled until its choices have loaded. Selecting earlier would
		// not narrow the list.
		Flow.waitFor(() -> types.isEnabled());
		// The index is taken from the spinner's order: "运动" is at position 4, so setSelection(4)
		// is called.
		types.setSelection(Arrays.asList("全部类型", "服装", "餐饮", "数码", "运动").indexOf("运动"));
		waitForRows(search, "悦动运动");
	}

	@Test
	public void nearbyListsTheBrandsAroundTheLocationNearestFirst() {
		// at 人民广场, next to 味道小馆's store
		Flow.locateAt(31.2310, 121.4730);
		BrandMainActivity main = openBrands().get();
		// The nearby tab is opened only after HardWare has picked up the location.
		Flow.waitFor(() -> HardWare.getInstance(app).getCurLocation() != null);

		main.findViewById(R.id.brand_nearby).performClick();
		Activity nearby = main.getLocalActivityManager().getActivity("brand_nearby");
		assertEquals("[我的周边]", title(main));
		// 20 km at first: every Shanghai brand, nearest first
		waitForRows(nearby, "味道小馆", "数码之家", "悦动运动");

		((Spinner) nearby.findViewById(R.id.select_distance)).setSelection(2);
		waitForRows(nearby, "味道小馆");
	}

	@Test
	public void focusListsTheFollowedGoodsAndBrands() {
		BrandDataHelper follows = BrandDataHelper.getInstance(app);
		// Clears any stored follow of item 3005 and of id 25 under kind 2, so the count of 2
		// checked later comes only from the follows this test adds.
		follows.deleteFollow(1, "3005");
		follows.deleteFollow(2, "25");
		BrandMainActivity main = openBrands().get();
		Activity boutique = main.getLocalActivityManager().getActivity("brand_boutique");
		waitForRows(boutique, "示例服饰", "味道小馆", "数码之家");

		// follow a hot item of the top row, then its brand
		openItem(boutique, "缓震跑步鞋");
		// The item page was started from main, not from the boutique tab. Flow.open builds it from
		// that intent.
		PearlBaseActivity item = Flow.open(Flow.started(main));
		item.findViewById(R.id.goods_images_focus).performClick();
		assertEquals("添加关注成功!", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.goods_brand).performClick();
		// Flow.follow opens whatever the item page started, here the brand's detail page.
		BrandDetailActivity brand = Flow.follow(item);
		Flow.waitFor(() -> "[悦动运动]".equals(Flow.texts(brand.findViewById(R.id.tv_branddetail_title))));
		brand.findViewById(R.id.img_attention).performClick();
		assertEquals("添加关注成功!", ShadowToast.getTextOfLatestToast());

		// the next visit counts the followed item and brand that have new items on the 我的关注 tab
		BrandMainActivity again = openBrands().get();
		// The second visit opens a new brand screen. Its focus button's text starts with the count
		// in brackets, so "[2]" means both follows were counted.
		Flow.waitFor(() -> Flow.texts(again.findViewById(R.id.brand_focus)).startsWith("[2]"));
		again.findViewById(R.id.brand_focus).performClick();
		BrandFocusActivity focus = (BrandFocusActivity) again.getLocalActivityManager().getActivity("brand_focus");
		assertEquals("[我的关注]", title(again));
		assertEquals(View.GONE, again.findViewById(R.id.tv_cityname).getVisibility());
		// The first ListView found inside the goods frame, in the pre-order that find uses.
		ListView goods = find(focus.findViewById(R.id.fL_brandfocus_goods), ListView.class, new ArrayList<ListView>()).get(0);
		// The followed goods load asynchronously, so the rows are read only once the adapter has
		// any.
		Flow.waitFor(() -> goods.getAdapter().getCount() > 0);
		assertTrue(Flow.texts(goods).contains("[缓震跑步鞋]"));

		focus.findViewById(R.id.lL_brandfocus_brand).performClick();
		ListView brands = find(focus.findViewById(R.id.fL_brandfocus_brand), ListView.class, new ArrayList<ListView>()).get(0);
		Flow.waitFor(() -> Flow.texts(brands).contains("[悦动运动]"));

		// a followed item opens once its pictures are fetched again
		focus.findViewById(R.id.lL_brandfocus_goods).performClick();
		// Scans the adapter for the row of item 3005. The loop has no bound, so a missing row ends
		// in an exception from getItem.
		int row = 0;
		while (!"3005".equals(((PearlBaseInfo) goods.getAdapter().getItem(row)).getPearlId1())) {
			row++;
		}
		// getChildAt counts visible children, so it lines up with the row index only while the
		// list is shown from its top.
		goods.performItemClick(goods.getChildAt(row), row, 0);
		Intent opened = Flow.started(again);
		assertEquals(PearlBaseActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("缓震跑步鞋", ((PearlBaseInfo) opened.getParcelableExtra("pearlbase_info")).getPearlName());
	}

	@Test
	public void aCityWithoutBrandsAsksForAnotherCityAndTheTitleSwitchesBack() {
		// the city chosen for the app (CitySelectedActivity) has no brand promotions
		WccConfigure.setSelectedCityId(app, "4");
		WccConfigure.setSelectedCityName(app, "深圳市");
		ActivityController<BrandMainActivity> controller = openBrands();
		BrandMainActivity main = controller.get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("我们正在努力收集深圳市的促销信息! 您可以浏览其他城市的促销信息~", shadowOf(ask).getMessage().toString());
		// No tab is created while the screen asks for another city.
		assertEquals(null, main.getLocalActivityManager().getActivity("brand_boutique"));

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent pick = Flow.started(main);
		// The picker is started with CityType 1, which the test then expects to list only brand
		// cities.
		assertEquals(1, pick.getIntExtra("CityType", 0));
		// The brand screen is paused and stopped while the picker covers it, as on a phone, so the
		// later restart and resume run its return path.
		controller.pause().stop();
		WccCitySelectActivity cities = Flow.open(pick);
		String listed = Flow.texts(cities.getWindow().getDecorView());
		assertTrue(listed, listed.contains("[上海市]") && listed.contains("[北京市]"));
		assertFalse(listed.contains("[深圳市]"));
		Flow.click(cities.getWindow().getDecorView(), "北京市");
		// Picking a city stores it in BrandConfigure as id "2", which is separate from the
		// app-wide WccConfigure city set above.
		assertEquals("2", BrandConfigure.getSelectedCityId(app));

		// The result goes to the group itself with null data. The new city is read back from
		// BrandConfigure, not from the result intent.
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), null);
		// Restart and resume make the screen rebuild its title and tabs for 北京市.
		controller.restart().resume();
		assertEquals("北京市", ((android.widget.TextView) main.findViewById(R.id.tv_cityname)).getText().toString());
		waitForRows(main.getLocalActivityManager().getActivity("brand_boutique"), "示例服饰");

		// the title's city button opens the picker too
		main.findViewById(R.id.tv_cityname).performClick();
		pick = Flow.started(main);
		// The same pause and stop as before, so the restart below reloads for the city picked
		// next.
		controller.pause().stop();
		cities = Flow.open(pick);
		Flow.click(cities.getWindow().getDecorView(), "上海市");
		controller.restart().resume();
		Flow.waitFor(() -> "[上海市]".equals(Flow.texts(main.findViewById(R.id.tv_cityname))));
		waitForRows(main.getLocalActivityManager().getActivity("brand_boutique"), "示例服饰", "味道小馆", "数码之家");
	}
}
