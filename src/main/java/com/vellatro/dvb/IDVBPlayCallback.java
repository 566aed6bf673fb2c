package com.vellatro.dvb;

import android.app.Activity;

/**
 * Listener for playback events. onFreeTS carries the player's status code, and implementers also
 * supply an Activity.
 */
public interface IDVBPlayCallback {
	public Activity getActivity();
	
	public void updateBackground(int index);
	public void updateBackgroundNotify(int index);
	public void updateNotifyOnly();
	public void setMediaUrl(String url);

	public void onScanOperatorFinish(CDVBNetworkInfo network);
	public void onHasTS();
	public void onFreeTS(int freeStatus);
	public void onTsPlayerPrepared();
	public void onSignalGood();
	public void onSignalBad();
	public void onUsbCamAbnormal();
	
	public void onEncryptTS();
	public void onServiceStop();
}
