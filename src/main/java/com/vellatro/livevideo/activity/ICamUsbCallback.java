/*
 * Listener contract with four callbacks for camera USB attach, detach and init results.
 */
package com.vellatro.livevideo.activity;

public interface ICamUsbCallback {
	public void onCamUsbAttach();

	public void onCamUsbDetach();

	public void onCamUsbInitFail(int err);

	public void onCamUsbInitOk();
}
