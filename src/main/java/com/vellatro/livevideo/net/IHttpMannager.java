/*
 * Declares a manager's synchronous request operations and the two values that select its
 * asynchronous backend.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

import org.json.JSONObject;

public interface IHttpMannager {

	/**
	 * AsyncHttpMannager compares its mAsyncHttpType against these to build AsyncHttpConnection (1)
	 * or AsyncHttpClient (2).
	 */
	public final static int HTTP_CONNECTION = 1;
	public final static int HTTP_CLIENT = 2;

	public boolean doSyncDownload(String url, String saveUrl);

	public String doSyncGetString(String url);

	public JSONObject doSyncGetJson(String url);

	public JSONObject doSyncGetJson(String url, Map<String, String> extras);

	public JSONObject doSyncGetJson(String url, HttpRequestParams extras);

	public String doSyncPostString(String url);

	public JSONObject doSyncPostJson(String url);

	public JSONObject doSyncPostJson(String url, Map<String, String> extras);

	public JSONObject doSyncPostJson(String url, HttpRequestParams extras);
}
