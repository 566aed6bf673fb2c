/*
 * String helpers: blank checks, number parsing that falls back to 0 and logs the failure,
 * hour:minute formatting, parsing a yyyy-MM-dd date and an hour:minute time into an android Time,
 * and running an external command.
 */
package com.vellatro.livevideo.utils;

import android.text.format.Time;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StrUtil {

    private static final String TAG = StrUtil.class.getSimpleName();

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean equalAndNotNull(String str1, String str2) {
        // Two null strings give false, not true.
        return str1 != null && str1.equals(str2);
    }

    /**
     * 解析失败时返回0
     */
    public static int parseInt(String str) {
        try {
            // A null str throws at trim, and the exception is caught below, so null gives 0, as do
            // "abc" and values beyond int range.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            LogUtil.error(TAG, "parseInt fail: " + str);
            return 0;
        }
    }

    /**
     * 解析失败时返回0
     */
    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            LogUtil.error(TAG, "parseLong fail: " + str);
            return 0;
        }
    }

    /**
     * 时:分，如 08:05
     */
    public static String getHourMinStr(Time time) {
        return String.format(Locale.getDefault(), "%02d:%02d", time.hour, time.minute);
    }

    /**
     * 把日期 yyyy-MM-dd 与时刻 时:分 设到time上，ignoreDst交给Time.normalize
     */
    public static void parseTime(String hourMin, String date, Time time, boolean ignoreDst) {
        String[] d = date.split("-");
        String[] t = hourMin.split(":");
        // Time.set takes second, minute, hour, day, month and year in that order, and its month is
        // zero-based, so a month part of "03" becomes 2; seconds are always 0. Number parts that
        // fail to parse become 0, but a string without "-" or ":" throws
        // ArrayIndexOutOfBoundsException.
        time.set(0, parseInt(t[1]), parseInt(t[0]), parseInt(d[2]), parseInt(d[1]) - 1, parseInt(d[0]));
        time.normalize(ignoreDst);
    }

    /**
     * 执行一条命令，返回是否执行成功
     */
    public static boolean excuteCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until the process exits; only exit code 0 counts
            // as success.
            return process.waitFor() == 0;
        } catch (Exception e) {
            LogUtil.error(TAG, "excuteCommand " + command + " fail: " + e.getMessage());
            return false;
        }
    }
}
