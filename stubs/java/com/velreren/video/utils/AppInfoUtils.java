/* Stand-in for the velreren video SDK (no registry serves it): the SDK's settings of this app and of the video playing; it keeps what it is given. */
package com.velreren.video.utils;

import android.content.Context;

import com.velreren.video.player.QiyiVideoPlayer;
import com.velreren.video.player.data.IPlaybackInfo;

import java.util.UUID;

public class AppInfoUtils {
    public enum Domain { TVAPI }

    static Context context;
    static String defaultUserId, account, uuid;
    static int playerCount;
    static IPlaybackInfo playbackInfo;
    static QiyiVideoPlayer.DisplayMode displayMode;
    static float aspectRatio;

    public static void init() { }
    public static void prepare() { }
    public static String getAppKey() { return ""; }
    public static String getApiKey() { return ""; }
    public static String getDomainName(Domain domain) { return ""; }
    public static void setContext(Context c) { context = c; }
    public static void setPlayerCount(int count) { playerCount = count; }
    public static void setDefaultUserId(String id) { defaultUserId = id; }
    public static void setAccount(String a) { account = a; }
    public static void setPlaybackInfo(IPlaybackInfo info) { playbackInfo = info; }
    public static void setDisplayMode(QiyiVideoPlayer.DisplayMode mode) { displayMode = mode; }
    public static void setCustomAspectRatio(float ratio) { aspectRatio = ratio; }
    public static void onLoginExpired() { account = null; }

    public static synchronized String getUuid() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }
}
