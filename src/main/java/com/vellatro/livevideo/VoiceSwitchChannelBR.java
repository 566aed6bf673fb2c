/*
 * Routes a voice-requested channel name either to a newly launched player or to the already
 * running app. It scans running tasks for one whose top or base activity belongs to
 * com.vellatro.livevideo. If none is found, it starts the PLAY_ACTION activity with a ChannelInfo
 * naming the channel; otherwise it rebroadcasts the name so the running app can switch channels.
 */
package com.vellatro.livevideo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.List;

/**
 * 语音切台广播处理
 */
public class VoiceSwitchChannelBR extends BroadcastReceiver {
    static final String TAG = VoiceSwitchChannelBR.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                VoiceService.VOICE_PLAY_NAME)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> forgroundActivities;
            String MY_PKG_NAME = "com.vellatro.livevideo";
            boolean isAppRunning = false;
            // Only the first 100 tasks are scanned; a match beyond them counts as not running.
            forgroundActivities = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : forgroundActivities) {
                if (runningTaskInfo.topActivity.getPackageName().equals(
                        MY_PKG_NAME) || runningTaskInfo.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                    isAppRunning = true;
                    LogUtil.debug(TAG, runningTaskInfo.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + runningTaskInfo.baseActivity.getPackageName());
                    break;
                }
            }

            Bundle bundle = intent.getExtras();
            // A missing extra yields null, and the ChannelInfo then carries a null service name.
            String channelName = bundle.getString("channelName");
            LogUtil.debug(TAG, "channelName = " + channelName);

            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setServiceName(channelName);
            if (isAppRunning == false) {
                LogUtil.debug(TAG, "开始 ----> 启动开始");
                Intent i = new Intent();
                i.setAction("com.vellatro.dvb.PLAY_ACTION");
                // A new-task flag is required when starting an activity from a receiver's
                // non-Activity context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("PLAY_CHANNEL_INFO", channelInfo);
                context.startActivity(i);
                LogUtil.debug(TAG, "结束 ----> 启动完成");
            } else {
                LogUtil.debug(TAG, "app : 已经启动了");
                // This action differs from VOICE_PLAY_NAME, so the rebroadcast never reaches this
                // receiver again.
                Intent mIntent = new Intent("com.vellatro.livevideo.started.VoicePlayName");
                mIntent.putExtra("channelName", channelName);
                context.sendBroadcast(mIntent);
            }
        }

    }


}
