/*
 * Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk), an outside statistics
 * service that is not rebuilt here: it records and reports nothing.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableLog() {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    public static void recordPageStart(Context context, String page) {
    }

    public static void recordPageEnd() {
    }
}
