/*
 * Computes an HMAC-MD5 of a string with a string key, taking both as UTF-8 bytes, and returns the
 * result as lowercase hex.
 */
package com.vellatro.livevideo.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 签名
 */
public class HMacMD5 {

    /**
     * 用 key 对 data 做 HMAC-MD5，返回小写十六进制串，失败时返回空串
     */
    public static String getHmacMd5Str(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                // Each byte becomes two hex digits, so the 16-byte MD5 result gives 32 characters;
                // the 0xff mask stops negative bytes from sign-extending.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.error("HMacMD5", "getHmacMd5Str fail: " + e.getMessage());
            return "";
        }
    }
}
