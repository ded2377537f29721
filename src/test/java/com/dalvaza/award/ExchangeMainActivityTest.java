package com.dalvaza.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.WccBannerBar;
import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.compare.WccCommodityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * A server banner with action 40 (on the product result) opens the points exchange; a prize is exchanged with a
 * delivery form and shows up in my records. Logged in as the login leaves it, as 10004 (小周, 1000
 * points), whom only the follow and exchange tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeMainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		WccConfigure.setUserId(app, "10004");
	}

	@Test
	public void bannerOpensExchangeWhereAPrizeIsExchangedAndRecorded() {
		// The product result (here as the history list opens it) shows the server's banners.
		WccCommodityActivity product = Flow.product("6901234567892");
		WccBannerBar banner = product.findViewById(R.id.commodity_bannerbar);
		ViewFlipper pages = banner.findViewById(R.id.banner_flipper);
		// page is a one-slot array so the polling lambda can record the matching index. It stays
		// -1 until the banners have loaded and one carries action 40, and a later match overwrites
		// an earlier one.
		int[] page = {-1};
		Flow.waitFor(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				if ("40".equals(((MediaInfo) banner.getImgByIndex(i)).getActionId())) {
					page[0] = i;
				}
			}
			return page[0] >= 0;
		});
		pages.setDisplayedChild(page[0]);
		// Once the flipper shows the chosen page, a tap on the bar acts on that page's banner.
		banner.onSingleTapUp(null);
		ActivityController<ExchangeMainActivity> exchange =
				Robolectric.buildActivity(ExchangeMainActivity.class, Flow.started(product)).setup();

		Activity center = exchange.get().getLocalActivityManager().getActivity("integralexchange");
		GridView grid = center.findViewById(R.id.gridview_exchange);
		Flow.waitFor(() -> grid.getAdapter().getCount() == 3);
		Flow.waitFor(() -> Flow.texts(center.getWindow().getDecorView()).contains("[小周]"));
		assertTrue(Flow.texts(center.getWindow().getDecorView()).contains("[1000]"));
		// A tile shows the picture, the cost and the stock: the cup costs 300.
		Flow.tap(grid, "[300][剩余：][5]");
		// The host is paused while the detail screen is in front and resumed afterwards, as it
		// would be on the phone.
		exchange.pause();
		ExchangeDetailActivity detail = Flow.follow(exchange.get());
		assertEquals("[剩余数量：][5]", Flow.texts((View) detail.findViewById(R.id.tv_pointsprize_count).getParent()));

		detail.findViewById(R.id.btn_pointsprize_exchange).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// Flow.texts wraps each text in brackets; the brackets are stripped to compare the plain
		// message.
		assertEquals("本次兑换您将消耗300积分!", Flow.texts(form.findViewById(R.id.tv_personinfo_message)).replaceAll("[\\[\\]]", ""));
		View submit = form.findViewById(R.id.btn_personinfo_submit);
		submit.performClick();
		// The form checks the name first, then the address; each rejected submit leaves a toast
		// naming the missing field.
		assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_personinfo_username)).setText("周小姐");
		((EditText) form.findViewById(R.id.et_personinfo_phone)).setText("13700000004");
		submit.performClick();
		assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_personinfo_address)).setText("上海市静安区示例路8号");
		submit.performClick();
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("兑换成功，消耗300积分"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitFor(detail::isFinishing);

		exchange.resume();
		Activity records = exchange.get().getLocalActivityManager().getActivity("my_record");
		// The exchange list is the first child of the records frame.
		ListView exchanged = (ListView) ((ViewGroup) records.findViewById(R.id.fL_userpointsrecord_exchange)).getChildAt(0);
		Flow.waitFor(() -> Flow.rows(exchanged).contains("[保温杯]"));
		assertTrue(Flow.rows(exchanged).contains("[上海市静安区示例路8号]"));
		// The tab tagged 2 has no records for this user and answers with a toast.
		records.findViewById(R.id.tabbar_pointsrecord).findViewWithTag("2").performClick();
		Flow.waitForToast("暂无奖品记录信息!");
	}
}
