/*
 * Turns a JSON response string into an ExchangeCenterInfo. Each element of "items" becomes a
 * SupplyInfo sized as a square half-screen tile and is collected into a paged list. Each string in
 * "info" becomes a note. The static parser returns true only when the top-level parse and the
 * notes section both succeed; errors inside the items section are caught there. Two test helpers
 * build sample JSON and share the static counter, so every call produces distinct values.
 */
package com.dalvaza.award;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.HardWare;

import java.util.ArrayList;
import java.util.List;

public class ExchangeParser
{
	static int counter = 0;
	static String TAG = "ExchangeParser";

	public static boolean parser(Context app, String strJson, ExchangeCenterInfo exchangeinfo)
	{
		boolean result = false;

		// Null or empty input, or a null target, returns false without touching exchangeinfo.
		if (strJson == null || "".equals(strJson) || exchangeinfo == null)
		{
			return result;
		}

		// 获得屏幕的宽
		int screenWidth = HardWare.getScreenWidth(app);
		int sepWidth = 10;
		// Two tiles per row with a 10-pixel gap. For example, a 720-pixel screen gives (720 - 10)
		// / 2 = 355 for both width and height.
		int itemWidth = (screenWidth - sepWidth) / 2;
		int itemHeight = (screenWidth - sepWidth) / 2;
		try
		{
			JSONObject jsonExchange = new JSONObject(strJson);
			// 1.get Supplies

			ListPageAble<SupplyInfo> Supplies = new ListPageAble<SupplyInfo>();

			if (jsonExchange.has("items"))
			{
				// A failure anywhere in the items loop lands in this catch before setSupplies
				// runs, so the whole list is dropped. Parsing then continues with "info", and the
				// result can still be true.
				try
				{
					JSONArray jsonExchanges = jsonExchange.getJSONArray("items");
					int Length = jsonExchanges.length();
					for (int i = 0; i < Length; i++)
					{
						JSONObject jsonItem = jsonExchanges.getJSONObject(i);
						SupplyInfo supply = new SupplyInfo();

						supply.setWidth(itemWidth);
						supply.setHeight(itemHeight);

						if (jsonItem.has("exid"))
						{
							supply.setID(jsonItem.getString("exid"));
						}

						if (jsonItem.has("name"))
						{
							supply.setName(jsonItem.getString("name"));
						}
						// "img" is added before "img_big", and switchImgUrlsOrder relies on that
						// order. If either getString throws, setImageUrl is skipped and the item
						// has no images.
						try
						{
							List<String> imgUrls = new ArrayList<String>();
							if (jsonItem.has("img"))
							{
								imgUrls.add(jsonItem.getString("img"));
							}

							if (jsonItem.has("img_big"))
							{
								imgUrls.add(jsonItem.getString("img_big"));
							}
							supply.setImageUrl(imgUrls, 8, true);							
						}
						catch (JSONException e)
						{
						}

						if (jsonItem.has("enddate"))
						{
							supply.setDeadLine(jsonItem.getString("enddate"));
						}
						if (jsonItem.has("msg"))
						{
							supply.setChedan(jsonItem.getString("msg"));
						}

						if (jsonItem.has("exinfo"))
						{
							supply.setDiscrip(jsonItem.getString("exinfo"));
						}

						// Each numeric field has its own try, so a bad value leaves only that
						// field at 0 and the remaining fields are still read.
						try
						{
							if (jsonItem.has("total"))
							{
								supply.setTotalCount(jsonItem.getInt("total"));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						try
						{
							if (jsonItem.has("remain"))
							{
								supply.setCount(jsonItem.getInt("remain"));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						try
						{
							if (jsonItem.has("point"))
							{
								supply.setCost(jsonItem.getInt("point"));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						try
						{
							if (jsonItem.has("type"))
							{
								supply.setType(jsonItem.getInt("type"));
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						Supplies.addTail(supply);
					}
					exchangeinfo.setSupplies(Supplies);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// 2.get notes
			if (jsonExchange.has("info"))
			{
				List<String> notes = new ArrayList<String>();
				JSONArray jsonExchanges = jsonExchange.getJSONArray("info");
				int Length = jsonExchanges.length();
				for (int i = 0; i < Length; i++)
				{
					String note = jsonExchanges.getString(i);
					notes.add(note);
				}
				exchangeinfo.setNotes(notes);
			}
			result = true;
		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds one item object. The counter is bumped first, so with counter 3 the item has exid
	 * "3", total "13" and point "203".
	 */
	static String getSupplyItemTest()
	{
		counter++;
		String itemInfoJson = "{exid:\"" + counter + "\"," + "name:\"2012-07-26\","
				+ "total:\"1" + counter + "\"," + "remain:\"1" + counter + "\"," + "point:\"20"
				+ counter + "\"," + "exinfo:\"清爽一夏" + counter + "\"," + "type:\"1\"," + "img:\"/coupon/988"
				+ counter + ".jpg\"}";
		return itemInfoJson;
	}

	/**
	 * The page value takes the counter, and then the nine item calls each bump it again. The first
	 * call gives page "1" with exids 2 to 10, and the next call gives page "11".
	 */
	static String getSupplyTest()
	{
		counter++;
		String itemsInfoJson = "{errno:\"0\"," + "pages:\"3\"," + "page:\"" + counter + "\","
				+ "info:[炎夏礼包大放送开始啦0！,炎夏礼包大放送开始啦1！,炎夏礼包大放送开始啦2！,炎夏礼包大放送开始啦3！,炎夏礼包大放送开始啦4！],"
				+ "items:[" + getSupplyItemTest() + "," + getSupplyItemTest() + ","
				+ getSupplyItemTest() + "," + getSupplyItemTest() + "," + getSupplyItemTest() + ","
				+ getSupplyItemTest() + "," + getSupplyItemTest() + "," + getSupplyItemTest() + ","
				+ getSupplyItemTest() + "]}";
		return itemsInfoJson;
	}
}
