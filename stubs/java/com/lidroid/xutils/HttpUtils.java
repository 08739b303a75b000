/* Stand-in for the xUtils 2 library (com.lidroid.xutils): asynchronous HTTP GET / form POST
 * over java.net.HttpURLConnection. The request runs on a background thread; the callback runs
 * on the main looper. Successful GET replies are kept in an in-memory cache shared by all
 * instances, keyed by URL, for the time set by configCurrentHttpCacheExpiry. */
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15000;
	private static final long DEFAULT_CACHE_EXPIRY = 60000L;

	/** URL -> cached GET reply, shared by every HttpUtils. */
	private static final Map<String, CachedReply> CACHE = new ConcurrentHashMap<String, CachedReply>();

	private final int timeout;
	private volatile long cacheExpiry = DEFAULT_CACHE_EXPIRY;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** How long (ms) successful GET replies fetched through this instance stay cached; 0 or less: none. */
	public void configCurrentHttpCacheExpiry(long expiryMillis) {
		this.cacheExpiry = expiryMillis;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final boolean isGet = method != HttpMethod.POST;
		final byte[] body = isGet ? null : (params == null ? "" : params.toFormEncoded()).getBytes(StandardCharsets.UTF_8);
		final long expiry = cacheExpiry;

		if (isGet) {
			CachedReply cached = CACHE.get(url);
			if (cached != null) {
				if (cached.expiresAt > System.currentTimeMillis()) {
					deliverSuccess(callBack, cached.body);
					return;
				}
				CACHE.remove(url, cached);
			}
		}

		Background.run(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = execute(url, body);
				} catch (HttpException e) {
					deliverFailure(callBack, e, e.getMessage());
					return;
				} catch (Exception e) {
					String msg = e.toString();
					deliverFailure(callBack, new HttpException(msg, e), msg);
					return;
				}
				if (isGet && expiry > 0) {
					CACHE.put(url, new CachedReply(reply, System.currentTimeMillis() + expiry));
				}
				deliverSuccess(callBack, reply);
			}
		});
	}

	/** Runs the request on the calling thread; body null means GET, otherwise a form POST. */
	private String execute(String url, byte[] body) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			if (body == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				String statusLine = conn.getHeaderField(0);
				if (statusLine == null || !statusLine.startsWith("HTTP/")) {
					String reason = conn.getResponseMessage();
					statusLine = "HTTP " + status + (reason == null ? "" : " " + reason);
				}
				InputStream err = conn.getErrorStream();
				if (err != null) {
					err.close();
				}
				throw new HttpException(statusLine);
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(Background.readAll(in), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliverSuccess(final RequestCallBack<T> callBack, final String reply) {
		if (callBack == null) {
			return;
		}
		Background.onMain(new Runnable() {
			@Override
			public void run() {
				// The reply body is always a String; the app only uses RequestCallBack<String>.
				callBack.onSuccess(new ResponseInfo<T>((T) reply));
			}
		});
	}

	private static <T> void deliverFailure(final RequestCallBack<T> callBack, final HttpException error,
			final String msg) {
		if (callBack == null) {
			return;
		}
		Background.onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static final class CachedReply {
		final String body;
		final long expiresAt;

		CachedReply(String body, long expiresAt) {
			this.body = body;
			this.expiresAt = expiresAt;
		}
	}
}
