/*
 * Starts VoiceService when a dongle-detect broadcast reports the dongle plugged in, and stops it
 * when the broadcast reports it unplugged.
 */
package com.vellatro.livevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellatro.livevideo.utils.LogUtil;

/* 自定义广播接收类，继承BroadcastReceiver */

public class TCLAttachUSB extends BroadcastReceiver {

    final static String TAG = TCLAttachUSB.class.getSimpleName();

    static final int USB_UNPLUG = 0;
    static final int USB_PLUG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tcl.boradcast.DongleDetect")) {
            // Bundle.getInt returns 0 when the dongle extra is absent, so such a broadcast is
            // handled as an unplug; values other than 0 and 1 are ignored.
            int usb_state = intent.getExtras().getInt("dongle");
            LogUtil.debug(TAG, "USB Attached TCL usb dongle state = " + usb_state);
            if (usb_state == USB_PLUG) {
                LogUtil.debug(TAG, "启动---->语音服务");
                Intent it = new Intent(context, VoiceService.class);
                context.startService(it);
            } else if (usb_state == USB_UNPLUG) {
                LogUtil.debug(TAG, "关闭---->语音服务");
                Intent it = new Intent(context, VoiceService.class);
                context.stopService(it);
            }
        }
    }
}
