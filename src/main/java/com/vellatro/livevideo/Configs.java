/*
 * Loads settings from the bundled XML resource into annotated static fields by reflection, then
 * copies ten flags into SharedPreferences once. All of it runs in the static initializer, the
 * first time a non-constant member of the class is used: loadConfig turns each <item name value>
 * element into a map keyed by lowercased name, setConfig walks the fields carrying @Configuration
 * and parses matching values into them, and initShareValue writes the results to preferences. A
 * field keeps its declared default when the XML has no matching item or its value fails to parse.
 * loadConfig reads resources through LiveVideoApplication.getInstance(), so the class must not be
 * initialized before that instance is set.
 */
package com.vellatro.livevideo;

import com.vellatro.livevideo.data.transfer.ImportAppAllData;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取配置文件
 */
public final class Configs {
    static final String TAG = Configs.class.getSimpleName();
    
    /**
     * Private constructor: the class is used only through its static members.
     */
    private Configs() {
    }
    
    /**
     * 读取配置文件，写入变量到具体的成员变量
     */
    private static void setConfig() {
        long start = System.currentTimeMillis();
        Map<String, String> configMaps = loadConfig();
        
        // getDeclaredFields lists only this class's own fields, not those of nested DID; only
        // fields carrying @Configuration are touched, so APK_LANGUAGE, OTT_PERSONAL_CENTER_ENABLE
        // and OTT_RECOMMEND_ENABLE keep their declared values.
        Field[] fields = Configs.class.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                // isAnnotationPresent sees the annotation only because Configuration has RUNTIME
                // retention; with a shorter retention every field would be skipped.
                if (field.isAnnotationPresent(Configuration.class)) {
                    Configuration conf = field.getAnnotation(Configuration.class);
                    // Lowercasing with the same default locale as loadConfig keeps both sides of
                    // the lookup matched, so an XML name "Voice_Control_Enable" still reaches the
                    // field annotated "voice_control_enable".
                    String name = conf.name().toLowerCase(Locale.getDefault());
                    Class<?> clazz = conf.type();
                    String value = configMaps.get(name);
                    LogUtil.info(TAG, "setConfig name=" + name + ",value=" + value + ",type=" + clazz.getSimpleName());
                    // A missing item, or one with no value attribute, leaves the field at its
                    // declared default.
                    if (value != null) {
                        try {
                            // The annotation's type picks the parser, and null as target writes
                            // the static field; e.g. type Integer.class with value "7" sets
                            // APK_DID to 7. A type other than these three is ignored.
                            if (clazz == Integer.class) {
                                // A non-numeric value such as "abc" throws NumberFormatException,
                                // caught below, so the default stays.
                                field.setInt(null, Integer.parseInt(value));
                            } else if (clazz == Boolean.class) {
                                // parseBoolean gives true only for "true" in any letter case;
                                // other text such as "1" or "yes" sets false instead of keeping
                                // the default.
                                field.setBoolean(null, Boolean.parseBoolean(value));
                            } else if (clazz == String.class) {
                                field.set(null, value);
                            }
                        } catch (Exception e) {
                            // A failed parse or write is printed and skipped, and the loop goes on
                            // with the next field.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        LogUtil.debug(TAG, "setConfig end, use time = " + (System.currentTimeMillis() - start));
    }
    
    /**
     * 读取配置文件到map
     */
    private static Map<String, String> loadConfig() {
        long start = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        // This line is outside the try: if getInstance() is still null, the NullPointerException
        // escapes the static initializer as ExceptionInInitializerError, and later uses of Configs
        // fail with NoClassDefFoundError.
        XmlPullParser xmlParser = LiveVideoApplication.getInstance().getResources().getXml(R.xml.configurations);
        LogUtil.debug(TAG, "loadConfig load configurations.xml");
        try {
            // Steps through parser events with next() until END_DOCUMENT; only START_TAG events
            // named item, in any letter case, add entries.
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("item".equalsIgnoreCase(xmlParser.getName())) {
                        String name = xmlParser.getAttributeValue(null, "name");
                        String value = xmlParser.getAttributeValue(null, "value");
                        // An item with no name attribute throws NullPointerException here; the
                        // catch ends the whole loop, so later items are lost while earlier ones
                        // stay in the map.
                        name = name.toLowerCase(Locale.getDefault());
                        // A repeated name overwrites the earlier value, so the last item wins.
                        map.put(name, value);
                        LogUtil.info(TAG, "loadConfig name=" + name + ",value=" + value);
                    }
                }
                xmlParser.next();
            }
        } catch (Exception e) {
            // On any error the partial map is still returned, so fields fall back to their
            // defaults for the lost entries instead of failing.
            LogUtil.error(TAG, "Config load configurations.xml fail : " + e.getMessage());
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "loadConfig end, use time = " + (System.currentTimeMillis() - start));
        return map;
    }
    
    /**
     * Integer codes 1 to 34, each distinct, used as values of APK_DID; LiveVideoApplication
     * compares APK_DID with XIAOMI_APPSTORE to decide whether to start the statistics SDK.
     */
    public static final class DID {
        public static final int COMMON = 1;
        public static final int TCL_A71C = 2;
        public static final int TCL_RT95 = 3;
        public static final int OTT_OFF = 4;
        public static final int TCL_NT667 = 5;
        public static final int HAIER_MS628 = 6;
        public static final int HISENSE = 7;
        public static final int TCL_MS918 = 8;
        public static final int HAIEREMMS628 = 9;
        public static final int CHANGHONG_MS628 = 10;
        public static final int HIVEVIEW = 11;
        public static final int TCL_MT5507 = 12;
        public static final int TCL_MS828 = 13;
        public static final int HAIEREMRTK2982 = 14;
        public static final int KONKAEM_YINGCHENG = 15;
        public static final int ENG = 16;
        public static final int INSIEM_HUIZHOU = 17;
        public static final int ZHANGJIAJIE = 18;
        public static final int COMMON_EM = 19;
        public static final int HAIER_S805 = 20;
        public static final int TCL_G9 = 21;
        public static final int DTMB = 22;
        public static final int CLOUDCAN = 23;
        public static final int LINGXUN_DTMB = 24;
        public static final int OVICNET = 25;
        public static final int EBOX_S805 = 26;
        public static final int XIAOMI_BOX = 27;
        public static final int HISENSE_COMMON = 28;
        public static final int XIAOMI_APPSTORE = 29;
        public static final int TCL_MT5507_EM = 30;
        public static final int TCL_COMMON = 31;
        public static final int DOXTV = 32;
        public static final int HAIER_T968 = 33;
        public static final int PHLPS_MS628 = 34;
        
    }
    
    /**
     * 功能选择是否开启语音控制功能。为true时开启语音控制功能。否则为false。<br/>
     */
    @Configuration(name = "voice_control_enable", type = Boolean.class)
    public static boolean VOICE_CONTROL_ENABLE = false;
    
    /**
     * apk 的自升级开关。<br/>
     * false:关闭--屏蔽自升级功能<br/>
     * true:开启--开启自升级功能
     */
    @Configuration(name = "self_controlled_update_enable", type = Boolean.class)
    public static boolean SELF_CONTROLLED_UPDATE_ENABLE = true;
    
    /**
     * 版本号
     */
    @Configuration(name = "apk_did", type = Integer.class)
    public static int APK_DID = DID.COMMON;
    
    /**
     * 是否只支持指定语言，值为"": 当前支持所有语言。
     */
    public static String APK_LANGUAGE = null;
    
    /**
     * 支持多套UI界面
     */
    @Configuration(name = "apk_tid", type = Integer.class)
    public static int APK_TID = 1;
    
    /**
     * 是否需要对接OTT鉴权。默认false。<br/>
     */
    @Configuration(name = "ott_auth_enable", type = Boolean.class)
    public static boolean OTT_AUTH_ENABLE = false;
    
    /**
     * 个人中心的开关。<br>
     * true:启用个人中心<br>
     * false：关闭个人中心<br>
     */
    public static boolean OTT_PERSONAL_CENTER_ENABLE = false;
    
    /**
     * 新的开机推荐频道。<br>
     * true:启用新的开机推荐频道<br>
     * false：关闭新的开机推荐频道<br>
     */
    public static boolean OTT_RECOMMEND_ENABLE = false;
    
    /**
     * 电视直播播放器类型。<br/>
     */
    @Configuration(name = "player_type", type = Integer.class)
    public static int PLAYER_TYPE = 1;
    
    /**
     * 显示设置中开机自动选项.<br/>
     * true:开启------------------显示此部分选项.<br/>
     * false:关闭-----------关闭	此部分选项.<br/>
     * (开机上次频道、开机指定频道、开机启动视频、开机播放视频)
     */
    @Configuration(name = "auto_startup_options_enable", type = Boolean.class)
    public static boolean AUTO_STARTUP_OPTIONS_ENABLE = false;
    
    /**
     * 显示工程设置. true:开启，false:关闭
     */
    @Configuration(name = "engineering_setting_enable", type = Boolean.class)
    public static boolean ENGINEERING_SETTING_ENABLE = false;
    
    /**
     * 允许密码保护
     */
    @Configuration(name = "menu_password_enable", type = Boolean.class)
    public static boolean MENU_PASSWORD_ENABLE = true;
    
    /**
     * 动态控制是否打开菜单栏退出按钮，true:支持,false:不支持
     */
    @Configuration(name = "menu_exit_button_enable", type = Boolean.class)
    public static boolean MENU_EXIT_BUTTON_ENABLE = true;
    
    /**
     * 视频源类型. DTMB :0, DVB-C :1, ALL:-1.
     */
    @Configuration(name = "dvb_source_type", type = Integer.class)
    public static int DVB_SOURCE_TYPE = 1;
    
    /**
     * true:开启，false:关闭
     */
    @Configuration(name = "launcher_ad_enable", type = Boolean.class)
    public static boolean LAUNCHER_AD_ENABLE = false;
    
    /**
     * true:开启，false:关闭
     */
    @Configuration(name = "update_startup_logo_enable", type = Boolean.class)
    public static boolean UPDATE_STARTUP_LOGO_ENABLE = false;
    
    /**
     * true:开机时搜索，false:开机时不搜索
     */
    @Configuration(name = "search_on_startup_enable", type = Boolean.class)
    public static boolean SEARCH_ON_STARTUP_ENABLE = true;
    
    /**
     * true:搜索过程中执行按运营商频点扫描，false:不处理
     */
    @Configuration(name = "search_scan_operator_enable", type = Boolean.class)
    public static boolean SEARCH_SCAN_OPERATOR_ENABLE = true;
    
    /**
     * true:搜索过程中，有智能过滤模块，false:没有智能过滤模块
     */
    @Configuration(name = "search_smart_filter_enable", type = Boolean.class)
    public static boolean SEARCH_SMART_FILTER_ENABLE = true;
    
    /**
     * 用于检测智能卡 true:检测智能卡， false:不检测智能卡
     */
    @Configuration(name = "detect_smart_card_enable", type = Boolean.class)
    public static boolean DETECT_SMART_CARD_ENABLE = true;
    
    /**
     * true:开启 Banner信息控制，false:关闭 banner 信息控制
     */
    @Configuration(name = "show_banner_enable", type = Boolean.class)
    public static boolean SHOW_BANNER_ENABLE = true;
    
    /**
     * true:为二次确认退出APK，余下为默认处理
     */
    @Configuration(name = "keyback_to_exit", type = Boolean.class)
    public static boolean KEYBACK_TO_EXIT_ENABLE = false;
    
    /**
     * 为 true 是開啟軟體升級檢測查遙控鍵, false 是關閉軟體升級檢測查遙控鍵
     */
    @Configuration(name = "detect_upgrade_enable", type = Boolean.class)
    public static boolean DETECT_UPGRADE_ENABLE = true;
    
    /**
     * 開啟是否顯示常看頻道列表: false: 關閉; true:開啟
     */
    @Configuration(name = "often_watch_enable", type = Boolean.class)
    public static boolean OFTEN_WATCH_ENABLE = true;
    
    /**
     * 打开 OSD 菜单密码 : “9443"
     */
    @Configuration(name = "open_menu_password", type = String.class)
    public static String OPEN_MENU_PASSWORD = "9443";
    
    /**
     * 删除頻道列表同頻點的頻道: true:開啟 false:關閉
     */
    @Configuration(name = "delete_same_channel_enable", type = Boolean.class)
    public static boolean DELETE_SAME_CHANNEL_ENABLE = false;
    
    // 须在上面各配置项的默认值赋值之后执行，否则配置文件中的值会被默认值覆盖
    static {
        // This block also runs setConfig before initShareValue, so the flags copied into
        // preferences are the XML values rather than the declared defaults.
        setConfig();
        
        ImportAppAllData.parserImportXml();
        
        initShareValue();
    }
    
    /**
     * 配置项注解
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Configuration {
        /*
         * 配置文件key
         */
        String name() default "";
        
        /*
         * 配置文件value的类型
         */
        Class<?> type();
    }
    
    /*
     * 赋值给 SharedPreferences
     */
    public static void initShareValue() {
        // ALREADY_INITIALIZED is read with true as fallback, so only a fresh store runs this
        // block; on later starts a changed XML value no longer reaches these preferences and
        // whatever is stored there stays.
        if (SPUtil.getBoolean(AppData.ALREADY_INITIALIZED, true)) {
            // Each value goes under its AppData key, which can differ from the XML item name, e.g.
            // SEARCH_SMART_FILTER_ENABLE is read from "search_smart_filter_enable" but stored as
            // "smart_filter_enable".
            SPUtil.putBoolean(AppData.SEARCH_SMART_FILTER_ENABLE, Configs.SEARCH_SMART_FILTER_ENABLE);
            SPUtil.putBoolean(AppData.SHOW_BANNER_ENABLE, Configs.SHOW_BANNER_ENABLE);
            SPUtil.putBoolean(AppData.DETECT_SMART_CARD_ENABLE, Configs.DETECT_SMART_CARD_ENABLE);
            SPUtil.putBoolean(AppData.AUTO_STARTUP_OPTIONS_ENABLE, Configs.AUTO_STARTUP_OPTIONS_ENABLE);
            SPUtil.putBoolean(AppData.SEARCH_ON_STARTUP_ENABLE, Configs.SEARCH_ON_STARTUP_ENABLE);
            SPUtil.putBoolean(AppData.OFTEN_WATCH_ENABLE, Configs.OFTEN_WATCH_ENABLE);
            SPUtil.putBoolean(AppData.MENU_PASSWORD_ENABLE, Configs.MENU_PASSWORD_ENABLE);
            SPUtil.putBoolean(AppData.DETECT_UPGRADE_ENABLE, Configs.DETECT_UPGRADE_ENABLE);
            SPUtil.putBoolean(AppData.UPDATE_STARTUP_LOGO_ENABLE, Configs.UPDATE_STARTUP_LOGO_ENABLE);
            // Read from XML item "keyback_to_exit" but stored as "keyback_to_exit_enable".
            SPUtil.putBoolean(AppData.KEYBACK_TO_EXIT_ENABLE, Configs.KEYBACK_TO_EXIT_ENABLE);
            // Clearing the flag after all ten writes makes this a one-time copy; the method is
            // public, but later calls do nothing once the flag is false.
            SPUtil.putBoolean(AppData.ALREADY_INITIALIZED, false);
        }
    }
}
