/*
 * Checks a web service for a newer app package, downloads it in the background, verifies its MD5
 * and drives the install or ignore choice through the calling activity. update starts a thread
 * that runs checkUpdate, which fetches the reply through getUpgradeInfo and either notifies the
 * caller or returns true to request a download. The download runs as an HttpGet on its own thread
 * and reports back through callback, which records the file and version in shared preferences and
 * tells the caller. The caller's answer comes back as a code passed to sendMessage and handled on
 * the handler's thread. The static lastInfo, localFile and lock are shared by all instances and by
 * the check and download threads.
 */
package com.vellatro.dvb.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.Configurations;
import com.vellatro.livevideo.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Upgrade implements INotify
{

    // APP version upgrade checking return code.
    public static final int APP_UPGRADE_GET_INFO_FAILED = 1;// failed to get the upgrade info.
    public static final int APP_UPGRADE_NO_NEED = 2;
    public static final int APP_UPGRADE_UPDATE = 3;
    public static final int APP_UPGRADE_THIRD_PARTY = 4;
    public static final int APP_UPGRADE_DOWNLOAD_FAILED = 5;
    public static final int APP_UPGRADE_DATA_ERROR = 6;// md5 validation error
    /**
     * Codes 7 to 10 concern the install dialog; the handler reacts to 8 (confirm) and 10 (ignore)
     * and treats 0 the same as 8.
     */
    public static final int APP_UPGRADE_SHOW_DILG = 7;
    public static final int APP_UPGRADE_DILG_OK = 8;
    public static final int APP_UPGRADE_DILG_CANCEL = 9;
    public static final int APP_UPGRADE_DILG_IGNORE = 10;
    public static final int APP_UPGRADE_DOWNLOAD_SUCESS = 11;
    public static final int APP_UPGRADE_GET_INFO_ERROR = 12;
    /**
     * Path of the verified package; set by callback, or by checkUpdate when a matching file is
     * already on disk, and read by the handler when installing.
     */
    public static String localFile;
    private static final int APP_INSTALL = 0;
    private static final int THIRD_PARTY = 1;
    /**
     * THIRD_PARTY and MANDATORY_UPGD share the value 1, and getUpgradeInfo sets upgradeMethod to 1
     * for a forced upgrade, so that value matches both constants in the checks below.
     */
    private static final int MANDATORY_UPGD = 1;
    /**
     * Info of the download in progress, or finished and awaiting the user's choice; null when
     * none. Read and written under lock in update and callback, and cleared by the handler after
     * each message.
     */
    private static UpgradeInfo lastInfo;
    private static Lock lock = new ReentrantLock();
    private static final int APP_UPGRADE_DETECTED_AUTO = 0;
    private static final int APP_UPGRADE_DETECTED_MANUAL = 1;

    /**
     * noticeCaller treats 0 as an automatic check and any other value as manual.
     */
    public int detectType;

    private final String CLS_LOG_TAG = "Upgrade";
    private Activity activity;
    private Context ctx;
    private UpgradeInfo info;
    private ICaller caller;
    private final String OID_INVAILD = "-1";
    private static final String APP_URL = "http://upgrade.example/ottrep/webservice/epg/epg_ApkUpgrate.php";
    /**
     * Current download task; clearing its isRunning flag asks it to stop when a different version
     * replaces it.
     */
    private HttpGet get;
    /**
     * Set while a running download is being abandoned: callback then skips both the MD5 verdict
     * and the success notice, md5File stops reading, and the waiting update thread is woken.
     */
    private Boolean isDiscard = false;
    private boolean isDownloading = false;
    /**
     * Created on the thread that constructs Upgrade, so that thread must have a Looper, and
     * messages are handled there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 0 and 8 install the file at localFile; 10 stores the offered version as ignored so
            // checkUpdate rejects it next time unless the method is 1.
            switch (msg.what)
            {
                case 0:
                case 8:
                    Common.Logv(CLS_LOG_TAG, "------------------APP_INSTALL------------------");
                    nativeAppInstall(localFile);
                    break;

                case 10:
                    updateIgnoreVersion(ctx, lastInfo.newVsn.getVersion());
                    break;
                default:
                    ;
            }

            // Expects lastInfo to be set; for a method-1 upgrade the activity backs out and the
            // process is killed whatever message arrived.
            if (MANDATORY_UPGD == lastInfo.upgradeMethod)
            {
                activity.onBackPressed();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // Clearing it lets the next update call start a download without comparing against
            // this one.
            lastInfo = null;
        }
    };

    /**
     *
     * @param thd the callers.
     */
    public Upgrade(Activity thd)
    {
        activity = thd;
        ctx = thd;
        caller = (ICaller) thd;
    }

    /**
     * Check updating, if there has a new version. download it.
     *
     * @param startMode the operate to check updating started by manual(setting
     * menu) or automatic.
     */
    public Thread update(final int startMode)
    {
        detectType = startMode;
        Thread thdHandle = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //get the version and check it
                if (!checkUpdate(detectType))
                {
                    Common.Logv(CLS_LOG_TAG, "---do not have the latest version to download----");
                }
                else
                {
                    // if downloading
                    lock.lock();
                    if (lastInfo != null)
                    {
                        if ((THIRD_PARTY != info.upgradeMethod
                                && info.newVsn.compareTo(lastInfo.newVsn) < 0)
                                || info.newVsn.compareTo(lastInfo.newVsn) == 0)
                        {
                            Common.Logv(CLS_LOG_TAG, "-----the same version-----");
                            lock.unlock();
                            return;
                        }
                        else if (isDownloading)
                        {
                            Common.Logv(CLS_LOG_TAG, "-----different version-----");
                            // Mark the running download as abandoned and ask it to stop, then wait
                            // on this object until callback calls notify.
                            isDiscard = true;
                            if (null != get)
                            {
                                get.isRunning = false;
                            }

                            synchronized (Upgrade.this)
                            {
                                try
                                {
                                    Common.Logv(CLS_LOG_TAG, "----Upgrade.this-sleep-----");
                                    // lock is released before waiting so callback can take it to
                                    // clear isDownloading and call notify; the finally block
                                    // reacquires it before continuing.
                                    lock.unlock();
                                    Upgrade.this.wait();
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    lock.lock();
                                }
                            }
                        }
                    }

                    // Set under lock before the download starts, so a concurrent update compares
                    // against this version.
                    lastInfo = info;
                    isDiscard = false;
                    isDownloading = true;
                    lock.unlock();

                    // The file is written under getDownloadDir, and the task reports back through
                    // callback because setNotify registers this object.
                    get = new HttpGet(lastInfo.downloadAppLink, ctx, getDownloadDir());
                    get.setNotify(Upgrade.this);
                    Common.Logv(CLS_LOG_TAG, "--------thread start--------");
                    new Thread(get).start();
                }
            }
        });
        thdHandle.start();
        return thdHandle;
    }

    public void setUpgradeInfo(UpgradeInfo info)
    {
        this.info = info;
    }

    /**
     *
     * @param what,just download file
     * @return false failed to send msg
     */
    public boolean sendMessage(int what)
    {
        Message msg = new Message();
        msg.what = what;
        return handler.sendMessage(msg);
    }

    /**
     * Allow caller's notice. If the call is out of the program, it will do
     * nothing.
     */
    public boolean noticeCaller(int what)
    {
        boolean ret = false;

        if (APP_UPGRADE_DETECTED_AUTO != detectType
                || APP_UPGRADE_THIRD_PARTY == what
                || APP_UPGRADE_SHOW_DILG == what
                || APP_UPGRADE_DOWNLOAD_SUCESS == what)
        {
            if (null != caller)
            {
                caller.sendMsg(what);
                ret = true;
            }
        }
        else
        {
            ret = true;
        }

        return ret;
    }

    public String getUpgradDesc()
    {
        return (null == lastInfo) ? "" : lastInfo.description;
    }

    public String getLastestVersion(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("lastest_version", 0);
        return settings.getString("version", "0.0.0.0");
    }

    /**
     * Callback when download finished.
     */
    @Override
    public void callback()
    {
        String md5Val = null;
        try
        {
            // if download not complete, it will call when force stop.
            if (!get.isRunning || 0 == get.getExpectLen())
            {
                Common.Logv(CLS_LOG_TAG, "--------------force to stop it or request failed--------------");
                lastInfo = null;
                return;
            }

            localFile = get.getLocalFile();
            md5Val = md5File(localFile);
            boolean isValid = true;
            lock.lock();
            // Skipped for a discarded download, whose digest md5File may have cut short; a
            // mismatch reports DATA_ERROR and clears lastInfo.
            if (!isDiscard && md5Val.compareToIgnoreCase(info.md5Val) != 0)
            {
                Common.Loge(CLS_LOG_TAG, "----data corruption!----" + lastInfo.md5Val + ":" + md5Val);
                isValid = false;
                noticeCaller(APP_UPGRADE_DATA_ERROR);
                lastInfo = null;
            }
            lock.unlock();

            if (isValid)
            {
                lock.lock();
                // Recording the verified file lets a later checkUpdate offer it without
                // downloading again.
                if (!isDiscard)
                {
                    updateLastestDownloadInfo(ctx, lastInfo, localFile);

                    noticeCaller(APP_UPGRADE_DOWNLOAD_SUCESS);
                }
                lock.unlock();
            }
        }
        finally
        {
            // isDownloading is cleared on every exit; when update is waiting on a discard, notify
            // wakes it so it can start the new version.
            lock.lock();
            isDownloading = false;
            if (isDiscard)
            {
                synchronized (Upgrade.this)
                {
                    Common.Logv(CLS_LOG_TAG, "----Upgrade.this-wake up-----");
                    Upgrade.this.notify();
                }
            }
            lock.unlock();
        }
    }

    public UpgradeInfo retUpgradeInfo()
    {
        return info;
    }

    protected boolean checkUpdate(int detectType)
    {
        boolean result = false;

        info = getUpgradeInfo();

        if (null == info)
        {
            Common.Loge(CLS_LOG_TAG, "Failed to get the upgrade information!");
            noticeCaller(APP_UPGRADE_GET_INFO_FAILED);
        }
        else if (0 != info.state.compareTo("T") || info.downloadAppLink == null
                || info.downloadAppLink.length() == 0)
        {
            // if it is not T or download url is null
            Common.Loge(CLS_LOG_TAG, "get error information!");
            noticeCaller(APP_UPGRADE_NO_NEED);
        }
        else if (info.newVsn.compareTo(info.curVsn) <= 0
                && !(THIRD_PARTY == info.upgradeMethod
                && info.newVsn.compareTo(info.curVsn) < 0)
                || (info.newVsn.compareTo(new Version(getIgnoreVersion(ctx))) == 0
                && THIRD_PARTY != info.upgradeMethod))
        {
            Common.Loge(CLS_LOG_TAG, "Not upgrade!");
            noticeCaller(APP_UPGRADE_NO_NEED);
        }
        else if (isThirdParty())
        {
            Common.Logv(CLS_LOG_TAG, "third party upgrade!");

            updateLastestInfo(ctx, info);
            noticeCaller(APP_UPGRADE_THIRD_PARTY);
        }
        else
        {
            // checking whether local has downloaded the lastest file
            String version = getLastestVersion(ctx);
            // A stored file of the offered version whose MD5 still matches is reused: the dialog
            // is requested and false returned. A missing file hashes to "0", so the match fails
            // and a download follows.
            if (version.compareToIgnoreCase("0.0.0.0") != 0
                    && 0 == info.newVsn.getVersion().compareToIgnoreCase(version))
            {
                // MD5 calc
                String md5Val = md5File(getLastestLocalfile(ctx));
                if (md5Val.compareToIgnoreCase(info.md5Val) == 0)
                {
                    Common.Logv(CLS_LOG_TAG, "download complete-->callers choose to upgrade!");

                    lastInfo = info;
                    localFile = getLastestLocalfile(ctx);

                    if (MANDATORY_UPGD == lastInfo.upgradeMethod)
                    {
                        Common.Logv(CLS_LOG_TAG, "Mandatory upgrade!");
                        noticeCaller(APP_UPGRADE_SHOW_DILG);
                    }
                    else if (lastInfo.newVsn.compareTo(lastInfo.curVsn) > 0)
                    {
                        Common.Logv(CLS_LOG_TAG, "callers choose to upgrade!");
                        noticeCaller(APP_UPGRADE_SHOW_DILG);
                    }

                    return result;
                }
            }

            // Try to download it
            Common.Logv(CLS_LOG_TAG, "latest version have not downloaded!");
            noticeCaller(APP_UPGRADE_NO_NEED);
            result = true;
        }

        return result;
    }

    /**
     * Get the latest version information from server.
     *
     * @return null when error.
     */
    protected UpgradeInfo getUpgradeInfo()
    {
        if (null == info)
        {
            info = new UpgradeInfo();
        }

        // get the latest version information, whether to upgrade?
        ServerData data = new ServerData();
        HashMap<String, String> map;
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String apik = Utils.getDeviceAuth(ctx);
        if ((apik == null || "".equals(apik) && ((apik == null) || "".equals(apik))))
        {
            return null;
        }

        params.clear();
        params.add(new BasicNameValuePair("apik", apik));
        params.add(new BasicNameValuePair("did", Integer.toString(Configurations.APK_DID)));
        params.add(new BasicNameValuePair("tid", Integer.toString(Configurations.APK_TID)));

        map = data.get(APP_URL, params);
        if (null == map)
        {
            return null;
        }

        if (0 != map.get("s").compareTo("T"))
        {
            info.state = map.get("s");
            return info;
        }

        lock.lock();

        info.state = map.get("s");
        info.downloadAppLink = map.get("u");
        // Reply keys: u link, v version, f forced flag, md5 digest, d description; f equal to Y in
        // any case sets upgradeMethod to 1, anything else to 0.
        info.newVsn = new Version(map.get("v"));
        info.upgradeMethod = (0 == map.get("f").compareToIgnoreCase("Y")) ? 1 : 0;
        info.md5Val = map.get("md5");
        info.description = map.get("d");

        lock.unlock();

        PackageInfo pinfo = Common.getVersionInfo(activity);
        String versionName = null;
        if (pinfo != null)
        {
            versionName = pinfo.versionName;
        }

        // Missing package info leaves versionName null, which gives a Version with all fields 0.
        info.curVsn = new Version(versionName);
        return info;
    }

    /**
     * Uses external storage when it is mounted, else the download cache directory; the returned
     * path always ends with a slash.
     */
    protected String getDownloadDir()
    {
        String downloadDir = Environment.getExternalStorageDirectory().getPath();
        String sdStateString = Environment.getExternalStorageState();

        if (sdStateString.equals(Environment.MEDIA_MOUNTED))
        {
            ;
        }
        else
        {
            downloadDir = Environment.getDownloadCacheDirectory().getPath();
        }

        downloadDir += "/";
        Common.Logv("HttpGet", "------dir:------" + downloadDir + "------------");
        return downloadDir;
    }

    /**
     * Returns "0" when the file does not exist. Reads 1024-byte chunks and stops early once
     * isDiscard is set, so the digest then covers only part of the file; an I/O error is logged
     * and the digest is still returned.
     */
    private String md5File(String filePath)
    {
        MD5 md5 = new MD5();
        File file = new File(filePath);

        if (!file.exists())
        {
            return "0";
        }
        else
        {
            try
            {
                FileInputStream is = new FileInputStream(filePath);
                byte[] buf = new byte[1024];
                while (!isDiscard)
                {
                    int readNum = is.read(buf, 0, 1024);
                    if (readNum == -1)
                    {
                        break;
                    }

                    md5.MD5Update(buf, readNum);
                }
                md5.MD5Final();

                is.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return md5.getMd5Val();
        }
    }

    public int getUpdMethod()
    {
        // Returns 0 when there is no pending upgrade, the same value as a non-forced method.
        return (null != lastInfo) ? lastInfo.upgradeMethod : APP_UPGRADE_DETECTED_AUTO;
    }

    private void appInstall(String filename)
    {
        Runtime runtime = Runtime.getRuntime();
        try
        {
            // Runs an adb install shell command; its output is neither read nor waited for.
            Process proc = runtime.exec("adb install -r " + filename);

            proc.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the package installer through an ACTION_VIEW intent with the APK MIME type; a missing
     * file is only logged.
     */
    private void nativeAppInstall(String fileName)
    {
        File apkfile = new File(fileName);
        if (!apkfile.exists())
        {
            Common.Loge(CLS_LOG_TAG, "file no exists!");
        }
        else
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            ctx.startActivity(i);
        }
    }

    /**
     * Stored under ignore_version; checkUpdate compares each offered version with it.
     */
    private void updateIgnoreVersion(Context ctx, String version)
    {
        SharedPreferences settings = ctx.getSharedPreferences("ignore_version", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("version", version);
        editor.commit();
    }

    private String getIgnoreVersion(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("ignore_version", 0);
        return settings.getString("version", "0.0.0.0");
    }

    private void updateLastestDownloadInfo(Context ctx, UpgradeInfo info, String localfile)
    {
        updateLastestInfo(ctx, info);
        SharedPreferences settings = ctx.getSharedPreferences("lastest_version", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("file", localfile);
        editor.commit();
    }

    private void updateLastestInfo(Context ctx, UpgradeInfo info)
    {
        SharedPreferences settings = ctx.getSharedPreferences("lastest_version", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("version", info.newVsn.getVersion());
        editor.putString("desc", info.description);
        editor.commit();
    }

    private String getLastestLocalfile(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("lastest_version", 0);
        return settings.getString("file", "0.0.0.0");
    }

    /**
     * Decided by the build configuration, not by the server reply.
     */
    private boolean isThirdParty()
    {
        return (THIRD_PARTY == Configurations.UPGRADE_TYPE);
    }
}
