package com.dalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.dalvaza.more.MoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

/** Choose my city: from the city list the start refreshes from the server, and the located city. */
@RunWith(RobolectricTestRunner.class)
public class CitySelectedActivityTest {

	/**
	 * The cast holds only while the manifest's application class is WccApplication, since this
	 * test has no application override.
	 */
	private final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		// the phone's last fix is in Guangzhou; the start asks the geocoder for its city
		Flow.locateAt(23.13, 113.26);
	}

	/** The located city lives in a singleton: later tests start unlocated again. */
	@After
	public void tearDown() {
		HardWare.getInstance(app).mGoogleLocationCity = null;
		HardWare.getInstance(app).setCurLocation(null);
	}

	@Test
	public void cityIsChosenFromServerListAndFromLocation() {
		Flow.waitFor(() -> "广州市".equals(HardWare.getInstance(app).getLocationCity()));
		Flow.waitFor(() -> {
			List<CityInfo> cities = new ArrayList<CityInfo>();
			// The list for this province code fills only after the server refresh, so two entries
			// show that the refresh has reached it.
			CityDataHelper.getInstance(app).getCitysInfo("44", cities);
			return cities.size() == 2;
		});
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = c.get();
		more.findViewById(R.id.moreinfo_switchcity).performClick();
		CitySelectedActivity select = Flow.follow(more);
		ListView list = select.findViewById(R.id.ListDefaultCity);
		// Before any choice, the default list shows these three cities.
		assertEquals("[上海市]\n[北京市]\n[广州市]\n", Flow.rows(list));

		// The province button switches the list to provinces, and tapping one lists its cities.
		select.findViewById(R.id.province_btn).performClick();
		Flow.tap(list, "[广东省]");
		assertEquals("[广州市]\n[深圳市]\n", Flow.rows(list));
		// Row 1 is Shenzhen; choosing it ends the select screen.
		list.performItemClick(null, 1, 0);
		assertTrue(select.isFinishing());
		// Pausing and resuming lets the more screen show the newly stored city.
		c.pause().resume();
		assertEquals("深圳市", ((TextView) more.findViewById(R.id.moreinfo_switchcity_city)).getText().toString());
		assertEquals("4", WccConfigure.getSelectedCityId(app));

		more.findViewById(R.id.moreinfo_switchcity).performClick();
		select = Flow.follow(more);
		assertEquals("广州市", ((TextView) select.findViewById(R.id.tv_location_cityname)).getText().toString());
		// Tapping the located city stores its id and name directly, without going through the
		// list.
		select.findViewById(R.id.lL_location_city).performClick();
		assertEquals("3", WccConfigure.getSelectedCityId(app));
		assertEquals("广州市", WccConfigure.getSelectedCityName(app));
	}
}
