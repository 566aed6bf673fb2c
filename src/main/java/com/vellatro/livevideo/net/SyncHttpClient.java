/*
 * Implements IHttpSyncRequest with methods that send no request. Each returns null, or false for
 * the download, whatever arguments it receives.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

import org.json.JSONObject;

public class SyncHttpClient implements IHttpSyncRequest{

	@Override
	public String doSyncGetString(String url) {
		return null;
	}

	@Override
	public JSONObject doSyncGetJson(String url) {
		return null;
	}

	@Override
	public JSONObject doSyncGetJson(String url, Map<String, String> arg) {
		return null;
	}

	public JSONObject doSyncGetJosn(String url, HttpRequestParams params) {
		return null;
	}

	@Override
	public String doSyncPostString(String url) {
		return null;
	}

	@Override
	public JSONObject doSyncPostJson(String url) {
		return null;
	}

	@Override
	public JSONObject doSyncPostJson(String url, Map<String, String> args) {
		return null;
	}

	@Override
	public JSONObject doSyncPostJson(String url, HttpRequestParams params) {
		return null;
	}

	@Override
	public JSONObject doSyncGetJson(String url, HttpRequestParams params) {
		return null;
	}

	@Override
	public boolean doSyncGetDownload(String url, String pathname) {
		return false;
	}

}
