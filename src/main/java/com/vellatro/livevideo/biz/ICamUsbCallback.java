/*
 * Callbacks for USB camera initialization results and for attach and detach events.
 */
package com.vellatro.livevideo.biz;

public interface ICamUsbCallback {
	
	public void onCamUsbInitOk();
	public void onCamUsbInitFail(int err);
	public void onCamUsbAttach();
	public void onCamUsbDetach();

}
