/*
 * Static holder for the authorization status and key, written by AuthThread and read elsewhere.
 * getApik hands out the key only while the status is AUTH_OK, and getApikWait polls until it is.
 */
package com.vellatro.livevideo.utils;

import java.util.Map;

public class AuthUtil {
    static final String TAG = "AuthUtil";
    static final int AUTH_NONE = 0;
    static final int AUTH_OK = 1;
    static final int AUTH_FAIL = -1;
    /**
     * volatile so the polling loop in getApikWait sees updates made on AuthThread.
     */
    static volatile int authStatus = 0;
    static String apik;

    public static void setAuthStatus(int status) {
        authStatus = status;
    }

    public static int getAuthStatus() {
        return authStatus;
    }

    public static void setApik(String apikStr) {
        apik = apikStr;
    }

    public static String getApik() {
        if (authStatus == AUTH_OK) {
            return apik;
        } else {
            LogUtil.error(TAG, "getApik authStatus is not AUTH_OK");
            return null;
        }
    }

    /**
     * Polls every 100 ms, subtracting 100 from timeOut per sleep, and returns null on AUTH_FAIL or
     * when time runs out. For example, timeOut 250 allows sleeps at 250, 150 and 50, so about 300
     * ms passes before giving up.
     */
    public static String getApikWait(int timeOut) {
        String retString = null;
        int interval = 100;

        while (timeOut > 0) {
            if (authStatus == AUTH_OK) {
                retString = apik;
                break;
            } else if (authStatus != AUTH_FAIL) {
                try {
                    LogUtil.trace(TAG, "getApikWait sleep " + interval + "ms");
                    Thread.sleep(interval);
                    timeOut = timeOut - interval;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.error(TAG, "getApikWait AUTH_FAIL");
                break;
            }
        }

        return retString;
    }

    public static Map<String, String> parse(String json) {
        return null;
    }
}
