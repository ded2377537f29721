// Stand-in server: one request as the routes see it (host, path, query and form fields, raw body).
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
	public final String host;
	public final String path;
	public final String method;
	/** Raw body; form fields of a form body are also in the parameters. */
	public final byte[] body;
	private final Map<String, String> params = new HashMap<String, String>();

	/**
	 * The app posts form text without a Content-Type (the JDK then names it form-urlencoded);
	 * uploads name another type (any type, multipart) and keep their bytes whole.
	 */
	public Req(String host, String path, String method, String rawQuery, String contentType, byte[] body) {
		this.host = host;
		this.path = path;
		this.method = method;
		this.body = body;
		parse(rawQuery);
		if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
	}

	/** The parameter, "" when absent; the app writes a missing value as "null" at times. */
	public String p(String key) {
		String value = params.get(key);
		return value == null || "null".equals(value) ? "" : value;
	}

	public int page() {
		try {
			return Math.max(1, Integer.parseInt(p("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
