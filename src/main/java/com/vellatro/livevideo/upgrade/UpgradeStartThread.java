/*
 * Checks for a newer APK, downloads it, checks its hash and installs it, keeping progress in
 * SharedPreferences so that later calls and restarts can resume. update() runs checkUpdate() on a
 * background thread and, when a download is needed, hands the link to an UpgradeDownLoad thread;
 * httpCallback() then checks the downloaded file and records it under "update_apk_info". The UI
 * calls getUpdateInfo() to learn whether an update is pending, and that call also sets the static
 * localFile. It then calls sendMessage() with one of the APP_UPGRADE_* codes, and the handler
 * installs the update, records an ignored version, or only clears the saved state. The singleton,
 * the static lastInfo and localFile, and the lock are shared by the update thread, the download
 * thread and the handler.
 */
package com.vellatro.livevideo.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import com.vellatro.livevideo.utils.GetPackageInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStartThread {
	static final String TAG = UpgradeStartThread.class.getSimpleName();
	/**
	 * Codes placed in Message.what by sendMessage(); APP_UPGRADE_INSTALL_CANCEL has no case of its
	 * own, so it only clears activity and lastInfo.
	 */
	public static final int APP_UPGRADE_INSTALL_OK = 8;
	public static final int APP_UPGRADE_INSTALL_CANCEL = 9;
	public static final int APP_UPGRADE_INSTALL_IGNORE = 10;
	/**
	 * Compared with Configurations.UPGRADE_TYPE; when they match, updates are recorded but never
	 * downloaded or installed here.
	 */
	private static final int THIRD_PARTY = 1;
	/**
	 * Value of UpgradeInfo.upgradeMethod and of the stored "updmethod" when the server flag is
	 * "Y".
	 */
	private static final int FORCE_UPDATE = 1;
	public String oldLocalFile = "";
	/**
	 * Path of a downloaded APK whose hash has been checked; set by checkLoaded() or
	 * getUpdateInfo() and read by the handler at install time.
	 */
	private static String localFile = "";
	/**
	 * Held while getUpgradeInfo() fills in the server info, and in httpCallback() around the hash
	 * comparison and the store.
	 */
	private static Lock lock = new ReentrantLock();
	/**
	 * Result of the latest checkUpdate(); httpCallback() compares the downloaded file's hash
	 * against its md5Val.
	 */
	private UpgradeInfo serviceUpdateInfo;
	/**
	 * Update currently in progress, shared across threads; it is cleared on each failure path and
	 * after each handled message.
	 */
	private static UpgradeInfo lastInfo;
	private static UpgradeStartThread upgradeStartThread = null;
	private UpgradeDownLoad upgradeDownLoad;
	private Activity activity;

	/**
	 * Built with the no-argument Handler constructor during construction, so messages run on the
	 * looper of the thread that first calls getInstance().
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case APP_UPGRADE_INSTALL_OK:
					LogUtil.Logv(TAG, "APP_INSTALL ING");
					// The package waits in shared storage until the user confirms, so its hash is checked again here.
					String md5Val = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE).getString("md5", "");
					if (!StrUtil.isNullOrEmpty(localFile) && md5File(localFile).compareToIgnoreCase(md5Val) == 0) {
						nativeAppInstall(localFile);
					}
					processInstallOk();

					break;
				// Records the offered version so that checkUpdate() and getUpdateInfo() skip it
				// afterwards; the case has no break and falls into default.
				case APP_UPGRADE_INSTALL_IGNORE:
					if (lastInfo != null && lastInfo.newVsn != null) {
						updateIgnoreVersion(lastInfo.newVsn.getVersion());
					}
				default:
					break;
			}

			// Every message clears these, so each sendMessage() call must supply the activity
			// again.
			activity = null;
			lastInfo = null;
		}

	};

	/**
	 * Private so that the single instance comes only from getInstance().
	 */
	private UpgradeStartThread() {
	}

	public static synchronized UpgradeStartThread getInstance() {
		if (upgradeStartThread == null) {
			synchronized (UpgradeStartThread.class) {
				if (upgradeStartThread == null) {
					upgradeStartThread = new UpgradeStartThread();
				}
			}
		}
		return upgradeStartThread;
	}

	/**
	 * Returns the started thread so that callers can join it; the download, if any, runs on a
	 * second thread that this method does not return.
	 */
	public Thread update() {

		Thread thdHandle = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!UpgradeStartThread.this.checkUpdate()) {

					LogUtil.Logv(TAG, "---do not have the latest version to download----");

				} else {
					LogUtil.Logv(TAG, "serviceUpdateInfo start to know:" + String.valueOf(serviceUpdateInfo));

					// Published before the download starts, because httpCallback() stores lastInfo
					// once the hash has been checked.
					lastInfo = null;
					lastInfo = serviceUpdateInfo;

					upgradeDownLoad = new UpgradeDownLoad(lastInfo.downloadAppLink, getDownloadDir());
					upgradeDownLoad.setUpgradeObj(UpgradeStartThread.this);
					LogUtil.Logv(TAG, "--------thread start--------");
					new Thread(upgradeDownLoad, "upgradeDownLoad").start();
				}

			}
		}, "update");

		thdHandle.start();
		return thdHandle;
	}

	/**
	 * Returns true only when a download must start: the server reports state "T" with a link, the
	 * version is not filtered out, the build is not third-party, and checkLoaded() finds no valid
	 * copy on disk.
	 */
	private boolean checkUpdate() {
		boolean updated = false;
		int upgradeType = 0;

		// Platform ids 9 and 14 read update info from shared preferences instead of asking the
		// server.
		if (Configurations.APK_DID == 9 || Configurations.APK_DID == 14) {
			LogUtil.Logv(TAG, "checkUpdate is in and it is Haier Update");
			serviceUpdateInfo = getHaierUpgradeInfo();
		} else {
			LogUtil.Logv(TAG, "checkUpdate is in and it is not Haier Update");

			serviceUpdateInfo = getUpgradeInfo();
		}

		if (serviceUpdateInfo != null) {
			if (serviceUpdateInfo.state.compareTo("T") == 0 && !StrUtil.isNullOrEmpty(serviceUpdateInfo.downloadAppLink)) {
				String ignoreVersionstr = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_ignore_info", Activity.MODE_PRIVATE).getString("version", "0.0.0.0");
				UpgradeVersion ignoreVersion = new UpgradeVersion(ignoreVersionstr);
				upgradeType = serviceUpdateInfo.upgradeMethod;

				if ((FORCE_UPDATE != upgradeType && (serviceUpdateInfo.newVsn.compareTo(serviceUpdateInfo.curVsn) <= 0 || serviceUpdateInfo.newVsn.compareTo(ignoreVersion) == 0)) || (FORCE_UPDATE == upgradeType && serviceUpdateInfo.newVsn.compareTo(serviceUpdateInfo.curVsn) == 0)) {

					LogUtil.Loge(TAG, "Not upgradeStartThread!");
					return updated;
				}
				// Third-party builds only save the info, with an empty file path, so that
				// getUpdateInfo() can report type 3.
				if (isThirdParty()) {
					LogUtil.Logv(TAG, "third party upgradeStartThread!");
					storeLastestAPKInfo(serviceUpdateInfo, "");
					return updated;
				}

				updated = checkLoaded();
			} else {
				LogUtil.Loge(TAG, "upgradeDownLoad error information!");
			}

		} else {
			LogUtil.Loge(TAG, "Failed to upgradeDownLoad the upgradeStartThread information!");
		}
		return updated;
	}

	/**
	 * Returns false, and sets lastInfo and localFile, when the stored version equals the server
	 * version and the stored file exists with the server's hash; otherwise returns true so that a
	 * new download starts.
	 */
	private boolean checkLoaded() {
		boolean result = false;
		String versionLast = getLastestVersion();
		LogUtil.Logv(TAG, "checkLoaded versionLast:" + versionLast);
		LogUtil.Logv(TAG, "checkLoaded newversion:" + serviceUpdateInfo.newVsn.getVersion());
		String fileLocal = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE).getString("file", "0.0.0.0");
		// md5File() returns "0" for a missing path, so a stale or absent entry fails the hash
		// comparison below.
		String md5Val = md5File(fileLocal);

		if (serviceUpdateInfo.newVsn.getVersion().compareToIgnoreCase(versionLast) == 0) {
			File apkfile = new File(fileLocal);
			if (md5Val.compareToIgnoreCase(serviceUpdateInfo.md5Val) == 0 && apkfile.exists()) {
				LogUtil.Logv(TAG, "download is ok");
				LogUtil.Loge(TAG, "file is exists!");

				lastInfo = serviceUpdateInfo;
				localFile = fileLocal;
				return result;
			}
		}
		LogUtil.Loge(TAG, "latest version have not downloaded!");
		return true;
	}

	/**
	 * Returns null when no key is available or the response cannot be parsed. Returns an info with
	 * only state set when the server answers anything other than "T"; checkUpdate() then treats it
	 * as no update.
	 */
	private UpgradeInfo getUpgradeInfo() {
		UpgradeInfo info = null;
		UpgradeInfo upgradeInfo = new UpgradeInfo();
		HashMap<String, String> webAPKInfo;

		Map<String, String> params = new HashMap<String, String>();
		// Waits, up to the bound given here, for an auth key, which is sent with the platform and
		// terminal ids as query parameters.
		String apik = AuthUtil.getApikWait(60000);

		if (StrUtil.isNullOrEmpty(apik)) {
			LogUtil.Logv(TAG, "apik is null");
			return info;
		}

		params.clear();
		params.put("apik", apik);
		params.put("did", Integer.toString(Configurations.APK_DID));
		params.put("tid", Integer.toString(Configurations.APK_TID));

		SyncHttpMannager syncHttp = new SyncHttpMannager();
		String authUrl = HttpUrl.getUrl(4);
		webAPKInfo = GetAPKInfo.parseAPKInfo(syncHttp.doSyncGetJson(authUrl, params));
		if (webAPKInfo != null) {
			LogUtil.Logv(TAG, "webAPKInfo:" + webAPKInfo.toString());
			if (webAPKInfo.get("s").compareTo("T") != 0) {
				upgradeInfo.state = webAPKInfo.get("s");
				LogUtil.Logv(TAG, "webAPKInfo.get()");
				info = upgradeInfo;
			} else {
				lock.lock();
				upgradeInfo.state = webAPKInfo.get("s");
				upgradeInfo.downloadAppLink = webAPKInfo.get("u");
				upgradeInfo.newVsn = new UpgradeVersion(webAPKInfo.get("v"));
				// Any "f" value other than "Y", ignoring case, makes the update optional.
				upgradeInfo.upgradeMethod = (webAPKInfo.get("f").compareToIgnoreCase("Y") == 0) ? FORCE_UPDATE : 0;
				upgradeInfo.md5Val = webAPKInfo.get("md5");
				upgradeInfo.description = webAPKInfo.get("d");
				lock.unlock();

				String versionName = null;
				PackageInfo pinfo = GetPackageInfo.getVersionInfo();
				if (null != pinfo) {
					versionName = pinfo.versionName;
				}
				// versionName stays null when package info is unavailable, and is passed to
				// UpgradeVersion as is.
				upgradeInfo.curVsn = new UpgradeVersion(versionName);

				LogUtil.Logv(TAG, "serviceUpdateInfo getVersion" + webAPKInfo.toString());
				LogUtil.Logv(TAG, "serviceUpdateInfo newVsn" + upgradeInfo.upgradeMethod);
				LogUtil.Logv(TAG, "serviceUpdateInfo description" + upgradeInfo.description);
				LogUtil.Logv(TAG, "serviceUpdateInfo newVsn" + upgradeInfo.newVsn.getVersion());
				LogUtil.Logv(TAG, "serviceUpdateInfo curVsn" + upgradeInfo.curVsn.getVersion());
				LogUtil.Logv(TAG, "serviceUpdateInfo downloadAppLink" + upgradeInfo.downloadAppLink);
				info = upgradeInfo;

			}
		}
		else {
			LogUtil.Logv(TAG, "webAPKInfo is null");
		}

		return info;
	}

	/**
	 * Uses the stored update method, not lastInfo: a forced update makes the activity exit, any
	 * other releases its resources. The activity must implement ILiveVideo.
	 */
	private void processInstallOk() {

		int updateMethod = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE).getInt("updmethod", 0);

		LogUtil.Logv(TAG, "handleMessage updateMethod:" + updateMethod + "lastInfo:" + lastInfo);
		if (FORCE_UPDATE == updateMethod) {
			LogUtil.Logv(TAG, "FORCE_UPGRADE is in handleMessage in kill process");
			if (activity != null) {
				((ILiveVideo) activity).exitApk();
			}
		} else {
			LogUtil.Logd(TAG, "It is not FORCE_UPGRADE activity" + activity);
			if (activity != null) {
				((ILiveVideo) activity).releaseResource();
			}
		}
	}

	/**
	 * Streams the file in 1024-byte blocks through UpgradeMD5Verify. A read error is only logged,
	 * and the digest of whatever was fed so far is still returned.
	 */
	private String md5File(String filePath) {
		String md5Result = "";
		UpgradeMD5Verify upgradeMD5Verify = new UpgradeMD5Verify();
		File file = new File(filePath);

		if (!file.exists()) {
			// This marker makes a missing file fail the comparisons in checkLoaded(), the handler
			// and httpCallback().
			md5Result = "0";
			return md5Result;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(filePath);
			byte[] buf = new byte[1024];
			while (true) {
				int readNum = is.read(buf, 0, 1024);
				if (readNum == -1)
					break;
				upgradeMD5Verify.MD5Update(buf, readNum);
			}
			upgradeMD5Verify.MD5Final();
		} catch (IOException ioe) {
			LogUtil.Logv(TAG, "md5File IOException");
			ioe.printStackTrace();
		} catch (Exception e) {
			LogUtil.Logv(TAG, "md5File Exception");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		md5Result = upgradeMD5Verify.getMd5Val();
		return md5Result;
	}

	/**
	 * Called when a download ends. It checks the file's hash against serviceUpdateInfo and only
	 * then stores lastInfo with the file path, which is what getUpdateInfo() and the handler later
	 * read.
	 */
	public void httpCallback() {

		String md5Val;
		String httpGetFileDir;
		LogUtil.Logv(TAG, "httpCallback in");

		try {
			// A stopped download thread or a zero expected length means there is no usable file,
			// so the update in progress is dropped.
			if ((false == upgradeDownLoad.threadRunning) || (0 == upgradeDownLoad.getExpectLen())) {
				LogUtil.Logv(TAG, "force to stop it or request failed");
				lastInfo = null;
				return;
			}

			httpGetFileDir = upgradeDownLoad.getLocalFile();
			md5Val = md5File(httpGetFileDir);

			lock.lock();
			try {
				// On a mismatch, nothing is stored, so the previously recorded file stays the one
				// getUpdateInfo() reports.
				if (md5Val.compareToIgnoreCase(serviceUpdateInfo.md5Val) != 0) {
					if (lastInfo != null) {
						LogUtil.Logv(TAG, "httpCallback lastInfo:" + lastInfo.toString());
						LogUtil.Logv(TAG, "httpCallback lastInfo.md5Val:" + lastInfo.md5Val);
						LogUtil.Logv(TAG, "lastInfo.md5Val:" + lastInfo.md5Val);
					}
					LogUtil.Loge(TAG, "data corruption md5File:" + md5Val);

					lastInfo = null;
					return;
				}
			} finally {
				lock.unlock();
			}
			lock.lock();
			try {
				storeLastestAPKInfo(lastInfo, httpGetFileDir);
				LogUtil.Logv(TAG, "httpCallback the apk is downloaded");
			} finally {
				lock.unlock();
			}
		} finally {
			LogUtil.Logv(TAG, "UpgradeStartThread.this" + "-finally");
		}
	}

	/**
	 * Platform ids 9 and 14 use an "update" folder under the app's data directory. Other builds
	 * use external storage, or the download cache when external storage is not mounted. The path
	 * always ends with "/".
	 */
	@SuppressLint("SdCardPath")
	private String getDownloadDir() {
		String dir;
		if (Configurations.APK_DID == 9 || Configurations.APK_DID == 14) {
			dir = "/data/data/" + LiveVideoApplication.getInstance().getPackageName().toString().trim() + "/update";
			LogUtil.Logv(TAG, "package name:" + LiveVideoApplication.getInstance().getPackageName().toString().trim());
			File destDir = new File(dir);
			if (!destDir.exists()) {
				LogUtil.Logv(TAG, "destDir is not exists");
				destDir.mkdir();
			}
			// Mode 755 lets other users enter the private folder, since the installer reads the
			// APK by path from outside this app.
			String command = "chmod 755 " + dir;
			excuteCommand(command);
		} else {
			dir = Environment.getExternalStorageDirectory().getPath();
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				dir = Environment.getDownloadCacheDirectory().getPath();
			}

		}
		dir += "/";
		LogUtil.Logv(TAG, "dir:" + dir);

		return dir;
	}

	private void nativeAppInstall(String path) {
		android.content.Intent intent;
		File apkfile = new File(path);

		if (!apkfile.exists()) {
			LogUtil.Loge(TAG, "nativeAppInstall file no exists!");
			return;
		}
		LogUtil.Logv(TAG, "apkfile:" + apkfile);
		intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		// Required because the activity is started from the application context rather than from
		// an Activity.
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

		// Makes the APK readable by other users before the installer opens it.
		String command = "chmod 644 " + apkfile.toString();
		excuteCommand(command);

		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		LiveVideoApplication.getInstance().startActivity(intent);
	}

	/**
	 * Runs a shell command and echoes its standard output; errors are only printed.
	 */
	private void excuteCommand(String command) {
		BufferedReader br;
		Runtime runtime = Runtime.getRuntime();

		try {
			Process process = runtime.exec(command);
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void updateIgnoreVersion(String version) {
		SharedPreferences settings;

		settings = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_ignore_info", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Skips null info or version. Writes every field in one commit; commit() blocks until the
	 * write finishes, so the data is there when httpCallback() or checkUpdate() returns.
	 */
	private void storeLastestAPKInfo(UpgradeInfo info, String localFile) {
		SharedPreferences settings;

		if ((info == null) || (info.newVsn == null)) {
			LogUtil.Logv(TAG, "storeLastestAPKInfo info or info is null");
			return;
		}
		LogUtil.Logv(TAG, "storeLastestAPKInfo info:" + info.newVsn.getVersion());
		settings = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("version", info.newVsn.getVersion());
		editor.putString("desc", info.description);
		editor.putString("file", localFile);
		editor.putString("md5", info.md5Val);
		editor.putInt("updmethod", info.upgradeMethod);
		editor.commit();
	}

	public int getUpdateInfo() {
		int updateType = 0;
		SharedPreferences settings;

		settings = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE);
		PackageInfo pinfo = GetPackageInfo.getVersionInfo();
		UpgradeVersion curVersion = new UpgradeVersion(pinfo.versionName);
		UpgradeVersion newVersion = new UpgradeVersion(settings.getString("version", "0.0.0.0"));
		int updateMethod = settings.getInt("updmethod", 0);

		LogUtil.Logv(TAG, "getUpdateInfo curVersion" + curVersion.getVersion());
		LogUtil.Logv(TAG, "getUpdateInfo newVersion" + newVersion.getVersion());
		String ignoreVerStr = LiveVideoApplication.getInstance().getSharedPreferences("update_apk_ignore_info", Activity.MODE_PRIVATE).getString("version", "0.0.0.0");
		LogUtil.Logv(TAG, "ignoreVerStr : " + ignoreVerStr);
		UpgradeVersion ignoreVersion = new UpgradeVersion(ignoreVerStr);
		// An ignored version suppresses every type, the forced one included.
		if (ignoreVersion.compareTo(newVersion) != 0) {
			LogUtil.Logv(TAG, "it is not the ignore version");
			if (!isThirdParty() && FORCE_UPDATE != updateMethod && curVersion.compareTo(newVersion) < 0) {
				LogUtil.Logv(TAG, "has new version");
				updateType = 1;
				localFile = settings.getString("file", "");
			} else if (!isThirdParty() && FORCE_UPDATE == updateMethod && curVersion.compareTo(newVersion) < 0) {
				LogUtil.Logv(TAG, "has force new version");
				updateType = 2;
				localFile = settings.getString("file", "");
			} else if (isThirdParty() && curVersion.compareTo(newVersion) < 0) {
				updateType = 3;
				LogUtil.Logv(TAG, "is thirdparty");
			}
		}

		return updateType;
	}

	private boolean isThirdParty() {
		return (THIRD_PARTY == Configurations.UPGRADE_TYPE);
	}

	/**
	 * Keeps the activity for the handler, which uses it in processInstallOk() and then clears it;
	 * returns whether the message was queued.
	 */
	public boolean sendMessage(int msgFlag, Activity activity) {

		LogUtil.Logd(TAG, "sendMessage is in:" + activity);
		this.activity = activity;

		Message msg = new Message();
		msg.what = msgFlag;

		return handler.sendMessage(msg);
	}

	/**
	 * 获取存储在本地的最新版本
	 */
	public String getLastestVersion() {
		// The same version key that storeLastestAPKInfo() writes; checkLoaded() compares it with
		// the server version.
		return LiveVideoApplication.getInstance().getSharedPreferences("update_apk_info", Activity.MODE_PRIVATE).getString("version", "0.0.0.0");
	}
	
	/**
	 * 获取海尔的升级信息
	 */
	private UpgradeInfo getHaierUpgradeInfo() {

		// Reads a JSON string saved under "icast". A top-level "url" gives the link, and an
		// "update_info" object gives version, apkdid, s, md5, log and type. The method returns
		// null unless the JSON is complete, the version is newer than the installed one, and
		// apkdid equals APK_DID.
		UpgradeInfo info = null;

		String updatString = LiveVideoApplication.getInstance().getSharedPreferences("icast", Activity.MODE_PRIVATE).getString("UPDATE_ICAST", "");
		if (StrUtil.isNullOrEmpty(updatString)) {
			LogUtil.Loge(TAG, "param is null or empty");
			return info;
		}

		try {
			JSONObject jsonObjectParam = new JSONObject(updatString);

			JSONObject jsonObjectUpdateInfo = jsonObjectParam.getJSONObject("update_info");

			String versionString = jsonObjectUpdateInfo.getString("version");
			LogUtil.Logv(TAG, "version:" + versionString);
			versionString = versionString.trim();

			UpgradeVersion newVersion = new UpgradeVersion(versionString);

			String versionName = "0.0.0.0";
			PackageInfo pinfo = GetPackageInfo.getVersionInfo();
			if (pinfo != null) {
				versionName = pinfo.versionName;
			}
			LogUtil.Logv(TAG, "versionName:" + versionName);
			versionName = versionName.trim();
			UpgradeVersion currentVersion = new UpgradeVersion(versionName);

			LogUtil.Logv(TAG, "Haier update has new and jsonObjectParam is:" + jsonObjectParam.toString());
			// When the installed version is not older, info stays null and checkUpdate() logs a
			// failure.
			if (currentVersion != null && newVersion != null && currentVersion.compareTo(newVersion) < 0 && jsonObjectUpdateInfo != null && jsonObjectParam != null) {
				LogUtil.Logv(TAG, "Haier update has new version");
				info = new UpgradeInfo();
				info.apkdid = jsonObjectUpdateInfo.getInt("apkdid");
				if (Configurations.APK_DID != info.apkdid) {
					LogUtil.Logd(TAG, "not the adaptive platform upgradeInfo.apkdid:" + info.apkdid + "Configurations.APK_DID:" + Configurations.APK_DID);
					return null;
				}
				
				info.state = jsonObjectUpdateInfo.getString("s");
				info.downloadAppLink = jsonObjectParam.getString("url");
				LogUtil.Logv(TAG, "upgradeInfo.downloadAppLink:" + info.downloadAppLink);
				info.md5Val = jsonObjectUpdateInfo.getString("md5");
				LogUtil.Logv(TAG, "upgradeInfo.md5Val:" + info.md5Val);
				info.newVsn = newVersion;
				info.description = jsonObjectUpdateInfo.getString("log");
				info.curVsn = currentVersion;
				info.upgradeMethod = jsonObjectUpdateInfo.getString("type").trim().compareToIgnoreCase("Y") == 0 ? FORCE_UPDATE : 0;
				LogUtil.Logd(TAG, "get info is end");
			}

		} catch (JSONException e) {
			LogUtil.Loge(TAG, "checkHaierVersion has exception");
			e.printStackTrace();
			// Any missing key or bad JSON yields null, even if some fields were already set.
			info = null;
		}
		return info;

	}
}
