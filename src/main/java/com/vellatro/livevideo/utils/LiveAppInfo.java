/*
 * Answers queries about the app, the dongle and the current channel. Each call reads process-wide
 * singletons and static state: CamUsb, AppData, ChannelHelper, DVBAdapter and AliasTableDAO. The
 * class has no fields, so every instance gives the same answers. play is the one action: it turns
 * a JSON command into a start of the PLAY_ACTION activity.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.ChannelInfoV2;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.dao.AliasTableDAO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用、dongle和当前频道的信息，供界面、广播接收者和内容提供者读取
 */
public class LiveAppInfo {

    public LiveAppInfo() {
    }

    /**
     * 信息都来自进程内的dongle和频道状态，context不需要保存
     */
    public LiveAppInfo(Context context) {
    }

    /**
     * 设备认证得到的apik，认证未通过时为null
     */
    public String getApik() {
        return AuthUtil.getApik();
    }

    public String getSmartCardId() {
        return CamUsb.getSmartCardId();
    }

    public boolean isSmartCardIn() {
        return CamUsb.isSmartCardInstallOk();
    }

    public String getDongleInfoType() {
        return CamUsb.getDeviceType();
    }

    public int getProviderId() {
        return AppData.providerId;
    }

    public String getAppVersion() {
        return AppUtil.getCurrentVersionName();
    }

    /**
     * 当前频道，没有频道时返回null
     */
    public ChannelInfoV2 getCurChannelInfo() {
        HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
        if (channel == null) {
            return null;
        }
        ChannelInfoV2 info = new ChannelInfoV2();
        // The id is the channel's newIndex; the channel number is narrowed to short, so values
        // above 32767 wrap around.
        info.setChannelId(channel.newIndex);
        info.setChannelNumber((short) channel.channelNumber);
        info.setServiceName(channel.channelName);
        info.setServiceNameExtra(channel.channelNameExtra);
        info.setServiceNameSimple(channel.channelNameSimple);
        return info;
    }

    /**
     * dongle上的时间，读不到时为本机时间
     */
    public Time getDVBTime() {
        // A null time from the dongle falls back to the current local time, so this never returns
        // null.
        Time time = DVBAdapter.getInstance().SystemGetTime();
        if (time == null) {
            time = new Time();
            time.setToNow();
        }
        return time;
    }

    /**
     * 当前DVB频道的当前(type 0)或下一个(type 1)节目，没有时返回null
     */
    public PFInfo getCurrentChannelPF(int type) {
        HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
        // Only DVB channels have now/next data; the lookup uses index, while getCurChannelInfo
        // reports newIndex.
        if (channel == null || channel.type != HyChannel.Type.DVB) {
            return null;
        }
        return DVBAdapter.getInstance().getDVBPFInfo(channel.index, type);
    }

    /**
     * 频道的标准名称（别名表），不是别名时为频道名本身
     */
    public String getChannelStandardName(ChannelInfo channelInfo) {
        String name = AliasTableDAO.getInstance().queryStandardChannelName(channelInfo.getServiceName());
        // An empty or missing alias falls back to the service name itself.
        return StrUtil.isNullOrEmpty(name) ? String.valueOf(channelInfo.getServiceName()) : name;
    }

    public List<HyChannel> getChannelList() {
        return ChannelHelper.getInstance().getCurrList();
    }

    /**
     * 直播操作 {"name": 频道名, "action": "channelOpen"}：交给直播界面的 PLAY_ACTION（liveAction）
     */
    public void play(int type, String live) {
        try {
            // Example: {"name":"News","action":"channelOpen"} becomes a ChannelInfo named News and
            // a liveAction extra of "channelOpen".
            JSONObject json = new JSONObject(live);
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setServiceName(json.getString("name"));
            // NEW_TASK is needed because the start comes from the application context, not from an
            // activity.
            LiveVideoApplication.getInstance().startActivity(new Intent("com.vellatro.dvb.PLAY_ACTION")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("play_channel_info", channelInfo)
                    .putExtra("liveAction", json.getString("action")));
        } catch (JSONException e) {
            // Invalid JSON or a missing key is logged, and no activity is started.
            LogUtil.error("LiveAppInfo", "play: " + live);
        }
    }
}
