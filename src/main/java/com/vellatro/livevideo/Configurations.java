/*
 * Holds app-wide feature switches as public static fields with built-in defaults. The static
 * initializer overwrites them once from the item elements of the configurations XML resource, on
 * the first use of the class. LiveVideoApplication.getInstance() must therefore already return the
 * application by then. The fields are not final and can be changed later by other code.
 */
package com.vellatro.livevideo;

import com.vellatro.livevideo.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * Description： 应用配置文件
 **/

public final class Configurations {

	final static String TAG = Configurations.class.getSimpleName();

	/**
	 * These defaults stay in force when the XML has no item for a field or when loading stops
	 * before reaching it.
	 */
	public static boolean BOOT_START_SETTING = false;
	public static boolean VOICE_CTRL = false;
	public static int UPGRADE_TYPE = 0;
	public static int APK_DID = 1;
	public static int APK_TID = 1;
	public static boolean OTT_AUTH = false;
	public static int PLAYER_TYPE = 1;
	public static int MENU_TYPE = 1;
	public static int DVB_SOURCE_TYPE = 1;
        /**
         * Named ids in the same number range as APK_DID; its default 1 equals APK_DID_COMMON.
         */
        public static final int APK_DID_COMMON = 1;
        public static final int APK_DID_TCL_A71C = 2;
        public static final int APK_DID_TCL_RT95 = 3;
        public static final int APK_DID_OTT_OFF = 4;
        public static final int APK_DID_TCL_NT667 = 5;
        public static final int APK_DID_HAIER_MS628 = 6;
        public static final int APK_DID_HISENSE = 7;
        public static final int APK_DID_TCL_MS918 = 8;
        public static final int APK_DID_HAIEREMMS628 = 9;
        public static final int APK_DID_CHANGHONG_MS628 = 10;	
        public static final int APK_DID_HIVEVIEW = 11;	
        public static final int APK_DID_TCL_MT5507 = 12;
        public static final int APK_DID_TCL_MS828 = 13;
        public static final int APK_DID_HAIEREMRTK2982 = 14;
        public static final int APK_DID_KONKAEM_YINGCHENG = 15;
        public static final int APK_DID_ANGA = 16;
        public static final int APK_DID_INSIEM_HUIZHOU = 17;
        public static final int APK_DID_ZHANGJIAJIE = 18;
        public static final int APK_DID_COMMON_EM = 19;
        public static final int APK_DID_HAIER_S805 = 20;
        public static final int APK_DID_TCL_G9 = 21;
        public static final int APK_DID_DTMB = 22;
        public static final int APK_DID_CLOUDCAN = 23;
        public static final int APK_DID_LINGXUN_DTMB = 24;
        public static final int APK_DID_OVICNET = 25;
        public static final int APK_DID_EBOX_S805 = 26;
        public static final int APK_DID_XIAOMI_BOX = 27;

	/** 是否显示广告 */
	public static boolean LAUNCHER_WITH_AD = true;
	/** 是否显示搜索 */
	public static boolean LAUNCHER_WITH_SEARCH = true;

	/** 设置中搜索是否显示运营商搜索 */
	public static boolean SEARCH_WITH_SCAN_OPERATOR = true;

	/** 设置频道管理中是否显示分组筛选以及节目排序 */
	public static boolean SEARCH_WITH_FILTER = true;

	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private Configurations() {
	}

	static {
		loadConfig();
	}

	private static void loadConfig() {
		XmlPullParser parser = LiveVideoApplication.getInstance().getResources().getXml(R.xml.configurations);

		String name, value;

		LogUtil.debug(TAG, "initConfig");

		try {
			// Walks every parser event, but reads only start tags named item, in any letter case.
			// parser.next() runs after every event, including ignored ones, so the loop always
			// advances.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "item".equalsIgnoreCase(parser.getName())) {

					// Attributes are read with no namespace; a missing attribute gives null.
					name = parser.getAttributeValue(null, "name");
					value = parser.getAttributeValue(null, "value");

					LogUtil.debug(TAG, "name = " + name + " & value = " + value);

					// Names match case-insensitively, and unknown names are skipped.
					// Boolean.parseBoolean is true only for "true" in any case, so a value of
					// "yes" or a missing value turns a switch off.
					if ("boot_start_setting".equalsIgnoreCase(name)) {
						BOOT_START_SETTING = Boolean.parseBoolean(value);
					} else if ("voice_ctrl".equalsIgnoreCase(name)) {
						VOICE_CTRL = Boolean.parseBoolean(value);
					}else if("upgrade_type".equalsIgnoreCase(name)){
					        // Integer.parseInt throws on a null or non-numeric value. The catch
					        // below then ends loading: earlier items keep their parsed values and
					        // later ones keep their defaults.
					        UPGRADE_TYPE=Integer.parseInt(value);
					} else if ("apk_did".equalsIgnoreCase(name)) {
						APK_DID = Integer.parseInt(value);
					} else if ("apk_tid".equalsIgnoreCase(name)) {
						APK_TID = Integer.parseInt(value);
					} else if ("ott_auth".equalsIgnoreCase(name)) {
						OTT_AUTH = Boolean.parseBoolean(value);
					} else if ("player_type".equalsIgnoreCase(name)) {
						PLAYER_TYPE = Integer.parseInt(value);
					} else if ("menu_type".equalsIgnoreCase(name)) {
						MENU_TYPE = Integer.parseInt(value);
					} else if ("dvb_source_type".equalsIgnoreCase(name)) {
						DVB_SOURCE_TYPE = Integer.parseInt(value);
					} else if ("launcher_with_ad".equalsIgnoreCase(name)) {
						LAUNCHER_WITH_AD = Boolean.parseBoolean(value);
					} else if ("launcher_with_search".equalsIgnoreCase(name)) {
						LAUNCHER_WITH_SEARCH = Boolean.parseBoolean(value);
					} else if ("search_with_scan_operator".equalsIgnoreCase(name)) {
						SEARCH_WITH_SCAN_OPERATOR = Boolean.parseBoolean(value);
					} else if ("search_with_filter".equalsIgnoreCase(name)) {
						SEARCH_WITH_FILTER = Boolean.parseBoolean(value);
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			// Errors inside the loop are logged, not rethrown, so the class stays usable with
			// whatever values were set.
			LogUtil.error(TAG, "Config load configurations.xml fail : " + e.getMessage());
			e.printStackTrace();
		}
	}
}
