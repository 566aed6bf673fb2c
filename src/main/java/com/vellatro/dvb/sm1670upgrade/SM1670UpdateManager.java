/*
 * Connects a native update task to the Java download helpers. upgrade runs the native
 * SM1670UpdateTaskInit on a new thread with the stored Context. UpdateInfoRequest creates a fresh
 * DownloadApis and keeps it in a field, and UpdateSdlRequest and DownloadFinish reuse it, so
 * UpdateInfoRequest must run first in each cycle. OperatorInfoRequest ignores its arguments and
 * always returns 2.
 */
package com.vellatro.dvb.sm1670upgrade;

import android.content.Context;
import android.util.Log;

public class SM1670UpdateManager {
	private static final String TAG = "Smit1670Update";
	
	private Context context;
	
	/**
	 * Null until UpdateInfoRequest creates it.
	 */
	private DownloadApis downloadapis;
	
	public SM1670UpdateManager() {
		
	}
	
	public SM1670UpdateManager(Context context) {
		this.context = context;	
	}
	
	public native int SM1670CMDProcess(String transport, String cmd);
	
	public native int SM1670UpdateTaskInit(Context tx);
	
	  public void upgrade() {		
		try{
			// The try only covers creating and starting the thread; failures inside the native
			// call are not caught here.
			new Thread(new Runnable() {
				public void run() {
					SM1670UpdateTaskInit(context);
				}
			}).start();
		}
		catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	  }

	// get operator info request interface
	public int OperatorInfoRequest(byte[] readcmd, byte[] priviteData) {
		byte[] readdata= new byte[]{'t','f'};
		byte[] tmp = readdata;

		return tmp.length;
	}
	
	// get update info request interface
	public int UpdateInfoRequest(Context context, byte[] readcmd, byte[] priviteData) {
		this.context = context;
		// Each call replaces the previous DownloadApis instance.
		downloadapis = new DownloadApis(this.context);
		int ret = downloadapis.DownloadInfo(readcmd, priviteData);
		
		return ret;
	}
	
	// update sdl file request
	public int UpdateSdlRequest(Context context, byte[] priviteData) {
		this.context = context;
		int ret = downloadapis.DownloadSDL(priviteData);

		return ret;
	}
	
	// device download finish to  remove sdl file
	public int DownloadFinish() {
		int ret = downloadapis.DownloadFinishApi();

		return ret;
	}
	
	public Context getContext() {
		return context;
	}

}
