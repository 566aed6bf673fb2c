/*
 * Checks for a newer app build, downloads it and later hands the stored file to the system
 * installer. startThread runs a background check that fetches upgrade details either from a JSON
 * string kept in shared preferences (when Configurations.APK_DID is 9 or 14) or from a server
 * request. It then compares versions and, if a download is needed, starts UpgradeDownLoad on a
 * second thread. The singleton's upgradeInfo field carries the fetched details between these
 * steps, and storeLastestAPKInfo writes them to shared preferences. getUpgradeType and the install
 * path read those stored keys rather than upgradeInfo. sendMessage posts to a Handler that, on
 * UPGRADE_INSTALL_OK, launches the installer and then exits or releases the passed activity.
 */
package com.vellatro.livevideo.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.Configurations;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.net.GetAPKInfo;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpgradeThread {

	static final String TAG = UpgradeThread.class.getSimpleName();

	private static UpgradeThread upgradeThread = null;

	/**
	 * Compared with Configurations.UPGRADE_TYPE; when they match, no download starts and
	 * getUpgradeType reports 3.
	 */
	private static final int THIRD_PARTY = 1;
	/**
	 * Compared with the stored "upgrade_method", which is 1 only when the fetched force flag is
	 * "Y".
	 */
	private static final int FORCE_UPDATE = 1;

	/**
	 * Only UPGRADE_INSTALL_OK is acted on by the handler; UPGRADE_INSTALL_CANCEL reaches its
	 * default branch and is ignored.
	 */
	public static final int UPGRADE_INSTALL_OK = 8;
	public static final int UPGRADE_INSTALL_CANCEL = 9;

	/**
	 * Replaced by each checkUpgradeInfo call with the fetch result, which may be null; the getters
	 * below guard against that.
	 */
	private UpgradeInfo upgradeInfo = new UpgradeInfo();

	/**
	 * The first call also builds the handler field, so the handler binds to the Looper of
	 * whichever thread calls this first.
	 */
	public static synchronized UpgradeThread getInstance() {
		if (upgradeThread == null) {
			synchronized (UpgradeThread.class) {
				if (upgradeThread == null) {
					upgradeThread = new UpgradeThread();
				}
			}
		}

		return upgradeThread;
	}

	/**
	 * The check can do a network request and shell commands, so it runs on a new thread instead of
	 * the caller's.
	 */
	public void startThread() {
		Thread mt = new Thread(new Runnable() {
			@Override
			public void run() {
				if (false == checkUpgradeInfo()) {
					LogUtil.trace(TAG, "---do not have the newest version to download----");
				} else {
					// The directory is only prepared after the check says a download is needed; a
					// null path means a chmod failed.
					String downLoadPath = getDownloadPath();
					if (StrUtil.isNullOrEmpty(downLoadPath)) {
						LogUtil.trace(TAG, "update downLoadPath is null");
					} else {
						if (!StrUtil.isNullOrEmpty(upgradeInfo.downloadLink) && !StrUtil.isNullOrEmpty(downLoadPath)) {
							// The download runs on its own thread, so this thread ends right after
							// starting it.
							UpgradeDownLoad upgradeDownLoad = new UpgradeDownLoad(upgradeInfo.downloadLink, downLoadPath);
							Thread pt = new Thread(upgradeDownLoad);
							pt.start();
						} else {
							LogUtil.trace(TAG, "upgradeInfo.downloadLink = " + upgradeInfo.downloadLink + " downLoadPath = " + downLoadPath);
						}
					}
				}
			}
		});

		mt.setName("upgradeThread");
		mt.setPriority(Thread.MAX_PRIORITY);
		mt.start();
	}

	private boolean checkUpgradeInfo() {
		boolean isNeedDownLoad = true;
		if (Configurations.APK_DID == 9 || Configurations.APK_DID == 14) {

			LogUtil.trace(TAG, "checkUpdate is in and it is Haier Update");
			upgradeInfo = getHaierUpgradeInfo();
		} else {
			LogUtil.trace(TAG, "checkUpdate is in and it is not Haier Update");
			upgradeInfo = getCommonUpgradeInfo();
		}

		if (null == upgradeInfo) {
			isNeedDownLoad = false;
			LogUtil.error(TAG, "Failed to upgradeDownLoad the upgradeThread information!");
		} else if (THIRD_PARTY == Configurations.UPGRADE_TYPE) {
			isNeedDownLoad = false;
			LogUtil.trace(TAG, "third party upgradeThread!");
			// Records the new version with an empty file path, so installApk later finds no file
			// while getUpgradeType can still report 3.
			storeLastestAPKInfo("");
		} else { // determine whether the file has already been downloaded
			String fileLocated = StrUtil.getShareStringValue("file_located", "");
			String downloadedVersion = StrUtil.getShareStringValue("downloaded_version", "0.0.0.0");
			String currentVersion = StrUtil.getCurrentVersionName();
			LogUtil.trace(TAG, "checkLoaded downloadedVersion:" + downloadedVersion);

			File apkfile = new File(fileLocated);
			if (upgradeInfo.newVersion.getVersion().compareToIgnoreCase(downloadedVersion) == 0) {
				if (!StrUtil.isNullOrEmpty(fileLocated) && apkfile.exists()) {
					isNeedDownLoad = false;

					LogUtil.trace(TAG, "apk download is ok");
				}
			} else if (upgradeInfo.newVersion.compareTo(new UpgradeVersion(currentVersion)) <= 0) {
				isNeedDownLoad = false;
				LogUtil.trace(TAG, "the new version not higher than current version");
			}

			if (isNeedDownLoad) {
				LogUtil.error(TAG, "newest version have not downloaded!");
			}
		}

		return isNeedDownLoad;
	}

	/**
	 * Parses the preference "UPDATE_ICAST": a top-level "url" and an "update_info" object with
	 * "version", "s", "md5", "log" and "type". A missing key makes getString throw, so the method
	 * returns null.
	 */
	private UpgradeInfo getHaierUpgradeInfo() {
		UpgradeInfo result = null;
		String param = StrUtil.getShareStringValue("UPDATE_ICAST", "");
		if (StrUtil.isNullOrEmpty(param)) {
			LogUtil.error(TAG, "param is null or empty");
		} else {
			try {
				JSONObject jsObjParam = new JSONObject(param);
				JSONObject updateInfo = jsObjParam.getJSONObject("update_info");
				UpgradeVersion newVersion;
				if (!StrUtil.isNullOrEmpty(updateInfo.getString("version"))) {
					newVersion = new UpgradeVersion(updateInfo.getString("version").trim());
				} else {
					LogUtil.trace(TAG, "updateInfo.getString(\"version\") is null");
					newVersion = new UpgradeVersion("0.0.0.0");
				}

				UpgradeVersion currentVersion = new UpgradeVersion(StrUtil.getCurrentVersionName());

				LogUtil.trace(TAG, "version:" + newVersion.getVersion());
				LogUtil.trace(TAG, "versionName:" + currentVersion.getVersion());
				LogUtil.trace(TAG, "Haier update has new and jsonObjectParam is:" + jsObjParam.toString());

				if (null == upgradeInfo) {
					LogUtil.trace(TAG, "jsonObjectUpdateInfo updateInfo is null");
					upgradeInfo = new UpgradeInfo();
				}
				// When the current version is not lower, the fields are left as they were and the
				// same object is still returned.
				if (currentVersion.compareTo(newVersion) < 0) {
					LogUtil.trace(TAG, "Haier update has new version");
					upgradeInfo.state = updateInfo.getString("s");
					upgradeInfo.downloadLink = jsObjParam.getString("url");
					LogUtil.trace(TAG, "upgradeInfo.downloadAppLink:" + upgradeInfo.downloadLink);
					upgradeInfo.md5Value = updateInfo.getString("md5");
					upgradeInfo.newVersion = newVersion;
					upgradeInfo.description = updateInfo.getString("log");
					upgradeInfo.curVersion = currentVersion;
					if (!StrUtil.isNullOrEmpty(updateInfo.getString("type"))) {
						// A trimmed "Y" in any case gives 1, which matches FORCE_UPDATE; any other
						// value gives 0.
						upgradeInfo.upgradeMethod = updateInfo.getString("type").trim()
								.compareToIgnoreCase("Y") == 0 ? 1 : 0;
					} else {
						upgradeInfo.upgradeMethod = 0;
					}
				}
				result = upgradeInfo;
			} catch (JSONException e) {
				LogUtil.error(TAG, "checkHaierVersion has exception");
				e.printStackTrace();
			}
		}

		return result;
	}

	private UpgradeInfo getCommonUpgradeInfo() {
		UpgradeInfo result = null;
		// Passes a wait of 60 * 1000 ms; an empty result skips the request and returns null.
		String apik = AuthUtil.getApikWait(60 * 1000);
		if (StrUtil.isNullOrEmpty(apik)) {
			LogUtil.trace(TAG, "apik is null");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.clear();
			params.put("apik", apik);
			params.put("did", Integer.toString(Configurations.APK_DID));
			params.put("tid", Integer.toString(Configurations.APK_TID));
			LogUtil.trace(TAG, "params = " + params.toString());

			SyncHttpMannager syncHttp = new SyncHttpMannager();
			// The reply is turned into a key/value map; keys read below are "s", "u", "v", "f",
			// "md5" and "d".
			String reString = syncHttp.doSyncGetJson(HttpUrl.getUrl(4), params);
			HashMap<String, String> webAPKInfo = GetAPKInfo.parseAPKInfo(reString);
			if (null == webAPKInfo) {
				LogUtil.trace(TAG, "webAPKInfo is null");
			} else {
				LogUtil.trace(TAG, "webAPKInfo:" + webAPKInfo.toString());
				// Any state other than "T" leaves the result null, so checkUpgradeInfo reports
				// that no download is needed.
				if (webAPKInfo.get("s").compareTo("T") != 0) {
					LogUtil.trace(TAG, "webAPKInfo get T");
				} else {
					if (null == upgradeInfo) {
						LogUtil.trace(TAG, "getCommonUpgradeInfo upgradeInfo is null");
						upgradeInfo = new UpgradeInfo();
					}
					String curentVersionName = StrUtil.getCurrentVersionName();
					upgradeInfo.state = webAPKInfo.get("s");
					upgradeInfo.downloadLink = webAPKInfo.get("u");

					if (!StrUtil.isNullOrEmpty(webAPKInfo.get("v"))) {
						LogUtil.trace(TAG, "webAPKInfo.get(\"v\") is null");
						upgradeInfo.newVersion = new UpgradeVersion(webAPKInfo.get("v"));
					} else {
						upgradeInfo.newVersion = new UpgradeVersion("0.0.0.0");
					}

					if (!StrUtil.isNullOrEmpty(webAPKInfo.get("f"))) {
						LogUtil.trace(TAG, "webAPKInfo.get(\"f\") is null");
						// As in the other source, "Y" in any case makes the upgrade forced (1);
						// for example "y" also gives 1.
						upgradeInfo.upgradeMethod = webAPKInfo.get("f").compareToIgnoreCase("Y") == 0 ? 1 : 0;
					} else {
						upgradeInfo.upgradeMethod = 0;
					}

					upgradeInfo.md5Value = webAPKInfo.get("md5");
					upgradeInfo.description = webAPKInfo.get("d");

					upgradeInfo.curVersion = new UpgradeVersion(curentVersionName);

					LogUtil.trace(TAG, "UpgradeInfo upgradeMethod = " + upgradeInfo.upgradeMethod);
					LogUtil.trace(TAG, "UpgradeInfo description = " + upgradeInfo.description);
					LogUtil.trace(TAG, "UpgradeInfo newVersion = " + upgradeInfo.newVersion.getVersion());
					LogUtil.trace(TAG, "UpgradeInfo curVersion = " + upgradeInfo.curVersion.getVersion());
					LogUtil.trace(TAG, "UpgradeInfo downloadLink = " + upgradeInfo.downloadLink);

					result = upgradeInfo;
				}
			}
		}

		return result;
	}

	/**
	 * Installs first and then acts on the activity, so the installer intent is already sent before
	 * the activity exits or releases its resources.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPGRADE_INSTALL_OK:
				LogUtil.trace(TAG, "APP_INSTALL ING");
				installApk();
				installOK(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * msg.obj must be an Activity that also implements ILiveVideo, or the casts below throw. A
	 * stored method of 1 exits the app; anything else only releases resources.
	 */
	private void installOK(Object object) {
		if (object == null) {
			LogUtil.trace(TAG, "object is null");
		} else {
			Activity activity = (Activity) object;
			int updateMethod = StrUtil.getShareIntValue("upgrade_method", 0);
			LogUtil.trace(TAG, "handleMessage updateMethod:" + updateMethod);

			if (FORCE_UPDATE == updateMethod) {// kill process
				LogUtil.trace(TAG, "FORCE_UPGRADE is in handleMessage in kill process");
				if (null != activity) {
					((ILiveVideo) activity).exitApk(true);
				}
			} else {
				LogUtil.debug(TAG, "It is not FORCE_UPGRADE activity" + activity);
				if (null != activity) {
					((ILiveVideo) activity).releaseResource();
				}
			}
		}
	}

	/**
	 * Returns a directory ending in "/", or null when a chmod fails. For DID 9 or 14 it creates
	 * "<package dir>/update" with a single-level mkdir and ignores the chmod result. Otherwise
	 * both the package dir and getFilesDir must chmod successfully. For example, files dir
	 * "/x/files" gives "/x/files/".
	 */
	@SuppressLint("SdCardPath")
	private String getDownloadPath() {
		String dir;
		String result = null;
		if (Configurations.APK_DID == 9 || Configurations.APK_DID == 14) {
			dir = "/data/data/" + LiveVideoApplication.getInstance().getPackageName().toString().trim() + "/update";
			LogUtil.trace(TAG, "package name:" + LiveVideoApplication.getInstance().getPackageName().toString().trim());

			File destDir = new File(dir);
			if (!destDir.exists()) {
				LogUtil.trace(TAG, "destDir is not exists");
				destDir.mkdir();
			}

			String command = "chmod 755 " + dir;
			StrUtil.excuteCommand(command);
		} else {
			{
				dir = "/data/data/" + LiveVideoApplication.getInstance().getPackageName().toString().trim();
				LogUtil.trace(TAG, "getDownloadPath downloadDir:" + dir);
				String command = "chmod 755 " + dir;
				if (false == StrUtil.excuteCommand(command)) {
					// On a failed chmod the app log is mailed before returning null, which stops
					// the download in startThread.
					LogUtil.sendAppLogByMail();
					return result;
				}

				dir = LiveVideoApplication.getInstance().getApplicationContext().getFilesDir().getPath();
				command = "chmod 755 " + dir;
				if (false == StrUtil.excuteCommand(command)) {
					LogUtil.sendAppLogByMail();
					return result;
				}
			}
		}

		dir = dir + "/";
		LogUtil.trace(TAG, "dir:" + dir);
		result = dir;

		return result;
	}

	/**
	 * Reads the path saved under "file_located"; an empty path or a missing file means no
	 * installer is launched.
	 */
	private void installApk() {
		String filePath = StrUtil.getShareStringValue("file_located", "");
		if (StrUtil.isNullOrEmpty(filePath)) {
			LogUtil.trace(TAG, "filePath is null");
		} else {
			File apkfile = new File(filePath);
			if (!apkfile.exists()) {
				LogUtil.error(TAG, "nativeAppInstall file no exists!");
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String command = "chmod 644 " + apkfile.toString();
				StrUtil.excuteCommand(command);

				intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
				// application context, not from an Activity.
				LiveVideoApplication.getInstance().startActivity(intent);
			}
		}
	}

	/**
	 * Writes the four keys that checkUpgradeInfo, getUpgradeType, installApk and installOK read
	 * back. Nothing is written when no version was fetched.
	 */
	public void storeLastestAPKInfo(String fileLocated) {
		if (null != upgradeInfo && null != upgradeInfo.newVersion) {
			LogUtil.trace(TAG, "storeLastestAPKInfo info:" + upgradeInfo.newVersion.getVersion());
			StrUtil.putShareStringValue("downloaded_version", upgradeInfo.newVersion.getVersion());
			StrUtil.putShareStringValue("file_located", fileLocated);
			StrUtil.putShareStringValue("apk_description", upgradeInfo.description);
			StrUtil.putShareIntValue("upgrade_method", upgradeInfo.upgradeMethod);
		} else {
			LogUtil.trace(TAG, "storeLastestAPKInfo upgradeInfo is null");
		}
	}

	public int getUpgradeType() {
		// 0: no update, 1: new version, 2: forced new version, 3: third party
		int result = 0;

		UpgradeVersion curVersion = new UpgradeVersion(StrUtil.getCurrentVersionName());
		UpgradeVersion newVersion = new UpgradeVersion(StrUtil.getShareStringValue("downloaded_version", "0.0.0.0"));
		int updateMethod = StrUtil.getShareIntValue("upgrade_method", 0);

		LogUtil.trace(TAG, "getUpgradeType getUpdateInfo curVersion" + curVersion.getVersion());
		LogUtil.trace(TAG, "getUpgradeType getUpdateInfo newVersion" + newVersion.getVersion());

		if (curVersion.compareTo(newVersion) < 0) {
			if (THIRD_PARTY == Configurations.UPGRADE_TYPE) {
				LogUtil.trace(TAG, "is thirdparty");
				result = 3;
			} else {
				if (FORCE_UPDATE != updateMethod) {
					LogUtil.trace(TAG, "has new version");
					result = 1;
				} else {
					LogUtil.trace(TAG, "has force new version");
					result = 2;
				}
			}
		}

		return result;
	}

	/**
	 * Null when the last fetch failed.
	 */
	public String getMd5Value() {
		return upgradeInfo != null ? upgradeInfo.md5Value : null;
	}

	public UpgradeVersion getNewVersion() {
		return upgradeInfo != null ? upgradeInfo.newVersion : null;
	}

	/**
	 * The activity travels in msg.obj to installOK; the return value is the Handler's own enqueue
	 * result.
	 */
	public boolean sendMessage(int msgFlag, Activity activity) {
		LogUtil.debug(TAG, "sendMessage is in:" + activity);
		Message msg = new Message();
		msg.obj = activity;
		msg.what = msgFlag;
		return handler.sendMessage(msg);
	}
}
