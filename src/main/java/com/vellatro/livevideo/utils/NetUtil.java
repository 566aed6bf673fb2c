/*
 * Answers questions about the active network through ConnectivityManager: whether it is connected
 * at all, and whether it is Wi-Fi or Ethernet. The checks without a Context argument use the
 * application instance.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellatro.livevideo.LiveVideoApplication;

/**
 * 网络状态
 */
public class NetUtil {

    public static boolean isNetworkOk() {
        return isNetworkOk(LiveVideoApplication.getInstance());
    }

    public static boolean isNetworkOk(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // With no active network the info is null, so the result is false instead of an exception;
        // a network that exists but is still connecting also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo(LiveVideoApplication.getInstance());
        // Only the active network is checked, so while Ethernet is the active network this returns
        // false even if Wi-Fi is also up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEthernetOn() {
        NetworkInfo info = getActiveNetworkInfo(LiveVideoApplication.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
