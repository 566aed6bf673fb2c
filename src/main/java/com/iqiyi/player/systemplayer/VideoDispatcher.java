package com.iqiyi.player.systemplayer;

import android.os.Build;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VideoDispatcher {
	private final int DEFAULT_RETRY_MAX = 2;
	
	public String GetVideoRealUrl(String base_url) {
		String ret = null;
		
		//读超时，读取间隔最长超时，不是整个response读完时间
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClientParams.setRedirecting(httpParameters, false); 
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		URI uri = null;
		try {
			uri = new URI(base_url);
		} catch (URISyntaxException e) {
			Log.e("AdProxy","error urlStr");
			httpclient.getConnectionManager().shutdown();
			return ret;
		}
		
		int maxRetryCount = DEFAULT_RETRY_MAX;
		// The post-decrement gives two attempts at most.
		while(maxRetryCount-- > 0) {
			try {
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Host", uri.getHost());
                httpGet.setHeader("User-Agent", Build.MODEL);
                httpGet.setHeader("Accept-Encoding", "gzip");
                
				HttpResponse response = httpclient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Any status other than 200 is retried; consuming the body first releases the
                // connection for the next attempt.
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
        			Log.e("VideoDispatcher","faild to request mixer, error code = " + statusLine.getStatusCode());
        			if (response.getEntity() != null) {
        				response.getEntity().consumeContent();
        			}
                } else {
                	Header encoding = response.getFirstHeader("Content-Encoding");
                	// The client does not unpack gzip on its own here, so a gzip body is wrapped
                	// in GZIPInputStream before it is decoded.
                	if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                		ret = EntityUtils.toString(new InputStreamEntity(new GZIPInputStream(response.getEntity().getContent()), -1));
                	} else {
                		ret = EntityUtils.toString(response.getEntity());
                	}
                	break;
                }
			} catch (Exception e) {
				String error = e.getLocalizedMessage();
				Log.e("VideoDispatcher","exception when requesting mixer" + error);
			}
		}
		httpclient.getConnectionManager().shutdown();
		
		// Null is returned only when no attempt produced a body.
		if(ret == null) {
			return ret;
		}
		
		// 抽取真正的URL
	    Pattern pattern = Pattern.compile("http://[0-9a-zA-Z|.|/|?|=|&|_|-]+");
	    Matcher matcher = pattern.matcher(ret);
	    ret = "";
	    if (matcher.find()) {
	    	ret = matcher.group();
	    }
	    
	    return ret;
	}
}
