/*
 * Checks an update service for a newer APK, downloads and MD5-checks it in the background, records
 * the result in SharedPreferences, and later shows prompt dialogs and starts the installer.
 * update() runs checkUpdate on a worker thread; when a download is needed it starts an HttpGet,
 * and httpCallback verifies the file and stores the version, path and force flag in
 * "update_apk_info". detectShowView reads those stored values through getUpdateInfo to pick a
 * dialog, and dialog choices come back through sendMessage to the handler, which installs, records
 * an ignored version, or exits the process for a forced update. State is shared through the
 * singleton, the static lastInfo and localFile, and three preference files. setContext must be
 * called first, because nearly every method uses context or activity.
 */
package com.vellatro.livevideo.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configurations;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.BootDetectDialogFragment;
import com.vellatro.livevideo.fragment.ForceDetectDialogFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.ManualDetectDialogFragment;
import com.vellatro.livevideo.net.GetAPKInfo;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.GetPackageInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.ThirdPartyDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upgrade from the update-service. The first, upgrade will get the update
 * message. The second, it downloads the new apk; when asked to, it starts to
 * install the new version.
 */
public class Upgrade {
	/**
	 * Compared with UpgradeInfo.upgradeMethod, which both info sources set to 1 when the server's
	 * force flag is "Y".
	 */
	private static final int FORCE_UPDATE = 1;
	private final String TAG = "Upgrade";
	private Context context = null;
	private Activity activity = null;
	public String oldLocalFile = "";
	/**
	 * Written by checkUpdate on the worker thread, then read by checkLoaded and by httpCallback
	 * for the expected MD5.
	 */
	private UpgradeInfo serviceUpdateInfo;
	private HttpGet httpGet;
	/**
	 * Path of the APK that INSTALL_OK installs. checkLoaded sets it when an earlier download is
	 * still valid, and getUpdateInfo sets it from the stored "file" entry.
	 */
	private static String localFile = "";
	/**
	 * When Configurations.UPGRADE_TYPE equals this, nothing is downloaded; only the version info
	 * is stored so that a third-party dialog can be shown.
	 */
	private static final int THIRD_PARTY = 1;
	/**
	 * Info for the pending or finished download. The handler clears it after every message, so a
	 * second message never repeats the forced exit.
	 */
	private static UpgradeInfo lastInfo;
	private static Lock lock = new ReentrantLock();
	/**
	 * Message codes for sendMessage. APP_UPGRADE_INSTALL_CANCEL has no case of its own and only
	 * runs the shared force-update check below.
	 */
	public static final int APP_UPGRADE_INSTALL_OK = 8;
	public static final int APP_UPGRADE_INSTALL_CANCEL = 9;
	public static final int APP_UPGRADE_INSTALL_IGNORE = 10;
	private static Upgrade upgrade = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
	 * so messages are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APP_UPGRADE_INSTALL_OK:
				LogUtil.Logv(TAG, "APP_INSTALL ING");
				// An empty path means neither checkLoaded nor getUpdateInfo found a file, so the
				// installer is not launched.
				if (!StrUtil.isNullOrEmpty(localFile))
					nativeAppInstall(localFile);
				break;
			case APP_UPGRADE_INSTALL_IGNORE:
				if (lastInfo != null && lastInfo.newVsn != null) {
					// Stores this version as ignored, so checkUpdate skips it for non-forced
					// updates and getUpdateInfo returns 0 for it.
					updateIgnoreVersion(lastInfo.newVsn.getVersion());
				}
				break;
			}
			// This runs after every message code, including cancel. If the stored method is forced
			// and an update is pending, the activity is backed out and the process killed, so the
			// old version never keeps running past the dialog.
			SharedPreferences settings = context.getSharedPreferences("update_apk_info", Context.MODE_PRIVATE);
			int updateMethod = settings.getInt("updmethod", 0);// updateMethod ==
																// FORCE_UPDATE,force update
			LogUtil.Logv(TAG, "handleMessage updateMethod:" + updateMethod);
			if (lastInfo != null && FORCE_UPDATE == updateMethod) {
				LogUtil.Logv(TAG, "FORCE_UPGRADE is in handleMessage in kill process");
				activity.onBackPressed();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			lastInfo = null;

		}
	};

	/**
	 * The same object is kept both as Activity, for dialogs and package info, and as Context, for
	 * preferences and starting the installer.
	 */
	public void setContext(Activity paramContext) {
		activity = paramContext;
		context = paramContext;
	}

	private Upgrade() {

	}

	/**
	 * Synchronized so that two threads calling this at once cannot each create an instance with
	 * its own handler.
	 */
	public static synchronized Upgrade getSingleObj() {
		if (upgrade == null) {
			upgrade = new Upgrade();
		}
		return upgrade;
	}

	/**
	 * The returned thread covers only the check. The download runs on a second thread that is not
	 * returned, so joining the result does not wait for the APK.
	 */
	public Thread update() {
		Thread thdHandle = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!checkUpdate()) {
					LogUtil.Logv(TAG, "---do not have the latest version to download----");
				} else {
					LogUtil.Logv(TAG, "serviceUpdateInfo start to know:" + serviceUpdateInfo);
					lastInfo = null;
					// lastInfo must be set before the download starts, because httpCallback stores
					// lastInfo, not serviceUpdateInfo, once the file verifies.
					lastInfo = serviceUpdateInfo;
					httpGet = new HttpGet(context, lastInfo.downloadAppLink, getDownloadDir());
					// httpCallback reads this same httpGet field for its running flag, expected
					// length and file path, so it is only meaningful after this assignment.
					httpGet.setUpgradeObj(Upgrade.this);
					LogUtil.Logv(TAG, "--------thread start--------");
					new Thread(httpGet).start();
				}
			}
		});
		thdHandle.start();
		return thdHandle;
	}

	/**
	 * Reads a JSON array from the "icast" preferences. Element 0 holds "url"; element 1 holds
	 * "version", "s", "md5", "log" and "type". Info is returned only when the installed version is
	 * lower. For example, installed 1.2.0 against new 1.3.0 gives compareTo < 0 and returns info;
	 * 1.3.0 against 1.3.0 returns null. Any JSONException also yields null.
	 */
	private UpgradeInfo getHaierUpgradeInfo() {
		String param = context.getSharedPreferences("icast", Context.MODE_PRIVATE).getString(
				"UPDATE_ICAST", "");
		if (StrUtil.isNullOrEmpty(param)) {
			LogUtil.Loge(TAG, "param is null or empty");
			return null;
		} else {
			JSONArray jsonArrayParam;
			try {
				jsonArrayParam = new JSONArray(param);
				JSONObject jsonObjectParam = new JSONObject(jsonArrayParam.opt(1).toString());
				String version = jsonObjectParam.getString("version");
				LogUtil.Logv(TAG, "version:" + version);
				version = version.trim();
				Version newVersion = new Version(version);
				LogUtil.Logv(TAG, "newVersion:" + newVersion.hashCode());
				PackageInfo pinfo = AppData.getVersionInfo(activity);
				String versionName = null == pinfo ? null : pinfo.versionName;
				LogUtil.Logv(TAG, "versionName:" + versionName);
				versionName = null == versionName ? null : versionName.trim();
				Version currentVersion = new Version(versionName);
				LogUtil.Logv(TAG, "Haier update has new and jsonObjectParam is:" + jsonObjectParam.toString());
				if (null != currentVersion && null != newVersion && currentVersion.compareTo(newVersion) < 0
						&& null != jsonObjectParam) {
					LogUtil.Logv(TAG, "Haier update has new version");
					UpgradeInfo upgradeInfo = new UpgradeInfo();
					upgradeInfo.state = jsonObjectParam.getString("s");
					JSONObject jsonObjectDirectUrl = new JSONObject(jsonArrayParam.opt(0).toString());
					upgradeInfo.downloadAppLink = jsonObjectDirectUrl.getString("url");
					upgradeInfo.downloadAppLink = upgradeInfo.downloadAppLink.trim();
					upgradeInfo.md5Val = jsonObjectParam.getString("md5");
					upgradeInfo.md5Val = upgradeInfo.md5Val.trim();
					upgradeInfo.newVsn = newVersion;
					upgradeInfo.description = jsonObjectParam.getString("log");
					upgradeInfo.curVsn = currentVersion;
					// A trimmed "type" of "Y" in any case means forced (1); any other value means
					// optional (0).
					upgradeInfo.upgradeMethod = (jsonObjectParam.getString("type").trim().compareToIgnoreCase("Y") == 0) ? 1
							: 0;
					return upgradeInfo;
				} else {
					return null;
				}

			} catch (JSONException e) {
				LogUtil.Loge(TAG, "checkHaierVersion has exception");
				e.printStackTrace();
				return null;
			}

		}

	}

	/**
	 * Returns true only when a fresh download is needed. A null info, a state other than "T", or
	 * an empty link gives false. An optional update is skipped when the new version is not above
	 * the current one or equals the ignored one. A forced update is skipped only when the versions
	 * are equal, and the ignore list is not consulted. In third-party mode the info is stored with
	 * an empty file path and false is returned.
	 */
	private boolean checkUpdate() {
		boolean result = false;
		// device id 9 uses the Haier (icast) update source
		if (Configurations.APK_DID == 9) {
			LogUtil.Logv(TAG, "checkUpdate is in and it is Haier Update");
			serviceUpdateInfo = getHaierUpgradeInfo();
		} else {
			LogUtil.Logv(TAG, "checkUpdate is in and it is Update");
			serviceUpdateInfo = getUpgradeInfo();
		}

		if (serviceUpdateInfo == null) {
			LogUtil.Loge(TAG, "Failed to httpGet the upgrade information!");
		} else if (serviceUpdateInfo.state.compareTo("T") != 0
				|| StrUtil.isNullOrEmpty(serviceUpdateInfo.downloadAppLink)) {
			LogUtil.Loge(TAG, "httpGet error information!");
		} else {
			SharedPreferences ignoreSettings = context.getSharedPreferences("update_apk_ignore_info",
					Context.MODE_PRIVATE);
			String ignoreVersionstr = ignoreSettings.getString("version", "0.0.0.0");
			Version ignoreVersion = new Version(ignoreVersionstr);
			if ((FORCE_UPDATE != serviceUpdateInfo.upgradeMethod && (serviceUpdateInfo.newVsn
					.compareTo(serviceUpdateInfo.curVsn) <= 0 || serviceUpdateInfo.newVsn.compareTo(ignoreVersion) == 0))
					|| (FORCE_UPDATE == serviceUpdateInfo.upgradeMethod && serviceUpdateInfo.newVsn
							.compareTo(serviceUpdateInfo.curVsn) == 0)) {
				LogUtil.Loge(TAG, "Not upgrade!");
			} else {
				if (isThirdParty()) {
					LogUtil.Logv(TAG, "third party upgrade!");
					storeLastestAPKInfo(serviceUpdateInfo, "");
				} else {
					result = checkLoaded();
				}
			}
		}
		return result;
	}

	/**
	 * Returns true when the download must be repeated. An earlier file is reused only when the
	 * stored version string matches the new one (ignoring case), its MD5 matches the server's, and
	 * it still exists. md5File returns "0" for a missing file, so that case already fails the MD5
	 * test. On reuse, lastInfo and localFile are set so INSTALL_OK can install without
	 * downloading.
	 */
	private boolean checkLoaded() {
		boolean result = false;
		SharedPreferences settings;
		String versionLast = getLastestVersion(context);
		LogUtil.Logv(TAG, "checkLoaded versionLast:" + versionLast);
		LogUtil.Logv(TAG, "checkLoaded newversion:" + serviceUpdateInfo.newVsn.getVersion());
		settings = context.getSharedPreferences("update_apk_info", Context.MODE_PRIVATE);
		String fileLocal = settings.getString("file", "0.0.0.0");
		String md5Val = md5File(fileLocal);
		if ((serviceUpdateInfo.newVsn.getVersion().compareToIgnoreCase(versionLast) != 0)
				|| (0 != md5Val.compareToIgnoreCase(serviceUpdateInfo.md5Val))
				|| !new File(fileLocal).exists()) {
			LogUtil.Loge(TAG, "latest version have not downloaded!");
			result = true;
		} else {
			LogUtil.Logv(TAG, "download is ok");
			LogUtil.Loge(TAG, "file is exists!");
			lastInfo = serviceUpdateInfo;
			localFile = fileLocal;
		}
		return result;
	}

	/**
	 * Called once the downloader finishes. A stopped thread or zero expected length means the
	 * download failed or was cancelled, so lastInfo is cleared and nothing is stored. Otherwise
	 * the file's MD5 must match serviceUpdateInfo.md5Val. Only then is lastInfo saved with the
	 * file path, which is what getUpdateInfo later reads to offer the update.
	 */
	public void httpCallback() {
		LogUtil.Logv(TAG, "httpCallback in");
		String httpGetFileDir = "";
		try {
			// Read before touching the file, because a zero expected length means no usable data
			// was written.
			if (!httpGet.threadRunning || (0 == httpGet.getExpectLen())) {
				LogUtil.Logv(TAG, "force to stop it or request failed");
				lastInfo = null;
				return;
			}
			httpGetFileDir = httpGet.getLocalFile();
			String md5Val = md5File(httpGetFileDir);
			lock.lock();
			try {
				if (0 != md5Val.compareToIgnoreCase(serviceUpdateInfo.md5Val)) {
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
				// storeLastestAPKInfo writes nothing if lastInfo was cleared in the meantime, so a
				// download whose info was dropped leaves the stored state unchanged.
				storeLastestAPKInfo(lastInfo, httpGetFileDir);
				LogUtil.Logv(TAG, "httpCallback the apk is downloaded");
			} finally {
				lock.unlock();
			}

		} finally {
			LogUtil.Logv(TAG, "Upgrade.this-finally");
		}
	}

	/**
	 * Passes 60000 to AuthUtil.getApikWait and returns null if no apik arrives. It then sends
	 * apik, did and tid to HttpUrl.getUrl(4) and maps the reply keys: s is the state, u the link,
	 * v the version, f the force flag, md5 and d the description. A state other than "T" returns
	 * an info object with only the state set, which checkUpdate then rejects.
	 */
	private UpgradeInfo getUpgradeInfo() {
		UpgradeInfo upgradeInfo = new UpgradeInfo();
		Map<String, String> params = new HashMap<String, String>();
		String apik = AuthUtil.getApikWait(60000);
		if (StrUtil.isNullOrEmpty(apik)) {
			LogUtil.Logv(TAG, "apik is null");
			return null;
		} else {
			params.clear();
			params.put("apik", apik);
			params.put("did", Integer.toString(Configurations.APK_DID));
			params.put("tid", Integer.toString(Configurations.APK_TID));
			SyncHttpMannager syncHttp = new SyncHttpMannager();
			String authUrl = HttpUrl.getUrl(4);

			HashMap<String, String> webAPKInfo = GetAPKInfo.parseAPKInfo(
					syncHttp.doSyncGetJson(authUrl, params));
			if (webAPKInfo == null) {
				LogUtil.Logv(TAG, "webAPKInfo is null");
				
				return null;
			} else {
				LogUtil.Logv(TAG, "webAPKInfo:" + webAPKInfo.toString());
				if(webAPKInfo.get("s").compareTo("T")!=0){
					upgradeInfo.state = webAPKInfo.get("s");
					LogUtil.Logv(TAG, "webAPKInfo.get()");
					return upgradeInfo;
				}
			}
			lock.lock();
			upgradeInfo.state = webAPKInfo.get("s");
			upgradeInfo.downloadAppLink = webAPKInfo.get("u");
			upgradeInfo.newVsn = new Version(webAPKInfo.get("v"));
			upgradeInfo.upgradeMethod = (webAPKInfo.get("f").compareToIgnoreCase("Y") == 0) ? 1 : 0;
			upgradeInfo.md5Val = webAPKInfo.get("md5");
			upgradeInfo.description = webAPKInfo.get("d");
			lock.unlock();
			PackageInfo pinfo = AppData.getVersionInfo(activity);
			String versionName = null == pinfo ? null : pinfo.versionName;
			// The current version comes from the installed package, not the server, so checkUpdate
			// compares the server version against what is actually running.
			upgradeInfo.curVsn = new Version(versionName);
			LogUtil.Logv(TAG, "serviceUpdateInfo getVersion" + webAPKInfo.toString());
			LogUtil.Logv(TAG, "serviceUpdateInfo newVsn" + upgradeInfo.upgradeMethod);
			LogUtil.Logv(TAG, "serviceUpdateInfo description" + upgradeInfo.description);
			LogUtil.Logv(TAG, "serviceUpdateInfo newVsn" + upgradeInfo.newVsn.getVersion());
			LogUtil.Logv(TAG, "serviceUpdateInfo curVsn" + upgradeInfo.curVsn.getVersion());
			LogUtil.Logv(TAG, "serviceUpdateInfo downloadAppLink" + upgradeInfo.downloadAppLink);
			return upgradeInfo;
		}

	}

	/**
	 * Feeds the file to MD5Verify in 1024-byte chunks, passing the real count from each read so a
	 * short final block is hashed correctly. A missing file returns "0", which never equals a
	 * server hash, so callers treat it as a mismatch.
	 */
	private String md5File(String filePath) {
		MD5Verify mD5Verify = new MD5Verify();
		String md5Val = "";
		File file = new File(filePath);
		if (!file.exists()) {
			return "0";
		}
		FileInputStream is = null;
		try {
			int readNum;
			is = new FileInputStream(filePath);
			byte[] buf = new byte[1024];
			while ((readNum = is.read(buf, 0, 1024)) != -1) {
				mD5Verify.MD5Update(buf, readNum);
			}
			mD5Verify.MD5Final();
			is.close();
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
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		md5Val = mD5Verify.getMd5Val();
		return md5Val;
	}

	/**
	 * Uses the external storage root when it is mounted and the download cache directory
	 * otherwise; the result always ends with "/".
	 */
	private String getDownloadDir() {
		String dir = Environment.getExternalStorageDirectory().getPath();
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getDownloadCacheDirectory().getPath();
		}
		dir = dir + "/";
		LogUtil.Logv("HttpGet", "dir:" + dir);
		return dir;
	}

	private void nativeAppInstall(String path) {
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			LogUtil.Loge(TAG, "file no exists!");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Only one version can be ignored, so each call replaces the last; commit writes synchronously
	 * before returning.
	 */
	private void updateIgnoreVersion(String version) {
		SharedPreferences settings = context.getSharedPreferences("update_apk_ignore_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Writes the version, description, file path and method that getUpdateInfo and the handler
	 * read back. The third-party path passes "" as the file. A null info, or one without a
	 * version, writes nothing.
	 */
	private void storeLastestAPKInfo(UpgradeInfo info, String localFile) {
		if (info == null || info.newVsn == null) {
			LogUtil.Logv(TAG, "storeLastestAPKInfo info or info is null");
		} else {
			LogUtil.Logv(TAG, "storeLastestAPKInfo info:" + info.newVsn.getVersion());
			SharedPreferences settings = context.getSharedPreferences("update_apk_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("version", info.newVsn.getVersion());
			editor.putString("desc", info.description);
			editor.putString("file", localFile);
			editor.putInt("updmethod", info.upgradeMethod);
			editor.commit();
		}
	}

	/**
	 * @return 0-never prompted yet
	 *         1-4 days after the first prompt, prompted once
	 *         2-12 days after the first prompt, prompted twice
	 *         3-26 days after the first prompt, prompted three times
	 *         4-not the time to prompt
	 */
	private int compareTime() {
		// Whole days are counted as the difference of epoch milliseconds divided by 86400000, so
		// days change at UTC midnight. For example, on the first prompt day promptTimes is 1 and
		// afterDates is 0, which gives 4 (wait). Four or more days later it gives 1. With
		// promptTimes 4 it always gives 4. No start time and no prompts gives 0.
		Time time = new Time();
		time.setToNow();
		long nowTime = time.toMillis(true);
		SharedPreferences settings = context.getSharedPreferences("update_start_time",
				Context.MODE_PRIVATE);
		long starTime = settings.getLong("startTime", 0);
		long afterDates = (nowTime / 86400000L - starTime / 86400000L);
		Time time1 = new Time();
		LogUtil.Logv(TAG, "nowTime:" + time.format2445().toString());
		time1.set(starTime);
		LogUtil.Logv(TAG, "starTime:" + time1.format2445().toString());
		SharedPreferences share = context.getSharedPreferences("update_start_time", Context.MODE_PRIVATE);
		int promptTimes = share.getInt("promptTimes", 0);
		LogUtil.Logv(TAG, "promptTimes:" + promptTimes);
		LogUtil.Logv(TAG, "afterDates:" + afterDates);
		if ((starTime != 0 && afterDates != 0) || 0 != promptTimes) {
			if (afterDates >= 4 && promptTimes == 1) {
				LogUtil.Logv(TAG, "compareTime : 1");
				return 1;
			} else if (afterDates >= 12 && promptTimes == 2) {
				LogUtil.Logv(TAG, "compareTime : 2");
				return 2;
			} else if (afterDates >= 26 && promptTimes == 3) {
				LogUtil.Logv(TAG, "compareTime : 3");
				return 3;
			} else {
				return 4;
			}
		} else {
			LogUtil.Logv(TAG, "compareTime : 0");
			return 0;
		}
	}

	/**
	 * @return 0 - no new version or not need update
	 *         1 - new version
	 *         2 - force to update
	 *         3 - the third party apk statistics
	 */
	public int getUpdateInfo() {
		// The decision uses only stored values, with no network call. For example, installed 1.0
		// with stored 1.1 and updmethod 0, not third party, gives 1; with updmethod 1 it gives 2.
		// A stored version equal to the ignored one gives 0 whatever the method. Flags 1 and 2
		// also load localFile so INSTALL_OK has a path.
		int flag = 0;
		if (context == null) {
			LogUtil.Logv(TAG, "getUpdateInfo context is null");
			return flag;
		} else {
			SharedPreferences settings = context.getSharedPreferences("update_apk_info", Context.MODE_PRIVATE);
			PackageInfo pinfo = GetPackageInfo.getVersionInfo(activity);
			Version curVersion = new Version(pinfo.versionName);
			Version newVersion = new Version(settings.getString("version", "0.0.0.0"));
			int updateMethod = settings.getInt("updmethod", 0);// updateMethod==FORCE_UPDATE,force update
			LogUtil.Logv(TAG, "getUpdateInfo curVersion" + curVersion.getVersion());
			LogUtil.Logv(TAG, "getUpdateInfo newVersion" + newVersion.getVersion());
			SharedPreferences ignoreSettings = context.getSharedPreferences("update_apk_ignore_info",
					Context.MODE_PRIVATE);
			String ignoreVersionstr = ignoreSettings.getString("version", "0.0.0.0");
			LogUtil.Logv(TAG, "ignoreVerStr : " + ignoreVersionstr);
			Version ignoreVersion = new Version(ignoreVersionstr);
			if (ignoreVersion.compareTo(newVersion) != 0) {
				LogUtil.Logv(TAG, "it is not the ignore version");
				if (!isThirdParty() && FORCE_UPDATE != updateMethod && curVersion.compareTo(newVersion) < 0) {
					LogUtil.Logv(TAG, "has new version");
					localFile = settings.getString("file", "");
					flag = 1;
				} else if (!isThirdParty() && FORCE_UPDATE == updateMethod && curVersion.compareTo(newVersion) < 0) {
					LogUtil.Logv(TAG, "has force new version");
					localFile = settings.getString("file", "");
					flag = 2;
				} else if (isThirdParty() && curVersion.compareTo(newVersion) < 0) {
					LogUtil.Logv(TAG, "is thirdparty");
					flag = 3;
				}
			}
		}
		return flag;
	}

	/**
	 * detectShowView is used for showing the update view
	 *
	 * @param isBoot whether the check runs at start-up
	 */
	public void detectShowView(boolean isBoot) {
		// Flag 0 shows the "up to date" fragment only for a manual check; at start-up it shows
		// nothing. Flag 1 shows the boot dialog, limited by compareTime, or the manual dialog.
		// Flag 2 always shows the force dialog, and flag 3 the third-party dialog. Flags 1 and 2
		// record the installed version as "curVersion", which checkApkUpdateClear uses to reset
		// the prompt schedule after an upgrade.
		LogUtil.Logv(TAG, "detectShowView in");
		int showUpdateViewFlag = getUpdateInfo();
		if (0 == showUpdateViewFlag && !isBoot) {
			LogUtil.Logv("MenuFragment", "is newest version");

			if (activity == null) {
				LogUtil.Logv(TAG, "detectShowView activity is null" + showUpdateViewFlag);
				return;
			}
			FragmentUtil.showFragment(activity, FragmentUtil.getUpdateDetectFragment(),
					R.id.fl_livevideo_update_container, true);

		} else if (1 == showUpdateViewFlag) {
			LogUtil.Logv(TAG, "manual update");

			if (context == null) {
				LogUtil.Logv(TAG, "detectShowView context is null" + showUpdateViewFlag);
				return;
			}
			SharedPreferences promptShare = context.getSharedPreferences("update_start_time",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = promptShare.edit();
			if (isBoot) {
				LogUtil.Logv(TAG, "is Boot is true");

				if (compareTime() == 4) {
					LogUtil.Logv(TAG, "it is not the right time to update");
					return;
				}

				if (activity == null) {
					LogUtil.Logv(TAG, "detectShowView activity is null" + showUpdateViewFlag);
					return;
				}

				BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment.newInstance();
				if (!bootDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG, "detectShowView bootDetectDialogFragment is not visible");
					bootDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");

				}

				// Example schedule: the first boot prompt stores startTime and sets promptTimes to
				// 1. compareTime then allows one prompt on or after day 4 (giving 2), day 12
				// (giving 3) and day 26 (giving 4). At 4 boot prompts stop.
				int prompts = promptShare.getInt("promptTimes", 0);
				if (prompts < 4) {
					if (prompts == 0) {
						// Get the first start time
						Time time = new Time();
						time.setToNow();
						editor.putLong("startTime", time.toMillis(true));
					}
					editor.putInt("promptTimes", prompts + 1);
				}

			} else {

				LogUtil.Logv(TAG, "is Boot is false");
				if (activity == null) {
					LogUtil.Logv(TAG, "detectShowView activity is null" + showUpdateViewFlag);
					return;
				}

				ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment.newInstance();
				if (!manualDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG, "detectShowView manualDetectDialogFragment is not visible");
					manualDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");
				}
			}
			PackageInfo pinfo = GetPackageInfo.getVersionInfo(activity);
			if (null != pinfo) {
				editor.putString("curVersion", pinfo.versionName);
			}

			editor.commit();

		} else if (2 == showUpdateViewFlag) {
			LogUtil.Logv(TAG, "force update");

			if (context == null) {
				LogUtil.Logv(TAG, "detectShowView context is null" + showUpdateViewFlag);
				return;
			}
			SharedPreferences promptShare = context.getSharedPreferences("update_start_time",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = promptShare.edit();
			if (activity == null) {
				LogUtil.Logv(TAG, "detectShowView activity is null" + showUpdateViewFlag);
				return;
			}
			ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment.newInstance();
			if (!forceDetectDialogFragment.isVisible()) {
				LogUtil.Logv(TAG, "detectShowView forceDetectDialogFragment is not visible");
				forceDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");

			}
			PackageInfo pinfo = GetPackageInfo.getVersionInfo(activity);
			if (null != pinfo) {
				editor.putString("curVersion", pinfo.versionName);
			}

			editor.commit();

		} else if (3 == showUpdateViewFlag) {
			LogUtil.Logv(TAG, "third party update");

			if (activity == null) {
				LogUtil.Logv(TAG, "detectShowView activity is null" + showUpdateViewFlag);
				return;
			}

			ThirdPartyDialogFragment thirdPartyDialogFragment = ThirdPartyDialogFragment.newInstance();
			if (!thirdPartyDialogFragment.isVisible()) {
				LogUtil.Logv(TAG, "detectShowView thirdPartyDialogFragment is not visible");
				thirdPartyDialogFragment.show(activity.getFragmentManager(), "showUpdateView");

			}

		}
	}

	/**
	 * Configurations.UPGRADE_TYPE drives both the download decision in checkUpdate and the dialog
	 * choice in getUpdateInfo.
	 */
	private boolean isThirdParty() {
		return THIRD_PARTY == Configurations.UPGRADE_TYPE;
	}

	/**
	 * Queues the code for the handler. The work runs later on the handler's thread, and the return
	 * value only tells whether the message was queued.
	 */
	public boolean sendMessage(int msgFlag) {
		Message msg = new Message();
		msg.what = msgFlag;
		return handler.sendMessage(msg);

	}

	public String getLastestVersion(Context context) {
		String version = null;
		if (context == null) {
			LogUtil.Logv(TAG, "storeLastestAPKInfo info is null");
			return null;
		} else {
			SharedPreferences settings = context.getSharedPreferences("update_apk_info", Context.MODE_PRIVATE);
			version = settings.getString("version", "0.0.0.0");
		}
		return version;
	}

	/**
	 * Resets the prompt schedule when the installed version differs from the "curVersion" recorded
	 * when a dialog was last shown. For example, stored 1.0 and installed 1.1 clear everything and
	 * set promptTimes and startTime to 0, so boot prompts start over for the next release. It
	 * returns early when either version is empty.
	 */
	public void checkApkUpdateClear() {
		SharedPreferences promptShare = context.getSharedPreferences("update_start_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = promptShare.edit();
		PackageInfo pinfo = GetPackageInfo.getVersionInfo(activity);
		String storedApkVersion = "";
		if (null != promptShare) {
			storedApkVersion = promptShare.getString("curVersion", "0.0.0.0");
		}
		String curApkInfo = "";
		if (null != pinfo) {
			curApkInfo = pinfo.versionName;
		}
		if (StrUtil.isNullOrEmpty(storedApkVersion) || "0.0.0.0" == storedApkVersion
				|| StrUtil.isNullOrEmpty(curApkInfo)) {
			return;
		}
		LogUtil.Logv(TAG, "curApkInfo :" + curApkInfo + "storedApkVersion : " + storedApkVersion);
		Version stroredVersion = new Version(storedApkVersion);
		Version curVersion = new Version(curApkInfo);
		if (stroredVersion.compareTo(curVersion) != 0) {
			editor.clear();
			editor.putInt("promptTimes", 0);
			editor.putInt("updateChoiceView", 0);
			editor.putString("curVersion", "0.0.0.0");
			editor.putLong("startTime", 0);
			editor.commit();
		}

	}

	/**
	 * Dismisses whichever of the boot, manual or force dialog is visible, checked in that order,
	 * and records it in "updateChoiceView" as 1, 2 or 3 (0 if none). showUpdateDttachView relies
	 * on this value.
	 */
	public void closeUpdateView() {
		LogUtil.Logv(TAG, "closeUpdateView is in");
		if (context == null) {
			LogUtil.Logv(TAG, "closeUpdateView context is null");
			return;
		}
		SharedPreferences promptShare = context.getSharedPreferences("update_start_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = promptShare.edit();
		editor.putInt("updateChoiceView", 0);
		BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment.newInstance();
		if (bootDetectDialogFragment.isVisible()) {
			LogUtil.Logv(TAG, "bootDetectDialogFragment is visible");
			if (bootDetectDialogFragment != null) {
				bootDetectDialogFragment.dismiss();
				editor.putInt("updateChoiceView", 1);
			}
			editor.commit();
		} else {
			ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment.newInstance();
			if (manualDetectDialogFragment.isVisible()) {
				LogUtil.Logv(TAG, "manualDetectDialogFragment is visible");
				if (manualDetectDialogFragment != null) {
					manualDetectDialogFragment.dismiss();
					editor.putInt("updateChoiceView", 2);
				}
				editor.commit();
			} else {
				ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment.newInstance();
				if (forceDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG, "forceUpdateDialogFragment is visible");
					if (forceDetectDialogFragment != null) {
						forceDetectDialogFragment.dismiss();
						editor.putInt("updateChoiceView", 3);
					}
					editor.commit();
				} else {
					editor.commit();
				}
			}
		}
	}

	/**
	 * Re-shows the dialog recorded by closeUpdateView, then resets the value to 0 so it is shown
	 * only once. It must run after closeUpdateView, because without that value it shows nothing.
	 */
	public void showUpdateDttachView() {
		LogUtil.Logv(TAG, "showUpdateDttachView is in");
		if (context == null) {
			LogUtil.Logv(TAG, "showUpdateDttachView context is null");
			return;
		}
		SharedPreferences promptShare = context.getSharedPreferences("update_start_time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = promptShare.edit();
		int detachFlag = promptShare.getInt("updateChoiceView", 0);
		LogUtil.Logv(TAG, "showUpdateDttachView detachFlag" + detachFlag);
		if (detachFlag == 1) {
			LogUtil.Logv(TAG, "showUpdateDttachView bootDetectDialogFragment");
			BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment.newInstance();
			bootDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");
		} else if (detachFlag == 2) {
			LogUtil.Logv(TAG, "showUpdateDttachView manualDetectDialogFragment");
			ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment.newInstance();
			manualDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");
		} else if (detachFlag == 3) {
			LogUtil.Logv(TAG, "showUpdateDttachView manualDetectDialogFragment");
			ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment.newInstance();
			forceDetectDialogFragment.show(activity.getFragmentManager(), "showUpdateView");
		}
		editor.putInt("updateChoiceView", 0);
		editor.commit();
	}
}
