/*
 * Stores and applies the interface language. The choice is kept as a Locale string under
 * "select_language" in the shared preferences file and defaults to the system locale.
 * getSelectLanguage maps that string back to one of five fixed locales, and setiCastLanguage
 * writes a locale into the application's resource configuration.
 */
package com.vellatro.livevideo.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class SelectLanguageController {
	private static String TAG = SelectLanguageController.class.getSimpleName();
	private static List<String> supportLanguageList = new ArrayList<String>();

	public static Locale getSelectLanguage() {
		String localeLanguage = SPUtil.getString(
				"select_language", Locale.getDefault()
						.toString());
		LogUtil.trace(TAG, "getSelectLanguage localeLanguage = "
				+ localeLanguage);
		Locale selectLocale = Locale.getDefault();
		// Matching ignores case, so a stored "zh_cn" still maps to Locale.CHINA ("zh_CN"). Any
		// other string, such as "de_DE", leaves the current default locale.
		if (localeLanguage.equalsIgnoreCase(Locale.CHINA.toString())) {
			selectLocale = Locale.CHINA;
		} else if (localeLanguage.equalsIgnoreCase(Locale.US.toString())) {
			selectLocale = Locale.US;
		} else if (localeLanguage.equalsIgnoreCase(Locale.FRANCE.toString())) {
			selectLocale = Locale.FRANCE;
		} else if (localeLanguage.equalsIgnoreCase(Locale.KOREA.toString())) {
			selectLocale = Locale.KOREA;
		} else if (localeLanguage.equalsIgnoreCase(Locale.JAPAN.toString())) {
			selectLocale = Locale.JAPAN;
		}
		return selectLocale;
	}

	public static String getSelectLanguageStr() {
		String selectLanguage = SPUtil.getString(
				"select_language", Locale.getDefault()
						.toString());
		return selectLanguage;
	}

	public static void putSelectLanguage(Locale selectLocale) {
		// With an empty Configs.APK_LANGUAGE the new choice is stored but not applied. Otherwise
		// the argument is ignored and the language already stored is reapplied to the resources.
		if (StrUtil.isNullOrEmpty(Configs.APK_LANGUAGE)) {
			SPUtil.putString("select_language",
					selectLocale.toString());
		} else {
			setiCastLanguage(getSelectLanguage());
		}
	}

	public static List<String> getSupportLanguage() {
		// The same static list is refilled on every call, so a list returned earlier changes too.
		// After the call it holds exactly two entries.
		supportLanguageList.clear();
		supportLanguageList.add(Locale.CHINA.toString());
		supportLanguageList.add(Locale.US.toString());
		return supportLanguageList;
	}

	// icast语言切换
	public static void setiCastLanguage(Locale locale) {
		Resources resources = LiveVideoApplication.getInstance().getResources();
		Configuration configuration = resources.getConfiguration();
		// Changes the configuration of the application's resources in place and then asks them to
		// reload with it.
		configuration.locale = locale;
		resources.updateConfiguration(configuration,
				resources.getDisplayMetrics());
	}

}
