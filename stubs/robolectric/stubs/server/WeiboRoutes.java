// Stand-in server: the Sina and Tencent Weibo posting calls the share screen makes (api.weibo.com, open.t.qq.com) and a plain
// Tencent code-for-token exchange; their sign-in pages are not rebuilt.
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Store.now;
import static stubs.server.Store.obj;

/**
 * A post needs a token (any the sign-in handed out) and text; the same text again under the same token is refused
 * as Weibo refuses a repeat. Posts stay in memory.
 */
public class WeiboRoutes {
	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

	private final List<String> posts = new ArrayList<String>();

	public void register(Router router) {
		router.add("/2/statuses/update.json", r -> sina(fields(r)));
		router.add("/2/statuses/upload.json", r -> sina(fields(r)));
		router.add("/api/t/add", r -> tencent(fields(r)));
		router.add("/api/t/add_pic", r -> tencent(fields(r)));
		// any code the sign-in's callback carries buys a token, answered as Tencent's form text
		router.add("/cgi-bin/oauth2/access_token", r -> r.p("code").isEmpty() ? "errorCode=1&errorMsg=code is empty"
				: "access_token=tk" + r.p("code") + "&expires_in=604800");
	}

	private JSONObject sina(Map<String, String> f) throws Exception {
		String error = post(f.get("access_token"), f.get("status"));
		if (error != null) {
			return obj("error", error, "error_code", "invalid_token".equals(error) ? "403" : "repeat".equals(error) ? "20019" : "10008");
		}
		return obj("id", String.valueOf(posts.size()), "text", f.get("status"), "created_at", now());
	}

	private JSONObject tencent(Map<String, String> f) throws Exception {
		String token = f.get("openid") == null || f.get("openid").isEmpty() ? null : f.get("access_token");
		String error = post(token, f.get("content"));
		if (error != null) {
			return obj("ret", "4", "errcode", "invalid_token".equals(error) ? "36" : "repeat".equals(error) ? "13" : "1", "msg", error);
		}
		return obj("ret", "0", "errcode", "0", "msg", "ok", "data", obj("id", String.valueOf(posts.size()), "time", now()));
	}

	/** Keeps the post; the reason it is refused, or null. */
	private synchronized String post(String token, String text) {
		if (token == null || token.isEmpty()) {
			return "invalid_token";
		}
		if (text == null || text.isEmpty()) {
			return "empty_text";
		}
		if (posts.contains(token + "\n" + text)) {
			return "repeat";
		}
		posts.add(token + "\n" + text);
		return null;
	}

	/** The form fields, or the text parts of a multipart upload. */
	private static Map<String, String> fields(Req r) {
		Map<String, String> f = new HashMap<String, String>();
		for (String k : new String[] { "access_token", "status", "content", "openid" }) {
			f.put(k, r.p(k));
		}
		Matcher m = PART.matcher(new String(r.body, StandardCharsets.UTF_8));
		while (m.find()) {
			f.put(m.group(1), m.group(2));
		}
		return f;
	}
}
