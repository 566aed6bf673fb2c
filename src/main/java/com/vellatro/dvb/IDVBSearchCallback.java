/*
 * Listener for DVB init, network scan and tuner search events, with progress in percent and the
 * found services; implementers also supply an Activity.
 */
package com.vellatro.dvb;

import android.app.Activity;

public interface IDVBSearchCallback {
	public Activity getActivity();
	
	public void onDVBInitFinish(int errorCode);
	public void onScanStart(CDVBNetworkInfo network);
	public void onScanProgress(int percent);
	public void onScanFinish(CDVBNetworkInfo network);
	public void onSearchStart(CDVBTunerInfo tunerinfo);
	public void onTunerLock(CDVBTunerStatus status);
	public void onSearchProgress(int percent);
	public void onSearchEnd(int errorCode);
	public void onSearchFinish(CDVBSearchServiceInfo[] services);
}
