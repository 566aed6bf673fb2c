package com.vellatro.dvb;

import android.os.StrictMode;

import com.vellatro.livevideo.utils.LogUtil;

/** The older versions' shared helpers: their log calls and network on the calling thread. */
public class Common {
	public static void Logv(String tag, String msg) {
		LogUtil.Logv(tag, msg);
	}

	public static void Logd(String tag, String msg) {
		LogUtil.Logd(tag, msg);
	}

	/** Lets the caller's network requests run on the thread it is on. */
	public static void startStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
	}
}
