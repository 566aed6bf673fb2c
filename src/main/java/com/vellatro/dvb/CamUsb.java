/*
 * Tracks one USB CI dongle, picked out by a fixed vendor and product id, through the UsbManager
 * taken from the application context. A background thread started by startReadInfoThread polls
 * while the dongle is attached. Each round it fills static caches with hardware info, device id
 * and type, and CI info, using calls into CIMenu and DVBAdapter, and it waits less before the next
 * round when a read fails. The getters split those cached "##"-separated strings to report the
 * model, hardware and firmware versions, the smart card id and the card state. Reset, permission
 * and broadcast helpers act on the device directly, and releaseDevice empties the caches.
 */
package com.vellatro.dvb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.CIMenu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CI设备相关信息.
 */
public class CamUsb {
	static final String TAG = CamUsb.class.getSimpleName();

	/**
	 * Marks the "##"-separated field of hardwareInfo that holds the hardware version;
	 * getDeviceModel and getHardwareVersion both search for it by substring.
	 */
	private static final String HARDWARE_LABEL = "hardware";
	public static UsbManager mUsbManager;
	/**
	 * Static initialisers run in textual order, so this field must stay above the static block
	 * that reads it to fetch the UsbManager.
	 */
	private static Context context = LiveVideoApplication.getInstance();

	public static final byte DETACHED = 0;
	public static final byte ATTACHED = 1;
	/**
	 * checkCamUsb compares against these two ids; isAttached and getCamUsbDevice ignore every
	 * device whose ids differ.
	 */
	public static final int CAM_USB_VID = 0x29DF;
	public static final int CAM_USB_PID = 0x0001;

	/**
	 * Codes returned by getDeviceModel; any hardware version it does not recognise falls back to
	 * MODEL_OLD.
	 */
	public static final int MODEL_OLD = 0;
	public static final int MODEL_SC01 = 1;
	public static final int MODEL_86BOX01 = 2;

	/**
	 * Values kept in resetStatus; resetUsbDevice sets RESETTING, and callers move it on through
	 * setResetStatus.
	 */
	public static final int INIT = 0;
	public static final int RESETTING = 1;
	public static final int RESET_OK = 2;
	private static int resetStatus = INIT;
	/**
	 * CAM usb tuner type: 0-DTMB, 1-other (dvbc), -1-unknown
	 */
	private static int tunerType = -1;
	/**
	 * Milliseconds, since setDetachTimeOut adds 5000 to it when it schedules the clear.
	 */
	private static int deviceDetachTimeOut = 0;
	/**
	 * Volatile because the read thread counts it down while setSmartCardStatus and
	 * setThreadDelayTimes write it from other threads. With 10 the countdown sleeps 9 times, about
	 * 9 s; with 3 it sleeps about 2 s.
	 */
	private static volatile int delayTimes = 10;

	static {
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Caches written by the read thread; null until the first read and set to "" by releaseDevice,
	 * and the StrUtil.isNullOrEmpty checks treat both as absent.
	 */
	private static String deviceId = null;
	private static String deviceType = null;
	private static String camCIInfo = null;
	private static String hardwareInfo = null;

	/**
	 * Matched as substrings inside the hardware field, e.g. "hardware:5.6.7".
	 */
	public static final String HW5_6_2 = "5.6.2";
	public static final String HW5_6_3 = "5.6.3";
	public static final String HW5_6_6 = "5.6.6";
	public static final String HW5_6_7 = "5.6.7";

	/** 智能卡状态 **/
	public static final String SM_INSTALLED_WRONG = "installed_wrong";
	/**
	 * Markers searched for in camCIInfo; SM_NO_SMARTCARD_OLD is a further marker that only
	 * isSmartCardInstallOk checks.
	 */
	public static final String SM_NO_SMARTCARD = "no_smartcard";
	public static final String SM_INVALIDE_SMARTCARD = "invalid_smartcard";
	public static final String SM_NO_SMARTCARD_OLD = "no smart";

	/**
	 * Only the first field containing "hardware" is examined, because of the break. For example
	 * "...##hardware:5.6.6##..." gives MODEL_86BOX01. When no field has the label, or hardwareInfo
	 * is empty, the result is MODEL_OLD.
	 */
	public static int getDeviceModel() {
		LogUtil.debug(TAG, "getDeviceModel >>>");
		int dongleModel = MODEL_OLD;
		String info = hardwareInfo;
		if (StrUtil.isNullOrEmpty(info)) {
			dongleModel = MODEL_OLD;
			LogUtil.debug(TAG, "getDeviceModel dongleModel=MODEL_OLD");
		} else {
			String[] array = info.split("##");
			if (array != null && array.length > 0) {
				int len = array.length;
				for (int i = 0; i < len; i++) {
					if (array[i].contains(HARDWARE_LABEL)) {
						// If a field held several version strings, the first branch that matches
						// in this order would win.
						if (array[i].contains(HW5_6_6)) {
							dongleModel = MODEL_86BOX01;
							LogUtil.debug(TAG, "getDeviceModel dongleModel=MODEL_86BOX01 墙内置");
						} else if (array[i].contains(HW5_6_7)) {
							dongleModel = MODEL_SC01;
							LogUtil.debug(TAG, "getDeviceModel dongleModel=MODEL_SC01 长方形");
						} else if (array[i].contains(HW5_6_2)) {
							dongleModel = MODEL_OLD;
							LogUtil.debug(TAG, "getDeviceModel dongleModel=MODEL_SC01 条形1");
						} else if (array[i].contains(HW5_6_3)) {
							dongleModel = MODEL_OLD;
							LogUtil.debug(TAG, "getDeviceModel dongleModel=MODEL_SC01 条形1");
						} else {
							dongleModel = MODEL_OLD;
							LogUtil.debug(TAG, "getDeviceModel dongleModel=default 条形1");
						}
						break;
					}
				}
			} else {
				dongleModel = MODEL_OLD;
			}
		}
		return dongleModel;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getDeviceType() {
		return deviceType;
	}

	public static int getTunerType() {
		return tunerType;
	}

	public static String getHardwareInfo() {
		return hardwareInfo;
	}

	/**
	 * Opens a new connection on every call and does not close it, so the returned descriptor stays
	 * open for the caller. The result is 0 when no dongle is found or openDevice returns null.
	 */
	public static int getDeviceFd() {
		LogUtil.debug(TAG, "getDeviceFd start>>>");
		int fd;
		UsbDevice device = getCamUsbDevice();
		if (device == null) {
			fd = 0;
			LogUtil.error(TAG, "getDeviceFd device is null");
		} else {
			UsbDeviceConnection camUsbConnection = mUsbManager.openDevice(device);
			if (camUsbConnection == null) {
				fd = 0;
				LogUtil.error(TAG, "getDeviceFd claimInterface error");
			} else {
				fd = camUsbConnection.getFileDescriptor();
				LogUtil.debug(TAG, "getDeviceFd fd = " + fd);
				LogUtil.debug(TAG, "getDeviceFd end<<<");
			}
		}

		return fd;
	}

	/**
	 * Takes the product id first, then the vendor id, which is the reverse of the constant order
	 * above.
	 */
	public static boolean checkCamUsb(int pId, int vId) {
		return CAM_USB_PID == pId && CAM_USB_VID == vId;
	}

	public static void setThreadDelayTimes(int times) {
		delayTimes = times;
	}

	/**
	 * Unlike the overload below, this keeps the value until it is set again.
	 */
	public static void setDetachTimeOut(int timeout) {
		LogUtil.error(TAG, "setDetachTimeOut timeout=" + timeout);
		deviceDetachTimeOut = timeout;
	}

	/**
	 * With autoClear a one-shot Timer sets the timeout back to 0 after timeout + 5000 ms, e.g.
	 * 8000 is cleared after 13000 ms. Cancelling the Timer ends its background thread.
	 */
	public static void setDetachTimeOut(int timeout, boolean autoClear) {
		LogUtil.error(TAG, "setDetachTimeOut timeout=" + timeout);
		deviceDetachTimeOut = timeout;
		if (autoClear) {
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					deviceDetachTimeOut = 0;
					timer.cancel();
				}
			};
			timer.schedule(task, deviceDetachTimeOut + 5000);
		}
	}

	public static int getDetachTimeOut() {
		return deviceDetachTimeOut;
	}

	/**
	 * True as soon as any listed device matches the CAM ids. False when the manager is null or the
	 * device list is empty.
	 */
	public static boolean isAttached() {
		boolean result = false;
		if (mUsbManager == null) {
			LogUtil.error(TAG, "isAttached mUsbManager == null");
		} else {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			if (deviceList != null && deviceList.size() == 0) {
				LogUtil.error(TAG, "isAttached No cam usb device found!");
			} else {
				Iterator<UsbDevice> iterator = deviceList.values().iterator();
				while (iterator.hasNext()) {
					UsbDevice device = iterator.next();
					if (checkCamUsb(device.getProductId(), device.getVendorId())) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the first matching device in the map's iteration order, or null when nothing
	 * matches.
	 */
	public static UsbDevice getCamUsbDevice() {
		UsbDevice device;
		LogUtil.debug(TAG, "camUsbDevice start>>>");
		if (mUsbManager == null) {
			device = null;
			LogUtil.error(TAG, "camUsbDevice mUsbManager == null");
		} else {
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
			if (deviceList != null && deviceList.size() == 0) {
				device = null;
				LogUtil.error(TAG, "camUsbDevice No cam usb device found!");
			} else {
				Iterator<UsbDevice> iterator = deviceList.values().iterator();
				while (iterator.hasNext()) {
					device = iterator.next();
					if (checkCamUsb(device.getProductId(), device.getVendorId())) {
						LogUtil.debug(TAG, "camUsbDevice yes!");
						return device;
					}
				}

				LogUtil.debug(TAG, "camUsbDevice fail!");
				LogUtil.debug(TAG, "camUsbDevice end<<<");
				return null;
			}
		}

		return device;
	}

	public static boolean hasPermission(UsbDevice device) {
		boolean result = false;
		if (device == null || mUsbManager == null) {
			LogUtil.error(TAG, "hasPermission device == null || mUsbManager == null");
		} else {
			if (mUsbManager.hasPermission(device)) {
				result = true;
				LogUtil.debug(TAG, "hasPermission yes!");
			}
		}

		return result;
	}

	/**
	 * Once set, this field is never cleared here, so further calls to startReadInfoThread only log
	 * and start no second thread.
	 */
	private static Thread readInfoThread;

	public static void startReadInfoThread() {
		LogUtil.trace(TAG, "startReadInfoThread start>>>");
		if (readInfoThread != null) {
			LogUtil.error(TAG, "readInfoThread already started!");
		} else {
			readInfoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean deviceInfoOk, ciInfoOk, hardwareInfoOk;
					// Each round reads hardware info first, then device info, then CI info, and
					// only while the dongle is attached.
					while (true) {
						LogUtil.trace(TAG, "startReadInfoThread in readInfoThread");
						try {
							if (isAttached()) {
								hardwareInfoOk = readHardwareInfo();
								deviceInfoOk = readDeviceInfo();
								ciInfoOk = readCIInfo();

								// When every read succeeds the next round comes after the long
								// wait; when any read fails it comes after the short wait.
								if (deviceInfoOk && ciInfoOk && hardwareInfoOk) {
									delayTimes = 10;
								} else {
									delayTimes = 3;
								}
							} else {
								delayTimes = 10;
								LogUtil.trace(TAG, "startReadInfoThread dongle detached");
							}

							// Pre-decrement: if another thread sets delayTimes to 0, the next
							// check sees -1, so the wait ends within a second.
							while (--delayTimes > 0) {
								Thread.sleep(1000);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
							LogUtil.error(TAG, "readInfoThread InterruptedException!");
							break;
						}
					}
				}
			}, "readInfoThread");
			readInfoThread.start();
			LogUtil.trace(TAG, "startReadInfoThread end<<<");
		}
	}

	/**
	 * Makes up to 5 tries, 1.5 s apart, while attached. Each value is fetched only while still
	 * empty, so one found in an earlier try or round is kept. Returns true once both the id and
	 * the type are non-empty.
	 */
	private static boolean readDeviceInfo() {
		LogUtil.trace(TAG, "readDeviceInfo start>>>");
		boolean result = false;
		int tryCount = 5;
		while (isAttached() && tryCount > 0) {
			tryCount--;

			if (StrUtil.isNullOrEmpty(deviceId)) {
				deviceId = DVBAdapter.getInstance().GetDeviceId();
			}
			if (StrUtil.isNullOrEmpty(deviceType)) {
				deviceType = DVBAdapter.getInstance().GetDeviceType();
			}

			if (!StrUtil.isNullOrEmpty(deviceId) && !StrUtil.isNullOrEmpty(deviceType)) {
				LogUtil.debug(TAG, "readDeviceInfo tryCount=" + tryCount + " deviceId=" + deviceId + " deviceType="
						+ deviceType);
				return true;
			} else {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil.trace(TAG, "readDeviceInfo InterruptedException");
				}
			}
		}
		LogUtil.trace(TAG, "readDeviceInfo end<<<");
		return result;
	}

	/**
	 * Makes up to 40 tries, 200 ms apart, about 8 s in all. Every try overwrites hardwareInfo,
	 * even with an empty result.
	 */
	private static boolean readHardwareInfo() {
		boolean result = false;
		LogUtil.trace(TAG, "readHardwareInfo start>>>");
		int tryCount = 40;
		while (isAttached() && tryCount > 0) {
			tryCount--;

			hardwareInfo = CIMenu.get_dongle_hw();
			// tuner type is only derived from the dongle when the source type is unknown
			if (Configs.DVB_SOURCE_TYPE == AppData.DVB_SOURCE_ALL) {
				LogUtil.trace(TAG, "hardwareInfo=" + hardwareInfo);
				if (hardwareInfo != null && hardwareInfo.length() > 0) {
					// Upper-casing makes the check case-insensitive: "dtmb:y" gives tunerType 0,
					// and any other non-empty info gives 1.
					if (hardwareInfo.toUpperCase(Locale.getDefault()).contains("DTMB:Y")) {
						tunerType = 0;
					} else {
						tunerType = 1;
					}
				} else {
					tunerType = -1;
				}
			}

			if (!StrUtil.isNullOrEmpty(hardwareInfo)) {
				LogUtil.debug(TAG, "readHardwareInfo hardwareInfo=" + hardwareInfo);
				return true;
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil.trace(TAG, "readDeviceInfo InterruptedException");
				}
			}
		}
		LogUtil.trace(TAG, "readHardwareInfo end<<<");
		return result;
	}

	/**
	 * 通过dongle硬件信息中的DT_check字段判断dongle是否支持DT检测
	 *
	 * @return 支持DT检测返回True 否则返回false
	 */
	public static boolean isDTCheck() {
		boolean result = false;
		LogUtil.trace(TAG, "isDTCheckYes start>>>");
		String info = hardwareInfo;
		if (StrUtil.isNullOrEmpty(info)) {
			LogUtil.error(TAG, "isDTCheckYes hardwareInfo is null");
		} else {
			String[] dongleArray = info.split("##");
			for (int i = 0; i < dongleArray.length; i++) {
				if (dongleArray[i].contains("DT_check")) {
					// The text after the first ":" is trimmed and compared case-insensitively, so
					// "DT_check: y" yields true. Only the first DT_check field counts.
					String[] array = dongleArray[i].split(":");
					if (array[1] != null && array[1].trim().toUpperCase(Locale.getDefault()).equals("Y")) {
						LogUtil.debug(TAG, "isDTCheckYes:true");
						result = true;
					}
					break;
				}
			}
			LogUtil.trace(TAG, "isDTCheckYes end<<<");
		}
		return result;
	}

	/**
	 * 从硬件信息的hardware字段中取出硬件版本
	 */
	public static String getHardwareVersion() {
		LogUtil.trace(TAG, "hardwareVersion start>>>");
		String hardwareVersion;
		String info = hardwareInfo;
		if (StrUtil.isNullOrEmpty(info)) {
			hardwareVersion = "";
			LogUtil.error(TAG, "hardwareVersion hardwareInfo is null");
		} else {
			hardwareVersion = "";
			String[] dongleArray = info.split("##");
			for (int i = 0; i < dongleArray.length; i++) {
				if (dongleArray[i].contains(HARDWARE_LABEL)) {
					// Takes the text between the first and second ":", trimmed; "hardware: 5.6.7"
					// gives "5.6.7". Without a hardware field the result stays "".
					String[] array = dongleArray[i].split(":");
					hardwareVersion = array[1].trim();
					LogUtil.debug(TAG, "hardwareVersion:" + hardwareVersion);
					break;
				}
			}
			LogUtil.trace(TAG, "hardwareVersion end<<<");
		}
		return hardwareVersion;
	}

	/**
	 * Makes up to 5 tries while attached. An empty reply waits 1.5 s and a card-error reply waits
	 * 1 s. The first other reply is cached and the method returns true.
	 */
	private static boolean readCIInfo() {
		boolean result = false;
		LogUtil.debug(TAG, "readCIInfo start>>>");
		int tryCount = 5;
		while (isAttached() && tryCount > 0) {
			tryCount--;

			String tmpciInfo = CIMenu.cisas_get_info();
			LogUtil.trace(TAG, "tmpciInfo=" + tmpciInfo);
			try {
				if (StrUtil.isNullOrEmpty(tmpciInfo)) {
					Thread.sleep(1500);
					LogUtil.debug(TAG, "Wait 1500ms to read camCIInfo");
				} else if (tmpciInfo.contains(SM_INSTALLED_WRONG) || tmpciInfo.contains(SM_INVALIDE_SMARTCARD)
						|| tmpciInfo.contains(SM_NO_SMARTCARD)) {
					LogUtil.trace(TAG, "no card id tmpciInfo=" + tmpciInfo);
					Thread.sleep(1000);
				} else {
					camCIInfo = tmpciInfo;
					return true;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil.error(TAG, "camCIInfo InterruptedException");
			}

		}

		// When the tries run out or the dongle detaches, the last reply is stored anyway, so the
		// smart-card predicates can see error states; the method still returns false.
		camCIInfo = CIMenu.cisas_get_info();
		LogUtil.debug(TAG, "readCIInfo end<<< camCIInfo=" + camCIInfo);

		return result;
	}

	/**
	 * False when the info is missing, holds any error marker or the placeholder text, or has fewer
	 * than three "##" fields. For example "a##b" has no card-id field, the field getSmartCardId
	 * reads.
	 */
	public static boolean isSmartCardInstallOk() {
		boolean result = false;
		if (StrUtil.isNullOrEmpty(camCIInfo)) {
			LogUtil.error(TAG, "isSmartCardInstallOk camCIInfo is null");
		} else {
			if (camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_NO_SMARTCARD_OLD)
					|| camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_NO_SMARTCARD)
					|| camCIInfo.split("##").length < 3 || camCIInfo.contains("暂无信息")
					|| camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_INSTALLED_WRONG)
					|| camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_NO_SMARTCARD)
					|| camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_INVALIDE_SMARTCARD)) {
				LogUtil.trace(TAG, "isSmartCardInstallOk is false");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Case-insensitive substring test on the cached CI info; false when nothing is cached.
	 */
	public static boolean isSmartCardInstallWrong() {
		LogUtil.debug(TAG, "isSmartCardInstallWrong start>>>");
		boolean result;
		if (!StrUtil.isNullOrEmpty(camCIInfo)
				&& camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_INSTALLED_WRONG)) {
			result = true;
			LogUtil.trace(TAG, "isSmartCardInstallWrong " + SM_INSTALLED_WRONG);
		} else {
			result = false;
		}
		LogUtil.debug(TAG, "isSmartCardInstallWrong end<<<");

		return result;
	}

	/**
	 * 是否未插入智能卡
	 */
	public static boolean isSmartCardNotInstalled() {
		LogUtil.debug(TAG, "isNoSmartCardInstalled start>>>");
		boolean result;
		// Matches "no_smartcard" with an underscore, whereas isNoSmartCard matches "no smart" with
		// a space; neither string contains the other.
		if (!StrUtil.isNullOrEmpty(camCIInfo) && camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_NO_SMARTCARD)) {
			result = true;
			LogUtil.trace(TAG, "isNoSmartCardInstalled no smartcard");
		} else {
			result = false;
		}
		LogUtil.debug(TAG, "isNoSmartCardInstalled end<<<");

		return result;
	}

	public static boolean isSmartCardInvalid() {
		LogUtil.debug(TAG, "isSmartCardInvalid start>>>");
		boolean result;
		if (!StrUtil.isNullOrEmpty(camCIInfo)
				&& camCIInfo.toLowerCase(Locale.getDefault()).contains(SM_INVALIDE_SMARTCARD)) {
			result = true;
			LogUtil.trace(TAG, "isSmartCardInvalid " + SM_INSTALLED_WRONG);
		} else {
			result = false;
		}
		LogUtil.debug(TAG, "isSmartCardInvalid end<<<");

		return result;
	}

	public static boolean isNoSmartCard() {
		LogUtil.debug(TAG, "isNoSmartCard start>>>");
		boolean result;
		if (!StrUtil.isNullOrEmpty(camCIInfo)
				&& camCIInfo.toLowerCase(Locale.getDefault()).contains("no smart")) {
			result = true;
			LogUtil.trace(TAG, "isNoSmartCard no smart card");
		} else {
			result = false;
		}
		LogUtil.debug(TAG, "isNoSmartCard end<<<");

		return result;
	}

	/**
	 * 获取狸猫设备序列号
	 */
	public static String getDeviceSerialNum() {
		return getDeviceId();
	}

	/**
	 * 从dongle回传的CI信息中取出以##分隔的第二段作为软件版本
	 */
	public static String getFirmwareVersion() {
		// For example "x##1.2##ABC" gives "1.2"; with fewer than two fields, or an empty second
		// field, the result is "".
		String result;
		if (!StrUtil.isNullOrEmpty(camCIInfo)) {
			String[] ciInfoStr = camCIInfo.split("##");
			if (ciInfoStr.length >= 2 && !StrUtil.isNullOrEmpty(ciInfoStr[1])) {
				result = ciInfoStr[1];
				LogUtil.trace(TAG, "firmwareVersion=" + ciInfoStr[1]);
			} else {
				result = "";
			}
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * 从dongle回传的CI信息中取出以##分隔的第三段作为cas卡id
	 */
	public static String getSmartCardId() {
		// For "x##1.2##ABC" this gives "ABC"; with fewer than three fields, or an empty third
		// field, the result is "".
		String smartCardId;
		String ciInfo = camCIInfo;
		if (!StrUtil.isNullOrEmpty(ciInfo)) {
			String[] ciInfoStr = ciInfo.split("##");
			if (ciInfoStr.length >= 3 && !StrUtil.isNullOrEmpty(ciInfoStr[2])) {
				smartCardId = ciInfoStr[2];
				LogUtil.trace(TAG, "smartCardId" + ciInfoStr[2]);
			} else {
				smartCardId = "";
			}
		} else {
			smartCardId = "";
		}

		return smartCardId;
	}

	public static void resetCamUsb() {
		LogUtil.debug(TAG, "resetCamUsb start>>>");
		// When no dongle is attached this passes null, and resetUsbDevice only logs.
		UsbDevice device = getCamUsbDevice();
		resetUsbDevice(device);
		LogUtil.debug(TAG, "resetCamUsb end<<<");
	}

	public static void resetUsbDevice(UsbDevice device) {
		LogUtil.debug(TAG, "resetUsbDevice start>>>");
		LogUtil.debug(TAG, "resetUsbDevice~~~resetStatus=" + getResetStatus());
		if (device == null) {
			LogUtil.error(TAG, "resetUsbDevice device is null");
		} else {
			UsbDeviceConnection camUsbConnection = mUsbManager.openDevice(device);
			if (camUsbConnection == null) {
				LogUtil.error(TAG, "resetUsbDevice camUsbConnection is null");
			} else {
				// The broadcast and the RESETTING status come before the transfer, so listeners
				// learn of the reset before the dongle drops off the bus.
				sendBroadCast(context, "ICAST_DONGLE_IS_RESETTING");
				setResetStatus(RESETTING);
				LogUtil.debug(TAG, "reset >>>");
				// vendor request 0xa0 asks the dongle to reset itself
				camUsbConnection.controlTransfer(0x40, 0xa0, 0, 0, null, 0, 100);
				LogUtil.debug(TAG, "reset <<<");
				LogUtil.debug(TAG, "resetUsbDevice end<<<");

				camUsbConnection.close();
			}
		}
	}

	public static int getResetStatus() {
		return resetStatus;
	}

	public static void setResetStatus(int status) {
		resetStatus = status;
	}

	/**
	 * 前端CI回调状态 0：读卡失败 1：读卡成功
	 */
	public static void setSmartCardStatus(int status) {
		LogUtil.debug(TAG, "setSmartCardStatus status=" + status);
		// Clearing the cache makes the read thread fetch the CI info again. On status 1,
		// delayTimes 0 ends the thread's current wait, and an 8 s detach timeout is set that
		// clears itself 13 s later.
		camCIInfo = "";
		if (status == 1) {
			delayTimes = 0;
			setDetachTimeOut(8 * 1000, true);
		} else {
			camCIInfo = "";
		}
	}

	public static void releaseDevice(){
		LogUtil.debug(TAG, "releaseDevice");
		// Resets the caches to "" and tunerType to unknown; resetStatus and the read thread are
		// left as they are.
		tunerType = -1;
		deviceId = "";
		deviceType = "";
		camCIInfo = "";
		hardwareInfo = "";
	}

	public static void requestPermission(UsbDevice device, PendingIntent intent){
		// The user's answer arrives later through the given PendingIntent, not as a return value.
		mUsbManager.requestPermission(device, intent);
	}

	/**
	 * 发送广播
	 **/
	public static void sendBroadCast(Context context, String broadcastName) {
		// Receivers match on this action and read "sender" and "cmd"; cmd carries the name passed
		// in, e.g. "ICAST_DONGLE_IS_RESETTING" from resetUsbDevice.
		Intent clientIntent = new Intent("com.vellatro.livevideo.icast.host");
		clientIntent.putExtra("sender", "icast");
		clientIntent.putExtra("cmd", broadcastName);
		context.sendBroadcast(clientIntent);
	}
}
