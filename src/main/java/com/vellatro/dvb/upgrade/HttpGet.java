/*
 * Downloads one URL into a local file, resuming from a partial file, and is meant to run on its
 * own thread. run registers a connectivity receiver and calls startTask until status reaches
 * FINISH. Between rounds it sleeps 5 seconds while Ethernet is up, or blocks in suspend until the
 * receiver calls resume. It then fires INotify and unregisters. startTask names the file after the
 * URL's last path segment and uses a ".cfg" marker to decide whether an existing partial file may
 * be resumed. It retries request plus saveFile up to ten times, and request follows redirects and
 * picks HTTPS through Https or plain HTTP. Clearing isRunning stops the download.
 */
package com.vellatro.dvb.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellatro.livevideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpGet implements Runnable {
	
	private final static String CLS_LOG_TAG = "HttpGet";
	
	private String 		url;
	private String		fileDir;
	private String		localFile;
	
	private final static int HEARTBEAT_INTERVAL = (1000*5);		//心跳间隔
	
	private static final int MAX_TRY_CNT_NUM   = 10;			// 尝试次数
	private static final int SLEEP_TIME        = 100;			// 休眠时间
	
	/**
	 * Attempts made by the current startTask call, capped at MAX_TRY_CNT_NUM.
	 */
	private int			count;
	
	/**
	 * len is the number of bytes written by the last saveFile, and restlen is the number already
	 * on disk, which is sent as the Range start.
	 */
	private long 		len;
	private long 		restlen;
	/**
	 * Content length of the last response, or -1 when the server gives none.
	 */
	private long 		contlen;
	
	private Context 	ctx;
	private INotify 	notify;
	
	private boolean 	isNetOK = false;
	/**
	 * True while the run thread is waiting inside suspend, so resume only notifies when someone is
	 * waiting.
	 */
	private boolean 	isBlock= false;
	protected boolean 	isRunning = true;
	
	private ConnectReceiver 	connectReceiver;
	private Status				status;
	private enum Status {
        REQ,
        DOWNLOAD,
        INTERRUPT,
        FINISH
    }
	
	/**
	 * Each constructor reinitialises the process-wide HTTPS defaults through Https.HttpsInit. Here
	 * fileDir stays unset, and run passes fileDir to startTask.
	 */
	public HttpGet(String url, Context ctx){	
		this.url = url;
		this.ctx = ctx;
		Https.HttpsInit(ctx, R.raw.https_key, "KEY_STORE_PASSWORD", R.raw.https_trust_key, "TRUST_STORE_PASSWORD");	
	}
	
	public HttpGet(String url, Context ctx, String fileDir){	
		this.url = url;
		this.ctx = ctx;
		this.fileDir = fileDir;
		Https.HttpsInit(ctx, R.raw.https_key, "KEY_STORE_PASSWORD", R.raw.https_trust_key, "TRUST_STORE_PASSWORD");
	}
	
	public void setNotify(INotify call){
		notify = call;
	}			
	
	/**
	 * Records the path and returns 1 only when nothing exists there; startTask recomputes
	 * localFile anyway.
	 */
	public int setLocalFile(String 	file){
		File fp = new File(file);
		if(!fp.exists()){
			localFile = file;
			return 1;
		}else{
			return 0;
		}	
	}		
	
	public String getLocalFile(){
		return localFile;
	}
	
	public long getRecvLen(){
		return len;
	}				
	
	public long getExpectLen(){
		return contlen;
	}
	
	private String getUrlName(String url){		
		String name;
		int index = url.lastIndexOf("/");
		
		if(-1 != index){
			name = url.substring(index+1);
			return name;
		}
		return url;
	}
			
	// 发送http请求头
	private HttpURLConnection sendHttpHeader(String url, long restSize){
		// Only configures the request; the connection is made later, by getResponseCode in
		// request. A bad URL or a failed open yields null.
		HttpURLConnection httpConn = null;
		try {			
			URL reqURL = new URL(url);
			httpConn = (HttpURLConnection) reqURL.openConnection();
			httpConn.setReadTimeout(HEARTBEAT_INTERVAL);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Connection","keep-alive");
			httpConn.setRequestProperty("Charser","GBK,utf-8;q=0.7,*;q=0.3");	
			if(restSize > 0){
				// Asks the server for the rest of the file, for example "bytes=1000-" when 1000
				// bytes are already stored.
				httpConn.setRequestProperty("RANGE", "bytes=" + restSize + "-");
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return httpConn;
	}
	
	private boolean fileExists(String file){
		File fp = new File(file);
		return fp.exists();
	}
	
	/**
	 * With no marker, an existing file cannot be tied to this URL, so it is deleted and a new
	 * marker is written; with a marker, the file is kept and its length becomes the resume offset.
	 */
	private void getBreakpointCfg(){
		String file = localFile + ".cfg";
        if(!fileExists(file)){
        	if(fileExists(localFile)){
        		deleteFile(localFile);
        	}
        	buildCfg();        	
        }       
	}
	
	/**
	 * Only the marker's existence is checked in this class; the url and file lines it writes are
	 * not read back here.
	 */
	private void buildCfg(){
		String file = localFile + ".cfg";
		File fp = new File(file);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fp);
			fos.write(("url:" + url + "\n").getBytes());	
			fos.write(("file:" + localFile + "\n").getBytes());	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != fos){
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}		
	}

	private void deleteBreakpointCfg(){
		String file = localFile + ".cfg";
		deleteFile(file);		
	}
	
	private void deleteFile(String localFile){
		File fp = new File(localFile);
		if(fp.exists()){
			fp.delete();
		}
	}
	
	// http请求
	public URLConnection request(String url){
		URLConnection conn;
		int response;
		HttpURLConnection httpConn;
		HttpsURLConnection httpsConn;
		
		status = Status.REQ;
		
		try {	
			boolean isFind = false;
			
			do{					
				// The scheme is checked on the current URL each round, so a redirect can move
				// between HTTP and HTTPS.
				if(url.startsWith("https")){
					// Https.sendGetHeader returns null until certificates are loaded;
					// getResponseCode then throws, which the catch below turns into INTERRUPT.
					httpsConn = (HttpsURLConnection) Https.sendGetHeader(url, restlen);
					conn = httpsConn;		
					
					response = httpsConn.getResponseCode();
				}else{
					httpConn = (HttpURLConnection) sendHttpHeader(url, restlen);
					conn = httpConn;
					
					response = httpConn.getResponseCode();			
				}
					
				Log.e(CLS_LOG_TAG, "resp:"+response);
				
				if(response == 200 || response == 206){		// ok					
					isFind = false;
					status = Status.DOWNLOAD;
				}else if(301==response || 302==response || 303==response || 304==response){ 	// check if need http redirect detect
					isFind = true;
					// redirect url
					url = conn.getHeaderField("Location");
				} else{
					// Any other code is treated as a missing URL; startTask sees FINISH with a
					// null connection and stops retrying.
					status = Status.FINISH;		// the url not exists
					return null;
				}
			}while(isFind);		
			
			return conn;
		} catch (Exception e) {			
			e.printStackTrace();
			
			status = Status.INTERRUPT;
		}
		
		return null;
	}
	
	public long saveFile(URLConnection conn, File fp){
		FileOutputStream fos;				
		InputStream fis = null;
		fos = null;
				
		long store=0;
				
		try {
			fis = conn.getInputStream();
				
			if(null != fp.getParentFile()){
				// mkdir creates only the direct parent, not missing ancestors.
				fp.getParentFile().mkdir();
			}			
					
			// Appends when resuming; otherwise the file is truncated.
			fos = new FileOutputStream(fp, restlen>0 ? true : false);								
			
			byte[] bf = new byte[4096];
					
			int num;		
			while( (num = fis.read(bf)) > 0 ){
				store +=num;	
				fos.write(bf, 0, num);
				
				// Stops early when stopped, or once the advertised length (remaining bytes for a
				// 206) has arrived; with contlen -1 only end of stream or a stop ends the loop.
				if(!isRunning || (contlen >= 0 && store>=contlen))
					break;
			}
					
			fos.close();
			fis.close();			
			
		} catch (Exception e) {
			e.printStackTrace();
			status = Status.INTERRUPT;	
		}
				
		try {
			if(null != fos) fos.close();
		} catch (IOException e) { e.printStackTrace(); }
		try {
			if(null != fis) fis.close();
		} catch (IOException e) { e.printStackTrace(); }
		// Bytes written by this call, returned even after an error.
		return store;
	}
	
	public void startTask(String fileDir){
		localFile = fileDir+getUrlName(url);
		File file;		
		getBreakpointCfg();
		count = 0;
		len = 0;
		isRunning = true;
		do{
			try {	
				count++;
				file = new File(localFile);
				// Example: 1000 bytes on disk become restlen 1000 and the request "bytes=1000-".
				if(file.exists()){
					restlen = file.length();
				}else{
					restlen = 0;
				}
				
				URLConnection conn = request(url);
				
				// 连接失败
				if(null == conn){
					if(Status.FINISH == status){
						Log.i(CLS_LOG_TAG, "-----url error-----");
						return;
					}
					Log.i(CLS_LOG_TAG, "-----connect failed-----");
					Thread.sleep(SLEEP_TIME);
					continue;
				}
				
				contlen = conn.getContentLength();
				// A 200 reply to a Range request carries the whole body, so restlen is cleared and
				// saveFile rewrites the file from the start.
				if(conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != 206){
					restlen = 0;	// 服务器未按断点续传，重新写入整个文件
				}
				len = saveFile(conn, file);
				
				// A 206 with 500 remaining bytes finishes once len reaches 500; with contlen -1,
				// any len counts as done. A stop also deletes the marker, so the next
				// getBreakpointCfg discards the partial file.
				if(!isRunning || len >= contlen){
					/* 下载完成或者下载终止 */
					deleteBreakpointCfg();
					status = Status.FINISH;
					return;
				}
				
				Log.i(CLS_LOG_TAG, "we lost it:"+count);
				Thread.sleep(SLEEP_TIME);
			} catch (Exception e) {
				e.printStackTrace();
				status = Status.INTERRUPT;
			}
		}while(isRunning && count < MAX_TRY_CNT_NUM);
	}
	
	@Override
	public void run() {	
		isRunning = true;

		setNetworkState(ctx);
		registerReceiver();		
		
		Log.i(CLS_LOG_TAG, "http get run in---------------");
		while(isRunning){
			startTask(fileDir);
			// Any status other than FINISH means the attempts ran out or were interrupted.
			if(status != Status.FINISH){
				 try {
					 if(isNetOK){
						 Log.i(CLS_LOG_TAG, "-----sleep five minutes-------");
						 Thread.sleep(5000);// 下载未完成则休眠5秒后重新下载
					}else{
						// Re-checks isNetOK while holding the monitor that suspend and resume use,
						// then waits until a network-up broadcast calls resume.
						synchronized(this){ if(!isNetOK) suspend(); }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			// Reached only after FINISH, which also covers a stop or a missing URL.
			if(null != notify){
				notify.callback();
			}
			break;
		}	
		
		unRegisterReceiver();
		Log.i(CLS_LOG_TAG, "http get run end---------------");
	}	
	
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectReceiver = new ConnectReceiver();
		ctx.registerReceiver(connectReceiver, intentFilter);
	}
	
	/**
	 * Only wakes the download thread; losing the network never suspends it here.
	 */
	private void setNetworkState(Context context)
	{
		isNetOK = getNetworkState(context);
		if(isNetOK){
			resume();
		}
	}
	
	public boolean getNetworkState(Context context)
    {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Ethernet interface is checked; other networks count as down.
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        return networkInfo != null && networkInfo.isConnected();
    }
	
	private void unRegisterReceiver(){
        if (connectReceiver != null){
        	ctx.unregisterReceiver(connectReceiver);
        }
	}
	
	public void suspend(){		
		synchronized(this)
		{
			try
			{
				if (!isBlock)
				{
					Log.i(CLS_LOG_TAG,"-------------httpget sleep-------------");
					isBlock = true;
					// wait releases the monitor, so resume can enter; an interrupt just logs and
					// returns.
					wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void resume(){
		synchronized(this)
		{
			if (isBlock)
			{
				Log.i(CLS_LOG_TAG,"-------------httpget wake up-------------");
				isBlock = false;
				// This is Object.notify, waking the thread in suspend, not the INotify field.
				notify();
			}
		}
	}
	
	public class ConnectReceiver extends BroadcastReceiver{
		/**
		 * Android invokes this on connectivity broadcasts; it refreshes isNetOK and resumes a
		 * blocked download.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			setNetworkState(context);							
		}		
	}
}
