/*
 * Shows device details on an About screen: the device serial, firmware version and smart card id
 * reported by CamUsb, plus the app version name joined to a two-digit APK_DID. One key listener
 * serves both the CI row and the app-name row. Confirm or right on the CI row sets the static
 * ciflag, hides the last fragment's container and enters the CI menu. Left and right presses on
 * the app-name row are buffered, and the sequence LRLLRR opens the engineering setup fragment; a
 * one-shot back-stack listener restores focus on return. Back cancels the background tasks and
 * pops the stack. Private helpers read a MAC address from command output, Wi-Fi info or the
 * interface holding the local IP.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.StopKey;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.CIMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class AboutFragment extends BaseFragment {
	/**
	 * Static so the value outlives fragment instances; set to 1 when the CI menu is entered from
	 * here and read through retCiflag.
	 */
	private static int ciflag = 0;
	// Used to set the Log Tag
	static final String TAG = AboutFragment.class.getSimpleName();
	private Activity activity;

	private TextView deviceIdTextView;
	private TextView firmwareVersionTextView;
	private TextView smartCadIdTextView;
	private TextView apkVersionTextView;
	private LinearLayout ciMenuLinearLayout;
	private LinearLayout appNameLinearLayout;


	/**
	 * String resource shown in each CamUsb field until a real value replaces it.
	 */
	private int noInfoId = R.string.ci_no_info;

	/**
	 * Cancelled on Back when not null, with the MAC task.
	 */
	private GetAppVersionTask getAppTask;
	private GetMacAddressTask getMacAddressTask;
	
	/**
	 * Holds at most the six latest arrow presses; created in onCreate, so the listener depends on
	 * onCreate having run.
	 */
	private StringBuilder inputKey;

	View.OnKeyListener listener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Handled keys return true to consume the event; anything else returns false so the
			// view system passes it on.
			boolean isResponse = true;
			LogUtil.trace(TAG, "devtrace onKey");
			if(view.getId() == R.id.ll_app_info_app_name) {
				LogUtil.trace(TAG, "devtrace ll_app_info_app_name");
			}
			// DPAD_RIGHT appears in both branches. On the CI row it enters the menu; on the
			// app-name row the view-id check sends it to the sequence branch as "R".
			if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& view.getId() != R.id.ll_app_info_app_name) {
				AboutFragment.setCiflag(1);
				// Uses the activity kept from onAttach to reach the window's decor view before
				// hiding the top fragment's container.
				View curView = activity.getWindow().getDecorView();
				FragmentUtil.hideContainer(curView, FragmentUtil.getLastFragment().getContainerId());

				CIMenu.enter();
				StopKey.stopKey(400);
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& view.getId() == R.id.ll_app_info_app_name) {
				// Left/right sequence on the app name opens the engineering setup
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Only the last six arrow presses are kept, so L, R, L, L, R, R matches
					// whenever it is the most recent input.
					inputKey.append("L");
				} else {
					inputKey.append("R");
				}
				if (inputKey.length() > 6) {
					// Example: after a seventh press the buffer reads "LRLLRRL", and delete(0, 1)
					// leaves "RLLRRL".
					inputKey.delete(0, inputKey.length() - 6);
				}
				LogUtil.trace(TAG, "devtrace inputKey:" + inputKey.toString());
				if(inputKey.toString().equals("LRLLRR")) {
					// Cleared so the full six-key sequence is needed again to reopen the setup
					// screen.
					inputKey.setLength(0);
					// Registered before showFragment so that coming back to this fragment fires
					// the focus restore.
					addOnBackStackChanged();
					// Stores the focused row id that the back-stack listener later compares.
					setFocusItemId(view.getId());
					FragmentUtil.showFragment(activity,FragmentUtil.getEngineeringSetupFragment(),
							R.id.fl_livevideo_engineering_setting_container, true);
				}
			} else {
				isResponse = false;
			}
			return isResponse;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputKey = new StringBuilder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_about, container, false);

		deviceIdTextView = (TextView) view
				.findViewById(R.id.tv_app_info_device_id_value);
		firmwareVersionTextView = (TextView) view
				.findViewById(R.id.tv_app_info_firmware_value);
		smartCadIdTextView = (TextView) view
				.findViewById(R.id.tv_app_info_smartcard_id_value);
		apkVersionTextView = (TextView) view
				.findViewById(R.id.tv_app_info_apk_version_value);
		// Focus starts on the app-name row so the first arrow presses reach the sequence branch.
		appNameLinearLayout = (LinearLayout) view.findViewById(R.id.ll_app_info_app_name);
		appNameLinearLayout.setFocusable(true);
		appNameLinearLayout.requestFocus();
		appNameLinearLayout.requestFocusFromTouch();
		ciMenuLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_app_info_ci);
		// Both rows share one listener, which tells them apart by view id.
		ciMenuLinearLayout.setOnKeyListener(listener);
		appNameLinearLayout.setOnKeyListener(listener);
		// Needs the text views found above, so it must run after the lookups.
		initViews();

		return view;
	}

	/**
	 * The anonymous listener removes itself once this fragment is back on top, so each setup visit
	 * leaves no listener behind.
	 */
	private void addOnBackStackChanged() {
		activity.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (FragmentUtil.getLastFragment() == FragmentUtil.getAboutFragment()) {
					activity.getFragmentManager().removeOnBackStackChangedListener(this);
					
					if (getFocusItemId() == R.id.ll_app_info_app_name) {
						appNameLinearLayout.requestFocus();
					}
				}
			}
		});
	}

	/**
	 * Each field keeps the no-info text unless CamUsb returns a non-empty value; the smart card id
	 * is written whenever the card reports installed, without an empty check.
	 */
	private void initViews() {
		// Initialize it to "no info"
		deviceIdTextView.setText(noInfoId);
		firmwareVersionTextView.setText(noInfoId);
		smartCadIdTextView.setText(noInfoId);

		String text = CamUsb.getDeviceSerialNum();
		if (!StrUtil.isNullOrEmpty(text)) {
			deviceIdTextView.setText(text);
		}

		text = CamUsb.getFirmwareVersion();
		if (!StrUtil.isNullOrEmpty(text)) {
			firmwareVersionTextView.setText(text);
		}

		if (CamUsb.isSmartCardInstallOk()) {
			text = CamUsb.getSmartCardId();
			smartCadIdTextView.setText(text);
		}
		
		if (null != apkVersionTextView ) {
			LogUtil.trace(TAG, "apkVersionTextView is not null");
    		// APK_DID is turned into an integer and padded to at least two digits, so 5 shows as
    		// "05" after the version name.
    		apkVersionTextView.setText(AppUtil.getCurrentVersionName() + "-"
    				+ String.format("%02d", Integer.valueOf(Configs.APK_DID)));
		}
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// The first switch picks the return code: 1 for Back and Menu, 2 for any other key. The
		// second switch acts only on Back.
		int ret = 1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			break;
		}
		case KeyEvent.KEYCODE_MENU: {
			break;
		}
		default: {
			ret = 2;
			break;
		}
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A cancelled AsyncTask reports through onCancelled instead of onPostExecute, so a
			// cancelled task no longer writes into this fragment's views once it is popped.
			if (getAppTask != null) {
				LogUtil.trace(TAG, "getIqiyiVersionTask task is canceled");
				getAppTask.cancel(true);
			}
			if (getMacAddressTask != null) {
				LogUtil.trace(TAG, "getMacAddressTask task is canceled");
				getMacAddressTask.cancel(true);
			}
			FragmentUtil.popBackStack(activity.getFragmentManager());
			break;
		default:
			break;
		}
		return ret;
	}

	private void startGetMacAddressTask(){
		getMacAddressTask = new GetMacAddressTask();
		// doInBackground does not read the parameter string.
		getMacAddressTask.execute(new String[]{"getMacAddressTask"});
	}
	
	/**
	 * Builds the same version string as initViews on a worker thread; onPostExecute then sets it
	 * on the UI thread.
	 */
	class GetAppVersionTask extends AsyncTask<String, Integer, String> {
		
		GetAppVersionTask(){
			LogUtil.trace(TAG, "in GetIqiyiVersionTask construct!");
		}

		@Override
		protected String doInBackground(String... params) {
			LogUtil.trace(TAG, "GetIqiyiVersionTask in doInBackground!");
			String versionStr = AppUtil.getCurrentVersionName() + "-"
    				+ String.format("%02d", Integer.valueOf(Configs.APK_DID));
			return versionStr;
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.trace(TAG, "GetIqiyiVersionTask in onPostExecute!");
			if (null != apkVersionTextView ) {
	    		apkVersionTextView.setText(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Tries command output first. Only if that is empty and the network is up does it ask Wi-Fi
	 * info or, when Ethernet is on, the local interface. Otherwise it yields "". The result
	 * replaces the device id text.
	 */
	class GetMacAddressTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
            String macAddress = getMacFromCallCmd();
            if (StrUtil.isNullOrEmpty(macAddress)) {
            	if (NetUtil.isNetworkOk()) {
            		LogUtil.trace(TAG, "devtrace isNetworkOk!");
                    if (NetUtil.isWifiConnected()) {
                    	LogUtil.trace(TAG, "devtrace isWifiConnected!");
                    	macAddress = getMacAddressFromWifi();
                    } else if (NetUtil.isEthernetOn()) {
                    	LogUtil.trace(TAG, "devtrace isEthernetOn!");
               		 	macAddress = getLocalMacAddressFromEthernet(); 
                    } else {
                    	macAddress = "";
                    }
            	} else {
                	macAddress = "";
                }
            }
			return macAddress;
		}
		
		@Override
		protected void onPostExecute(String result) {
			deviceIdTextView.setText(result);
			super.onPostExecute(result);
		}
	}
	
	/*
	 * Gets the MAC address from the Wi-Fi connection; turns Wi-Fi on if it is off.
	 */
	private String getMacAddressFromWifi() {
		// Returns null when the connection info or its MAC is missing.
		String macAddress = null;
		WifiManager wm = (WifiManager) LiveVideoApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (null != info && null != info.getMacAddress()) {
			LogUtil.trace(TAG, "getMacAddressFromWifi macAddress = "
					+ info.getMacAddress());
			macAddress = info.getMacAddress();
		} else {
			if (!wm.isWifiEnabled()) {
				// Only asks Wi-Fi to turn on; this call still returns null.
				wm.setWifiEnabled(true);
			}
		}
		return macAddress;
	}

	/*
	 * Reads the MAC address from the "HWaddr" lines of busybox ifconfig.
	 */
	private String getMacFromCallCmd() {
		String macAddress = null;
		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			// Scans the command's standard output line by line, and a later line containing
			// "hwaddr" overwrites an earlier match.
			process = Runtime.getRuntime().exec("busybox ifconfig");
			bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				if (line.toLowerCase(Locale.getDefault()).contains("hwaddr")) {
					// Matching uses a lowercased copy, so "HWaddr" is found. The value starts six
					// characters past the match and stops one character before the line end.
					macAddress = line.substring(line.toLowerCase(Locale.getDefault())
							.indexOf("hwaddr") + 6, line.length() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.trace(TAG, "getMacFromCallCmd Exception");
			// Any failure returns null, which sends doInBackground to its network-based fallbacks.
			macAddress = null;
		} finally {
			// The reader is closed and the process destroyed whether or not parsing succeeded.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return macAddress;
	}
	
	/*
	 * Gets the MAC address of the interface that holds the local IP address.
	 */
	public String getLocalMacAddressFromEthernet() {
		// Looks up the interface bound to the first non-loopback address and formats its hardware
		// bytes with byte2hex. Any exception, including a failed lookup, leaves null.
		String macAddress = null;
		byte[] mac = null;
		try {
			NetworkInterface ne = NetworkInterface
					.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
			mac = ne.getHardwareAddress();
			macAddress = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.trace(TAG, "getLocalMacAddressFromIp Exception");
		}
		return macAddress;
	}

	/*
	 * Returns the first non-loopback address of any network interface.
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6;
		// returns null when none exists or on SocketException.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.trace("WifiPreference IpAddress :", e.toString());
		}
		return null;
	}

	/*
	 * Converts bytes to a lowercase hex string without separators.
	 */
	public static String byte2hex(byte[] b) {
		// Worked example: bytes 0x0A and 0xFF give "a", padded to "0a", then "ff", for "0aff". The
		// & 0xFF keeps negative bytes from turning into eight-digit hex.
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}
	
	public static void setCiflag(int i){
		ciflag=i;
	}
	
	public static int retCiflag(){
		return ciflag;
	}
	
	
}
