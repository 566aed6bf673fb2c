/*
 * Watches USB broadcasts. When a device-attached event carries a device whose product and vendor
 * IDs pass CamUsb.checkCamUsbId, it shows a long toast, but only while
 * LauncherActivity.bHasLaunched is false. Every action is logged.
 */
package com.vellatro.dvb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.vellatro.livevideo.LauncherActivity;

public class CamUsbReceiver extends BroadcastReceiver {
	private static final String TAG = "CamUsbReceiver_java";
	@Override
	public void onReceive(Context context, Intent intent) {
		UsbDevice usbDevice;
		String action = intent.getAction();		
		Common.Logd(TAG, action);
		if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
			usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// The device extra may be absent, so nothing happens without it.
			if(usbDevice != null) {
				int vid = usbDevice.getVendorId();
				int pid = usbDevice.getProductId();
				// checkCamUsbId takes the product ID first, then the vendor ID.
				if(CamUsb.checkCamUsbId(pid, vid) && LauncherActivity.bHasLaunched == false)
				{
					Toast.makeText(context, "融合电视伴侣已经接入", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
