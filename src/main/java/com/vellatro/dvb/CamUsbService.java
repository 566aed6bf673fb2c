/*
 * Service that starts one background thread when created and interrupts and drops it when
 * destroyed. Clients that bind get a LocalBinder whose getService returns this instance.
 * onStartCommand returns START_STICKY, so the system recreates the service after killing it.
 */
package com.vellatro.dvb;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class CamUsbService extends Service {
	private static final String TAG = "CamUsbService_java";
	Thread usbDetectThread;
	private IBinder binder = new LocalBinder();
	
	private Runnable usbDetectRunnable = new Runnable() {
		 
			@Override
			public void run() {	

			}
		};
		
	@Override	
	public IBinder onBind(Intent intent){
		return binder;
	}
	
	public class LocalBinder extends Binder{
		 CamUsbService getService(){
			return CamUsbService.this;
		}
	}
	
	@Override	
	public void onCreate(){
		Log.i(TAG, "onCreate");
		super.onCreate();
		
		usbDetectThread = new Thread(usbDetectRunnable);
		usbDetectThread.start();
	}	

	@Override
	public void onDestroy(){
		Log.i(TAG, "onDestroy");
		stopUsbThread();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return START_STICKY;
	}
	
	
	/**
	 * interrupt only sets the thread's interrupt flag. Clearing the field afterwards makes a
	 * second call do nothing.
	 */
	public void stopUsbThread(){
		if(usbDetectThread!=null)
		{
			usbDetectThread.interrupt();
			usbDetectThread = null;
		}
		
	}
	
}
