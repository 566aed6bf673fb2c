/*
 * Wraps Android SharedPreferences with typed put, get and remove helpers. Each overload without a
 * file name passes the "icast" file to its twin, so all those keys share one preferences file.
 * Every call logs the key, opens the preferences through the application instance in private mode,
 * and prints and swallows any exception. Writes go through apply, so they update the in-memory
 * copy at once and reach storage asynchronously.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.livevideo.LiveVideoApplication;

public class SPUtil {
	private final static String TAG = SPUtil.class.getSimpleName();

	public static void putInt(String key, int value){
		putInt("icast", key, value);
	}

	public static void putInt(String pref_name, String key, int value){
		LogUtil.debug(TAG, "putInt key = " + key + ", value = " + value);
		try {
			SharedPreferences.Editor editor = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
			editor.putInt(key, value);
			// apply returns before the write is on disk, but a get made right afterwards already
			// sees the new value from the shared in-memory map.
			editor.apply();
		} catch (Exception e) {
			// A failed write is only printed, and the caller gets no sign that the value was not
			// stored.
			e.printStackTrace();
		}
	}

	public static void putLong(String key, long value){
		putLong("icast", key, value);
	}

	public static void putLong(String pref_name, String key, long value){
		LogUtil.debug(TAG, "putLong key = " + key + ", value = " + value);
		try {
			SharedPreferences.Editor editor = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putBoolean(String key, boolean value){
		putBoolean("icast", key, value);
	}

	public static void putBoolean(String pref_name, String key, boolean value){
		LogUtil.debug(TAG, "putBoolean key = " + key + ", value = " + value);
		try {
			SharedPreferences.Editor editor = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void putString(String key,String value){
        putString("icast", key, value);
    }
	
	public static void putString(String pref_name, String key, String value){
		LogUtil.debug(TAG, "putString key = " + key + ", value = " + value);
		try {
			SharedPreferences.Editor editor = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getInt(String key, int value) {
		return getInt("icast", key, value);
	}

	public static int getInt(String pref_name, String key, int value){
		LogUtil.debug(TAG, "getInt key = " + key + ", defValue = " + value);
		// Starts at 0 rather than the caller's default. If the lookup throws, for example a
		// ClassCastException because the key holds a string, the method returns 0. A missing key
		// with no exception returns value.
		int result = 0;
		try {
			SharedPreferences mySharePreferences = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

			result = mySharePreferences.getInt(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long getLong(String key, long value){
		return getLong("icast", key, value);
	}

	public static long getLong(String pref_name, String key, long value){
		LogUtil.debug(TAG, "getLong key = " + key + ", defValue = " + value);
		// As with getInt, an exception yields 0 and not the supplied default.
		long result = 0;
		try {
			SharedPreferences mySharePreferences = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

			result = mySharePreferences.getLong(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean getBoolean(String key, boolean value){
		return getBoolean("icast", key, value);
	}

	public static boolean getBoolean(String pref_name, String key, boolean value){
		LogUtil.debug(TAG, "getBoolean key = " + key + ", defValue = " + value);
		// On an exception this returns false, even when the caller passed true as the default.
		boolean result = false;
		try {
			SharedPreferences mySharePreferences = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

			result = mySharePreferences.getBoolean(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    public static String getString(String key, String value){
        return getString("icast", key, value);
    }
	
	public static String getString(String pref_name, String key, String value){
		LogUtil.debug(TAG, "getString key = " + key + ", defValue = " + value);
		// A failed read returns the empty string, not the default. An absent key returns value,
		// which may be null.
		String result = "";
		try {
			SharedPreferences mySharePreferences = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
			result = mySharePreferences.getString(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void remove(String key){
		remove("icast", key);
	}

	public static void remove(String pref_name, String key){
		LogUtil.debug(TAG, "remove sharedprefs key = " + key);
		try {
			SharedPreferences.Editor editor = LiveVideoApplication.getInstance()
					.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
			// Of all the helpers, only remove also logs an error line besides the stack trace.
			LogUtil.error(TAG, "remove sharedprefs key Exception");
		}
	}

	/**
	 * Unlike the helpers above, this lets exceptions through. Changes made on the returned editor
	 * persist only once the caller calls apply or commit.
	 */
	public static SharedPreferences.Editor getEditor(String pref_name){
		Context context = LiveVideoApplication.getInstance();
		return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
	}

	/**
	 * Gives direct access to the preferences object, so several keys can be read without the
	 * per-call logging and exception handling above.
	 */
	public static SharedPreferences getSharedPrefs(String pref_name){
		Context context = LiveVideoApplication.getInstance();
		return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(){
		return getEditor("icast");
	}

	public static SharedPreferences getSharedPrefs(){
		return getSharedPrefs("icast");
	}

}
