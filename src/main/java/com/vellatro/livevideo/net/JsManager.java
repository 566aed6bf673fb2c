/*
 * Prepares the HTML page that runs the analysis script and keeps a copy of that script in the
 * app's data directory. getHtmlStr reads the bundled pad.html asset and, when a script file exists
 * under the external downloads directory, inlines it in place of the remote script tag.
 * readJSFormWeb, only when a network is available, starts three independent threads: one rewrites
 * pad.html into the data directory so it loads a local padanalyse.js, one seeds padanalyse.js from
 * assets if absent, and one asks the update service for a newer script and swaps it in. The stored
 * script version lives in the "jsVersion" preferences held by the static sp field, and writes to
 * padanalyse.js are serialized on the class lock.
 */
package com.vellatro.livevideo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class JsManager {
	
	static final String TAG = JsManager.class.getSimpleName();
	
	//本地调试
	private final boolean isLocalTesting = false;
	//解析地址
	private final String JS_URL = "http://img.media.example/vikuboss/data/uploads/jsinfo/padanalyse.js";
	//更新地址
	private final String JS_UPDATE = "http://www.media.example/ottrep/webservice/epg/epg_JsUpgrate.php";
	
	public String getJsUrl() {
		return JS_URL;
	}
	
	/**
	 * 获取拼合后的HTML
	 * @param con
	 * @return
	 */
	public String getHtmlStr(Context con) {
		String result = null;
		try {
			// The whole asset is read into a buffer sized by available() and decoded as UTF-8.
			InputStream inStream = con.getResources().getAssets().open("pad.html");
			// 获取文件的字节数  
	        int lenght = inStream.available();  
	        // 创建byte数组 
	        byte[] buffer = new byte[lenght];  
	        // 将文件中的数据读到byte数组中  
	        try {
	        	inStream.read(buffer);
	        } finally {
	        	inStream.close();
	        }
	        result = EncodingUtils.getString(buffer, "UTF-8");

	        // A script in external downloads/analyseJS takes priority: the text src="<JS_URL>"><
	        // is replaced, so <script src="..."></script> becomes <script>, a newline, the script,
	        // a newline, </script>, and the page no longer fetches the remote file. If the tag is
	        // written any other way the replace matches nothing and the page is returned
	        // unchanged.
	        String localJs = readJSFormLocal(con);
	        if(localJs!=null) {
	        	LogUtil.debug(TAG, "localJs!=null");
	        	result = result.replace("src=\"" + JS_URL + "\"><", ">\n" + localJs + "\n<"); 
	        } else {
	        	LogUtil.debug(TAG, "localJs=null");
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading the asset returns null rather than a partial page.
			result = null;
		}
		return result;
		
	}

	/**
	 * 保存页面和js文件，并从网络更新js文件
	 * @param con
	 */
	@SuppressLint("SdCardPath")
	public void readJSFormWeb(final Context con) {
		// Nothing is started without an active, available network, so even the copies made from
		// assets wait until one exists.
		ConnectivityManager manager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			
			//每次创建更新HTML
			Thread thread1 = new Thread("readJSFormWeb-savehtml") {
				@Override
				public void run() {
					try {
						InputStream inStream = con.getResources().getAssets().open("pad.html");
						int lenght = inStream.available();  
				        byte[] buffer = new byte[lenght];  
				        try {
				        	inStream.read(buffer);
				        } finally {
				        	inStream.close();
				        }
				        String result = EncodingUtils.getString(buffer, "UTF-8");
				        // Every occurrence of the remote URL becomes the relative name
				        // padanalyse.js, so the saved page loads the script stored beside it in
				        // the data directory.
				        result = result.replace(JS_URL, "padanalyse.js");
						
						File file = new File(con.getApplicationInfo().dataDir, "pad.html");
						// Written to a .tmp file first and then renamed, so pad.html is replaced
						// in one step rather than rewritten in place.
						File tmpFile = new File(con.getApplicationInfo().dataDir, "pad.html.tmp");
						FileOutputStream out = new FileOutputStream(tmpFile);
						try {
							out.write(result.getBytes());
						} finally {
							out.close();
						}
						tmpFile.renameTo(file);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread1.start();
			
			//如果之前没有保存js则保存，有则不用再保存，网络获取到JS再更新
			final File file = new File(con.getApplicationInfo().dataDir, "padanalyse.js");
			// Seeding happens only when no script file exists yet; an existing file is left for
			// the update thread to replace.
			if(!file.exists()) {
				Thread thread2 = new Thread("readJSFormWeb-savejs") {
					@Override
					public void run() {
						try {
							file.createNewFile();

							InputStream inStream = con.getResources().getAssets().open("padanalyse.js");
							int lenght = inStream.available();  
					        byte[] buffer = new byte[lenght];  
					        try {
					        	inStream.read(buffer);
					        } finally {
					        	inStream.close();
					        }
					        String result = EncodingUtils.getString(buffer, "UTF-8");
					        
							// Under the class lock the asset is written only while the file is
							// still empty; if the update thread has already renamed a downloaded
							// script into place, the bundled copy does not overwrite it.
							synchronized (JsManager.class) {
								if (file.length() == 0) {
									FileOutputStream out = new FileOutputStream(file);
									try {
										out.write(result.getBytes());
									} finally {
										out.close();
									}
								}
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread2.start();
			}
			
			//更新js
			Thread thread3 = new Thread("readJSFormWeb-downjs") {
				@Override
				public void run() {
					try {
						HttpRequestParams params = new HttpRequestParams();
						params.put("apik", AuthUtil.getApik());
						// When the response field s is "T", v holds the server's script version;
						// otherwise code stays empty. Any difference from the stored value leads
						// to fetching the URL in u. Example: stored "" and no version reported
						// gives "" against "", so nothing is downloaded; stored "3" and server "4"
						// downloads.
						JSONObject json = new SyncHttpMannager().doSyncPostJson(JS_UPDATE, params);
						
						String code = "";
						String s = json.getString("s");
						if(s!=null && s.equals("T")) {
							code = json.getString("v");
						}
						
						// spGetString returns "" when nothing has been stored, so the first
						// reported version always differs and triggers a download.
						String versionStr = spGetString(con, spVERSION);
						LogUtil.debug(TAG, versionStr + "-" + code);
						if(!versionStr.equals(code)) {
							URL url = new URL(json.getString("u"));
							InputStream inStream = (InputStream) url.getContent();
							DataInputStream in = new DataInputStream(inStream);
							File file = new File(con.getApplicationInfo().dataDir, "padanalyse.js");
							// The download streams in 1 KB chunks into a .tmp file, which is
							// cleared first so the swap below only ever moves a freshly written
							// file.
							File tmpFile = new File(con.getApplicationInfo().dataDir, "padanalyse.js.tmp");
							if (tmpFile.exists()) {
								tmpFile.delete();
							}
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(tmpFile);
								byte[] buffer = new byte[1024];
								int len = 0;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
								out.flush();
							} finally {
								try {
									in.close();
								} finally {
									if (out != null) {
										out.close();
									}
								}
							}
							// Rename and version write happen under the same lock as the seeding
							// thread; the new version is recorded only if the rename succeeded, so
							// a failed swap is attempted again on the next call.
							synchronized (JsManager.class) {
								if (tmpFile.renameTo(file)) {
									spPutString(con, spVERSION, code);
								}
							}
						}
					} catch (MalformedURLException e) {
						// Failures are only printed; the stored version is left unchanged, so the
						// next call tries the update again.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread3.start();
		}
	}

	/**
	 * 从本地读取js文件
	 * @return js内容，文件不存在或读取失败时为null
	 */
	private String readJSFormLocal(Context con) {
		String result = null;
		
		// Reads analyseJS from the app-specific external downloads directory line by line, ending
		// every line with \n; returns null when the file is missing or unreadable.
		File file = new File(con
				.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ "/analyseJS");
		if (!file.exists()) {
			return null;
		}

		try {
			BufferedReader in = new BufferedReader(
					new FileReader(file));
			String lines = "";
			String currLine = in.readLine();
			while (currLine != null) {
				lines += currLine + "\n";
				currLine = in.readLine();
			}
			in.close();
			result = lines;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	// SharedPreferences值
	private static final String spNAME = "jsVersion";// 名称
	/**
	 * Created lazily by the first spPutString or spGetString call from whichever Context is
	 * passed, then reused by both.
	 */
	public static SharedPreferences sp;// 应用SharedPreferences
	public static SharedPreferences.Editor ed;// SharedPreferences编辑器

	// 参数
	public static final String spVERSION = "version";// js版本

	/**
	 * 将字符串存入保存的参数中。
	 * 
	 * @param context
	 * @param key
	 *            键值名称
	 * @param value
	 *            值
	 * @return 是否操作成功。
	 */
	public static boolean spPutString(final Context context, final String key,
			final String value) {
		try {
			if (sp == null) {
				sp = context.getSharedPreferences(spNAME,
						Context.MODE_PRIVATE);
			}
			// commit's own result is not checked, so true means only that no exception was thrown.
			ed = sp.edit();
			ed.putString(key, value);
			ed.commit();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 读取保存的字符串
	 * @param context
	 * @param key
	 * @return
	 */
	public static String spGetString(final Context context, final String key) {
		if (sp == null) {
			sp = context.getSharedPreferences(spNAME,
					Context.MODE_PRIVATE);
		}
		
		// Missing keys yield "" rather than null, which readJSFormWeb relies on for its equals
		// check.
		return sp.getString(key, "");
	}
}
