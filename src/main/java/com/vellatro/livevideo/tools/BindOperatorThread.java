/*
 * Registers the device's operator code with the auth service in the background, retrying while the
 * network is down or the bind fails. run calls bindOpreatorValue, which compares the current auth
 * key and operator code with those stored in the "icast" preferences. It calls bindOperatorInfo
 * only when either one changed or the last bind failed. The context and operator are static, and
 * each getInstance or two-argument constructor call overwrites them.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.area.AuthUtil;
import com.vellatro.livevideo.net.IDeviceAuth;
import com.vellatro.livevideo.net.WebServiceManage;

import java.util.HashMap;

public class BindOperatorThread extends Thread {

	private static String TAG = "BindOperatorThread";
	private static Context mContext;
	private static String mOperators = null;
	private static BindOperatorThread mAuthBindThread = null;
	private String mOldOperatorValue = null;
	private String mOldApik = null;
	private boolean mBindSuccess = false;
	private boolean mBindOpreatorOk = false;
	public BindOperatorThread() {
		
	}
	public BindOperatorThread(Context contex,String opeartor) {
		super();
		mOperators = opeartor;
		mContext = contex;
	}
	/**
	 * Returns the same thread object every time. A Thread may be started only once, so callers
	 * must not start it after its first run.
	 */
	public static BindOperatorThread getInstance(Context contex,String opeartor) {
		mOperators = opeartor;
		mContext = contex;
		if (mAuthBindThread == null) {
			mAuthBindThread = new BindOperatorThread();
		}
		return mAuthBindThread;
	}
	public void setThreadNotify(boolean flag) {
		
	}
	@Override
	public void run() {
		int time = 0;
		// Makes up to six tries about a second apart. time rises after each failed or skipped try
		// and the loop ends once it passes 5, while a successful bind returns at once.
		while (true) {
			try {
				if(Common.detectNetwork(mContext)){
					mBindSuccess = bindOpreatorValue(mContext,mOperators);
					if(mBindSuccess){
						Common.Logv(TAG, "bind operator success !");
						return;
					}else{
						Common.Logv(TAG, "bind result =="+ mBindSuccess);
						sleep(1000);
					}
				}else{
				    sleep(1000);
				}
				if(++time > 5){
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Common.Loge(TAG, "run InterruptedException");
				continue;
			} catch (Exception e) {
				Common.Loge(TAG, "run Exception");
				e.printStackTrace();
				if(++time > 5){
					break;
				}
				try {
					sleep(1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}

	private boolean bindOpreatorValue(Context context,String operators) {
		boolean isRegistSuccess = true;
		SharedPreferences sp = mContext.getSharedPreferences("icast",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		String currentOperatorsCode = operators;
		// A null operator falls back to the stored operators_code, where "-1" means none is known.
		if (currentOperatorsCode == null) {
			currentOperatorsCode = sp.getString("operators_code", "-1");
		}
		mBindOpreatorOk =  sp.getBoolean("bind_operator_ok", false);
		mOldOperatorValue = sp.getString("old_operators_code","-1");
		Common.Logv(TAG, "mOldOperatorsCode == "+ mOldOperatorValue);
		mOldApik = sp.getString("old_apik","-1");
		boolean bind_operator_ok =  sp.getBoolean("bind_operator_ok", false);
		String apik = AuthUtil.getApik();
		
		if(StrUtil.isNullOrEmpty(apik) || StrUtil.isNullOrEmpty(currentOperatorsCode) || currentOperatorsCode.equals("-1")){
			//没有鉴权成功，或没获取到运营商信息
			Common.Logv(TAG, "apik = null || newOperatorValue = -1 ");
			isRegistSuccess = false;
			return isRegistSuccess;
		}
		
		Common.Logv(TAG, "apik = " + apik);
		// Binds again only if the key or operator differs from the stored pair, or the previous
		// bind failed. Otherwise it returns true without any request.
		if(!mOldApik.equals(apik) || !mOldOperatorValue.equals(currentOperatorsCode) || !bind_operator_ok){
			//鉴权码或运营商编号发生了变化,需要重新绑定鉴权码,或这次上次失败后，需要重新绑定一次
			Common.Logd(TAG, "old apik= " + mOldApik + " new apik =  " + apik + " old operator = " + mOldOperatorValue + " new opreator = " + currentOperatorsCode + " bind ok = " +bind_operator_ok);
			isRegistSuccess = bindOperatorInfo(currentOperatorsCode,apik,context);
			// The pair is stored only on success; a failure keeps the old pair and clears the
			// flag, which forces a rebind next time.
			if(isRegistSuccess){
				ed.putString("old_operators_code", currentOperatorsCode);
				ed.putString("old_apik", apik);
				ed.putBoolean("bind_operator_ok", true);
			}else{
				ed.putBoolean("bind_operator_ok", false);
			}
			ed.commit();
			Common.Logd(TAG, "bind operator = " + isRegistSuccess);
		}else{
			Common.Logd(TAG,  "bind ok,not need to rebind ! ");
		}
		return isRegistSuccess;
	}

	/**
	 * 
	 * @param operators 运营商
	 * @param apik 设备鉴权码
	 * @param mContext 用于检测网络
	 * @return true成功 false 失败
	 */
	public static boolean bindOperatorInfo(String operators,String apik,Context mContext) {
		// 检测是否已连接！
		boolean registFlag = false;
		if (Common.detectNetwork(mContext)) {
			if(StrUtil.isNullOrEmpty(apik)){
				return registFlag;
			}
			HashMap<String, String> argIDeviceAuth = new HashMap<String, String>();
			argIDeviceAuth.put("apik", apik);
			// The operator is wrapped as {"i":"<operators>"} and sent with the key to service 2 of
			// WebServiceManage. IDeviceAuth.parseAuthentication turns the reply into the result.
			argIDeviceAuth.put("info", "{\"i\":\"" + operators +"\"}");
			Common.Logv(TAG, "binding operators value -->>" + operators);
			String ist = WebServiceManage.get(argIDeviceAuth, 2);
			registFlag = IDeviceAuth.parseAuthentication(ist);
			return registFlag;
		} 
		return registFlag;
	}
	
}
