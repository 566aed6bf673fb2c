/* Stand-in for the velreren video SDK (no registry serves it): the SDK's log. */
package com.velreren.video.utils;

import android.util.Log;

public class LogUtils {
    public static boolean mIsDebug;

    public static void setDebug(boolean debug) { mIsDebug = debug; }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
}
