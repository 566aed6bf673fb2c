/*
 * Wraps the native DVB engine object CDVB in an app-wide singleton and relays every engine event
 * to registered listeners. getInstance creates the adapter and obtains CDVB with the adapter as
 * its event sink. It then initializes the engine and loads a plugin chosen by the input source
 * type. Most public methods delegate directly to the static mDVB. The on* and update* methods
 * forward engine events to three copy-on-write listener lists, usually by posting to each
 * listener's Activity UI thread. openChannel picks between an IP stream and a DVB service, and
 * instance methods need getInstance to have run first, because it sets mDVB.
 */
package com.vellatro.dvb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as the public facade over the engine and as the single object that receives engine
 * events, which is why it implements all three callback interfaces.
 */
public class DVBAdapter implements IDVBPlayCallback, IDVBUpdateCallback,
		IDVBSearchCallback {
	static final String TAG = DVBAdapter.class.getSimpleName();
	/**
	 * Group id that TSServiceStart reads its service list and last-played index from.
	 */
	private final int DVB_GROUP_ID = 1;// 电视节目

	private static volatile DVBAdapter mDVBAdapter = null;
	/**
	 * Static and assigned only inside getInstance; every delegating method dereferences it, so a
	 * call before getInstance has run would hit a null field.
	 */
	private static CDVB mDVB;

	/**
	 * Holds the application object rather than an Activity, so the database save and broadcasts
	 * below do not depend on any screen being alive.
	 */
	private Context context;
	/**
	 * One listener list per interface; each event method iterates over a snapshot of the matching
	 * list, so listeners may register or unregister from any thread while events are being
	 * dispatched.
	 */
	private List<IDVBPlayCallback> listPlayCallbacks = new CopyOnWriteArrayList<IDVBPlayCallback>();
	private List<IDVBSearchCallback> listSearchCallbacks = new CopyOnWriteArrayList<IDVBSearchCallback>();
	private List<IDVBUpdateCallback> listUpdateCallbacks = new CopyOnWriteArrayList<IDVBUpdateCallback>();
	/**
	 * Guards only singleton creation; the callback lists are thread-safe copy-on-write lists.
	 */
	private static Object syncObject = new Object();

	// make sure the native DVB libraries are loaded before CDVB is used
	static {
		// The flag is shared with the rest of the app, so the libraries are loaded only if nothing
		// else has loaded them before this class initializes.
		if (!AppData.bLibLoaded) {
			LogUtil.trace(TAG, "load Library in DVB Adapter");
			LiveVideoApplication.loadDVBLibs();
			AppData.bLibLoaded = true;
		}
	}

	private DVBAdapter() {
		context = LiveVideoApplication.getInstance();
	}

	public static DVBAdapter getInstance() {
		// Double-checked locking: the volatile field makes the unlocked first read see a fully
		// built adapter, and the second check inside the lock stops two threads from both creating
		// one.
		if (null == mDVBAdapter) {
			synchronized (syncObject) {
				if (null == mDVBAdapter) {
					DVBAdapter adapter = new DVBAdapter();
					// The adapter is passed as the engine's callback target, so native events
					// arrive on this object's on* and update* methods.
					mDVB = CDVB.getInstance(adapter);
					mDVB.SystemInitialize();
					// published before initDVBPlugin, which calls getInstance again on this thread
					mDVBAdapter = adapter;
					// Since mDVBAdapter is already assigned, other threads can obtain the instance
					// before this plugin load has completed.
					initDVBPlugin();
				}
			}
		}
		return mDVBAdapter;
	}

	private static void initDVBPlugin() {
		LogUtil.trace(TAG, "initDVBPlugin start>>>");
		// For any source other than DTMB, the plugin is chosen by the network name the engine
		// reports, and nothing is loaded when that name is null or empty; DTMB uses the
		// one-argument overload, which the log labels the common plugin.
		if (AppData.userSelectSourceType != AppData.DTMB_SOURCE) {
			String networkName = mDVB.getNetworkName();
			String NetworkID = mDVB.getNetworkId();

			if (!StrUtil.isNullOrEmpty(networkName)) {

				LogUtil.debug(TAG, "initDVBPlugin loadPluginLib networkName="
						+ networkName);
				DVBDataManager.getInstance().loadPluginLib(networkName, NetworkID);
			}
		} else {
			LogUtil.debug(TAG, "initDVBPlugin loadPluginLib COMMON_PLUGIN");
			DVBDataManager.getInstance().loadPluginLib("");

		}
		LogUtil.trace(TAG, "initDVBPlugin end<<<");
	}

	// ////////////////////////////////////////////////
	public int setFrequencyTable(FrequencyInfo[] ftable) {
		return mDVB.setFrequencyTable(ftable);
	}

	public String getNetworkName() {
		return mDVB.getNetworkName();
	}

	public String getNetworkId() {
		return mDVB.getNetworkId();
	}

	public int getDVBStatus() {
		return mDVB.getDVBStatus();
	}

	// return current tuner dvb init status
	public boolean isDVBInitFinish() {
		return mDVB.isDVBInitFinish();
	}

	public void clearData() {
		mDVB.clearData();
	}

	public int setInSourceType(int type) {
		return mDVB.setInSourceType(type);
	}

	public int getChannelServiceId(String name) {
		return mDVB.getChannelServiceId(name);
	}

	/**
	 * Reads the engine's public flag field directly instead of calling a method, so the value
	 * reflects whatever the engine last wrote.
	 */
	public boolean isDVBSearching() {
		return mDVB.isDVBSearch;
	}

	public boolean isDVBScaning() {
		return mDVB.isDVBScan;
	}

	public void saveChannelsToDB(Map<String, String> nameMap) {
		mDVB.saveChannelInfoToDB(context, nameMap);
	}

	public String GetServiceInfo() {
		return mDVB.GetServiceInfo();
	}

	public List<HashMap<String, String>> GetMapServiceInfo() {
		return mDVB.GetMapServiceInfo();
	}

	/**
	 * Falls back to the first channel when no current channel is set; if both lookups give null,
	 * openChannel does nothing, and the method returns false in every case.
	 */
	public boolean playLastService() {

		HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
		if (channel == null) {
			LogUtil.debug(TAG,
					"playLastService current channel is null ,find first");
			channel = ChannelHelper.getInstance().getFirstChannel();
		}
		LogUtil.debug(TAG, "playLastService channel = " + channel);
		openChannel(channel);
		return false;
	}

	/**
	 * Returns true only when a stored index was replayed. A Curno of 3 starts index 3 and returns
	 * true, while a Curno of -1 starts index 0 but still returns false. A null group, null service
	 * array or empty array starts nothing and returns false.
	 */
	public boolean TSServiceStart() {
		boolean bPlay = false;
		CDVBGroupInfo mDvbTVGroup = getGroupInfo(DVB_GROUP_ID);
		if (null != mDvbTVGroup && null != mDvbTVGroup.ServiceDatas) {
			if (mDvbTVGroup.ServiceDatas.length == 0) {
				LogUtil.error(TAG,
						"startTSService:mDvbTVGroup.ServiceDatas.length is 0 ");
			} else {
				if (mDvbTVGroup.Curno < 0) {
					ServiceTsStart(0);
					LogUtil.error(TAG,
							"startTSService failed and play the first channel");
				} else {
					ServiceTsStart(mDvbTVGroup.Curno);
					bPlay = true;
					LogUtil.debug(TAG,
							"startTSService last is " + mDvbTVGroup.Curno);
				}
			}
		} else {
			LogUtil.error(TAG,
					"startTSService:mDvbTVGroup or mDvbTVGroup.ServiceDatas is null ");
		}
		return bPlay;
	}

	// ////////////////////////////////////////////////
	// add and remove callbacks

	public void addPlayCallback(IDVBPlayCallback callback) {
		// The contains check makes registration idempotent, so a listener added twice still
		// receives each event only once.
		if (!listPlayCallbacks.contains(callback)) {
			listPlayCallbacks.add(callback);
		}
	}

	public void addUpdateCallback(IDVBUpdateCallback callback) {
		if (!listUpdateCallbacks.contains(callback)) {
			listUpdateCallbacks.add(callback);
		}
	}

	public void addSearchCallback(IDVBSearchCallback callback) {
		if (!listSearchCallbacks.contains(callback)) {
			listSearchCallbacks.add(callback);
		}
	}

	public void removePlayCallback(IDVBPlayCallback callback) {
		// Removing a listener that was never added has no effect.
		if (listPlayCallbacks.contains(callback)) {
			listPlayCallbacks.remove(callback);
		}
	}

	public void removeUpdateCallback(IDVBUpdateCallback callback) {
		if (listUpdateCallbacks.contains(callback)) {
			listUpdateCallbacks.remove(callback);
		}
	}

	public void removeSearchCallback(IDVBSearchCallback callback) {
		if (listSearchCallbacks.contains(callback)) {
			listSearchCallbacks.remove(callback);
		}
	}

	/**
	 * Returns at once and does the work on a new thread named saveDVBChannelList. The order is
	 * startUpdate, updateProgram and finishUpdate on the engine, then a fixed 2000 ms pause, then
	 * setting isChannelChanged, then writing to the database with the given name map.
	 */
	public void saveDVBChannelList(final ChannelParam array[],
			final Map<String, String> nameMap) {
		Thread save = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mDVB.startUpdate();
					LogUtil.debug(TAG, "saveDVBChannelList" + array.toString());
					// The whole array length is passed as the count, so every entry is sent to the
					// engine in one call.
					mDVB.updateProgram(array, array.length, 0, "TV");
					mDVB.finishUpdate();
					SystemClock.sleep(2000);
					mDVB.isChannelChanged = true;
					saveChannelsToDB(nameMap);
					LogUtil.debug(TAG, "saveDVBChannelList finished!");
				} catch (Exception e) {
					// Any exception is only logged; the caller gets no result or error, and the
					// finally block logs completion on both paths.
					LogUtil.trace(
							TAG,
							"updateDVBFromNetwork Exception:"
									+ e.getStackTrace());
				} finally {
					LogUtil.debug(TAG, "update finished!");
				}
			}
		}, "saveDVBChannelList");
		save.start();
	}

	// ////////////////////////////////////////////////
	// calls into the DVB library

	public void SystemInitialize() {
		mDVB.SystemInitialize();
	}

	public void ServiceSetWindow(int x, int y, int width, int height) {
		mDVB._ServiceSetWindow(x, y, width, height);
	}

	/**
	 * Both full-band searches pass the same fixed bounds, 115000 and 858000; they differ only in
	 * which engine search method is called.
	 */
	public void SearchAllFreq() {//DVBC全频道搜索频表
		mDVB.SearchAllFreq(115000, 858000);
	}
	
	public void SearchFullFreq() {//DVBC全频道搜索
		mDVB.SearchFullFreq(115000, 858000);
	}

	public int SearchQuickFreq(int freq, int sym, int mod, int bandwidth) {
		return mDVB.SearchQuickFreq(freq, sym, mod, bandwidth);
	}

	public int SearchSingleFreq(int freq, int sym, int mod, int bandwidth) {
		return mDVB.SearchSingleFreq(freq, sym, mod, bandwidth);
	}

	/* dvbc search */
	public int SearchStop(int mode) {
		return mDVB.SearchStop(mode);
	}

	public int ServiceDescrambleCheckByIndex(int index) {
		return mDVB.ServiceDescrambleCheckByIndex(index);
	}

	public void setTVGroup() {
		mDVB.setTVGroup();
	}

	public void setRadioGroup() {
		mDVB.setRadioGroup();
	}

	/*
	 * dvbs search
	 */
	public void StopScanOperator() {//DVBS暂停搜索
		mDVB.StopScanOperator();
	}

	public void ServicePlayByIndex(int index) {
		mDVB.ServicePlayByIndex(index);
	}

	// start dvb TS media
	public void ServiceTsStart(int index) {
		mDVB.ServiceTsStart(index);
	}

	public void LastServiceInvalidate() {
		mDVB.LastServiceInvalidate();
	}

	public void ServiceTsStop() {
		mDVB.ServiceTsStop();
	}

	public int ServiceVodPlay() {
		return mDVB.ServiceVodPlay();
	}

	public String EPGGetEitInfo(int serviceid, int type) {
		return mDVB.EPGGetEitInfo(serviceid, type);
	}

	public String getServiceInfo(int groupId) {
		return mDVB.getServiceInfo(groupId);
	}

	public CDVBGroupInfo getGroupInfo(int groupId) {
		return mDVB.getGroupInfo(groupId);
	}

	public CDVBServiceNameInfo getServiceNameInfo(int serviceid) {
		return mDVB.getServiceNameInfo(serviceid);
	}

	public int ServiceGetCurFreq() {
		return mDVB.ServiceGetCurFreq();
	}

	public CDVBServiceNameInfo ServiceGetNameInfo(int serviceId) {
		return mDVB.ServiceGetNameInfo(serviceId);
	}

	/**
	 * Asks the engine for its current service id, looks up that service's name record and returns
	 * its Sname field.
	 */
	public String getCurChannelName() {
		CDVBServiceNameInfo serviceNameInfo = mDVB.getServiceNameInfo(mDVB
				.ServiceGetCur());
		return serviceNameInfo.Sname;
	}

	public int SystemRestoreFactorySetting() {
		return mDVB.SystemRestoreFactorySetting();
	}

	public String SignalGetStatus() {
		return mDVB.SignalGetStatus();
	}

	public Time SystemGetTime() {
		Time time = mDVB.SystemGetTime();
		return time;
	}

	// no PF info while a search is running
	public PFInfo getDVBPFInfo(int index, int type) {
		return mDVB.isDVBSearch ? null : mDVB.getDVBPFInfo(index, type);
	}

	public String makeWeekEPGjson(int index) {
		return mDVB.makeWeekEPGjson(index);
	}

	public int SetDvbTuner(int freq, int symbolRate, int modulation, int bandwidth) {
		return mDVB.SetDvbTuner(freq, symbolRate, modulation, bandwidth);
	}

	public int SetDemoParam(DVBDemoParam[] params, int nLen) {
		return mDVB.SetDemoParam(params, nLen);
	}

	// ///////////////////////////////////////////
	// callbacks

	@Override
	public void onDVBInitFinish(final int initStatus) {
		LogUtil.debug(TAG, "onDVBInitFinish~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onDVBInitFinish(initStatus);
						}
					});
				}
			}
		}
	}

	@Override
	public void onSearchStart(final CDVBTunerInfo info) {
		LogUtil.debug(TAG, "onSearchStart~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSearchStart(info);
						}
					});
				}
			}
		}
	}

	@Override
	public void onTunerLock(final CDVBTunerStatus info) {
		LogUtil.debug(TAG, "onTunerLock~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onTunerLock(info);
						}
					});
				}
			}
		}
	}

	@Override
	public void onSearchProgress(final int progress) {
		LogUtil.debug(TAG, "onSearchProgress~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSearchProgress(progress);
						}
					});
				}
			}
		}
	}

	@Override
	public void onScanProgress(final int progress) {
		LogUtil.debug(TAG, "onScanProgress~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onScanProgress(progress);
						}
					});
				}
			}
		}
	}

	@Override
	public void onScanFinish(final CDVBNetworkInfo info) {
		LogUtil.debug(TAG, "onScanFinish~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onScanFinish(info);
						}
					});
				}
			}
		}
	}

	@Override
	public void onSearchFinish(final CDVBSearchServiceInfo[] programs) {
		LogUtil.debug(TAG, "onSearchFinish~~~~");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSearchFinish(programs);
						}
					});
				}
			}
		}
	}

	@Override
	public void onSearchEnd(final int result) {
		LogUtil.debug(TAG, "onSearchEnd~~~~");
		// Channels are saved synchronously, with a null name map, before any listener is notified,
		// so the database write is done before the end-of-search events are posted.
		saveChannelsToDB(null);
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSearchEnd(result);
						}
					});
				}
			}
		}
		// When voice control is enabled, two broadcasts go out after the listeners are notified:
		// one with no extras, and one carrying a sender extra and the command SEARCH_FINISHED.
		if (Configs.VOICE_CONTROL_ENABLE) {
			// 发送广播给语音
			LogUtil.debug(TAG, "搜台完成 ----> 发送广播来上传语音频道信息");
			Intent intent = new Intent("com.vellatro.livevideo.UploadList");
			context.sendBroadcast(intent);

			LogUtil.debug(TAG, "搜台完成 ---> 告知第三方收台结束");
			intent = new Intent("com.vellatro.livevideo.icast.client");
			intent.putExtra("sender", "icast");
			intent.putExtra("cmd", "SEARCH_FINISHED");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onHasTS() {
		LogUtil.debug(TAG, "onHasTS~~~~");
		// The lists are copy-on-write, so adding or removing a callback from inside a direct
		// call made during this loop does not break the iteration.
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			// Unlike search and update events, this play event still reaches listeners without an
			// Activity, by calling them directly on the engine's calling thread.
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onHasTS();
						}
					});
				} else {
					callback.onHasTS();
				}
			}
		}
	}

	@Override
	public void onFreeTS(final int freeStatus) {
		LogUtil.debug(TAG, "onFreeTS~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onFreeTS(freeStatus);
						}
					});
				} else {
					callback.onFreeTS(freeStatus);
				}
			}
		}
	}

	@Override
	public void onEncryptTS() {
		LogUtil.debug(TAG, "onEncryptTS~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onEncryptTS();
						}
					});
				} else {
					callback.onEncryptTS();
				}
			}
		}
	}

	@Override
	public void onTsPlayerPrepared() {
		LogUtil.debug(TAG, "onPlayerPrepared~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onTsPlayerPrepared();
						}
					});
				} else {
					callback.onTsPlayerPrepared();
				}
			}
		}
	}

	@Override
	public void onSignalBad() {
		LogUtil.debug(TAG, "onSignalBad~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSignalBad();
						}
					});
				} else {
					callback.onSignalBad();
				}
			}
		}
	}

	@Override
	public void onSignalGood() {
		LogUtil.debug(TAG, "onSignalGood~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onSignalGood();
						}
					});
				} else {
					callback.onSignalGood();
				}
			}
		}
	}

	@Override
	public void onServiceStop() {
		LogUtil.debug(TAG, "onServiceStop~~~~");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onServiceStop();
						}
					});
				} else {
					callback.onServiceStop();
				}
			}
		}
	}

	/**
	 * Update events reach only listeners that return an Activity; those returning null are
	 * skipped.
	 */
	@Override
	public void onUpdateStart() {
		LogUtil.debug(TAG, "onUpdateStart~~~~");
		for (final IDVBUpdateCallback callback : listUpdateCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onUpdateStart();
						}
					});
				}
			}
		}
	}

	@Override
	public void onUpdateProgram(final ChannelParam[] programs) {
		LogUtil.debug(TAG, "onUpdateProgram~~~~");
		for (final IDVBUpdateCallback callback : listUpdateCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onUpdateProgram(programs);
						}
					});
				}
			}
		}

	}

	@Override
	public void onUpdateFinish() {
		LogUtil.debug(TAG, "onUpdateFinish~~~~");
		for (final IDVBUpdateCallback callback : listUpdateCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onUpdateFinish();
						}
					});
				}
			}
		}
	}

	/**
	 * Operator-scan completion goes to the play listeners, not the search listeners, and only to
	 * those with an Activity.
	 */
	@Override
	public void onScanOperatorFinish(final CDVBNetworkInfo operatorInfo) {
		LogUtil.debug(TAG, "onScanOperatorFinish");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onScanOperatorFinish(operatorInfo);
						}
					});
				}
			}
		}
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	public void Standby() {
		mDVB.Standby();
	}

	public void Resume() {
		mDVB.Resume();
	}

	public String GetDeviceType() {
		return mDVB.GetDeviceType();
	}

	public String GetDeviceId() {
		return mDVB.GetDeviceId();
	}

	public void StartScanOperator() {//DVBS启动搜索
		mDVB.StartScanOperator();
	}

	public void SetDvbPluginPath(String pluginPath) {
		mDVB.SetDvbPluginPath(pluginPath);
	}

	public int GetCurrentFrequency() {
		return mDVB.getcurrentFrequency();
	}

	/**
	 * Background-update events are posted only to play listeners that have an Activity; the rest
	 * are skipped.
	 */
	@Override
	public void updateBackground(final int index) {
		LogUtil.debug(TAG, "updateBackground");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.updateBackground(index);
						}
					});
				}
			}
		}
	}

	@Override
	public void updateBackgroundNotify(final int index) {
		LogUtil.debug(TAG, "updateBackgroundNotify");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.updateBackgroundNotify(index);
						}
					});
				}
			}
		}
	}

	@Override
	public void updateNotifyOnly() {
		LogUtil.debug(TAG, "updateNotifyOnly");
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.updateNotifyOnly();
						}
					});
				}
			}
		}
	}

	@Override
	public void onScanStart(final CDVBNetworkInfo operatorInfo) {
		LogUtil.debug(TAG, "onScanStart");
		for (final IDVBSearchCallback callback : listSearchCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onScanStart(operatorInfo);
						}
					});
				}
			}
		}
	}

	/**
	 * A null channel is ignored entirely, and the current channel is recorded in both branches
	 * only after playback has been set up.
	 */
	public void openChannel(HyChannel channel) {
		if (channel != null) {
			LogUtil.debug(TAG, "type = " + channel.type);
			// IP path: the channel URL goes to the listeners, the DVB service is stopped, which
			// raises onServiceStop, and then onHasTS and onFreeTS(1) are raised. For UI-thread
			// listeners these are posted in that order: setMediaUrl, onServiceStop, onHasTS,
			// onFreeTS.
			if (channel.type == HyChannel.Type.IP) {
				setMediaUrl(channel.url);
				ServiceStop();
				this.onHasTS();
				this.onFreeTS(1);
			} else {
				// DVB path: listeners get a fixed local loopback stream URL, and the engine is
				// told to play the service at the channel's index.
				String url = "http://127.0.0.1:51818/10.ts";
				setMediaUrl(url);
				ServicePlayByIndex(channel.index);
			}
			ChannelHelper.getInstance().setCurrChannel(channel);
		}
	}

	/**
	 * Stops the engine service, then notifies play listeners through onServiceStop; the return
	 * value is always 0, whatever the engine did.
	 */
	public int ServiceStop() {
		mDVB.ServiceStop();
		this.onServiceStop();
		return 0;
	}

	/**
	 * Same as ServiceStop but for the transport-stream service: engine stop first, listener
	 * notification second, always returning 0.
	 */
	public int TSServiceStop() {
		mDVB.ServiceTsStop();
		this.onServiceStop();
		return 0;
	}

	/**
	 * Only listeners with an Activity receive the URL; a listener without one never learns the
	 * stream address from this call.
	 */
	@Override
	public void setMediaUrl(final String url) {
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.setMediaUrl(url);
						}
					});
				}
			}
		}
	}

	/**
	 * Posted only to play listeners with an Activity, following the same skip rule as the other
	 * UI-only play events.
	 */
	@Override
	public void onUsbCamAbnormal() {
		for (final IDVBPlayCallback callback : listPlayCallbacks) {
			if (null != callback) {
				final Activity activity = callback.getActivity();
				if (null != activity) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onUsbCamAbnormal();
						}
					});
				}
			}
		}
	}

}
