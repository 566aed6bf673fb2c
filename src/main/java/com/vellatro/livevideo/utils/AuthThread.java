/*
 * Background thread that obtains the device key (apik) for the attached USB dongle and publishes
 * it through AuthUtil. Each waiting pass starts only after setWaitFlag(false) wakes run. doAuth
 * reads the dongle id and type, reuses the key saved in SharedPreferences when the same dongle is
 * seen again, and otherwise calls requestApik in a one-second retry loop. After success or a
 * server rejection the thread parks until woken again; any other failure, including no dongle,
 * makes it retry every second without waiting. objectWait guards the bWait/bWakeRequested pair
 * shared with callers.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Device authorized thread <br>
 * 1.get devide id <br>
 * 2.get device type <br>
 * 3.request APIK by device id and device type<br>
 */
public class AuthThread extends Thread {
    static final String TAG = AuthThread.class.getSimpleName();

    /**
     * While true, run blocks on objectWait before starting the next pass.
     */
    boolean bWait = true;
    /**
     * Set when a caller wakes the thread and cleared by run right after waking, so a request
     * arriving during a pass survives into park.
     */
    boolean bWakeRequested = false;
    boolean bAuthOk = false;
    /**
     * Values last saved to preferences, loaded by readAuthArgs at the start of each doAuth.
     */
    String preApik = null;
    String preDeviceId = null;
    String preDeviceType = null;
    String apik = null;
    String deviceId = null;
    String deviceType = null;

    Object objectWait = new Object();
    DVBAdapter mDVBAdapter = DVBAdapter.getInstance();
    Context context = LiveVideoApplication.getInstance();

    public AuthThread() {
        super();

        setName("AuthThread");
    }

    /**
     * Passing false wakes run and records a wake request. Passing true only makes the next pass
     * wait; it does not stop a pass in progress.
     */
    public void setWaitFlag(boolean b) {
        synchronized (objectWait) {
            bWait = b;
            bWakeRequested = !b;
            if (!bWait) {
                objectWait.notify();
            }
        }
    }

    // A wake request that came during the pass is kept, so the thread runs again instead of parking.
    private void park() {
        synchronized (objectWait) {
            bWait = !bWakeRequested;
        }
    }

    /**
     * Checked on every retry so the request loop ends as soon as the network drops or the dongle
     * is removed.
     */
    private boolean bothNetAndDeviceOk() {
        if (NetUtil.isNetworkOk(context) && CamUsb.isAttached()) {
            return true;
        } else {
            return false;
        }
    }

    private void readAuthArgs() {
        LogUtil.trace(TAG, "readAuthArgs: start");

        SharedPreferences pref = context.getSharedPreferences("icast", Context.MODE_PRIVATE);

        preApik = pref.getString("apik", null);
        preDeviceId = pref.getString("device_id", null);
        preDeviceType = pref.getString("device_type", null);
        LogUtil.debug(TAG, "readAuthArgs:\r\npreApik = " + (preApik != null ? "***" : "null") + "\r\npreDeviceId = " + preDeviceId
                + "\r\npreDeviceType = " + preDeviceType);

        LogUtil.trace(TAG, "readAuthArgs: end");
    }

    /**
     * Stores the key together with the id and type it was issued for, so a later doAuth can reuse
     * it for the same dongle; apply writes asynchronously.
     */
    private void saveAuthArgs() {
        LogUtil.trace(TAG, "saveAuthArgs: start");

        SharedPreferences pref = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("apik", apik);
        editor.putString("device_id", deviceId);
        editor.putString("device_type", deviceType);
        LogUtil.info(TAG, "saveAuthArgs:\r\napik = " + (apik != null ? "***" : "null") + "\r\ndeviceId = " + deviceId + "\r\ndeviceType = "
                + deviceType);

        editor.apply();

        LogUtil.trace(TAG, "saveAuthArgs: end");
    }

    /**
     * Records the newly seen dongle's id and type, leaving the stored key as it is.
     */
    private void saveDeviceParams() {
        LogUtil.trace(TAG, "saveDeviceParams: start");

        SharedPreferences pref = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("device_id", deviceId);
        editor.putString("device_type", deviceType);
        LogUtil.info(TAG, "saveDeviceParams:\r\ndeviceId = " + deviceId + "\r\ndeviceType = " +
                deviceType);

        editor.apply();

        LogUtil.trace(TAG, "saveDeviceParams: end");
    }

    /**
     * Returns true once both values are non-empty, polling every 100 ms. Returns false only if the
     * dongle is detached first, and keeps looping while it stays attached without reporting them.
     */
    private boolean readDeviceInfo() {
        LogUtil.trace(TAG, "readDeviceInfo: start");

        // poll the dongle until both id and type are available or it is detached
        while (CamUsb.isAttached()) {
            deviceId = mDVBAdapter.GetDeviceId();
            LogUtil.trace(TAG, "deviceId = " + deviceId);
            deviceType = mDVBAdapter.GetDeviceType();
            LogUtil.trace(TAG, "deviceType = " + deviceType);

            if (!StrUtil.isNullOrEmpty(deviceId) && !StrUtil.isNullOrEmpty(deviceType)) {
                LogUtil.trace(TAG, "readDeviceInfo: end");
                return true;
            }
            SystemClock.sleep(100);
            LogUtil.debug(TAG, "Wait for get deviceId and deviceType");
        }
        return false;
    }

    private boolean requestApik() {
        LogUtil.trace(TAG, "requestApik start");
        boolean bRet = false;

        HashMap<String, String> argIDeviceAuth = new HashMap<>();
        String ascField = "HMAC_KEY_PLACEHOLDER";
        String pk = "AUTH_SALT_PLACEHOLDER";
        // The signature ac is the HMAC-MD5, keyed by ascField, of pk followed by the id and type;
        // it is sent with them as did, dt and ac.
        String string = pk + deviceId + deviceType;
        String ac = HMacMD5.getHmacMd5Str(ascField, string);

        argIDeviceAuth.put("did", deviceId);
        argIDeviceAuth.put("dt", deviceType);
        argIDeviceAuth.put("ac", ac);

        String url = HttpUrl.getUrl(1);
        SyncHttpMannager syncHttp = new SyncHttpMannager();
        // A null result leaves the auth status untouched, so doAuth keeps retrying.
        JSONObject authResult = syncHttp.doSyncGetJson(url, argIDeviceAuth);

        if (authResult == null) {
            LogUtil.info(TAG, "requestApik: authResult is null!");
            apik = null;
        } else {
            try {
                String paraInfo;
                LogUtil.trace(TAG, "requestApik: authResult s = " + authResult.optString("s"));
                // s is T on success with the key in k, and F on rejection with a message in c. Any
                // other value, an empty key or a JSON error returns false without changing the
                // status, so the request is retried.
                if ("T".equals(authResult.getString("s"))) {
                    apik = authResult.getString("k");

                    if (!StrUtil.isNullOrEmpty(apik)) {
                        saveAuthArgs();
                        bRet = true;
                    } else {
                        apik = null;
                    }
                } else if ("F".equals(authResult.getString("s"))) {
                    paraInfo = authResult.getString("c");
                    LogUtil.info(TAG, "error msg:" + paraInfo);
                    apik = null;
                    // Publishing AUTH_FAIL here is what stops doAuth's retry loop and makes run
                    // park instead of retrying.
                    AuthUtil.setApik(apik);
                    AuthUtil.setAuthStatus(AuthUtil.AUTH_FAIL);
                } else {
                    apik = null;
                }
            } catch (JSONException e) {
                apik = null;
                LogUtil.error(TAG, "requestApik: JSONException authResult = " + authResult.toString());
            }
        }

        return bRet;
    }

    private boolean doAuth() {
        LogUtil.trace(TAG, "doAuth: start");

        // Reloaded each pass so the comparisons below see what earlier passes saved.
        readAuthArgs();

        boolean ret;
        ret = readDeviceInfo();
        if (!ret) {
            return false;
        } else {
            // Saved before the network check so a newly attached dongle is recorded even while
            // offline.
            if (!StrUtil.equalAndNotNull(preDeviceId, deviceId)) {
                saveDeviceParams(); // device changed, so save it
            }
            if (!NetUtil.isNetworkOk(context)) {
                return false;
            }
            // Same id and type with a stored non-empty key: reuse it without contacting the
            // server.
            if (StrUtil.equalAndNotNull(preDeviceId, deviceId)
                    && StrUtil.equalAndNotNull(preDeviceType, deviceType)) {
                apik = preApik;
                if (!StrUtil.isNullOrEmpty(apik)) {
                    LogUtil.trace(TAG, "doAuth: the same dongle,no need auth again");
                    LogUtil.trace(TAG, "doAuth: end");
                    return true; // Only for one times usb dev to request Auth
                }
            }
        }

        // Retries once a second. It ends with true on a key, and with false on server rejection,
        // interruption, any other exception, or loss of network or dongle.
        while (bothNetAndDeviceOk()) {
            try {
                ret = requestApik();
                if (ret) {
                    LogUtil.trace(TAG, "doAuth: end");
                    return true;
                }
                if (!ret && AuthUtil.getAuthStatus() == AuthUtil.AUTH_FAIL) {
                    return false;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtil.error(TAG, "doAuth InterruptedException");
                return false;
            } catch (Exception e) {
                LogUtil.error(TAG, "doAuth Exception");
                return false;
            }
        }

        return false;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (objectWait) {
                    if (bWait) {
                        LogUtil.trace(TAG, "run to wait...");
                        objectWait.wait();
                        LogUtil.trace(TAG, "run out wait");
                    }
                    // Cleared under the lock after waking, so only wake requests made from now on
                    // keep the thread running after this pass.
                    bWakeRequested = false;
                }
                // Reset at the start of every pass so AuthUtil.getApikWait callers keep polling
                // until the pass ends in AUTH_OK or AUTH_FAIL; it also drops a rejection left by
                // an earlier pass.
                AuthUtil.setAuthStatus(AuthUtil.AUTH_NONE);
                if (CamUsb.isAttached()) {
                    bAuthOk = doAuth();
                    if (bAuthOk) {
                        AuthUtil.setApik(apik);
                        AuthUtil.setAuthStatus(AuthUtil.AUTH_OK);
                        LogUtil.trace(TAG, "run AUTH_OK");
                        // Parks unless a wake request arrived during doAuth, in which case the
                        // next loop pass runs at once.
                        park();
                    } else if (!bAuthOk && AuthUtil.getAuthStatus() == AuthUtil.AUTH_FAIL) {
                        park();
                    } else {
                        // Network loss or a retryable server failure: stay awake and repeat the
                        // whole pass after one second.
                        bWait = false;
                        Thread.sleep(1000);
                    }
                } else {
                    // No dongle attached: check again each second until one appears.
                    bWait = false;
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil.error(TAG, "run InterruptedException");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(TAG, "run Exception");
            }
        }
    }
}
