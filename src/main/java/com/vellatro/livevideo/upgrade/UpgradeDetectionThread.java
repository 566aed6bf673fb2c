/*
 * Checks for a newer app version, downloads it in the background and later installs it, all
 * through one shared thread obtained from getInstance. run asks checkUpgradeInfo whether a
 * download is needed, picks a folder with getDownloadPath and hands the link and folder to an
 * UpgradeDownLoadRunnable on a further thread. Download results persist through SPUtil keys
 * written by storeLastestAPKInfo and read back by checkUpgradeInfo, getUpgradeType, installApk and
 * installOK. Sending UPGRADE_INSTALL_OK with an activity starts the installer and then exits or
 * releases that activity. Update data is read only when PlatformUtil.isHaierEM() is true.
 */
package com.vellatro.livevideo.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PlatformUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpgradeDetectionThread extends Thread {

    static final String TAG = UpgradeDetectionThread.class.getSimpleName();
    /**
     * Upgrade method value that marks a forced update; 0 is the only other value this class
     * stores.
     */
    private static final int FORCE_UPDATE = 1;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static UpgradeDetectionThread upgradeThread = null;

    private UpgradeInfo upgradeInfo = new UpgradeInfo();

    /**
     * Set in start so that callers can avoid a second start, which Thread rejects with
     * IllegalThreadStateException.
     */
    private boolean hasRun = false;

    public static final int UPGRADE_INSTALL_OK = 8;
    /**
     * UPGRADE_INSTALL_CANCEL reaches the handler's default branch and has no effect there.
     */
    public static final int UPGRADE_INSTALL_CANCEL = 9;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that first
     * calls getInstance; that thread must have a looper, or construction throws.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPGRADE_INSTALL_OK:
                    LogUtil.trace(TAG, "APP_INSTALL ING");

                    // Launches the installer first, then exits or releases the activity passed as
                    // msg.obj, depending on the stored upgrade method.
                    installApk();
                    installOK(msg.obj);

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Creates the instance once, naming it and giving it maximum priority; later calls return the
     * same thread, which may already have been started.
     */
    public static synchronized UpgradeDetectionThread getInstance() {
        if (null == upgradeThread) {
            synchronized (UpgradeDetectionThread.class) {
                if (null == upgradeThread) {
                    upgradeThread = new UpgradeDetectionThread();
                    upgradeThread.setName("upgradeThread");
                    upgradeThread.setPriority(Thread.MAX_PRIORITY);
                }
            }
        }

        return upgradeThread;

    }

    @Override
    public synchronized void start() {
        // hasRun is set before the thread starts, so hasStarted is already true when start
        // returns.
        hasRun = true;
        super.start();
    }

    public boolean hasStarted() {
        return hasRun;
    }

    @Override
    public void run() {
        // 检测版本信息
        if (!checkUpgradeInfo()) {
            LogUtil.trace(TAG, "---do not have the newest version to download----");
            return;
        }

        // 判断版本下载目标路径
        String downLoadPath = getDownloadPath();
        if (StrUtil.isNullOrEmpty(downLoadPath)) {
            LogUtil.trace(TAG, "update downLoadPath is null");
            return;
        }

        if (StrUtil.isNullOrEmpty(upgradeInfo.downloadLink) || StrUtil.isNullOrEmpty(downLoadPath)) {
            LogUtil.trace(TAG, "upgradeInfo.downloadLink = " + upgradeInfo.downloadLink + " downLoadPath = " + downLoadPath);
            return;
        }

        // 下载版本文件
        UpgradeDownLoadRunnable upgradeDownLoad = new UpgradeDownLoadRunnable(upgradeInfo.downloadLink, downLoadPath);
        Thread upgradeThread = new Thread(upgradeDownLoad);
        upgradeThread.start();

        super.run();
    }

    /**
     * Returns true only when getHaierUpgradeInfo supplies a new version that still needs
     * downloading. For example, new version 2.1 equal to a stored downloaded_version of 2.1 gives
     * false if the stored file is present and true if it is gone. A different version that
     * compares lower than the installed one gives false; any other version gives true. Without
     * isHaierEM, upgradeInfo becomes null, so the result is false and getMd5Value and
     * getNewVersion then return null.
     */
    private boolean checkUpgradeInfo() {
        boolean bHasUpdated = false;

        if (PlatformUtil.isHaierEM()) {
            LogUtil.trace(TAG, "checkUpdate is in and it is Haier Update");
            upgradeInfo = getHaierUpgradeInfo();
        } else {
            LogUtil.trace(TAG, "checkUpdate is in and it is not Haier Update");
            upgradeInfo = null;
        }

        if (null == upgradeInfo || null == upgradeInfo.newVersion) {
            LogUtil.error(TAG, "Failed to upgradeDownLoad the upgradeThread information!");
        } else {
            String fileLocated = SPUtil.getString("file_located", "");
            String downloadedVersion = SPUtil.getString("downloaded_version", "0.0.0.0");
            String currentVersion = AppUtil.getCurrentVersionName();
            LogUtil.trace(TAG, "checkLoaded downloadedVersion = " + downloadedVersion);
            File apkfile = new File(fileLocated);
            if (0 == upgradeInfo.newVersion.getVersion().compareToIgnoreCase(downloadedVersion)) {
                if (!StrUtil.isNullOrEmpty(fileLocated) && apkfile.exists()) {
                    LogUtil.trace(TAG, "apk download is ok");
                    return bHasUpdated;
                }
            } else {
                // 如果统计升级版本号小于程序版本号
                if (upgradeInfo.newVersion.compareTo(new UpgradeVersion(currentVersion)) < 0) {
                    LogUtil.trace(TAG, "the new version lower to current version");
                    return bHasUpdated;
                }
            }

            LogUtil.info(TAG, "has new version to downloaded!");
            bHasUpdated = true;
        }

        return bHasUpdated;
    }

    private UpgradeInfo getHaierUpgradeInfo() {
        // Expects a JSON string under UPDATE_ICAST with a top-level url and an update_info object.
        // The version key is always read; s, md5, log, type and url are read only when an update
        // is found. A missing key makes getString throw JSONException, and the method then returns
        // null.
        String param = SPUtil.getString("UPDATE_ICAST", "");
        if (StrUtil.isNullOrEmpty(param)) {
            LogUtil.error(TAG, "param is null or empty");
            return null;
        }
        JSONObject jsObjParam;
        try {
            jsObjParam = new JSONObject(param);
            JSONObject updateInfo = jsObjParam.getJSONObject("update_info");
            UpgradeVersion newVersion;
            if (StrUtil.isNullOrEmpty(updateInfo.getString("version"))) {
                LogUtil.trace(TAG, "updateInfo.getString(\"version\") is null");
                newVersion = new UpgradeVersion("0.0.0.0");
            } else {
                newVersion = new UpgradeVersion(updateInfo.getString("version").trim());
            }
            UpgradeVersion currentVersion = new UpgradeVersion(AppUtil.getCurrentVersionName());
            LogUtil.trace(TAG, "version : " + newVersion.getVersion());
            LogUtil.trace(TAG, "versionName : " + currentVersion.getVersion());
            LogUtil.trace(TAG, "Haier update has new and jsonObjectParam is : " + jsObjParam.toString());
            if (null == upgradeInfo) {
                LogUtil.trace(TAG, "jsonObjectUpdateInfo updateInfo is null");
                upgradeInfo = new UpgradeInfo();
            }
            // Fields are filled in only when the installed version compares lower than the offered
            // one; otherwise the existing upgradeInfo is returned as it was.
            if (currentVersion.compareTo(newVersion) < 0) {
                LogUtil.trace(TAG, "Haier update has new version");
                upgradeInfo.state = updateInfo.getString("s");

                upgradeInfo.downloadLink = jsObjParam.getString("url");
                LogUtil.trace(TAG, "upgradeInfo.downloadAppLink:" + upgradeInfo.downloadLink);

                upgradeInfo.md5Value = updateInfo.getString("md5");

                upgradeInfo.newVersion = newVersion;

                upgradeInfo.description = updateInfo.getString("log");

                upgradeInfo.curVersion = currentVersion;

                String type = updateInfo.getString("type");
                // Only a type of Y, after trimming and in any case, marks a forced update; an
                // empty or any other value gives method 0.
                if (StrUtil.isNullOrEmpty(type) || 0 != type.trim().compareToIgnoreCase("Y")) {
                    upgradeInfo.upgradeMethod = 0;
                } else {
                    upgradeInfo.upgradeMethod = FORCE_UPDATE;
                }
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, "checkHaierVersion has exception");
            e.printStackTrace();
            return null;
        }

        return upgradeInfo;
    }

    /**
     * Reads the method saved by storeLastestAPKInfo, not the in-memory upgradeInfo. The object
     * must be an Activity that implements ILiveVideo, or the cast throws ClassCastException.
     * Forced updates call exitApk(true); all others call releaseResource.
     */
    private void installOK(Object object) {
        if (null == object) {
            LogUtil.trace(TAG, "object is null");
            return;
        }
        Activity activity = (Activity) object;
        int updateMethod = SPUtil.getInt("upgrade_method", 0);
        LogUtil.trace(TAG, "handleMessage updateMethod:" + updateMethod);
        if (FORCE_UPDATE == updateMethod) {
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

    @SuppressLint("SdCardPath")
    private String getDownloadPath() {
        String dir = null;
        Context context = LiveVideoApplication.getInstance();

        if (PlatformUtil.isHaierEM()) {
            // 海尔一体机 ，创建updte路径
            dir = context.getApplicationInfo().dataDir + "/update";
            LogUtil.trace(TAG, "package name:" + context.getPackageName());
            File destDir = new File(dir);
            if (!destDir.exists()) {
                LogUtil.trace(TAG, "destDir is not exists");
                destDir.mkdir();
            }

            StringBuilder sb = new StringBuilder();
            sb.append("chmod 755 ").append(dir);

            StrUtil.excuteCommand(sb.toString());
        } else // 判断SD卡是否插入并处于挂载可用状态,这里将apk保存在SD卡上
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dir = context.getApplicationInfo().dataDir;
            LogUtil.trace(TAG, "getDownloadPath downloadDir : " + dir);
            // 设定指定文件可被他人读取
            String command = "chmod 755 " + dir;
            if (!StrUtil.excuteCommand(command)) {
                LogUtil.sendAppLogByMail();
                return null;
            }

            dir = context.getFilesDir().getPath();
            if (!StrUtil.excuteCommand("chmod 755 " + dir)) {
                LogUtil.sendAppLogByMail();
                return null;
            }
        }
        // The trailing slash lets callers append a file name directly.
        dir += "/";
        LogUtil.trace(TAG, "dir : " + dir);

        return dir;
    }

    /**
     * Installs the file recorded under file_located; nothing happens if no path is stored or the
     * file is missing.
     */
    private void installApk() {
        String filePath = SPUtil.getString("file_located", "");
        if (StrUtil.isNullOrEmpty(filePath)) {
            LogUtil.trace(TAG, "filePath is null");
            return;
        }

        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            LogUtil.error(TAG, "nativeAppInstall file no exists!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StringBuilder sb = new StringBuilder();
        // Makes the APK world-readable so the package installer, a different app, can open it from
        // app-private storage; the command's result is ignored.
        sb.append("chmod 644").append(" ").append(apkfile.toString());
        String command = sb.toString();

        StrUtil.excuteCommand(command);

        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        LiveVideoApplication.getInstance().startActivity(intent);
    }

    /**
     * Persists the version, path, description and method of the new version, which
     * checkUpgradeInfo, getUpgradeType, installApk and installOK read later. Nothing is stored
     * when no new version is known.
     */
    public void storeLastestAPKInfo(String fileLocated) {
        if (upgradeInfo != null && upgradeInfo.newVersion != null) {
            LogUtil.trace(TAG, "storeLastestAPKInfo info:" + upgradeInfo.newVersion.getVersion());
            SPUtil.putString("downloaded_version", upgradeInfo.newVersion.getVersion());
            SPUtil.putString("file_located", fileLocated);
            SPUtil.putString("apk_description", upgradeInfo.description);
            SPUtil.putInt("upgrade_method", upgradeInfo.upgradeMethod);
        } else {
            LogUtil.trace(TAG, "storeLastestAPKInfo upgradeInfo is null");
        }

    }

    /**
     * Uses only stored values. When the stored downloaded_version compares above the installed
     * version, it returns FORCE_UPGRADE or NEW_UPGRADE by the stored method if self-controlled
     * updates are enabled, and THIRD_PARTY_UPGRADE otherwise. In every other case it returns
     * NO_UPGRADE.
     */
    public int getUpgradeType() {
        int type = UpgradeViewController.NO_UPGRADE;
        UpgradeVersion curVersion = new UpgradeVersion(AppUtil.getCurrentVersionName());
        UpgradeVersion newVersion = new UpgradeVersion(SPUtil.getString("downloaded_version", "0.0.0.0"));
        int updateMethod = SPUtil.getInt("upgrade_method", 0);
        LogUtil.trace(TAG, "getUpgradeType getUpdateInfo curVersion=" + curVersion.getVersion());
        LogUtil.trace(TAG, "getUpgradeType getUpdateInfo newVersion=" + newVersion.getVersion());
        if (curVersion.compareTo(newVersion) < 0) {
            if (Configs.SELF_CONTROLLED_UPDATE_ENABLE) {
                if (FORCE_UPDATE == updateMethod) {
                    LogUtil.trace(TAG, "has force new version");
                    type = UpgradeViewController.FORCE_UPGRADE;
                } else {
                    type = UpgradeViewController.NEW_UPGRADE;
                    LogUtil.trace(TAG, "has new version");
                }

            } else {
                LogUtil.trace(TAG, "is thirdparty");
                type = UpgradeViewController.THIRD_PARTY_UPGRADE;
            }
        }

        return type;
    }

    public String getMd5Value() {
        if (upgradeInfo != null) {
            return upgradeInfo.md5Value;

        } else {
            return null;
        }
    }

    public UpgradeVersion getNewVersion() {
        if (upgradeInfo != null) {
            return upgradeInfo.newVersion;
        } else {
            return null;
        }

    }

    /**
     * Queues the flag with the activity as msg.obj on the handler's thread, where only
     * UPGRADE_INSTALL_OK is acted on; returns whether the message was queued.
     */
    public boolean sendMessage(int msgFlag, Activity activity) {
        LogUtil.debug(TAG, "sendMessage is in:" + activity);
        Message msg = handler.obtainMessage(msgFlag, activity);
        return handler.sendMessage(msg);
    }
}
