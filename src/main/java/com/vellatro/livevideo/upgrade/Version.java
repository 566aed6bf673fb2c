/*
 * Parses a dotted version string into four integer parts and orders two versions part by part,
 * with major most significant. A null string or one with fewer than four parts gives all zeros.
 */
package com.vellatro.livevideo.upgrade;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class Version {
    private String TAG = "Version";

    private String vsnStr;
    public int major;
    public int minor;
    public int revision;
    public int svn;

    public Version(String str) {
        if (str == null) {
            major = minor = revision = svn = 0;
            LogUtil.Logv(TAG, "str is null");
        } else {
            // Split takes a regex, so the dot is escaped. Parts after the fourth are not parsed
            // but stay in vsnStr.
            String[] arr = str.split("\\.");
            if (arr.length < 4) {
                major = minor = revision = svn = 0;
                vsnStr = "0.0.0.0";
                LogUtil.Logv(TAG, "str's length is less of 4");
            } else {
                major = StrUtil.parseInt(arr[0]);
                minor = StrUtil.parseInt(arr[1]);
                revision = StrUtil.parseInt(arr[2]);
                svn = StrUtil.parseInt(arr[3]);
                vsnStr = str;
            }
        }
    }

    public int compareTo(Version vsn) {
        int ret = major - vsn.major;
        if (ret == 0) {
            ret = minor - vsn.minor;
            if (ret == 0) {
                ret = revision - vsn.revision;
                if (ret == 0) {
                    ret = svn - vsn.svn;
                }
            }
        }
        return ret;
    }

     /**
      * This is null when the constructor was given null.
      */
     public String getVersion() {
         return vsnStr;
     }
}
