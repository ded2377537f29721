/*
 * Static helpers perform HTTP requests on connections obtained from HardWare and return the
 * response body as a string, or a numeric status string on failure. The Context entry points pass
 * through doRequestInternal, which defaults the charset to UTF-8 and retries once on "1023". The
 * low-level doRequest sets timeouts and headers, POSTs Query when it is non-null and GETs
 * otherwise, buffers the whole body in memory and disconnects in finally. LoadFile streams a URL
 * to a file and deletes that file on error, cancellation or when it is under 100 bytes. Callers
 * must tell status strings such as "254", "403" or "404" apart from body text.
 */
package com.cydalia.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class WccHttpClient {
	/**
	 * Both values are milliseconds for setConnectTimeout and setReadTimeout, i.e. 90 seconds each.
	 */
	public static final int timeoutConnection = 90000;
	public static final int timeoutRead = 90000;
	public static String TAG = "WccHttpClient";
	public static String sessionId = "";

	private WccHttpClient() {

	}

	/**
	 * @dest:查询请求
	 * @param app
	 *            ：getApplication创建
	 * @param urlString
	 *            :查询请求url
	 * @param security
	 *            :是否加密传输
	 * @return
	 */
	public static String doRequest(Context app, String urlString,
			String CharSet, String Query, boolean security) {
		boolean isGzip;
		// Compression is requested only when the network is not Wi-Fi; doOuterRequest never
		// requests it.
		if (HardWare.getNetType() == ConnectivityManager.TYPE_WIFI) {
			isGzip = false;
		} else {
			isGzip = true;
		}
		return doRequestInternal(app, urlString, CharSet, Query, isGzip,
				security);
	}

	public static String doOuterRequest(Context app, String urlString,
			String CharSet, String Query, boolean security) {
		return doRequestInternal(app, urlString, CharSet, Query, false,
				security);
	}

	/**
	 * @dest:查询内部请求
	 * @param app
	 *            ：getApplication创建
	 * @param urlString
	 *            :查询请求url
	 * @param security
	 *            :是否加密传输
	 * @return
	 */

	private static String doRequestInternal(Context app, String urlString,
			String CharSet, String Query, boolean isGzip, boolean security) {
		String re = "";
		String charset = "UTF-8";

		if (CharSet != null) {
			charset = CharSet;
		}

		HttpURLConnection uc = HardWare.getNetworkConnection(urlString,
				security);
		re = doRequest(uc, charset, Query, isGzip, security, false);

		// Only one retry is made; the second result is returned as is, even if it is "1023" again.
		if ("1023".equals(re)) {
			// retry
			uc = HardWare.getNetworkConnection(urlString, security);
			re = doRequest(uc, charset, Query, isGzip, security, false);
		}

		return re;
	}

	/**
	 * @dest:底层http请求
	 * @param uc
	 * @return */
	public static String doRequest(HttpURLConnection uc, String CharSet,
			String Query, boolean isGzip, boolean security, boolean keepAlive) {
		String re = "";
		// A null connection yields "254" without any network I/O.
		if (uc == null) {
			// 访问服务器错误
			re = "254";
			if (uc != null) {
				uc.disconnect();
			}
			return re;
		}
		try {
			uc.setConnectTimeout(timeoutConnection);
			uc.setReadTimeout(timeoutRead);
			if (keepAlive) {
				HardWare.setKeepAlive(uc);
			}
			uc.setRequestProperty("Accept", "*/*");
			if (isGzip) {
				uc.setRequestProperty("Accept-Encoding", "gzip, deflate");
			} else {
				uc.setRequestProperty("Accept-Encoding", "identity");
			}
			uc.setRequestProperty("Charset", CharSet);
			uc.setUseCaches(false);

			uc.setDoInput(true);
			// A non-null Query, even an empty one, makes a POST whose body is encoded in CharSet,
			// or in the platform default when CharSet is null.
			if (Query != null)// 指定提交模式
			{
				uc.setDoOutput(true);
				uc.setRequestMethod("POST");
				uc.getOutputStream().write(CharSet != null ? Query.getBytes(CharSet) : Query.getBytes());
				uc.getOutputStream().flush();
				uc.getOutputStream().close();
			} else
				uc.setRequestMethod("GET");// 默认提交模式

			uc.connect();

			// An interrupt here returns "", which callers cannot distinguish from an empty body.
			if (Thread.currentThread().isInterrupted()) {
				re = "";
				return re;
			}

			// Codes of 400 and above come back as their number, e.g. 404 gives "404";
			// HttpURLConnection reports -1 for a reply that is not valid HTTP; other codes fall
			// through to reading the body.
			int resCode = uc.getResponseCode();
			if(resCode>=400)
			{
				if (uc.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
					re = "403";
				} else {
					re = resCode + "";
				}
				return re;
			} else if (resCode == -1) {
				// 网络异常
				re = "1023";
				return re;
			}

			InputStream in;
			// GZIPInputStream reads the gzip header in its constructor, so a non-gzip reply fails
			// here and yields "1024".
			if (isGzip) {
				try {
					in = new GZIPInputStream(uc.getInputStream());
				} catch (Exception e) {
					re = "1024";
					e.printStackTrace();
					return re;
				}
			} else {
				in = uc.getInputStream();
			}

			byte buf[] = new byte[1024];
			int numRead = 0;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			boolean cancel = false;

			// Reads 1 KB chunks until end of stream, checking for interruption before each read.
			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					cancel = true;
					break; // 用户取消
				}
				if (in == null) {
					break;
				}
				numRead = in.read(buf);
				if (numRead >= 0) {
					stream.write(buf, 0, numRead);
				} else {
					break;
				}
			}

			try {
				in.close();
			} catch (Exception e) {
			}
			

			if (cancel) {
				re = "";
				// Cancel
				stream.close();
				return re;
			} else {
				re = CharSet != null ? new String(stream.toByteArray(), CharSet) : new String(stream.toByteArray());
				stream.close();
			}
		} catch (Exception e) {
			re = "254";
		} finally {
			if (uc != null)
				uc.disconnect();
		}

		return re;
	}

	public static String doRequest(Context app, String urlString,
			boolean security) {
		return doRequest(app, urlString, null, null, security);
	}

	/**
	 * Returns true only when a file of at least 100 bytes was written; a null or empty URL or file
	 * name returns false at once.
	 */
	public static boolean LoadFile(String ResourceUrl, String fileName) {
		boolean re = false;
		HttpURLConnection con = null;
		FileOutputStream fos = null;
		if (ResourceUrl == null || "".equals(ResourceUrl) || fileName == null
				|| "".equals(fileName)) {
			return re;
		}
		try {
			con = HardWare.getNetworkConnection(ResourceUrl, false);
			if (con == null)
				return re;
			con.setConnectTimeout(timeoutConnection);
			HardWare.setKeepAlive(con);
			InputStream is = con.getInputStream();
			boolean cancel = false;
			byte buf[] = new byte[1024];
			int numRead = 0;
			con.connect();
			con.setReadTimeout(timeoutRead);
			// For a status of 400 or more nothing is written, so the size check below finds length
			// 0 and returns false.
			if(con.getResponseCode()<400)
			{
				File file = new File(fileName);
				fos = new FileOutputStream(file);
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						cancel = true;
						break; // 用户取消
					}
					if (is == null) {
						break;
					}
					numRead = is.read(buf);
					if (numRead >= 0) {
						fos.write(buf, 0, numRead);
					} else {
						break;
					}
				}
			}

			if (fos != null) {
				fos.close();
				fos = null;
			}

			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}

			// Cancellation is turned into an exception so the catch block deletes the partial
			// file.
			if (cancel) {
				throw new Exception("user cancel LoadFile!");
			}
		} catch (Exception e) {
			// 访问服务器错误
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
			File file = new File(fileName);
			file.delete();
			return re;
		} finally {
			if (con != null)
				con.disconnect();
		}
		// Runs after disconnect; a file under 100 bytes, or one never created (length 0), is
		// deleted and false is returned.
		File file = new File(fileName);
		// 检查图片大小，如果小于100B 认为是错误图片。
		if (file.length() < 100) {
			file.delete();
			return re;
		}
		re = true;
		return re;

	}

}
