/*
 * Implements blocking requests on top of BaseSyncConnection's get, post and downlaod, returning
 * the response text directly or parsing it into a JSONObject. Map overloads copy their entries
 * into a new HttpRequestParams before the call. Each JSON method turns a parse failure into a null
 * result instead of an exception.
 */
package com.vellatro.livevideo.net;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHttpConnection extends BaseSyncConnection implements IHttpSyncRequest{

	@Override
	public String doSyncGetString(String url) {
		String sRespon = get(url);
		return sRespon;
	}

	@Override
	public JSONObject doSyncGetJson(String url) {
		String sRespon = get(url);
		StringBuilder builder = new StringBuilder();
	    // Appending a null response to a StringBuilder gives the text "null". JSONObject rejects
	    // that with JSONException, so a null response yields null here rather than a
	    // NullPointerException.
	    builder.append(sRespon);
	    JSONObject json = null;
	    try {
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {
			
		}
		return json;
	}

	@Override
	public JSONObject doSyncGetJson(String url, Map<String, String> arg) {
		HttpRequestParams httpParams = new HttpRequestParams();
		// arg.entrySet() below throws NullPointerException for a null map, outside the try. An
		// empty map still sends get with empty params.
		StringBuilder builder = new StringBuilder();
		// 遍历Map集合
		Iterator<Map.Entry<String, String>> iter = arg.entrySet().iterator();
		JSONObject json = null;
		try {
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter
						.next();
				httpParams.put(entry.getKey(), entry.getValue());
				
			}
			builder.append(get(url, httpParams));
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {}
	    
		return json;
	}
	
	@Override
	public JSONObject doSyncGetJson(String url, HttpRequestParams params) {
		StringBuilder builder = new StringBuilder();
	    JSONObject json = null;
	    try {
	    	builder.append(get(url, params));
			json = new JSONObject(builder.toString());
			return json;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String doSyncPostString(String url) {
		return post(url);
	}
	@Override
	public JSONObject doSyncPostJson(String url) {
		StringBuilder builder = new StringBuilder();
		builder.append( post(url));
		JSONObject json = null;
		try {
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {}
		return json;
	}

	@Override
	public JSONObject doSyncPostJson(String url, Map<String, String> args) {
		HttpRequestParams httpParams = new HttpRequestParams();
		StringBuilder builder = new StringBuilder();
		// 遍历Map集合
		Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
		JSONObject json = null;
		try {
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter
						.next();
				httpParams.put(entry.getKey(), entry.getValue());
				
			}
			builder.append(post(url, httpParams));
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {}
	    
		return json;
	}

	@Override
	public JSONObject doSyncPostJson(String url, HttpRequestParams params) {
		StringBuilder builder = new StringBuilder();
	    JSONObject json = null;
	    try {
	    	builder.append(post(url, params));
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {}
		return json;
	}
	
	/**
	 * This overload takes a BaseResponse and returns nothing. It passes the handler to post, so
	 * the reply can reach the caller only through that handler.
	 */
	public void doSyncPostJson(String url, BaseResponse httpHandler) {
		post(url, httpHandler);
	}

	@Override
	public boolean doSyncGetDownload(String url, String pathname) {
		// The boolean from the inherited downlaod is returned unchanged.
		return downlaod(url, pathname);
	}
}
