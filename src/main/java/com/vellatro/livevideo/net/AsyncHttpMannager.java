/*
 * Gives callers one entry point for asynchronous HTTP requests by forwarding each call to an
 * IHttpAsyncRequest chosen in the constructor. The static mAsyncHttpType decides the choice:
 * HTTP_CONNECTION builds an AsyncHttpConnection and HTTP_CLIENT builds an AsyncHttpClient. The
 * type is read only at construction, so changing it later affects only managers created
 * afterwards.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

public class AsyncHttpMannager implements IHttpMannager{
	
	public static String TAG = "HttpMannager";
	
	/**
	 * This field is public, static and mutable, and defaults to HTTP_CONNECTION. A new value
	 * applies to every manager built after the assignment.
	 */
	public static int mAsyncHttpType = HTTP_CONNECTION;
	
	/**
	 * Stays null when mAsyncHttpType is neither HTTP_CONNECTION nor HTTP_CLIENT, and then every
	 * forwarding method throws NullPointerException.
	 */
	IHttpAsyncRequest mAsyncHttp = null;
	
	public AsyncHttpMannager(){
		
		if(mAsyncHttpType == HTTP_CONNECTION){
			mAsyncHttp = new AsyncHttpConnection();
		}else if(mAsyncHttpType == HTTP_CLIENT){
			mAsyncHttp = new AsyncHttpClient();
		}
	}

	public void doAsyncGetString(String url,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncGetString(url, baseHttpResponseHandler);
	}

	public void doAsyncGetString(String url, Map<String, String> arg,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncGetString(url, arg, baseHttpResponseHandler);
	}

	public void doAsyncGetString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncGetString(url, params, baseHttpResponseHandler);
	}

	public void doAsyncPostBinary(String url,
			BinaryResponse binaryHttpResponseHandler) {
		mAsyncHttp.doAsyncPostBinary(url, binaryHttpResponseHandler);
	}

	public void doAsyncPostBinary(String url,
			FileResponse fileHttpResponseHandler) {
		mAsyncHttp.doAsyncPostBinary(url, fileHttpResponseHandler);
	}

	public void doAsyncGetJson(String url,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncGetJson(url, jsonHttpResponseHandler);
	}

	public void doAsyncGetJson(String url, Map<String, String> arg,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncGetJson(url, arg, jsonHttpResponseHandler);
	}

	/**
	 * doAsyncGetJosn is the manager's only way to send a GET with HttpRequestParams and a JSON
	 * handler. It forwards to doAsyncGetJson on the chosen implementation.
	 */
	public void doAsyncGetJosn(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncGetJson(url, params, jsonHttpResponseHandler);
	}

	public void doAsyncPostString(String url,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncPostString(url, baseHttpResponseHandler);
	}

	public void doAsyncPostString(String url, Map<String, String> args,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncPostString(url, args, baseHttpResponseHandler);
	}

	public void doAsyncPostString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {
		mAsyncHttp.doAsyncPostString(url, params, baseHttpResponseHandler);
	}

	public void doAsyncPostJson(String url,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncPostJson(url, jsonHttpResponseHandler);
	}

	public void doAsyncPostJson(String url, Map<String, String> args,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncPostJson(url, args, jsonHttpResponseHandler);
	}

	public void doAsyncPostJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {
		mAsyncHttp.doAsyncPostJson(url, params, jsonHttpResponseHandler);
	}

	/**
	 * Downloads go through the same chosen implementation, so with AsyncHttpClient nothing is
	 * fetched.
	 */
	public void doAsyncDownload(String url, FileResponse fileResponse) {
		mAsyncHttp.doAsyncDownload(url, fileResponse);
	}

}
