/*
 * Binds an operator code to the device key on the server. run makes up to six passes about a
 * second apart, calling bindOpreatorValue whenever the network is up and stopping at the first
 * success. bindOpreatorValue skips the request when preferences show the same key and code were
 * already bound; otherwise it calls bindOperatorInfo and records the outcome. The key comes from
 * AuthUtil.getApik, so nothing is sent until AuthThread has reached AUTH_OK.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * binding operator
 */
public class BindOperatorThread extends Thread {
    static final String TAG = BindOperatorThread.class.getSimpleName();

    /**
     * Static, so the values given to the most recent two-argument constructor are the ones every
     * instance's run uses.
     */
    private static String mOperatorsCode = null;
    private static Context mContext;
    private String mOldOperatorValue = null;
    private String mOldApik = null;
    private boolean mBindSuccess = false;

    public BindOperatorThread() {
        super();
        setName("BindOperatorThread");
    }

    // Constructors
    public BindOperatorThread(Context contex, String opeartor) {
        mOperatorsCode = opeartor;
        mContext = contex;
    }

    public void setThreadNotify(boolean bWait) {
    }

    /**
     * Returns false without a network or a key. Otherwise it posts the key and an info JSON of the
     * form {"i":"operatorValue"} to HttpUrl.getUrl(2) and leaves the verdict to
     * HttpUrl.parsebindOpreterInfo, with a null reply counting as failure.
     */
    public static boolean bindOperatorInfo(String operatorValue, String apik, Context context) {
        boolean bSuccess = false;
        boolean bRet = false;
        if (NetUtil.isNetworkOk(context) == false) {
            return bSuccess;
        } else if (StrUtil.isNullOrEmpty(apik)) {
            return bSuccess;
        } else {
            HashMap<String, String> argIDeviceAuth = new HashMap<>();

            argIDeviceAuth.put("apik", apik);
            argIDeviceAuth.put("info", "{\"i\":" + "\"" + operatorValue + "\"" + "}");

            LogUtil.trace(TAG, "binding operators value -->>" + operatorValue);

            SyncHttpMannager syncHttpMannager = new SyncHttpMannager();
            if (null != syncHttpMannager) {
                JSONObject jsObject = syncHttpMannager.doSyncPostJson(HttpUrl
                        .getUrl(2), argIDeviceAuth);
                if (null != jsObject) {
                    LogUtil.trace(TAG, "bindingOpreterInfo  -->>" + jsObject.toString());
                    bRet = HttpUrl.parsebindOpreterInfo(jsObject);
                }

                if (bRet == true) {
                    bSuccess = true;
                }
            }
        }
        return bSuccess;

    }

    @Override
    public void run() {
        int count = 0;
        while (true) {
            try {
                if (NetUtil.isNetworkOk(mContext)) {
                    mBindSuccess = bindOpreatorValue(mContext, mOperatorsCode);

                    if (mBindSuccess) {
                        LogUtil.trace(TAG, "bind operator success !");
                        return;
                    }
                    LogUtil.trace(TAG, "bind result ==" + mBindSuccess);
                    Thread.sleep(1000);

                } else {
                    Thread.sleep(1000);
                }
                // Counts passes that reach this point, so the sixth such pass returns; a pass
                // whose sleep is interrupted is not counted.
                if (++count > 5) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil.error(TAG, "run InterruptedException");
            } catch (Exception e) {
                LogUtil.error(TAG, "run Exception");
                e.printStackTrace();
                // Other exceptions count toward the same limit of six.
                if (++count > 5) {
                    return;
                }
            }
        }
    }

    /**
     * Returns true when the binding is already recorded or the request succeeds. Returns false
     * when no key or code is available yet, or when the request fails.
     */
    private boolean bindOpreatorValue(Context context, String operatorValue) {
        SharedPreferences pref = mContext
                .getSharedPreferences("icast", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        String OperatorValue = operatorValue;
        if (null == operatorValue) {
            // With no code passed, falls back to the stored operators_code; -1 marks a missing
            // code on both paths.
            OperatorValue = pref.getString("operators_code", "-1");
        }

        // The old_* values and bind_operator_ok describe the last successful binding, defaulting
        // to -1 and false when none exists.
        mOldOperatorValue = pref.getString("old_operators_code", "-1");
        LogUtil.trace(TAG, "mOldOperatorsCode == " + mOldOperatorValue);

        mOldApik = pref.getString("old_apik", "-1");

        boolean bindOk = pref.getBoolean("bind_operator_ok", false);
        boolean bRet = false;
        boolean bRebind = false;
        // Null unless AuthUtil reports AUTH_OK, which sends the method to the logging branch
        // without binding.
        String apik = AuthUtil.getApik();// local apik
        if (!StrUtil.isNullOrEmpty(apik)
                && !StrUtil.isNullOrEmpty(OperatorValue) && !OperatorValue.equals("-1")) {
            LogUtil.trace(TAG, "apik = ***");
            // Unchanged key and code with a recorded success: report success without a network
            // call.
            if (mOldApik.equals(apik) && mOldOperatorValue.equals(OperatorValue) && bindOk) {
                bRet = true;
                LogUtil.debug(TAG, "bind ok,not need to rebind ! ");
            } else {
                LogUtil.debug(TAG, "old apik= " + (mOldApik.equals("-1") ? "-1" : "***") + " new apik =  ***" + " old operator = " + mOldOperatorValue + " new opreator = "
                        + OperatorValue+" bind ok = "+bindOk);
                if (mOldApik.equals(apik) && bindOk && mOldOperatorValue.equals(OperatorValue)) {
                    bRebind = false;
                } else {
                    bRebind = true;
                }
            }

            if (bRebind) {
                bRet = bindOperatorInfo(OperatorValue, apik, context);
                // Only a success updates the old_* pair. A failure clears bind_operator_ok, so the
                // next call retries even with the same values.
                if (bRet) {
                    editor.putString("old_operators_code", OperatorValue);
                    editor.putString("old_apik", apik);
                    editor.putBoolean("bind_operator_ok", true);
                } else {
                    editor.putBoolean("bind_operator_ok", false);
                }

                // commit writes synchronously, so the outcome is stored before run decides whether
                // to try again.
                editor.commit();

                LogUtil.debug(TAG, "bind operator = " + bRet);
            }
        } else {
            if (apik != null)
                LogUtil.trace(TAG, "apik = ***");
            else
                LogUtil.trace(TAG, "apik = " + "null");

            if (OperatorValue != null)
                LogUtil.trace(TAG, "OperatorValue = " + OperatorValue);
            else
                LogUtil.trace(TAG, "OperatorValue " + " = null ");
        }

        return bRet;
    }

}
