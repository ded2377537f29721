// Stand-in server: brand promotions and supermarket posters, the paths BrandRemoteServer builds (/skpromotion, /poster).
package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.Store.find;
import static stubs.server.Store.img;
import static stubs.server.Store.imgs;
import static stubs.server.Store.list;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.page;
import static stubs.server.Store.strings;

public class BrandRoutes {
	static final int ROWS_PER_PAGE = 3;
	static final int PEARLS_PER_PAGE = 6;

	private final Store store;
	/** Follows by udid, each "type:id". */
	/** How often each brand coupon was sent by SMS. */
	private final Map<String, Integer> couponSends = new HashMap<String, Integer>();

	public BrandRoutes(Store store) {
		this.store = store;
	}

	public void register(Router router) {
		router.add("/skpromotion/rec", r -> hall(r, brands(city(r), r, false)));
		router.add("/skpromotion/all", r -> hall(r, brands(city(r), r, true)));
		router.add("/skpromotion/around", this::around);
		router.add("/poster/rec", this::posterHall);
		router.add("/poster/index", this::posterIndex);
		router.add("/poster/brand", this::posterBrand);
		router.add("/skpromotion/brand", this::brandInfo);
		router.add("/skpromotion/commodity", this::pearlDetail);
		router.add("/skpromotion/prdetail", this::pearlBase);
		router.add("/poster/product", this::posterProduct);
		router.add("/poster/detail", this::posterDetail);
		router.add("/skpromotion/coupon", this::coupon);
		router.add("/poster/map", this::map);
		router.add("/skpromotion/getbusinesscircle", this::landmarks);
		router.add("/skpromotion/gettype", r -> obj("ver", store.d.getJSONObject("landmarks").getString("ver"), "items", types(brands(city(r), r, false))));
		router.add("/skpromotion/getnew", this::followNews);
		router.add("/skpromotion/brandcomments", r -> store.commentPage("4", r.p("brid"), r.page()));
		router.add("/poster/comments", r -> store.commentPage("5", r.p("brid"), r.page()));
		router.add("/skpromotion/sendmsg", this::sendCoupon);
	}

	private static String city(Req r) {
		String city = r.p("sk_ctid").isEmpty() ? r.p("city_id") : r.p("sk_ctid");
		return city.isEmpty() ? "1" : city;
	}

	/* ---------------------------------- items ---------------------------------- */

	private JSONObject pearl(JSONObject p) throws Exception {
		JSONObject brand = find(store.arr("brands"), "brid", p.getString("brid"));
		return obj("brid", p.getString("brid"), "pname", p.getString("pname"), "showpic", img(p.getString("showpic")), "imgs", imgs(p.getJSONArray("imgs")),
				"bname", brand.getString("bname"), "pcpid", p.getString("pcpid"), "pmid", p.getString("pmid"), "prid", p.getString("prid"),
				"remark", p.getJSONArray("remark"), "promotion", p.getJSONObject("promotion"));
	}

	private JSONObject posterItem(JSONObject poster) throws Exception {
		return obj("ppid", poster.getString("ppid"), "img", img(poster.getJSONArray("pics").getString(0)), "brid", poster.getString("brid"),
				"remark", java.util.Arrays.asList(poster.getString("title"), "截止" + poster.getString("deadline")));
	}

	private List<JSONObject> pearls(String brid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : list(store.arr("pearls"))) {
			if (p.getString("brid").equals(brid)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Brands present in the city; with filter, narrowed by landmark or district, type and name. */
	private List<JSONObject> brands(String city, Req r, boolean filter) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : list(store.arr("brands"))) {
			if (!strings(b.getJSONArray("citys")).contains(city)) {
				continue;
			}
			if (filter && (!r.p("bcname").isEmpty() ? !b.getString("bcname").equals(r.p("bcname"))
					: !r.p("area").isEmpty() && !b.getString("area").equals(r.p("area")))) {
				continue;
			}
			if (filter && !r.p("brand").isEmpty() && !b.getString("bname").contains(r.p("brand"))) {
				continue;
			}
			if (!r.p("type").isEmpty() && !b.getString("type").equals(r.p("type"))) {
				continue;
			}
			out.add(b);
		}
		return out;
	}

	private static List<String> types(List<JSONObject> brands) throws Exception {
		Set<String> types = new LinkedHashSet<String>();
		for (JSONObject b : brands) {
			types.add(b.getString("type"));
		}
		return new ArrayList<String>(types);
	}

	/** The exhibition rows: on page 1 a "top" row of hot items first, then one row per brand. */
	private JSONObject hall(Req r, List<JSONObject> brands) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (JSONObject b : brands) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject p : pearls(b.getString("brid"))) {
				items.add(pearl(p));
				if ("1".equals(p.getString("hot"))) {
					hot.add(pearl(p));
				}
			}
			rows.add(obj("brand", obj("brid", b.getString("brid"), "bname", b.getString("bname"), "story", b.optString("story"),
					"pcbid", b.getString("pcbid"), "showpic", img(b.getString("logo"))), "items", items));
		}
		JSONObject o = page(rows, r.page(), ROWS_PER_PAGE, "rows");
		if (r.page() == 1 && !hot.isEmpty()) {
			List<JSONObject> shown = list(o.getJSONArray("rows"));
			shown.add(0, obj("title", "top", "items", hot));
			o.put("rows", Store.val(shown));
		}
		o.put("choice", Store.val(types(brands)));
		return o;
	}

	/** Brands with a store within dist kilometres of the position (or in the city), nearest first. */
	private JSONObject around(Req r) throws Exception {
		boolean located = !r.p("lat").isEmpty() && !r.p("lng").isEmpty();
		double dist = r.p("dist").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.p("dist")) * 1000 : 0;
		final Map<String, Double> nearest = new HashMap<String, Double>();
		List<JSONObject> brands = new ArrayList<JSONObject>();
		for (JSONObject b : list(store.arr("brands"))) {
			if (!r.p("type").isEmpty() && !b.getString("type").equals(r.p("type"))) {
				continue;
			}
			double best = Double.MAX_VALUE;
			for (JSONObject s : list(store.arr("stores"))) {
				if (s.getString("brid").equals(b.getString("brid"))) {
					best = Math.min(best, located ? Store.distance(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")),
							s.getDouble("lat"), s.getDouble("lng")) : s.getString("city").equals(city(r)) ? 0 : Double.MAX_VALUE);
				}
			}
			if (best < Double.MAX_VALUE && (dist <= 0 || best <= dist)) {
				nearest.put(b.getString("brid"), best);
				brands.add(b);
			}
		}
		Collections.sort(brands, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(nearest.get(a.optString("brid")), nearest.get(b.optString("brid")));
			}
		});
		return hall(r, brands);
	}

	private List<JSONObject> posters(String city, String brid, String search) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : list(store.arr("posters"))) {
			JSONObject mall = store.mall(p.getString("brid"));
			if (p.getString("city").equals(city) && (brid.isEmpty() || p.getString("brid").equals(brid))
					&& (search.isEmpty() || mall.getString("bname").contains(search) || p.getString("title").contains(search))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The promotional goods of the city's posters, one row per mall; search_name narrows to a mall or goods by name. */
	private JSONObject posterHall(Req r) throws Exception {
		Map<String, List<JSONObject>> byMall = new java.util.LinkedHashMap<String, List<JSONObject>>();
		String search = r.p("search_name");
		List<JSONObject> posters = posters(city(r), "", "");
		for (JSONObject p : posters) {
			String mallName = store.mall(p.getString("brid")).getString("bname");
			for (JSONObject g : list(store.arr("posterproducts"))) {
				if (g.getString("ppid").equals(p.getString("ppid"))
						&& (search.isEmpty() || mallName.contains(search) || g.getString("pname").contains(search))) {
					byMall.computeIfAbsent(p.getString("brid"), k -> new ArrayList<JSONObject>()).add(posterGoods(g));
				}
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> e : byMall.entrySet()) {
			JSONObject mall = store.mall(e.getKey());
			rows.add(obj("brand", obj("brid", e.getKey(), "bname", mall.getString("bname"), "logo", img(mall.getString("img"))), "items", e.getValue()));
		}
		JSONObject o = page(rows, r.page(), ROWS_PER_PAGE, "rows");
		o.put("choice", Store.val(mallNames(posters)));
		return o;
	}

	private JSONObject posterGoods(JSONObject g) throws Exception {
		return obj("pppid", g.getString("pppid"), "pname", g.getString("pname"), "showpic", img(g.getString("showpic")), "imgs", imgs(g.getJSONArray("imgs")),
				"price", g.getString("price"), "starttime", g.getString("starttime"), "endtime", g.getString("endtime"), "stores", g.getString("stores"));
	}

	private List<String> mallNames(List<JSONObject> posters) throws Exception {
		Set<String> names = new LinkedHashSet<String>();
		for (JSONObject p : posters) {
			names.add(store.mall(p.getString("brid")).getString("bname"));
		}
		return new ArrayList<String>(names);
	}

	private JSONObject posterIndex(Req r) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : posters(city(r), "", r.p("search_name"))) {
			items.add(posterItem(p));
		}
		JSONObject o = page(items, r.page(), PEARLS_PER_PAGE, "items");
		o.put("choice", Store.val(mallNames(posters(city(r), "", ""))));
		o.put("msg", items.isEmpty() ? "暂无海报" : "");
		o.put("advs", store.advs("list"));
		return o;
	}

	/** A supermarket's page: the promotional goods of its posters in the city, each opened on its own. */
	private JSONObject posterBrand(Req r) throws Exception {
		JSONObject mall = store.mall(r.p("brid"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : posters(city(r), r.p("brid"), "")) {
			for (JSONObject g : list(store.arr("posterproducts"))) {
				if (g.getString("ppid").equals(p.getString("ppid"))) {
					items.add(posterGoods(g));
				}
			}
		}
		JSONObject o = page(items, r.page(), PEARLS_PER_PAGE, "items");
		if (mall != null) {
			o.put("bname", mall.getString("bname"));
			o.put("showpic", img(mall.getString("img")));
		}
		o.put("pcbid", "");
		o.put("comment_count", String.valueOf(store.comments("5", r.p("brid")).size()));
		o.put("msg", items.isEmpty() ? "该商场暂无促销商品" : "");
		return o;
	}

	/** A brand's items: type 2 the hot ones, 3 the new season's, any other all promotions. */
	private JSONObject brandInfo(Req r) throws Exception {
		JSONObject b = find(store.arr("brands"), "brid", r.p("brid"));
		if (b == null) {
			return obj("msg", "品牌不存在");
		}
		String flag = "2".equals(r.p("type")) ? "hot" : "3".equals(r.p("type")) ? "fashion" : null;
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : pearls(b.getString("brid"))) {
			if (flag == null || "1".equals(p.getString(flag))) {
				items.add(pearl(p));
			}
		}
		JSONObject o = page(items, r.page(), PEARLS_PER_PAGE, "items");
		o.put("bname", b.getString("bname"));
		o.put("pcbid", b.getString("pcbid"));
		o.put("showpic", img(b.getString("logo")));
		o.put("comment_count", String.valueOf(store.comments("4", b.getString("brid")).size()));
		o.put("choice", Store.val(types(list(store.arr("brands")))));
		o.put("msg", items.isEmpty() ? "暂无相关商品" : "");
		return o;
	}

	private List<JSONObject> stores(List<String> ids) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : ids) {
			out.add(store.storeInfo(store.store(id)));
		}
		return out;
	}

	private String storeNames(List<String> ids) throws Exception {
		StringBuilder names = new StringBuilder();
		for (String id : ids) {
			names.append(names.length() > 0 ? "、" : "").append(store.store(id).getString("name"));
		}
		return names.toString();
	}

	private JSONObject pearlDetail(Req r) throws Exception {
		JSONObject p = find(store.arr("pearls"), "pmid", r.p("pmid"));
		if (p == null) {
			return new JSONObject();
		}
		JSONObject o = obj("pname", p.getString("pname"), "item_no", p.getString("item_no"), "promotion", p.getJSONObject("promotion"),
				"extra_info", obj("title", "商品详情", "items", p.getJSONArray("extra")),
				"store_info", obj("title", "适用门店", "items", stores(strings(p.getJSONArray("stores")))));
		JSONObject coupon = find(store.arr("brandcoupons"), "id", p.getString("pcpid"));
		if (coupon != null) {
			o.put("coupon", obj("pcpid", coupon.getString("id"), "title", coupon.getString("title")));
		}
		return o;
	}

	private JSONObject pearlBase(Req r) throws Exception {
		JSONObject p = find(store.arr("pearls"), "prid", r.p("prid"));
		if (p == null) {
			return new JSONObject();
		}
		JSONObject item = pearl(p);
		item.put("time", p.getJSONObject("promotion").getString("starttime") + "至" + p.getJSONObject("promotion").getString("endtime"));
		item.put("stores", storeNames(strings(p.getJSONArray("stores"))));
		return obj("imgs", item.getJSONArray("imgs"), "items", java.util.Arrays.asList(item));
	}

	private JSONObject posterProduct(Req r) throws Exception {
		JSONObject p = find(store.arr("posterproducts"), "pppid", r.p("pppid"));
		if (p == null) {
			return new JSONObject();
		}
		return obj("imgs", imgs(p.getJSONArray("imgs")), "items", java.util.Arrays.asList(obj("pname", p.getString("pname"),
				"time", p.getString("starttime") + "至" + p.getString("endtime"), "stores", p.getString("stores"),
				"promotion", obj("str", p.getString("price"), "starttime", p.getString("starttime"), "endtime", p.getString("endtime")))));
	}

	private JSONObject posterDetail(Req r) throws Exception {
		JSONObject p = find(store.arr("posters"), "ppid", r.p("ppid"));
		if (p == null) {
			return new JSONObject();
		}
		return obj("bname", store.mall(p.getString("brid")).getString("bname"), "deadline", p.getString("deadline"),
				"detail", p.getString("detail"), "Pic_list", imgs(p.getJSONArray("pics")), "PicThumb_list", imgs(p.getJSONArray("thumbs")));
	}

	/** The coupon, its code made for the device that asks. */
	private JSONObject coupon(Req r) throws Exception {
		JSONObject c = find(store.arr("brandcoupons"), "id", r.p("id"));
		if (c == null) {
			return new JSONObject();
		}
		String udid = r.p("udid");
		return obj("id", c.getString("id"), "name", c.getString("name"), "title", c.getString("title"), "content", c.getString("content"),
				"start", c.getString("start"), "end", c.getString("end"),
				"code", c.getString("code") + (udid.isEmpty() ? "" : "-" + udid.substring(Math.max(0, udid.length() - 4))),
				"showurl", img(c.getString("showurl")), "stores", storeNames(strings(c.getJSONArray("stores"))),
				"num", left(c));
	}

	/** How many of the coupon are still to be had. */
	private int left(JSONObject c) throws Exception {
		return Math.max(0, num(c.getString("num"), 0) - couponSends.getOrDefault(c.getString("id"), 0));
	}

	/** Stores of malls with posters in the city; with a position (type 1) nearest first, within distance metres. */
	private JSONObject map(Req r) throws Exception {
		final boolean located = "1".equals(r.p("type")) && !r.p("lat").isEmpty();
		final Map<String, Double> dist = new HashMap<String, Double>();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject s : list(store.arr("stores"))) {
			JSONObject mall = store.mall(s.getString("brid"));
			if (mall == null || !s.getString("city").equals(city(r)) || posters(city(r), s.getString("brid"), "").isEmpty()) {
				continue;
			}
			if (!r.p("search_name").isEmpty() && !s.getString("name").contains(r.p("search_name"))) {
				continue;
			}
			double d = located ? Store.distance(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")), s.getDouble("lat"), s.getDouble("lng")) : 0;
			if (num(r.p("distance"), 0) > 0 && d > num(r.p("distance"), 0)) {
				continue;
			}
			dist.put(s.getString("stid"), d);
			items.add(store.storeInfo(s));
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(dist.get(a.optString("stid")), dist.get(b.optString("stid")));
			}
		});
		return obj("items", items);
	}

	private JSONObject landmarks(Req r) throws Exception {
		JSONObject all = store.d.getJSONObject("landmarks");
		List<JSONObject> brands = brands(city(r), r, false);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject area : list(all.optJSONArray(city(r)))) {
			List<JSONObject> business = new ArrayList<JSONObject>();
			for (JSONObject b : list(area.getJSONArray("business"))) {
				int hot = 0;
				for (JSONObject brand : brands) {
					hot += brand.getString("bcname").equals(b.getString("bcname")) ? 1 : 0;
				}
				business.add(obj("bcname", b.getString("bcname"), "lat", b.getString("lat"), "lng", b.getString("lng"), "hot", hot));
			}
			items.add(obj("area", area.getString("area"), "business", business));
		}
		return obj("ver", all.getString("ver"), "nearnum", brands.size(), "items", items);
	}

	/**
	 * The request carries only the udid: each brand with new items and their count, each new item with 1; the app
	 * keeps those it follows.
	 */
	private JSONObject followNews(Req r) throws Exception {
		List<JSONObject> commodity = new ArrayList<JSONObject>(), brand = new ArrayList<JSONObject>();
		for (JSONObject b : list(store.arr("brands"))) {
			int n = 0;
			for (JSONObject p : pearls(b.getString("brid"))) {
				if ("1".equals(p.getString("new"))) {
					commodity.add(obj("prid", p.getString("prid"), "num", 1));
					n++;
				}
			}
			if (n > 0) {
				brand.add(obj("brid", b.getString("brid"), "num", n));
			}
		}
		return obj("total", commodity.size(), "commodity", commodity, "brand", brand);
	}

	private JSONObject sendCoupon(Req r) throws Exception {
		JSONObject c = find(store.arr("brandcoupons"), "id", r.p("id"));
		if (!r.p("phone").matches("1\\d{10}")) {
			return obj("errno", "1", "msg", "手机号码不正确");
		}
		if (c == null) {
			return obj("errno", "2", "msg", "该优惠券已失效");
		}
		if (left(c) == 0) {
			return obj("errno", "3", "msg", "该优惠券已经领完");
		}
		couponSends.merge(c.getString("id"), 1, Integer::sum);
		// No text message goes out here: the coupon's name and title are only printed to standard
		// output, yet the reply still says it was sent to the phone, and couponSends has already
		// been raised, so left() reports one fewer.
		System.out.println("StandInServer SMS to " + r.p("phone") + ": " + c.getString("name") + " " + c.getString("title"));
		return obj("errno", "0", "msg", "优惠券已发送至" + r.p("phone"));
	}
}
