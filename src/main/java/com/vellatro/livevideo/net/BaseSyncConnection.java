/*
 * Performs blocking HTTP requests with HttpURLConnection for subclasses. The get and post
 * overloads add HttpRequestParams to the URL as a query or send them as a form body, and all of
 * them end in request. request treats a null body as GET and any non-null body, even an empty one,
 * as POST. downlaod streams a GET reply into a file. Both request and downlaod use open for the
 * shared timeouts and copy for the byte transfer, and disconnect in a finally block; no state is
 * kept between calls, and each call blocks its thread until it completes or times out.
 */
package com.vellatro.livevideo.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.vellatro.livevideo.utils.LogUtil;

/**
 * Blocking HTTP over HttpURLConnection. get and post return the response body as text (UTF-8), or
 * null when the request fails or the status is not 200; downlaod saves the body into a file.
 */
public class BaseSyncConnection {

	static final String TAG = BaseSyncConnection.class.getSimpleName();
	/**
	 * Timeouts in milliseconds: 10 s to connect, then 20 s allowed between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	protected String get(String url) {
		return get(url, null);
	}

	protected String get(String url, HttpRequestParams params) {
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		return request(url, null);
	}

	protected String post(String url) {
		return post(url, (HttpRequestParams) null);
	}

	protected String post(String url, HttpRequestParams params) {
		// Passing "" instead of null keeps this a POST with an empty body, because request reads
		// null as GET.
		return request(url, params == null ? "" : params.getParamString());
	}

	/**
	 * The handler is called on the calling thread once the request ends. onFailure covers both a
	 * network error and a non-200 status, since post returns null in both cases.
	 */
	protected void post(String url, BaseResponse httpHandler) {
		String content = post(url);
		if (content != null) {
			httpHandler.onSuccess(content);
		} else {
			httpHandler.onFailure(new IOException("post failed: " + url));
		}
	}

	/**
	 * Saves the body of a GET of url into the file pathname (its folder is created). A failed
	 * download leaves no file behind.
	 */
	protected boolean downlaod(String url, String pathname) {
		LogUtil.debug(TAG, "downlaod " + url + " -> " + pathname);
		File file = new File(pathname);
		HttpURLConnection conn = null;
		boolean ok = false;
		try {
			conn = open(url);
			// Returning here still runs the finally block, which disconnects and deletes pathname.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.error(TAG, "downlaod code = " + conn.getResponseCode());
				return false;
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			ok = true;
		} catch (IOException e) {
			LogUtil.error(TAG, "downlaod " + url + " : " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// ok becomes true only after the copy and both closes succeed, so any IOException or
			// early return removes a partly written file.
			if (!ok) {
				file.delete();
			}
		}
		return ok;
	}

	/**
	 * GET when body is null, else POST of body as form data.
	 */
	private String request(String url, String body) {
		LogUtil.debug(TAG, (body == null ? "GET " : "POST ") + url);
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The body is sent as UTF-8 to match the charset declared here; getParamString has
				// already url-encoded the keys and values.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and waits for the status, so connection failures
			// and timeouts surface here as IOException.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.error(TAG, url + " code = " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The whole body is buffered before decoding, so UTF-8 characters split across two
			// reads still decode correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.error(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only configures the connection; no traffic happens until the body, the streams or the
	 * response code are used.
	 */
	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at end of stream, and only len bytes are written because a read may
		// fill just part of the buffer.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
