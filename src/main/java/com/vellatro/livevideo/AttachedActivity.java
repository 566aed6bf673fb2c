/*
 * Shows a transparent screen, logs a USB attach and finishes straight away in onCreate. Its
 * receiver handles the DVB service broadcast: ID 1 starts LauncherActivity and closes this screen,
 * and ID 2 only closes it. The bHasUnregistered flag is shared by the receiver and onStop so that
 * the receiver is unregistered once.
 */
package com.vellatro.livevideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.vellatro.dvb.Common;
import com.vellatro.dvb.ISmitDVB;

public class AttachedActivity extends Activity {

	/**
	 * Set to true by whichever of onReceive or onStop unregisters first, so the other one skips
	 * the call.
	 */
	private boolean bHasUnregistered = false;
	final static String TAG = "AttachedActivity";
	SharedPreferences preferences;
	ISmitDVB mDvbService;
	Intent serviceIntent;
	BroadcastReceiver dvbBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_SMIT_DVB_SERVICE".equals(intent.getAction())) {
				unregisterReceiver(dvbBroadcastReceiver);
				bHasUnregistered = true;
				Common.Logd(TAG, "ACTION_SMIT_DVB_SERVICE");
				// A missing "ID" extra gives -1, which reaches the default branch and does
				// nothing.
				int DVB_SERVICE_ID = intent.getIntExtra(
						"ID", -1);
				Common.Logd(TAG, "DVB_SERVICE_ID=" + DVB_SERVICE_ID);
				switch (DVB_SERVICE_ID) {
				case 1:
					Intent launcherIntent = new Intent(AttachedActivity.this,
							LauncherActivity.class);
					startActivity(launcherIntent);
					AttachedActivity.this.finish();
					break;

				case 2:
					AttachedActivity.this.finish();
					break;
				default:
					break;
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.printCurTime("AttachedActivity onCreate");
		setTheme(R.style.Transparent);
		Common.Logv(TAG, "USB ATTACHED!");
		// The activity closes during creation, so it shows nothing beyond the theme.
		finish();
	}

	@Override
	protected void onStop() {
		Common.Logd(TAG, "onStop");
		if (!bHasUnregistered) {
			bHasUnregistered = true;
			unregisterReceiver(dvbBroadcastReceiver);
		}
		super.onStop();
	}

}
