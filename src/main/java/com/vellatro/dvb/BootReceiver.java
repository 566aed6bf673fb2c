/*
 * Marks boot as completed in the "icast" preferences on every broadcast it receives. When
 * boot_mode is 1 and the camera USB device is already initialised or is found attached, it starts
 * LauncherActivity.
 */
package com.vellatro.dvb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;

import com.vellatro.livevideo.LauncherActivity;

public class BootReceiver extends BroadcastReceiver {  
	   
	private static final String LOGTAG = "BootReceiver";
	SharedPreferences preferences;
	public BootReceiver()
    {
    }
    public void onReceive(final Context context, Intent intent)
    {
    	Common.Logv(LOGTAG, "BootReceiver onReceive");
    	
    	preferences = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
    	SharedPreferences.Editor pe = preferences.edit();
		pe.putInt("boot_completed", 1);
		pe.apply();
        int isBootRun = preferences.getInt("boot_mode",-1);

        // The USB manager is stored on CamUsb before the condition below runs. IsCamUsbAttached is
        // called only when camUSBInitOk is not 1, because || short-circuits.
        CamUsb.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if(isBootRun == 1 && (CamUsb.camUSBInitOk == 1 || CamUsb.IsCamUsbAttached() == true)){
            Intent activityStartIntent = new Intent(context, LauncherActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            activityStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityStartIntent);
        }

    }
}
