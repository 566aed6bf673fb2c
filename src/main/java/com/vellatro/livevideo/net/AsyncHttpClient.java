/*
 * Provides the IHttpAsyncRequest implementation that AsyncHttpMannager builds when its
 * mAsyncHttpType is HTTP_CLIENT. Every method body is empty, so a call returns at once, sends
 * nothing and never invokes the response handler it was given. A caller waiting for a callback
 * through this class gets none.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

public class AsyncHttpClient implements IHttpAsyncRequest {

	/**
	 * The overloads match AsyncHttpConnection's one for one, so changing mAsyncHttpType swaps
	 * implementations without changing any caller's signature.
	 */
	@Override
	public void doAsyncGetString(String url, BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncGetString(String url, Map<String, String> arg,
			BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncGetString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostBinary(String url,
			BinaryResponse binaryHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostBinary(String url,
			FileResponse fileHttpResponseHandler) {

	}

	@Override
	public void doAsyncGetJson(String url,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncGetJson(String url, Map<String, String> arg,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncGetJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostString(String url,
			BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostString(String url, Map<String, String> args,
			BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostString(String url, HttpRequestParams params,
			BaseResponse baseHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostJson(String url,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostJson(String url, Map<String, String> args,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncPostJson(String url, HttpRequestParams params,
			JsonResponse jsonHttpResponseHandler) {

	}

	@Override
	public void doAsyncDownload(String url, FileResponse fileResponse) {
		
	}

}
