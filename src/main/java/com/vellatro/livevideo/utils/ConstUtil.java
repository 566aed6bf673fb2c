/*
 * Gathers string and int constants in one class with no methods, so other classes share the exact
 * same intent action names, keys, command names and file names instead of repeating literals.
 * Every member is public static final and set from a literal, so the compiler inlines each value
 * into the classes that read it, and changing one means rebuilding those classes too. DVBDemoUtil,
 * shown here, reads ICAST as the name of the private SharedPreferences file that holds its demo
 * flag.
 */
package com.vellatro.livevideo.utils;

/**
 * Holding various static constants like intent actions, preference keys, command names, etc
 * 
 */
public class ConstUtil {

    /**
     * Literal equal to this class's own package name.
     */
    public static final String PKG_NAME = "com.vellatro.livevideo";
    /**
     * Authority-style string; as a plain constant it is only text, so anything that must match it
     * has to use exactly the same value.
     */
    public static final String AUTHORITYS = "com.vellatro.provider.IcastProvider";
    /**
     * Short lowercase keys; lookups are by exact string, so writer and reader must both use the
     * constant or a lookup simply finds nothing.
     */
    public static final String URL = "url";
    public static final String TUNERTYPEID = "tunerTypeId";
    public static final String FREQID = "freqId";
    public static final String SYMID = "symId";
    public static final String MODID = "modId";
    public static final String NETID = "netId";
    public static final String TSID = "tsid";
    public static final String SERVICEID = "serviceId";
    public static final String NAME = "name";
    /**
     * These action strings use the com.vellatro.dvb prefix rather than this package's own; the
     * text must match exactly wherever the action is sent or filtered on.
     */
    public static final String ACTION_DVB_ADAPTER = "com.vellatro.dvb.ADAPTER_SMIT_DVB";
    public static final String ACTION_TCL_ADAPTER = "com.vellatro.dvb.TCL_ADAPTER_SMIT_DVB";
    public static final String ACTION_DVB_PLAY_ADAPTER = "com.vellatro.dvb.DVB_PLAY_ADAPTER";
    public static final String SMIT_DVB_PLAY_ACTION = "com.vellatro.dvb.PLAY_ACTION";
    public static final String ACTION_DVB_OPTIONS = "com.vellatro.dvb.DVB_OPTIONS";
    public static final String ACTION_START_DVB_SERVICE = "com.vellatro.dvb.START_DVB_SERVICE";
    public static final String TCL_START_SMIT_DVB_ACTION = "com.vellatro.dvb.TCL_START_SMIT_DVB";
    /**
     * The stored values of the three scroll keys are spelled differently from the constant names,
     * so code that retypes a key from its constant name instead of using the constant will not
     * match.
     */
    public static final String SCROLL_TEXT = "srollText";
    public static final String SCROLL_SPEED = "srollSpeed";
    public static final String SCROLL_TIMES = "srollTimes";
    public static final String ACTION_COMMON_EM_SCROLLTITLES = "com.vellatro.livevideo.SCROLLTITLES";

    /**
     * Two separate change-source action strings with different prefixes; a receiver only matches
     * the one whose exact text its sender uses.
     */
    public static final String COMMON_ACTION_CHANGESOURCE =
            "com.tv.icast.action.changesource";
    public static final String TCL_ACTION_CHANGESOURCE =
            "com.tcl.tv.action.changesource";
    public static final String PARAM = "param";
    public static final String CHANGHONG = "ChangHong";
    public static final String TCL = "TCL";
    public static final String ACTION_APK_EXIT_BACKGROUND = "com.vellatro.livevideo.APP_EXIT_BACKGROUND";
    public static final String ACTION_APK_EXIT_ALL = "com.vellatro.livevideo.APP_EXIT_ALL";
    public static final String VOICE_NAME = "com.vellatro.livevideo.VoicePlayName";
    public static final String VOICE_NAME_STARTED = "com.vellatro.livevideo.started.VoicePlayName";
    public static final String ICAST = "icast";

    /**
     * Restart and reset action strings live under this package's prefix, unlike the dvb actions
     * above.
     */
    public static final String FACTORY_RESET_RESTART_ACTION = "com.vellatro.livevideo.icast.restart";

    public static final String ACTION_START_LAUNCHER_ACTIVITY = "com.vellatro.livevideo.START_LAUNCHER_ACTIVITY";
    public static final String ACTION_START_LIVEVIDEO_ACTIVITY = "com.vellatro.livevideo.START_LIVEVIDEO_ACTIVITY";

    public static final String ACTION_APK_RESET_RESTART = "com.vellatro.livevideo.RESET_RESTART";

    /**
     * Each of these two flag names has a value equal to its own constant name.
     */
    public static final String ICAST_DONGLE_IS_RESETTING = "ICAST_DONGLE_IS_RESETTING";
    public static final String ICAST_DONGLE_HAS_RESET = "ICAST_DONGLE_HAS_RESET";

    /**
     * From here to APK_LANGUAGE most values are snake_case keys; changing a value after data has
     * been stored under it loses access to that data, since lookups go by the exact string.
     */
    public static final String DVB_SOURCE_TYPE = "dvb_source_type";
    public static final String SHOW_BANNER_ENABLE = "show_banner_enable";
    public static final String UPDATE_STARTUP_LOGO_ENABLE = "update_startup_logo_enable";
    public static final String AUTO_STARTUP_OPTIONS_ENABLE = "auto_startup_options_enable";
    public static final String MENU_PASSWORD_ENABLE = "menu_password_enable";
    public static final String SEARCH_SMART_FILTER_ENABLE = "search_smart_filter_enable";
    public static final String SEARCH_SCAN_OPERATOR_ENABLE = "search_scan_operator_enable";
    public static final String SEARCH_ON_STARTUP_ENABLE = "search_on_startup_enable";
    public static final String MENU_EXIT_BUTTON_ENABLE = "menu_exit_button_enable";
    public static final String OFTEN_WATCH_ENABLE = "often_watch_enable";
    public static final String CHECKED_U_DISK = "checked_U_disk";
    public static final String SELF_CONTROLLED_UPDATE_ENABLE = "self_controlled_update_enable";
    public static final String PLAYER_TYPE = "player_type";
    public static final String KEYBACK_TO_EXIT_ENABLE = "key_back_to_exit_enable";
    public static final String OVICNET = "ovicnet";
    public static final String LAUNCHER_AD_ENABLE = "launcher_ad_enable";
    public static final String OTT_RECOMMEND_ENABLE = "ott_recommend_enable";
    public static final String OTT_PERSONAL_CENTER_ENABLE = "ott_personal_center_enable";
    public static final String DETECT_UPGRADE_ENABLE = "detect_upgrade_enable";
    public static final String DETECT_SMART_CARD_ENABLE = "detect_smart_card_enable";
    public static final String MENU_PASSWORD = "menu_password";
    public static final String PLAY_SPECIFIED_CHANNEL_INDEX = "play_specified_channel_index";
    public static final String APK_VERSION = "apk_version";
    public static final String DATA_VERSION = "data_version";
    /**
     * Value carries a different package-style prefix than the constant name suggests; only the
     * value matters when matching.
     */
    public static final String DONGLE_DETECE = "com.tcl.boradcast.DongleDetect";
    /**
     * Uppercase command names whose values equal their constant names, so a logged value can be
     * traced straight back to its constant.
     */
    public static final String ICAST_EM = "ICAST_EM";
    public static final String GET_DONGLE_TYPE = "GET_DONGLE_TYPE";
    public static final String GET_MAC_ADDRESS = "GET_MAC_ADDRESS";
    public static final String GET_CHANNEL_LIST = "GET_CHANNEL_LIST";
    public static final String SEARCH_FINISHED = "SEARCH_FINISHED";
    public static final String GET_ICAST_CHANNEL_LIST = "GET_ICAST_CHANNEL_LIST";
    public static final String SET_ICAST_CHANNEL_LIST = "SET_ICAST_CHANNEL_LIST";
    public static final String IS_SMART_CARD_IN = "IS_SMART_CARD_IN";
    public static final String GET_SMART_CARD_ID = "GET_SMART_CARD_ID";
    public static final String GET_DONGLE_SN = "GET_DONGLE_SN";
    public static final String GET_APK_LANGUAGE = "GET_APK_LANGUAGE";
    public static final String APK_LANGUAGE = "apk_language";
    public static final String UPDATE_LAUNCHER_LOGO = "UPDATE_LAUNCHER_LOGO";
    /**
     * Plain file names with no directory part; callers supply the directory.
     */
    public static final String LOGO_FILE_NAME = "icast_logo.png";
    public static final String DATA_FILE_NAME = "icast_data.xml";
    public static final String UPDATE_CHANNEL = "UPDATE_CHANNEL";
    public static final String UPDATE_PASSWORRD = "UPDATE_PASSWORRD";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String UPDATE_ICAST = "UPDATE_ICAST";
    public static final String GET_INFO = "GET_INFO";
    public static final String UPDATE_OTT_SWITCH = "UPDATE_OTT_SWITCH";
    public static final String DONGLE = "dongle";
    public static final String HAIER = "Haier";
    public static final String CMD = "cmd";
    public static final String INFOS = "infos";
    public static final String SENDER = "sender";
    /**
     * Two distinct dotted strings under the same icast prefix, kept apart so the two roles never
     * collide.
     */
    public static final String CLIENT = "com.vellatro.livevideo.icast.client";
    public static final String HOST = "com.vellatro.livevideo.icast.host";
    public static final String CHANNEL_INFO = "channelInfo";
    public static final String PLAY_CHANNEL_INFO = "play_channel_info";
    /**
     * CHANNEL_NAME and CHANNELNAME hold the same value, so either one reads and writes the same
     * key.
     */
    public static final String CHANNEL_NAME = "channelName";
    public static final String CHANNELNAME = "channelName";
    public static final String CHANNEL_NUMBER = "channelNumber";
    public static final String CHANNEL_INDEX = "channelIndex";

    /**
     * The int codes run 100 to 104 with no gaps; a new code must not reuse a taken value, or two
     * requests could not be told apart.
     */
    public static final int GET_INFO_CODE = 100;
    public static final int UPDATE_PASSWORRD_CODE = 101;
    public static final int UPDATE_CHANNEL_CODE = 102;
    public static final int UPDATE_OTT_SWITCH_CODE = 103;
    public static final int UPDATE_LAUNCHER_LOGO_CODE = 104;
}
