package com.vellatro.livevideo.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * Shown when the dongle stops answering. OK restarts the app, which initialises the dongle again.
 */
public class DongleResetConfirmDialog extends BaseDialogFragment {
	static final String TAG = DongleResetConfirmDialog.class.getSimpleName();

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dongle_communication_abnormal);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.base_dialog_btn_ok) {
			LogUtil.debug(TAG, "reset dongle, restart app");
			// The restart broadcast repeats every 1000 ms until ComOperationReceiver starts the
			// launcher and cancels it, after the full exit below.
			Intent intent = new Intent("com.vellatro.livevideo.icast.restart");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pendingIntent);
			((ILiveVideo) activity).exitApk(false);
		}
	}
}
