/* Stand-in for the velreren video SDK (no registry serves it): the device information the SDK reads. */
package com.velreren.video.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {
    public static String getMacAddress() { return ""; }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo(Context context) { return Build.MANUFACTURER + " " + Build.MODEL; }
}
