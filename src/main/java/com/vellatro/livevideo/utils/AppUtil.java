package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vellatro.livevideo.LiveVideoApplication;

public final class AppUtil {

	public static String getCurrentVersionName(){
		String currentVersion = "0.0.0.0";
		try {
			Context ctx = LiveVideoApplication.getInstance();
			String pName = ctx.getPackageName();
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			if(pinfo == null){
				currentVersion = "0.0.0.0";
			}else{
				currentVersion = pinfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
	
	/**
	 * Returns null if the package lookup throws NameNotFoundException.
	 */
	public static String getCurrentPackageName(){
		String packageName = null;
		try {
			Context ctx = LiveVideoApplication.getInstance();
			String pName = ctx.getPackageName();
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			packageName = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

}
