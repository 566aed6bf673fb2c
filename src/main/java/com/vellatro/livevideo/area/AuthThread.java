/*
 * Runs a background loop that, when woken, gets an API key for the attached USB device and
 * publishes it through AuthUtil. The run loop blocks on objectWait while bWait is set, and
 * setWaitFlag(false) clears the flag and wakes it. Each pass calls doAuth, which reads the key and
 * device id and type saved in the "icast" preferences and polls the adapter for the current id and
 * type. It reuses the saved key when both match, and otherwise asks the web service for a new key
 * and saves it. After success the loop goes back to waiting; after failure it sleeps a second and
 * retries without waiting.
 */
package com.vellatro.livevideo.area;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.vellatro.dvb.CDVB;
import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.Common;
import com.vellatro.livevideo.net.IDeviceAuth;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.StrUtil;

import java.util.HashMap;

public class AuthThread extends Thread {
	final String TAG = "AuthThread";
	Context context  = null;
	CDVB mDVBAdapter = null;
	
	/**
	 * While true, run blocks on objectWait at the start of its next pass; it starts true, so the
	 * thread idles until setWaitFlag(false) is called.
	 */
	boolean bWait   = true;
	/**
	 * Records a wake that arrives while an auth pass is running, so a successful pass does not set
	 * bWait again and swallow it.
	 */
	boolean bWakeRequested = false;
	boolean bAuthOk = false;
	String preApik        = null;
	String preDeviceId    = null;
	String preDeviceType  = null;
	String apik           = null;
	String deviceId       = null;
	String deviceType     = null;
	
	Object objectWait     = new Object();
	
	public AuthThread(Context context, CDVB adapter) {
		this.context    = context;
		this.mDVBAdapter = adapter;
	}
	
	/**
	 * Passing false clears the wait flag, marks a wake request and notifies the waiting loop.
	 * Passing true only sets the flag, so the loop waits at its next pass rather than stopping one
	 * in progress.
	 */
	public void setWaitFlag(boolean flag) {
		synchronized(objectWait) {
			bWait = flag;
			bWakeRequested = !flag;
		    if(bWait == false) {
		        objectWait.notify();
		    }
		}
	}
	
	/**
	 * Gates every attempt: the polling loop in readDeviceInfo and the retry loop in doAuth both
	 * end as soon as either check fails.
	 */
	private boolean bothNetAndDeviceOk() {
		return Common.detectNetwork(context) && CamUsb.IsCamUsbAttached();
	}
	
	/**
	 * Loads the values saved by the last successful key request; each is null if never saved. Mode
	 * 0 is MODE_PRIVATE.
	 */
	private void readAuthArgs() {
		Common.Logv(TAG, "readAuthArgs: start");
		SharedPreferences sp = context.getSharedPreferences("icast", 0);
		preApik       = sp.getString("apik",null);
		preDeviceId   = sp.getString("device_id",null);
		preDeviceType = sp.getString("device_type",null);
		
		Common.Logd(TAG, "readAuthArgs:\r\n" + 
				"preApik = " + (StrUtil.isNullOrEmpty(preApik) ? preApik : "***") + "\r\n" +
				"preDeviceId = " + preDeviceId + "\r\n" +
				"preDeviceType = " + preDeviceType);
		Common.Logv(TAG, "readAuthArgs: end");
	}
	
	/**
	 * Writes under the same keys that readAuthArgs reads; apply writes to disk asynchronously.
	 */
	private void saveAuthArgs() {
		Common.Logv(TAG, "saveAuthArgs: start");
		//step 1.write args
		SharedPreferences sp = context.getSharedPreferences("icast", 0);
		SharedPreferences.Editor spe = sp.edit(); 
		spe.putString("apik",apik);
		spe.putString("device_id",deviceId);
		spe.putString("device_type",deviceType);

		Common.Loge(TAG, "saveAuthArgs:\r\n" +
				"apik = " + (StrUtil.isNullOrEmpty(apik) ? apik : "***") + "\r\n" +
				"deviceId = " + deviceId + "\r\n" +
				"deviceType = " + deviceType);
		spe.apply();
		Common.Logv(TAG, "saveAuthArgs: end");
	}
	
	/**
	 * Polls the adapter every 100 ms until both id and type are non-empty, then copies them into
	 * CamUsb's static fields and returns true. Returns false if network or device drops first,
	 * leaving the fields with whatever the last poll read.
	 */
	private boolean readDeviceInfo() {
		Common.Logv(TAG, "readDeviceInfo start");
		while(bothNetAndDeviceOk()) {//must wait bothNetAndDeviceOk
                deviceId = mDVBAdapter.GetDeviceId();
			Common.Logv(TAG, "deviceId = " + deviceId);
            deviceType = mDVBAdapter.GetDeviceType();
			Common.Logv(TAG, "deviceType = " + deviceType);
            if(StrUtil.isNullOrEmpty(deviceId) || StrUtil.isNullOrEmpty(deviceType)){
            	SystemClock.sleep(100);
            	Common.Logd(TAG, "Wait for get deviceId and deviceType");
            	continue;
            }
            CamUsb.smit1670DeviceId = deviceId;
            CamUsb.smit1670DeviceType = deviceType;
            Common.Logv(TAG, "readDeviceInfo: end");
            return true;
		}
		return false;
	}
	
	/**
	 * The request carries the id, the type and an HMAC-MD5 code computed over a fixed prefix
	 * followed by id and type. A non-empty "k" in the parsed reply becomes apik and is saved; any
	 * other reply leaves apik null and returns false.
	 */
	private boolean requestApik() {
		Common.Logv(TAG, "requestApik start");
		HashMap<String, String> args  = new HashMap<String, String>();
		String keyStr = "YOUR_AUTH_SALT" + deviceId + deviceType;
		String acStr  = HMacMD5.getHmacMd5Str("YOUR_HMAC_KEY", keyStr);
		args.put("did", deviceId);
		args.put("dt",  deviceType);
		args.put("ac",  acStr);
		String content = WebServiceManage.get(args, 1);
		
		HashMap<String, String> authResult = IDeviceAuth.parse(content);
		if(authResult == null) {
			Common.Logv(TAG, "requestApik: authResult is null!");
			apik = null;
			return false;
		} else {
			Common.Logv(TAG, "requestApik: authResult keys = " + authResult.keySet());
			apik = authResult.get("k");
			if(!StrUtil.isNullOrEmpty(apik)) {
				saveAuthArgs();
				return true;
			} else {
				apik = null;
				Common.Loge(TAG, "requestApik: JSONException authResult = " + authResult.toString());
				return false;
			}
		}
	}
	
	/**
	 * The saved values must be read before readDeviceInfo overwrites deviceId and deviceType, so
	 * the two can be compared. If the device matches but the saved key is empty, the method
	 * returns false without contacting the service, and run retries a second later.
	 */
	private boolean doAuth() {
		Common.Logv(TAG, "doAuth: start");
		readAuthArgs();
		boolean readFlag = readDeviceInfo();
		if(readFlag == false) {
			return false;
		}
		
		if(StrUtil.equalAndNotNull(preDeviceId, deviceId) && StrUtil.equalAndNotNull(preDeviceType, deviceType)) {
			apik = preApik;
			if(!StrUtil.isNullOrEmpty(apik)) {
				Common.Logd(TAG, "doAuth: the same dongle,no need auth again");
				Common.Logv(TAG, "doAuth: end");
				return true;
			} else {
				apik = null;
				return false;
			}
		}
		
		// Sends at most one request per second while network and device stay present; any
		// exception, including an interrupt during the sleep, ends the attempt with false.
		while(bothNetAndDeviceOk()) {
			try{
				if(requestApik()) {
					Common.Logv(TAG, "doAuth: end");
					return true;
				}
				Thread.sleep(1000);
			}catch(InterruptedException e){
				Common.Loge(TAG, "doAuth InterruptedException");
				return false;
			}catch(Exception e){
				Common.Loge(TAG, "doAuth Exception");
				return false;
			}
		}
		return false;
	}

	@Override
	public void run() {
		while(true){
			try{
				synchronized(objectWait) {
					if(bWait) {
						Common.Logv(TAG, "run to wait...");
		                objectWait.wait(); //this thread wait here
		                Common.Logv(TAG, "run out wait");
					}
					// Clearing this after the wait means only wakes that arrive during the
					// following auth pass keep the loop from waiting again.
					bWakeRequested = false;
				}
				//start auth dongle
				AuthUtil.setAuthStatus(AuthUtil.AUTH_NONE);
				if(bothNetAndDeviceOk()) {
					bAuthOk = doAuth();
					if(bAuthOk == true){
						// The key is stored before the status becomes AUTH_OK, so a reader that
						// sees AUTH_OK reads the new key.
						AuthUtil.setApik(apik);
						AuthUtil.setAuthStatus(AuthUtil.AUTH_OK);
						Common.Logv(TAG, "run AUTH_OK");
						synchronized(objectWait) {
							if(!bWakeRequested) {
								bWait = true;
							}
						}
					} else {
						// With bWait false the next pass skips the wait; the sleep limits retries
						// to one per second.
						bWait = false;//if auth failed, wait and then retry auth
						Thread.sleep(1000);
					}
				} else {
					bWait = false;
					Thread.sleep(1000);
				}
			}catch(InterruptedException e){
				e.printStackTrace();
				Common.Loge(TAG, "run InterruptedException");
			}catch(Exception e){
				e.printStackTrace();
				Common.Loge(TAG, "run Exception");
			}
		}
	}
}
