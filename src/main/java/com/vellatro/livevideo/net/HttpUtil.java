package com.vellatro.livevideo.net;

import org.json.JSONObject;

import java.util.Map;

/** The web-service base address and one request by GET or POST, answered as the reply's text. */
public class HttpUtil {
	public static String jsonAddress = HttpUrl.web.substring(0, HttpUrl.web.length() - 1);

	public enum Manner { get, post }

	public static String switchGetPost(String url, Map<String, String> params, Manner manner) {
		SyncHttpMannager http = new SyncHttpMannager();
		JSONObject json = manner == Manner.get ? http.doSyncGetJson(url, params) : http.doSyncPostJson(url, params);
		return json == null ? null : json.toString();
	}
}
