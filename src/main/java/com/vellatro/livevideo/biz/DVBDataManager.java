/*
 * Keeps a catalogue of native DVB plugin libraries, frequency tables and a channel alias database,
 * and decides which file to hand to the DVB adapter. Each entry can have a bundled asset copy and
 * a downloaded copy. The catalogue lives in pluginInfoMap. It is read at construction from the
 * saved JSON file in the app files directory or, when that file is absent, from the bundled assets
 * list, and every later change is written back to the saved file. The loaders resolve files
 * through findLib, which tries a verified download first, then the earlier asset copy, then a
 * fresh copy from assets. Loading also turns newer force and optional levels from a download into
 * persisted search flags, which callers query and clear.
 */
package com.vellatro.livevideo.biz;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.dvb.DTMBFrequencyTable;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.FrequencyInfo;
import com.vellatro.dvb.FrequencyTable;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.db.dao.AliasTableDAO;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.DvbPluginTools;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.MD5Util;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描 述：管理使用的dvb库文件等
 */

public class DVBDataManager {

	static final String TAG = DVBDataManager.class.getSimpleName();
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly
	 * constructed instance.
	 */
	private static volatile DVBDataManager manager;
	static final Object syncObject = new Object();
	/**
	 * Taken from the application object, so the manager does not depend on any Activity.
	 */
	Context context = LiveVideoApplication.getInstance();
	String filesDir = LiveVideoApplication.getInstance().getFilesDir().getAbsolutePath();
	final String PLUGIN_ASSETS_DIR = "plugin";
	final String PLUGIN_NEW_FILE_NAME = "plugin_new.txt";			//下载更新库文件信息保存到当前文件
	final String PLUGIN_ASSETS_FILE_NAME = "plugin.txt";
	final String BASE_LIB_NAME = "libicast_base";
	final String DBVC_FREQ_TABLE_NAME = "lib_frequency_table";
	final String DBVC_FREQ_TABLE_FILE_NAME = "dvbc_freq_table.bin";
	final String DTMB_FREQ_TABLE_NAME = "dtmb_frequency_table";
	final String DTMB_FREQ_TABLE_FILE_NAME = "dtmb_freq_table.bin";
	final String CHANNEL_ALIAS_NAME = "channel_alias";
	final String CHANNEL_ALIAS_DB_NAME = "channel_alias.db";
	final String PRE_APP_VERSION_CODE = "pre_app_version";
	final String PRE_NEXT_NOTIFY_SEARCH_TIME = "next_notify_search_time";
	final String FORCE_SEARCH_LEVEL = "force_search_level";
	final String OPTIONAL_SEARCH_LEVEL = "optional_search_level";
	/**
	 * Selects the plugin entry that the no-argument loadPluginLib loads. The constructor
	 * overwrites it with the stored preference value.
	 */
	private String networkName = "";
	private String networkId = "1";
	final String NID_IGNORE = "1";
	/**
	 * Seven days in milliseconds (604,800,000), which still fits in an int before widening to
	 * long.
	 */
	final public static long NOTIFY_INTERVAL_TIME = 24*60*60*1000*7;
	/**
	 * An empty plugin path passed to SetDvbPluginPath selects the built-in common plugin. The same
	 * value is recorded in loadPathMap for that case.
	 */
	final public static String COMMON_PLUGIN = "";

	/**
	 * Keyed by each entry's name field, not by libname. initData replaces the whole map rather
	 * than clearing it.
	 */
	private ConcurrentHashMap<String, DVBLibInfo> pluginInfoMap = new ConcurrentHashMap<String, DVBLibInfo>();
	private boolean bBaseLibLoaded = false;
	private boolean bPluginLibLoaded = false;
	private boolean bFreqTableLoaded = false;
	private boolean bChannelAliasLoaded = false;
	/**
	 * Records, per entry name, the path actually handed to the native side. getDataVersionInfo
	 * compares it with download_path and assets_copy_path to report which copy is in use.
	 */
	private Map<String, String> loadPathMap = new HashMap<String, String>();
	/**
	 * initData reads under the read lock, while downloadFile and saveLibInfo hold the write lock.
	 * A download therefore never overlaps a catalogue save or a catalogue read.
	 */
	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	/**
	 * One catalogue entry. The assets_* fields describe the bundled copy and the download_* fields
	 * the fetched one. A version of 0 means no copy is known. A negative download level means that
	 * level has already been turned into a search flag.
	 */
	class DVBLibInfo {
		String libname = "";
		String name = "";
		String nid = "1";
		String magicid = "0";
		String opid = "1";
		String assets_copy_path = "";
		int assets_version = 0;
		String assets_md5 = "";
		String download_path = "";
		int download_version = 0;
		String download_md5 = "";
		int assets_force_level = 0;
		int assets_optional_level = 0;
		int download_force_level = 0;
		int download_optional_level = 0;
		String desc = "";

		/**
		 * Uses exactly the keys that fromFileJson reads back. opid is neither written here nor
		 * read there, so after a reload it keeps its default of "1".
		 */
		JSONObject toJsonObject() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("libname", libname);
				jsonObject.put("name", name);
				jsonObject.put("nid", nid);
				jsonObject.put("magicid", magicid);
				jsonObject.put("assets_copy_path", assets_copy_path);
				jsonObject.put("assets_version", assets_version);
				jsonObject.put("assets_md5", assets_md5);
				jsonObject.put("download_path", download_path);
				jsonObject.put("download_version", download_version);
				jsonObject.put("download_md5", download_md5);
				jsonObject.put("assets_force_level", assets_force_level);
				jsonObject.put("assets_optional_level", assets_optional_level);
				jsonObject.put("download_force_level", download_force_level);
				jsonObject.put("download_optional_level", download_optional_level);
				jsonObject.put("desc", desc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public String toString() {
			String data = "";
			try {
				data = toJsonObject().toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	static public DVBDataManager getInstance() {
		// Double-checked locking: the unsynchronized test skips the lock once the instance exists,
		// and the second test stops two threads that both saw null from building two instances.
		if (manager == null) {
			synchronized (syncObject) {
				if (manager == null) {
					manager = new DVBDataManager();
				}
			}
		}
		return manager;
	}

	private DVBDataManager() {
		// The plugin directory must exist before findLib copies assets into it or updateLib
		// downloads into it.
		File file = new File(filesDir, PLUGIN_ASSETS_DIR);
		if(!file.exists()) {
			file.mkdirs();
		}
		initData();
		networkName = SPUtil.getString("dvb_network_name", "");
		// Uses the key "dvb_network_id2" with an empty default, which replaces the field's initial
		// "1".
		networkId = SPUtil.getString("dvb_network_id2", "");
		int curVersion = getAppVersion();
		int oldVersion = SPUtil.getInt(PRE_APP_VERSION_CODE, 0);
		// The stored version is 0 on first run, so any positive version code counts as an update.
		// Example: stored 0 and current 12 means clearData runs, 12 is stored, and initData
		// reloads the catalogue from the assets list because the saved file was deleted.
		if(curVersion > oldVersion) {
			LogUtil.trace(TAG, "DVBDataManager app update,need clearData first!");
			clearData();
			SPUtil.putInt(PRE_APP_VERSION_CODE, curVersion);
			LogUtil.trace(TAG, "DVBDataManager initData again!");
			initData();
		}
	}
	
	private void initData() {
		LogUtil.trace(TAG, "initData start>>>");
		pluginInfoMap = new ConcurrentHashMap<>();
		try {
			readWriteLock.readLock().lock();
			File file = new File(filesDir, PLUGIN_NEW_FILE_NAME);
			String jsonString;
			// Chooses the parser. The bundled list uses short keys such as v and md5, while the
			// saved file uses the keys from toJsonObject.
			boolean bAssets = true;
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				try {
					// available() is taken as the whole file size, and the file is read with a
					// single read call.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					jsonString = EncodingUtils.getString(buffer, "UTF-8");
				} finally {
					fin.close();
				}
				bAssets = false;
			} else {
				InputStream inputStream = context.getAssets().open(PLUGIN_ASSETS_DIR + "/" + PLUGIN_ASSETS_FILE_NAME);
				try {
					int length = inputStream.available();
					byte[] buffer = new byte[length];
					inputStream.read(buffer);
					jsonString = EncodingUtils.getString(buffer, "UTF-8");
				} finally {
					inputStream.close();
				}
			}
			// Both sources are a JSON object whose "data" array holds one object per entry.
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int count = jsonArray.length();
			for (int n = 0; n < count; n++) {
				jsonObject = jsonArray.getJSONObject(n);
				DVBLibInfo pluginInfo = null;
				if (bAssets) {
					pluginInfo = fromAssetsJson(jsonObject);
				} else {
					pluginInfo = fromFileJson(jsonObject);
				}
				// When two entries share a name, the later one replaces the earlier one.
				pluginInfoMap.put(pluginInfo.name, pluginInfo);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// A saved file that fails to parse is deleted and initData runs again, this time
			// reading the assets list. The recursion stops because the file is gone. The inner
			// call takes the read lock again, which ReentrantReadWriteLock allows, and its fresh
			// map discards any partly parsed entries.
			File newFile = new File(filesDir, PLUGIN_NEW_FILE_NAME);
			if (newFile.exists()) {
				newFile.delete();
				initData();
			}
		} finally {
			readWriteLock.readLock().unlock();
		}
		LogUtil.trace(TAG, "initData end<<<");
	}

	/**
	 * Only changes the in-memory network name and id. Nothing is loaded or persisted.
	 */
	public void setPluginInfo(String name, String nid) {
		networkName = name;
		networkId = nid;
	}

	/**
	 * Resolves the base library through findLib and loads it by absolute path. If no verified file
	 * is found, nothing is loaded and isBaseLibLoaded stays false.
	 */
	public void loadBaseLib() {
		LogUtil.trace(TAG, "loadBaseLib start>>>");
		String baseLibPath = findLib(BASE_LIB_NAME);
		if (!StrUtil.isNullOrEmpty(baseLibPath)) {
			LogUtil.error(TAG, "loadBaseLib System.load baseLibPath=" + baseLibPath);
			System.load(baseLibPath);
			loadPathMap.put(BASE_LIB_NAME, baseLibPath);
			bBaseLibLoaded = true;
		} else {
			LogUtil.error(TAG, "loadBaseLib failed");
		}
	}

	/**
	 * Position, in the map's iteration order, of the plugin that loadNextPluginLib last loaded.
	 */
	private int testLibIndex = 0;

	/**
	 * Advances the position and wraps to 0 after the last key. With 3 keys the positions run 1, 2,
	 * 0, 1. Since the counter starts at 0, the first call loads position 1. With an empty map the
	 * size check gives 0 >= -1, the loop finds nothing and "NULL" is returned. ConcurrentHashMap
	 * order follows hash layout, not insertion order.
	 */
	public String loadNextPluginLib() {
		Set<String> keys = pluginInfoMap.keySet();
		if(testLibIndex >= keys.size()-1) {
			testLibIndex = 0;
		} else {
			testLibIndex++;
		}
		int i = 0;
		for (String key : keys) {
			if (testLibIndex != i++) continue;
			// Clears every recorded load path, so afterwards only this plugin's path is tracked.
			loadPathMap.clear();
			loadPluginLib(key);
			LogUtil.info(TAG, "loadNextPluginLib name=" + key);
			return pluginInfoMap.get(key).desc;
		}
		return "NULL";
	}
	
	public void loadPluginLib() {
		loadPluginLib(networkName);
	}

	/**
	 * Loads the plugin first. The name and id are adopted only when the name changes, so a new nid
	 * for the same name is ignored.
	 */
	public void loadPluginLib(String name, String nid) {
		loadPluginLib(name);
		if (!networkName.equals(name)) {
			networkName = name;
			networkId = nid;
		}
	}

	public void loadPluginLib(String name) {
		LogUtil.trace(TAG, "loadPluginLib start>>>");
		// "common" skips findLib and the search-level update. It installs the built-in plugin
		// through the empty path.
		if ("common".equals(name)) {
			LogUtil.debug(TAG, "loadPluginLib SetDvbPluginPath COMMON_PLUGIN");
			DVBAdapter.getInstance().SetDvbPluginPath(COMMON_PLUGIN);
			bPluginLibLoaded = true;
			loadPathMap.put(name, COMMON_PLUGIN);
		} else {
			// An unknown name, or an entry with no verified file, makes findLib return null. The
			// else branch then falls back to the common plugin but still records the path under
			// the requested name. bPluginLibLoaded becomes true on every path.
			String pluginLibPath = findLib(name);
			if (!StrUtil.isNullOrEmpty(pluginLibPath)) {
				LogUtil.error(TAG, "loadPluginLib SetDvbPluginPath pluginLibPath=" + pluginLibPath);
				DVBAdapter.getInstance().SetDvbPluginPath(pluginLibPath);
				loadPathMap.put(name, pluginLibPath);
				bPluginLibLoaded = true;
				// Loading a plugin with a newer download turns its level increase into a pending
				// search flag.
				updateSearchLevel(name);
			} else {
				LogUtil.error(TAG, "loadPluginLib SetDvbPluginPath COMMON_PLUGIN");
				DVBAdapter.getInstance().SetDvbPluginPath(COMMON_PLUGIN);
				loadPathMap.put(name, COMMON_PLUGIN);
				bPluginLibLoaded = true;
			}
		}
	}

	/**
	 * Three outcomes. A verified file that deserializes to a non-empty table is installed, marked
	 * loaded, recorded and checked for search levels. A file that is unreadable or holds an empty
	 * table installs nothing and leaves isFreqTableLoaded false. When findLib returns null, the
	 * default table for the source type is built in code and installed, without setting the flag
	 * or recording a path.
	 */
	public void loadFreqTable() throws Exception {
		LogUtil.trace(TAG, "loadFreqTable start>>>");
		String tableName;
		if(AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
			tableName = DTMB_FREQ_TABLE_NAME;
		} else {
			tableName = DBVC_FREQ_TABLE_NAME;
		}
		String path = findLib(tableName);
		FrequencyInfo[] freqTable = null;
		if (!StrUtil.isNullOrEmpty(path)) {
			LogUtil.debug(TAG, "loadFreqTable filePath=" + path);
			Object obj = FileUtil.readObject2(context, path);
			if (obj != null) {
				// Either table class is accepted whichever table name was requested, and the table
				// read from the file is what gets installed.
				if (obj instanceof DTMBFrequencyTable) {
					freqTable = ((DTMBFrequencyTable) obj).getFrequencyInfo();
					LogUtil.debug(TAG, "loadFreqTable DTMB_SOURCE 1");
				}
				if (obj instanceof FrequencyTable) {
					freqTable = ((FrequencyTable) obj).getFrequencyInfo();
					LogUtil.debug(TAG, "loadFreqTable DVBC 1");
				}
				if (freqTable != null && freqTable.length > 0) {
					LogUtil.debug(TAG, "loadFreqTable setFrequencyTable");
					DVBAdapter.getInstance().setFrequencyTable(freqTable);
					bFreqTableLoaded = true;
					loadPathMap.put(tableName, path);
					updateSearchLevel(tableName);
					return;
				}
			}
			LogUtil.error(TAG, "loadFreqTable failed");
		} else {
			if(AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
				DTMBFrequencyTable frequencyTable = new DTMBFrequencyTable();
				freqTable = frequencyTable.getFrequencyInfo();
				DVBAdapter.getInstance().setFrequencyTable(freqTable);
				LogUtil.debug(TAG, "loadFreqTable DTMB_SOURCE 2");
			} else {
				FrequencyTable frequencyTable = new FrequencyTable();
				freqTable = frequencyTable.getFrequencyInfo();
				DVBAdapter.getInstance().setFrequencyTable(freqTable);
				LogUtil.debug(TAG, "loadFreqTable DVBC 2");
			}
		}
	}

	/**
	 * With checkUpdateFirst, the network update and the load run on a new maximum-priority thread,
	 * and finished runs on that thread. Otherwise the load runs synchronously on the caller's
	 * thread. In both cases exceptions are only logged, and finished runs after success or
	 * failure.
	 */
	public void loadFreqTable(boolean checkUpdateFirst, final Runnable finished) {
		LogUtil.trace(TAG, "loadFreqTable start>>>");
		LogUtil.debug(TAG, "loadFreqTable updateFirst=" + checkUpdateFirst);
		if(checkUpdateFirst) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						updateFreqTable();
						loadFreqTable();
					} catch (Exception ex) {
						LogUtil.debug(TAG, "loadFreqTable Exception");
					} finally {
						if(finished != null) {
							finished.run();
						}
					}
				}
			});
			thread.setName("updateFreqTableThread");
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		} else {
			try {
				loadFreqTable();
			} catch (Exception ex) {
				LogUtil.debug(TAG, "loadFreqTable Exception");
			} finally {
				if(finished != null) {
					finished.run();
				}
			}
		}
	}

	public void loadChannelAlias() {
		LogUtil.trace(TAG, "loadChannelAlias start>>>");
		// The flag is set only by a successful import in updateChannelAliasDB, so a failed import
		// lets later calls retry.
		if (bChannelAliasLoaded) {
			LogUtil.error(TAG, "loadChannelAlias bChannelAliasLoaded=" + bChannelAliasLoaded);
			return;
		}
		DVBLibInfo pluginInfo = pluginInfoMap.get(CHANNEL_ALIAS_NAME);
		if (pluginInfo != null) {
			final int download_version = pluginInfo.download_version;
			final int assets_version = pluginInfo.assets_version;
			LogUtil.debug(TAG, "loadChannelAlias download_version=" + download_version + " assets_version=" + assets_version);
			// A download version no higher than the asset version means the local database already
			// holds this data, so only the path is recorded for reporting. Example: assets 5 and
			// download 6 take the else branch and import. The import then sets assets_version to
			// 6, so the next call takes this branch.
			if (download_version <= assets_version) {
				LogUtil.debug(TAG, "loadChannelAlias download_path=" + pluginInfo.download_path);
				loadPathMap.put(CHANNEL_ALIAS_NAME, pluginInfo.download_path);
				LogUtil.debug(TAG, "loadChannelAlias download_version==assets_version");
				return;
			} else {
				// findLib may fall back to the asset copy when the downloaded file fails its MD5
				// check, and the import then uses that file.
				final String filePath = findLib(CHANNEL_ALIAS_NAME);
				if (!StrUtil.isNullOrEmpty(filePath)) {
					LogUtil.debug(TAG, "loadChannelAlias filePath=" + filePath);
					loadPathMap.put(CHANNEL_ALIAS_NAME, filePath);
					// The import runs on its own thread, so this method returns before the rows
					// are copied.
					Thread updateDBThread = new Thread(new Runnable() {
						@Override
						public void run() {
							updateChannelAliasDB(filePath);
						}
					});
					updateDBThread.setName("updateDBThread");
					updateDBThread.start();
				}
			}
		}
		LogUtil.error(TAG, "loadChannelAlias end<<<");
	}

	public boolean isBaseLibLoaded() {
		return bBaseLibLoaded;
	}

	public boolean isPluginLibLoaded() {
		return bPluginLibLoaded;
	}

	public boolean isFreqTableLoaded() {
		return bFreqTableLoaded;
	}
	
	public void setNotifySearchInterval(long interval) {
		LogUtil.debug(TAG, "setNotifySearchInterval value=" + interval);
		// Stores an absolute deadline, now plus the interval. isNotifySearchOn reads this key
		// through SPUtil and compares it with the current time.
		SharedPreferences preferences = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
		preferences.edit().putLong(PRE_NEXT_NOTIFY_SEARCH_TIME, System.currentTimeMillis() + interval).apply();
	}

	public boolean isNotifySearchOn() {
		LogUtil.debug(TAG, "isNotifySearchOn");
		long nextNotifyTime = SPUtil.getLong(PRE_NEXT_NOTIFY_SEARCH_TIME, 0);
		long now = System.currentTimeMillis();
		LogUtil.debug(TAG, "isNotifySearchOn: nextNotify=" + nextNotifyTime+" now="+now);
		// A missing deadline reads as 0, so it is already due. The prompt shows only while an
		// optional level is pending. Example: setNotifySearchInterval(NOTIFY_INTERVAL_TIME)
		// postpones it by seven days.
		if(getOptionalSearchLevel() > 0 && nextNotifyTime <= now) {
			LogUtil.debug(TAG, "isNotifySearchOn true");
			return true;
		} else {
			LogUtil.debug(TAG, "isNotifySearchOn false");
			return false;
		}
	}

	public void clearNotifySearchFlag() {
		LogUtil.debug(TAG, "clearNotifySearchFlag");
		// Zeroes the pending level but leaves the stored deadline as it is.
		setOptionalSearchLevel(0);
	}

	public boolean isForceSearchOn() {
		LogUtil.debug(TAG, "isForceSearchOn");
		// Unlike the optional prompt, a forced search has no time gate. Any positive level turns
		// it on until it is cleared.
		if(getForceSearchLevel() > 0) {
			LogUtil.debug(TAG, "isForceSearchOn true");
			return true;
		} else {
			LogUtil.debug(TAG, "isForceSearchOn false");
			return false;
		}
	}

	public void clearForceSearchFlag() {
		LogUtil.debug(TAG, "clearForceSearchFlag");
		setForceSearchLevel(0);
	}

	private int getForceSearchLevel() {
		int value = SPUtil.getInt(FORCE_SEARCH_LEVEL, 0);
		LogUtil.debug(TAG, "getForceSearchLevel forceLevel="+value);
		return value;
	}

	private void setForceSearchLevel(int value) {
		LogUtil.debug(TAG, "setForceSearchLevel value="+value);
		SPUtil.putInt(FORCE_SEARCH_LEVEL, value);
	}

	private int getOptionalSearchLevel() {
		int value = SPUtil.getInt(OPTIONAL_SEARCH_LEVEL, 0);
		LogUtil.debug(TAG, "getOptionalSearchLevel optionalLevel="+value);
		return value;
	}

	private void setOptionalSearchLevel(int value) {
		LogUtil.debug(TAG, "setOptionalSearchLevel value="+value);
		SPUtil.putInt(OPTIONAL_SEARCH_LEVEL, value);
	}

	/**
	 * Tries three sources in order. First the downloaded file if its MD5 matches, then the earlier
	 * asset copy, then a fresh copy from assets. Returns null when there is no entry for the name,
	 * when the fresh copy also fails its check, or when any exception is thrown.
	 */
	private String findLib(String libname) {
		LogUtil.trace(TAG, "findLib start>>>");
		LogUtil.debug(TAG, "findLib name=" + libname);
		String libPath = null;
		try {
			DVBLibInfo info = pluginInfoMap.get(libname);
			if (info != null) {
				libPath = info.download_path;
				LogUtil.debug(TAG, "findLib download_path=" + libPath);
				if (!checkLibFile(info.download_path, info.download_md5)) {
					libPath = info.assets_copy_path;
					LogUtil.debug(TAG, "findLib assets_copy_path=" + libPath);
					if (!checkLibFile(info.assets_copy_path, info.assets_md5)) {
						// fall back to a fresh copy of the library bundled in assets
						libPath = filesDir + "/" + PLUGIN_ASSETS_DIR + "/" + info.libname;
						File libFile = new File(libPath);
						// A stale or damaged earlier copy is removed before copying again.
						if(libFile.exists()) libFile.delete();
						FileUtil.copyAssetsFile2Local(context, PLUGIN_ASSETS_DIR + "/" + info.libname, libPath);
						boolean bCheck = checkLibFile(libPath, info.assets_md5);
						if (!bCheck) {
							LogUtil.error(TAG, "findLib " + libname + " failed");
							return null;
						} else {
							// The new copy path is persisted. A missing asset version is replaced
							// with the app version code, so later version comparisons have a
							// non-zero value.
							info.assets_copy_path = libPath;
							if(info.assets_version == 0) {
								info.assets_version = getAppVersion();
							}
							saveLibInfo();
							LogUtil.debug(TAG, "findLib copy assets ok and assets_copy_path=" + libPath);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "findLib IOException");
			return null;
		}
		LogUtil.trace(TAG, "findLib " + libname + " and libPath=" + libPath);
		return libPath;
	}

	/**
	 * Returns true when the path is non-empty, the file exists, and either the expected MD5 is
	 * empty or the computed MD5 equals it ignoring case. An empty MD5 therefore accepts any
	 * existing file. A missing file or an IOException returns false.
	 */
	private boolean checkLibFile(String filePath, String md5) {
		LogUtil.trace(TAG, "checkLibFile start>>>");
		LogUtil.debug(TAG, "checkLibFile filePath=" + filePath + " fileMD5=" + md5);
		try {
			if (!StrUtil.isNullOrEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					String fileMD5 = MD5Util.getFileMD5String(file);
					if ((fileMD5 != null && fileMD5.equalsIgnoreCase(md5)) || StrUtil.isNullOrEmpty(md5)) {
						LogUtil.trace(TAG, "checkLibFile ok");
						return true;
					}
				}
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "checkLibFile IOException");
		}
		LogUtil.error(TAG, "checkLibFile error");
		return false;
	}

	/**
	 * Fetches library updates and alias data through DvbPluginTools. Only when no network plugin
	 * is chosen, or the common one is, are the frequency-table levels applied here. That call
	 * always uses the DVB-C table name, whatever the source type.
	 */
	private void updateFreqTable() {
		DvbPluginTools dvbPluginTools = new DvbPluginTools();
		dvbPluginTools.updateDvbLibs(context);
		dvbPluginTools.downloadAliasData(context);
		if (StrUtil.isNullOrEmpty(networkName) || "common".equals(networkName)) {
			updateSearchLevel(DBVC_FREQ_TABLE_NAME);
		}
	}

	/**
	 * Replaces the local alias table with every distinct row of the downloaded "channel" table,
	 * inside a transaction on the local database. Only string and integer columns are copied, so
	 * null, float and blob values are skipped, and integers are read as 32-bit values. Any
	 * exception ends the transaction without the success mark and leaves the stored versions
	 * unchanged.
	 */
	private void updateChannelAliasDB(String filePath) {
		LogUtil.trace(TAG, "updateChannelAliasDB start>>>!");
		SQLiteDatabase dbLocal = AliasTableDAO.getInstance().getSqliteBaseUtil().getDbHelper().getReadableDatabase();
		// openOrCreateDatabase creates an empty database when the file is absent, so the query
		// below throws and the exception path is taken.
		SQLiteDatabase dbDownload = SQLiteDatabase.openOrCreateDatabase(filePath, null);
		String tableName = "channel";
		Cursor cursorDownload = null;
		boolean bSuccess = false;
		dbLocal.beginTransaction();
		try {
			AliasTableDAO.getInstance().clearTable();
			cursorDownload = dbDownload.query(true, tableName, null, null, null, null, null, null, null);
			ContentValues cv = new ContentValues();
			while(cursorDownload.moveToNext()) {
				cv.clear();
				int field_num = cursorDownload.getColumnCount();
				for (int i=0; i<field_num; i++) {
					String field_name = cursorDownload.getColumnName(i);
					if(cursorDownload.getType(i) == Cursor.FIELD_TYPE_STRING) {
						String val = cursorDownload.getString(i);
						cv.put(field_name, val);
					} else if(cursorDownload.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
						int val = cursorDownload.getInt(i);
						cv.put(field_name, val);
					}
				}
				dbLocal.insert(tableName, null, cv);
			}
			dbLocal.setTransactionSuccessful();
			bSuccess = true;
		} catch (Exception e) {
			LogUtil.trace(TAG, "updateChannelAliasDB Exception!!!");
			e.printStackTrace();
		} finally {
			// The transaction must end before the cursor and the downloaded database are closed.
			// The local database handle stays open.
			dbLocal.endTransaction();
			if (cursorDownload != null) {
				cursorDownload.close();
			}
			dbDownload.close();
		}
		LogUtil.trace(TAG, "updateChannelAliasDB end<<<");
		if (bSuccess) {
			DVBLibInfo pluginInfo = pluginInfoMap.get(CHANNEL_ALIAS_NAME);
			if (pluginInfo != null) {
				// Setting the asset version to the download version marks the import as done for
				// loadChannelAlias.
				pluginInfo.assets_version = pluginInfo.download_version;
				saveLibInfo();
			}
			bChannelAliasLoaded = true;
		}
	}

	/**
	 * Example: asset force 2 and download force 5 store a pending force level of 3, and
	 * download_force_level becomes -5. The next call then sees -5 <= 2 and raises nothing. A later
	 * updateLib writes a positive level again and re-arms the check. Any change is persisted at
	 * once.
	 */
	private void updateSearchLevel(String libname) {
		DVBLibInfo info = pluginInfoMap.get(libname);
		LogUtil.trace(TAG, "updateSearchLevel start>>>");
		boolean bNeedSave = false;
		if(info != null) {
			// a negated download level marks the level as already handled
			if(info.download_force_level > info.assets_force_level) {
				int forcLevel = info.download_force_level - info.assets_force_level;
				setForceSearchLevel(forcLevel);
				info.download_force_level = -info.download_force_level;
				bNeedSave = true;
			}
			if(info.download_optional_level > info.assets_optional_level) {
				int optionalLevel = info.download_optional_level - info.assets_optional_level;
				setOptionalSearchLevel(optionalLevel);
				info.download_optional_level = -info.download_optional_level;
				bNeedSave = true;
			}
		}
		if(bNeedSave) {
			saveLibInfo();
		}
		LogUtil.trace(TAG, "updateSearchLevel end<<<");
	}

	/**
	 * 网络更新用：本机用到(plugin.txt中或当前网络)的库name是否比version旧
	 */
	public boolean isLibOutdated(String name, int version) {
		// An unknown name counts as outdated only when it matches the current network name.
		DVBLibInfo info = pluginInfoMap.get(name);
		if (info == null) {
			return name.equals(networkName);
		}
		// Compared with the higher of the two local versions. Example: assets 3 and download 5
		// give false for an offered 5 and true for an offered 6.
		return version > Math.max(info.assets_version, info.download_version);
	}

	/**
	 * 网络更新：下载库的新版本(dvb_dvbplugin.php的netname、netid、url、md5、version、force、optional)，
	 * MD5校验通过后记为download_*，之后加载时使用
	 */
	public boolean updateLib(HashMap<String, String> data) {
		String name = data.get("netname");
		int version = StrUtil.parseInt(data.get("version"));
		// The version is part of the file name, so each version gets its own file under the plugin
		// directory.
		String path = filesDir + "/" + PLUGIN_ASSETS_DIR + "/" + name + "_" + version;
		// On a failed download or MD5 mismatch the partial file is deleted and the catalogue is
		// left untouched.
		if (!downloadFile(data.get("url"), path) || !checkLibFile(path, data.get("md5"))) {
			deleteFile(path);
			return false;
		}
		DVBLibInfo info = pluginInfoMap.get(name);
		// A new entry gets only its name and nid. Its libname and asset fields stay at their
		// defaults, so findLib can never fall back to assets for it.
		if (info == null) {
			info = new DVBLibInfo();
			info.name = name;
			info.nid = data.get("netid");
			pluginInfoMap.put(name, info);
		} else if (!path.equals(info.download_path)) {
			deleteFile(info.download_path);
		}
		info.download_path = path;
		info.download_version = version;
		info.download_md5 = data.get("md5");
		// Stored as raw positive levels. updateSearchLevel compares them with the asset levels the
		// next time this entry is loaded.
		info.download_force_level = StrUtil.parseInt(data.get("force"));
		info.download_optional_level = StrUtil.parseInt(data.get("optional"));
		saveLibInfo();
		return true;
	}

	private boolean downloadFile(String downloadFilePath, String fileSavePath) {
		LogUtil.trace(TAG, "downloadFile start>>>");
		LogUtil.debug(TAG, "downloadFile saveFilePath=" + fileSavePath);
		try {
			// The whole synchronous download runs under the write lock, so it waits for catalogue
			// reads and saves and they wait for it.
			readWriteLock.writeLock().lock();
			SyncHttpMannager downloadManager = new SyncHttpMannager();
			return downloadManager.doSyncDownload(downloadFilePath, fileSavePath);
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}

	/**
	 * Parses the bundled list's short keys. Missing keys give "" or 0 through optString and
	 * optInt. The copy path and download fields stay empty until findLib or updateLib fills them.
	 */
	DVBLibInfo fromAssetsJson(JSONObject jsonObject) {
		DVBLibInfo pluginInfo = new DVBLibInfo();
		pluginInfo.libname = jsonObject.optString("libname");
		pluginInfo.name = jsonObject.optString("name");
		pluginInfo.nid = jsonObject.optString("nid");
		pluginInfo.magicid = jsonObject.optString("magicid");
		pluginInfo.assets_version = jsonObject.optInt("v");
		pluginInfo.assets_md5 = jsonObject.optString("md5");
		pluginInfo.assets_force_level = jsonObject.optInt("force_level");
		pluginInfo.assets_optional_level = jsonObject.optInt("optional_level");
		pluginInfo.desc = jsonObject.optString("desc");
		return pluginInfo;
	}

	/**
	 * Reads back exactly the keys written by toJsonObject, so a saved catalogue reloads with the
	 * same paths, versions and levels.
	 */
	DVBLibInfo fromFileJson(JSONObject jsonObject) {
		DVBLibInfo pluginInfo = new DVBLibInfo();
		pluginInfo.libname = jsonObject.optString("libname");
		pluginInfo.name = jsonObject.optString("name");
		pluginInfo.nid = jsonObject.optString("nid");
		pluginInfo.magicid = jsonObject.optString("magicid");
		pluginInfo.assets_copy_path = jsonObject.optString("assets_copy_path");
		pluginInfo.assets_version = jsonObject.optInt("assets_version");
		pluginInfo.assets_md5 = jsonObject.optString("assets_md5");
		pluginInfo.download_path = jsonObject.optString("download_path");
		pluginInfo.download_version = jsonObject.optInt("download_version");
		pluginInfo.download_md5 = jsonObject.optString("download_md5");
		pluginInfo.assets_force_level = jsonObject.optInt("assets_force_level");
		pluginInfo.assets_optional_level = jsonObject.optInt("assets_optional_level");
		pluginInfo.download_force_level = jsonObject.optInt("download_force_level");
		pluginInfo.download_optional_level = jsonObject.optInt("download_optional_level");
		pluginInfo.desc = jsonObject.optString("desc");
		return pluginInfo;
	}

	/**
	 * Rewrites the whole catalogue from the map on each call. When the map is empty nothing is
	 * written.
	 */
	private void saveLibInfo() {
		LogUtil.trace(TAG, "saveLibInfo start>>>");
		if (pluginInfoMap != null && pluginInfoMap.size() > 0) {
			try {
				readWriteLock.writeLock().lock();
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				Set<String> keys = pluginInfoMap.keySet();
				for (String key : keys) {
					DVBLibInfo info = pluginInfoMap.get(key);
					JSONObject json = info.toJsonObject();
					jsonArray.put(json);
				}
				jsonObject.putOpt("data", jsonArray);
				FileUtil.writeString(context, PLUGIN_NEW_FILE_NAME, jsonObject.toString(4));
				LogUtil.trace(TAG, "saveLibInfo end<<<");
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.error(TAG, "saveLibInfo JSONException");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(TAG, "saveLibInfo Exception");
			} finally {
				readWriteLock.writeLock().unlock();
				LogUtil.trace(TAG, "saveLibInfo end<<<");
			}
		}
	}
	
	/**
	 * If the file cannot be deleted now, it is scheduled for deletion when the VM exits.
	 */
	void deleteFile(String filePath) {
		File file = new File(filePath);
		if(file.exists()) {
			file.delete();
			if(file.exists()) {
				file.deleteOnExit();
			}
		}
	}
	
	/**
	 * Returns 0 when there is no context or the package lookup fails. The constructor compares
	 * this value with the stored one.
	 */
	private int getAppVersion() {
        int versionCode = 0;
        try {
            if(context != null) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                LogUtil.trace(TAG, "getAppVersion versionCode="+packageInfo.versionCode);
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "getAppVersion Exception:" + e.getMessage());
        }
        return versionCode;
    }

	/**
	 * Builds a text summary of force levels for the current source's frequency table and the
	 * current network's plugin. The absolute value shows a level that was already applied.
	 * Example: asset 2 and download -5 give "(2->5)". The table uses diff >= 0 and the plugin uses
	 * diff > 0, so equal levels show an arrow for the table but a single value for the plugin.
	 */
	private String whichForce() {
		String libname;
		if(AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
			libname = DTMB_FREQ_TABLE_NAME;
		} else {
			libname = DBVC_FREQ_TABLE_NAME;
		}
		String desc = "";
		DVBLibInfo info = pluginInfoMap.get(libname);
		LogUtil.trace(TAG, "whichForce start>>>");
		if(info != null) {
			int diff = Math.abs(info.download_force_level) - info.assets_force_level;
			if(diff >= 0) {
				desc += "频点表 (" + info.assets_force_level + "->" + Math.abs(info.download_force_level) + ")";
			} else {
				desc += "频点表 (" + info.assets_force_level + ")";
			}
		}
		info = pluginInfoMap.get(networkName);
		LogUtil.trace(TAG, "whichForce networkName="+networkName);
		if(info != null) {
			int diff = Math.abs(info.download_force_level) - info.assets_force_level;
			if(diff > 0) {
				desc += " 插件库 (" + info.assets_force_level + "->" + Math.abs(info.download_force_level) + ")";
			} else {
				desc += "插件库 (" + info.assets_force_level + ")";
			}
		}
		return desc;
	}

	/**
	 * Same summary as whichForce but for optional levels. Here both parts use diff >= 0.
	 */
	private String whichOptional() {
		String libname;
		if(AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
			libname = DTMB_FREQ_TABLE_NAME;
		} else {
			libname = DBVC_FREQ_TABLE_NAME;
		}
		String desc = "";
		DVBLibInfo info = pluginInfoMap.get(libname);
		LogUtil.trace(TAG, "whichForce start>>>");
		if(info != null) {
			int diff = Math.abs(info.download_optional_level) - info.assets_optional_level;
			if(diff >= 0) {
				desc += "频点表 (" + info.assets_optional_level + "->" + Math.abs(info.download_optional_level) + ")";
			} else {
				desc += "频点表 (" + info.assets_optional_level + ")";
			}
		}
		info = pluginInfoMap.get(networkName);
		LogUtil.trace(TAG, "whichForce networkName="+networkName);
		if(info != null) {
			int diff = Math.abs(info.download_optional_level) - info.assets_optional_level;
			if(diff >= 0) {
				desc += " 插件库(" + info.assets_optional_level + "->" + Math.abs(info.download_optional_level) + ")";
			} else {
				desc += "插件库 (" + info.assets_optional_level + ")";
			}
		}
		return desc;
	}
	
	/**
	 * Builds a multi-line status text. Each entry's latest version is its download version when a
	 * download path exists and is not older than the asset copy, otherwise its asset version when
	 * positive with a copy path. The line appears only when the recorded load path equals one of
	 * those two paths. Example: download 7 at P, asset 4, and load path P give "latest=7 load=7".
	 */
	public String getDataVersionInfo() {
		String key;
		DVBLibInfo pluginInfo;
		String version_str = "";
		version_str += "Name="+networkName+" Id="+networkId+"\n";
		// These checks read the stored flags and only log, so building the report changes no
		// state.
		version_str += "强制搜台："+isForceSearchOn()+" [ " + whichForce() + " ]\n";
		version_str += "提示搜台："+isNotifySearchOn()+" [" + whichOptional() + " ]\n";
		Iterator<String> it = pluginInfoMap.keySet().iterator();
		String latestStr;
		while(it.hasNext()) {
			key = it.next();
			pluginInfo = pluginInfoMap.get(key);
			latestStr = "";
			LogUtil.debug(TAG, "getDataVersionInfo info:" + pluginInfo.toString());
			LogUtil.debug(TAG, "getDataVersionInfo path=" + loadPathMap.get(pluginInfo.name));
			int download_version = pluginInfo.download_version;
			int assets_version = pluginInfo.assets_version;
			if(download_version >= assets_version && !StrUtil.isNullOrEmpty(pluginInfo.download_path)) {
				latestStr += pluginInfo.name + "： latest=" + pluginInfo.download_version;
			} else if(assets_version > 0 && !StrUtil.isNullOrEmpty(pluginInfo.assets_copy_path)) {
				latestStr += pluginInfo.name + "： latest=" + pluginInfo.assets_version;
			}
			if(!StrUtil.isNullOrEmpty(latestStr)) {
				String loadStr = "";
				if(!StrUtil.isNullOrEmpty(pluginInfo.download_path) && pluginInfo.download_path.equals(loadPathMap.get(pluginInfo.name))) {
					loadStr += " load="+pluginInfo.download_version;
					loadStr += "\n";
				} else if(!StrUtil.isNullOrEmpty(pluginInfo.assets_copy_path) && pluginInfo.assets_copy_path.equals(loadPathMap.get(pluginInfo.name))) {
					loadStr += " load="+pluginInfo.assets_version;
					loadStr += "\n";
				} else {
					latestStr = "";
				}
				version_str += latestStr+loadStr;
			}
		}
		if(networkName.equals("common")) {
			version_str += "plugin： load=common";
		}
		version_str += "App Version="+ AppUtil.getCurrentVersionName();
		return version_str;
	}
	
	/**
	 * Deletes every copied and downloaded file listed in the in-memory catalogue, plus the saved
	 * catalogue file. The map itself is not cleared, which is why the constructor runs initData
	 * again afterwards. The bundled assets remain, so findLib can copy them again.
	 */
	public void clearData() {
		LogUtil.trace(TAG, "clearData start>>>");
		SPUtil.remove(PRE_APP_VERSION_CODE);
		String key;
		DVBLibInfo pluginInfo;
		Iterator<String> it = pluginInfoMap.keySet().iterator();
		while(it.hasNext()) {
			key = it.next();
			pluginInfo = pluginInfoMap.get(key);
			deleteFile(pluginInfo.assets_copy_path);
			deleteFile(pluginInfo.download_path);
		}
		deleteFile(filesDir + "/" + PLUGIN_NEW_FILE_NAME);
		LogUtil.trace(TAG, "clearData end<<<");
	}

	/**
	 * Saves the two built-in tables through FileUtil.save. These are the same classes that
	 * loadFreqTable accepts when it deserializes a table file.
	 */
	public void serializeFreqTable() {
		try {
			FrequencyTable frequencyTable = new FrequencyTable();
			FileUtil.save(context, "dvbc_freq_table", frequencyTable);
			DTMBFrequencyTable dtmbFrequencyTable = new DTMBFrequencyTable();
			FileUtil.save(context, "dtmb_freq_table", dtmbFrequencyTable);
		} catch(Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "serializeFreqTable Exception");
		}
	}
}
