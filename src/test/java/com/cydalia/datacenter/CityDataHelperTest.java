/*
 * Checks how CityDataHelper holds cities: the built-in default before any server data, and
 * replacement by server lists after that. Each test takes the helper from getInstance with the
 * application context and closes it afterwards. resetCitys(false, …) loads the full city list, and
 * resetCitys(true, …) loads the preferred list. The lookups by id, by name, by province and of
 * preferred cities are then checked against both lists.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDataHelperTest {

	private Context app;
	private CityDataHelper helper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		helper = CityDataHelper.getInstance(app);
	}

	@After
	public void tearDown() {
		helper.close();
	}

	/**
	 * Every city gets the same coordinates, so the latitude check below only shows that the record
	 * carries them.
	 */
	private static CityInfo city(String id, String name, String provinceId, int hotLevel) {
		CityInfo city = new CityInfo();
		city.setId(id);
		city.setName(name);
		city.setProvinceId(provinceId);
		city.setLat("30.27");
		city.setLng("120.15");
		city.setHotLevel(hotLevel);
		return city;
	}

	@Test
	public void defaultCityIsThereBeforeTheServerAnswers() {
		// With no server list loaded, id "1" is 上海市, there are 34 provinces, and province "31"
		// lists city "1" first.
		assertEquals("上海市", helper.GetCityInfoById("1").getName());
		List<CityInfo> provinces = new ArrayList<CityInfo>();
		helper.GetProvincesInfo(provinces);
		assertEquals(34, provinces.size());
		List<CityInfo> cities = new ArrayList<CityInfo>();
		helper.getCitysInfo("31", cities);
		assertEquals("1", cities.get(0).getId());
	}

	@Test
	public void serverListsReplaceTheCities() {
		List<CityInfo> total = new ArrayList<CityInfo>();
		total.add(city("1", "上海市", "31", 0));
		total.add(city("36", "杭州市", "33", 0));
		total.add(city("37", "宁波市", "33", 0));
		// The full list has three cities, two of them in province "33"; the preferred list below
		// has no province ids and carries the hot levels.
		helper.resetCitys(false, total);
		List<CityInfo> hot = new ArrayList<CityInfo>();
		hot.add(city("2", "北京市", null, 1));
		hot.add(city("36", "杭州市", null, 2));
		helper.resetCitys(true, hot);

		CityInfo hangzhou = helper.GetCityInfoById("36");
		assertEquals("杭州市", hangzhou.getName());
		assertEquals("30.27", hangzhou.getLat());
		// a city only in the preferred list is found too
		assertEquals("北京市", helper.GetCityInfoById("2").getName());
		// an unknown id gives an empty record, an unknown name none
		assertNull(helper.GetCityInfoById("999").getName());
		// The two lookups differ on a miss: by id an empty record comes back, so getName is null,
		// while by name null itself comes back.
		assertNull(helper.GetCityInfoByName("拉萨"));
		// the located name without its suffix still finds the city
		assertEquals("37", helper.GetCityInfoByName("宁波").getId());

		List<CityInfo> list = new ArrayList<CityInfo>();
		helper.getCitysInfo("33", list);
		assertEquals(2, list.size());
		// Province "33" holds 36 and 37, and 36 comes first, in the order the list was given.
		assertEquals("36", list.get(0).getId());
		helper.getPreferCitysInfo(list);
		// 杭州市 comes first although 北京市 was added first, which matches its higher hotLevel, 2
		// against 1.
		assertEquals("杭州市", list.get(0).getName());
		assertEquals("北京市", list.get(1).getName());

		// a second list replaces the first one completely
		total.clear();
		total.add(city("37", "宁波市", "33", 0));
		helper.resetCitys(false, total);
		helper.getCitysInfo("33", list);
		// The list already held entries from the calls above, so a size of 1 shows that
		// getCitysInfo refills the given list rather than adding to it.
		assertEquals(1, list.size());
		// City "1", present in the first list and built in by default, is gone once a list without
		// it is loaded.
		assertNull(helper.GetCityInfoById("1").getName());
	}
}
