// Stand-in server: accounts, follows, favourites, points, exchanges, prizes and city coupons (/user, /NewPoint, /coupon).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubs.server.Store.find;
import static stubs.server.Store.ids;
import static stubs.server.Store.img;
import static stubs.server.Store.imgObj;
import static stubs.server.Store.list;
import static stubs.server.Store.now;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.page;

public class UserRoutes {
	private final Store store;
	/** SMS codes sent, by phone. The stand-in has no SMS gateway: it prints the code instead. */
	private final Map<String, String> authCodes = new HashMap<String, String>();
	private final Random random = new Random();

	public UserRoutes(Store store) {
		this.store = store;
	}

	public void register(Router router) {
		router.add("/user/login", this::login);
		router.add("/user/register", this::register);
		router.add("/user/authcode", r -> sendCode(r.p("type"), r.p("phone")));
		router.add("/user/info", this::info);
		router.add("/user/goods", this::goods);
		router.add("/user/trends", this::trends);
		router.add("/user/follow", r -> toggle(r, "follows", r.p("fid"), store.user(r.p("fid")) != null));
		router.add("/user/coupons", this::coupons);
		router.add("/user/couponcollect", r -> toggle(r, "coupons", r.p("cpid"), find(store.arr("coupons"), "cpid", r.p("cpid")) != null));
		router.add("/user/collect", r -> toggle(r, "favorites", r.p("pkid"), store.product(r.p("pkid"), "") != null));
		router.add("/user/update", this::update);
		router.add("/NewPoint/getpoint", this::getPoint);
		router.add("/NewPoint/exchangelist", this::exchangeList);
		router.add("/NewPoint/exchange", this::exchange);
		router.add("/NewPoint/awards", this::awards);
		router.add("/NewPoint/share", this::share);
		router.add("/coupon/city", this::cityCoupons);
	}

	/** The last code texted to phone: what the user reads on the phone. */
	public String sms(String phone) {
		return authCodes.get(phone);
	}

	/** The user a read is about: fid when given, else the caller. */
	private JSONObject target(Req r) throws Exception {
		return r.p("fid").isEmpty() ? store.caller(r) : store.user(r.p("fid"));
	}

	private static JSONObject notLoggedIn() throws Exception {
		return obj("errno", "255", "login", "0");
	}

	/* ---------------------------------- account ---------------------------------- */

	private JSONObject login(Req r) throws Exception {
		JSONObject user = find(store.arr("users"), "phone", r.p("phone"));
		if (user == null) {
			return obj("errno", "1", "msg", "用户不存在，请先注册");
		}
		if (!user.getString("pwd").equals(r.p("pwd"))) {
			return obj("errno", "2", "msg", "密码错误");
		}
		return obj("errno", "0", "urid", user.getString("urid"), "points", user.getString("points"), "msg", "登录成功");
	}

	/** Type 0 registers, 1 resets the password; step 1 sends the code, 2 checks it, 3 sets the password. */
	private JSONObject register(Req r) throws Exception {
		String type = r.p("type"), step = r.p("step"), phone = r.p("phone");
		JSONObject user = find(store.arr("users"), "phone", phone);
		if ("1".equals(step)) {
			return sendCode(type, phone);
		}
		if (!authCodes.containsKey(phone) || !authCodes.get(phone).equals(r.p("code"))) {
			return obj("errno", "4", "msg", "验证码错误");
		}
		if ("2".equals(step)) {
			return obj("errno", "0", "msg", "验证通过");
		}
		if (r.p("pwd").length() < 6) {
			return obj("errno", "5", "msg", "密码不能少于6位");
		}
		authCodes.remove(phone);
		if ("0".equals(type)) {
			if (user != null) {
				return obj("errno", "2", "msg", "该手机号已注册");
			}
			store.arr("users").put(obj("urid", store.nextId(), "phone", phone, "pwd", r.p("pwd"), "name", "用户" + phone.substring(phone.length() - 4),
					"gender", "1", "birthday", "1985-01-01", "city", "", "img", "user.png", "points", "0", "follows", new JSONArray(),
					"favorites", new JSONArray(), "coupons", new JSONArray(), "pointlist", new JSONArray(), "awards", new JSONArray()));
			return obj("errno", "0", "msg", "注册成功，立即登录？");
		}
		user.put("pwd", r.p("pwd"));
		return obj("errno", "0", "msg", "密码已重置，立即登录？");
	}

	private JSONObject sendCode(String type, String phone) throws Exception {
		if (!phone.matches("1\\d{10}")) {
			return obj("errno", "3", "msg", "手机号码格式不正确");
		}
		boolean registered = find(store.arr("users"), "phone", phone) != null;
		if ("1".equals(type) && !registered) {
			return obj("errno", "1", "msg", "该手机号尚未注册，是否注册？");
		}
		if ("0".equals(type) && registered) {
			return obj("errno", "2", "msg", "该手机号已注册，请直接登录");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		authCodes.put(phone, code);
		System.out.println("StandInServer SMS to " + phone + ": " + code);
		return obj("errno", "0", "msg", "验证码已发送");
	}

	private JSONObject info(Req r) throws Exception {
		JSONObject me = store.caller(r), user = target(r);
		if (user == null || (r.p("fid").isEmpty() && me == null)) {
			return notLoggedIn();
		}
		List<JSONObject> follows = new ArrayList<JSONObject>();
		for (String id : ids(user, "follows")) {
			JSONObject f = store.user(id);
			follows.add(obj("urid", id, "gender", f.getString("gender"), "name", f.getString("name"), "img", img(f.getString("img"))));
		}
		int prizes = 0;
		for (JSONObject a : list(user.optJSONArray("awards"))) {
			prizes += "2".equals(a.getString("awardtype")) ? 1 : 0;
		}
		JSONObject o = obj("errno", "0", "login", "1", "commodity", ids(user, "favorites").size(), "trends", actions(user).size(),
				"coupons", ids(user, "coupons").size(), "prize", prizes, "weibo", "0", "points", user.getString("points"),
				"user", obj("name", user.getString("name"), "birthday", user.getString("birthday"), "city", user.getString("city"),
						"gender", user.getString("gender"), "img", img(user.getString("img")), "phone", user.getString("phone")),
				"followlist", follows, "pointlist", user.getJSONArray("pointlist"));
		if (!r.p("fid").isEmpty()) {
			o.put("isfollow", me != null && ids(me, "follows").contains(r.p("fid")) ? "1" : "0");
		}
		return o;
	}

	private JSONObject goods(Req r) throws Exception {
		JSONObject user = target(r);
		if (user == null) {
			return notLoggedIn();
		}
		List<JSONObject> favorites = new ArrayList<JSONObject>(), claims = new ArrayList<JSONObject>();
		for (String pkid : ids(user, "favorites")) {
			JSONObject p = store.product(pkid, "");
			favorites.add(obj("pkid", pkid, "name", p.getString("name"), "img", imgObj(p.getString("img"))));
		}
		for (JSONObject p : list(store.arr("products"))) {
			if (p.optString("owner").equals(user.getString("urid"))) {
				claims.add(obj("pkid", p.getString("pkid"), "name", p.getString("name"), "img", imgObj(p.getString("img"))));
			}
		}
		return obj("errno", "0", "login", "1", "favorite", obj("list", favorites), "claim", obj("list", claims));
	}

	/** The user's scans and comments, newest first; hsid is the action's time in seconds. */
	private List<JSONObject> actions(JSONObject user) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String urid = user.getString("urid");
		for (JSONObject s : list(store.arr("scans"))) {
			if (s.getString("urid").equals(urid)) {
				out.add(action(user, s.getString("pkid"), "扫描了", s.getString("time")));
			}
		}
		for (JSONObject c : list(store.arr("comments"))) {
			if (c.getString("urid").equals(urid) && "1".equals(c.getString("type"))) {
				out.add(action(user, c.getString("id"), "评论了", c.getString("time")));
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(Long.parseLong(b.optString("hsid")), Long.parseLong(a.optString("hsid")));
			}
		});
		return out;
	}

	private JSONObject action(JSONObject user, String pkid, String verb, String time) throws Exception {
		JSONObject p = store.product(pkid, "");
		return obj("gender", user.getString("gender"), "urid", user.getString("urid"), "img", img(user.getString("img")),
				"name", user.getString("name"), "pkid", pkid, "hsid", Store.time(time) / 1000, "action", verb,
				"commodity", p == null ? "" : p.getString("name"), "date", Store.secondsAgo(time));
	}

	private JSONObject trends(Req r) throws Exception {
		JSONObject user = target(r);
		if (user == null) {
			return notLoggedIn();
		}
		long stamp = num(r.p("hsid"), 0);
		boolean newest = "1".equals(r.p("newest"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : actions(user)) {
			long hsid = Long.parseLong(a.getString("hsid"));
			if (stamp <= 0 || (newest ? hsid > stamp : hsid < stamp)) {
				items.add(a);
			}
		}
		return obj("errno", "0", "trends", items.subList(0, Math.min(30, items.size())));
	}

	/** Adds (op=add) or removes an id in one of the caller's lists: "0", "1" already so, "100", "255" unknown id. */
	private JSONObject toggle(Req r, String key, String id, boolean known) throws Exception {
		JSONObject me = store.caller(r);
		if (me == null) {
			return obj("errno", "100");
		}
		if (!known) {
			return obj("errno", "255");
		}
		return obj("errno", Store.toggle(me, key, id, "add".equals(r.p("op"))));
	}

	private JSONObject coupons(Req r) throws Exception {
		JSONObject user = target(r);
		if (user == null) {
			return notLoggedIn();
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String cpid : ids(user, "coupons")) {
			items.add(store.coupon(find(store.arr("coupons"), "cpid", cpid)));
		}
		return obj("errno", "0", "login", "1", "coupons", items);
	}

	private JSONObject update(Req r) throws Exception {
		JSONObject me = store.caller(r);
		if (me == null) {
			return obj("errno", "100");
		}
		if (!r.p("newpwd").isEmpty()) {
			if (!me.getString("pwd").equals(r.p("pwd"))) {
				return obj("errno", "1");
			}
			me.put("pwd", r.p("newpwd"));
		}
		for (String key : new String[]{"name", "gender", "birthday"}) {
			if (!r.p(key).isEmpty()) {
				me.put(key, r.p(key));
			}
		}
		return obj("errno", "0");
	}

	/* ---------------------------------- points ---------------------------------- */

	private JSONObject getPoint(Req r) throws Exception {
		JSONObject me = store.caller(r);
		if (me != null) {
			return obj("errno", "0", "name", me.getString("name"), "points", me.getString("points"));
		}
		String udid = r.p("udid");
		return obj("errno", "0", "name", "游客" + udid.substring(Math.max(0, udid.length() - 4)),
				"points", store.guestPoints.getOrDefault(udid, 0));
	}

	private JSONObject exchangeList(Req r) throws Exception {
		JSONObject exchange = store.d.getJSONObject("exchange");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject e : list(exchange.getJSONArray("items"))) {
			JSONObject item = new JSONObject(e.toString());
			item.put("img", img(e.getString("img")));
			item.put("img_big", img(e.getString("img")));
			items.add(item);
		}
		return obj("items", items, "info", exchange.getJSONArray("info"));
	}

	private JSONObject exchange(Req r) throws Exception {
		JSONObject me = store.caller(r);
		if (me == null) {
			return obj("errno", "100", "msg", "请先登录");
		}
		JSONObject item = find(store.d.getJSONObject("exchange").getJSONArray("items"), "exid", r.p("exid"));
		if (item == null) {
			return obj("errno", "1", "msg", "兑换品不存在");
		}
		int remain = num(item.getString("remain"), 0), cost = num(item.getString("point"), 0), points = num(me.getString("points"), 0);
		if (remain <= 0) {
			return obj("errno", "2", "msg", "该兑换品已兑完");
		}
		if (points < cost) {
			return obj("errno", "3", "msg", "积分不足，还差" + (cost - points) + "积分");
		}
		if (r.p("name").isEmpty() || r.p("phone").isEmpty() || ("3".equals(item.getString("type")) && r.p("addr").isEmpty())) {
			return obj("errno", "4", "msg", "请填写完整的收货信息");
		}
		item.put("remain", String.valueOf(remain - 1));
		me.put("points", String.valueOf(points - cost));
		if (!me.has("awards")) {
			me.put("awards", new JSONArray());
		}
		String code = "E" + store.nextId();
		me.getJSONArray("awards").put(obj("awardtype", "1", "type", item.getString("type"), "key", "", "code", code, "pd", "", "product", item.getString("name"),
				"name", r.p("name"), "addr", r.p("addr"), "phone", r.p("phone"), "start", now().substring(0, 10), "end", item.getString("enddate"),
				"state", "0", "status", "待发货", "desc", item.getString("exinfo"), "time", now(), "img", item.getString("img")));
		return obj("errno", "0", "msg", "兑换成功，消耗" + cost + "积分，兑换码" + code);
	}

	private JSONObject awards(Req r) throws Exception {
		JSONObject user = target(r);
		if (user == null) {
			return obj("errno", "100");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : list(user.optJSONArray("awards"))) {
			if (a.getString("awardtype").equals(r.p("type"))) {
				JSONObject item = new JSONObject(a.toString());
				item.put("img", img(a.getString("img")));
				items.add(0, item);
			}
		}
		JSONObject o = page(items, r.page(), 10, "items");
		o.put("errno", "0");
		return o;
	}

	private JSONObject share(Req r) throws Exception {
		if (store.caller(r) == null) {
			return obj("errno", "100");
		}
		return obj("errno", "0", "points", store.addPoints(r, 5));
	}

	/** The city's coupons; a DingDing coupon QR sends the coupon's id in brackets ("[DD1000100001]"). */
	private JSONObject cityCoupons(Req r) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		String code = r.p("code").replaceAll("^\\[|\\]$", "");
		for (JSONObject c : list(store.arr("coupons"))) {
			if (c.getString("city").equals(r.p("city_id")) && (code.isEmpty() || c.getString("code").equals(code))) {
				items.add(store.coupon(c));
			}
		}
		return obj("errno", "0", "coupons", items);
	}
}
