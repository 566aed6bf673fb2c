/*
 * Exports the app's settings to a USB stick as icast_data.xml. exportAllData finds the mount path
 * and fills the shared dataMap from SharedPreferences and Configs defaults. saveExportData then
 * writes the XML and, when the logo setting names icast_logo.png, copies that image from the app's
 * files/backup folder beside it. The XML holds an info element with export time, app version, an
 * incremented data version and the supported languages, followed by a data element with one item
 * per map entry.
 */
package com.vellatro.livevideo.data.transfer;

import android.text.format.Time;
import android.util.Xml;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SelectLanguageController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ExportAppAllData {
	private static final String TAG = ExportAppAllData.class.getSimpleName();
	/**
	 * Shared across calls; each export clears and refills it. Item order in the XML follows
	 * HashMap iteration, not insertion order.
	 */
	private static Map<String, Object> dataMap = new HashMap<String, Object>();
	
	/**
	 * Must run before writeToXml, whose data section is built only from this map. Empty string
	 * settings are left out. Booleans and ints are stored boxed and written later through
	 * toString.
	 */
	private static void initAllDataForExport(){
		dataMap.clear();
		String temp = SPUtil.getString("icast_launcher_logo_pref",
				"icast_launcher_logo_url", "");
		if (temp != null && temp.length() > 0) {
			if(temp.startsWith("file://")){
				temp = temp.substring(temp.length() - "icast_logo.png".length(), temp.length());
			}
			dataMap.put("icast_launcher_logo_url", temp);
		}
		
		temp = SPUtil.getString("menu_password", Configs.OPEN_MENU_PASSWORD);
		if (temp != null && temp.length() > 0) {
			dataMap.put("menu_password", temp);
		}
		
		dataMap.put("automatic_startup", SPUtil.getBoolean(
				"automatic_startup", false));
		
		dataMap.put("menu_password_enable", SPUtil.getBoolean(
				"menu_password_enable", Configs.MENU_PASSWORD_ENABLE));
		dataMap.put("auto_startup_options_enable", SPUtil.getBoolean(
				"auto_startup_options_enable", Configs.AUTO_STARTUP_OPTIONS_ENABLE));
		dataMap.put("menu_exit_button_enable", Configs.MENU_EXIT_BUTTON_ENABLE);
		
		dataMap.put("apk_language",  SPUtil.getString("select_language", "zh_CN"));
		
		dataMap.put("dvb_source_type", Configs.DVB_SOURCE_TYPE);
		
		dataMap.put("launcher_ad_enable", Configs.LAUNCHER_AD_ENABLE);
		
		// Exported as update_startup_logo_enable but read from the update_ad_from_net_enable
		// preference. Several other entries also use preference keys that differ from their export
		// names.
		dataMap.put("update_startup_logo_enable", SPUtil.getBoolean("update_ad_from_net_enable", true));
		
		dataMap.put("search_on_startup_enable",SPUtil.getBoolean("search_on_startup_enable",
				Configs.SEARCH_ON_STARTUP_ENABLE));
		
		dataMap.put("search_scan_operator_enable", Configs.SEARCH_SCAN_OPERATOR_ENABLE);
		
		dataMap.put("search_smart_filter_enable", SPUtil.getBoolean("smart_filter_enable",
				Configs.SEARCH_SMART_FILTER_ENABLE));
		
		dataMap.put("detect_smart_card_enable", SPUtil.getBoolean(
				"detect_smart_card_enable", true));
		
		dataMap.put("detect_upgrade_enable", SPUtil.getBoolean(
				"detect_upgrade_enable", Configs.DETECT_UPGRADE_ENABLE));
		
		int index = SPUtil.getInt("channel_curr_index", 0);
		// When no specific channel was saved, the default is the current index plus one; for
		// example, channel_curr_index 3 exports 4.
		int specifiedIdx = SPUtil.getInt("play_specified_channel", index + 1);
		dataMap.put("play_specified_channel_index", specifiedIdx);
		
		/*
		 * 按回键退出视频提示显示/隐藏
		 */
		boolean keyBackToExitFlag = SPUtil.getBoolean(
				"keyback_to_exit_enable", true);
		dataMap.put("key_back_to_exit_enable", keyBackToExitFlag);

		/*
		 * 切台直接显示bar浮层
		 */
		boolean showBannerEnable = SPUtil.getBoolean("show_banner_enable", true);
		dataMap.put("show_banner_enable", showBannerEnable);
		
		/*
		 * 常看switch
		 */
		dataMap.put("often_watch_enable", SPUtil.getBoolean("often_watch_channellist_enable", Configs.OFTEN_WATCH_ENABLE));
		
		LogUtil.debug(TAG, "initAllDataForExport----over");
	}
	
	/**
	 * Returns false without touching any file when no USB mount path is found; otherwise it
	 * returns the result of saveExportData.
	 */
	public static boolean exportAllData(){
		String usbFilePath = FileUtil.getUsbMountPath(null);
		
		if (usbFilePath == null || usbFilePath.length() <= 0) {	
			return false;
		}
		
		initAllDataForExport();
		
		return saveExportData(usbFilePath);
	}
	
	/**
	 * Any exception is logged and gives false. A true result needs the XML write and, when the
	 * logo applies, the copy to succeed. The file is created if absent; an existing one is
	 * overwritten by the FileOutputStream in writeToXml.
	 */
	private static boolean saveExportData(String usbFilePath){
		boolean res = false;
		LogUtil.debug(TAG, "usbFilePath:" + usbFilePath);
		try {
			File file = new File(usbFilePath,"icast_data.xml");
			if (!file.exists()) {
				LogUtil.debug(TAG, "createNewFile");
				file.createNewFile();
			}
			
			res = writeToXml(file);
			//如果有导出logo文件到U盘的需求
			if(res&&dataMap.containsKey("icast_launcher_logo_url")){
				String fielName = (String) dataMap.get("icast_launcher_logo_url");
				if(fielName.equalsIgnoreCase("icast_logo.png")){
					res = saveFile(usbFilePath);
				}
			}
			
		} catch (Exception e) {
			LogUtil.debug(TAG, "exception:" + e.getMessage());
		}
		return res;
	}
	
	/**
	 * Copies files/backup/icast_logo.png from the app's private storage to the USB root under the
	 * same name. The result comes from FileUtil.copyFile.
	 */
	private static boolean saveFile(String usbFilePath){
		
		LogUtil.debug(TAG, "saveFile----start");
		boolean res = false;
		
		String dir = LiveVideoApplication.getInstance().getFilesDir().getPath() + "/backup/";
		
		if (usbFilePath == null || usbFilePath.length() <= 0) {	
			return res;
		}
		
		try{
			File toFile = new File(usbFilePath,"icast_logo.png");
			
			if(!toFile.exists()){
				toFile.createNewFile();
			}
			
			File fromFile = new File(dir,"icast_logo.png");
			
			res = FileUtil.copyFile(fromFile, toFile);
			
		}catch(Exception e){
			LogUtil.debug(TAG, "exception:" + e.getMessage());
		}
		return res;
	}
	
	/**
	 * Builds the XML by hand, adding newline and space text nodes for indentation. It either
	 * returns true or throws, and the caller catches the exception.
	 */
	private static boolean writeToXml(File file) throws Exception {
		String newLine = System.getProperty("line.separator");

		String info = "info";
		String item = "item";
		String name = "name";
		String value = "value";
		
		OutputStream os = new FileOutputStream(file);
		XmlSerializer serializer = Xml.newSerializer();// 由android.util.Xml创建一个XmlSerializer实例
		serializer.setOutput(os, "UTF-8");// 设置输出方向为os，编码UTF-8
		serializer.startDocument("UTF-8", true);
		serializer.text(newLine);
		{
			serializer.startTag(null, info);
			serializer.text(newLine);
			{
				//time
				serializer.text("    ");
				serializer.startTag(null, item);
				serializer.attribute(null, name, "time");
				Time time = new Time();
				time.setToNow();
				// Time.format2445 gives the RFC 2445 basic date-time form, without separators.
				serializer.attribute(null, value,
						time.format2445().toString());
				serializer.endTag(null, item);
				serializer.text(newLine);
				
				//apk_version
				serializer.text("    ");
				serializer.startTag(null, item);
				serializer.attribute(null, name, "apk_version");
				serializer.attribute(null, value, AppUtil
						.getCurrentVersionName());
				serializer.endTag(null, item);
				serializer.text(newLine);
				
				//data_version
				serializer.text("    ");
				serializer.startTag(null, item);
				serializer.attribute(null, name, "data_version");
				// The stored version is incremented and saved while the XML is being written; for
				// example, 4 is exported and stored as 5. It therefore advances even if later
				// steps fail.
				int dataVersion = SPUtil.getInt("data_version", 0);
				dataVersion ++;
				serializer.attribute(null, value, dataVersion + "");
				SPUtil.putInt("data_version", dataVersion);
				serializer.endTag(null, item);
				serializer.text(newLine);
				
				//support
				String support = "support";
				serializer.text("    ");
				serializer.startTag(null, support);
				serializer.text(newLine);
				{
					List<String> languageList = SelectLanguageController.getSupportLanguage();
					for(int i=0; i<languageList.size(); i++){
						serializer.text("        ");
						serializer.startTag(null, "language");
						serializer.text(languageList.get(i));
						serializer.endTag(null, "language");
						serializer.text(newLine);
					}
				}
				serializer.text("    ");
				serializer.endTag(null, support);
				serializer.text(newLine);
			}
			serializer.endTag(null, info);
			serializer.text(newLine);
			serializer.text(newLine);
			
			String data = "data";
			serializer.startTag(null, data);
			serializer.text(newLine);
			{		
				Iterator<Map.Entry<String, Object>> itor = dataMap.entrySet().iterator();
				while (itor.hasNext()) {
					serializer.text("    ");
					Map.Entry<String, Object> entry = itor.next();
					LogUtil.debug(TAG, "key:" + entry.getKey() + " value:"
							+ entry.getValue().toString());
					
					serializer.startTag(null, item);
					serializer.attribute(null, name, entry.getKey());
					serializer.attribute(null, value, entry.getValue().toString());
					serializer.endTag(null, item);
					serializer.text(newLine);
				}
				
			}
			serializer.endTag(null, data);
			serializer.endDocument();

			os.flush();
			os.close();
		} 
		LogUtil.debug(TAG, "writeToXml----over");
		return true;

	}
}
