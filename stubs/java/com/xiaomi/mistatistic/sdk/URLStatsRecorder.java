/*
 * Stand-in for the Xiaomi statistics SDK (com.xiaomi.mistatistic.sdk), an outside statistics
 * service that is not rebuilt here: it records and reports nothing.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter filter) {
    }
}
