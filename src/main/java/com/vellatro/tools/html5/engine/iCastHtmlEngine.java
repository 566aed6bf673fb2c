package com.vellatro.tools.html5.engine;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.net.HttpRequestParams;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTML template engine: keeps the template modules whose pages WebViewContainer opens.
 * <ul>
 * <li>files/iCastHtmlEngineAsset/&lt;module&gt;/...: the templates shipped in the app's assets
 * (folder iCastHtmlEngineAsset), copied out at the first start;</li>
 * <li>files/iCastHtmlEngine/&lt;module&gt;/...: the templates of the web service for the apik and
 * device. html_GetInfo.php?apik=&amp;device= answers {"s":"T","l":[{"n":module,"v":version,
 * "u":zip url}]}; a module whose version changed is downloaded, unpacked in
 * files/iCastHtmlEngineTemp/ and then moved into place, so a module folder is always whole.</li>
 * </ul>
 * The server may switch the engine off: HeartBeatService then stores iCastEngineState=false in
 * the SP file com.vellatro.icasthtmlengine and clears the fetched templates.
 */
public class iCastHtmlEngine {

	static final String TAG = iCastHtmlEngine.class.getSimpleName();

	public enum EngineState {
		STATE_CLOSE, // not started, or released
		STATE_OPEN // started: templates are being fetched or are ready
	}

	static final String SP_NAME = "com.vellatro.icasthtmlengine";
	static final String SP_ENGINE_STATE = "iCastEngineState";
	static final String ASSET_DIR = "iCastHtmlEngineAsset";
	static final String DOWNLOAD_DIR = "iCastHtmlEngine";
	static final String TEMP_DIR = "iCastHtmlEngineTemp";
	static final String VERSION_FILE = ".version";
	/** How long the engine waits for the device authentication to give an apik (ms) */
	static final int APIK_WAIT_TIME = 60000;

	private static iCastHtmlEngine instance = null;

	private Context mContext = null;
	private String mApik = null;
	private String mDevice = null;
	private EngineState engineState = EngineState.STATE_CLOSE;
	private Thread engineThread = null;

	public static synchronized iCastHtmlEngine getInstance() {
		if (instance == null) {
			instance = new iCastHtmlEngine();
		}
		return instance;
	}

	public EngineState getEngineState() {
		return engineState;
	}

	/**
	 * Starts the engine for this apik and device (SmitBootBroadcastReceiver).
	 */
	public void iCastAndroidStartEngine(Application application, String apik, String device) {
		mContext = application;
		mApik = apik;
		mDevice = device;
		iCastAndroidStartEngine();
	}

	/**
	 * Starts the engine unless it runs already or the server switched it off. Without an apik
	 * given, it waits for the device authentication's apik; the device is the dongle's id.
	 */
	public synchronized void iCastAndroidStartEngine() {
		LogUtil.debug(TAG, "iCastAndroidStartEngine engineState = " + engineState);
		if (engineState != EngineState.STATE_CLOSE) {
			return;
		}
		if (mContext == null) {
			mContext = LiveVideoApplication.getInstance();
		}
		if (!mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_ENGINE_STATE, true)) {
			LogUtil.error(TAG, "iCastAndroidStartEngine: engine switched off by the server");
			return;
		}
		engineState = EngineState.STATE_OPEN;
		final Thread previous = engineThread;
		engineThread = new Thread("iCastHtmlEngine") {
			@Override
			public void run() {
				if (previous != null) {
					try {
						previous.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				copyAssetTemplates();
				updateTemplates();
			}
		};
		engineThread.start();
	}

	/**
	 * Stops a running update; the templates already in place stay.
	 */
	public synchronized void iCastAndroidReleaseEngine() {
		LogUtil.debug(TAG, "iCastAndroidReleaseEngine");
		if (engineThread != null) {
			engineThread.interrupt();
		}
		engineState = EngineState.STATE_CLOSE;
	}

	/**
	 * Removes what an interrupted update left in the temp folder (only while the engine is
	 * closed).
	 */
	public synchronized void iCastAndroidReSetEngineTemp() {
		if (engineState == EngineState.STATE_CLOSE && mContext != null) {
			new MyFileHelper(mContext).deleteDataDirectory(TEMP_DIR);
		}
	}

	/**
	 * Deletes the templates fetched from the web service.
	 */
	public void clearPathData(Context context) {
		LogUtil.debug(TAG, "clearPathData");
		MyFileHelper helper = new MyFileHelper(context);
		helper.deleteDataDirectory(DOWNLOAD_DIR);
		helper.deleteDataDirectory(TEMP_DIR);
	}

	private void copyAssetTemplates() {
		File assetDir = new File(mContext.getFilesDir(), ASSET_DIR);
		if (assetDir.exists()) {
			return;
		}
		File tempAssetDir = new File(new File(mContext.getFilesDir(), TEMP_DIR), ASSET_DIR);
		new MyFileHelper(mContext).deleteDataDirectory(TEMP_DIR + "/" + ASSET_DIR);
		try {
			copyAsset(mContext.getAssets(), ASSET_DIR, tempAssetDir);
			if (!tempAssetDir.renameTo(assetDir)) {
				LogUtil.error(TAG, "copyAssetTemplates: cannot move " + tempAssetDir);
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "copyAssetTemplates : " + e);
		}
	}

	private void copyAsset(AssetManager assets, String path, File dest) throws IOException {
		String[] names = assets.list(path);
		if (names != null && names.length > 0) {
			dest.mkdirs();
			for (String name : names) {
				copyAsset(assets, path + "/" + name, new File(dest, name));
			}
		} else {
			writeFile(assets.open(path), dest);
		}
	}

	private void updateTemplates() {
		String apik = mApik != null ? mApik : AuthUtil.getApikWait(APIK_WAIT_TIME);
		String device = mDevice != null ? mDevice
				: mContext.getSharedPreferences("icast", Context.MODE_PRIVATE).getString("device_id", "");
		if (apik == null || Thread.currentThread().isInterrupted()) {
			LogUtil.error(TAG, "updateTemplates: no apik");
			return;
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("apik", apik);
		params.put("device", device);
		SyncHttpMannager http = new SyncHttpMannager();
		JSONObject json = http.doSyncGetJson(HttpUrl.getUrl(HttpUrl.HtmlInfo), params);
		if (json == null || !"T".equals(json.optString("s"))) {
			LogUtil.error(TAG, "updateTemplates: no template list " + json);
			return;
		}
		JSONArray modules = json.optJSONArray("l");
		for (int i = 0; modules != null && i < modules.length(); i++) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			JSONObject module = modules.optJSONObject(i);
			if (module != null) {
				updateModule(http, module.optString("n"), module.optString("v"), module.optString("u"));
			}
		}
		LogUtil.debug(TAG, "updateTemplates done");
	}

	private void updateModule(SyncHttpMannager http, String name, String version, String url) {
		File filesDir = mContext.getFilesDir();
		File moduleDir = new File(new File(filesDir, DOWNLOAD_DIR), name);
		if (name.length() == 0 || !isInside(new File(filesDir, DOWNLOAD_DIR), moduleDir)) {
			return;
		}
		if (version.equals(readVersion(moduleDir))) {
			return;
		}
		LogUtil.debug(TAG, "updateModule " + name + " version " + version);
		File tempDir = new File(filesDir, TEMP_DIR);
		File zipFile = new File(tempDir, name + ".zip");
		File tempModuleDir = new File(tempDir, name);
		MyFileHelper helper = new MyFileHelper(mContext);
		helper.deleteDataDirectory(TEMP_DIR + "/" + name);
		try {
			if (!http.doSyncDownload(url, zipFile.getPath())) {
				return;
			}
			unzip(zipFile, tempModuleDir);
			writeFile(new ByteArrayInputStream(version.getBytes("UTF-8")), new File(tempModuleDir, VERSION_FILE));
			helper.deleteDataDirectory(DOWNLOAD_DIR + "/" + name);
			moduleDir.getParentFile().mkdirs();
			if (!tempModuleDir.renameTo(moduleDir)) {
				LogUtil.error(TAG, "updateModule: cannot move " + tempModuleDir);
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "updateModule " + name + " : " + e);
		} finally {
			zipFile.delete();
			helper.deleteDataDirectory(TEMP_DIR + "/" + name);
		}
	}

	private String readVersion(File moduleDir) {
		File file = new File(moduleDir, VERSION_FILE);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[(int) file.length()];
				int len = in.read(buffer);
				return new String(buffer, 0, Math.max(len, 0), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private void unzip(File zipFile, File destDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (!isInside(destDir, file)) {
					throw new IOException("bad entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(zip, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	private boolean isInside(File baseDir, File file) {
		try {
			return file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void writeFile(InputStream in, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
