/*
 * Listener for a channel update's start, updated channels and finish, plus the implementer's
 * Activity.
 */
package com.vellatro.dvb;

import android.app.Activity;

public interface IDVBUpdateCallback {
	public Activity getActivity();
	
	public void onUpdateStart();
	public void onUpdateProgram(ChannelParam[] channels);
	public void onUpdateFinish();
	
}
