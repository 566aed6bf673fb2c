/*
 * Connects this app to an external Android service found by an intent action, registers the app
 * with it, and then forwards requests as Bundles tagged with numeric function IDs. registerClient
 * resolves and binds the service; when it connects, the client registers and receives a clientID,
 * and the result goes to the ConnectionEvent listener. Each public request first needs a live
 * iRemoteInterface, then packs its arguments under "param1"/"param2" and makes a blocking call;
 * most requests count only the reply "1" as success. Events pushed back by the service enter
 * through mCallBack and are routed by onCallBack to the channel or device listener.
 * unregisterClient releases the registration and the binding.
 */
package com.iflytek.itvs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.remote.IRemoteCallBack;
import com.iflytek.remote.IRemoteInterface;
import com.iflytek.remote.ITVSChannelItem;

import java.util.ArrayList;

public class ITVSInterface {
	private static final String TAG = ITVSInterface.class.getSimpleName();
	/** 与iFlytek OpenBox通讯的Service名 **/
	private static final String SERVICE_NAME = "com.iflytek.itvs.IFLYTEKTVSERVICE";

	/** 调用OpenBox的功能ID定义 **/
	private static final int FUNCTION_UPDATE_CHANNELTABLE = 0x01;
	private static final int FUNCTION_DELETE_CHANNELTABLE = 0x02;
	private static final int FUNCTION_GET_CLIENT_LIST = 0x03;
	private static final int FUNCTION_GET_ACTIVE_CLIENT = 0x04;
	private static final int FUNCTION_SET_ACTIVE_CLIENT = 0x05;
	private static final int FUNCTION_IS_DEVICE_SETTED = 0x06;
	private static final int FUNCTION_SET_CLIENT_PARAM = 0x07;
	private static final int FUNCTION_GET_CLIENT_PARAM = 0x08;
	private static final int FUNCTION_GET_CLIENT_PARAM_BY_ID = 0x09;
	private static final int FUNCTION_LIVE_CHANGE = 0x0A;

	// 以下用来标识服务端报回来的回调数据的意义

	/** 获取节目单回调时 funcID = CHANGE_CHANNEL_COMMAND **/
	private static final int CHANGE_CHANNEL_COMMAND = 0x80000001;
	/** 未知节目单回调时 funcID = CHANGE_UNKNOWN_CHANNEL_COMMAND **/
	private static final int CHANGE_UNKNOWN_CHANNEL_COMMAND = 0x80000002;
	/** 设备变更回调时 funcID = DEVICE_CHANGE_MESSAGE **/
	private static final int DEVICE_CHANGE_MESSAGE = 0x80000003;
	/** 设备列表变更回调时 funcID = DEVICE_ADD_REMOVE_MESSAGE **/
	private static final int DEVICE_ADD_REMOVE_MESSAGE = 0x80000004;
	/** 频道切换到上一频道 funcID = CHANGE_PRE_CHANNEL **/
	private static final int CHANGE_PRE_CHANNEL = 0x80000005;
	/** 频道切换到下一频道 funcID = CHANGE_NEXT_CHANNEL **/
	private static final int CHANGE_NEXT_CHANNEL = 0x80000006;
	/** 从服务端过来的回调定义 **/
	private static final int REPORT_FROM_SERVICE = 0x80000000;

	/**
	 * ********* 以下定义,可以用来获取当前设备集合信息 *******
	 **/
	public static final String PARAM_DEVICE_SET = "itvs_device_set";

	/**
	 * ********* 以下定义,可以用来获取当前设备信息 *******
	 **/
	public static final String PARAM_CURRENT_PROGRAM = "itvs_current_program";
	public static final String PARAM_INPUT_SOURCE = "itvs_input_source";
	/** Invoke定义，参数列表 **/
	private static final String INVOKE_PARAM1 = "param1";
	private static final String INVOKE_PARAM2 = "param2";
	private static final String INVOKE_PARAM3 = "param3";
	private static final String INVOKE_PARAM4 = "param4";
	/** Invoke的userData **/
	private static final String INVOKE_USERDATA = "userdata";

	/**
	 * Holds -1 until registration succeeds, and again after unregisterClient; onServiceConnected
	 * treats -1 returned by the service as a failed registration.
	 */
	private int clientID = -1;
	private ConnectionEvent initOpListener = null;// 初始化时的回调
	private RemoteInvokeReturn opListener = null;// 用户设置回调的
	private DeviceChangeListener deviceChangeListener = null; // 设备变更的回调
	private Context context = null;
	private String clientName = null; // 客户端名称
	private String packageName = null; // 客户端包名，注册时自动获取
	private String sourcePath = null; // 客户端APK路径，注册时自动获取
	private IRemoteInterface iRemoteInterface = null;
	private ServiceConnection serviceConnection = null;
	/**
	 * Binder object handed to the service at registration so the service can call back into this
	 * app; when the call comes from another process, Android runs it on a binder thread, not the
	 * main thread.
	 */
	private IRemoteCallBack mCallBack = new IRemoteCallBack.Stub() {

		@Override
		public boolean onInvokeCallBack(int FuncID, boolean bDimiss,
				Bundle dataBundle, Intent intent, int iUserData)
				throws RemoteException {
			return onCallBack(FuncID, bDimiss, dataBundle, intent, iUserData);
		}
	};

	private static final void LOG(String sLog) {
		if (sLog != null) {
			Log.i(TAG, sLog);
		}
	}

	/**
	 * Routes one service event by its funcID; returns true only when the event was handled, except
	 * for CHANGE_CHANNEL_COMMAND, which returns true even with no listener set.
	 */
	private boolean onCallBack(int iCallBackFuncID, boolean bDimiss,
			Bundle dataBundle, Intent sourIntent, int iUserData) {
		// A missing Bundle rejects every event, including the previous and next channel events,
		// which do not read the Bundle.
		if (null == dataBundle) {
			return false;
		}
		// The IDs have the high bit set, so they are negative ints; %08X still prints them as
		// eight hex digits, for example 80000006 for CHANGE_NEXT_CHANNEL.
		LOG(String.format("call back = %08X", iCallBackFuncID));

		switch (iCallBackFuncID) {
		case CHANGE_CHANNEL_COMMAND:
			if (opListener != null) {
				String sProName = dataBundle.getString("channelname");
				// A missing "channelnum" entry reaches the listener as -1.
				int iChannelNum = dataBundle.getInt("channelnum", -1);
				opListener.onTVDemand(sProName, iChannelNum, sourIntent);
			}
			return true;

		case CHANGE_UNKNOWN_CHANNEL_COMMAND:
			if (opListener != null) {
				String sProName = dataBundle.getString("channelname");
				int iChannelNum = dataBundle.getInt("channelnum", -1);
				// The listener's own answer becomes the callback result sent back to the service.
				return opListener.onUnknownChannelDemand(sProName, iChannelNum,
						sourIntent);
			}
			break;

		case DEVICE_CHANGE_MESSAGE:
			if (deviceChangeListener != null) {
				String sDeviceName = dataBundle.getString("devicename");
				deviceChangeListener.onDeviceChange(sDeviceName);
				return true;
			}
			break;
		case DEVICE_ADD_REMOVE_MESSAGE:
			if (deviceChangeListener != null) {
				// A missing "status" entry reaches the listener as 0.
				int iStatus = dataBundle.getInt("status", 0);
				String sDeviceName = dataBundle.getString("devicename");
				deviceChangeListener.onDeviceListChange(iStatus, sDeviceName);
				return true;
			}
			break;
		case CHANGE_PRE_CHANNEL:
			if (opListener != null) {
				return opListener.onPreChannel(sourIntent);
			}
			break;
		case CHANGE_NEXT_CHANNEL:
			if (opListener != null) {
				return opListener.onNextChannel(sourIntent);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 调用iRemote的异步调用
	 * 
	 * @param iFunctionID
	 *            功能ID号，用以标识是哪个Function
	 * @param data
	 *            传递参数
	 * @return 调用是否成功
	 */
	private boolean ayncInvokeRemoteFunc(int iFunctionID, Bundle data) {
		// True only means the call was handed to the service without a RemoteException; no reply
		// from the service is read.
		boolean bRet = false;
		if (null == data) {
			return bRet;
		}
		if (null != iRemoteInterface) {
			try {
				iRemoteInterface.asyncInvokeRemoteFunction(clientID,
						iFunctionID, data);
				bRet = true;
			} catch (RemoteException e) {
				LOG(e.getMessage());
			}
		}
		return bRet;
	}

	/**
	 * 与ayncInvokeRemoteFunc不一样，这里是同步调用，他直接返回结果。
	 * 
	 * @param iFunctionID
	 *            功能ID号，用以标识是哪个Function
	 * @param data
	 *            传递参数
	 * @return String 服务端返回的结果，失败时为null
	 */
	private String syncInvokeRemoteFunc(int iFunctionID, Bundle data) {
		// Returns null when data is null, when there is no connection, or when the call throws;
		// otherwise it returns the service's string unchanged, which may itself be null.
		String strRet = null;
		if (null == data) {
			return strRet;
		}
		if (null != iRemoteInterface) {
			try {
				strRet = iRemoteInterface.invokeRemoteFuncForResult(clientID,
						iFunctionID, data);
			} catch (RemoteException e) {
				LOG(e.getMessage());
			}
		}
		return strRet;
	}

	/**
	 * Can fire more than once for one registration: false on early failure, the outcome once the
	 * service connects, and false again whenever the service disconnects.
	 */
	private void onConnectionReturn(boolean bSyccess) {
		if (initOpListener != null) {
			initOpListener.OnReturn(this, bSyccess);
		}
	}

	/**
	 * 注册一个客户端到OpenBox框架中，并绑定服务初始化连接。
	 * 
	 * @param cxt
	 *            上下文管理器
	 * @param cName
	 *            客户端注册名称
	 * @param listener
	 *            初始化完成时的回调监听
	 */
	public void registerClient(Context cxt, String cName,
			ConnectionEvent listener) {
		// 1 means binding was started; any path that sets 0 is reported once as a failure at the
		// end of the method.
		int iRet = 1;
		// Stored before the cleanup and the null check, so that failure callbacks from those steps
		// reach the new listener.
		initOpListener = listener;
		// Releases any earlier registration or binding first, so two connections are never bound
		// from one instance.
		if (null != iRemoteInterface || null != serviceConnection) {
			// 一般正常情况下，这是不会到达的时候，但是不排除外部引起的上一次绑定没有释放的，有可能对引起崩溃， 这里做下校验。
			unregisterClient();
		}
		if (null == cxt) {
			LOG("registerClient failed, ctx and cName must be NOT-NULL!");
			onConnectionReturn(false);
			return;
		}
		context = cxt;
		clientName = cName;
		// 自动提取包名及应用APK的路径
		PackageManager pManager = cxt.getPackageManager();
		// If the package lookup fails, registration still goes ahead and sourcePath keeps its
		// previous value.
		try {
			packageName = cxt.getPackageName();
			PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
			sourcePath = packageInfo.applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LOG("onServiceDisconnected ... "
						+ ((name == null) ? "" : name.getPackageName()));

				// Clearing the interface makes every public request return its failure value until
				// the service connects again; clientID is not reset here.
				iRemoteInterface = null;
				onConnectionReturn(false);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LOG("onServiceConnected ... "
						+ ((name == null) ? "" : name.getPackageName()));

				boolean bSyccess = false;
				iRemoteInterface = IRemoteInterface.Stub.asInterface(service);
				if (null != iRemoteInterface) {
					bSyccess = true;
				}
				if (bSyccess) {
					try {
						// A RemoteException leaves clientID unchanged (-1 on a fresh instance or
						// after unregisterClient), so the connection is then reported as failed.
						clientID = iRemoteInterface.registerAsyncInvoke(
								clientName, packageName, sourcePath, mCallBack);
					} catch (RemoteException e) {
					}
					if (clientID != -1) {
						bSyccess = true;
					} else {
						bSyccess = false;
					}
				}
				onConnectionReturn(bSyccess);
			}

		};
		Intent intent = new Intent(SERVICE_NAME);
		// 系统只接受显式的Service Intent：取提供该服务的应用包名
		ResolveInfo service = pManager.resolveService(intent, 0);
		if (service != null) {
			intent.setPackage(service.serviceInfo.packageName);
			// If bindService returns false, onServiceConnected never runs, so the failure has to
			// be reported here.
			if (!cxt.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				iRet = 0;
			}
		} else {
			// No service matched, so nothing was bound; clearing the connection keeps
			// unregisterClient from unbinding it.
			serviceConnection = null;
			iRet = 0;
		}

		if (iRet == 0) {
			LOG("registerClient, bindService error!");
			onConnectionReturn(false);
		}
	}

	/**
	 * 解注册
	 */
	public void unregisterClient() {
		// The service is told to drop this clientID before the local references are cleared.
		if (iRemoteInterface != null) {
			try {
				iRemoteInterface.unregisterAsyncInvoke(clientID);
			} catch (RemoteException e) {
				LOG(e.getMessage());
			}
			clientID = -1;
			iRemoteInterface = null;

		}
		// Unbinds only if registerClient actually started a binding; the context is kept for a
		// later registerClient.
		if (null != context && null != serviceConnection) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}

	}

	/**
	 * 内部回调接口，用于频道点播及切换
	 */
	public interface RemoteInvokeReturn {
		/**
		 * 点播某一频道时回调
		 */
		void onTVDemand(String ProgramName, int ProgramNum, Intent orignIntent);

		/**
		 * 点播未知频道时回调
		 */
		boolean onUnknownChannelDemand(String appName, int ProgramID,
				Intent orignIntent);

		boolean onPreChannel(Intent orignIntent);

		boolean onNextChannel(Intent orignIntent);
	}

	/**
	 * 注册频道点播及切换时的回调
	 * 
	 * @param dListener
	 */
	public void setITVSCallBackListner(RemoteInvokeReturn dListener) {
		// onCallBack reads this field on every event, so the listener can be set or replaced at
		// any time, before or after registration; null turns channel events off.
		opListener = dListener;
	}

	/**
	 * 当前设备变更的回调监听接口
	 */
	public interface DeviceChangeListener {
		// 当前仅仅只是报本设备是否改变
		void onDeviceChange(String sDeviceName);

		// 当前设备列表是否发生变更
		void onDeviceListChange(int iTagStatus, String sDeviceName);
	}

	/**
	 * 注册设备信息变更时回调监听
	 * 
	 * @param dListener
	 */
	public void setTVDeviceChangeListener(DeviceChangeListener dListener) {
		// Passing null turns device events off; DEVICE_CHANGE_MESSAGE and
		// DEVICE_ADD_REMOVE_MESSAGE then return false to the service.
		deviceChangeListener = dListener;
	}

	/**
	 * 更新频道列表
	 * 
	 * @param pItems
	 * @return 更新是否成功，TRUE成功，FALSE失败
	 */
	public boolean updateChannelList(ArrayList<ITVSChannelItem> pItems) {
		boolean bRet = false;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return bRet;
		}

		Bundle bundle = new Bundle();
		// The whole list is written into the Bundle as one serializable value under "param1".
		bundle.putSerializable(INVOKE_PARAM1, pItems);
		String sRet = syncInvokeRemoteFunc(FUNCTION_UPDATE_CHANNELTABLE,
				bundle);
		// Only the exact reply "1" counts as success; null, an empty string or any other reply
		// gives false.
		if ("1".equals(sRet)) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 删除频道列表
	 * 
	 * @return 删除是否成功
	 */
	public boolean deleteChannelList() {
		boolean bRet = false;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return bRet;
		}
		String sRet = "";
		// An empty Bundle is still sent, because syncInvokeRemoteFunc rejects a null Bundle
		// without calling the service.
		Bundle bundle = new Bundle();
		sRet = syncInvokeRemoteFunc(FUNCTION_DELETE_CHANNELTABLE, bundle);
		if ("1".equals(sRet)) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 请注意：这是同步调用 获取设备列表
	 * 
	 * @return 服务端返回的字符串按";"分隔后的设备列表，失败时为null
	 */
	public String[] getDeviceList() {
		String[] strResults = null;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return strResults;
		}
		String strRet = null;
		Bundle bundle = new Bundle();
		strRet = syncInvokeRemoteFunc(FUNCTION_GET_CLIENT_LIST, bundle);
		if (null != strRet) {
			// String.split drops trailing empty entries: "TV;Box;" gives ["TV", "Box"], while an
			// empty reply gives a one-element array holding "".
			strResults = strRet.split(";");
		}
		return strResults;
	}

	/**
	 * 获取当前激活的设备
	 * 
	 * @return 已激活设备名称
	 */
	public String getActiveClient() {
		String strResult = null;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return strResult;
		}
		Bundle bundle = new Bundle();
		// Returns the service's reply as is, or null when there is no connection or the call
		// fails.
		strResult = syncInvokeRemoteFunc(FUNCTION_GET_ACTIVE_CLIENT, bundle);
		return strResult;
	}

	/**
	 * 设置激活某一个设备 在用setActiveDevice之前，最好先用getDeviceList获取可以激活的设备列表
	 * 
	 * @param strDeviceName
	 *            激活设备名称
	 * @return 激活是否成功
	 */
	public boolean setActiveDevice(String strDeviceName) {
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return false;
		}
		Bundle bundle = new Bundle();
		bundle.putString(INVOKE_PARAM1, strDeviceName);
		// Sends the device name as "param1" even when it is null; the service decides whether the
		// name is valid.
		if ("1".equals(syncInvokeRemoteFunc(FUNCTION_SET_ACTIVE_CLIENT, bundle))) {
			return true;
		}
		return false;
	}

	/**
	 * 用以询问此类类型设备是否已经被设置过了
	 * 
	 * @param sDeviceClassType
	 * @return 是否已设置
	 */
	public boolean isDeviceSetted(String sDeviceClassType) {
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return false;
		}
		Bundle bundle = new Bundle();
		bundle.putString(INVOKE_PARAM1, sDeviceClassType);
		// False covers both a "not set" reply and a failed call, so callers cannot tell them
		// apart.
		boolean bRet = "1".equals(syncInvokeRemoteFunc(
				FUNCTION_IS_DEVICE_SETTED, bundle));
		if (bRet) {
			return true;
		}
		return false;
	}

	/**
	 * 设置参数（键值对）
	 * 
	 * @param sKey
	 *            哈希键
	 * @param sValue
	 *            哈希值
	 * @return 设置是否成功
	 */
	public boolean setDeviceParameter(String sKey, String sValue) {
		boolean bRet = false;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return bRet;
		}
		// A null key returns false before any remote call is made; a null value is still sent.
		if (null == sKey) {
			// sKey一定不能为空，不然这里将无法正确处理
			return bRet;
		}
		Bundle bundle = new Bundle();
		bundle.putString(INVOKE_PARAM1, sKey);
		bundle.putString(INVOKE_PARAM2, sValue);
		bRet = "1".equals(syncInvokeRemoteFunc(FUNCTION_SET_CLIENT_PARAM,
				bundle));
		return bRet;
	}

	/**
	 * 从之前设置参数接口setDeviceParameter取值
	 * 
	 * @param sKey
	 *            哈希键
	 * @return 哈希键值
	 */
	public String getDeviceParameter(String sKey) {
		String sRet = null;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return sRet;
		}
		if (null == sKey) {
			// sKey一定不能为空，不然这里将无法正确处理
			return sRet;
		}
		Bundle bundle = new Bundle();
		bundle.putString(INVOKE_PARAM1, sKey);
		// Sends only the key, under function 0x09, unlike getDeivceParameter, which sends two
		// strings under function 0x08.
		sRet = syncInvokeRemoteFunc(FUNCTION_GET_CLIENT_PARAM_BY_ID, bundle);
		return sRet;
	}

	/**
	 * 获取某一设备的参数值
	 * 
	 * @param sKey
	 *            设备名称
	 * @param sDefaultResults
	 *            参数名
	 * @return 参数值
	 */
	public String getDeivceParameter(String sKey, String sDefaultResults) {
		String sRet = null;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return sRet;
		}
		// Both arguments are required; either one being null gives null without calling the
		// service.
		if (null == sKey || null == sDefaultResults) {
			// 参数一定不能为空，不然这里将无法正确处理
			return sRet;
		}
		Bundle bundle = new Bundle();
		bundle.putString(INVOKE_PARAM1, sKey);
		bundle.putString(INVOKE_PARAM2, sDefaultResults);
		sRet = syncInvokeRemoteFunc(FUNCTION_GET_CLIENT_PARAM, bundle);
		return sRet;
	}

	/**
	 * 处于直播模式下，当频道被切换或暂停后，需要调用本接口通知OpenBox。
	 * 
	 * @param bIsPlaying
	 *            频道切换成功后，报true，失败则false。
	 * @param sProgarmName
	 *            当前频道名
	 * @return 通知是否成功
	 */
	public boolean tellLiveStatusChange(boolean bIsPlaying, String sProgarmName) {
		boolean bRet = false;
		if (iRemoteInterface == null) {
			LOG("stv hasn't been initialized yet.");
			return bRet;
		}
		Bundle bundle = new Bundle();
		// The play state travels as a boolean under "param1" and the channel name as a string
		// under "param2".
		bundle.putBoolean(INVOKE_PARAM1, bIsPlaying);
		bundle.putString(INVOKE_PARAM2, sProgarmName);
		bRet = "1".equals(syncInvokeRemoteFunc(FUNCTION_LIVE_CHANGE, bundle));
		return bRet;
	}

	/**
	 * 该连接回调，用以通知用户初始化时的连接状态。
	 * 具体实现可见代码 {@link ITVSInterface#registerClient(Context, String, ConnectionEvent)}
	 * .
	 */
	public interface ConnectionEvent {
		/**
		 * bStatus is true only after the service connects and returns a clientID other than -1; it
		 * is false for every bind failure and for each disconnect.
		 */
		void OnReturn(ITVSInterface pInitEvent, boolean bStatus);
	}
}
