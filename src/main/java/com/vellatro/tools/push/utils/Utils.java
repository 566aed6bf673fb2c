/*
 * Static helpers and constants for the push feature: app-private folder paths, a thread sleep, a
 * network check, a JSON failure reply, dialog placement scaled from a 1920x1080 layout and a time
 * string. It also holds message codes, timeouts and the message-manager table definitions.
 * CREATE_ALL_TABLE_SQL combines the two schedule tables from ScheduleUtil with two more push
 * tables. isAttached is the only instance method and looks for a USB device with CamUsb's product
 * and vendor ids.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import com.vellatro.dvb.CamUsb;

public class Utils {
	/**
	 * Both folder helpers return paths ending in a separator, so a file name can be appended
	 * directly, as saveLocalFloderHeaderPath does.
	 */
	public static String saveDefaultLocalFloder(Context con) {
		return con.getFilesDir() + File.separator + "icastDefaultFolder"
				+ File.separator;
	}

	public static String saveLocalFloderHeader(Context con) {
		return con.getFilesDir() + File.separator + "iCastWeixinPushHeader"
				+ File.separator;
	}

	public static String saveLocalFloderHeaderPath(Context con, String fileName) {
		return saveLocalFloderHeader(con) + fileName;
	}

	/**
	 * Blocks the calling thread for min milliseconds. An interrupt ends the sleep early and is
	 * only printed, and the thread's interrupt status is left cleared.
	 */
	public static void delay(long min) {
		try {
			Thread.sleep(min);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself available. Both a missing
	 * ConnectivityManager and no active network give false.
	 */
	public static boolean checkNetworkEnable(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Produces {"s":"f","c":reason} with a lower-case f, unlike the "F" in ScheduleUtil's HTTP
	 * failure reply. With org.json, a null reason removes the key and leaves only {"s":"f"}.
	 */
	public static String returnJsonException(String reseaon) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("s", "f");
			jsonObject.put("c", reseaon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Message codes and timings in milliseconds. DOWNLOADTIMEOUT is 1000 × 60 × 5 = 300 000 ms.
	 * Like DOWNLOADDELAY it is not final, so it can be reassigned at run time.
	 */
	public static final int DOWNLOAD_PROCECING_CATON = 10015; // 下载过程卡死检测
	public static final int DOWNLOAD_TOKEN_FAILURE = 10014; // 下载过程Token失效
	public static final int GET_ACCESS_TOKEN = 10016; // 获取Token
	public static final int LOADING_TIMEOUT = 20000; // LoadingDialog 超时
	public static final int LOADING_DELAY = 500; // LoadingDialog 显示延迟
	public static int DOWNLOADTIMEOUT = 1000 * 60 * 5; // 下载超时
	public static int DOWNLOADDELAY = 1000; // 下载间隔
	public static final int GETTOKEN_PROCECING_COUNT = 3; // Token获取失败最大次数
	public static final int GETTOKEN_COUNT = 3; // 获取Token次数
	public static final int ICAST_DOLOAD_EXCEPTION_WHAT = 10012;
	public static final int ICAST_FILE_SAVE_WHAT = 10011;
	public static final int ICAST_SAVE_COUNT = 3;
	public static final int ICAST_SAVE_FINISH = 10018;
	public static final String DATA_ERROR = "parse_error";

	/**
	 * Database, table and column names for the message manager. The column-name arrays below are
	 * not final, so their contents and references can be changed.
	 */
	public static final String MESSAGE_DB_NAME = "smitmessagermanager.db";
	public static final String MESSAGER_MANAGER_TABLE = "smit_msg_manager";
	public static final String USERID = "userId";
	public static final String MSGID = "msgId";
	public static final String MSGINFO = "msgInfo";
	public static final String ISREAD = "isRead";
	public static final int GET_ACCESS_TOKEN_ERROR = 10013;

	public static final String MESSAGER_MANAGER_USER_TABLE = "smit_msg_manager_user";
	public static final String HEADERURL = "headimgurl";
	public static final String HEADERURLNET = "headimgurlnet";
	public static String[] userColunms = {USERID, "nickname",
			"sex", "country", "province", "city",
			HEADERURL, HEADERURLNET};
	public static String[] msgColunms = {MSGID, USERID, "createTime",
			"fromUi", "deadline", "mime", "data",
			"msgType", MSGINFO, ISREAD};

	/**
	 * userId is this table's primary key and also a foreign key into the message table's userId.
	 * SQLite enforces foreign keys only when that support is turned on for the connection.
	 */
	public static final String CREATE_MESSAGER_MANAGER_USER = "create table if not exists "
			+ Utils.MESSAGER_MANAGER_USER_TABLE
			+ "("
			+ Utils.USERID
			+ " varchar(64) primary key, "
			+ "nickname"
			+ " varchar(40), "
			+ "sex"
			+ " varchar(4), "
			+ "country"
			+ " varchar(20), "
			+ "province"
			+ " varchar(20), "
			+ "city"
			+ " varchar(20), "
			+ Utils.HEADERURL
			+ " varchar(64),"
			+ Utils.HEADERURLNET
			+ " varchar(64),FOREIGN KEY ("
			+ USERID
			+ ") REFERENCES "
			+ Utils.MESSAGER_MANAGER_TABLE
			+ "(" + USERID + "))";

	public static final String CREATE_MESSAGER_MANAGER = "create table if not exists "
			+ Utils.MESSAGER_MANAGER_TABLE
			+ "("
			+ Utils.MSGID
			+ " varchar(64) primary key,"
			+ Utils.USERID
			+ " varchar(64),"
			+ "fromUi"
			+ " varchar(64),"
			+ "deadline"
			+ " varchar(20),"
			+ "createTime"
			+ " varchar(20),"
			+ ISREAD + " varchar(4)," + "mime" + " varchar(64),"
			+ "data" + " varchar(2048)," + "msgType"
			+ " varchar(20)," + Utils.MSGINFO + " varchar(2048))";
	
	/**
	 * Every statement uses IF NOT EXISTS, so running the whole array again leaves existing tables
	 * untouched. The last two repeat the message-manager column layouts under other table names.
	 */
	public static final String[] CREATE_ALL_TABLE_SQL = { 
			ScheduleUtil.CREATE_PROGRAM_SCHEDULE_SQL,
			ScheduleUtil.CREATE_MESSAGE_SCHEDULE_SQL,
			"create table if not exists icast_push_manager_msg(msgId varchar(64) primary key,userId varchar(64),fromUi varchar(64),deadline varchar(20),createTime varchar(20),isRead varchar(4),mime varchar(64),data varchar(2048),msgType varchar(20),msgInfo varchar(2048))",
			"create table if not exists icast_push_manager_user(userId varchar(64) primary key, nickname varchar(40), sex varchar(4), country varchar(20), province varchar(20), city varchar(20), headimgurl varchar(64),headimgurlnet varchar(64),FOREIGN KEY (userId) REFERENCES icast_push_manager_msg(userId))" };

	/**
	 * Returns true if any connected USB device has both CamUsb's product id and vendor id. The
	 * loop keeps scanning after a match, but the result stays true.
	 */
	public boolean isAttached(Context context) {
		boolean result = false;
		UsbManager mUsbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		if ((deviceList == null) || (deviceList.size() != 0)) {
			Iterator<UsbDevice> iter = deviceList.values().iterator();
			while (iter.hasNext()) {
				UsbDevice device = iter.next();
				if (device.getProductId() == CamUsb.CAM_USB_PID
						&& device.getVendorId() == CamUsb.CAM_USB_VID) {
					result = true;
				}
			}
		}
		return result;
	}

	public static void setDialogPosition(Dialog dialog, Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Places the dialog 50 px from the top-left on a 1920x1080 screen, scaled to the real size
		// with integer division. A 1280x720 display gives x = 1280*50/1920 = 33 and y =
		// 720*50/1080 = 33. The TOP|LEFT gravity makes these offsets count from that corner.
		p.x = (d.getWidth() * 50) / 1920;
		p.y = (d.getHeight() * 50) / 1080;
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		Date date = new Date();
		// Gives a time such as 14-05-09-123: 24-hour hours, minutes, seconds and milliseconds in
		// the default time zone, with no date part.
		SimpleDateFormat adf = new SimpleDateFormat("HH-mm-ss-SSS");
		return adf.format(date);
	}
}
