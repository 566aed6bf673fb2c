/*
 * Starts VoiceService when the DongleDetect broadcast reports the dongle as plugged in and stops
 * it when the broadcast reports it as unplugged; any other state value is ignored.
 */
package com.vellatro.livevideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellatro.livevideo.service.VoiceService;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * TCL Usb接入Receiver
 */
public class TCLAttachUsbReceiver extends BroadcastReceiver {

	static final String TAG = TCLAttachUsbReceiver.class.getSimpleName();
	
	static final int USB_PLUG = 1;// USB dongle有效
    static final int USB_UNPLUG = 0;// USB dongle无效
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tcl.boradcast.DongleDetect")) {
			Bundle b = intent.getExtras();
			// Bundle.getInt yields 0 when the dongle extra is absent, so such a broadcast matches
			// USB_UNPLUG and stops the service.
			int state = b.getInt("dongle");
			LogUtil.debug(TAG, "USB Attached TCL usb dongle state = " + state);
			if (state == USB_PLUG) {
			    LogUtil.debug(TAG, "start---->voiceService");
				Intent voiceService = new Intent(context,VoiceService.class);
				context.startService(voiceService);
			}else if(state == USB_UNPLUG){
			    LogUtil.debug(TAG, "stop---->voiceService");
			    Intent voiceService = new Intent(context,VoiceService.class);
			    context.stopService(voiceService);
			}
		}
	}
}
