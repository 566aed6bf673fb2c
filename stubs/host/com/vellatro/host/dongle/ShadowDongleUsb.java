/*
 * Stand-in for the TV's USB host: the system's answer to UsbManager.requestPermission (the user
 * accepts the permission dialog: permission granted and the app's PendingIntent sent with
 * EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED), on Robolectric's ShadowUsbManager.
 */
package com.vellatro.host.dongle;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowDongleUsb extends ShadowUsbManager {

    /** How many times the app asked for permission. */
    public static int requests;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        requests++;
        new Handler(Looper.getMainLooper()).post(() -> {
            grantPermission(device);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
