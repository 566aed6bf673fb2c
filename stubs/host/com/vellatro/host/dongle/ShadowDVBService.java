/*
 * Stand-in for the native method of com.vellatro.dvb.DVBService: the dongle's driver library takes
 * the USB device (status 1, its file descriptor) or lets it go (status 0). Taking it finishes the
 * library's init, which it reports through CDVB.searchCallBack(DVB_INIT_FINISH).
 */
package com.vellatro.host.dongle;

import com.vellatro.dvb.DVBService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(DVBService.class)
public class ShadowDVBService extends ShadowService {

    @Implementation
    protected void jniCamUsbStatusChanged(byte status, int fileDesc) {
        if (status == 1 && Dongle.plugged) {
            ShadowCDVB.initFinished();
        } else if (status == 0) {
            ShadowCDVB.stopAll();
        }
    }
}
