// Stand-in server: maps host and path to the route that computes the answer.
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Router {
	public interface Route {
		Object answer(Req req) throws Exception;
	}

	public static class Answer {
		public final String type;
		public final byte[] body;

		Answer(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private final Map<String, Route> api = new HashMap<String, Route>();
	private final Map<String, Route> files = new HashMap<String, Route>();

	/** A route of the app's own hosts (android, its alpha/beta, ugc), of Google's geocoder and of the Weibo posting APIs. */
	public void add(String path, Route route) {
		api.put(path, route);
	}

	/** A route of the image/file host, keyed by the first path segment. */
	public void addFiles(String folder, Route route) {
		files.put(folder, route);
	}

	/** JSON, an HTML String or file bytes; null for 404. */
	public Answer answer(Req req) throws Exception {
		if (!req.host.endsWith("shopscan.example") && !req.host.equals("ditu.google.cn") && !req.host.equals("api.weibo.com")
				&& !req.host.equals("open.t.qq.com")) {
			return null;
		}
		Route route;
		if (req.host.startsWith("img.")) {
			String[] parts = req.path.split("/");
			route = parts.length > 1 ? files.get(parts[1]) : null;
		} else {
			route = api.get(req.path.replaceAll("/+$", ""));
		}
		Object out = route == null ? null : route.answer(req);
		if (out == null) {
			return null;
		}
		if (out instanceof byte[]) {
			return new Answer(req.path.endsWith(".png") ? "image/png" : "application/octet-stream", (byte[]) out);
		}
		if (out instanceof JSONObject) {
			return new Answer("application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Answer("text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}
}
