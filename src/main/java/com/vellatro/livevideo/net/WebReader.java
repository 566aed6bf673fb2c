/*
 * Sends form parameters as a UTF-8 POST through a new Apache DefaultHttpClient and returns the
 * reply body decoded as UTF-8. The client's connection manager is shut down after every call. An
 * IOException or a status outside 200–299 gives null.
 */
package com.vellatro.livevideo.net;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/** Posts form parameters to a web-service URL and returns the reply's text, or null on failure. */
public class WebReader {
	public static String doPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				// Any 2xx status counts as success here, while BaseSyncConnection accepts only
				// 200.
				if (status < 200 || status >= 300) {
					return null;
				}
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
