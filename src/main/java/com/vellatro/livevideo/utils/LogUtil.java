/*
 * Sends log calls to logcat. While DEBUG is on, it also appends each line to an app log file in
 * the app's files folder; errors go to logcat either way. The mail methods read a whole log file
 * into the body of an ACTION_SEND intent. The JNI crash log is deleted once that intent has
 * started. DEBUG is a plain static flag, while writes to the file are serialized by the class
 * lock.
 */
package com.vellatro.livevideo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.LiveVideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志工具：调试模式（用户指南中按 UUUUU 开关）下打印并记录日志，错误日志总是打印。
 * 记录的应用日志、dongle 日志和上次 JNI 崩溃日志可以通过邮件发出。
 */
public class LogUtil {

    private static final String TAG = "iCast";

    /** 应用日志，调试模式下写入 */
    static final String APP_LOG = "icast_app.log";
    /** dongle 驱动库写的日志 */
    static final String DONGLE_LOG = "icast_dongle.log";
    /** dongle 驱动库崩溃时留下的日志 */
    static final String JNI_CRASH_LOG = "icast_jni_crash.log";

    /**
     * Public and writable directly as well as through turnON and turnOFF; it is read again on
     * every call.
     */
    public static boolean DEBUG = false;

    public static boolean isDebugOn() {
        return DEBUG;
    }

    public static void turnON() {
        DEBUG = true;
    }

    public static void turnOFF() {
        DEBUG = false;
    }

    public static void trace(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
            write("V", tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
            write("D", tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
            write("I", tag, msg);
        }
    }

    /**
     * Errors always reach logcat; only the copy in the file depends on DEBUG.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        if (DEBUG) {
            write("E", tag, msg);
        }
    }

    public static void Logv(String tag, String msg) {
        trace(tag, msg);
    }

    public static void Logd(String tag, String msg) {
        debug(tag, msg);
    }

    public static void Loge(String tag, String msg) {
        error(tag, msg);
    }

    public static void toast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void sendAppLogByMail() {
        sendByMail(APP_LOG, "app log");
    }

    public static void sendDongleLogByMail() {
        sendByMail(DONGLE_LOG, "dongle log");
    }

    /**
     * 上次的 JNI 崩溃日志只发送一次
     */
    public static void sendJniCrashLogByMail() {
        // The file is deleted only when a mail app was started, so after a failure it stays for a
        // later attempt.
        if (sendByMail(JNI_CRASH_LOG, "jni crash log")) {
            logFile(JNI_CRASH_LOG).delete();
        }
    }

    private static File logFile(String name) {
        return new File(LiveVideoApplication.getInstance().getFilesDir(), name);
    }

    /**
     * synchronized so that lines from different threads do not interleave; the file is opened in
     * append mode and closed for each line.
     */
    private static synchronized void write(String level, String tag, String msg) {
        Context context = LiveVideoApplication.getInstance();
        // Before the application instance exists there is nowhere to write, so the line is
        // dropped.
        if (context == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(logFile(APP_LOG), true);
            // Line format: "<millis> D/Tag: msg", one line per call.
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "write log fail: " + e.getMessage());
        }
    }

    /**
     * 交给系统的邮件应用发送日志文件的内容
     */
    private static boolean sendByMail(String fileName, String subject) {
        File file = logFile(fileName);
        if (!file.exists()) {
            Log.e(TAG, "sendByMail no " + fileName);
            return false;
        }
        Context context = LiveVideoApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "iCast " + subject + " " + AppUtil.getCurrentVersionName() + " "
                + CamUsb.getDeviceId());
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the file's length. The loop repeats because read may return
            // fewer bytes, and it stops early if the file shrinks.
            byte[] data = new byte[(int) file.length()];
            int len = 0;
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            in.close();
            // Only the bytes actually read are decoded.
            intent.putExtra(Intent.EXTRA_TEXT, new String(data, 0, len, "UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "sendByMail read fail: " + e.getMessage());
            return false;
        }
        // NEW_TASK is required because the context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No app can handle the intent; returning false keeps the JNI crash log.
            Log.e(TAG, "sendByMail no mail app");
            return false;
        }
    }
}
