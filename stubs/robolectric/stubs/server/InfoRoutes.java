// Stand-in server: anti-fake guides and codes, exposures, topics, express, bank notes, ads, software, version, configuration, cities (and Google's geocoder), recharge, reports and the WebView pages.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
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

public class InfoRoutes {
	private final Store store;
	private final Map<String, Integer> antiQueries = new LinkedHashMap<String, Integer>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();

	public InfoRoutes(Store store) {
		this.store = store;
	}

	public void register(Router router) {
		router.add("/antifake/rank", this::antifakeRank);
		router.add("/antifake/code", this::antifakeCode);
		router.add("/antifake/comments", this::antifakeComments);
		router.add("/exposure/list", this::exposures);
		router.add("/exposure/detail", r -> exposure(find(store.arr("exposures"), "qdid", r.p("qdid"))));
		router.add("/subject/list", this::topics);
		router.add("/subject/detail", this::topicDetail);
		router.add("/subject/comments", r -> store.commentPage("3", r.p("suid"), r.page()));
		router.add("/express/query", this::express);
		router.add("/express/company", this::expressCompanies);
		router.add("/rmb/rank", this::rmbRank);
		router.add("/rmb/scan", this::rmbScan);
		router.add("/adv/home", r -> obj("advs", store.advs("home")));
		router.add("/software/list", this::software);
		router.add("/version/check", this::version);
		router.add("/newfunction/config", this::config);
		router.add("/newfunction/getcitylist", this::cities);
		router.add("/maps/geo", this::geocode);
		router.add("/pay/phone", this::payPhone);
		router.add("/pay/order", this::payOrder);
		router.add("/pay/result", r -> obj("orderitems", orders(r.p("orderid"), "")));
		router.add("/pay/record", r -> page(orders("", r.p("phone")), r.page(), 20, "orderitems"));
		router.add("/pay/notify", this::payNotify);
		router.add("/report/send", this::report);
		router.add("/point/newpointindex", this::pointPage);
		router.add("/point/message", this::pointMessagePage);
		router.add("/NewPoint/rule", this::rulePage);
		router.add("/NewPoint/list", this::awardPage);
		router.add("/search/qrcode", this::qrPage);
		router.add("/search/trainantifake", r -> html("火车票真伪查询", "<p>请输入车票左下角的21位票号，与铁路部门记录比对。</p>"));
		router.add("/brand/story", this::brandStory);
		router.add("/poster/page", this::posterPage);
	}

	/* ---------------------------------- anti-fake ---------------------------------- */

	private JSONObject antifakeRank(Req r) throws Exception {
		List<JSONObject> guides = list(store.arr("antifakes"));
		Collections.sort(guides, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				try {
					return store.comments("2", b.getString("afid")).size() - store.comments("2", a.getString("afid")).size();
				} catch (Exception e) {
					return 0;
				}
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : guides) {
			items.add(obj("title", a.getString("title"), "afid", a.getString("afid"), "img", img(a.getString("img"))));
		}
		return page(items, r.page(), 10, "items");
	}

	/** The first query of a code is genuine; later ones report how often it was queried. */
	private JSONObject antifakeCode(Req r) throws Exception {
		String code = r.p("code");
		JSONObject anti = find(store.arr("anticodes"), "code", code);
		if (anti == null) {
			return obj("anti", obj("anticode", code, "result", "未查到该防伪码，谨防假冒", "show", "", "go", "",
					"result_title", "查询结果", "company_title", ""));
		}
		int count = antiQueries.getOrDefault(code, 0) + 1;
		antiQueries.put(code, count);
		JSONObject p = store.product(anti.getString("pkid"), "");
		return obj("commodity", obj("name", p.getString("name"), "factory", p.getString("factory"), "barcode", p.getString("barcode"),
						"img", img(p.getString("img")), "commodity_title", "商品信息"),
				"anti", obj("anticode", code, "result", count == 1 ? "该防伪码首次查询，为正品" : "该防伪码已被查询" + count + "次，谨防假冒",
						"show", "", "go", "", "result_title", "查询结果", "company_title", anti.getString("company")),
				"info", obj("title", "查询说明", "row", java.util.Arrays.asList(obj("show", "每个防伪码首次查询为正品", "go", ""))));
	}

	private JSONObject antifakeComments(Req r) throws Exception {
		JSONObject a = find(store.arr("antifakes"), "afid", r.p("afid"));
		JSONObject o = obj("items", store.comments("2", r.p("afid")));
		if (a != null) {
			o.put("name", a.getString("title"));
			o.put("content", a.getString("content"));
		}
		return o;
	}

	/* ---------------------------------- exposures and topics ---------------------------------- */

	private JSONObject exposure(JSONObject e) throws Exception {
		if (e == null) {
			return new JSONObject();
		}
		JSONObject o = new JSONObject(e.toString());
		o.put("img", imgObj(e.getString("img")));
		return o;
	}

	private JSONObject exposures(Req r) throws Exception {
		// class "0", the app's first choice, is every class
		String type = r.p("type"), classid = "0".equals(r.p("classid")) ? "" : r.p("classid");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject e : list(store.arr("exposures"))) {
			if (e.getString("type").equals(type) && (classid.isEmpty() || e.getString("classid").equals(classid))) {
				items.add(exposure(e));
			}
		}
		List<JSONObject> classes = new ArrayList<JSONObject>();
		int all = 0;
		for (JSONObject c : list(store.arr("exposureclasses"))) {
			int n = 0;
			for (JSONObject e : list(store.arr("exposures"))) {
				n += e.getString("type").equals(type) && e.getString("classid").equals(c.getString("classid")) ? 1 : 0;
			}
			all += n;
			classes.add(obj("name", c.getString("name"), "classid", c.getString("classid"), "num", n));
		}
		classes.add(0, obj("name", "全部", "classid", "0", "num", all));
		JSONObject o = page(items, r.page(), 10, "results");
		o.put("message", "共" + items.size() + "条" + ("0".equals(type) ? "曝光" : "红榜") + "信息");
		o.put("classes", new JSONArray(classes));
		return o;
	}

	private JSONObject topic(JSONObject t) throws Exception {
		JSONObject o = new JSONObject(t.toString());
		o.put("icon", img(t.getString("icon")));
		o.put("banners", new JSONArray(imgs(t.getJSONArray("banners"))));
		o.put("shareurl", Store.WCC_HOST + "/subject/detail?suid=" + t.getString("suid"));
		o.put("cmt", String.valueOf(store.comments("3", t.getString("suid")).size()));
		return o;
	}

	private JSONObject topics(Req r) throws Exception {
		String classid = "0".equals(r.p("classid")) ? "" : r.p("classid");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject t : list(store.arr("topics"))) {
			if (classid.isEmpty() || t.getString("classid").equals(classid)) {
				items.add(topic(t));
			}
		}
		List<JSONObject> range = new ArrayList<JSONObject>();
		for (JSONObject c : list(store.arr("topicclasses"))) {
			int n = 0;
			for (JSONObject t : list(store.arr("topics"))) {
				n += t.getString("classid").equals(c.getString("classid")) ? 1 : 0;
			}
			range.add(obj("name", c.getString("name"), "classid", c.getString("classid"), "num", n));
		}
		range.add(0, obj("name", "全国", "classid", "0", "num", store.arr("topics").length()));
		JSONObject o = page(items, r.page(), 10, "items");
		o.put("errno", "0");
		o.put("message", "共" + items.size() + "个专题");
		o.put("range", new JSONArray(range));
		return o;
	}

	private JSONObject topicDetail(Req r) throws Exception {
		JSONObject t = find(store.arr("topics"), "suid", r.p("suid"));
		return t == null ? obj("errno", "255") : topic(t);
	}

	/* ---------------------------------- express ---------------------------------- */

	private JSONObject express(Req r) throws Exception {
		String code = r.p("code"), name = r.p("name");
		JSONObject parcel = null;
		for (JSONObject p : list(store.d.getJSONObject("express").getJSONArray("parcels"))) {
			if (p.getString("code").equalsIgnoreCase(code) && (name.isEmpty() || p.getString("name").equals(name))) {
				parcel = p;
			}
		}
		if (parcel == null) {
			return obj("errno", "1", "code", code, "name", name, "noresult", "暂无该单号的跟踪信息，请核对单号与快递公司");
		}
		JSONObject company = find(store.d.getJSONObject("express").getJSONArray("companies"), "exname", parcel.getString("name"));
		return obj("errno", "0", "code", parcel.getString("code"), "name", parcel.getString("name"),
				"img", img(company == null ? "express.png" : company.getString("img")), "hsid", store.nextId(), "histime", now(),
				"message", parcel.getJSONArray("traces"));
	}

	private JSONObject expressCompanies(Req r) throws Exception {
		JSONObject express = store.d.getJSONObject("express");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : list(express.getJSONArray("companies"))) {
			items.add(obj("exname", c.getString("exname"), "img", img(c.getString("img"))));
		}
		return obj("ver", express.getString("ver"), "items", items);
	}

	/* ---------------------------------- bank notes ---------------------------------- */

	private JSONObject rmbRank(Req r) throws Exception {
		Map<String, List<JSONObject>> byCity = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject n : list(store.arr("rmb"))) {
			byCity.computeIfAbsent(n.getString("city"), k -> new ArrayList<JSONObject>()).add(n);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> e : byCity.entrySet()) {
			int real = 0;
			List<JSONObject> fakes = new ArrayList<JSONObject>();
			for (JSONObject n : e.getValue()) {
				if ("1".equals(n.getString("fake"))) {
					fakes.add(obj("rmbid", n.getString("rmbid"), "amount", n.getString("amount"), "time", n.getString("time")));
				} else {
					real++;
				}
			}
			items.add(obj("city", e.getKey(), "realcount", real, "falsecount", fakes.size(), "falsermb", fakes));
		}
		return obj("items", items);
	}

	private JSONObject rmbScan(Req r) throws Exception {
		if (r.p("id").isEmpty()) {
			return obj("errno", "1");
		}
		store.arr("rmb").put(obj("rmbid", r.p("id"), "amount", r.p("amount"), "fake", "1".equals(r.p("fake")) ? "1" : "0",
				"city", store.cityName(r.p("city_id")), "time", now()));
		return obj("errno", "0");
	}

	/* ---------------------------------- software, version, configuration, cities ---------------------------------- */

	/** The download link carries a query, which the app extends with "&connectnet=...". */
	private static String softUrl(JSONObject s) throws Exception {
		return Store.IMG_HOST + "/files/" + s.getString("file") + "?sfid=" + s.getString("sfid");
	}

	private JSONObject soft(JSONObject s) throws Exception {
		return obj("sfid", s.getString("sfid"), "title", s.getString("title"), "detail", s.getString("detail"),
				"content", s.getString("content"), "img", img(s.getString("img")), "url", softUrl(s));
	}

	/** A topic per category of special programs: one program downloads at once, several open the topic's list. */
	private JSONObject software(Req r) throws Exception {
		Map<String, List<JSONObject>> specials = new LinkedHashMap<String, List<JSONObject>>();
		Map<String, JSONObject> normal = new LinkedHashMap<String, JSONObject>();
		for (JSONObject s : list(store.arr("software"))) {
			if (!r.p("scid").isEmpty() && !s.getString("scid").equals(r.p("scid"))) {
				continue;
			}
			if ("1".equals(s.getString("special"))) {
				specials.computeIfAbsent(s.getString("scid"), k -> new ArrayList<JSONObject>()).add(s);
			}
			JSONObject group = normal.get(s.getString("scid"));
			if (group == null) {
				group = obj("scid", s.getString("scid"), "scname", s.getString("scname"), "items", new JSONArray());
				normal.put(s.getString("scid"), group);
			}
			group.getJSONArray("items").put(soft(s));
		}
		List<JSONObject> special = new ArrayList<JSONObject>();
		for (List<JSONObject> group : specials.values()) {
			JSONObject s = group.get(0);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject g : group) {
				items.add(soft(g));
			}
			boolean one = group.size() == 1;
			special.add(obj("img", img(s.getString("img")), "sfid", one ? s.getString("sfid") : "", "scid", s.getString("scid"),
					"scname", s.getString("scname"), "url", one ? softUrl(s) : "", "content", one ? s.getString("content") : "", "items", items));
		}
		return obj("advs", store.advs("software"), "special_list", special, "normal_list", new ArrayList<JSONObject>(normal.values()));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/** Puts the store's version v out, forced or not: from then on the version check answers it. */
	public void publish(String v, boolean force) throws Exception {
		JSONObject version = find(store.arr("versions"), "v", v);
		version.put("out", "1");
		version.put("force", force ? "1" : "0");
	}

	/** The newest version that is out, its package's MD5 worked out from the file served for it. */
	private JSONObject version(Req r) throws Exception {
		JSONObject newest = null;
		for (JSONObject v : list(store.arr("versions"))) {
			if ("1".equals(v.getString("out")) && (newest == null || compareVersions(v.getString("v"), newest.getString("v")) > 0)) {
				newest = v;
			}
		}
		byte[] file = Files.readAllBytes(new File(store.dir, "files/" + newest.getString("file")).toPath());
		JSONObject boot = store.d.getJSONObject("bootscreen");
		return obj("autofocus", store.d.getString("autofocus"), "wbsms", store.d.getString("wbsms"),
				"version", obj("v", newest.getString("v"), "text", newest.getString("text"),
						"down_url", Store.IMG_HOST + "/files/" + newest.getString("file"), "force_down", newest.getString("force"),
						"md5", ProductRoutes.md5(file)),
				"bootscreen", obj("start", boot.getString("start"), "end", boot.getString("end"), "img", img(boot.getString("img"))));
	}

	private JSONObject config(Req r) throws Exception {
		JSONObject o = new JSONObject(store.d.getJSONObject("config").toString());
		o.put("errno", "0");
		return o;
	}

	/** Type 0: the app's city list (hot and by province); 1 and 2: the brand and mall cities. */
	private JSONObject cities(Req r) throws Exception {
		JSONObject cities = store.d.getJSONObject("cities");
		if ("1".equals(r.p("type")) || "2".equals(r.p("type"))) {
			boolean brand = "1".equals(r.p("type"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (String ctid : strings(cities.getJSONArray(brand ? "brandcitys" : "mallcitys"))) {
				for (JSONObject c : store.allCities()) {
					if (c.getString("ctid").equals(ctid)) {
						items.add(obj("ctid", ctid, "name", c.getString("name"), "pinyin", c.getString("pinyin")));
					}
				}
			}
			return obj("vtotal", cities.getString(brand ? "vbrand" : "vmall"), "totalcity", items);
		}
		List<JSONObject> hot = new ArrayList<JSONObject>(), total = new ArrayList<JSONObject>();
		for (JSONObject province : list(cities.getJSONArray("provinces"))) {
			List<JSONObject> citys = new ArrayList<JSONObject>();
			for (JSONObject c : list(province.getJSONArray("citys"))) {
				citys.add(obj("ctid", c.getString("ctid"), "name", c.getString("name"), "lat", c.getString("lat"), "lng", c.getString("lng")));
				if ("1".equals(c.getString("hot"))) {
					hot.add(obj("ctid", c.getString("ctid"), "name", c.getString("name")));
				}
			}
			total.add(obj("prid", province.getString("prid"), "name", province.getString("name"), "citys", citys));
		}
		return obj("vhot", cities.getString("vhot"), "vtotal", cities.getString("vtotal"), "hotcity", hot, "totalcity", total);
	}

	/** Google's geocoder (ditu.google.cn, q=lat,lng): the store's city nearest the point. */
	private JSONObject geocode(Req r) throws Exception {
		String[] q = r.p("q").split(",");
		JSONObject city = null, province = null;
		double best = Double.MAX_VALUE;
		for (JSONObject p : list(store.d.getJSONObject("cities").getJSONArray("provinces"))) {
			for (JSONObject c : list(p.getJSONArray("citys"))) {
				double d = Math.hypot(Double.parseDouble(c.getString("lat")) - Double.parseDouble(q[0]),
						Double.parseDouble(c.getString("lng")) - Double.parseDouble(q[1]));
				if (d < best) {
					best = d;
					city = c;
					province = p;
				}
			}
		}
		// Unlike Google's geocoder, which names the country and area the point actually lies in,
		// this stub always answers 中国 with whichever city in the store's list is nearest in plain
		// degrees, however far away the point is.
		return obj("Status", obj("code", "200"), "Placemark", java.util.Arrays.asList(obj("AddressDetails", obj("Country",
				obj("CountryName", "中国", "AdministrativeArea", obj("AdministrativeAreaName", province.getString("name"),
						"Locality", obj("LocalityName", city.getString("name"))))))));
	}

	/* ---------------------------------- recharge ---------------------------------- */

	private String carrier(String phone) throws Exception {
		if (phone.length() != 11) {
			return null;
		}
		for (JSONObject c : list(store.d.getJSONObject("pay").getJSONArray("carriers"))) {
			if (("," + c.getString("prefix") + ",").contains("," + phone.substring(0, 3) + ",")) {
				return c.getString("code");
			}
		}
		return null;
	}

	/** What each of the store's amounts costs the user. */
	private List<String> payAmounts() throws Exception {
		JSONObject pay = store.d.getJSONObject("pay");
		double discount = Double.parseDouble(pay.getString("discount"));
		List<String> payAmounts = new ArrayList<String>();
		for (String a : strings(pay.getJSONArray("amounts"))) {
			payAmounts.add(String.format("%.2f", Double.parseDouble(a) * discount));
		}
		return payAmounts;
	}

	/** The carrier as the app's code (1 mobile, 2 unicom, 3 telecom). */
	private JSONObject payPhone(Req r) throws Exception {
		String carrier = carrier(r.p("phone"));
		if (carrier == null) {
			return new JSONObject();
		}
		List<String> amounts = strings(store.d.getJSONObject("pay").getJSONArray("amounts"));
		return obj("carrier", carrier, "default_amount", amounts.indexOf("50"), "amounts", amounts, "pay_amounts", payAmounts());
	}

	/** A new, unpaid order for one of the pay amounts; the payment itself happens in the UnionPay plugin. */
	private JSONObject payOrder(Req r) throws Exception {
		String phone = r.p("phone"), fee = r.p("fee");
		if (carrier(phone) == null || !payAmounts().contains(fee)) {
			return obj("status", "1", "message", "手机号码或充值金额不正确", "merchantOrderId", "", "merchantOrderTime", "", "xml", "");
		}
		String id = "P" + store.nextId();
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		orders.add(obj("orderid", id, "status", "0", "code", "", "message", "等待支付", "order_time", now(), "payment_time", "",
				"phone", phone, "amount", fee));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\"><merchantId>898000000000001</merchantId>"
				+ "<merchantOrderId>" + id + "</merchantOrderId><merchantOrderTime>" + time + "</merchantOrderTime>"
				+ "<merchantOrderAmt>" + Math.round(Double.parseDouble(fee) * 100) + "</merchantOrderAmt></upomp>";
		return obj("status", "0", "message", "订单已生成", "merchantOrderId", id, "merchantOrderTime", time, "xml", xml);
	}

	/** UnionPay's notice to the merchant that an order was paid (sent by the bank's side, never by the app): it is recharged. */
	private JSONObject payNotify(Req r) throws Exception {
		for (JSONObject o : orders) {
			if (o.getString("orderid").equals(r.p("orderid"))) {
				o.put("status", "1").put("code", "0000").put("message", "充值成功").put("payment_time", now());
				return obj("errno", "0");
			}
		}
		return obj("errno", "1");
	}

	private List<JSONObject> orders(String orderId, String phone) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("orderid").equals(orderId) || (!phone.isEmpty() && o.getString("phone").equals(phone))) {
				out.add(0, o);
			}
		}
		return out;
	}

	/* ---------------------------------- reports ---------------------------------- */

	private JSONObject report(Req r) throws Exception {
		try {
			JSONArray items = new JSONArray(r.p("data"));
			for (JSONObject item : list(items)) {
				item.put("urid", r.p("urid"));
				item.put("city", r.p("city"));
				reports.add(item);
			}
			return obj("errno", "0");
		} catch (Exception e) {
			return obj("errno", "255");
		}
	}

	/* ---------------------------------- WebView pages ---------------------------------- */

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private Object pointPage(Req r) throws Exception {
		JSONObject user = store.caller(r);
		StringBuilder body = new StringBuilder("<p>").append(user == null ? "请先<a href=\"index/login\">登录</a>"
				: user.getString("name") + "，您的积分：" + user.getString("points")).append("</p><ul>");
		for (JSONObject e : list(store.d.getJSONObject("exchange").getJSONArray("items"))) {
			body.append("<li>").append(e.getString("name")).append("：").append(e.getString("point")).append("积分，剩余")
					.append(e.getString("remain")).append("</li>");
		}
		return html("积分兑换", body.append("</ul>").toString());
	}

	private Object pointMessagePage(Req r) throws Exception {
		JSONObject user = store.caller(r);
		StringBuilder body = new StringBuilder("<ul>");
		for (JSONObject m : user == null ? new ArrayList<JSONObject>() : list(user.getJSONArray("pointlist"))) {
			if (r.p("month").isEmpty() || m.getString("month").equals(r.p("month"))) {
				body.append("<li>").append(m.getString("month")).append("：获得").append(m.getString("positive"))
						.append("，消耗").append(m.getString("negative")).append("</li>");
			}
		}
		return html("积分记录", body.append("</ul>").toString());
	}

	private Object rulePage(Req r) throws Exception {
		StringBuilder body = new StringBuilder("<ul><li>扫描商品 +1</li><li>发表评论 +5</li><li>提交价格 +10</li><li>补充商品 +20</li><li>分享微博 +5</li>");
		for (String info : strings(store.d.getJSONObject("exchange").getJSONArray("info"))) {
			body.append("<li>").append(info).append("</li>");
		}
		return html("积分规则", body.append("</ul>").toString());
	}

	private Object awardPage(Req r) throws Exception {
		JSONObject user = store.caller(r);
		StringBuilder body = new StringBuilder("<ul>");
		for (JSONObject a : user == null ? new ArrayList<JSONObject>() : list(user.getJSONArray("awards"))) {
			body.append("<li>").append(a.getString("time")).append(" ").append(a.getString("product")).append(" ")
					.append(a.getString("status")).append("</li>");
		}
		return html("我的兑换与奖品", body.append("</ul>").toString());
	}

	private Object qrPage(Req r) throws Exception {
		String content = r.p("barcode");
		JSONObject p = store.product("", content);
		String body = p == null ? "<p>" + content.replace("<", "&lt;") + "</p>"
				: "<p>" + p.getString("name") + "（" + p.getString("factory") + "）</p>";
		return html("二维码内容", body);
	}

	private Object brandStory(Req r) throws Exception {
		JSONObject b = find(store.arr("brands"), "brid", r.p("brid"));
		return b == null ? null : html(b.getString("bname"), "<p>" + b.getString("bname") + "，" + b.getString("type") + "品牌，门店位于"
				+ b.getString("bcname") + "。</p>");
	}

	private Object posterPage(Req r) throws Exception {
		JSONObject p = find(store.arr("posters"), "ppid", r.p("ppid"));
		return p == null ? null : html(p.getString("title"), "<p>" + p.getString("detail") + "</p><p>截止 " + p.getString("deadline") + "</p>");
	}
}
