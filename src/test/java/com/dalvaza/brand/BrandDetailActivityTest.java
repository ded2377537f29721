package com.dalvaza.brand;

import static com.dalvaza.brand.BrandMainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cydalia.util.HardWare;
import com.cydalia.util.WccListAdapter;
import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.compare.CommentsActivity;
import com.dalvaza.map.WccItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import stubs.StandInServer;

/** A brand's page, a promoted item with its stores and map, and the brand coupon by SMS. */
@RunWith(RobolectricTestRunner.class)
public class BrandDetailActivityTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		HardWare.getInstance(app).setCurLocation(null);
	}

	/** From the boutique tab, the brand entry that heads the brand's row. */
	private static BrandDetailActivity openBrand(String brid, String name) {
		BrandMainActivity main = BrandMainActivityTest.openBrands().get();
		Activity boutique = main.getLocalActivityManager().getActivity("brand_boutique");
		Flow.waitFor(() -> BrandMainActivityTest.rows(boutique).size() > 0);
		// Every brand gallery on the boutique page is checked, and each one whose first item is
		// the brand with this id is clicked at position 0. Flow.follow then returns the screen
		// that the click started.
		for (WccBrandGallery gallery : find(boutique.getWindow().getDecorView(), WccBrandGallery.class, new ArrayList<WccBrandGallery>())) {
			if (gallery.getItem(0).getBrandType() == WccBrandItem.BrandType.BRAND && brid.equals(gallery.getItem(0).getBrandId())) {
				gallery.performItemClick(null, 0, 0);
			}
		}
		BrandDetailActivity brand = Flow.follow(main);
		// Flow.texts brackets the title, so an exact match on the bracketed name waits until the
		// title is filled.
		Flow.waitFor(() -> ("[" + name + "]").equals(Flow.texts(brand.findViewById(R.id.tv_branddetail_title))));
		return brand;
	}

	/** Waits until the grid lists these items (cells show the picture and the promotion). */
	private static void waitForGrid(GridView grid, String... items) {
		Flow.waitFor(() -> {
			List<String> names = new ArrayList<String>();
			// The adapter may not be set yet; until it is, the list stays empty and the wait goes
			// on. Names are compared in order, so the same items in another order do not end the
			// wait.
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				names.add(((PearlBaseInfo) ((WccListAdapter) grid.getAdapter()).getData().get(i)).getPearlName());
			}
			return names.equals(Arrays.asList(items));
		});
	}

	@Test
	public void brandPageShowsItsItemsByTabFollowsAndOpensComments() {
		// Removing any stored follow first makes the first click an add, whatever an earlier run
		// left behind.
		BrandDataHelper.getInstance(app).deleteFollow(2, "21");
		BrandDetailActivity brand = openBrand("21", "示例服饰");
		GridView promotions = brand.findViewById(R.id.branddetail_gridview_promotion);
		waitForGrid(promotions, "夏季纯棉T恤", "修身牛仔裤");
		assertEquals("[8折][新品]", Flow.texts(promotions));
		Flow.click(brand.findViewById(R.id.tabbar_brand), "热卖");
		waitForGrid((GridView) brand.findViewById(R.id.branddetail_gridview_hot), "夏季纯棉T恤");
		Flow.click(brand.findViewById(R.id.tabbar_brand), "新品");
		waitForGrid((GridView) brand.findViewById(R.id.branddetail_gridview_new), "修身牛仔裤");
		assertEquals(View.VISIBLE, brand.findViewById(R.id.img_coupon).getVisibility());

		View follow = brand.findViewById(R.id.img_attention);
		// Each click toggles the follow stored for type 2 and id 21, with a toast for each
		// direction.
		follow.performClick();
		assertEquals("添加关注成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(BrandDataHelper.getInstance(app).isFollowed(2, "21"));
		follow.performClick();
		assertEquals("取消关注成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(BrandDataHelper.getInstance(app).isFollowed(2, "21"));

		brand.findViewById(R.id.tv_branddetail_comments).performClick();
		Intent comments = Flow.started(brand);
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("21", comments.getStringExtra("brandId"));
		CommentsActivity list = Flow.open(comments);
		Flow.waitFor(() -> Flow.texts(list.getWindow().getDecorView()).contains("[款式不错，店员热情。]"));
	}

	@Test
	public void itemShowsItsPromotionStoresNearestFirstAndTheStoreMap() {
		// at 人民广场: 徐家汇店 is 5 km away, 王府井店 in Beijing
		Flow.locateAt(31.2310, 121.4730);
		BrandDetailActivity brand = openBrand("21", "示例服饰");
		// The item's store list shows distances, so the test waits until the set location is
		// current.
		Flow.waitFor(() -> HardWare.getInstance(app).getCurLocation() != null);
		GridView promotions = brand.findViewById(R.id.branddetail_gridview_promotion);
		waitForGrid(promotions, "夏季纯棉T恤", "修身牛仔裤");
		promotions.performItemClick(promotions.getChildAt(0), 0, 0);
		PearlBaseActivity item = Flow.follow(brand);
		// the promotion comes with the row; the coupon and notes with the item's detail
		Flow.waitFor(() -> item.findViewById(R.id.goods_coupon_layout).getVisibility() == View.VISIBLE);
		assertEquals("[返回][示例服饰][品牌][关注][分享][夏季纯棉T恤][现价: 159][原价: 199][满200减50][>][全场8折][会员再享9.5折][纯棉面料\n多色可选]",
				Flow.texts(item.getWindow().getDecorView()));

		item.findViewById(R.id.goods_images_detail).performClick();
		PearlDetailActivity stores = Flow.follow(item);
		String listed = Flow.texts(stores.getWindow().getDecorView());
		// The pattern fixes the order, nearest first, but leaves the last distance digits free:
		// 5.x km for the store in Shanghai and a four-digit number of kilometres for the one in
		// Beijing.
		assertTrue(listed, listed.matches("\\[返回\\]\\[适用门店\\]\\[适用门店\\(2家\\)\\]\\[示例服饰 徐家汇店\\]\\[5\\.\\d公里\\]\\[示例服饰 王府井店\\]\\[10\\d\\d\\.\\d公里\\]"));

		Flow.click(stores.getWindow().getDecorView(), "示例服饰 徐家汇店");
		StoreMapActivity map = Flow.follow(stores);
		String shown = Flow.texts(map.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("[返回][门店信息][示例服饰-示例服饰 徐家汇店]") && shown.contains("上海市徐汇区示例广场2楼")
				&& shown.contains("021-64000201") && Pattern.compile("\\[5\\.\\d\\]\\[公里\\]").matcher(shown).find());
		// me and the store on the map
		MapView mapView = map.findViewById(R.id.store_map);
		// One overlay holds both marks, with the user's own position as item 0.
		Flow.waitFor(() -> mapView.getOverlays().size() == 1);
		Overlay marks = mapView.getOverlays().get(0);
		assertEquals(2, ((WccItemizedOverlay) marks).size());
		assertEquals("我在这", ((WccItemizedOverlay) marks).getItem(0).getTitle());

		// a refresh of the map ends the loader thread before it
		Thread loader = ((Handler) ReflectionHelpers.getField(map, "handler")).getLooper().getThread();
		// The handler field is read by reflection to reach its looper's thread. Choosing item 0 of
		// the store info dialog starts a refresh, and the wait ends once that thread has stopped.
		map.findViewById(R.id.store_info_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Flow.waitFor(() -> !loader.isAlive());
	}

	@Test
	public void storeMapOpensWithoutAStore() {
		// Opened with an empty intent, the map screen still fills its title.
		TextView title = Flow.open(StoreMapActivity.class, new Intent()).findViewById(R.id.storemap_titlename);
		Flow.waitFor(() -> "[门店信息]".equals(Flow.texts(title)));
	}

	@Test
	public void aBrandItemKeepsItsIdThroughAParcel() {
		PearlBaseInfo item = new PearlBaseInfo();
		item.setBrandType(WccBrandItem.BrandType.BRAND);
		item.setBrandId("21");
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinding to position 0 lets the creator read from the start of what was written.
		parcel.setDataPosition(0);
		// The brand id set on the item comes back through getId.
		assertEquals("21", PearlBaseInfo.CREATOR.createFromParcel(parcel).getId());
	}

	@Test
	public void couponIsSentToAValidPhoneOnly() {
		BrandCouponActivity coupon = openCoupon();
		String shown = Flow.texts(coupon.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[全场正价商品满200元减50元，不与其他优惠同享。][示例服饰 徐家汇店、示例服饰 王府井店][编码: BC21]"));
		int left = left(coupon);

		coupon.findViewById(R.id.bt_coupon_send_msg).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText phone = ask.findViewById(R.id.input);
		// Seven digits are rejected with a toast, and the dialog stays open for another try.
		phone.setText("1380000");
		ask.findViewById(R.id.bt_send).performClick();
		assertEquals("请输入11位有效手机号码!", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());

		// An eleven-digit number is accepted; the result line appears once the send returns.
		phone.setText("13800000009");
		ask.findViewById(R.id.bt_send).performClick();
		TextView result = ask.findViewById(R.id.tv_result);
		Flow.waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("优惠券已发送至13800000009", result.getText().toString());
		// one fewer left on the server
		assertEquals(left - 1, left(openCoupon()));
	}

	/** The brand page's coupon button. */
	private BrandCouponActivity openCoupon() {
		// Each call reopens the brand page from the brand list, so the count shown is fetched
		// again from the server.
		BrandDetailActivity brand = openBrand("21", "示例服饰");
		brand.findViewById(R.id.img_coupon).performClick();
		BrandCouponActivity coupon = Flow.follow(brand);
		Flow.waitFor(() -> ((TextView) coupon.findViewById(R.id.tv_coupon_num)).getText().length() > 0);
		return coupon;
	}

	private static int left(BrandCouponActivity coupon) {
		// The remaining count is the label with its prefix removed; a label in any other form
		// makes parseInt throw and fails the test.
		return Integer.parseInt(((TextView) coupon.findViewById(R.id.tv_coupon_num)).getText().toString().replace("剩余数量: ", ""));
	}
}
