/*
 * Shows a device information screen with three values: a serial number and smart-card id read
 * synchronously from CamUsb, and a MAC address found on a background AsyncTask. Each value starts
 * as the no-info string and is replaced only when a source yields text. The task first reads the
 * output of busybox ifconfig. It falls back to Wi-Fi, or to the interface that holds the first
 * non-loopback address, and writes its result into the shared macAddressValue view on the UI
 * thread. Pressing Back cancels the task before popping this fragment.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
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
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfoFragment extends BaseFragment {
	static final String TAG = DeviceInfoFragment.class.getSimpleName();

	/**
	 * String resource shown in each value view until a real value replaces it.
	 */
	private int noInfoId = R.string.ci_no_info;

	private TextView serialNumberValue;
	private TextView smartCardIdValue;
	private TextView macAddressValue;

	private GetMacAddressTask getMacAddressTask;
	private Activity activity;
	LinearLayout llSerialNumber;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * On create view.
	 *
	 * <p>
	 * Init layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_device_info, container, false);

		serialNumberValue = (TextView) v
				.findViewById(R.id.tv_device_info_serial_number_value);
		smartCardIdValue = (TextView) v
				.findViewById(R.id.tv_device_info_smartcard_id_value);
		macAddressValue = (TextView) v
				.findViewById(R.id.tv_device_info_mac_address_value);
		llSerialNumber = (LinearLayout) v.findViewById(R.id.ll_device_info_serial_number);
		// Gives the serial-number row initial focus so key navigation starts there; the null check
		// skips this for a layout without that row.
		if(llSerialNumber != null) {
			llSerialNumber.setFocusable(true);
			llSerialNumber.setFocusableInTouchMode(true);
			llSerialNumber.requestFocus();
		}
		// Must run after the view lookups above, since initViews writes into all three views.
		initViews();

		return v;
	}

	/**
	 * Init views.
	 */
	private void initViews() {
		/** default value */
		serialNumberValue.setText(noInfoId);
		smartCardIdValue.setText(noInfoId);
		macAddressValue.setText(noInfoId);

		// A null or empty serial number leaves the placeholder in place.
		String text = CamUsb.getDeviceSerialNum();
		if(!StrUtil.isNullOrEmpty(text)) {
			serialNumberValue.setText(text);
		}

		// The smart-card id is read only once the card reports installed, and its text is then set
		// as returned, even if empty.
		if (CamUsb.isSmartCardInstallOk()) {
			text = CamUsb.getSmartCardId();
			smartCardIdValue.setText(text);
		}
		// Started last so the placeholder is already on the MAC view; the task may finish well
		// after this method returns.
		startGetMacAddressTask();
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {
		// Returns 1 for Back and Menu and 2 for every other key.
		int ret = 1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getMacAddressTask != null) {
				LogUtil.trace(TAG, "getMacAddressTask task is canceled" );
				// Cancelling means onPostExecute does not run, so the MAC view is not written
				// after this fragment is popped.
				getMacAddressTask.cancel(true);
			}
			FragmentUtil.popBackStack(activity.getFragmentManager());
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			ret = 2;
			break;
		}
		return ret;
	}

	class GetMacAddressTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Cancellation is checked only here, before any lookup starts.
			if (isCancelled()) {
				LogUtil.trace(TAG, "GetMacAddressTask isCancelled");
				return null;
			}
			String macAddress = getMacFromCallCmd();
			// The fallbacks apply only when the ifconfig scan found nothing. With no network, or a
			// network that is neither Wi-Fi nor Ethernet, the result is an empty string.
			if (StrUtil.isNullOrEmpty(macAddress)) {
				if (NetUtil.isNetworkOk()) {
					LogUtil.trace(TAG, "smfang isNetworkOk!");
					if (NetUtil.isWifiConnected()) {
						LogUtil.trace(TAG, "smfang isWifiConnected!");
						macAddress = getMacAddressFromWifi();
					} else if (NetUtil.isEthernetOn()) {
						LogUtil.trace(TAG, "smfang isEthernetOn!");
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
			// A null or empty result keeps the placeholder text.
			if (StrUtil.isNullOrEmpty(result)) {
				LogUtil.trace(TAG, "GetMacAddressTask result is null!");
				return;
			}
			macAddressValue.setText(result);
			super.onPostExecute(result);
		}
	}

	private void startGetMacAddressTask() {
		getMacAddressTask = new GetMacAddressTask();
		getMacAddressTask.execute("getMacAddressTask");
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info through the application context. When
	 * no info or address is available, it switches Wi-Fi on if it is off and returns null for this
	 * call.
	 */
	private String getMacAddressFromWifi(){
		String macAddress = null;
		WifiManager wm = (WifiManager) LiveVideoApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info != null && info.getMacAddress() != null) {
			LogUtil.trace(TAG, "getMacAddressFromWifi macAddress = " + info.getMacAddress());
			macAddress = info.getMacAddress();
		} else {
			if (!wm.isWifiEnabled()) {
				wm.setWifiEnabled(true);
			}
		}
		return macAddress;
	}
	/**
	 * Runs busybox ifconfig and scans every output line for hwaddr in any letter case, and the
	 * last matching line wins. The value starts six characters after the match, which skips the
	 * word itself, and stops before the line's final character. Any exception yields null, and the
	 * reader and process are released in every case.
	 */
	private String getMacFromCallCmd() {
		String macAddress = null;
		Process process = null;
		BufferedReader cmdLine = null;
		try {
			process = Runtime.getRuntime().exec("busybox ifconfig");
			cmdLine = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String tmp;
			while ((tmp = cmdLine.readLine()) != null) {
				if (tmp.toLowerCase(Locale.getDefault()).contains("hwaddr")) {
					macAddress = tmp.substring(tmp.toLowerCase(Locale.getDefault()).indexOf("hwaddr")+6, tmp.length()-1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.trace(TAG, "getMacFromCallCmd Exception");
			macAddress = null;
		} finally {
			if (cmdLine != null) {
				try {
					cmdLine.close();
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
	/**
	 * Looks up the interface that owns the address from getLocalIpAddress and formats its hardware
	 * address with byte2hex. Any exception along the way, including a missing interface or
	 * address, is logged and gives null.
	 */
	public String getLocalMacAddressFromEthernet() {
		String macAddress = null;
		try {
			NetworkInterface ne;
			ne = NetworkInterface.getByInetAddress(InetAddress
					.getByName(getLocalIpAddress()));
			byte[] mac = ne.getHardwareAddress();
			macAddress = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.trace(TAG, "getLocalMacAddressFromIp Exception");
		}
		return macAddress;
	}

	/**
	 * Walks every interface and its addresses and returns the first non-loopback one as text,
	 * which may be IPv4 or IPv6. Returns null when none is found or the listing fails.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.trace("WifiPreference IpAddress :", ex.toString());
		}

		return null;
	}
	/**
	 * Joins the bytes as two lowercase hex digits each, with no separators, and pads a single
	 * digit with a leading zero: bytes 0x0A, 0xFF give 0aff. The & 0xFF stops a negative byte from
	 * widening to eight hex digits.
	 */
	public static String byte2hex(byte[] b) {

		StringBuffer hs = new StringBuffer(b.length);
		String stmp;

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

}
