/*
 * Reports whether the build's device identifier in Configs equals either of the two values checked
 * here.
 */
package com.vellatro.livevideo.utils;

import com.vellatro.livevideo.Configs;

public class PlatformUtil {

    public static boolean isHaierEM() {
        return (Configs.APK_DID == Configs.DID.HAIEREMMS628)
                ||(Configs.APK_DID == Configs.DID.HAIEREMRTK2982) ;
    }

}
