package com.vellatro.livevideo.net;

/**
 * Handler of a request's response: the caller overrides onSuccess to get the body and onFailure
 * to hear that the request failed.
 */
public class BaseResponse {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}
}
