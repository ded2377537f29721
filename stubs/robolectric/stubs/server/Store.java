// Stand-in server: the data store (stubs/data/store.json plus what the app commits, in memory) and the helpers the routes share.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public static final String IMG_HOST = "http://img.shopscan.example";
	public static final String WCC_HOST = "http://android.shopscan.example";

	final File dir;
	final JSONObject d;
	/** Uploaded photos and audio, by file name. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Points of visitors who are not logged in, by udid. */
	final Map<String, Integer> guestPoints = new HashMap<String, Integer>();
	/** Above every id in store.json, so a new record never takes the id of a stored one. */
	private int seq = 20000;

	public Store(File dir) throws Exception {
		this.dir = dir;
		d = new JSONObject(new String(Files.readAllBytes(new File(dir, "store.json").toPath()), StandardCharsets.UTF_8));
	}

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	JSONArray arr(String key) throws Exception {
		return d.getJSONArray(key);
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	static List<String> strings(JSONArray a) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	static JSONObject find(JSONArray a, String field, String value) throws Exception {
		for (JSONObject o : list(a)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** A JSON object of key/value pairs; numbers become strings, collections arrays. */
	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], val(kv[i + 1]));
		}
		return o;
	}

	static Object val(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object item : (Collection<?>) v) {
				a.put(val(item));
			}
			return a;
		}
		if (v instanceof JSONObject || v instanceof JSONArray || v instanceof String) {
			return v;
		}
		return String.valueOf(v);
	}

	/** One page of items under key, with "pages" and "page". */
	static JSONObject page(List<?> items, int page, int size, String key) throws Exception {
		int pages = Math.max(1, (items.size() + size - 1) / size);
		int from = Math.min(items.size(), (page - 1) * size);
		return obj("pages", pages, "page", page, key, items.subList(from, Math.min(items.size(), from + size)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long time(String text) {
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static String secondsAgo(String text) {
		return String.valueOf(Math.max(0, (System.currentTimeMillis() - time(text)) / 1000));
	}

	static String img(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return IMG_HOST + (name.startsWith("up_") ? "/upload/" : "/img/") + name;
	}

	/** The image URLs of a list of stored names. */
	static List<String> imgs(JSONArray names) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String name : strings(names)) {
			out.add(img(name));
		}
		return out;
	}

	/** The commodity image object ImageUrlParser reads. */
	static JSONObject imgObj(String name) throws Exception {
		return obj("pt_image", img(name), "br_image", img(name));
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.sin((lat2 - lat1) * r / 2) * Math.sin((lat2 - lat1) * r / 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) * Math.sin((lng2 - lng1) * r / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int num(String text, int fallback) {
		try {
			return (int) Math.round(Double.parseDouble(text));
		} catch (Exception e) {
			return fallback;
		}
	}

	/* ---------------------------------- cities ---------------------------------- */

	List<JSONObject> allCities() throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject province : list(d.getJSONObject("cities").getJSONArray("provinces"))) {
			out.addAll(list(province.getJSONArray("citys")));
		}
		return out;
	}

	String cityName(String ctid) throws Exception {
		for (JSONObject city : allCities()) {
			if (city.getString("ctid").equals(ctid)) {
				return city.getString("name");
			}
		}
		return "";
	}

	/* ---------------------------------- users ---------------------------------- */

	JSONObject user(String urid) throws Exception {
		return urid.isEmpty() ? null : find(arr("users"), "urid", urid);
	}

	/** The logged-in user who sent the request, or null. */
	JSONObject caller(Req req) throws Exception {
		return user(req.p("urid"));
	}

	/** Adds points to the logged-in user or the visitor; returns the new total. */
	String addPoints(Req req, int points) throws Exception {
		JSONObject user = caller(req);
		if (user != null) {
			int total = num(user.getString("points"), 0) + points;
			user.put("points", String.valueOf(total));
			return String.valueOf(total);
		}
		int total = guestPoints.getOrDefault(req.p("udid"), 0) + points;
		guestPoints.put(req.p("udid"), total);
		return String.valueOf(total);
	}

	static List<String> ids(JSONObject owner, String key) throws Exception {
		if (!owner.has(key)) {
			owner.put(key, new JSONArray());
		}
		return strings(owner.getJSONArray(key));
	}

	/** Adds or removes id in owner's list key: "0" done, "1" already so. */
	static String toggle(JSONObject owner, String key, String id, boolean add) throws Exception {
		List<String> ids = ids(owner, key);
		if (ids.contains(id) == add) {
			return "1";
		}
		if (add) {
			ids.add(id);
		} else {
			ids.remove(id);
		}
		owner.put(key, new JSONArray(ids));
		return "0";
	}

	/* ---------------------------------- products and prices ---------------------------------- */

	JSONObject product(String pkid, String barcode) throws Exception {
		if (!pkid.isEmpty()) {
			return find(arr("products"), "pkid", pkid);
		}
		return barcode.isEmpty() ? null : find(arr("products"), "barcode", barcode);
	}

	JSONObject mall(String brid) throws Exception {
		return find(arr("malls"), "brid", brid);
	}

	JSONObject store(String stid) throws Exception {
		return find(arr("stores"), "stid", stid);
	}

	/** The product's mall entries sold in the city (online malls, city "0", everywhere). */
	List<JSONObject> priceEntries(JSONObject product, String city) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject entry : list(product.optJSONArray("prices"))) {
			if (entry.getString("city").equals(city) || entry.getString("city").equals("0")) {
				out.add(entry);
			}
		}
		return out;
	}

	static int entryPrice(JSONObject entry) throws Exception {
		int min = Integer.MAX_VALUE;
		for (JSONObject st : list(entry.optJSONArray("stores"))) {
			min = Math.min(min, num(st.getString("price"), Integer.MAX_VALUE));
		}
		return entry.has("price") ? num(entry.getString("price"), min) : min;
	}

	/** The "prices" array BarcodeInfoParser.parserMalls reads. */
	JSONArray mallPrices(JSONObject product, String city) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject entry : priceEntries(product, city)) {
			JSONObject mall = mall(entry.getString("brid"));
			JSONArray stores = new JSONArray();
			for (JSONObject st : list(entry.optJSONArray("stores"))) {
				JSONObject store = store(st.getString("stid"));
				stores.put(obj("st_id", st.getString("stid"), "st_name", store == null ? "" : store.getString("name"),
						"st_price", st.getString("price")));
			}
			out.put(obj("bname", mall.getString("bname"), "price", entryPrice(entry), "img", img(mall.getString("img")),
					"brid", mall.getString("brid"), "priceurl", entry.optString("url"), "stores", stores));
		}
		return out;
	}

	/** Lowest and highest price in the city, or the reference price; null when there is none. */
	int[] range(JSONObject product, String city) throws Exception {
		int min = Integer.MAX_VALUE, max = 0;
		for (JSONObject entry : priceEntries(product, city)) {
			for (JSONObject st : list(entry.optJSONArray("stores"))) {
				min = Math.min(min, num(st.getString("price"), min));
				max = Math.max(max, num(st.getString("price"), max));
			}
			if (entry.has("price")) {
				min = Math.min(min, num(entry.getString("price"), min));
				max = Math.max(max, num(entry.getString("price"), max));
			}
		}
		if (max == 0 && product.has("refprice")) {
			min = max = num(product.getString("refprice"), 0);
		}
		return max == 0 ? null : new int[]{min, max};
	}

	/** A commodity as the lists show it (CommodityInfoParser.parser). */
	JSONObject commodity(JSONObject product, String city) throws Exception {
		JSONObject o = obj("name", product.getString("name"), "barcode", product.getString("barcode"), "pkid", product.getString("pkid"),
				"img", imgObj(product.getString("img")), "class", product.getString("subcate"), "spec", product.getString("spec"),
				"factory", product.getString("factory"), "score", product.optString("score"), "qs", product.optString("qs"),
				"otc", product.optString("otc"));
		int[] range = range(product, city);
		if (range != null) {
			o.put("lprice", String.valueOf(range[0]));
			o.put("hprice", String.valueOf(range[1]));
		}
		return o;
	}

	int scanCount(String pkid) throws Exception {
		int n = 0;
		for (JSONObject scan : list(arr("scans"))) {
			if (scan.getString("pkid").equals(pkid)) {
				n++;
			}
		}
		return n;
	}

	/** One store as StoreInfoParser and BrandParser.parserStore read it; {} when unknown. */
	JSONObject storeInfo(JSONObject s) throws Exception {
		if (s == null) {
			return new JSONObject();
		}
		JSONObject owner = mall(s.getString("brid"));
		if (owner == null) {
			owner = find(arr("brands"), "brid", s.getString("brid"));
		}
		boolean promotion = find(arr("pearls"), "brid", s.getString("brid")) != null
				|| find(arr("posters"), "brid", s.getString("brid")) != null;
		List<JSONObject> items = new ArrayList<JSONObject>();
		items.add(obj("title", "地址", "content", s.optString("addr"), "type", "0"));
		if (s.has("phone")) {
			items.add(obj("title", "电话", "content", s.getString("phone"), "type", "1"));
		}
		if (s.has("url")) {
			items.add(obj("title", "网址", "content", s.getString("url"), "type", "3"));
		}
		return obj("stid", s.getString("stid"), "st_id", s.getString("stid"), "name", s.getString("name"), "lat", s.getString("lat"),
				"lng", s.getString("lng"), "img", img(s.getString("img")), "bname", owner == null ? "" : owner.getString("bname"),
				"brid", s.getString("brid"), "has_promotion", promotion ? "1" : "0", "addr", s.optString("addr"),
				"phone", s.optString("phone"), "open", s.optString("open"), "url", s.optString("url"), "traffic", s.optString("traffic"),
				"level", s.optString("level"), "items", items);
	}

	/** A coupon as CouponInfoParser reads it. */
	JSONObject coupon(JSONObject c) throws Exception {
		List<JSONObject> stores = new ArrayList<JSONObject>();
		for (String stid : strings(c.getJSONArray("stores"))) {
			stores.add(obj("vsid", stid, "name", store(stid).getString("name")));
		}
		return obj("cpid", c.getString("cpid"), "title", c.getString("title"), "img", img(c.getString("img")),
				"content", c.getString("content"), "start", c.getString("start"), "end", c.getString("end"),
				"brand", c.getString("brand"), "code", c.getString("code"), "showurl", img(c.getString("showurl")), "stores", stores);
	}

	/* ---------------------------------- comments ---------------------------------- */

	List<JSONObject> comments(String type, String id) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all = list(arr("comments"));
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject c = all.get(i);
			if (c.getString("type").equals(type) && c.getString("id").equals(id)) {
				JSONObject user = user(c.getString("urid"));
				JSONObject item = obj("urid", c.getString("urid"), "cmtid", c.getString("cmtid"), "point", c.getString("point"),
						"cmt", c.getString("cmt"), "time", c.getString("time"),
						"name", user == null ? "游客" : user.getString("name"), "img", img(user == null ? "user.png" : user.getString("img")));
				if (c.has("audioname")) {
					item.put("audioname", c.getString("audioname"));
					item.put("mediatime", c.optString("mediatime"));
				}
				out.add(item);
			}
		}
		return out;
	}

	/** The paged comment list CommentInfoParser reads, newest first. */
	JSONObject commentPage(String type, String id, int page) throws Exception {
		List<JSONObject> all = comments(type, id);
		JSONObject o = page(all, page, 10, "comments");
		o.put("num", String.valueOf(all.size()));
		return o;
	}

	/* ---------------------------------- advertisements ---------------------------------- */

	JSONArray advs(String place) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject adv : list(arr("advs"))) {
			if (strings(adv.getJSONArray("places")).contains(place)) {
				out.put(obj("bnid", adv.getString("bnid"), "title", adv.getString("title"), "url", adv.getString("url"),
						"urltype", adv.getString("urltype"), "urlmsg", adv.optString("urlmsg"), "img", img(adv.getString("img")),
						"time", adv.getString("time"), "funcid", adv.getString("funcid")));
			}
		}
		return out;
	}
}
