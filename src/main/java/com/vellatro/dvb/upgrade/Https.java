/*
 * Sets process-wide HTTPS defaults from two BKS key stores held in raw resources. The client store
 * feeds a KeyManagerFactory and the trust store a TrustManagerFactory, and both go into one TLS
 * SSLContext. HttpsInit opens and closes the resource streams, and initHttpsURLConnection builds
 * the context and sets sslReady on success. sendGetHeader refuses to build a connection until
 * then. Because the socket factory and hostname verifier become static defaults, every
 * HttpsURLConnection created afterwards in the process uses them.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Https {
	/**
	 * Static and never reset, so one successful init enables sendGetHeader for the rest of the
	 * process.
	 */
	private static boolean sslReady = false;
	
	public static KeyStore getKeyStore(InputStream clientKeyFile, String pwd, String keyStoreType) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(clientKeyFile, pwd.toCharArray());
		
		return keyStore;
	} 
	
	private static void initHttpsURLConnection(InputStream clientKeyFile, String clientKeyPwd, 
			InputStream trustKeyFile, String trustKeyPwd, String keyStoreType) {
		SSLContext sslContext = null;		
		HostnameVerifier hv = new SmitHostnameVerifier();
		
		try {
					
			// 私有证书
			KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());	
			final KeyStore clientKeyStore = getKeyStore(clientKeyFile, clientKeyPwd, keyStoreType);				
			// The same password opens the store and its key entries.
			keyFactory.init(clientKeyStore, clientKeyPwd.toCharArray());			
					
			// Create a trust manager to use our new certificate for HTTPS.
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			final KeyStore trustKeyStore = getKeyStore(trustKeyFile, trustKeyPwd, keyStoreType);

			trustManagerFactory.init(trustKeyStore);

			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),null);	
			// Set only after SSLContext.init succeeds; any exception above leaves it false.
			sslReady = true;	// 证书未载入时不发https请求
		} catch (GeneralSecurityException  e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}	
			
		if(null != sslContext){
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		// The hostname verifier is installed even when loading the key stores failed.
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}	
	
	public static void HttpsInit(Context ctx, int userKeyId, String userKeyPwd, int trustId, String trustPwd){
		InputStream clientKeyFile = ctx.getResources().openRawResource(userKeyId);
		InputStream trustKeyFile = null;
		try {
			trustKeyFile = ctx.getResources().openRawResource(trustId);
			String keyStoreType = "BKS";
	
			initHttpsURLConnection(clientKeyFile, userKeyPwd, trustKeyFile, trustPwd, keyStoreType);
		} finally {
			// Both streams are closed here, after the key stores have been loaded from them.
			closeQuietly(clientKeyFile);
			closeQuietly(trustKeyFile);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static HttpsURLConnection sendGetHeader(String url, long restSize){
		HttpsURLConnection httpsConn = null;
		// Returns null until certificates are loaded; otherwise it only configures a GET with an
		// optional Range header and does not connect.
		if(!sslReady){
			return null;
		}
		try {			
			URL reqURL = new URL(url);

			httpsConn = (HttpsURLConnection) reqURL.openConnection();
			httpsConn.setReadTimeout(5000);
			httpsConn.setRequestMethod("GET");
			httpsConn.setRequestProperty("Connection","keep-alive");
			httpsConn.setRequestProperty("Charser","GBK,utf-8;q=0.7,*;q=0.3");
			if(restSize > 0){
				httpsConn.setRequestProperty("RANGE", "bytes=" + restSize + "-");
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return httpsConn;
	}
		
	public static void showRespTest(HttpsURLConnection conn){
		try {
			Log.e("Https", conn.getResponseMessage()+conn.getResponseCode());

			byte[] buf = new byte[4096];	
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream  in = conn.getInputStream();
			try {
				int n;
				while((n = in.read(buf))>0){
					out.write(buf, 0, n);
				};
			} finally {
				in.close();
			}
			// The body is decoded as GB2312 for the log.
			Log.e("--Https--", new String(out.toByteArray(), "GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
