/*
 * Turns the exhibition JSON into an ExhibitionHall: page counters, category names, and one
 * ShowcaseInfo per row. Each row holds pearl entries parsed through BrandParser plus an optional
 * brand entry. Category names are written to a file whenever the response carries any, and read
 * back from that file when it does not. The overloads take either a string or an already parsed
 * JSONArray, and each reports success as a boolean rather than throwing.
 */
package com.dalvaza.brand;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionHallParser {

	static String TAG = "ExhibitionHallParser";

	/**
	 * Returns true only when the whole object parses. The new Shows list is attached before
	 * parsing, so a failure partway leaves the rows read so far on the hall.
	 */
	public static boolean parser(Context context, String strJson,
			ExhibitionHall exhibitioninfo) {
		boolean Ret = false;

		if (strJson != null && !"".equals(strJson) && exhibitioninfo != null) {
			try {

				JSONObject infos = new JSONObject(strJson);

				ListPageAble<ShowcaseInfo> Shows = new ListPageAble<ShowcaseInfo>();
				exhibitioninfo.setShows(Shows);

				if (infos.has("pages")) {
					Shows.setRemoteTotalPageNum(DataConverter.parseInt(infos
							.getString("pages")));
				}
				if (infos.has("page")) {
					Shows.setCurRemotePage(DataConverter.parseInt(infos
							.getString("page")));
				}

				List<IdNameItemInfo> cates = new ArrayList<IdNameItemInfo>();
				// optJSONArray gives null when choice is absent, which parserCategorys treats as
				// no categories, so the file write is skipped.
				if (parserCategorys(context, infos.optJSONArray("choice"),
						cates)) {
					FileManager
							.wOverride(
									FileManager.getExposureCategoryLogPath()
											+ "_exhibition", infos.getJSONArray(
											"choice").toString());
				}
				// Falls back to the names cached from an earlier response, so the category list
				// stays filled when the server omits it.
				if (cates.size() <= 0) {
					String JsonArray = FileManager
							.r(FileManager.getExposureCategoryLogPath()
									+ "_exhibition");
					parserCategorys(context, JsonArray, cates);
				}

				exhibitioninfo.setCategorys(cates);
				// Each showcase is a third of the screen width minus 30 pixels. On a 720-pixel
				// screen w is 230, and each showcase is 230 by 270.
				int w = (HardWare.getScreenWidth(context) - 30) / 3;

				if (infos.has("rows")) {
					JSONArray arrays = infos.getJSONArray("rows");
					int size = arrays.length();
					for (int i = 0; i < size; i++) {
						JSONObject Item = arrays.getJSONObject(i);
						ShowcaseInfo show = new ShowcaseInfo(w, w + 40);
						boolean isTop = false;
						boolean hasTitle = false;
						if (Item.has("title")) {
							hasTitle = true;
							String title = Item.getString("title");
							// A title of exactly "top" marks the row's pearls as top and leaves
							// the name unset. Any other title becomes the showcase name.
							if ("top".equals(title)) {
								isTop = true;
							} else {
								show.setName(title);
							}
						}
						// 获取品牌信息
						String brandId = null;
						String brandName = null;
						PearlBaseInfo info = null;
						if (Item.has("brand")) {
							JSONObject brandItem = Item.getJSONObject("brand");
							info = new PearlBaseInfo();
							info.setBrandType(WccBrandItem.BrandType.BRAND);
							if (brandItem.has("brid")) {
								brandId = brandItem.getString("brid");
								info.setBrandId(brandId);
							}
							if (brandItem.has("bname")) {
								brandName = brandItem.getString("bname");
								// The brand name names the showcase only when there is no title.
								// When there is a title, the name is kept on the brand entry
								// instead.
								if (!hasTitle) {
									show.setName(brandName);
								} else {
									info.setBrandName(brandName);
								}
							}
							if (brandItem.has("story")) {
								info.setBrandStoryUrl(brandItem
										.getString("story"));
								show.setHasStory(true);
							}
							if (brandItem.has("pcbid")) {
								info.setCouponId(brandItem.getString("pcbid"));
							}
							// showpic is preferred over logo. With neither, the brand entry gets
							// no image URL.
							if (brandItem.has("showpic")) {
								info.setImageUrl(brandItem.getString("showpic"),
										7, true);
							} else if (brandItem.has("logo")) {
								info.setImageUrl(brandItem.getString("logo"),
										7, true);
							}
						}

						if (Item.has("items")) {
							parser(context, Item.getJSONArray("items"), show,
									isTop, brandId, brandName);
						}
						// The brand entry is added after the items are parsed, and it is added
						// even when items is absent.
						if(info != null){
							show.addBrandahead(info);
						}
						Shows.addTail(show);
					}

				}

				Ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Ret;
	}

	/**
	 * Parse errors in the string give false without logging.
	 */
	public static boolean parser(Context context, String strArrayJson,
			ShowcaseInfo Show, boolean isTop, String brandId, String brandName) {
		boolean Ret = false;

		if (strArrayJson != null && !"".equals(strArrayJson) && Show != null) {
			try {
				JSONArray PearlArray = new JSONArray(strArrayJson);
				Ret = parser(context, PearlArray, Show, isTop, brandId,
						brandName);
			} catch (Exception e) {
			}
		}

		return Ret;
	}

	public static boolean parser(Context context, JSONArray PearlArray,
			ShowcaseInfo Show, boolean isTop, String brandId, String brandName) {
		boolean Ret = true;

		// Each pearl inherits the row's brand id, brand name and top flag before BrandParser fills
		// it, and entries that BrandParser rejects are dropped. The list is set on the showcase
		// even when it is empty. An exception anywhere skips setPearls and returns false.
		if (PearlArray != null && Show != null) {
			try {
				int size = PearlArray.length();
				List<PearlBaseInfo> Pearls = new ArrayList<PearlBaseInfo>();
				for (int i = 0; i < size; i++) {
					JSONObject Item = PearlArray.getJSONObject(i);
					PearlBaseInfo info = new PearlBaseInfo();
					if (brandId != null) {
						info.setBrandId(brandId);
					}
					// A known brand name turns showTop off for every pearl in the row.
					if (brandName != null) {
						info.setBrandName(brandName);
						info.setShowTop(false);
					}
					info.setTop(isTop);
					if (BrandParser.parserPearl(context, Item, info,
							1)) {
						Pearls.add(info);
					}
				}

				Show.setPearls(Pearls);
			} catch (Exception e) {
				Ret = false;
				e.printStackTrace();
			}
		} else {
			Ret = false;
		}

		return Ret;
	}

	public static boolean parserCategorys(Context app, String strJsonArray,
			List<IdNameItemInfo> cates) {
		boolean Ret = false;

		if (strJsonArray != null && !"".equals(strJsonArray) && cates != null) {
			try {
				JSONArray infos = new JSONArray(strJsonArray);

				Ret = parserCategorys(app, infos, cates);

			} catch (Exception e) {
			}
		}

		return Ret;
	}

	/**
	 * 解析分类名称列表
	 */
	public static boolean parserCategorys(Context app, JSONArray infos,
			List<IdNameItemInfo> cates) {
		// Each element is read as a string name and appended to cates, which is not cleared first.
		// Returns true only for a non-empty array. An exception partway keeps the names added so
		// far and returns false.
		boolean Ret = false;

		if (infos != null && cates != null) {

			try {
				int size = infos.length();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						IdNameItemInfo cate = new IdNameItemInfo();
						cate.setName(infos.getString(i));

						cates.add(cate);
					}

					Ret = true;
				}
			} catch (Exception e) {
			}
		}

		return Ret;
	}

}
