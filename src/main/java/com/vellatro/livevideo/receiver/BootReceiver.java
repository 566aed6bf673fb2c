/*
 * Launches LauncherActivity after the device finishes booting. It does so only when the
 * automatic_startup setting is on (false if it was never stored) and a CamUsb device is attached
 * at that moment.
 */
package com.vellatro.livevideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.activity.LauncherActivity;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

public class BootReceiver extends BroadcastReceiver {

	static final String TAG = BootReceiver.class.getSimpleName();  
	private static final String BOOT_COMPELED = "android.intent.action.BOOT_COMPLETED";  
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 LogUtil.trace(TAG, "BootReceiver onReceive");  
	        String action = intent.getAction(); 
	        if (BOOT_COMPELED.equals(action)) {  
	            boolean bootMode = SPUtil.getBoolean("automatic_startup",false);
	            if (bootMode && CamUsb.isAttached()) {
	                Intent LiveVideoinIntent = new Intent(context,LauncherActivity.class);  
	                // The receiver's context is not an activity, so the new-task flag is needed to
	                // start an activity from it.
	                LiveVideoinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       
	                context.startActivity(LiveVideoinIntent);  
	            }
	            
	        } 
	}

}
