/*
 * Stand-in for the dongle's end of a UsbDeviceConnection: vendor request 0xa0 resets it (it drops
 * off the bus and comes back), on Robolectric's ShadowUsbDeviceConnection.
 */
package com.vellatro.host.dongle;

import android.hardware.usb.UsbDeviceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowDongleConnection extends ShadowUsbDeviceConnection {

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (requestType == 0x40 && request == 0xa0) {
            Dongle.resetOnBus();
        }
        return length;
    }
}
