/*
 * Runs a background heartbeat that reports app and device details to UserFeedback.web and lets the
 * reply change the interval or switch the engine off. onStartCommand starts one HBThread, only
 * when LogUtil.DEBUG is false; it calls heartBeat, sleeps heartBeatTimeDelay one-second steps,
 * then repeats. heartBeat builds a query from the static parameters set by setHeatBeatArg.
 * sendHeartBeatRequest adds the cached key, version, operator and Build fields, then sends a GET
 * on its own thread, whose reply rewrites heartBeatTimeDelay. The loop ends when that delay
 * becomes -1, in onDestroy, or when the Home key closes system dialogs.
 */
package com.vellatro.livevideo.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.html5.engine.iCastHtmlEngine;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HeartBeatService extends Service {
	
	final static String TAG = HeartBeatService.class.getSimpleName();
	
	// 心跳参数
	private static String sty		=	"";
	private static String chl 		=	"";
	private static String cproname 	=	"";
	private static String re		=	"";
	private static String pid		=	"";
	private static String type		=	"";
	
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	private HBThread thread = null;
	private String apik = null;
	private String ver = null;
	private String operator = null;
	private String DevProduct = null;
	private String DevMode = null;
	private String DevBrand = null;
	
	/**
	 * Seconds between beats, counted as one-second sleeps; -1 ends the loop. The service, HBThread
	 * and the request threads all write it.
	 */
	public int heartBeatTimeDelay = 300;

	@Override
	public void onCreate() {
		LogUtil.debug(TAG, "HeartBeatService onCreate");
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, homeFilter);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug(TAG, "HeartBeatService onStartCommand");
		
		// The null check keeps repeated start commands from launching a second loop.
		if(thread == null && !LogUtil.DEBUG){
			// The reset is needed because an earlier reply or stop may have left the delay at -1,
			// which would end the new loop at once.
			heartBeatTimeDelay = 300;
			thread = new HBThread();
			thread.setName("HBThread");
			thread.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.debug(TAG, "HeartBeatService onBind");
		return null;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		LogUtil.debug(TAG, "HeartBeatService onDestroy");
		
		if(thread != null){
			thread.stopThread();
			thread = null;
		}
		super.onDestroy();
	}
	
	public void heartBeat(){
		// Null or empty parameters are sent as "---", so every key is always present in the query.
		sendHeartBeatRequest(UserFeedback.web+"/?style=hb&sty="+ doArg(sty)+"&chl=" + doArg(chl) + "&cproname="
                + doArg(cproname) + "&re=" + doArg(re) + "&pid=" + doArg(pid)
                + "&type=" + doArg(type));
	}
	
	class HBThread extends Thread{
		
		boolean isRunning = true;
		
		public void stopThread(){
			isRunning = false;
			// Setting -1 as well as clearing isRunning makes both loop conditions fail, and
			// interrupt cuts short the current one-second sleep.
			heartBeatTimeDelay = -1;
			interrupt();
		}
		
		public boolean getThreadState(){
			return isRunning;
		}
		
		public void run() {
			
			 while (isRunning && heartBeatTimeDelay != -1) {
					if(isRunning)
						heartBeat();
					
					// The bound is read again every second, so a reply that changes it mid-wait
					// takes effect at once. If it drops from 300 to 60 after 90 seconds, 90 < 60
					// fails and the next beat goes out; -1 ends the wait and then the while loop.
					for(int i = 0; isRunning && i < heartBeatTimeDelay; i ++){
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
					}
			 }
		}
	}
	
	/**
	 * 设置心跳参数
	 * 
	 * @param Asty
	 *            应用标识
	 * @param Achl
	 *            渠道号
	 * @param Acproname
	 *            渠道包名
	 * @param Are
	 *            应用分发来源
	 * @param Apid
	 *            应用包名
	 * @param Atype
	 *            类型
	 */
	public static void setHeatBeatArg(String Asty,String Achl,String Acproname,String Are,String Apid,String Atype){
		// The fields are static, so every instance shares them and the new values go out from the
		// next beat on.
		sty 	= 	Asty;
		chl 	= 	Achl;
		cproname= 	Acproname;
		re		= 	Are;
		pid		= 	Apid;
		type 	=	Atype;
	}
	
	private void sendHeartBeatRequest(String str) {

		// With feedback off nothing is sent, and the loop keeps its current delay.
		if(!UserFeedback.useFeedback)
			return;

		// The key is reloaded while it is empty or the text "null", because getApik returns ""
		// when none is stored. Version and operator are read once and then cached.
		if(apik == null || apik.equals("") || apik.equals("null")) {
			apik = getApik();
		}
		if(ver == null) {
			ver = getVersion();
		}
		if(operator == null) {
			operator = getOpeator();
		}

		// Scans Build's public static fields by name and keeps only BRAND, MODEL and PRODUCT. A
		// failure is logged and leaves the missing values null.
		if (DevProduct == null || DevMode == null ||DevBrand == null) {

			try {
				Class clazz = android.os.Build.class;
				Field[] fields = clazz.getFields();
				for (Field f : fields) {
					if (!Modifier.isStatic(f.getModifiers())) {
						continue; // only the constants of Build
					}
					f.setAccessible(true);
					String key = f.getName();
					String value = f.get(null).toString();
					if ("BRAND".equalsIgnoreCase(key)) {
						DevBrand = value;
					} else if ("MODEL".equalsIgnoreCase(key)) {
						DevMode = value;
					} else if ("PRODUCT".equalsIgnoreCase(key)) {
						DevProduct = value;
					}
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "sendHeartBeatRequest Exception:" + e.getMessage());
			}
		}

		// Without a key or all three device values, this beat is skipped and retried on the next
		// cycle.
		if(apik == null || apik.equals("") || apik.equals("null") || DevBrand == null || DevMode == null || DevProduct == null) {
			return;
		}

		String  urlstr	=	str + "&version="+UserFeedback.version
				+"&apik="+apik
				+"&ver="+ver
				+"&operator="+operator
				+"&device=" + doArg(DevProduct) + "&model=" + doArg(DevMode) + "&brand="+doArg(DevBrand)
				+"&apk-did="+Configs.APK_DID;
		final String url   =   urlstr;

		LogUtil.debug(TAG, "心跳发送: " +url);
		
		// In log-testing mode the URL is only logged, not sent.
		if(!UserFeedback.isLogTesting){
			
			// The request runs on its own thread, so the beat loop does not wait for the network.
			new Thread(){
				public void run() {
					HttpClient   httpclient   =   new   DefaultHttpClient();   
					try {
						HttpGet   httpget   =   new   HttpGet(url);   
						HttpResponse   response   =   httpclient.execute(httpget);   
						String a = EntityUtils.toString(response.getEntity());
						LogUtil.debug(TAG, "心跳返回: "  + a);
						
						// The body must be a bare integer. Anything else throws
						// NumberFormatException, which the catch logs, leaving the delay
						// unchanged. A reply of "600" sets a 600-second wait.
						int time = Integer.parseInt(a);
						
						SharedPreferences settings = getSharedPreferences("com.vellatro.icasthtmlengine", Context.MODE_PRIVATE);
						// A negative value stops the loop, broadcasts the alarm action, clears the
						// engine's stored path data and records the engine state as false.
						if(time < 0){	//马上清除缓存。TTL为负数，通知客户端清除缓存，停止客户端。
							heartBeatTimeDelay = -1;
							sendBroadcast(new Intent("smit.intent.action.RAID_ALARM"));
							iCastHtmlEngine.getInstance().clearPathData(getApplicationContext());
							settings.edit().putBoolean("iCastEngineState", false).commit();

						} else if (time == 0 ){		//恢复正常。TTL为0，通知客户端恢复工作。
							// Zero also stops the loop, but it broadcasts the normal action and
							// records the engine state as true.
							heartBeatTimeDelay = -1;
							sendBroadcast(new Intent("smit.intent.action.RAID_NORMAL"));
							settings.edit().putBoolean("iCastEngineState", true).commit();
						}else{
							// A positive value keeps beating at the returned number of seconds and
							// marks the engine active.
							heartBeatTimeDelay = time;
							sendBroadcast(new Intent("smit.intent.action.RAID_NORMAL"));
							settings.edit().putBoolean("iCastEngineState", true).commit();
						}
						
					} catch (Exception e) {   
						e.printStackTrace(); 
						LogUtil.debug(TAG, "error: " +e);
					} finally {
						// Runs after success and failure alike, releasing the client's
						// connections.
						httpclient.getConnectionManager().shutdown();
					}   
				}
			}.start();
			
		}
		
	}
	

	/**
	 * 获取apik
	 */
	public String getApik(){
		String apik = null;
        try{
	        SharedPreferences preferences = getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
	        // The "" default makes sendHeartBeatRequest skip beats until a key is stored.
	        apik = preferences.getString("apik", "");
        }catch (Exception e) {
	        e.printStackTrace();
        }
        return apik;
	}
	
	/**
	 * 获取应用版本号
	 */
	public String getVersion(){
		String ver = null;
        try{
	        SharedPreferences preferences = getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
	        // "other" is the fallback for both version and operator, so neither is null after a
	        // read that did not throw.
	        ver = preferences.getString("ver", "other");
        }catch (Exception e) {
	        e.printStackTrace();
        }
        return ver;
	}
	
	/**
	 * 获取运营商
	 */
	public String getOpeator(){
		String operator = null;
        try{
	        SharedPreferences preferences = getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
	        operator = preferences.getString("operator", "other");
        }catch (Exception e) {
	        e.printStackTrace();
        }
        return operator;
	}
	
	/**
	 * 对参数进行URL编码，空参数用"---"代替
	 */
	private static String doArg(String param){
		String doParam	=	null;
		try{
			// For example, null or "" becomes "---", and "a b" is encoded as "a+b".
			if (param == null || param.equals(""))
				param	=	"---";
			doParam	=	URLEncoder.encode(param,"UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			doParam	=	"---";
		}
		return doParam;
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug(TAG, "HeartBeatService onReceive");
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					// Only the Home-key reason stops the loop; other dialog-closing reasons are
					// ignored. Clearing thread lets a later onStartCommand start a new loop.
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						UserFeedback.leaveApp();
						
						if(thread != null){
							thread.stopThread();
							thread = null;
						}
						
					}
				}
			}
		}
	}

}
