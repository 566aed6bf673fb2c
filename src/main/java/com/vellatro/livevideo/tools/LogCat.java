package com.vellatro.livevideo.tools;

import com.vellatro.livevideo.utils.LogUtil;

/** The older classes' log calls, written to the app log under the tag "LogCat" or their own. */
public class LogCat {
	private static final String TAG = "LogCat";

	public static void out(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	public static void i(String msg) {
		LogUtil.info(TAG, msg);
	}

	public static void w(String msg) {
		LogUtil.info(TAG, msg);
	}

	public static void e(String msg) {
		LogUtil.error(TAG, msg);
	}
}
