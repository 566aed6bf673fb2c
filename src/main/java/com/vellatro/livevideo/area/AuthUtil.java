/*
 * Holds the auth status and API key that the auth thread publishes, and hands out the key only
 * while the status is AUTH_OK, either at once or by polling every 100 ms.
 */
package com.vellatro.livevideo.area;

import com.vellatro.dvb.Common;

import java.util.Map;

public class AuthUtil {
	static final String TAG     = "AuthUtil";

	static volatile int authStatus = 0;
	static final int AUTH_NONE  = 0x0000;
	static final int AUTH_OK    = 0x0001;
	static volatile String apik        = null;
	
	public static void setAuthStatus(int status) {
		authStatus = status;
	}
	
	public static int getAuthStatus() {
		return authStatus;
	}
	
	
	public static void setApik(String apikStr) {
		apik = apikStr;
	}
	
	public static String getApik(){
		if(authStatus == AuthUtil.AUTH_OK) {
			return apik;
		} else {
			Common.Loge(TAG, "getApik authStatus is not AUTH_OK");
			return null;
		}
	}
	
	/**
	 * Each failed check costs 100 ms. For example, 250 gives checks at 250, 150 and 50 before
	 * returning null; 0 or less returns null at once. An interrupted sleep does not count against
	 * the limit.
	 */
	public static String getApikWait(int maxWaitMs) {
		int waitGap = 100;
		while(maxWaitMs > 0) {
			if(authStatus == AuthUtil.AUTH_OK) {
				return apik;
			} else {
				try {
					Common.Loge(TAG, "getApikWait sleep "+waitGap+"ms");
                    Thread.sleep(waitGap);
					maxWaitMs = maxWaitMs - waitGap;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static Map<String,String> parse(String str) {
		return null;
	}
}
