/*
 * Stand-in for the Xiaomi statistics SDK's HTTP event (com.xiaomi.mistatistic.sdk), an outside
 * statistics service that is not rebuilt here.
 */
package com.xiaomi.mistatistic.sdk.data;

public class HttpEvent {
}
