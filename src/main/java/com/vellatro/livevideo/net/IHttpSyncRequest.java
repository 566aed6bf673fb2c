/*
 * Declares blocking HTTP calls that hand the response back directly as a String, a JSONObject or a
 * download success flag. SyncHttpConnection and SyncHttpClient implement them.
 */
package com.vellatro.livevideo.net;

import java.util.Map;

import org.json.JSONObject;

public interface IHttpSyncRequest {
	
	//同步方法
		public String doSyncGetString(String url);

		public JSONObject doSyncGetJson(String url);

		public JSONObject doSyncGetJson(String url,Map<String,String> arg);
		
		public JSONObject doSyncGetJson(String url,HttpRequestParams params);

		public String doSyncPostString(String url);

		public JSONObject doSyncPostJson(String url);

		public JSONObject doSyncPostJson(String url,Map<String,String> args);
		
		public JSONObject doSyncPostJson(String url,HttpRequestParams params);

		/**
		 * This call returns only a boolean, which SyncHttpConnection takes unchanged from its
		 * inherited downlaod.
		 */
		public boolean doSyncGetDownload(String url,String pathname);
}
