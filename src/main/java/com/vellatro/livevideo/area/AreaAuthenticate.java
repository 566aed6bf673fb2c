/*
 * Obtains a device API key and binds the device to an operator by calling WebServiceManage and
 * parsing the replies with IDeviceAuth, keeping results in the "icast" SharedPreferences.
 * saveAuthenticationSharedPreferences drives the flow. It first calls saveAuthenticationInfo,
 * which signs a device id plus the MAC that getMacAddress reads through callCmd, to get the key.
 * It then calls bindingOpreterInfo with the stored operator code. On later runs, the stored key,
 * device id and bind flag decide whether to fetch a new key or only retry binding.
 */
package com.vellatro.livevideo.area;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.Common;
import com.vellatro.livevideo.net.IDeviceAuth;
import com.vellatro.livevideo.net.WebServiceManage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AreaAuthenticate {
	private static final String TAG = "AreaAuthenticate";

	/**
	 * Returns the key "k" from the request-1 reply, or null when the signature string is empty or
	 * the reply does not parse.
	 */
	public static String saveAuthenticationInfo(Context context) {
		String ac = null;
		String k = null;
		String did = "004200200700";
		String dt = getMacAddress();
		String did_dt_str = CamUsb.smit1670DeviceId;
		Common.Logd(Common.Area_TAG, "deviceId =" + CamUsb.smit1670DeviceId);
		SharedPreferences settings = context.getSharedPreferences(
				"icast", 0);
		SharedPreferences.Editor editor = settings.edit();
		// CamUsb.smit1670DeviceId is used when it is non-empty and not "0". Otherwise a stored id
		// is reused, and a new one is generated and saved only when none is stored.
		if (did_dt_str == null || did_dt_str.equals("")
				|| did_dt_str.equals("0")) {
			did_dt_str = settings.getString("default_device_id", "0");
			if (did_dt_str.equals("0")) {
				// Each half lies in 100000..999999, so the joined id is always twelve digits, e.g.
				// 123456 and 654321 give "123456654321".
				String did_dt1 = (int) (Math.random() * 900000 + 100000) + "";
				String did_dt2 = (int) (Math.random() * 900000 + 100000) + "";
				did_dt_str = did_dt1 + did_dt2;
				editor.putString("default_device_id", did_dt_str);
				editor.commit();
			}
		} else {
			editor.putString("default_device_id", did_dt_str);
			editor.commit();
		}
		// The signed string joins prefix, device id, the fixed did constant and the MAC text in
		// that order; changing the order or any part changes ac.
		String keyString = "<KEY_PREFIX>" + did_dt_str + did + dt;

		ac = HMacMD5.getHmacMd5Str("<HMAC_KEY>", keyString);
		HashMap<String, String> argIDeviceAuth = new HashMap<String, String>();
		if (ac != null && !ac.equals("")) {
			// The request carries the device id as did, the fixed constant as dt, the MAC text as
			// mc, and the signature as ac.
			argIDeviceAuth.put("did", did_dt_str);
			argIDeviceAuth.put("dt", did);
			argIDeviceAuth.put("mc", dt);
			argIDeviceAuth.put("ac", ac);

			String tmp = "HMAC MD5---- >>\n did =  " + did_dt_str + "\n dt = "
					+ did + " \n mc =" + dt + "\n\n";
			Common.Logd(Common.Area_TAG, tmp);
			HashMap<String, String> vIDeviceAuth = IDeviceAuth
					.parse(WebServiceManage.get(argIDeviceAuth, 1));
			if (vIDeviceAuth != null) {
				Common.Logd(Common.Area_TAG, "---------------WebServiceManage------------2--");
				k = vIDeviceAuth.get("k");
			}
		}
		return k;
	}

	/**
	 * Sends request type 2 with the key and a JSON body {"i":"<operatorsStr>"}. When
	 * Common.gNetworkOk is false, no request is made and false is returned.
	 */
	public static boolean bindingOpreterInfo(String operatorsStr, String k) {
		boolean bindFlag = false;
		if (Common.gNetworkOk) {
			HashMap<String, String> argIDeviceAuth = new HashMap<String, String>();
			argIDeviceAuth.put("apik", k);
			String infoMap = "{\"i\":\"" + operatorsStr + "\"}";
			Common.Logv(TAG, "------operators--->>" + operatorsStr);
			argIDeviceAuth.put("info", infoMap);
			bindFlag = IDeviceAuth.parseAuthentication(WebServiceManage.get(
					argIDeviceAuth, 2));
		}
		return bindFlag;
	}

	/**
	 * Returns the literal "null" when no ifconfig line contains three spaces, and "" when the
	 * command failed. A line without HWaddr, or with nothing after it, comes back unchanged.
	 */
	public static String getMacAddress() {
		String strMacAddr = "";
		String result = callCmd("busybox ifconfig", "   ");

		if (result == null) {
			return "null";
		} else if (result.length() > 0 && result.contains("HWaddr")) {
			int index = 0;
			index = result.indexOf("HWaddr") + 6;

			strMacAddr = result.substring(index, result.length() - 1);
			if (strMacAddr.length() > 1) {
				String tspMac = strMacAddr.replaceAll(" ", "");
				String[] tmp = null;
				tmp = tspMac.split(":");
				strMacAddr = "";
				for (int i = 0; i < tmp.length; i++) {
					strMacAddr += tmp[i];
				}
				result = strMacAddr;
			}

		}
		return result;
	}

	/**
	 * Runs cmd and returns the first output line containing filter. It returns null when no line
	 * matches, or "" if exec or reading throws first. Earlier lines are only logged. The finally
	 * block closes the reader and destroys the process on every path.
	 */
	public static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		Process proc = null;
		BufferedReader br = null;
		try {
			proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			br = new BufferedReader(is);

			// stop at the first line containing the filter
			while ((line = br.readLine()) != null && line.contains(filter) == false) {
				Common.Logd(Common.Area_TAG, "line: " + line);
			}

			result = line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (proc != null) {
				proc.destroy();
			}
		}
		return result;
	}

	/**
	 * Writes the chosen province, city and operator names, list indices and codes to "icast" in
	 * one commit; any nonzero bind_operators_ok is stored as true.
	 */
	@SuppressLint("NewApi")
	public void saveSharedPreferences(Context context, int provinceIndex,
			int cityIndex, int operatorsIndex, String provinceStr,
			String cityStr, String operatorsStr, String provinceCodeStr,
			String cityCodeStr, String operatorsCode, int bind_operators_ok) {
		SharedPreferences settings = context.getSharedPreferences("icast", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("province_name", provinceStr);
		editor.putString("city_name", cityStr);
		editor.putString("operator_name", operatorsStr);

		editor.putInt("province_index", provinceIndex);
		editor.putInt("city_index", cityIndex);
		editor.putInt("operator_index", operatorsIndex);

		editor.putString("province_code", provinceCodeStr);
		editor.putString("city_code", cityCodeStr);
		editor.putString("operators_code", operatorsCode);
		editor.putBoolean("bind_operator_ok", bind_operators_ok != 0);
		
		editor.commit();
	}

	/**
	 * Reads the key, the operator code (default "-1") and the bind flag. A new key is fetched when
	 * none is stored, or when CamUsb.smit1670DeviceId is set and differs from the stored device
	 * id.
	 */
	public void saveAuthenticationSharedPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"icast", 0);
		SharedPreferences.Editor editor = settings.edit();
		String apik = settings.getString("apik", "");
		String operatorsCode = settings.getString("operators_code", "-1");
		boolean bindFlag = settings.getBoolean("bind_operator_ok", false);
		if (apik.equals("")) {
			apik = AreaAuthenticate.saveAuthenticationInfo(context);
			if (apik != null && !apik.equals("")) {
				editor.putString("apik", apik);
				bindFlag = AreaAuthenticate.bindingOpreterInfo(operatorsCode,
						apik);
				editor.putBoolean("bind_operator_ok", bindFlag);
			}
		} else {
			String did_dt_str = settings.getString("default_device_id", "");
			// A null device id skips the comparison, so the stored key is kept.
			if (CamUsb.smit1670DeviceId != null) {
				if (!did_dt_str.equals(CamUsb.smit1670DeviceId)) {
					apik = AreaAuthenticate.saveAuthenticationInfo(context);
					if (apik != null && !apik.equals("")) {
						editor.putString("apik", apik);
						bindFlag = AreaAuthenticate.bindingOpreterInfo(
								operatorsCode, apik);
						editor.putBoolean("bind_operator_ok", bindFlag);
					}
				}
			}
		}
		// 如果没有绑定成功需要重新绑定
		if (bindFlag == false && apik != null && !apik.equals("")) {
			bindFlag = AreaAuthenticate.bindingOpreterInfo(operatorsCode,
					apik);
			editor.putBoolean("bind_operator_ok", bindFlag);
		}
		Common.Logv(TAG, "--> authentication=  isTrue =" + bindFlag+" operatorsValueCode =" + operatorsCode);
		// The key and flag writes made through this editor reach storage only here, in a single
		// commit.
		editor.commit();
	}
}
