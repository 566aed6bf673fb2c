/*
 * Turns each asynchronous request from IHttpAsyncRequest into a call on the inherited get, post or
 * download of HttpConnection, passing the caller's handler straight through. Overloads that take a
 * Map first copy its entries into a new HttpRequestParams. They then make the same call as the
 * HttpRequestParams overload, so both forms reach one request path. No fields are declared here.
 */
package com.vellatro.livevideo.net;

import java.util.Iterator;
import java.util.Map;

public class AsyncHttpConnection extends HttpConnection implements IHttpAsyncRequest {

	@Override
	public void doAsyncGetString(String url, BaseResponse baseHttpResponseHandler) {
		get(url, baseHttpResponseHandler);
	}

	@Override
	public void doAsyncGetString(String url, Map<String, String> arg, BaseResponse baseHttpResponseHandler) {
		// The map is copied entry by entry in its own iteration order. A null map throws
		// NullPointerException at entrySet() before any request starts. An empty map still yields
		// an empty params object and the params-taking get.
		HttpRequestParams mParams = new HttpRequestParams();
		Iterator<Map.Entry<String, String>> iter = arg.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, String> entry  = (Map.Entry<String, String>) iter.next(); 
			mParams.put(entry.getKey(), entry.getValue());
		}
		get(url,mParams,baseHttpResponseHandler);
	}

	@Override
	public void doAsyncGetString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {
		get(url, params, baseHttpResponseHandler);
	}

	@Override
	public void doAsyncPostBinary(String url,
			BinaryResponse binaryHttpResponseHandler) {
		// Both doAsyncPostBinary variants call post with only the URL and the handler. Which post
		// overload runs is fixed at compile time by the handler's declared type, BinaryResponse
		// here and FileResponse below.
		post(url, binaryHttpResponseHandler);
	}

	@Override
	public void doAsyncPostBinary(String url,
			FileResponse fileHttpResponseHandler) {
		post(url, fileHttpResponseHandler);
	}

	@Override
	public void doAsyncGetJson(String url,
			JsonResponse jsonHttpResponseHandler) {
		get(url,jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncGetJson(String url, Map<String, String> arg,
			JsonResponse jsonHttpResponseHandler) {
		// This is the same copy as in the string GET. For example, a map {"id":"7"} becomes params
		// holding id=7, which get receives with the JSON handler.
		HttpRequestParams mParams = new HttpRequestParams();
		Iterator<Map.Entry<String, String>> iter = arg.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, String> entry  = (Map.Entry<String, String>) iter.next(); 
			mParams.put(entry.getKey(), entry.getValue());
		}
		get(url,mParams,jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncGetJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {
		get(url,params,jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncPostString(String url,BaseResponse baseHttpResponseHandler) {
		post(url,baseHttpResponseHandler);
	}

	@Override
	public void doAsyncPostString(String url, Map<String, String> args, BaseResponse baseHttpResponseHandler) {
		HttpRequestParams mParams = new HttpRequestParams();
		Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, String> entry  = (Map.Entry<String, String>) iter.next(); 
			mParams.put(entry.getKey(), entry.getValue());
		}
		// Unlike the GET overloads, the copied params are handed to post together with the string
		// handler.
		post(url, mParams, baseHttpResponseHandler);
	}

	@Override
	public void doAsyncPostString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {
		post(url,params,baseHttpResponseHandler);
	}

	@Override
	public void doAsyncPostJson(String url,
			JsonResponse jsonHttpResponseHandler) {
		post(url,jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncPostJson(String url, Map<String, String> args,
			JsonResponse jsonHttpResponseHandler) {
		HttpRequestParams mParams = new HttpRequestParams();
		Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, String> entry  = (Map.Entry<String, String>) iter.next(); 
			mParams.put(entry.getKey(), entry.getValue());
		}
		post(url, mParams, jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncPostJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {
		post(url,params,jsonHttpResponseHandler);
	}

	@Override
	public void doAsyncDownload(String url, FileResponse fileResponse) {
		// Only this method reaches the inherited download; the FileResponse overload of
		// doAsyncPostBinary goes through post instead.
		download(url, fileResponse);
	}

}
