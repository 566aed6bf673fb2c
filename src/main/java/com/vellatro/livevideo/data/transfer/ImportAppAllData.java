/*
 * Imports settings from a USB drive in two stages that share the files/backup directory and the
 * "update_settings_options" flag. importAllData copies icast_data.xml, and icast_logo.png if
 * present, from the USB mount path into that directory, then sets the flag. parserImportXml does
 * nothing unless the flag is set. When it runs, it pull-parses the copied XML and maps each item
 * element's name and value attributes onto a preference or a static Configs field. After a full
 * parse it clears the flag, so importAllData must succeed before parserImportXml applies anything.
 */
package com.vellatro.livevideo.data.transfer;

import android.util.Xml;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 导入app全部数据
 *
 */

public class ImportAppAllData {
    private static final String TAG = ImportAppAllData.class.getSimpleName();

    /**
     * Returns true only when the data file was copied. The result is false for a null or empty
     * mount path, for a missing or empty data file, for a failed copy, or when an exception is
     * logged. A failed logo copy does not change the result.
     */
    public static boolean importAllData() {
        boolean ret = false;
        String path = FileUtil.getUsbMountPath(null);
        if (path != null) {
            try {
                if (path.length() > 0) {
                    File file = new File(path, "icast_data.xml");
                    //如果文件存在并且大小大于0
                    if (file != null && file.exists() && file.length() > 0) {
                        LogUtil.debug(TAG, "file is exist");
                        // Same backup directory that parserImportXml and ImportAppLauncherLogo
                        // use, under the app's internal files directory.
                        String tempPath = LiveVideoApplication.getInstance().getFilesDir() + "/backup/";
                        File tempDir = new File(tempPath);
                        if (tempDir != null && !tempDir.exists()) {
                            tempDir.mkdirs();
                        }
                        File tempFile = new File(tempPath, "icast_data.xml");
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                        //复制文件到tempFile
                        if (!FileUtil.copyFile(file, tempFile)) {
                            LogUtil.debug(TAG, "importAllData: copy data file failed");
                            return ret;
                        }
                        //复制logo
                        file = new File(path, "icast_logo.png");
                        // The logo is optional. Its copy result is ignored, but an XML item whose
                        // value is "icast_logo.png" will later be pointed at this copy.
                        if (file != null && file.exists()) {
                            File logoTempFile = new File(tempPath, "icast_logo.png");
                            if (!logoTempFile.exists()) {
                                logoTempFile.createNewFile();
                            }
                            FileUtil.copyFile(file, logoTempFile);
                        }
                        // Tells parserImportXml that a fresh data file is waiting to be applied.
                        SPUtil.putBoolean("update_settings_options", true);
                        ret = true;
                    } else {
                        LogUtil.debug(TAG, "file is not exist or file lenght is 0");
                        return ret;
                    }

                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "importAllData error:" + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Needs the flag set by importAllData and the copied XML in files/backup. If either is
     * missing, it returns without touching any settings.
     */
    public static void parserImportXml() {
        if (!SPUtil.getBoolean("update_settings_options", false)) {
            LogUtil.trace(TAG, "parserImportXml need not update settings options!");
            return;
        }
        String tempPath = LiveVideoApplication.getInstance().getFilesDir() + "/backup/";
        InputStream stream = null;
        try {
            File tempFile = new File(tempPath, "icast_data.xml");
            if (!tempFile.exists()) {
                LogUtil.debug(TAG, "parserImportXml: no such file");
                return;
            }

            stream = new FileInputStream(tempFile);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(stream, "UTF-8");
            int eventType = pullParser.getEventType();
            String name;
            String value;
            // Tag names are matched ignoring case. Attributes are read with no namespace, so an
            // item lacking a name attribute gets null and matches none of the branches below.
            String item = "item";
            String itemName = "name";
            String itemValue = "value";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (item.equalsIgnoreCase(pullParser.getName())) {
                            name = pullParser.getAttributeValue(null, itemName);
                            value = pullParser.getAttributeValue(null, itemValue);
                            // Masks the password value so it never reaches the log.
                            LogUtil.debug(TAG, "name = " + name + " & value = "
                                    + ("menu_password".equalsIgnoreCase(name) ? "***" : value));
                            if ("icast_launcher_logo_url".equalsIgnoreCase(name)
                                    && (value != null && value.length() > 0)) {
                                // The placeholder value "icast_logo.png" becomes a file URL to the
                                // logo copied by importAllData. Any other non-empty value, such as
                                // a remote URL, is stored unchanged.
                                if ("icast_logo.png".equalsIgnoreCase(value)) {
                                    value = "file://" + tempPath + File.separator + "icast_logo.png";
                                }
                                SPUtil.putString("icast_launcher_logo_pref", "icast_launcher_logo_url", value);
                            } else if ("menu_password".equalsIgnoreCase(name)) {
                                SPUtil.putString("menu_password", value);
                            } else if ("automatic_startup".equalsIgnoreCase(name)) {
                                // Boolean.parseBoolean gives true only for "true" in any case.
                                // Anything else, including null, gives false.
                                SPUtil.putBoolean("automatic_startup", Boolean.parseBoolean(value));
                            } else if ("menu_password_enable".equalsIgnoreCase(name)) {
                                // The Configs fields are only assigned in memory here. Nothing in
                                // this method writes them to preferences.
                                Configs.MENU_PASSWORD_ENABLE = Boolean.parseBoolean(value);
                            } else if ("detect_upgrade_enable".equalsIgnoreCase(name)) {
                                Configs.DETECT_UPGRADE_ENABLE = Boolean.parseBoolean(value);
                            } else if ("menu_exit_button_enable".equalsIgnoreCase(name)) {
                                Configs.MENU_EXIT_BUTTON_ENABLE = Boolean.parseBoolean(value);
                            } else if ("dvb_source_type".equalsIgnoreCase(name)) {
                                // A non-numeric or missing value makes Integer.parseInt throw. The
                                // catch then stops the parse, so items already seen stay applied,
                                // later items are skipped, and the flag stays set.
                                Configs.DVB_SOURCE_TYPE = Integer.parseInt(value);
                            } else if ("launcher_ad_enable".equalsIgnoreCase(name)) {
                                Configs.LAUNCHER_AD_ENABLE = Boolean.parseBoolean(value);
                            } else if ("update_startup_logo_enable".equalsIgnoreCase(name)) {
                                Configs.UPDATE_STARTUP_LOGO_ENABLE = Boolean.parseBoolean(value);
                            } else if ("search_on_startup_enable".equalsIgnoreCase(name)) {
                                Configs.SEARCH_ON_STARTUP_ENABLE = Boolean.parseBoolean(value);
                            } else if ("search_scan_operator_enable".equalsIgnoreCase(name)) {
                                Configs.SEARCH_SCAN_OPERATOR_ENABLE = Boolean.parseBoolean(value);
                            } else if ("search_smart_filter_enable".equalsIgnoreCase(name)) {
                                Configs.SEARCH_SMART_FILTER_ENABLE = Boolean.parseBoolean(value);
                            } else if ("show_banner_enable".equalsIgnoreCase(name)) {
                                Configs.SHOW_BANNER_ENABLE = Boolean.parseBoolean(value);
                            } else if ("detect_smart_card_enable".equalsIgnoreCase(name)) {
                                Configs.DETECT_SMART_CARD_ENABLE = Boolean.parseBoolean(value);
                            } else if ("auto_startup_options_enable".equalsIgnoreCase(name)) {
                                Configs.AUTO_STARTUP_OPTIONS_ENABLE = Boolean.parseBoolean(value);
                            } else if ("key_back_to_exit_enable".equalsIgnoreCase(name)) {
                                Configs.KEYBACK_TO_EXIT_ENABLE = Boolean.parseBoolean(value);
                            } else if ("often_watch_enable".equalsIgnoreCase(name)) {
                                Configs.OFTEN_WATCH_ENABLE = Boolean.parseBoolean(value);
                            } else if ("data_version".equalsIgnoreCase(name)) {
                                SPUtil.putInt("data_version", StrUtil.parseInt(value));
                            } else if ("apk_language".equalsIgnoreCase(name)) {
                                // 语言项不处理
                            } else if ("play_specified_channel_index".equalsIgnoreCase(name)) {
                                // Stored under "play_specified_channel", not under the item's own
                                // name. A bad number aborts the parse just as dvb_source_type
                                // does.
                                SPUtil.putInt("play_specified_channel", Integer.parseInt(value));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                //解析下一个事件
                eventType = pullParser.next();
            }
            stream.close();
            //更新SharePreference
            SPUtil.putBoolean("already_initialized", true);
            SPUtil.putBoolean("update_settings_options", false);
        } catch (Exception e) {
            // On any failure the flag is left set, so the next call re-parses the whole file from
            // the start.
            LogUtil.debug(TAG, "parserXmlFile error:" + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
