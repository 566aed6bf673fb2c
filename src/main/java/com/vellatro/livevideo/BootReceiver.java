/*
 * Reacts to device boot by writing boot_completed = 1 to the app's shared preferences. It then
 * opens LauncherActivity, but only when the stored boot_mode is 1 and CamUsb reports an attached
 * device.
 */
package com.vellatro.livevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.utils.LogUtil;

public class BootReceiver extends BroadcastReceiver {
	final static String TAG = BootReceiver.class.getSimpleName();

	private static final String BOOT_COMPELED = "android.intent.action.BOOT_COMPLETED";

	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtil.trace(TAG, "BootReceiver onReceive");
		String action = intent.getAction();

		if (BOOT_COMPELED.equals(action)) {
			preferences = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("boot_completed", 1);
			editor.apply();

			// boot_mode reads as -1 when it was never saved, so no launch happens until it is set
			// to 1.
			int bootmode = preferences.getInt("boot_mode", -1);
			if (bootmode == 1 && CamUsb.isAttached()) {
				// 启动LauncherActivity
				Intent launcherIntent = new Intent(context, LauncherActivity.class);
				// A receiver has no activity task of its own, so the new-task flag is required to
				// start an activity from here.
				launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launcherIntent);
			}
		}
	}
}
