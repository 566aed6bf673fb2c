/*
 * Web source for the dongle upgrade, implementing UpdateInterface. UpdateInfoRequest sends the
 * device auth key to DONGLE_URL and stores the returned download URL and MD5. UpdateSdlRequest
 * downloads that URL into the app's files directory and checks its MD5. DownloadFinish renames the
 * download to iCast.sdl, replacing any earlier file. These share SDL_URL, MD5Val and localFile, so
 * they must run in that order.
 */
package com.vellatro.dvb.sm1670upgrade;

import android.content.Context;
import android.util.Log;

import com.vellatro.dvb.upgrade.HttpGet;
import com.vellatro.dvb.upgrade.ServerData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpsUpdate	implements UpdateInterface {

	private HttpGet httpget;
	private static final String TAG = "Smit1670Update";

	private static String DONGLE_URL = 
			"http://www.update-server.example/ottrep/webservice/epg/epg_DeviceUpgrate.php"; 
	private String localFile = null;
	private Context context = null;
	private String SDL_URL = null;
	private String MD5Val = null;
	
	private Common common;

	public HttpsUpdate(Context context) 
	{
		this.context = context;
		common = new Common(context);
	}
	
	public int UpdateInfoRequest(byte[] requestBuffer, byte[] responseBuffer)
	{
		String DeviceID;
		String DeviceInfo = "";
		String DeviceInfoDes = "";
		int count = 0;

		try {
			// The decoded ID is only logged. The request sends just the auth key.
			DeviceID = new String(requestBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		Log.v(TAG, "WebUpdateInfoRequest DeviceID="+DeviceID);

		ServerData data = new ServerData();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String apik = common.getDeviceIDAuth();
		
		// Only whether a key exists is logged, never its value.
		Log.v(TAG, "WebUpdateInfoRequest apik="+(apik == null ? "null" : "<hidden>"));
		
		if(apik==null)
		{
			return -1;
		}
		
		params.add(new BasicNameValuePair("apik", apik));
		
		HashMap<String, String> map = null;
		// At most three attempts, stopping early on a non-null reply or when connectivity is lost.
		while(map == null && count < 3 && true == common.isNetWorkConected(context))
		{
			map=data.get(DONGLE_URL,params);
			count++;
		}
		if(map == null)
		{
			return -1;
		}
		// A status "s" of "F" means failure, with "c" carrying the description.
		if(map.get("s").compareTo("F") == 0)
		{
			DeviceInfoDes += map.get("c");
			return -1;
		}
		else
		{
			// Otherwise "v" is the version copied back to the caller, "u" the download URL and
			// "md5" the expected hash. The version bytes must fit responseBuffer.
			DeviceInfo += map.get("v");
			DeviceInfoDes += map.get("d");
			SDL_URL = map.get("u");
			MD5Val = map.get("md5");
			byte[] buf = DeviceInfo.getBytes();
			System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
			return buf.length;
		}
	}
	
	public int UpdateSdlRequest(byte[] responseBuffer)
	{
		String localpath = common.getLocalFilePath();
		
		// run is called directly, so the download executes on this thread before getLocalFile is
		// read.
		httpget = new HttpGet(SDL_URL, context, localpath);
		httpget.run();
		localFile = httpget.getLocalFile();
		
		String md5Val = common.md5File(localFile);


		// Hashes are compared ignoring case. On a match, the downloaded file's path bytes are
		// returned to the caller.
		if(md5Val.compareToIgnoreCase(MD5Val) != 0)
		{
			return -1;
		}
		else
		{
			byte[] buf = localFile.getBytes();
	    	System.arraycopy(buf, 0, responseBuffer, 0, buf.length); 
			return buf.length;
		}
	}
	
	/**
	 * Always returns 0. Delete and rename results only decide what is logged.
	 */
	public int DownloadFinish()
	{
		String path = null;
		String renameFile = "iCast.sdl";
		
		String localFilePath = common.getLocalFilePath();
		String localFile = getLocalFile();
		
		path = localFilePath + renameFile;
		
		if(common.FileDelete(path) == 0)
		{
			Log.v(TAG, "WebDownloadFinish()-->File("+path+") delete ok");
		}
		
		if(common.FileRename(localFile, path) == 0)
		{
			Log.v(TAG, "WebDownloadFinish()-->File("+localFile+") rename ok");
		}
		
		return 0;
	}
	
    public String getLocalFile() {
    	return localFile;
    }
	
}
