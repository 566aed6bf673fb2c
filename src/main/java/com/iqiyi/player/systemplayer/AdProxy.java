/*
 * Requests ads with a single GET query whose short keys are filled from the movie init params,
 * user info, environment and SDK version held since construction. requestAd has genreateUrl build
 * the URL. It then tries the request up to DEFAULT_RETRY_MAX times and returns the first response
 * body that is not a 500 or 404. If the URL is invalid or every attempt fails, it returns null.
 * md5 and encodeValue support URL building with a per-call token and UTF-8 escaping of each value.
 */
package com.iqiyi.player.systemplayer;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.player.nativemediaplayer.BitStream;
import com.iqiyi.player.nativemediaplayer.Environment;
import com.iqiyi.player.nativemediaplayer.MovieInitParams;
import com.iqiyi.player.nativemediaplayer.Platform;
import com.iqiyi.player.nativemediaplayer.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AdProxy {
	/**
	 * Ends with '?', so genreateUrl appends the key=value pairs directly after it.
	 */
	private final String MIXER_HOST = "http://ads.example/request?";
	private final int DEFAULT_RETRY_MAX = 2;
	private MovieInitParams initParams = null;
	private UserInfo userInfo = null;
	private Environment environment = null;
	private String sdkVersion = null;
	/**
	 * The references are only stored; genreateUrl dereferences all four on each request.
	 */
	public AdProxy(MovieInitParams init_params, UserInfo user_info, Environment environment, String sdk_version) {
		this.initParams = init_params;
		this.userInfo = user_info;
		this.environment = environment;
		this.sdkVersion = sdk_version;
	}
	
	public String requestAd(Integer[] adTypes, int aid, BitStream bs) {
		String ret = null;
		
		//读超时，读取间隔最长超时，不是整个response读完时间
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 5000 ms; the read timeout bounds the
		// wait between reads, not the whole response.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClientParams.setRedirecting(httpParameters, false); 
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		String urlString = genreateUrl(adTypes, aid, bs);
		URI uri = null;
		try {
			uri = new URI(urlString);
		} catch (URISyntaxException e) {
			Log.e("AdProxy","error urlStr");
			httpclient.getConnectionManager().shutdown();
			return ret;
		}
		
		int maxRetryCount = DEFAULT_RETRY_MAX;
		// With DEFAULT_RETRY_MAX 2 the test sees 2 and 1 and then 0, so there are two attempts at
		// most.
		while(maxRetryCount-- > 0) {
			try {
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Host", uri.getHost());
                httpGet.setHeader("User-Agent", Build.MODEL);
	            
				HttpResponse response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Other error statuses, and redirects, which are not followed, return their bodies
                // as the result.
                if (statusLine.getStatusCode() == 500  || statusLine.getStatusCode() == 404) {
        			Log.e("AdProxy","faild to request mixer");
                } else {
                	ret = EntityUtils.toString(response.getEntity());
                	break;
                }
			} catch (Exception e) {
				String error = e.getLocalizedMessage();
				Log.e("AdProxy","exception when requesting mixer" + error);
			}
		}
		httpclient.getConnectionManager().shutdown();
		
		return ret;
	}
	
	private String genreateUrl(Integer[] adTypes, int aid, BitStream bs) {
		// A HashMap gives no fixed order, so parameters may appear in any order in the URL.
		Map<String,String> argList = new HashMap<String,String>();
		argList.put("a", environment.device_id);
		argList.put("b", initParams.tvid);
		argList.put("c", initParams.vid);
		argList.put("e", environment.app_version);
		String f = "";
		// Bit streams other than these two send an empty f value.
		if (bs == BitStream.BS_Standard) {
			f = "3";
		} else if (bs == BitStream.BS_High) {
			f = "5";
		}
		argList.put("f", f);
		argList.put("h", initParams.album_id);
		String i = "";
		// Platforms other than these two send an empty i value.
		if (environment.platform == Platform.P_GPhone) {
			i = "gphone";
		} else if (environment.platform == Platform.P_GPad) {
			i = "gpad";
		}
		argList.put("i", i);
		argList.put("k", initParams.channel_id);
		argList.put("m", environment.model_key);
		argList.put("n", environment.cupid_user_id);
		// The token is the hex MD5 of the current time's string form, so it changes between calls
		// made in different seconds.
		String o = md5(new Date().toString());
		argList.put("o", o);
		argList.put("r", this.sdkVersion);
		// Types are concatenated with no separator: {1, 3} becomes "13".
		String y = TextUtils.join("", adTypes);
		argList.put("y", y);
		// The int 1 is boxed, so this finds an Integer entry equal to 1 and then adds fa.
		if (Arrays.asList(adTypes).contains(1)) {		
			argList.put("fa", "2,4");
		}
		argList.put("tp", Integer.valueOf(aid).toString());
		argList.put("pi", userInfo.passport_id);
		argList.put("pc", userInfo.passport_cookie);

		
		Iterator<Map.Entry<String, String>> iter = argList.entrySet().iterator();
		
		StringBuilder sb = new StringBuilder();
		sb.append(MIXER_HOST);
		
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			sb.append(entry.getKey());
			sb.append("=");
			// String.valueOf turns a null value into the text "null" before it is encoded.
			sb.append(encodeValue(entry.getValue()));
			
			// '&' is written only between pairs, so the URL never ends with one.
			if (iter.hasNext()) {
				sb.append("&");
			}
		}
		
		return sb.toString();
	}
	
	private String encodeValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}
	
	private String md5(String data) {
		java.security.MessageDigest md5 = null;
		byte[] digest = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			digest = md5.digest(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		
		// Each byte takes two hex digits, so a 16-byte MD5 needs 32 characters.
		StringBuilder sb = new StringBuilder(digest.length << 1);
		for (byte b : digest) {
			// Bytes below 0x10 get a leading zero, so 0x0a gives "0a" and not "a".
			if((b & 0xFF) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(b & 0xFF));
		}
		
		return sb.toString();
	}
}
