// Stand-in for the app's back end (android/ugc/img.shopscan.example): a local HTTP proxy target that answers every call from the data store in stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import stubs.server.BrandRoutes;
import stubs.server.FileRoutes;
import stubs.server.InfoRoutes;
import stubs.server.ProductRoutes;
import stubs.server.Req;
import stubs.server.Router;
import stubs.server.Store;
import stubs.server.UserRoutes;
import stubs.server.WeiboRoutes;

/**
 * The app's URLs stay as WccConstant has them; the JVM's http.proxyHost/http.proxyPort send them
 * here, so requests arrive with absolute URIs and are routed on host and path. Hosts other than
 * *.shopscan.example, Google's geocoder and the Weibo posting APIs (Google cell location, the Weibo sign-in, ...) get 404. Answers are JSON with every scalar as
 * a string, gzipped when the request's Accept-Encoding asks for it. Commits live in memory.
 */
public class StandInServer {
	private static StandInServer instance;

	private final HttpServer server;
	private final Router router;
	private final UserRoutes users;
	private final InfoRoutes info;
	private volatile CountDownLatch heldFiles;

	public static synchronized StandInServer start() {
		if (instance == null) {
			instance = new StandInServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
		return instance;
	}

	private StandInServer() {
		try {
			Store store = new Store(new File(System.getProperty("user.dir"), "stubs/data"));
			router = new Router();
			new ProductRoutes(store).register(router);
			users = new UserRoutes(store);
			users.register(router);
			info = new InfoRoutes(store);
			info.register(router);
			new BrandRoutes(store).register(router);
			new FileRoutes(store).register(router);
			new WeiboRoutes().register(router);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::handle);
			// Started from a daemon thread, so the server's own thread is a daemon too and never
			// keeps the JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** A stalled network for a test: file downloads stop after their first byte until releaseFiles(). */
	public void holdFiles() {
		heldFiles = new CountDownLatch(1);
	}

	public void releaseFiles() {
		CountDownLatch hold = heldFiles;
		heldFiles = null;
		if (hold != null) {
			hold.countDown();
		}
	}

	/** A newer version goes out (store.json has it, not yet out), forced or not. */
	public StandInServer publish(String version, boolean force) {
		try {
			info.publish(version, force);
		} catch (Exception e) {
			throw new IllegalArgumentException(version, e);
		}
		return this;
	}

	/** The SMS code last sent to phone (the stand-in has no SMS gateway). */
	public String sms(String phone) {
		return users.sms(phone);
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceAll(":\\d+$", "");
			}
			Req req = new Req(host, uri.getPath(), ex.getRequestMethod(), uri.getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
			Router.Answer answer = router.answer(req);
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = answer.body;
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(zipped);
				gz.write(body);
				gz.close();
				body = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.getResponseHeaders().set("Content-Type", answer.type);
			if ("HEAD".equals(req.method)) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				ex.sendResponseHeaders(200, -1);
				return;
			}
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			CountDownLatch hold = heldFiles;
			if (hold != null && host.startsWith("img.") && req.path.startsWith("/files/") && "GET".equals(req.method) && body.length > 1) {
				out.write(body, 0, 1);
				out.flush();
				hold.await();
				out.write(body, 1, body.length - 1);
			} else {
				out.write(body);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
