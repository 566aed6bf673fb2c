package com.vellatro.livevideo.net;

public interface IHttpMannager {

	/**
	 * Values for AsyncHttpMannager.mAsyncHttpType that select the request implementation.
	 */
	public final static int HTTP_CONNECTION = 1;
	public final static int HTTP_CLIENT = 2;
}
