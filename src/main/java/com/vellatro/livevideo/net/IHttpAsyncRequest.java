/*
 * Declares the asynchronous request operations that AsyncHttpMannager forwards to, implemented by
 * AsyncHttpConnection and AsyncHttpClient. Every method returns void. Any result reaches the
 * caller only through the handler argument, which is a BaseResponse, JsonResponse, BinaryResponse
 * or FileResponse.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

public interface IHttpAsyncRequest {
	public void doAsyncGetString(String url,
			BaseResponse baseHttpResponseHandler);

	/**
	 * Each GET and POST comes in three forms: URL only, a Map of parameters, or a ready
	 * HttpRequestParams. AsyncHttpConnection turns the Map form into the HttpRequestParams form.
	 */
	public void doAsyncGetString(String url, Map<String, String> arg,
			BaseResponse baseHttpResponseHandler);

	public void doAsyncGetString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler);

	public void doAsyncPostBinary(String url,
			BinaryResponse binaryHttpResponseHandler);

	public void doAsyncPostBinary(String url,
			FileResponse fileHttpResponseHandler);

	public void doAsyncGetJson(String url,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncGetJson(String url, Map<String, String> arg,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncGetJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncPostString(String url,
			BaseResponse baseHttpResponseHandler);

	public void doAsyncPostString(String url, Map<String, String> args,
			BaseResponse baseHttpResponseHandler);

	public void doAsyncPostString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler);

	public void doAsyncPostJson(String url,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncPostJson(String url, Map<String, String> args,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncPostJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler);

	public void doAsyncDownload(String url, FileResponse fileResponse);

}
