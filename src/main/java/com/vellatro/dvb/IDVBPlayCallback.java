package com.vellatro.dvb;

import android.app.Activity;

/**
 * Listener for playback events. onFreeTS carries a count, and implementers also supply an
 * Activity.
 */
public interface IDVBPlayCallback {
	public Activity getActivity();
	
	public void updateBackground(int state);
	public void updateBackgroundNotify(int state);
	public void updateNotifyOnly();
	public void setMediaUrl(String url);

	public void onScanOperatorFinish(CDVBNetworkInfo network);
	public void onHasTS();
	public void onFreeTS(int ts_count);
	public void onTsPlayerPrepared();
	public void onSignalGood();
	public void onSignalBad();
	public void onUsbCamAbnormal();
	
	public void onEncryptTS();
	public void onServiceStop();
}
