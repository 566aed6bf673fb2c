/*
 * Chooses one synchronous HTTP backend when it is constructed and forwards every download, GET and
 * POST call to it unchanged, returning the backend's result as is. The choice is read from the
 * static mSyncHttpType, so changing that value affects only managers built afterwards.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

import org.json.JSONObject;

public class SyncHttpMannager implements IHttpMannager {

	// 1-HttpConnection 2-HttpClient
	public static int mSyncHttpType = HTTP_CONNECTION;
	IHttpSyncRequest mSyncHttp = null;

	public SyncHttpMannager() {
		if (HTTP_CONNECTION == mSyncHttpType) {
			mSyncHttp = new SyncHttpConnection();
		} else if (HTTP_CLIENT == mSyncHttpType) {
			mSyncHttp = new SyncHttpClient();
		}
	}

	@Override
	public boolean doSyncDownload(String url, String saveUrl) {
		return mSyncHttp.doSyncGetDownload(url, saveUrl);
	}

	@Override
	public String doSyncGetString(String url) {
		return mSyncHttp.doSyncGetString(url);
	}

	@Override
	public JSONObject doSyncGetJson(String url) {
		return mSyncHttp.doSyncGetJson(url);
	}

	@Override
	public JSONObject doSyncGetJson(String url, Map<String, String> extras) {
		return mSyncHttp.doSyncGetJson(url, extras);
	}

	@Override
	public JSONObject doSyncGetJson(String url, HttpRequestParams extras) {
		return mSyncHttp.doSyncGetJson(url, extras);
	}

	@Override
	public String doSyncPostString(String url) {
		return mSyncHttp.doSyncPostString(url);
	}

	@Override
	public JSONObject doSyncPostJson(String url) {
		return mSyncHttp.doSyncPostJson(url);
	}

	@Override
	public JSONObject doSyncPostJson(String url, Map<String, String> extras) {
		return mSyncHttp.doSyncPostJson(url, extras);
	}

	@Override
	public JSONObject doSyncPostJson(String url, HttpRequestParams extras) {
		return mSyncHttp.doSyncPostJson(url, extras);
	}

}
