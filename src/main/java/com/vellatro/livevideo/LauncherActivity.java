/*
 * Start-up screen that starts DVBService and waits for its broadcast before deciding where to go.
 * onCreate registers one receiver for the service broadcast and for USB detach, starts the
 * service, stores the display metrics in Common and prefetches logos on a worker thread. ID 1
 * schedules START_VIDEOPLAY_MSG one second later, which opens LiveVideoActivity. ID 2, or a detach
 * of a recognised camera after the service has succeeded, shows the no-device dialog and exits the
 * process three seconds later. bHasUnregistered is shared by the receiver, handleMessage and
 * onStop so that the receiver is unregistered once.
 */
package com.vellatro.livevideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.Common;
import com.vellatro.dvb.DVBService;
import com.vellatro.dvb.ISmitDVB;
import com.vellatro.livevideo.area.AreaActivity;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.tools.AsyncImageLoader;
import com.vellatro.livevideo.tools.FileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LauncherActivity extends Activity implements Handler.Callback {
	private static final int START_VIDEOPLAY_MSG = 1;
	private static final int HIDE_NO_ICAST_DIALOG = 2;
	private static final int START_AREA_SETTINGS_MSG = 3;
	private View imageViewStart;
	private static final String TAG = "LauncherActivity";
	/**
	 * Becomes true once the receiver is unregistered, so that later paths skip a second
	 * unregisterReceiver call.
	 */
	private boolean bHasUnregistered = false;
	public Handler msgHandler;
	ISmitDVB mDvbService;
	Intent serviceIntent;

	List<HashMap<String, String>> demandList;
	/**
	 * Set by the service broadcast, true on ID 1 and false on ID 2. A USB detach is ignored unless
	 * this is true.
	 */
	private boolean bDVBServiceOk = false;
	/**
	 * Set to true in onCreate, and nothing in this class sets it back to false.
	 */
	public static boolean bHasLaunched = false;

	BroadcastReceiver dvbBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String strAction = intent.getAction();
			if ("ACTION_SMIT_DVB_SERVICE".equals(strAction)) {
				Common.Logd(TAG, "ACTION_SMIT_DVB_SERVICE");
				// A missing "ID" extra gives -1 and falls through to the default branch.
				int DVB_SERVICE_ID = intent.getIntExtra("ID", -1);
				Common.Logd(TAG, "DVB_SERVICE_ID=" + DVB_SERVICE_ID);
				switch (DVB_SERVICE_ID) {
				case 1:
					bDVBServiceOk = true;
					// Waits 1000 ms before START_VIDEOPLAY_MSG unregisters the receiver and opens
					// the live video screen.
					msgHandler.sendEmptyMessageDelayed(START_VIDEOPLAY_MSG,
							1000);
					break;
				case 2:
					bDVBServiceOk = false;
					if (!bHasUnregistered) {
						unregisterReceiver(dvbBroadcastReceiver);
						bHasUnregistered = true;
					}
					Common.Logv(TAG, "DVBService.START_DVB_FAIL!");
					showNoSmitUsbDlg();
					break;
				default:
					break;
				}
			}
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(strAction)) {
				Common.Logv(TAG, "UsbManager.ACTION_USB_DEVICE_DETACHED start!");
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// A detach with no device, or one that comes before the service reports success,
				// is ignored.
				if (device == null || !bDVBServiceOk)
					return;
				int nProductId = device.getProductId();
				int nVenderId = device.getVendorId();
				// Only devices whose product and vendor IDs pass CamUsb.checkCamUsbId close the
				// app.
				if (!CamUsb.checkCamUsbId(nProductId, nVenderId))
					return;

				Common.Logv(TAG, "BroadcastReceiver onReceive " + intent.getAction());
				unregisterReceiver(dvbBroadcastReceiver);
				bHasUnregistered = true;
				Common.Logv(TAG, "UsbManager.ACTION_USB_DEVICE_DETACHED!");
				showNoSmitUsbDlg();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The low-profile UI flag is applied before super.onCreate.
		int nType = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		getWindow().getDecorView().setSystemUiVisibility(nType);
		bHasLaunched = true;
		Common.Logv(TAG, "onCreate~~~~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		Common.detectNetwork(this);
		imageViewStart = findViewById(R.id.iv_launcher_loading_logo);

		IntentFilter intent = new IntentFilter();
		intent.addAction("ACTION_SMIT_DVB_SERVICE");
		// The receiver is registered before startService so that the service's result broadcast
		// cannot arrive before anyone is listening.
		registerReceiver(dvbBroadcastReceiver, intent);
		serviceIntent = new Intent(this, DVBService.class);
		serviceIntent.putExtra("FROM", "LauncherActivity");
		startService(serviceIntent);
		intent = new IntentFilter();
		intent.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Both filters attach to the same receiver object, so one unregisterReceiver call removes
		// both.
		registerReceiver(dvbBroadcastReceiver, intent);

		// The receiver runs on the main thread after onCreate returns, so msgHandler exists before
		// onReceive uses it.
		msgHandler = new Handler(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These display values are kept in static fields of Common for other code to read.
		Common.density = dm.density;
		Common.dm = dm;
		Common.Logd(TAG, "density = " + Common.density);
		// Logo prefetching reads a file and queues downloads, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadLogoFromFile();
			}
		}).start();

		if (UserFeedback.useFeedback) {
			UserFeedback u = new UserFeedback();
			u.enterApp(this);
		}

	}





	/**
	 * Clears the logo background, shows the no-device dialog and schedules HIDE_NO_ICAST_DIALOG
	 * after 3 * 1000 = 3000 ms, which then ends the process.
	 */
	private void showNoSmitUsbDlg() {
		imageViewStart.setBackgroundDrawable(null);
		Common.showNoSmitUsbDialog(true, this);
		msgHandler.sendEmptyMessageDelayed(HIDE_NO_ICAST_DIALOG, 3 * 1000);
	}

	/**
	 * Returns false if either the province code or the city code is missing or empty. The
	 * operators code is only logged and is not required.
	 */
	public boolean hasAreaSettingData() {
		SharedPreferences settings = getSharedPreferences("icast", MODE_PRIVATE);
		String areaProvenceCode = settings.getString("province_code", "");
		String areaCityCode = settings.getString("city_code", "");
		String areaOpeatorsCode = settings.getString("operators_code", "");
		if (areaProvenceCode.equals("") || areaCityCode.equals("")) {
			return false;
		}
		Common.Logd(TAG, "areaProvenceCode =  " + areaProvenceCode
				+ " areaCityCode = " + areaCityCode + " areaOpeatorsCode = "
				+ areaOpeatorsCode);
		return true;
	}

	/**
	 * Always returns false, so the Handler's own handleMessage also runs after this one.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case START_VIDEOPLAY_MSG:
				if (!bHasUnregistered) {
					unregisterReceiver(dvbBroadcastReceiver);
					bHasUnregistered = true;
				}


				Intent live = new Intent(this, LiveVideoActivity.class);
				// CLEAR_TOP removes any activities above an existing LiveVideoActivity in the
				// task, and then this launcher finishes.
				live.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(live);
				finish();
				break;
			case START_AREA_SETTINGS_MSG:
				if (!bHasUnregistered) {
					unregisterReceiver(dvbBroadcastReceiver);
					bHasUnregistered = true;
				}
				Intent area = new Intent(this, AreaActivity.class);
				area.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(area);
				finish();
				break;
			case HIDE_NO_ICAST_DIALOG:
				// The dialog is hidden with the application context, and then System.exit(0) ends
				// the whole process.
				Common.showNoSmitUsbDialog(false, this.getApplicationContext());
				System.exit(0);
				break;
			default:
				break;
		}
		return false;
	}




	@Override
	protected void onResume() {
		getWindow().getDecorView().setSystemUiVisibility(8);
		Common.Logd(TAG, "onResume");
		super.onResume();
	}


	private void loadLogoFromFile(){
		try {
			// If the stored object is missing, of the wrong type or null, the exception that
			// follows is caught and logged below.
			Map<String,String> logoMap = (Map<String,String>) new FileUtil(this).readObject("logo_map");
			Set<Map.Entry<String, String>> entrySet = logoMap.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()){
				Map.Entry<String, String> next = iterator.next();
				String imagUrl = next.getValue();
				// URLs already in logosCache are skipped, so only logos that are not cached are
				// downloaded.
				if (!AsyncImageLoader.logosCache.containsKey(imagUrl)){
					AsyncImageLoader.downloadFromThreadPool(imagUrl,null,LauncherActivity.this);
				}
			}

		} catch (Exception e) {
			Common.Loge(TAG,"loadLogoFromFile exception!");
		}

	}

	@Override
	protected void onStop() {
		Common.Logd(TAG, "onStop");
		if (!bHasUnregistered) {
			bHasUnregistered = true;
			unregisterReceiver(dvbBroadcastReceiver);
		}
		// Removes every pending message, so a delayed launch or exit queued earlier never runs
		// after the activity stops.
		msgHandler.removeCallbacksAndMessages(null);

		super.onStop();
	}

}
