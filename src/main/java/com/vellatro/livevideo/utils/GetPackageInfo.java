/*
 * Fetches the app's own PackageInfo through the application singleton's PackageManager, and
 * returns null if the lookup throws NameNotFoundException.
 */
package com.vellatro.livevideo.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vellatro.livevideo.LiveVideoApplication;

public class GetPackageInfo {

    public static PackageInfo getVersionInfo() {
        PackageInfo packageInfo = null;
        try {
            String pName = LiveVideoApplication.getInstance().getPackageName();
            // GET_CONFIGURATIONS also fills in the package's declared configuration preferences
            // and required features.
            packageInfo = LiveVideoApplication.getInstance().getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
