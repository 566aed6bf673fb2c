/*
 * Reads the build incremental version and the device name from system properties by reflection on
 * android.os.SystemProperties.get, then checks the version against a minimum for three device-name
 * groups. Any other device passes, but only when the version string is numeric.
 */
package com.vellatro.livevideo.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 小米机型
 * 
 * 
 */
public class XiaomiTypeUtil {

	/**
	 * 获取小米机子的版本号和机型
	 * 
	 * @return
	 */
	private static Map<String, String> getXiaomiProperties() {

		Map<String, String> xiaomiProperty = new HashMap<String, String>();
		try {
			// Any failure in the reflection makes the method return null instead of a map.
			Class<?> mClassType = Class.forName("android.os.SystemProperties"); // 通过反射获取xiaomi系统属性

			Method mGetMethod = mClassType.getDeclaredMethod("get", String.class); // 通过反射获取get 方法

			String version = (String) (mGetMethod.invoke(mClassType, "ro.build.version.incremental")); // 获取版本号
			String device = (String) (mGetMethod.invoke(mClassType, "ro.product.device")); // 获取机型

			xiaomiProperty.put("version", version);
			xiaomiProperty.put("device", device);

		} catch (Exception e) {
			e.printStackTrace();
			xiaomiProperty = null;
		}

		return xiaomiProperty;
	}

	/**
	 * 检验小米的版本
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static boolean checkXiaomiProperties() {
		Map<String, String> xiaomiProperties = getXiaomiProperties();
		boolean okFlag = false;
		try {
			// A null map or a non-numeric version such as "1.2" throws here and is caught below,
			// giving false even for device names that are not in the list.
			long version = Long.parseLong(xiaomiProperties.get("version"));

			String device = xiaomiProperties.get("device").toLowerCase();
			// For example, a device in the first group passes with version 2300 and fails with
			// 2299.
			if (device.equals("dredd") || device.equals("dredd_gitv")) {
				okFlag = version >= 2300 ? true : false;
			} else if (device.equals("hancock")) {
				okFlag = version >= 686 ? true : false;
			} else if (device.equals("gladiator")) {
				okFlag = version >= 1522 ? true : false;
			} else {
				okFlag = true;
			}
		} catch (Exception e) {
			okFlag = false;
		}
		return okFlag;
	}
}
