/*
 * Gathers the string keys of the app's SharedPreferences store, fixed integer defaults and codes,
 * and mutable static fields shared by the whole process. The key strings are compile-time
 * constants, so classes that use them get them inlined without initializing this class. The two
 * fields copied from Configs are not constants: initializing AppData reads
 * Configs.OTT_AUTH_ENABLE, which makes Java initialize Configs first, loading the XML
 * configuration and writing preference defaults, so AppData must not be touched before the
 * Application instance exists. The remaining fields hold runtime state such as the chosen signal
 * source, screen density and load flags.
 */
package com.vellatro.livevideo;

import android.util.DisplayMetrics;

public class AppData {
    public static final String TAG = "iCast";

    /**
     * Name of the preferences file; LiveVideoApplication opens it with this name and mode 0 to
     * read the saved signal source under PREF_SIGNAL_SOURCE_TYPE.
     */
    public static final String PREF_SHARE_NAME = "icast";
    public static final String PREF_SERVER_LIVELIST_VERSION = "live_list_version";
    public static final String PREF_CHANNEL_LIST_TYPE = "channel_list_type";
    public static final String PREF_CHANNEL_CURR_INDEX = "channel_curr_index";
    public static final String PREF_CHANNEL_LAST_INDEX = "channel_last_index";
    public static final String PREF_MANUAL_SEARCH_FREQ = "manual_search_freq";
    public static final String PREF_MANUAL_SEARCH_QAM = "manual_search_qam";
    public static final String PREF_MANUAL_SEARCH_SYMBOL = "manual_search_sym";
    public static final String PREF_MANUAL_SEARCH_BAND = "manual_search_band";
    public static final String PREF_QUICK_SEARCH_FREQ = "quick_search_freq";
    public static final String PREF_QUICK_SEARCH_QAM = "quick_search_qam";
    public static final String PREF_QUICK_SEARCH_SYMBOL = "quick_search_sym";
    public static final String PREF_AREA_CACHE_DATA = "area_cache_data";
    public static final String PREF_AREA_CACHE_DATA_VERSION = "area_cache_data_version";
    public static final String PREF_CITY_INDEX = "city_index";
    public static final String PREF_PROVINCE_INDEX = "province_index";
    public static final String PREF_OPERATOR_INDEX = "operator_index";
    public static final String PREF_CITY_NAME = "city_name";
    public static final String PREF_PROVINCE_NAME = "province_name";
    public static final String PREF_OPERATOR_NAME = "operator_name";
    public static final String PREF_CITY_CODE = "city_code";
    public static final String PREF_PROVINCE_CODE = "province_code";
    public static final String PREF_OPERATOR_CODE = "operators_code";
    public static final String PREF_SIGNAL_SOURCE_TYPE = "signal_source";
    public static final String PREF_OLD_OPERATOR_CODE = "old_operators_code";
    public static final String PREF_OTT_AUTH_ENABLE = "ott_auth_enable";
    public static final String PREF_APIK = "apik";
    public static final String PREF_OLD_APIK = "old_apik";
    public static final String PREF_PF_UPDATE_TIME = "pf_update_time";
    public static final String PREF_SERVER_PF_TOTAL_NUM = "pf_total_num";
    public static final String PREF_DEVICE_ID = "device_id";
    public static final String PREF_DEVICE_TYPE = "device_type";
    public static final String PREF_PROVIDER_ID = "provider_id";
    public static final String PREF_PROVIDER_NAME = "provider_name";
    
    public static final String PREF_STARTUP_CHANNEL_MODE = "play_channel_mode";
    /**
     * Holds the same string, "keyback_to_exit", as the XML item name that fills
     * Configs.KEYBACK_TO_EXIT_ENABLE; the preference written by initShareValue uses
     * KEYBACK_TO_EXIT_ENABLE below instead.
     */
    public static final String PREF_KEYBACK_TO_EXIT = "keyback_to_exit";
    public static final String PREF_BOOT_COMPLETED = "boot_completed";
    public static final String PREF_BIND_OPERATOR_OK = "bind_operator_ok";
    
    public static final String PREF_DVB_NETWORK_ID = "dvb_network_id2";
    public static final String PREF_DVB_NETWORK_NAME = "dvb_network_name";
    public static final String PREF_DVB_LOCAL_VERSION = "dvb_local_version";
    public static final String PREF_DVB_PLUGIN_LOCAL_VERSION = "dvb_plugin_local_version";
    public static final String PREF_DVB_MAGIC_ID = "dvb_magic_id";
    public static final String PREF_HOST_TYPE_ID = "host_type_id";
    public static final String PREF_HOST_TYPE_NAME = "host_type_name";
    
    /**
     * Several keys from here on are the exact keys Configs.initShareValue writes on first start;
     * the stored string can differ from the field name, as with OFTEN_WATCH_ENABLE, stored as
     * "often_watch_channellist_enable" while its XML item is "often_watch_enable".
     */
    public static final String AUTOMATIC_STARTUP = "automatic_startup";
    public static final String AUTO_STARTUP_OPTIONS_ENABLE = "auto_startup_options_enable";
    public static final String SEARCH_ON_STARTUP_ENABLE = "search_on_startup_enable";
    public static final String BOOT_UP_WITH_CAM = "bootup_with_cam";
    public static final String PLAY_SPECIFIED_CHANNEL = "play_specified_channel";
    public static final String MENU_PASSWORD_ENABLE = "menu_password_enable";
    public static final String DETECT_SMART_CARD_ENABLE = "detect_smart_card_enable";
    public static final String KEYBACK_TO_EXIT_ENABLE = "keyback_to_exit_enable";
    public static final String OFTEN_WATCH_ENABLE = "often_watch_channellist_enable";
    public static final String DETECT_UPGRADE_ENABLE = "detect_upgrade_enable";
    public static final String SHOW_BANNER_ENABLE = "show_banner_enable";
    public static final String SEARCH_SMART_FILTER_ENABLE = "smart_filter_enable";
    /**
     * Stored under "update_ad_from_net_enable", so searching the preferences file for the field's
     * own wording will not find it.
     */
    public static final String UPDATE_STARTUP_LOGO_ENABLE = "update_ad_from_net_enable";
    public static final String SMART_FILTER_NOTIFY = "smart_filter_notify";
    public static final String SMART_FILTER_PROGRESS = "smart_filter_detect";
    public static final String SMART_FILTER_DETECT = "smart_filter_detect";
    public static final String ICAST_LAUNCHER_LOGO_URL = "icast_launcher_logo_url";
    public static final String ICAST_LAUNCHER_LOGO_PREF = "icast_launcher_logo_pref";
    public static final String UPDATE_SETTINGS_OPTIONS = "update_settings_options";
    
    public static final String BOOT_UPGRADE_VIEW_FLAG = "boot_upgrade_view";
    public static final String FORCE_UPGRADE_VIEW_FLAG = "force_upgrade_view";
    public static final String UPGRADE_DETACH_VIEW_FLAG = "upgrade_detach_view";
    public static final String MANUAL_UPGRADE_VIEW_FLAG = "manual_upgrade_view";
    public static final String THIRD_PARTY_UPGRADE_VIEW_FLAG = "third_party_upgrade_view";
    
    public static final String UPGRADE_DESCRIPTION = "apk_description";
    public static final String UPGRADE_DOWNLOADED_VERSION = "downloaded_version";
    public static final String UPGRADE_FILELOCATED = "file_located";
    public static final String UPGRADE_PROMPT_TIMES = "prompt_times";
    public static final String UPGRADE_START_TIME = "start_time";
    public static final String UPGRADE_METHOD = "upgrade_method";
    
    /**
     * initShareValue reads this with true as the fallback and writes false after its copy, so only
     * the first start pushes configured flags into preferences.
     */
    public static final String ALREADY_INITIALIZED = "already_initialized";
    public static final String SELECT_LANGUAGE = "select_language";
    
    public static final int COMMON_FREQ = 498;
    public static final int COMMON_SYMBOL = 6875;
    public static final int COMMON_QAM = 64;
    public static final int COMMON_BAND = 8;
    
    /**
     * DTMB_SOURCE 0 and DVB_C_SOURCE 1 match the codes documented for Configs.DVB_SOURCE_TYPE;
     * DVB_SOURCE_ALL, -1, is the configured value that makes onCreate use the saved user choice,
     * with DVB_C_SOURCE as fallback.
     */
    public static final int DVB_SOURCE_UNKNOWN = -1;
    public static final int DTMB_SOURCE = 0;
    public static final int DVB_C_SOURCE = 1;
    public static final int DVB_SOURCE_ALL = -1;
    public static final int IS_DEFAULT_PIC = 1;
    public static final int NOT_DEFAULT_PIC = 0;
    
    public static final String APIK_KEY_PREFIX = "usbcam@smit";
    
    /**
     * 是否需要对接OTT鉴权。默认取Configs.OTT_AUTH_ENABLE。<br/>
     * 在Configs.java之后被赋值。
     */
    public static boolean bOTTAuth = Configs.OTT_AUTH_ENABLE;
    
    /**
     * 电视直播播放器类型，默认取Configs.PLAYER_TYPE。<br/>
     * 在Configs.java之后被赋值。
     */
    public static int PLAYER_TYPE = Configs.PLAYER_TYPE;
    
    /**
     * 记录用户最后一次选择的视频源。
     */
    public static int userSelectSourceType = -1;
    
    /**
     * Starts at 1.5 and is never changed in this class, so any reader that runs before the real
     * density is assigned sees 1.5.
     */
    public static float density = 1.5f;
    
    /**
     * Like every mutable static here, it lives as long as the process and is false again after the
     * process restarts.
     */
    public static boolean bLibLoaded = false;
    
    public static boolean bScreenOnFlag = true;
    
    /**
     * hostTypeId, hostTypeName, providerId and providerName start at 0 and the empty string until
     * assigned.
     */
    public static int hostTypeId = 0;
    
    public static String hostTypeName = "";
    
    public static int providerId = 0;
    
    public static String providerName = "";
    
    public static boolean bDongleAttachedOnce = false;
    /**
     * Null until assigned, so readers must run after it is set or check for null.
     */
    public static DisplayMetrics dm;
    
}
