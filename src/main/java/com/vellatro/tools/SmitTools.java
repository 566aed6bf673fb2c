package com.vellatro.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import com.vellatro.livevideo.utils.LogUtil;

/**
 * Small helpers for the HTML pages and the screen adaptation.
 */
public class SmitTools {

	static final String TAG = SmitTools.class.getSimpleName();

	/**
	 * Encodes a value handed to an HTML page in its URL query (WebViewContainer joins key=value
	 * as they are): UTF-8 percent-encoding, space as %20, so the page reads it back with
	 * decodeURIComponent. null gives "".
	 */
	public static String htmlEncode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * @return true when a GET of url answers 200 within 3 s
	 */
	public static boolean connectInternet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			LogUtil.error(TAG, "connectInternet " + url + " : " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * px to sp, for a font scale (DisplayMetrics.scaledDensity)
	 */
	public static int px2sp(float pxValue, float fontScale) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The first IPv4 address of the TV that is not loopback, or null
	 */
	public static String getLocalIpV4Address() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.error(TAG, "getLocalIpV4Address : " + e);
		}
		return null;
	}
}
