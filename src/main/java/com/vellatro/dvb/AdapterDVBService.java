/*
 * Bridges a DVB playback adapter to other processes through three Binder interfaces, and onBind
 * picks one by the bind intent's action. onCreate starts DVBService, binds to an ISmitDVB service
 * and registers usbStatusCallback with it. startDVBService registers this service as the adapter's
 * IDVBPlayCallback, and stopDVBService or onDestroy removes it. USB and playback events arrive on
 * other threads, are posted to handler, and are broadcast as integer DVB_ or TS_ codes to the
 * clients registered through DVBPlayBinder. tsServiceMode, written by
 * DVBOptionBinder.setParameter, decides how start and stop drive the adapter.
 */
package com.vellatro.dvb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.Time;

import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PFInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AdapterDVBService extends Service implements IDVBPlayCallback {

	static final String TAG = AdapterDVBService.class.getSimpleName();
	private DVBAdapter mDvbAdapter;
	private Handler handler;

	private ISmitDVB mDVBService;
	/**
	 * Holds the clients registered through DVBPlayBinder. Every broadcast runs on handler's
	 * thread, so beginBroadcast and finishBroadcast pairs never overlap, because
	 * RemoteCallbackList allows only one broadcast at a time.
	 */
	private RemoteCallbackList<IDVBAndTSCallback> mIDVBAndTSCallbacks = new RemoteCallbackList<IDVBAndTSCallback>();
	
	
	private ServiceConnection dvbServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once connected, usbStatusCallback is registered so that dongle attach, detach and
			// init failure reach this service; a reconnect runs this again and registers it again.
			mDVBService = ISmitDVB.Stub.asInterface(service);
			if (mDVBService != null) {
				try {
					mDVBService.addCallback(usbStatusCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared; the next onServiceConnected supplies a new one and
			// registers the callback again.
			mDVBService = null;
		}
	};

	
	/**
	 * Binder calls land on a binder thread, so each event posts its broadcast to handler instead
	 * of touching mIDVBAndTSCallbacks directly.
	 */
	IDVBServiceCallback.Stub usbStatusCallback = new IDVBServiceCallback.Stub() {

		// A successful init sends nothing; clients see DVB_STATUS_START_SUCCESS only when onHasTS
		// fires.
		@Override
		public void onCamUsbInitOk() throws RemoteException {
		}

		@Override
		public void onCamUsbInitFail(int errorCode) throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// N is a snapshot of the live clients, and getBroadcastItem is valid only for
					// indexes 0 to N-1 until finishBroadcast.
					int N = mIDVBAndTSCallbacks.beginBroadcast();

					LogUtil.debug(TAG, "mHubCallbacks mCallbacks.beginBroadcast() is " + N);
					for (int i=0; i<N; ++i) {
						try {
							
							// An init failure is reported as DVB_STATUS_START_FAIL (2).
							mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_STATUS_START_FAIL);
							
						} catch (RemoteException e) {
							LogUtil.error(TAG, ""+ e.getMessage());
							// A RemoteException skips only this client; the rest are still
							// told.
							continue;
						}
					}
					mIDVBAndTSCallbacks.finishBroadcast();
				}
			});
		}

		@Override
		public void onCamUsbDetach() throws RemoteException {

			handler.post(new Runnable() {
				@Override
				public void run() {
					int N = mIDVBAndTSCallbacks.beginBroadcast();

					LogUtil.debug(TAG, "onCamUsbDetach mHubCallbacks.beginBroadcast() is " + N);
					for (int i=0; i<N; ++i) {
						try {
							
							// Detach sends two codes in order, START_FAIL (2) and then
							// DONGLE_DEATTACH (5); if the first call throws, that client misses
							// the second as well.
							mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_STATUS_START_FAIL);
							mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_DONGLE_DEATTACH);
							
						} catch (RemoteException e) {
							LogUtil.error(TAG, ""+ e.getMessage());
							continue;
						}
					}
					mIDVBAndTSCallbacks.finishBroadcast();
				}
			});
		}

		@Override
		public void onCamUsbAttach() throws RemoteException {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					int N = mIDVBAndTSCallbacks.beginBroadcast();

					LogUtil.debug(TAG, "onCamUsbDetach mHubCallbacks.beginBroadcast() is " + N);
					for (int i=0; i<N; ++i) {
						try {
							
							// Attach sends only DVB_DONGLE_ATTACH (4) and resumes nothing;
							// resuming happens in startDVBService, which checks CamUsb.isAttached.
							mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_DONGLE_ATTACH);
							
						} catch (RemoteException e) {
							LogUtil.error(TAG, ""+ e.getMessage());
							continue;
						}
					}
					mIDVBAndTSCallbacks.finishBroadcast();
				}
			});
		}
	};

	

	@Override
	public void onCreate() {
		super.onCreate();
		// 主线程
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		Intent dvbServiceIntent = new Intent(this, DVBService.class); 
		// DVBService is started explicitly, so its lifetime does not depend on any binding.
		startService(dvbServiceIntent);
		
		mDvbAdapter = DVBAdapter.getInstance();
		// setPackage limits the implicit action to this app, which bindService requires for
		// implicit service intents on current Android.
		Intent intent = new Intent("com.vellatro.dvb.TCL_START_SMIT_DVB").setPackage(getPackageName());
		bindService(intent, dvbServiceConnection, BIND_AUTO_CREATE);

	}

	
	@Override
	public void onDestroy() {
		LogUtil.trace(TAG, "onDestroy");
		if (dvbServiceConnection != null) {
			// Unbinding and removing the play callback cut off both event sources that would
			// otherwise keep posting to this destroyed service.
			unbindService(dvbServiceConnection);
		}
		mDvbAdapter.removePlayCallback(this);
		super.onDestroy();
	}

	/**
	 * Interface for the TCL_ADAPTER_SMIT_DVB action: channel listing, plus selection that always
	 * passes the channel to the PLAY_ACTION activity and returns 1.
	 */
	public class TCLBinder extends IAdapterSmitDVB.Stub {

		@Override
		public int getChannelList(int dbId,
				List<ChannelInfo> channelList) throws RemoteException {
			LogUtil.debug(TAG, "getChannelList--TCLBinder");
			return getCurrChannelList(dbId, channelList);
		}

		@Override
		public int channelSelect(ChannelInfo channel) throws RemoteException {
			Intent intent = new Intent();
			intent.setAction("com.vellatro.dvb.PLAY_ACTION");
			// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("play_channel_info", channel);
			startActivity(intent);
			return 1;
		}

	}

	/**
	 * Full client interface for DVB_PLAY_ADAPTER: status-callback registration, start and stop, PF
	 * info, channel lists and selection.
	 */
	public class DVBPlayBinder extends IDVBPlayBinder.Stub {

		@Override
		public void registerDVBStatusCallback(
				final IDVBAndTSCallback dvbCallback) throws RemoteException {
			mIDVBAndTSCallbacks.register(dvbCallback);
		}

		@Override
		public void unregisterDVBStatusCallback(
				final IDVBAndTSCallback dvbCallback) throws RemoteException {
			mIDVBAndTSCallbacks.unregister(dvbCallback);
		}

		@Override
		public void startDVBService() throws RemoteException {
			LogUtil.trace(TAG, "startDVBService:");
			// Registered first, so adapter events raised by Resume or by the start calls below
			// reach the broadcast methods; without an attached dongle, this registration is all
			// that happens.
			mDvbAdapter.addPlayCallback(AdapterDVBService.this);
			if (CamUsb.isAttached()) {
				// A fixed pause of 600 ms, plus 500 ms more when channels exist, blocks the
				// calling binder thread for up to 1.1 s.
				SystemClock.sleep(600);
				mDvbAdapter.Resume();
				if (ChannelHelper.getInstance().getSize() > 0) {
					SystemClock.sleep(500);
					LogUtil.debug(TAG, "tsServiceMode = " + tsServiceMode);
					// A mode other than 0 or 1, which setParameter accepts, matches neither
					// branch, so the adapter is resumed but no service is started.
					if (tsServiceMode == TS_SERVICE_MODE_NORMAL) {
						LogUtil.debug(TAG, "TSServiceStart");
						mDvbAdapter.TSServiceStart();
					}else if(tsServiceMode == TS_SERVICE_MODE_USE_TSPLAYER){
						LogUtil.debug(TAG, "ServicePlayLast");
						mDvbAdapter.playLastService();
					}
				}
			}
		}

		@Override
		public void stopDVBService() throws RemoteException {
			LogUtil.trace(TAG, "stopDVBService:");
			LogUtil.debug(TAG, "tsServiceMode = " + tsServiceMode);
			// Uses the same mode split as startDVBService, then calls Standby, and only after that
			// removes this service as a play callback.
			if (tsServiceMode == TS_SERVICE_MODE_NORMAL) {
				LogUtil.debug(TAG, "TSServiceStop");
				mDvbAdapter.TSServiceStop();
			}else if(tsServiceMode == TS_SERVICE_MODE_USE_TSPLAYER){
				LogUtil.debug(TAG, "ServiceStop");
				mDvbAdapter.ServiceStop();
			}
			mDvbAdapter.Standby();
			mDvbAdapter.removePlayCallback(AdapterDVBService.this);
		}

		@Override
		public String getApik() throws RemoteException {
			return null;
		}

		@Override
		public String getChannelPF(String channelName) throws RemoteException {
			// Program info is always read for the current channel, with index 0 for the present
			// event and 1 for the following one. channelName only sets the "n" field, and when it
			// is null the current channel's short name is used.
			HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
			PFInfo pInfo = null;
			PFInfo fInfo = null;
			JSONObject pfJsonObj = new JSONObject();
			if(channelName == null){
				 channelName = channel.channelNameSimple;
				 LogUtil.trace(TAG, "name = "+channelName);
				pInfo = mDvbAdapter.getDVBPFInfo(channel.index, 0);
				fInfo = mDvbAdapter.getDVBPFInfo(channel.index, 1);
				try {
					pfJsonObj.put("n", channelName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				pInfo = mDvbAdapter.getDVBPFInfo(channel.index, 0);
				LogUtil.trace(TAG, "------ pInfo null = "+pInfo);
				fInfo = mDvbAdapter.getDVBPFInfo(channel.index, 1);
				LogUtil.trace(TAG, "------ fInfo null = "+fInfo);
				
				try {
					pfJsonObj.put("n", channelName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			// Keys it and i hold the present event's start and program, and ft and f hold the
			// following event's. A missing event stores the string "null", for example
			// {"n":"News","it":"null","i":"null","ft":"null","f":"null"}.
			try {
				if(pInfo != null){
					pfJsonObj.put("it", ""+pInfo.start);
					pfJsonObj.put("i", pInfo.program);
				}else{
					pfJsonObj.put("it", "null");
					pfJsonObj.put("i", "null");
				}
				if(fInfo != null){
					pfJsonObj.put("ft", ""+fInfo.start);
					pfJsonObj.put("f", fInfo.program);
				}else{
					pfJsonObj.put("ft", "null");
					pfJsonObj.put("f", "null");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pfJsonObj.toString();
		}

		@Override
		public void getOftenWatchChannel(List<ChannelInfo> channelList)
				throws RemoteException {
			// Entries are appended to the caller's list rather than replacing it; channelId is the
			// position in the often-watched list, not a stored id.
			List<HyChannel> oftenList = ChannelHelper.getInstance().rebuildOftenWatchList();
			for (int i = 0; i < oftenList.size(); i++) {
				ChannelInfo channelInfo = new ChannelInfo();
				HyChannel channel = oftenList.get(i);
				channelInfo.setchannelDBId((byte) 1);
				channelInfo.setChannelId(i);
				// The cast to short wraps numbers above 32767; for example, 40000 becomes -25536.
				channelInfo.setChannelNumber((short) channel.channelNumber);
				channelInfo.setServiceName(channel.channelNameSimple.trim());
				channelList.add(channelInfo);
			}
			
		}

		/**返回DVB系统时间（毫秒），取不到时返回-1*/
		@Override
		public long getDVBTime() throws RemoteException {
			Time dvbTime = CDVB.getInstance(DVBAdapter.getInstance()).SystemGetTime();
			if(dvbTime != null){
				// toMillis(true) ignores the DST flag when converting.
				return dvbTime.toMillis(true);
			}else{
				return -1;
			}
		}

		@Override
		public int getChannelList(int dbId, List<ChannelInfo> channelList)
				throws RemoteException {
			LogUtil.debug(TAG, "getChannelList--DVBPlayBinder");
			return getCurrChannelList(dbId, channelList);
		}

		@Override
		public int channelSelect(ChannelInfo info) throws RemoteException {
			if(info != null){
				// Only this exact mask value opens the channel inside this process through the
				// adapter; any other mask starts the PLAY_ACTION activity. A null info does
				// nothing but still returns 1.
				if(info.getOptionMask() == 0x7FFFFFFE){
					HyChannel channel = ChannelHelper.getInstance().getByChannelInfo(info);
					mDvbAdapter.openChannel(channel);
				}else{
					Intent intent = new Intent();
					intent.setAction("com.vellatro.dvb.PLAY_ACTION");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("play_channel_info", info);
					startActivity(intent);
				}
					
			}
			return 1;
		}

	}

	/**
	 * Interface for DVB_OPTIONS: getParameter always returns null, and setParameter reads only the
	 * tsServiceMode key.
	 */
	public class DVBOptionBinder extends IDVBOptionsBinder.Stub {

		@Override
		public String getParameter(int id, String key) throws RemoteException {
			LogUtil.debug(TAG, "getParameter : id = " + id + ",key = " + key);
			return null;
		}

		@Override
		public String setParameter(int id, String parameter) throws RemoteException {
			LogUtil.debug(TAG, "setParameter : id = " + id + ",parameter = " + parameter);
			
			try {
				JSONObject jsonObj = new JSONObject(parameter);
				// optInt falls back to NORMAL when the key is missing, so "{}" resets the mode to
				// 0 and {"tsServiceMode":1} selects the TS-player path; text that fails to parse
				// leaves the mode unchanged.
				tsServiceMode = jsonObj.optInt("tsServiceMode",TS_SERVICE_MODE_NORMAL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

	}

	/**
	 * Codes sent through dvbStatusCallback. They cross the Binder boundary as plain ints, so
	 * renumbering changes what clients receive.
	 */
	static final int DVB_STATUS_STOP =  0;
	static final int DVB_STATUS_START_SUCCESS =  1;
	static final int DVB_STATUS_START_FAIL =  2;
	static final int DVB_STATUS_IS_RUN =  3;
	static final int DVB_DONGLE_ATTACH =  4;
	static final int DVB_DONGLE_DEATTACH =  5;
	static final int DVB_TS_PLAYER_INIT_OK =  6;
	
	/**
	 * Codes sent through tsStatusCallback, numbered separately from the DVB_ codes: 2 means
	 * START_FAIL on one callback and NO_SIGNAL on the other.
	 */
	static final int TS_STATUS_NOT_RUN =  0;
	static final int TS_STATUS_NORMAL_PLAY =  1;
	static final int TS_STATUS_NO_SIGNAL =  2;
	static final int TS_STATUS_SIGNAL_ENCRYPT =  3;
	static final int TS_STATUS_PF_UPDATE =  4;
	static final int TS_STATUS_NO_DONGLE =  5;
	
	
	
	/**
	 * Read by startDVBService and stopDVBService and written only by setParameter. Changing it
	 * between a start and a stop makes the stop call the other mode's stop routine.
	 */
	private int tsServiceMode = TS_SERVICE_MODE_NORMAL;
	// 直接由DVBService开始播放
	static final int TS_SERVICE_MODE_NORMAL = 0;
	// TS播放器使用
	static final int TS_SERVICE_MODE_USE_TSPLAYER = 1;
	
	
	
	
	
	/**
	 * Mapped to DVB_STATUS_START_SUCCESS (1), the only point where clients learn that playback
	 * started.
	 */
	@Override
	public void onHasTS() {
		
		handler.post(new Runnable() {
			@Override
			public void run() {

				int n = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, " onHasTS mHubCallbacks mHubCallbacks.beginBroadcast() is " + n);
				for (int i = 0; i < n; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_STATUS_START_SUCCESS);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});
	}

	@Override
	public void onFreeTS(int type) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {

				int n = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, " onFreeTS mHubCallbacks mHubCallbacks.beginBroadcast() is " + n);
				for (int i = 0; i < n; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).tsStatusCallback(TS_STATUS_NORMAL_PLAY);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});

	}

	@Override
	public void onEncryptTS() {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				int n = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, "onEncryptTS mHubCallbacks.beginBroadcast() is " + n);
				for (int i = 0; i < n; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).tsStatusCallback(TS_STATUS_SIGNAL_ENCRYPT);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});

	}

	@Override
	public void onTsPlayerPrepared() {
		// Reported through dvbStatusCallback as DVB_TS_PLAYER_INIT_OK (6).
		handler.post(new Runnable() {
			@Override
			public void run() {
				int N = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, "onEncryptTS mHubCallbacks.beginBroadcast() is " + N);
				for (int i = 0; i < N; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_TS_PLAYER_INIT_OK);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});
	}

	@Override
	public void onSignalBad() {
		
		// Sends TS_STATUS_NO_SIGNAL (2) to every client.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int N = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, "onSignalBad mHubCallbacks.beginBroadcast() is " + N);
				for (int i = 0; i < N; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).tsStatusCallback(TS_STATUS_NO_SIGNAL);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});

	}

	/**
	 * Only logged; no code is broadcast when the signal recovers.
	 */
	@Override
	public void onSignalGood() {
		LogUtil.trace(TAG, "onSignalGood");
	}

	@Override
	public void onUsbCamAbnormal() {

	}

	@Override
	public void onServiceStop() {
		// Reported as DVB_STATUS_STOP (0), posted like the other events so it runs after any
		// broadcasts already queued.
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(TAG, "onServiceStop");
				int N = mIDVBAndTSCallbacks.beginBroadcast();
				LogUtil.debug(TAG, "mHubCallbacks mCallbacks.beginBroadcast() is " + N);
				for (int i = 0; i < N; ++i) {
					try {
						mIDVBAndTSCallbacks.getBroadcastItem(i).dvbStatusCallback(DVB_STATUS_STOP);
					} catch (RemoteException e) {
						LogUtil.error(TAG, "" + e.getMessage());
						continue;
					}
				}
				mIDVBAndTSCallbacks.finishBroadcast();
			}
		});
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public void onScanOperatorFinish(CDVBNetworkInfo networkInfo) {
		
	}
	
	
	/**
	 * Shared by both binders. It returns -1 for a null list; otherwise it appends one ChannelInfo
	 * per current channel and returns 1, even when the current list is empty.
	 */
	private int getCurrChannelList(int dbId, List<ChannelInfo> channelList){
		
		if(channelList == null){
			return -1;
		}
		List<HyChannel>list = ChannelHelper.getInstance().getCurrList();
		for (int i = 0; i < list.size(); i++) {
			ChannelInfo info = new ChannelInfo();
			HyChannel channel = list.get(i);
			String name = channel.channelNameSimple;
			int no = channel.channelNumber;
			// The id is the position in the current list and the DB id is fixed at 1, so ids shift
			// whenever the list changes.
			info.setChannelId(i);
			info.setchannelDBId((byte) 1);
			info.setChannelNumber((short) no);
			info.setServiceName(name.trim());
			channelList.add(info);
		}
		return 1;
	}

	@Override
	public void setMediaUrl(String mediaUrl) {
		
	}

	@Override
	public void updateBackground(int index) {
		
	}

	@Override
	public void updateBackgroundNotify(int index) {
		
		
	}

	@Override
	public void updateNotifyOnly() {
		
		
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Each matched action gets a new binder; a null intent or an unknown action returns null,
		// so that client receives no interface.
		Binder binder = null;
		if (intent != null) {

			String action = intent.getAction();
			LogUtil.trace(TAG, "onBind intent action = " + action);
			if ("com.vellatro.dvb.TCL_ADAPTER_SMIT_DVB".equals(action)) {
				LogUtil.trace(TAG, "onBind intent action = ACTION_TCL_ADAPTER");
				binder = new TCLBinder();
			} else if ("com.vellatro.dvb.DVB_PLAY_ADAPTER".equals(action)) {
				LogUtil.trace(TAG, "onBind intent action = ACTION_DVB_PLAY_ADAPTER");
				binder = new DVBPlayBinder();
			} else if ("com.vellatro.dvb.DVB_OPTIONS".equals(action)) {
				LogUtil.trace(TAG, "onBind intent action = ACTION_DVB_OPTIONS");
				binder = new DVBOptionBinder();
			}

		}

		return binder;
	}
}
