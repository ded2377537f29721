package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.datacenter.WccConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * Upload a price and correct a price, both from the store prices of a chain (the milk is sold in
 * Beijing only, so the user first opens that city's malls). Logged in as 小李 with the state the login leaves
 * (WccConfigure user id and points).
 */
@RunWith(RobolectricTestRunner.class)
public class PriceContributionTest {

	private StorePriceActivity stores;

	@Before
	public void setUp() {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Flow.freshDataProvider();
		WccConfigure.setUserId(app, "10002");
		WccConfigure.setUserPoints(app, "300");
		WccCommodityActivity result = Flow.product("6950001112223");
		ListView malls = result.findViewById(R.id.commodityprice_list);
		Flow.tap(malls, "[北京市]");
		Flow.waitFor(() -> Flow.rows(malls).contains("[沃尔玛]"));
		Flow.tap(malls, "[沃尔玛]");
		stores = Flow.follow(result);
		assertEquals("沃尔玛(北京市)", Flow.texts(stores.findViewById(R.id.storeprice_storename)).replaceAll("[\\[\\]]", ""));
	}

	@Test
	public void uploadedPriceBecomesTheStorePrice() throws Exception {
		stores.findViewById(R.id.btn_storeprice_uploadprice).performClick();
		UploadPriceActivity upload = Flow.follow(stores);
		// the chain's Beijing branch is offered, then the typed price is sent for it
		Flow.waitFor(() -> "沃尔玛 朝阳店".equals(((android.widget.Spinner) upload.findViewById(R.id.spinner_substorename))
				.getSelectedItem()));
		((EditText) upload.findViewById(R.id.et_uploadprice_price)).setText("2.80");
		upload.findViewById(R.id.btn_uploadprice_submit).performClick();
		Flow.waitFor(upload::isFinishing);
		assertEquals("价格提交成功，积分+10", ShadowToast.getTextOfLatestToast());
		assertEquals("280", beijingPrice());
	}

	@Test
	public void correctedPriceReplacesTheWrongOne() throws Exception {
		ListView rows = stores.findViewById(R.id.storeprice_substoreinfo_list);
		View row = rows.getAdapter().getView(0, null, rows);
		// the branch row with its price (the other test may already have changed it) and the correction button
		assertTrue(Flow.texts(row).matches("\\[沃尔玛朝阳店\\]\\[￥\\d\\.\\d\\d\\]\\[纠错\\]"));
		row.findViewById(R.id.btn_substore_changeprice).performClick();
		CorrectPriceActivity correct = Flow.follow(stores);
		EditText price = correct.findViewById(R.id.et_correctprice_price);
		correct.findViewById(R.id.btn_correctprice_submit).performClick();
		assertEquals("提交价格不能为空！", ShadowToast.getTextOfLatestToast());
		price.setText("2.60");
		correct.findViewById(R.id.btn_correctprice_submit).performClick();
		Flow.waitFor(correct::isFinishing);
		assertEquals("价格提交成功，积分+10", ShadowToast.getTextOfLatestToast());
		assertEquals("260", beijingPrice());
	}

	/** The milk's price at the Beijing branch as the stand-in now answers it. */
	private static String beijingPrice() throws Exception {
		return ProductKnowledgeTest.answer("/search/malls?pkid=1005&city_id=2").getJSONArray("prices")
				.getJSONObject(0).getJSONArray("stores").getJSONObject(0).getString("st_price");
	}
}
