/*
 * Sends a dispatch request for an ad and keeps what the reply returns: a client value, a
 * dispatched URL and a server room. DoAdDispatch appends fixed and stored query parameters to the
 * source URL. It then issues GETs until a response is not 500, 404 or 408, and hands that body to
 * Parse. Parse fills the stored fields, which persist in the object. As a result, the client and
 * room from one dispatch are sent with the next. error_code_ is reset at the start of each call
 * and holds 0 after a successful parse.
 */
package com.iqiyi.player.systemplayer;

import android.os.Build;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDispatcher {
	private String client_ip_ = "";
	private String dispatched_url_ = "";
	private String dispatch_server_room_="";
	private String dispatcher_url_ = "";
	private int error_code_ = 0;
	
	public ADDispatcher() {
		
	}
	
	/**
	 * Returns error_code_, which is 0 only when the last response received was parsed without a
	 * JSONException.
	 */
	public int DoAdDispatch(String src_url,Boolean isCupidDispatcher_Url,int max_retry,int timeout_ms) {
	    error_code_ = 0;
		
		String urlString = src_url;
		// For example, "a/b" becomes "a/b?pv=0.1" and "a/b?x=1" becomes "a/b?x=1&pv=0.1".
		if(src_url.contains("?")) {
			urlString+= "&pv=0.1";
		} else {
			urlString+= "?pv=0.1";
		}
		
		// With max_retry 2 this adds "&retry=2"; zero or a negative value adds nothing.
		if(max_retry > 0) {
			urlString+= "&retry=";
			urlString+= Integer.toString(max_retry);
		}
		
		// Both client_ip_ and dispatch_server_room_ start empty, so the first call omits these
		// parameters and later calls send what the previous Parse stored.
		if(client_ip_.length() > 0) {
			urlString+= "&client=";
			urlString+= client_ip_;			
		}
		
		if(dispatch_server_room_.length()>0){
			urlString+= "&z=";
			urlString+= dispatch_server_room_;
		}
		
		dispatcher_url_ = urlString;
				
		// system http request
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout_ms);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout_ms);
		// With redirects off, a 3xx response is not followed; it falls into the else branch and
		// its body goes to Parse.
		HttpClientParams.setRedirecting(httpParameters, false); 
		
		HttpClient system_http_client = new DefaultHttpClient(httpParameters);
		URI uri = null;
		try {
			uri = new URI(dispatcher_url_);
		} catch (URISyntaxException e) {
			Log.e("DoAdDispatch","error urlStr");
			error_code_ = 3202;
			// The client is shut down on this early return and after the loop, so no exit leaves
			// it open.
			system_http_client.getConnectionManager().shutdown();
			return error_code_;
		}
		
		// one attempt plus up to max_retry retries
		do {
			try {
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Host", uri.getHost());
                httpGet.setHeader("User-Agent", Build.MODEL);
	            
				HttpResponse response = system_http_client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Only these three statuses are retried; any other status, such as 503 or a
                // redirect, ends the loop through Parse.
                if (statusLine.getStatusCode() == 500  || statusLine.getStatusCode() == 404 || statusLine.getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
                	if (statusLine.getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
                	    error_code_ = 3201;
                    } else {
                    	error_code_ = 3202;
                    }
    				Log.e("DoAdDispatch","faild to request ");
                } else {
                	// Parse resets error_code_ to 0, so a code left by an earlier failed attempt
                	// is cleared when this attempt parses.
                	String result = EntityUtils.toString(response.getEntity());
    				Parse(result);
                	break;
                }
			} catch (Exception e) {
				// A network error or timeout lands here, sets the code and lets the loop try
				// again.
				error_code_ = 3202;
				String error = e.getLocalizedMessage();
				Log.e("DoAdDispatch","exception when requesting " + error);
			}
		} while(max_retry-- > 0);
		system_http_client.getConnectionManager().shutdown();
		
		return error_code_;
	}
	
	private int Parse(String ret) {
	    error_code_ = 0;
	    
		// The JSON is taken after the first '=': for "x={...}" it starts at index 2, and with no
		// '=' indexOf returns -1, so the whole string is parsed.
		int json_start_pos = ret.indexOf("=") +1;
		String jsonstring = ret.substring(json_start_pos, ret.length());
		try {
			JSONObject json_ret = new JSONObject(jsonstring);
			JSONObject json_data = json_ret.getJSONObject("data");
			// A missing key throws JSONException, so fields assigned before it keep their new
			// values and the ones after it keep their old values.
			client_ip_ = json_data.getString("t");
			
            //将nTime提取出来
            int indexSplit = client_ip_.lastIndexOf("-");
            // Only the part after the last '-' is kept: "a-b-c" becomes "c", and a value without
            // '-' is kept whole.
            if (indexSplit != -1) {
                client_ip_ = client_ip_.substring(indexSplit + 1);
            }
			dispatched_url_ = json_data.getString("l");
			dispatch_server_room_= json_data.getString("z");
						
		} catch (JSONException e) {
			error_code_ = 3202;
			e.printStackTrace();
		}
		
		return error_code_;
	}
	
	public String GetClientIP() {
		return client_ip_;
	}
	
	public String GetDispatchURL() {
		return dispatched_url_;
	}
	
	public String GetDispathRoom() {
		return dispatch_server_room_;
	}
	
	public int GetErrorCode() {
		return error_code_;
	}
	
	public String GetDispatcherUrl() {
		return dispatcher_url_;
	}
}
