/*
 * Keeps a USB dongle's state in step with native DVB code and with the remote clients bound to
 * this service. A detect thread polls CamUsb every 200 ms and turns attach and detach edges into
 * messages for a Handler, while a broadcast receiver handles USB permission results and screen on
 * and off. Handler messages, permission grants, binds and client calls to initDVBService each lead
 * to a reset, a permission request or initDvbJni, depending on CamUsb's reset status (INIT,
 * RESETTING, RESET_OK). Each change is sent to the registered IDVBServiceCallback clients.
 */
package com.vellatro.dvb;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.vellatro.dvb.upgrade.SMDongleUpdateManager;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.AuthThread;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.List;

public class DVBService extends Service implements Handler.Callback {
	static final String TAG = DVBService.class.getSimpleName();

	static {
		// Native libraries are loaded once per process; the shared flag stops a second load when
		// another class already did it, and the load must come before any jniCamUsbStatusChanged
		// call.
		if (!AppData.bLibLoaded) {
			LogUtil.trace(TAG, "loadLibrary in DVBService");
			LiveVideoApplication.loadDVBLibs();
			AppData.bLibLoaded = true;
		}
	}

	/**
	 * Tells native code the dongle's state: this class passes 0 when the device is released and
	 * CAM_USB_INIT_OK when it is initialised, with CamUsb's current file descriptor.
	 */
	public native void jniCamUsbStatusChanged(byte status, int fileDesc);

	private class SmitDVBService extends ISmitDVB.Stub {
		/**
		 * Returns true only when the dongle is already initialised, first replaying attach and
		 * init-ok to every callback so a newly bound client catches up. Otherwise it returns false
		 * and moves the sequence one step: an unplugged dongle not in a reset gets a detach notice
		 * after DELAY_TIME ms if still absent, a plugged one with permission is initialised
		 * (RESET_OK) or reset (INIT), and one without permission gets a request. While RESETTING
		 * nothing is started here.
		 */
		@Override
		public boolean initDVBService() throws RemoteException {
			LogUtil.debug(TAG, "initDVBService~~~~~");
			boolean ret = false;
			if (bCamUsbInitOk) {
				LogUtil.debug(TAG, "bCamUsbInitOk = true");
				onCamUsbAttach();
				onCamUsbInitOk();
				ret = true;
			} else if (!CamUsb.isAttached()) {
				// case: plug out!
				LogUtil.debug(TAG, "CamUsb.isAttached() = false");
				LogUtil.debug(TAG, "CamUsb.resetStatus = " + CamUsb.getResetStatus());
				// Not a reset!
				if (CamUsb.getResetStatus() != CamUsb.RESETTING) {
					// Notify detach after a delay if the device is still absent.
					msgHandler.postDelayed(new Runnable() {
					    @Override
						public void run() {
							if (!CamUsb.isAttached()) {
								onCamUsbDetach();
							}							
						}
					}, DELAY_TIME);
				}
			} else {
				// case: plug in
				LogUtil.debug(TAG, "CamUsb.isAttached() = true");
				LogUtil.debug(TAG, "CamUsb.resetStatus = " + CamUsb.getResetStatus());
				UsbDevice mUsbDevice = CamUsb.getCamUsbDevice();
				if (mUsbDevice == null) {
					LogUtil.error(TAG, "CamUsb.usbDevice == null");
					ret = false;
				} else {
					boolean hasPermission = CamUsb.hasPermission(mUsbDevice);
					LogUtil.debug(TAG, "CamUsb.hasPermission = " + hasPermission);					
					if (hasPermission) {
						if (CamUsb.getResetStatus() == CamUsb.RESET_OK) {
							initDvbJni(mUsbDevice);
						}
						if (CamUsb.getResetStatus() == CamUsb.INIT) {
							CamUsb.resetUsbDevice(mUsbDevice);
						}
					} else {
						// A request is skipped while the system USB confirm dialog is on top or
						// requestStatus is 1, so repeated calls do not stack dialogs; the
						// permission broadcast sets requestStatus back to 0.
						if (isUsbConfirmActivityOnTop()) {
							LogUtil.debug(TAG, "Requesting USB Permission");
						} else if (requestStatus != 1) {
							LogUtil.error(TAG, "start to Request USB Permission");
							requestStatus = 1;
							CamUsb.requestPermission(mUsbDevice, permissionIntent);
						}
					}
					// False even when initDvbJni ran above; success reaches the client through
					// onCamUsbInitOk, and the next call returns true through bCamUsbInitOk.
					ret = false;
				}
			}
			return ret;
		}

		@Override
		public void addCallback(IDVBServiceCallback callback)
				throws RemoteException {
			LogUtil.debug(TAG, "SmitDVBService: addCallback");
			// RemoteCallbackList drops a callback by itself when the client's process dies, so a
			// client that goes away without removeCallback is not called again.
			mCallbacks.register(callback);
		}

		@Override
		public void removeCallback(IDVBServiceCallback callback)
				throws RemoteException {
			LogUtil.debug(TAG, "SmitDVBService: removeCallback");
			mCallbacks.unregister(callback);
		}

	}

	/**
	 * Message codes for msgHandler; CAM_USB_INIT_OK is also the status byte sent to native code on
	 * initialisation, and DELAY_TIME is in milliseconds.
	 */
	public final int CAM_USB_INIT_OK = 1;
	public final int CAM_USB_INIT_FAIL = 2;
	public final int CAM_USB_ATTACHED = 3;
	public final int CAM_USB_DETACHED = 4;
	public final int DELAY_TIME = 2000;

	final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
	final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
	final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	private final String ACTION_USB_PERMISSION = "com.vellatro.icast.USB_PERMISSION";
	private Thread detectThread;
	private Handler msgHandler;
	private DVBAdapter mDVBAdapter;
	private AuthThread mAuthThread;
	/**
	 * Last attach state seen by the detect thread, compared on each poll so only changes produce
	 * messages; onCreate sets it before the thread starts.
	 */
	private boolean bCamUsbAttached = false;
	/**
	 * Written by the handler, the receiver and the detect thread and read on binder threads, hence
	 * volatile.
	 */
	private volatile boolean bCamUsbInitOk = false;
	private PendingIntent permissionIntent;
	private volatile int requestStatus = 0;
	
	/**
	 * Polls are 200 ms apart: a dongle absent for 41 polls in a row, about 8.2 s, during a reset
	 * ends the reset.
	 */
	private final int RESET_TIMEOUT_COUNT = 40;
	private int resetTimeout;
	private RemoteCallbackList<IDVBServiceCallback> mCallbacks = new RemoteCallbackList<IDVBServiceCallback>();

	@Override
	public void onCreate() {
		LogUtil.debug(TAG, "onCreate~~~~~");
		super.onCreate();

		// The Handler is built on the main thread running onCreate, so handleMessage runs there;
		// it must exist before the detect thread posts to it.
		msgHandler = new Handler(this);
		mDVBAdapter = DVBAdapter.getInstance();
		mDVBAdapter.setInSourceType(AppData.userSelectSourceType);

		CamUsb.startReadInfoThread();
		// Device authentication waits until a dongle is initialised (initDvbJni).
		mAuthThread = new AuthThread();
		mAuthThread.start();

		permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION).setPackage(getPackageName()), 0);
		registerReceiver(mUsbReceiver, new IntentFilter(
				ACTION_USB_PERMISSION));
		registerReceiver(mUsbReceiver, new IntentFilter(
				ACTION_SCREEN_OFF));
		registerReceiver(mUsbReceiver,
				new IntentFilter(ACTION_SCREEN_ON));
		registerReceiver(mUsbReceiver,
				new IntentFilter(ACTION_SHUTDOWN));

		// A dongle already present at start is reset if permission is held; with nothing attached
		// the status becomes RESET_OK so the next attach initialises without a reset.
		if (CamUsb.isAttached()) {
			bCamUsbAttached = true;
			// Reset the device if permission is already granted.
			UsbDevice mUsbDevice = CamUsb.getCamUsbDevice();
			if (mUsbDevice != null) {
				if (CamUsb.hasPermission(mUsbDevice)) {
					CamUsb.resetUsbDevice(mUsbDevice);
				}
			}
		} else {
			CamUsb.setResetStatus(CamUsb.RESET_OK);
		}
		startDetect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug(TAG, "onStartCommand~~~~~");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.debug(TAG, "onBind~~~~~");
		// Only a bind carrying this action forces RESET_OK and tries to initialise at once, and
		// not during a reset; each bind gets a new stub, but all share this service's state and
		// callback list.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.vellatro.dvb.TCL_START_SMIT_DVB")) {
			LogUtil.debug(TAG, "onBind~~~~~com.vellatro.dvb.TCL_START_SMIT_DVB");
			if (CamUsb.getResetStatus() != CamUsb.RESETTING) {
				CamUsb.setResetStatus(CamUsb.RESET_OK);
				preInitCamUsb();
			}
		}
		return new SmitDVBService();
	}

	@Override
	public void onLowMemory() {
		LogUtil.error(TAG, "onLowMemory~~~~~~");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		LogUtil.debug(TAG, "onDestroy~~~~~");
		// SystemClock.sleep ignores interrupts, so the detect loop ends at its next isInterrupted
		// check, within about 200 ms; unregisterReceiver removes all four filter registrations at
		// once.
		detectThread.interrupt();
		CamUsb.releaseDevice();
		unregisterReceiver(mUsbReceiver);
		super.onDestroy();
	}

	private void startDetect() {
		if (detectThread != null) {
			detectThread.interrupt();
			detectThread = null;
		}
		detectThread = new Thread("detectThread") {
			@Override
			public void run() {
				LogUtil.debug(TAG, "detectThread start1~~~~~");
				if (!CamUsb.isAttached() && CamUsb.getResetStatus() != CamUsb.RESETTING) {
					LogUtil.debug(TAG, "detectThread sleep15~~~~~");
					SystemClock.sleep(2000);
				}
				LogUtil.debug(TAG, "detectThread start2~~~~~");
				while (!isInterrupted()) {
					boolean attached = CamUsb.isAttached();

					if (bCamUsbAttached != attached) {
						bCamUsbAttached = attached;
						if (!bCamUsbAttached) {
							// case: plug out.
							msgHandler.sendEmptyMessageDelayed(CAM_USB_DETACHED, CamUsb.getDetachTimeOut());
							if (CamUsb.getDetachTimeOut() > 0) {
								LogUtil.debug(TAG, "CAM_USB_DETACHED delay "+ CamUsb.getDetachTimeOut());
								jniCamUsbStatusChanged((byte) 0,
										CamUsb.getDeviceFd());
								CamUsb.releaseDevice();								
								bCamUsbInitOk = false;
							} 
						} else {
							// case: plug in.
							CamUsb.setDetachTimeOut(0);
							// Clears every pending message and runnable, including a delayed
							// detach from this loop or from initDVBService, so a quick re-plug
							// reports only the attach.
							msgHandler.removeCallbacksAndMessages(null);
							msgHandler.sendEmptyMessage(CAM_USB_ATTACHED);
						}
					}
					
					/* case: while resetting, the USB device is detached and attached again */
					if (!attached && CamUsb.getResetStatus() == CamUsb.RESETTING) {
						// Counts absent polls in a row during a reset; an attached poll or another
						// status sets it back to 0. On the 41st, status returns to INIT before the
						// detach is posted, so handleMessage treats it as a real detach.
						resetTimeout ++;
						if (resetTimeout > RESET_TIMEOUT_COUNT) {
							CamUsb.setResetStatus(CamUsb.INIT);
							msgHandler.sendEmptyMessage(CAM_USB_DETACHED);
						}
					} else {
						resetTimeout = 0;
					}
					SystemClock.sleep(200);
				}
			}
		};
		detectThread.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case CAM_USB_ATTACHED:
			LogUtil.debug(TAG, "handleMessage: CAM_USB_ATTACHED");
			CamUsb.setResetStatus(CamUsb.RESET_OK);
			onCamUsbAttach();
			preInitCamUsb();
			break;
		case CAM_USB_DETACHED:
			if (CamUsb.getResetStatus() == CamUsb.RESETTING) {
				LogUtil.error(TAG, "handleMessage: CAM_USB_DETACHED caused by reset!");
				CamUsb.sendBroadCast(this, "ICAST_DONGLE_HAS_RESET");
			} else {				
				LogUtil.debug(TAG, "handleMessage: CAM_USB_DETACHED");
				onCamUsbDetach();
			}
			jniCamUsbStatusChanged((byte) 0, CamUsb.getDeviceFd());
			CamUsb.releaseDevice();
			bCamUsbInitOk = false;
			break;
		default:
			break;
		}
		return false;
	}

	private void screenOnResetUsb() {
		// AppData.bScreenOnFlag is set true just before the receiver calls this, so a reset
		// already running is not started again.
		if (CamUsb.getResetStatus() == CamUsb.RESETTING && AppData.bScreenOnFlag) {//already resetting usb
			return;
		}
		if (CamUsb.isAttached()) {
			// Reset the device if permission is already granted.
			UsbDevice mUsbDevice = CamUsb.getCamUsbDevice();
			if (mUsbDevice != null) {
				if (CamUsb.hasPermission(mUsbDevice)) {
					CamUsb.resetUsbDevice(mUsbDevice);
				}
			}
		}
	}
	
	private void preInitCamUsb() {
		LogUtil.debug(TAG, "preInitCamUsb~~~resetStatus=" + CamUsb.getResetStatus());

		UsbDevice mUsbDevice = CamUsb.getCamUsbDevice();

		if (mUsbDevice != null) {
			if (CamUsb.hasPermission(mUsbDevice)) {
				initDvbJni(mUsbDevice);
			} 
		} else {
			onCamUsbInitFail(0);
		}
	}

	boolean isUsbConfirmActivityOnTop() {
		LogUtil.debug(TAG, "isUsbConfirmActivityOnTop 001");
		String activityName = "com.android.systemui.usb.UsbConfirmActivity";
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentName = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;
		LogUtil.debug(TAG, "isUsbConfirmActivityOnTop 002");
		if (componentName != null) {
			if (activityName.equals(componentName.getClassName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	private void initDvbJni(UsbDevice mUsbDevice) {
		LogUtil.debug(TAG, "initDvbJni start>>>");
		LogUtil.debug(TAG, "initDvbJni~~~resetStatus=" + CamUsb.getResetStatus());

		// The native notice and the auth thread wake-up happen only on the change from not
		// initialised; init-ok callbacks and the upgrade run on every call, even for a dongle
		// already up.
		if (!bCamUsbInitOk) {
			jniCamUsbStatusChanged((byte) CAM_USB_INIT_OK,
					CamUsb.getDeviceFd());
			// A newly initialised dongle is authenticated once.
			mAuthThread.setWaitFlag(false);
		}

		onCamUsbInitOk();
		bCamUsbInitOk = true;
		// The dongle's firmware upgrade task runs once per process.
		new SMDongleUpdateManager(this).upgrade();

		LogUtil.debug(TAG, "initDvbJni end<<<");
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen off releases native code and the device and sets a 5000 ms detach timeout, so
			// a dongle that drops out and returns within that time is not reported detached.
			if (ACTION_SCREEN_OFF.equals(action)) {
				LogUtil.trace(TAG, "onReceive~~~ " + intent.getAction());
				AppData.bScreenOnFlag = false;				
				jniCamUsbStatusChanged((byte) 0, CamUsb.getDeviceFd());
				CamUsb.releaseDevice();
				bCamUsbInitOk = false;
				CamUsb.setDetachTimeOut(5000, true);
			}

			if (ACTION_SCREEN_ON.equals(action)) {
				LogUtil.trace(TAG, "onReceive~~~ " + intent.getAction());
				AppData.bScreenOnFlag = true;
				screenOnResetUsb();
			}

			if (ACTION_SHUTDOWN.equals(action)) {
				LogUtil.trace(TAG, "onReceive~~~ " + intent.getAction());
			}

			if (ACTION_USB_PERMISSION.equals(action)) {
				LogUtil.trace(TAG, "onReceive " + intent.getAction()); 
				// A grant initialises a dongle whose reset is done and resets it otherwise; a
				// denial marks a request pending and asks again at once.
				synchronized (this) {
					UsbDevice MyUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					requestStatus = 0;
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (MyUsbDevice != null && CamUsb.hasPermission(MyUsbDevice)) {
							if (CamUsb.getResetStatus() == CamUsb.RESET_OK) {
								initDvbJni(MyUsbDevice);
							} else {
								CamUsb.resetUsbDevice(MyUsbDevice);
							}
						}
					} else {
						LogUtil.error(TAG,
								"permission is denied for device " + MyUsbDevice);
						requestStatus = 1;
						CamUsb.requestPermission(MyUsbDevice, permissionIntent);
					}
				}
			}
	}

	};

	/**
	 * Every beginBroadcast must be matched by finishBroadcast before another broadcast starts. A
	 * RemoteException skips only that callback.
	 */
	private synchronized void onCamUsbAttach() {
		final int N = mCallbacks.beginBroadcast();
		LogUtil.debug(TAG, "onCamUsbAttach mCallbacks.beginBroadcast() is " + N);

		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).onCamUsbAttach();
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage() + "");
				continue;
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * All four broadcast methods are synchronized on the service, which keeps one beginBroadcast
	 * open at a time across threads.
	 */
	private synchronized void onCamUsbDetach() {
		final int N = mCallbacks.beginBroadcast();
		LogUtil.debug(TAG, "onCamUsbDetach mCallbacks.beginBroadcast() is " + N);
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).onCamUsbDetach();
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage() + "");
				continue;
			}
		}
		mCallbacks.finishBroadcast();

	}

	private synchronized void onCamUsbInitOk() {
		final int N = mCallbacks.beginBroadcast();
		LogUtil.debug(TAG, "onCamUsbInitOk mCallbacks.beginBroadcast() is " + N);
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).onCamUsbInitOk();
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage() + "");
				continue;
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * errorCode is 0 from its only caller, preInitCamUsb, when no device is found.
	 */
	private synchronized void onCamUsbInitFail(int errorCode) {
		final int N = mCallbacks.beginBroadcast();
		LogUtil.debug(TAG, "onCamUsbInitFail mCallbacks.beginBroadcast() is " + N);
		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).onCamUsbInitFail(errorCode);
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage() + "");
				continue;
			}
		}
		mCallbacks.finishBroadcast();
	}
}
