/*
 * Turns a voice channel request broadcast into playback. If the app's package is in the top
 * running task, it rebroadcasts the channel name under a separate started action for the running
 * app to handle. Otherwise it launches the PLAY_ACTION activity with a ChannelInfo that holds only
 * that name as its service name.
 */
package com.vellatro.livevideo.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.List;

public class VoiceChangeChannelReceiver extends BroadcastReceiver {

	static final String TAG = VoiceChangeChannelReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)

	{
		if (intent.getAction().equals("com.vellatro.livevideo.VoicePlayName")) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService("activity");
			// Only the single most recent task is fetched, so the app counts as running only when
			// it is the top or base activity of the foreground task.
			List<RunningTaskInfo> steps = activityManager.getRunningTasks(1);
			boolean isLiveVideoRunning = false;
			for (RunningTaskInfo step : steps) {
				if (step.topActivity.getPackageName().equals(
						"com.vellatro.livevideo")
						|| step.baseActivity.getPackageName().equals(
								"com.vellatro.livevideo")) {
					isLiveVideoRunning = true;
					LogUtil.debug(TAG, "app is running");
					break;
				}
			}
			Bundle b = intent.getExtras();
			String channelName = b.getString("channelName");
			LogUtil.debug(TAG, "channelName = " + channelName);
			// Only the service name is filled in, and this info object is used only on the launch
			// path below.
			ChannelInfo info = new ChannelInfo();
			info.setServiceName(channelName);
			if (isLiveVideoRunning) {
				LogUtil.debug(TAG, "app : has been started");
				Intent startedIntent = new Intent(
						"com.vellatro.livevideo.started.VoicePlayName");
				startedIntent.putExtra("channelName", channelName);
				context.sendBroadcast(startedIntent);
				return;
			}
			LogUtil.debug(TAG, "start ----> begin");
			Intent intent1 = new Intent();
			intent1.setAction("com.vellatro.dvb.PLAY_ACTION");
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.putExtra("play_channel_info", info);
			
			context.startActivity(intent1);
			LogUtil.debug(TAG, "start ----> end");
		}

	}
}
