/*
 * Stand-in for the Xiaomi statistics SDK's HTTP event filter (com.xiaomi.mistatistic.sdk), an
 * outside statistics service that is not rebuilt here.
 */
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
