/*
 * Checks whether a companion player package is installed and, if it is not, offers to download and
 * install it. checkAppInstall runs the install check, then a background thread posts to a local
 * handler, which looks up a download URL and shows a notice dialog. Accepting the notice opens a
 * progress dialog and starts a download thread. That thread streams into a temporary file under
 * savePath, reports through mHandler, and renames the file to the final APK name when the stream
 * ends, after which installApk launches the install. Fields such as apkUrl, progress, the size
 * strings and interceptFlag carry state between the UI thread and the download thread.
 */
package com.vellatro.livevideo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.livevideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadVodPlayer {

    static final String TAG = DownloadVodPlayer.class.getSimpleName();

    /**
     * Private and never reassigned in this class, so installApk always takes the
     * installer-activity branch rather than the shell command.
     */
    private static boolean isLimitInstall = false;

    private String apkUrl = "";

    private Dialog noticeDialog;

    private Dialog downloadDialog;
    /* 下载保存路径 */
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iCast/";
    /**
     * Both apkFilePath and tmpFilePath are set by the download runnable only when external storage
     * is mounted; until then they stay empty.
     */
    private String apkFilePath = "";
    private String downloadApk = "QiyiPlayer.apk";
    private String tmpApk = "QiyiPlayer.tmp";
    private String tmpFilePath = "";
    private String apkFileSize;
    private String tmpFileSize;

    private int progress;

    private Thread downLoadThread;

    /**
     * Set by both the Cancel button and the cancel listener, and checked by the download loop
     * after each write. This class never sets it back to false.
     */
    private boolean interceptFlag;

    private ProgressBar mProgress;
    private TextView mProgressText;

    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    /**
     * Besides a missing card, this code is also posted for URL and I/O failures, so the handler
     * closes the dialog and shows the failure toast in every error case.
     */
    private static final int DOWN_NOSDCARD = 0;

    private Context mContext;

    public String qiYiVideoPackageName = "com.velreren.video.player";

    private String qiyilnetname = "qiyiplayer";

    /**
     * The install check runs on the calling thread. The worker thread only decides which branch
     * applies, and the UI work happens back in the handler.
     */
    public void checkAppInstall(Context context, final boolean isShowMsg) {

        this.mContext = context;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        final boolean isInstall = checkApkInstall(mContext, qiYiVideoPackageName);
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, typically the main thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 1 is sent only when the package is missing, and nothing is shown unless
                // isShowMsg is true. An empty URL from getDownloadPath suppresses the dialog.
                if (isShowMsg && msg.what == 1) {
                    final String urlStr = getDownloadPath(mContext);
                    if (!StrUtil.isNullOrEmpty(urlStr)) {
                        LogUtil.Logd(TAG, "urlStr ==  " + urlStr);
                        apkUrl = urlStr;
                        showNoticeDialog(mContext.getString(R.string.qiyipalyer), mContext.getString(R.string.qiyipalyerinfo));
                    } else {
                        LogUtil.Logd(TAG, "urlStr ==  null");
                    }
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    if (!isInstall) {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // When the package is already installed, any previously downloaded APK at
                        // the final path is deleted.
                        File file = new File(savePath + downloadApk);
                        if (file.exists()) {
                            file.delete();
                        }
                        LogUtil.Logd(TAG, "isInstall ==  true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Returns false for a null or empty name. Otherwise a NameNotFoundException means the package
     * is not installed. The GET_UNINSTALLED_PACKAGES flag also matches packages that were removed
     * but whose data was kept.
     */
    public boolean checkApkInstall(Context c, String packageName) {
        boolean isInstalled = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                c.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            return isInstalled;
        } else {
            return false;
        }
    }

    /**
     * The positive button moves straight to the download dialog. The negative button only
     * dismisses, so the notice appears again on the next checkAppInstall.
     */
    private void showNoticeDialog(String title, String dialogContentText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(dialogContentText);
        builder.setPositiveButton(mContext.getString(R.string.downloadqiyi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.downloadlater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.qiyidownloading));
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.update_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        // Cancelling only raises interceptFlag. The download thread stops at its next check, and
        // the partial temporary file is left in place.
        builder.setNegativeButton(mContext.getString(R.string.dialog_install_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // Outside touches are ignored, so only Cancel or Back can stop the download.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // The download starts as soon as the dialog is shown, using the apkUrl stored earlier by
        // checkAppInstall's handler.
        downloadApk();
    }

    public String getDownloadPath(Context context) {
        DvbPluginTools dvbPluginTools = new DvbPluginTools();
        // Delegates to DvbPluginTools with the qiyilnetname key and 1. A null or empty result
        // means no notice dialog is shown.
        String urlstr = dvbPluginTools.getDownloadPluginPath(context, qiyilnetname, 1);
        return urlstr;
    }

    /**
     * Created along with the instance, so it is bound to the Looper of the thread that constructs
     * this object. Every UI update from the download thread goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Reads progress, tmpFileSize and apkFileSize as they were last written by the
                    // download thread.
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, mContext.getString(R.string.qiyidownfailed), 3000).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable, "mdownApkRunnable");
        downLoadThread.start();
    }

    /**
     * The streams are fields of the runnable so that the finally block can close whichever of them
     * was opened.
     */
    private Runnable mdownApkRunnable = new Runnable() {

        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        @Override
        public void run() {
            try {
                URL url = null;
                HttpURLConnection conn = null;
                int length = 0;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    apkFilePath = savePath + downloadApk;
                    tmpFilePath = savePath + tmpApk;
                }
                if (apkFilePath != null && apkFilePath != "") {
                    File ApkFile = new File(apkFilePath);

                    /* 判断APK是否存在 */
                    if (ApkFile.exists()) {
                        // If an earlier download already completed and was renamed, the APK is
                        // installed without fetching it again.
                        downloadDialog.dismiss();
                        installApk();
                        return;
                    } else {
                        url = new URL(apkUrl);
                        File tmpFile = new File(tmpFilePath);
                        // Data goes to the temporary file first, so only a stream that reaches its
                        // end is renamed to the APK name that installApk looks for.
                        fileOutputStream = new FileOutputStream(tmpFile);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();

                        Log.i("test", " apkFilePath " + apkFilePath + " ApkFile.exists() " + ApkFile.exists());
                        length = conn.getContentLength();
                        inputStream = conn.getInputStream();

                        DecimalFormat df = new DecimalFormat("0.00");
                        // For example, a content length of 5,242,880 bytes gives 5242880 / 1024 /
                        // 1024 = 5.00, shown as "5.00MB".
                        apkFileSize = df.format(length / 1024.0f / 1024.0f) + "MB";
                        int count = 0;
                        byte buf[] = new byte[1024];
                        for (; ; ) {
                            int numread = inputStream.read(buf);
                            count += numread;
                            tmpFileSize = df.format(count / 1024.0f / 1024.0f) + "MB";
                            // Example: after 1,048,576 of 5,242,880 bytes, 1048576 / 5242880 =
                            // 0.2, giving progress 20.
                            progress = (int) (((float) count / length) * 100);

                            // A DOWN_UPDATE message is posted after every read of up to 1024
                            // bytes, so large files produce many UI updates.
                            mHandler.sendEmptyMessage(DOWN_UPDATE);
                            // read returns -1 at end of stream. DOWN_OVER is posted only if the
                            // rename succeeds; otherwise the dialog stays open with no further
                            // message.
                            if (numread <= 0) {
                                if (tmpFile.renameTo(ApkFile)) {
                                    mHandler.sendEmptyMessage(DOWN_OVER);
                                }
                                break;
                            }
                            fileOutputStream.write(buf, 0, numread);
                            // On cancel the loop just stops. No message is sent, and the finally
                            // block closes both streams.
                            if (interceptFlag) {
                                break;
                            }
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_NOSDCARD);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_NOSDCARD);
            } finally {
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Does nothing if the final APK is not there, for example when the rename failed.
     */
    private void installApk() {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }

        if (DownloadVodPlayer.isLimitInstall) {
            cmdInstallApk(apkFilePath);
        } else {
            activityinstallApk(apkFilePath);
        }
    }

    public void activityinstallApk(String apkPath) {
        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            LogUtil.Logd(TAG, "installApk..file not exist!" + apkfile);
            return;
        }

        LogUtil.Logd(TAG, "apk path = " + apkPath + " apkfile size = " + apkfile.length());

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);

    }

    /**
     * 静默安装APK
     */
    private final void cmdInstallApk(String path) {
        // Runs "pm install <path>" and blocks until the process exits. Exit status 0 is logged as
        // success, and anything else as failure.
        try {
            String cmd = "pm install " + path;
            Process p = Runtime.getRuntime().exec(cmd);
            int status = p.waitFor();
            if (status == 0) {
                LogUtil.Logd(TAG, "run cmd succesful");
            } else {
                LogUtil.Logd(TAG, "run cmd failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
