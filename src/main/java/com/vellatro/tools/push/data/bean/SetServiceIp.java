/*
 * Fetches an apik value from LiveAppInfo and the device's local IPv4 address on a background
 * thread, then sends both to the iCast_ScheduleSetServiceIp.php web service.
 * iCastScheduleSetServiceIp starts GetInfoThread. Once both values are non-empty, that thread
 * stores them in the shared apik and ip fields and posts HANDLER_GET_INFO_SUCCESS. The handler
 * then starts a fresh request thread and a 20 s timeout thread, flagging any earlier pair to stop.
 * Whichever of the two finishes first with its isRunning flag still set calls
 * stopAllSetServiceIpThread, which clears both flags so the other thread sends nothing.
 */
package com.vellatro.tools.push.data.bean;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.tools.SmitTools;
import com.vellatro.tools.push.data.IParseSetServiceIp;
import com.vellatro.tools.push.data.WebServiceManage;

public class SetServiceIp{
	/**
	 * Holds the last parsed web-service response; it is written by SetServiceIpThread on each
	 * attempt.
	 */
	private ServiceIpBean serviceIpBean=null;
	private GetInfoThread getInfoThread= null;
	private SetServiceIpThread setServiceIpThread = null; 
	private SetServiceIpTimeoutThread setServiceIpTimeoutThread = null;//接口不返回，超时线程
	private LiveAppInfo liveAppInfo=null;
	/**
	 * Written only under this object's lock by the newest GetInfoThread just before it posts
	 * HANDLER_GET_INFO_SUCCESS, so the request thread started by that message reads both values
	 * already set.
	 */
	private String apik="",ip="";
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MsgType.HANDLER_GET_INFO_SUCCESS:
					// An earlier request thread is only flagged, not interrupted: it may still
					// finish its web call, but with isRunning false it posts no message at the
					// end.
					if(setServiceIpThread == null){
						//开启接口线程
						setServiceIpThread = new SetServiceIpThread();
						setServiceIpThread.start();
					}else{
						setServiceIpThread.isRunning = false;
						setServiceIpThread = new SetServiceIpThread();
						setServiceIpThread.start();
					}
					if(setServiceIpTimeoutThread == null){
						setServiceIpTimeoutThread = new SetServiceIpTimeoutThread();
						setServiceIpTimeoutThread.start();
					}else{
						setServiceIpTimeoutThread.isRunning = false;
						setServiceIpTimeoutThread = new SetServiceIpTimeoutThread();
						setServiceIpTimeoutThread.start();
					}
					break;
				// Result messages are received here but trigger no action.
				case MsgType.HANDLER_SET_SERVICE_IP_FAILED:
					break;
				case MsgType.HANDLER_SET_SERVICE_IP_SUCCESS:
					break;
				default:
					break;
			}
			
			
		}
	};

	private class MsgType{
		private static final int HANDLER_SET_SERVICE_IP_SUCCESS = 0;
		private static final int HANDLER_SET_SERVICE_IP_FAILED = 1;
		private static final int HANDLER_GET_INFO_SUCCESS = 2;
	}
	

	
	/**
	 * 主入口
	 */
	public synchronized void iCastScheduleSetServiceIp(LiveAppInfo liveAppInfo){
		// Replacing getInfoThread happens under the same lock that GetInfoThread takes before
		// publishing, so an older thread sees it is no longer current and publishes nothing.
		this.liveAppInfo=liveAppInfo;
		
		if(getInfoThread != null){
			getInfoThread.isRunnable = false;
			getInfoThread = null;
		}
		getInfoThread = new GetInfoThread();
		getInfoThread.start();
	}
	
	/**
	 * Either reference may already be null, for example when the other thread has already called
	 * this method; the resulting exception is caught and printed, so each half runs on its own.
	 */
	private void stopAllSetServiceIpThread(){
		try {
			setServiceIpThread.isRunning = false;
			setServiceIpThread=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			setServiceIpTimeoutThread.isRunning = false;
			setServiceIpTimeoutThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class SetServiceIpTimeoutThread extends Thread{
		private boolean isRunning = true;
		private int timeout = 0;
		private Message msg;
		public SetServiceIpTimeoutThread() {
			// The default wait is 20 s, written as 20000 ms for sleep().
			timeout = 20 * 1000;
		}
		public SetServiceIpTimeoutThread(int timeout) {
			this.timeout = timeout;
		}
		@Override
		public void run() {
			try {
				// After the full wait it reports failure only if the request thread has not
				// already finished and cleared this thread's flag.
				sleep(timeout);
				if(isRunning){//超时未响应，结束接口线程
					stopAllSetServiceIpThread();
					msg=handler.obtainMessage(MsgType.HANDLER_SET_SERVICE_IP_FAILED);
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MsgType.HANDLER_SET_SERVICE_IP_FAILED);
			} 
		}
	}
	private class SetServiceIpThread extends Thread{
		private boolean isRunning = true;
		private Message msg=null;
		@Override
		public void run() {
			super.run();
			// Makes up to three attempts with a 500 ms pause before the second and third, so three
			// failures spend at least 1 s sleeping plus three web calls.
			for(int i = 0;i < 3;i ++){
				try {
					if(i > 0){
						sleep(500);
					}
					// Any exception thrown while building the parameters, calling the service or
					// parsing the result is handled below as a failed attempt.
					serviceIpBean = IParseSetServiceIp.parse(WebServiceManage.get(IParseSetServiceIp.getParams(apik,ip),"iCast_ScheduleSetServiceIp.php"));
					System.out.println("serviceIpBean.getS() = "+serviceIpBean.getS());
					// Success means the status string equals "t" in any letter case; any other
					// value counts as a failure.
					if(serviceIpBean.getS().equalsIgnoreCase("t")){
						msg = handler.obtainMessage(MsgType.HANDLER_SET_SERVICE_IP_SUCCESS);
						break;
					}else{
						msg = handler.obtainMessage(MsgType.HANDLER_SET_SERVICE_IP_FAILED);
						if(i == 2){//三次连续均未成功
							stopAllSetServiceIpThread();
							break;
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(MsgType.HANDLER_SET_SERVICE_IP_FAILED);
					if(i == 2){//三次连续均未成功
						stopAllSetServiceIpThread();
						break;
					}
				}
				
			}
			// The message is posted only while this thread is still current and unflagged. On the
			// third failure, stopAllSetServiceIpThread has already cleared this thread's own flag,
			// so this block sends nothing in that case.
			if(msg != null && isRunning){
				stopAllSetServiceIpThread();
				handler.sendMessage(msg);
			}
			
		}
	}
	
	private class GetInfoThread extends Thread{
		private boolean isRunnable = true;
		private boolean getApikSuccess=false,getIpSuccess=false;

		@Override
		public void run() {
			super.run();
				// Local copies keep partial results out of the shared fields until both are valid.
				String apik="",ip="";
				// Polls every 10 ms with no retry limit; a value that has been found once is kept
				// and not read again. The loop ends only when both values are non-empty or a newer
				// call clears isRunnable.
				while(isRunnable){
					if(!getApikSuccess){
						//获取apik
						apik=liveAppInfo.getApik();
						if(apik!=null&&!apik.equals("")){
							getApikSuccess=true;
						}else{
							getApikSuccess=false;
							apik="";
						}
						
					}
					if(!getIpSuccess){
						ip=SmitTools.getLocalIpV4Address();
						if(ip!=null&&!ip.equals("")){
							getIpSuccess=true;
						}else{
							getIpSuccess=false;
							ip="";
						}
					}
					if(getApikSuccess&&getIpSuccess){
						isRunnable = false;
						break;
					}else{
						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
				synchronized(SetServiceIp.this){
					// A thread stopped through isRunnable leaves the loop with at least one flag
					// false, and a replaced thread fails the identity check; in either case
					// nothing is published.
					if(getInfoThread==this&&getApikSuccess&&getIpSuccess){
						SetServiceIp.this.apik=apik;
						SetServiceIp.this.ip=ip;
						handler.sendEmptyMessage(MsgType.HANDLER_GET_INFO_SUCCESS);
					}
				}
		}
	}
	
}
