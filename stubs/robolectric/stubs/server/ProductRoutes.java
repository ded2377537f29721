// Stand-in server: product look-ups, lists, stores, comments and the user contributions (/search, /ugc, horoscope, lucky draw, owner grab).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Store.find;
import static stubs.server.Store.img;
import static stubs.server.Store.imgs;
import static stubs.server.Store.imgObj;
import static stubs.server.Store.list;
import static stubs.server.Store.now;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.page;
import static stubs.server.Store.strings;

public class ProductRoutes {
	static final String ACTION_SCAN = "11469301";

	private final Store store;
	/** Prize keys handed out with a lucky scan, until they are claimed. */
	private final Map<String, JSONObject> luckyKeys = new HashMap<String, JSONObject>();

	public ProductRoutes(Store store) {
		this.store = store;
	}

	public void register(Router router) {
		router.add("/search/barcode", this::barcode);
		router.add("/search/detail", this::detail);
		router.add("/search/malls", r -> obj("prices", malls(r)));
		router.add("/search/nearby", this::nearby);
		router.add("/search/buylink", this::buyLink);
		router.add("/search/wiki", this::wiki);
		router.add("/search/list", this::searchList);
		router.add("/search/hotkey", this::hotKeys);
		router.add("/search/newscans", this::newScans);
		router.add("/search/rank", this::rank);
		router.add("/search/trend", this::trend);
		router.add("/search/store", r -> store.storeInfo(store.store(r.p("stid"))));
		router.add("/search/substores", this::subStores);
		router.add("/search/vendor", this::vendor);
		router.add("/search/comments", r -> store.commentPage("1", r.p("pkid"), r.page()));
		router.add("/ugc/comment", this::commitComment);
		router.add("/ugc/audio", this::commitAudio);
		router.add("/ugc/price", this::commitPrice);
		router.add("/ugc/newcommodity", this::commitNewCommodity);
		router.add("/ugc/correct", this::commitCorrection);
		router.add("/ugc/photo", this::commitPhoto);
		router.add("/NewPoint/seignior", this::seignior);
		router.add("/NewPoint/lucky", this::lucky);
		router.add("/newfunction/horoscope", this::horoscope);
	}

	private static String city(Req r) {
		return r.p("city_id").isEmpty() ? "1" : r.p("city_id");
	}

	/* ---------------------------------- barcode and detail ---------------------------------- */

	private JSONObject barcode(Req r) throws Exception {
		String code = r.p("barcode");
		if (code.matches("2\\d{7}|2\\d{12}")) {
			return obj("errno", "99", "barcode", code, "msg", "店内码 " + code + "，仅在发行门店内使用");
		}
		JSONObject card = businessCard(code);
		if (card != null) {
			return obj("errno", "5", "businesscard", card);
		}
		JSONObject product = store.product(r.p("pkid"), code);
		if (product == null) {
			return obj("errno", "3", "barcode", code, "msg", "未找到相关数据");
		}
		String pkid = product.getString("pkid");
		String city = city(r);
		JSONObject o = detailOf(product, r);
		JSONObject user = store.caller(r);
		if (ACTION_SCAN.equals(r.p("action"))) {
			store.arr("scans").put(obj("hsid", store.nextId(), "pkid", pkid, "city", city, "urid", user == null ? "" : r.p("urid"), "time", now()));
			String points = store.addPoints(r, 1);
			o.put("user_points", points);
			o.put("point_info", obj("msg", "扫描成功，积分+1，当前积分" + points));
		}
		if (!r.p("urid").isEmpty() && user == null) {
			o.put("login", "0");
		}
		o.put("pkid", pkid);
		o.put("barcode", product.getString("barcode"));
		o.put("isfavorite", user != null && Store.ids(user, "favorites").contains(pkid) ? "1" : "0");
		o.put("score", product.optString("score"));
		o.put("comment_count", String.valueOf(store.comments("1", pkid).size()));
		o.put("qs", product.optString("qs"));
		if (product.has("antifake")) {
			o.put("antifake", product.getString("antifake"));
		}
		o.put("img", imgObj(product.getString("img")));
		o.put("advs", store.advs("barcode"));
		JSONArray malls = store.mallPrices(product, city);
		o.put("prices", malls);
		JSONArray others = new JSONArray();
		for (JSONObject c : store.allCities()) {
			// a city with a mall of its own, not only the online malls sold everywhere
			if (!c.getString("ctid").equals(city) && find(product.optJSONArray("prices"), "city", c.getString("ctid")) != null) {
				int[] range = store.range(product, c.getString("ctid"));
				others.put(obj("city_id", c.getString("ctid"), "city_name", c.getString("name"), "currency", "", "min", range[0], "max", range[1]));
			}
		}
		o.put("other_prices", others);
		if (product.has("refprice")) {
			o.put("refprice", product.getString("refprice"));
		}
		String errno;
		if ("2".equals(product.getString("type"))) {
			errno = "4";
			o.put("inprice", product.optString("inprice"));
			o.put("outprice", product.optString("outprice"));
		} else {
			errno = malls.length() > 0 || others.length() > 0 || product.has("refprice") ? "0" : "1";
			int[] range = store.range(product, city);
			if (range != null) {
				o.put("min_price", String.valueOf(range[0]));
				o.put("max_price", String.valueOf(range[1]));
			}
		}
		o.put("errno", errno);
		JSONObject event = product.optJSONObject("event");
		if (event != null) {
			JSONObject win = obj("is_win", "0", "message", "再接再厉，下次扫码或有惊喜", "key", "");
			if (ACTION_SCAN.equals(r.p("action")) && store.scanCount(pkid) % num(event.getString("every"), 1) == 0) {
				String key = "L" + store.nextId();
				luckyKeys.put(key, obj("com", event.getString("com"), "prize", event.getString("prize")));
				win = obj("is_win", "1", "message", "恭喜您获得" + event.getString("prize") + "！", "key", key);
			}
			o.put("event", obj("com", event.getString("com"), "isshow", event.getString("isshow"), "win", win));
		}
		return o;
	}

	/** A business card QR (MECARD or vCard text), or null. */
	private static JSONObject businessCard(String text) throws Exception {
		if (!text.startsWith("MECARD:") && !text.startsWith("BEGIN:VCARD")) {
			return null;
		}
		String body = text.replace("MECARD:", "").replace(";", "\n");
		Map<String, String> fields = new HashMap<String, String>();
		List<String> info = new ArrayList<String>();
		for (String line : body.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				String key = line.substring(0, colon).split(";")[0].toUpperCase();
				fields.putIfAbsent(key, line.substring(colon + 1));
				if (key.equals("ADR") || key.equals("URL") || key.equals("NOTE")) {
					info.add(line.substring(colon + 1));
				}
			}
		}
		String name = fields.containsKey("FN") ? fields.get("FN") : fields.getOrDefault("N", "");
		return obj("name", name, "company", fields.getOrDefault("ORG", ""), "phone", fields.getOrDefault("TEL", ""),
				"email", fields.getOrDefault("EMAIL", ""), "info", info);
	}

	/** The keys CommodityInfoParser.parserDetail reads. */
	private JSONObject detailOf(JSONObject product, Req r) throws Exception {
		JSONObject owner = store.user(product.optString("owner"));
		JSONObject user = store.caller(r);
		JSONObject o = obj("name", product.getString("name"), "factory", product.getString("factory"),
				"reg", product.optString("reg"), "mfcode", product.optString("mfcode"),
				"owner", owner == null ? "" : owner.getString("name"), "ownerid", product.optString("owner"),
				"points", product.optString("ownercost"), "isr200", product.optString("isr200"),
				"user_points", user != null ? user.getString("points") : String.valueOf(store.guestPoints.getOrDefault(r.p("udid"), 0)));
		if (product.has("test")) {
			o.put("test", product.getJSONArray("test"));
		}
		if (product.has("news")) {
			o.put("news", product.getJSONArray("news"));
		}
		if (product.has("quality")) {
			o.put("quality", obj("imgurl", imgs(product.getJSONArray("quality"))));
		}
		return o;
	}

	private JSONObject detail(Req r) throws Exception {
		JSONObject product = store.product(r.p("pkid"), r.p("barcode"));
		if (product == null) {
			return obj("errno", "3");
		}
		JSONObject o = detailOf(product, r);
		o.put("errno", "0");
		return o;
	}

	private JSONArray malls(Req r) throws Exception {
		JSONObject product = store.product(r.p("pkid"), "");
		return product == null ? new JSONArray() : store.mallPrices(product, city(r));
	}

	private JSONObject nearby(Req r) throws Exception {
		JSONObject product = store.product(r.p("pkid"), r.p("barcode"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		final boolean located = !r.p("lat").isEmpty() && !r.p("lng").isEmpty();
		final double lat = located ? Double.parseDouble(r.p("lat")) : 0, lng = located ? Double.parseDouble(r.p("lng")) : 0;
		if (product != null) {
			for (JSONObject entry : store.priceEntries(product, city(r))) {
				if ("0".equals(entry.getString("city"))) {
					continue; // an online mall is near no one
				}
				for (JSONObject st : list(entry.optJSONArray("stores"))) {
					JSONObject s = store.store(st.getString("stid"));
					JSONObject item = store.storeInfo(s);
					item.put("st_price", st.getString("price"));
					if (located) {
						double distance = Store.distance(lat, lng, s.getDouble("lat"), s.getDouble("lng"));
						item.put("st_mark", Math.round(distance) + "米");
						item.put("distance", String.valueOf(distance));
					}
					items.add(item);
				}
			}
		}
		if (located) {
			Collections.sort(items, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance")));
				}
			});
		}
		return page(items, r.page(), 20, "nearby_prices");
	}

	private JSONObject buyLink(Req r) throws Exception {
		String url = r.p("url");
		for (JSONObject mall : list(store.arr("malls"))) {
			if (mall.has("site") && url.contains(mall.getString("site"))) {
				if (mall.has("app")) {
					String item = url.substring(url.lastIndexOf('/') + 1);
					return obj("errno", "0", "app", mall.getString("app") + item, "install", mall.getString("install"), "wap", url);
				}
				return obj("errno", "0", "url", url);
			}
		}
		return obj("errno", "1");
	}

	private JSONObject wiki(Req r) throws Exception {
		JSONObject product = store.product(r.p("pkid"), "");
		if (product == null || !product.has("wiki")) {
			return obj("errno", "1");
		}
		JSONObject o = new JSONObject(product.getJSONObject("wiki").toString());
		o.put("errno", "0");
		return o;
	}

	/* ---------------------------------- lists ---------------------------------- */

	private Object searchList(Req r) throws Exception {
		String type = r.p("type"), keyword = r.p("keyword"), main = r.p("maincate"), sub = r.p("subcate");
		if (!keyword.isEmpty()) {
			countHotKey(keyword, "2".equals(type) || "3".equals(type) ? "3" : "4".equals(type) ? "4" : "1");
		}
		if ("4".equals(type)) {
			return agri(r, keyword, main);
		}
		if ("3".equals(type) && keyword.isEmpty()) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject a : list(store.arr("antifakes"))) {
				if (main.isEmpty() || a.getString("cate").equals(main)) {
					items.add(obj("title", a.getString("title"), "afid", a.getString("afid"), "img", img(a.getString("img"))));
				}
			}
			return page(items, r.page(), 10, "items");
		}
		String productType = "1".equals(type) ? "1" : "2";
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : list(store.arr("products"))) {
			if (p.getString("type").equals(productType) && (keyword.isEmpty() || p.getString("name").contains(keyword)
					|| p.getString("barcode").equals(keyword)) && (main.isEmpty() || p.getString("maincate").equals(main))
					&& (sub.isEmpty() || p.getString("subcate").equals(sub))) {
				items.add(store.commodity(p, city(r)));
			}
		}
		JSONObject o = page(items, r.page(), 30, "results");
		o.put("errno", "0");
		o.put("advs", store.advs("list"));
		return o;
	}

	private JSONObject agri(Req r, String keyword, String market) throws Exception {
		String city = city(r);
		if (keyword.isEmpty() && market.isEmpty()) {
			List<String> names = new ArrayList<String>();
			for (JSONObject m : list(store.arr("markets"))) {
				if (m.getString("city").equals(city)) {
					names.add(m.getString("name"));
				}
			}
			return obj("area", store.cityName(city), "results", names);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject m : list(store.arr("markets"))) {
			if (m.getString("city").equals(city) && (market.isEmpty() || m.getString("name").equals(market))) {
				for (JSONObject p : list(m.getJSONArray("products"))) {
					if (keyword.isEmpty() || p.getString("name").contains(keyword)) {
						int low = num(p.getString("lprice"), 0), high = num(p.getString("hprice"), 0);
						items.add(obj("name", p.getString("name"), "lprice", low, "hprice", high, "avgprice", (low + high) / 2,
								"storename", m.getString("name")));
					}
				}
			}
		}
		return page(items, r.page(), 30, "results");
	}

	private void countHotKey(String word, String type) throws Exception {
		JSONObject hot = find(store.arr("hotkeys"), "word", word);
		if (hot == null) {
			store.arr("hotkeys").put(obj("word", word, "type", type, "count", "1"));
		} else {
			hot.put("count", String.valueOf(num(hot.getString("count"), 0) + 1));
		}
	}

	private JSONObject hotKeys(Req r) throws Exception {
		List<JSONObject> hot = list(store.arr("hotkeys"));
		Collections.sort(hot, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return num(b.optString("count"), 0) - num(a.optString("count"), 0);
			}
		});
		List<JSONObject> words = new ArrayList<JSONObject>();
		for (JSONObject h : hot.subList(0, Math.min(10, hot.size()))) {
			words.add(obj("word", h.getString("word"), "type", h.getString("type")));
		}
		List<JSONObject> vendors = new ArrayList<JSONObject>();
		for (JSONObject m : list(store.arr("malls"))) {
			vendors.add(obj("word", m.getString("bname"), "type", "2"));
		}
		return obj("words", words, "vendors", vendors);
	}

	/** Scans newer than hsid, oldest first, so the last one carries the next time stamp. */
	private JSONObject newScans(Req r) throws Exception {
		int after = num(r.p("hsid"), 0);
		List<JSONObject> scans = new ArrayList<JSONObject>();
		for (JSONObject s : list(store.arr("scans"))) {
			if (num(s.getString("hsid"), 0) > after) {
				scans.add(s);
			}
		}
		scans = scans.subList(Math.max(0, scans.size() - 20), scans.size());
		List<JSONObject> items = new ArrayList<JSONObject>();
		String stamp = r.p("hsid");
		for (JSONObject s : scans) {
			JSONObject p = store.product(s.getString("pkid"), "");
			JSONObject item = store.commodity(p, s.getString("city"));
			items.add(obj("name", p.getString("name"), "pkid", p.getString("pkid"), "city", store.cityName(s.getString("city")),
					"time", Store.secondsAgo(s.getString("time")), "histime", s.getString("time"), "lprice", item.optString("lprice"),
					"hprice", item.optString("hprice"), "img", imgObj(p.getString("img")), "hsid", s.getString("hsid")));
			stamp = s.getString("hsid");
		}
		return obj("timestamp", stamp, "results", items, "advs", store.advs("home"));
	}

	private JSONObject rank(Req r) throws Exception {
		List<JSONObject> products = list(store.arr("products"));
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (JSONObject p : products) {
			counts.put(p.getString("pkid"), store.scanCount(p.getString("pkid")));
		}
		Collections.sort(products, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return counts.get(b.optString("pkid")) - counts.get(a.optString("pkid"));
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : products) {
			JSONObject c = store.commodity(p, city(r));
			items.add(obj("name", p.getString("name"), "pkid", p.getString("pkid"), "img", imgObj(p.getString("img")),
					"lprice", c.optString("lprice", "0"), "hprice", c.optString("hprice", "0"), "num", counts.get(p.getString("pkid"))));
		}
		return obj("nums", items.size(), "commodity", items);
	}

	/** Each product's monthly prices, the current month being today's average in the city. */
	private JSONObject trend(Req r) throws Exception {
		List<JSONObject> trends = new ArrayList<JSONObject>();
		String month = new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime());
		for (JSONObject p : list(store.arr("products"))) {
			if (!p.has("history")) {
				continue;
			}
			List<JSONObject> prices = new ArrayList<JSONObject>();
			for (JSONObject h : list(p.getJSONArray("history"))) {
				prices.add(obj("Month", h.getString("month"), "Price", h.getString("price")));
			}
			int[] range = store.range(p, city(r));
			if (range != null) {
				prices.add(obj("Month", month, "Price", (range[0] + range[1]) / 2));
			}
			trends.add(obj("name", p.getString("name"), "barcode", p.getString("barcode"), "prices", prices));
		}
		return obj("result", obj("trends", trends), "advs", store.advs("home"));
	}

	/* ---------------------------------- stores ---------------------------------- */

	private JSONObject subStores(Req r) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject s : list(store.arr("stores"))) {
			if (s.getString("brid").equals(r.p("brid")) && s.getString("city").equals(city(r))) {
				items.add(obj("st_name", s.getString("name"), "st_id", s.getString("stid")));
			}
		}
		return obj("store", items);
	}

	private JSONObject vendor(Req r) throws Exception {
		JSONObject s = r.p("vsid").isEmpty() ? find(store.arr("stores"), "wepc", r.p("wepc")) : store.store(r.p("vsid"));
		if (s == null) {
			return obj("errno", "1");
		}
		JSONObject o = store.storeInfo(s);
		JSONObject user = store.caller(r);
		o.put("errno", "0");
		o.put("vsid", s.getString("stid"));
		o.put("fav", user != null && Store.ids(user, "vendors").contains(s.getString("stid")) ? "1" : "0");
		List<JSONObject> own = new ArrayList<JSONObject>(), commend = new ArrayList<JSONObject>();
		for (JSONObject c : list(store.arr("coupons"))) {
			if (strings(c.getJSONArray("stores")).contains(s.getString("stid"))) {
				own.add(store.coupon(c));
			} else if (c.getString("brid").equals(s.getString("brid"))) {
				commend.add(store.coupon(c));
			}
		}
		o.put("coupons", obj("item", own));
		o.put("commend", obj("item", commend));
		return o;
	}

	/* ---------------------------------- contributions ---------------------------------- */

	private JSONObject commitComment(Req r) throws Exception {
		String content = r.p("content");
		boolean audio = !r.p("md5").isEmpty();
		if (content.isEmpty() && !audio) {
			return obj("errno", "1", "msg", "评论内容不能为空");
		}
		if (!r.p("urid").isEmpty() && store.caller(r) == null) {
			return obj("errno", "100", "msg", "登录已失效");
		}
		if (audio && !md5(r.body).equalsIgnoreCase(r.p("md5"))) {
			return obj("errno", "2", "msg", "语音上传不完整，请重试");
		}
		String cmtid = store.nextId();
		JSONObject c = obj("cmtid", cmtid, "type", r.p("type"), "id", r.p("id"), "urid", store.caller(r) == null ? "" : r.p("urid"),
				"point", r.p("point").isEmpty() ? "0" : r.p("point"), "cmt", content, "time", now());
		String audioName = "";
		if (audio) {
			store.uploads.put("a" + cmtid + ".aac", r.body);
			audioName = Store.IMG_HOST + "/audio?name=a" + cmtid + ".aac";
			c.put("audioname", audioName);
			c.put("mediatime", r.p("len"));
		}
		store.arr("comments").put(c);
		String points = store.addPoints(r, 5);
		return obj("errno", "0", "points", points, "msg", "评论成功，积分+5", "audioname", audioName);
	}

	private JSONObject commitAudio(Req r) throws Exception {
		if (r.body.length == 0 || (!r.p("md5").isEmpty() && !md5(r.body).equalsIgnoreCase(r.p("md5")))) {
			return obj("errno", "1", "msg", "语音上传失败");
		}
		store.uploads.put(r.p("name"), r.body);
		return obj("errno", "0", "msg", "语音已上传");
	}

	private JSONObject commitPrice(Req r) throws Exception {
		JSONObject product = store.product("", r.p("barcode"));
		int price = num(r.p("price"), 0);
		if (product == null) {
			return obj("errno", "1", "msg", "未找到该商品，请先补充商品信息");
		}
		if (price <= 0) {
			return obj("errno", "2", "msg", "价格不正确");
		}
		if (!putPrice(r, product, price)) {
			return obj("errno", "3", "msg", "请选择或填写商场与门店");
		}
		return obj("errno", "0", "points", store.addPoints(r, 10), "msg", "价格提交成功，积分+10");
	}

	/**
	 * The price goes to the store by its id, or by its mall and branch, a branch picked from the list or typed;
	 * false when neither is given.
	 */
	private boolean putPrice(Req r, JSONObject product, int price) throws Exception {
		String city = city(r);
		JSONObject s = store.store(r.p("stid"));
		if (s == null && (r.p("mall").isEmpty() || r.p("store").isEmpty())) {
			return false;
		}
		if (s == null) {
			s = find(store.arr("stores"), "name", r.p("store"));
		}
		if (s == null) {
			JSONObject mall = find(store.arr("malls"), "bname", r.p("mall"));
			if (mall == null) {
				mall = obj("brid", store.nextId(), "bname", r.p("mall"), "img", "mall.png");
				store.arr("malls").put(mall);
			}
			s = obj("stid", store.nextId(), "name", r.p("mall") + " " + r.p("store"), "brid", mall.getString("brid"), "city", city,
					"lat", "0", "lng", "0", "img", "store.png");
			store.arr("stores").put(s);
		}
		JSONObject entry = null;
		for (JSONObject e : list(product.getJSONArray("prices"))) {
			if (e.getString("brid").equals(s.getString("brid")) && e.getString("city").equals(s.getString("city"))) {
				entry = e;
			}
		}
		if (entry == null) {
			entry = obj("brid", s.getString("brid"), "city", s.getString("city"), "stores", new JSONArray());
			product.getJSONArray("prices").put(entry);
		}
		JSONObject st = find(entry.getJSONArray("stores"), "stid", s.getString("stid"));
		if (st == null) {
			entry.getJSONArray("stores").put(obj("stid", s.getString("stid"), "price", price));
		} else {
			st.put("price", String.valueOf(price));
		}
		return true;
	}

	private JSONObject commitNewCommodity(Req r) throws Exception {
		String code = r.p("barcode");
		if (!code.matches("\\d{8}|\\d{13}") || r.p("name").isEmpty()) {
			return obj("errno", "1", "msg", "请填写正确的条码和名称");
		}
		JSONObject known = store.product("", code);
		if (known != null) {
			// a supplement to a known product is kept with it as sent, its photo through /ugc/photo as for a new one
			if (!known.has("supplements")) {
				known.put("supplements", new JSONArray());
			}
			known.getJSONArray("supplements").put(obj("name", r.p("name"), "spec", r.p("spec"), "price", r.p("price"), "mall", r.p("mall"),
					"store", r.p("store"), "udid", r.p("udid"), "time", now()));
			return obj("errno", "0", "points", store.addPoints(r, 20), "msg", "商品信息已提交，积分+20");
		}
		JSONObject p = obj("pkid", store.nextId(), "barcode", code, "name", r.p("name"), "factory", "", "spec", r.p("spec"),
				"type", "1", "maincate", "", "subcate", "", "img", "product.png", "score", "0", "qs", "1", "owner", "",
				"ownercost", "10", "isr200", "0", "prices", new JSONArray());
		if (num(r.p("price"), 0) > 0) {
			p.put("refprice", r.p("price"));
			putPrice(r, p, num(r.p("price"), 0));
		}
		store.arr("products").put(p);
		return obj("errno", "0", "points", store.addPoints(r, 20), "msg", "商品信息已提交，积分+20");
	}

	private JSONObject commitCorrection(Req r) throws Exception {
		JSONObject p = store.product("", r.p("barcode"));
		if (p == null) {
			return obj("errno", "1", "msg", "未找到该商品");
		}
		if (!r.p("name").isEmpty()) {
			p.put("name", r.p("name"));
		}
		if (!r.p("spec").isEmpty()) {
			p.put("spec", r.p("spec"));
		}
		return obj("errno", "0", "points", store.addPoints(r, 10), "msg", "纠错信息已提交，积分+10");
	}

	/** Body: 32 hex MD5 of the JPEG padded with 'f' to 128 characters, then the JPEG. */
	private JSONObject commitPhoto(Req r) throws Exception {
		if (r.body.length <= 128) {
			return obj("errno", "1");
		}
		byte[] jpeg = Arrays.copyOfRange(r.body, 128, r.body.length);
		if (!new String(r.body, 0, 32, StandardCharsets.US_ASCII).equalsIgnoreCase(md5(jpeg))) {
			return obj("errno", "2");
		}
		String name = "up_" + store.nextId() + ".jpg";
		JSONObject target = "user".equals(r.p("type")) ? store.user(r.p("id")) : store.product("", r.p("id"));
		if (target == null) {
			return obj("errno", "1");
		}
		store.uploads.put(name, jpeg);
		target.put("img", name);
		return obj("errno", "0");
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/* ---------------------------------- points games ---------------------------------- */

	private JSONObject seignior(Req r) throws Exception {
		JSONObject user = store.caller(r);
		if (user == null) {
			return obj("errno", "100", "msg", "请先登录");
		}
		JSONObject p = store.product(r.p("pkid"), "");
		if (p == null) {
			return obj("errno", "255", "msg", "未找到该商品");
		}
		if (p.optString("owner").equals(r.p("urid"))) {
			return obj("errno", "1", "msg", "您已经是该商品的领主");
		}
		if (!p.optString("owner").equals(r.p("ownerid"))) {
			return obj("errno", "2", "msg", "领主已变更，请刷新后再试");
		}
		int cost = num(p.optString("ownercost"), 0), points = num(user.getString("points"), 0);
		if (points < cost) {
			return obj("errno", "3", "msg", "积分不足");
		}
		if (p.has("ownersince") && System.currentTimeMillis() - Store.time(p.getString("ownersince")) < 7L * 24 * 3600 * 1000) {
			return obj("errno", "4", "msg", "该商品7天内已被抢过");
		}
		int newCost = cost + ("1".equals(r.p("is200")) ? cost : 10);
		user.put("points", String.valueOf(points - cost));
		p.put("owner", r.p("urid"));
		p.put("ownersince", now());
		p.put("ownercost", String.valueOf(newCost));
		return obj("errno", "0", "owner", user.getString("name"), "points", newCost, "user_points", points - cost,
				"msg", "恭喜您成为" + p.getString("name") + "的领主");
	}

	private JSONObject lucky(Req r) throws Exception {
		JSONObject user = store.caller(r);
		if (user == null) {
			return obj("errno", "100", "msg", "请先登录");
		}
		JSONObject prize = luckyKeys.get(r.p("key"));
		if (prize == null || !prize.getString("com").equals(r.p("com"))) {
			return obj("errno", "1", "msg", "兑奖码无效或已使用");
		}
		if (r.p("name").isEmpty() || r.p("addr").isEmpty() || r.p("phone").isEmpty()) {
			return obj("errno", "2", "msg", "请填写完整的领奖信息");
		}
		luckyKeys.remove(r.p("key"));
		if (!user.has("awards")) {
			user.put("awards", new JSONArray());
		}
		user.getJSONArray("awards").put(obj("awardtype", "2", "type", "3", "key", r.p("key"), "code", r.p("key"), "pd", prize.getString("com"),
				"product", prize.getString("prize"), "name", r.p("name"), "addr", r.p("addr"), "phone", r.p("phone"),
				"start", now().substring(0, 10), "end", "", "state", "0", "status", "待发货", "desc", "扫码幸运奖", "time", now(), "img", "prize.png"));
		String share = "我扫码抽中了" + prize.getString("com") + "的" + prize.getString("prize") + "！";
		return obj("errno", "0", "msg", "领奖信息已提交，奖品将寄往" + r.p("addr"), "sina", share, "qq", share);
	}

	/** Today's stars per sign and mark, worked out from the date. */
	private JSONObject horoscope(Req r) throws Exception {
		JSONObject h = find(store.arr("horoscopes"), "com", r.p("com"));
		if (h == null) {
			return new JSONObject();
		}
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		List<String> signs = strings(h.getJSONArray("signs")), marks = strings(h.getJSONArray("marks")), colors = strings(h.getJSONArray("colors"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < signs.size(); i++) {
			List<JSONObject> stars = new ArrayList<JSONObject>();
			int total = 0;
			for (int m = 0; m < marks.size(); m++) {
				int star = (day * 7 + i * 3 + m * 5) % 5 + 1;
				total += star;
				stars.add(obj("mark", marks.get(m), "star", star));
			}
			String color = colors.get((day + i) % colors.size());
			items.add(obj("name", signs.get(i), "img", img("horoscope.png"), "detail", obj("title", signs.get(i) + "今日运势",
					"textmark", obj("title", "今日提示", "html", "<p>" + signs.get(i) + "今日运势" + (total >= 3 * marks.size() ? "不错" : "平稳")
							+ "，幸运色" + color + "。</p>"),
					"starmark", stars, "linkmark", Arrays.asList(obj("mark", "幸运色", "name", color)))));
		}
		JSONObject banner = h.getJSONObject("banner");
		return obj("banner", obj("img", img(banner.getString("img")), "title", banner.getString("title"), "text", banner.getString("text")),
				"share", h.getJSONObject("share"), "items", items);
	}
}
