/*
 * Runs push delivery over a SIP account. It waits for an apik and the native library, fetches SIP
 * server details, registers one account through the pjsua2 wrapper, and turns incoming SIP instant
 * messages into JavaScript calls on a push WebView. Control passes from
 * iCastPushAndroidStartPushService to GetApikThread, then through sipRegisterHandler to
 * registerSipService and RegisterSipThread, which registers and then blocks until interrupt() asks
 * it to re-register or release the library. Library callbacks repackage their data as Messages for
 * sipCallbackStateHandler, so flag changes and WebView calls run on the Looper thread that built
 * the singleton. Shared flags and two error counters drive retries, with a 500 ms delay that grows
 * to five minutes after more than three failures.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.html5.interactive.WebViewContainer;
import com.vellatro.tools.pjsua2.MyAccount;
import com.vellatro.tools.pjsua2.MyBuddy;
import com.vellatro.tools.pjsua2.MyCall;
import com.vellatro.tools.pjsua2.PushSIPCallbackInterface;
import com.vellatro.tools.pjsua2.RongheSIPApp;
import com.vellatro.tools.push.data.bean.GetSipInfo;
import com.vellatro.tools.push.data.bean.SipInfoBean;

import java.util.ArrayList;
import java.util.Date;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnTransportStateParam;
import org.pjsip.pjsua2.SipMediaType;
import org.pjsip.pjsua2.SipMultipartPart;
import org.pjsip.pjsua2.SipMultipartPartVector;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjsip_status_code;

public class SipUtil implements PushSIPCallbackInterface {
    private static final String TAG = SipUtil.class.getSimpleName();
    public static final String web = "http://gateway.example/";

    /**
     * 注册sip失败错误上限
     */
    private static final int ERROR_COUNT = 3;

    /**
     * 默认重试获取注册sip信息的时间间隔
     */
    private static final long ERROR_DEFAULT_TIMEOUT = 500L;

    /**
     * 重试获取注册sip信息时出现错误大于3次的时间间隔
     */
    private static final long ERROR_COUNT_TIMEOUT = 5 * 60 * 1000;

    /**
     * Single shared instance; releaseSipLibrary sets it back to null, so the next getInstance
     * builds a fresh object with new handlers, an empty buffer and no library wrapper.
     */
    private static SipUtil sipUtil = null;
    private Context mContext = null;
    private RongheSIPApp rongheSIPApp = null;
    /**
     * True only after a 2xx registration result; when it is set, iCastPushAndroidStartPushService
     * skips starting the apik poller.
     */
    private boolean isRegister = false;
    /**
     * While true, RegisterSipThread stays in its retry loop after each interrupt. It is set on a
     * registration failure or on fresh sip info, and cleared on success and by the destroy call;
     * clearing it is what lets the thread fall through to releasing the library.
     */
    private boolean isRetryRegister = false;
    /**
     * Becomes true once the boot-schedule broadcast has gone out, after which registration
     * successes, failed fetches and the apik poller stop scheduling it.
     */
    private boolean isShowBootpage = false;
    /**
     * Incremented by every createSipAccount call and reset on a successful registration or in
     * stopAllThread, so it counts attempts since the last success and picks the retry delay.
     */
    private int registerErrorCount = 0;
    /**
     * Failed sip-info fetches; reset only in stopAllThread, so once it passes three every later
     * failed fetch waits five minutes.
     */
    private int getSipInfoErrorCount = 0;
    /**
     * Set by the destroy call so that a sip-info response arriving afterwards is dropped.
     */
    private boolean isExitApplication = false;

    private LiveAppInfo liveAppInfo = null;
    private GetApikThread getApikThread = null;
    private RegisterSipThread registerSipThread = null;
    /**
     * Guards the start call against a second start while one is in flight; cleared when a
     * registration result arrives, when fetching sip info fails, and on destroy.
     */
    private boolean isOperationSip = false;
    /**
     * Bodies of offline (msilo=yes) messages, collected until the boot-schedule broadcast sends
     * them and empties the list.
     */
    private ArrayList<String> allBodyList = null;

    /**
     * Keeps the context for broadcasts and builds the LiveAppInfo that supplies the apik.
     */
    private SipUtil(Context context) {
        mContext = context;
        liveAppInfo = new LiveAppInfo(mContext);
        if (allBodyList == null) {
            allBodyList = new ArrayList<String>();
        } else {
            allBodyList.clear();
        }
    }

    /**
     * 返回SipUtil的单例对象
     *
     * @param context
     * @return SipUtil
     */
    public static SipUtil getInstance(Context context) {
        // The context passed on the first call is the one kept; later calls get the same object
        // whatever context they pass, until releaseSipLibrary clears it.
        if (sipUtil == null) {
            sipUtil = new SipUtil(context);
        }
        return sipUtil;
    }

    /**
     * 开启推送服务
     */
    public void iCastPushAndroidStartPushService() {
        LogUtil.debug(TAG, "Start push service ~~~" + " isOperationSip = " + isOperationSip + " ~ isRegister = " + isRegister);
        // With the guard set, the call only logs; with isRegister already true, it sets the guard
        // but starts no thread.
        if (!isOperationSip) {
            isOperationSip = true;
            isExitApplication = false;
            if (!isRegister) {
                // Any earlier poller is told to stop before a new one starts, so only the newest
                // thread posts HANDLER_REGISTER_SIP.
                if (getApikThread != null) {
                    getApikThread.isRunnable = false;
                    getApikThread = null;
                }
                getApikThread = new GetApikThread();
                getApikThread.start();
            }
        }
    }

    /**
     * 注册sip账号
     */
    private void registerSipService() {
        LogUtil.debug(TAG, "registerSipService ~~~");
        // The fetch is asynchronous; the callback gets the apik used for the request and the
        // server details, and a null bean is handled as a failed fetch.
        new GetSipInfo().iCastPushGetSipInfo(liveAppInfo.getApik(), new GetSipInfo.IGetSipInfoCallBack() {
            @Override
            public void setSipInfo(String apik, SipInfoBean sipInfoBean) {
                LogUtil.debug(TAG, "get sip info ~ sipInfoBean = " + sipInfoBean + " ~ isExitApplication = " + isExitApplication);
                if (!isExitApplication) {
                    if (sipInfoBean != null) {
                        LogUtil.debug(TAG, "get sip info is account = " + sipInfoBean.getSipa() + " ~ sip_domain = " + sipInfoBean.getSipd()
                                + " ~ sip_port = " + sipInfoBean.getDport() + " ~ proxy_domain = " + sipInfoBean.getSipp() + " ~ proxy_port = "
                                + sipInfoBean.getPport() + " ~ local_port = " + sipInfoBean.getLport() + " ~ transport = " + sipInfoBean.getTransport()
                                + " ~ time = " + sipInfoBean.getTime());
                        // The listen port falls back to 8060 when lport is missing or not a
                        // number, and the parse error is swallowed.
                        int listenPort = 8060;
                        try {
                            listenPort = Integer.parseInt(sipInfoBean.getLport());
                        } catch (Exception e) {
                        }
                        // An existing thread is blocked in wait(); giving it the new bean and
                        // interrupting it makes it re-register through retryRegisterSip instead of
                        // starting a second thread.
                        if (registerSipThread != null) {
                            LogUtil.debug(TAG, "isRetryRegister = " + isRetryRegister + " ~ registerSipThread.getSipCurrentState() = " + registerSipThread.getSipCurrentState());
                            if (isRetryRegister && (registerSipThread.getSipCurrentState() == RegisterSipThread.SIP_STATE_RETRY_REGISTER ||
                                    registerSipThread.getSipCurrentState() == RegisterSipThread.SIP_STATE_REGISTER)) {
                                LogUtil.debug(TAG, "Restart sip thread ~~~");
                                registerSipThread.setSipInfoBean(sipInfoBean);
                                registerSipThread.interrupt();
                            } else {
                                LogUtil.debug(TAG, "Restart sip thread2 ~~~");
                                // Setting the flag before the interrupt keeps the woken thread in
                                // its retry loop rather than letting it release the library.
                                isRetryRegister = true;
                                registerSipThread.setSipInfoBean(sipInfoBean);
                                registerSipThread.interrupt();
                            }
                        } else {
                            LogUtil.debug(TAG, "Start sip thread ~~~");
                            // Port and apik are fixed for this thread's lifetime; later sip info
                            // only replaces the bean.
                            registerSipThread = new RegisterSipThread(listenPort, apik);
                            registerSipThread.setSipInfoBean(sipInfoBean);
                            registerSipThread.start();
                        }
                    } else {
                        LogUtil.debug(TAG, "Get sip info failed, retry... ~~~ getSipInfoErrorCount = " + getSipInfoErrorCount + " ~ isShowBootpage = " + isShowBootpage);
                        // Clearing the guard lets the delayed HANDLER_BEGIN_GET_SIP_INFO_FAILED
                        // message restart the whole flow through the start call.
                        isOperationSip = false;
                        getSipInfoErrorCount++;
                        // Failures 1, 2 and 3 retry after 500 ms; the fourth and every later one
                        // waits 300000 ms, five minutes.
                        if (getSipInfoErrorCount <= ERROR_COUNT) {
                            sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_BEGIN_GET_SIP_INFO_FAILED, ERROR_DEFAULT_TIMEOUT);
                        } else {
                            sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_BEGIN_GET_SIP_INFO_FAILED, ERROR_COUNT_TIMEOUT);
                        }
                        // A failed fetch still leads to the boot-schedule broadcast; removing any
                        // pending copy first restarts the two-second delay instead of queuing a
                        // second broadcast.
                        if (!isShowBootpage) {
                            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH);
                            sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH, 2000);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化sip账号
     *
     * @param port
     */
    private void initSip(int port, String transport) {
        // The first call builds the wrapper on the given port and transport and registers this
        // object for callbacks. Later calls reuse the existing wrapper with its original port and
        // transport, and only turn registration back on for the first account.
        if (rongheSIPApp == null) {
            rongheSIPApp = new RongheSIPApp(port, transport);
            rongheSIPApp.init(this);
        } else {
            try {
                setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
                // If re-enabling registration throws, the whole sip-info fetch and registration is
                // tried again after 500 ms.
                sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP, ERROR_DEFAULT_TIMEOUT);
            }
        }
    }

    /**
     * 创建或重新配置注册的sip账号
     */
    private void createSipAccount(String sipAccoount, String sipPassword, String sipDemain, String sipDemainPort, String sipProxy,
                                  String sipProxyPort, String transport, int time) {
        // Counted before the outcome is known; a successful REG_STATE resets it, so after three
        // failed attempts the next failure sees 4 and backs off for five minutes.
        registerErrorCount++;
        LogUtil.debug(TAG, "createSipAccount: rongheSIPApp.getAccountList().size() = " + rongheSIPApp.getAccountList().size());
        AccountConfig accCfg;
        // With no account yet, a new one is added; otherwise the first account's config is edited
        // in place and applied with modifyAcc.
        if (rongheSIPApp.getAccountList().size() == 0) {
            accCfg = new AccountConfig();
            accCfg.setIdUri("sip:" + sipAccoount + "@" + sipDemain + ";transport=" + transport);
            accCfg.getRegConfig().setRegistrarUri("sip:" + sipDemain + ":" + sipDemainPort + ";transport=" + transport);
            // The server's time becomes the registration expiry in seconds. Failed registrations
            // are retried every 20 s, the first retry after 1 s, and a refresh is sent 60 s before
            // expiry.
            accCfg.getRegConfig().setTimeoutSec(time);
            accCfg.getRegConfig().setRetryIntervalSec(20);
            accCfg.getRegConfig().setDelayBeforeRefreshSec(20 * 3);
            accCfg.getRegConfig().setFirstRetryIntervalSec(1);
            // Digest credential for any realm ("*"); RegisterSipThread passes the apik as the
            // password.
            accCfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", sipAccoount, 0, sipPassword));
            accCfg.getRegConfig().setProxyUse(3);
            StringVector stringVector = new StringVector();
            // The outbound proxy is the configured proxy only when both its host and port are
            // non-empty; otherwise the registrar address is used as the proxy.
            if (sipProxy != null && sipProxy.length() > 0 && sipProxyPort != null && sipProxyPort.length() > 0) {
                stringVector.add("sip:" + sipProxy + ":" + sipProxyPort + ";transport=" + transport);
            } else {
                stringVector.add("sip:" + sipDemain + ":" + sipDemainPort + ";transport=" + transport);
            }
            accCfg.getSipConfig().setProxies(stringVector);
            accCfg.getNatConfig().setIceEnabled(true);
            // Registration is sent as soon as addAcc adds the account; its outcome arrives later
            // in notifyRegState.
            accCfg.getRegConfig().setRegisterOnAdd(true);
            rongheSIPApp.addAcc(accCfg);
        } else {
            MyAccount acc = rongheSIPApp.getAccountList().get(0);
            accCfg = acc.cfg;
            accCfg.setIdUri("sip:" + sipAccoount + "@" + sipDemain + ";transport=" + transport);
            accCfg.getRegConfig().setRegistrarUri("sip:" + sipDemain + ":" + sipDemainPort + ";transport=" + transport);
            accCfg.getRegConfig().setTimeoutSec(time);
            accCfg.getRegConfig().setRetryIntervalSec(20);
            accCfg.getRegConfig().setDelayBeforeRefreshSec(20 * 3);
            accCfg.getRegConfig().setFirstRetryIntervalSec(1);
            // Old credentials are cleared first so that repeated re-configuration does not pile up
            // entries in the credential list.
            accCfg.getSipConfig().getAuthCreds().clear();
            accCfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", sipAccoount, 0, sipPassword));
            accCfg.getRegConfig().setProxyUse(3);
            StringVector stringVector = new StringVector();
            if (sipProxy != null && sipProxy.length() > 0 && sipProxyPort != null && sipProxyPort.length() > 0) {
                stringVector.add("sip:" + sipProxy + ":" + sipProxyPort + ";transport=" + transport);
            } else {
                stringVector.add("sip:" + sipDemain + ":" + sipDemainPort + ";transport=" + transport);
            }
            accCfg.getSipConfig().setProxies(stringVector);
            accCfg.getNatConfig().setIceEnabled(true);
            accCfg.getRegConfig().setRegisterOnAdd(true);
            // Applies the edited config to the live account; the registration result again comes
            // back through notifyRegState.
            rongheSIPApp.modifyAcc(acc, accCfg);
        }
    }

    /**
     * 释放Sip库资源
     */
    private void releaseSipLibrary() {
        // Deletes and removes the first account, shuts the library down with deinit, then drops
        // the singleton, wrapper and thread references, so a later getInstance starts over from
        // nothing.
        LogUtil.debug(TAG, "releaseSipLibrary ~~~");
        if (rongheSIPApp != null) {
            if (rongheSIPApp.getAccountList().size() > 0) {
                MyAccount acc = rongheSIPApp.getAccountList().get(0);
                if (acc != null) {
                    acc.delete();
                    rongheSIPApp.delAcc(acc);
                }
            }
            rongheSIPApp.deinit();
        }
        sipUtil = null;
        rongheSIPApp = null;
        registerSipThread = null;
    }

    /**
     * 取消或重新注册SIP账号
     *
     * @param is ture 重新注册, false 取消注册
     * @throws Exception
     */
    private void setRegistration(boolean is) throws Exception {
        // Does nothing before an account exists. Otherwise true re-registers and false
        // unregisters; the result comes back through notifyRegState, where expiration 0 is handled
        // as an unregister.
        if (rongheSIPApp.getAccountList().size() != 0) {
            MyAccount acc = rongheSIPApp.getAccountList().get(0);
            acc.setRegistration(is);
        }
    }

    /**
     * 停止所有执行的异步线程
     */
    private void stopAllThread() {
        // Stops the apik poller, drops every pending register-flow message and zeroes both
        // counters, so the next start uses the 500 ms delay again. RegisterSipThread is left to
        // its caller to interrupt.
        if (getApikThread != null) {
            getApikThread.isRunnable = false;
            getApikThread = null;
        }
        if (sipRegisterHandler != null) {
            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_BEGIN_GET_SIP_INFO_FAILED);
            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP);
            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH);
        }
        registerErrorCount = 0;
        getSipInfoErrorCount = 0;
    }

    /**
     * 释放推送服务相关资源
     */
    public void iCastPushAndroidDestoryPushSystem() {
        LogUtil.debug(TAG, "iCastPushAndroidDestoryPushSystem ~~~");
        // isRetryRegister is cleared before the interrupt, so the woken RegisterSipThread leaves
        // its retry loop and releases the library instead of re-registering.
        isExitApplication = true;
        isOperationSip = false;
        isShowBootpage = false;
        isRetryRegister = false;
        if (registerSipThread != null) {
            registerSipThread.interrupt();
        }
        stopAllThread();
    }

    /**
     * Codes that the library callbacks post to sipCallbackStateHandler; only REG_STATE and
     * INSTANT_MESSAGE lead to any action.
     */
    public class HANDLER_SIP_CALLBACK {
        public static final int INCOMING_CALL = 1;
        public static final int CALL_STATE = 2;
        public static final int REG_STATE = 3;
        public static final int BUDDY_STATE = 4;
        public static final int INSTANT_MESSAGE = 5;
        public static final int TRANSPORT_STATE = 6;
    }

    /**
     * Codes for sipRegisterHandler: register, restart after a failed fetch, and send the
     * boot-schedule broadcast.
     */
    private class HANDLER_SIP_REGISTER_STATE {
        private static final int HANDLER_REGISTER_SIP = 0;
        private static final int HANDLER_BEGIN_GET_SIP_INFO_FAILED = 1;
        private static final int HANDLER_GET_OFFLINE_MESSAGE_FINISH = 2;
    }

    /**
     * Bound to the Looper of the thread that constructed SipUtil, the same one as
     * sipCallbackStateHandler, so retry steps and callback handling never run at the same time.
     */
    @SuppressLint("HandlerLeak")
    private Handler sipRegisterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fetch sip info and register; posted by GetApikThread once the apik is ready, and
                // as a delayed retry.
                case HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP:
                    registerSipService();
                    break;
                case HANDLER_SIP_REGISTER_STATE.HANDLER_BEGIN_GET_SIP_INFO_FAILED:
                    // Restarts from the apik wait; the guard must be cleared first or the start
                    // call would return at once.
                    isOperationSip = false;
                    iCastPushAndroidStartPushService();
                    break;
                case HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH:
                    // Sends every buffered offline body in one broadcast, empties the buffer and
                    // marks the boot page shown, which stops later scheduling of this message.
                    Intent userBootIntent = new Intent("smit.intent.action.BOOT_SCHEDULE");
                    userBootIntent.putStringArrayListExtra("body", allBodyList);
                    mContext.sendBroadcast(userBootIntent);
                    if (allBodyList != null) {
                        allBodyList.clear();
                    }
                    isShowBootpage = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts on what the library callbacks posted: it updates registration flags, schedules retries
     * and forwards instant messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler sipCallbackStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SipUtil.HANDLER_SIP_CALLBACK.INCOMING_CALL:
                    break;
                case SipUtil.HANDLER_SIP_CALLBACK.CALL_STATE:
                    break;
                case SipUtil.HANDLER_SIP_CALLBACK.REG_STATE:
                    // arg1 holds the status class, so 2 means success; an expiration of 0 is taken
                    // as the result of an unregister.
                    int regStateStatus = msg.arg1;
                    int regStateExpiration = msg.arg2;
                    pjsip_status_code code = (pjsip_status_code) msg.obj;
                    if (regStateExpiration == 0) {
                        if (regStateStatus == 2) {
                            LogUtil.debug(TAG, "Unregister success ~~~");
                            isRegister = false;
                        } else {
                            LogUtil.debug(TAG, "Unregister failed, because " + code + " ~~~");
                            isRegister = false;
                        }
                        // Waking the thread makes it re-register with its current bean if
                        // isRetryRegister is set; otherwise it releases the library.
                        if (registerSipThread != null) {
                            registerSipThread.interrupt();
                        }
                    } else {
                        // Any registration result, success or failure, ends the current attempt so
                        // that a later start call can run.
                        isOperationSip = false;
                        if (regStateStatus == 2) {
                            LogUtil.debug(TAG, "Register success ~~~ " + System.currentTimeMillis());
                            // The first success schedules the boot-schedule broadcast two seconds
                            // later, giving offline messages that arrive right after registration
                            // time to be buffered.
                            if (!isShowBootpage) {
                                sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH);
                                sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH, 2000);
                            }
                            isRegister = true;
                            isRetryRegister = false;
                            registerErrorCount = 0;
                        } else {
                            LogUtil.debug(TAG, "Register failed, because " + code);
                            isRegister = false;
                            isRetryRegister = true;
                            // Only 401, 407 and PJSIP_SC_OTHER trigger a fresh sip-info fetch and
                            // re-registration here; other failures are left to the account's own
                            // retry settings.
                            if (pjsip_status_code.PJSIP_SC_UNAUTHORIZED == code || pjsip_status_code.PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED == code || pjsip_status_code.PJSIP_SC_OTHER == code) {
                                if (registerErrorCount <= ERROR_COUNT) {
                                    sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP, ERROR_DEFAULT_TIMEOUT);
                                } else {
                                    sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP, ERROR_COUNT_TIMEOUT);
                                }
                            }
                        }
                    }
                    break;
                case SipUtil.HANDLER_SIP_CALLBACK.BUDDY_STATE:
                    break;
                case SipUtil.HANDLER_SIP_CALLBACK.INSTANT_MESSAGE:
                    // Fields packed by notifyInstantMessage; body is the trimmed content of the
                    // last content part.
                    Bundle bundle = msg.getData();
                    String msg_from = bundle.getString("from");
                    String msg_msilo = bundle.getString("msilo");
                    long msg_sipServerDate = bundle.getLong("sipServerDate");
                    String msg_deadLine = bundle.getString("deadLine");
                    String msg_nickName = bundle.getString("nickName");
                    String msg_mime = bundle.getString("mime");
                    String msg_body = bundle.getString("body");
                    LogUtil.debug(TAG, "Receive the message, to the HTML processing. ~~~ body0 " + msg_body);
                    // Copy kept for the boot broadcast. CRLF, then LF, then single backslashes
                    // become percent-encoded sequences, and an encoded ]]> is restored. CRLF goes
                    // before LF so that a CRLF ending becomes one escape and not a stray CR.
                    msg_body = msg_body.replaceAll("\r\n", "%5cr%5cn").replaceAll("\n", "%5cn").replaceAll("\\\\", "%5c").replaceAll("]]%3e", "]]>");
                    // Only msilo=yes messages are buffered. Each one pushes the broadcast back
                    // another two seconds, so the broadcast fires after two quiet seconds.
                    if (msg_msilo != null) {
                        if (msg_msilo.equals("yes")) {
                            allBodyList.add(msg_body);
                            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH);
                            sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH, 2000);
                        }
                    }
                    LogUtil.debug(TAG, "Receive the message, to the HTML processing. ~~~ body " + msg_body);
                    // The WebView gets the raw body again, not the percent-encoded copy, with only
                    // ]]%3e restored and the result escaped for a JavaScript string literal.
                    msg_body = escapeJsString(bundle.getString("body").replaceAll("]]%3e", "]]>"));
                    // the push page is released with the web container
                    if (WebViewContainer.getPushParseWebView() != null) {
                        // Every string argument goes through escapeJsString, so quotes and line
                        // breaks arrive as escapes inside the single-quoted literals;
                        // sipServerDate is a long and is inserted as digits.
                        WebViewContainer.getPushParseWebView().loadUrl("javascript:iCastPushJavaScriptAnalyzeMsg('" + escapeJsString(msg_from) + "', '" + escapeJsString(msg_msilo) + "', '" + msg_sipServerDate + "', '" + escapeJsString(msg_deadLine) + "', '" + escapeJsString(msg_nickName) + "', '" + escapeJsString(msg_mime) + "', '" + msg_body + "')");
                    }
                    break;
                case SipUtil.HANDLER_SIP_CALLBACK.TRANSPORT_STATE:
                    break;
                default:
                    break;
            }
        }
    };

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || " .:@/_-=;,".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Polls every 10 ms until LiveAppInfo has a non-empty apik and AppData.bLibLoaded is set, then
     * posts HANDLER_REGISTER_SIP once; clearing isRunnable from outside ends it without posting.
     */
    private class GetApikThread extends Thread {
        private boolean isRunnable = true;

        @Override
        public void run() {
            super.run();
            LogUtil.debug(TAG, "Start get apik ~~~");
            int getApikCount = 0;
            boolean isApikReady = false;
            while (isRunnable) {
                if (liveAppInfo.getApik() != null && !liveAppInfo.getApik().equals("") && AppData.bLibLoaded) {
                    isApikReady = true;
                    isRunnable = false;
                    break;
                } else {
                    getApikCount++;
                    // After exactly 100 failed polls, about one second of sleeping, the
                    // boot-schedule broadcast is scheduled so it does not wait on a slow apik;
                    // polling then continues.
                    if (getApikCount == 100) {
                        if (!isShowBootpage) {
                            sipRegisterHandler.removeMessages(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH);
                            sipRegisterHandler.sendEmptyMessageDelayed(HANDLER_SIP_REGISTER_STATE.HANDLER_GET_OFFLINE_MESSAGE_FINISH, 2000);
                        }
                    }
                }
                // An interrupt during the sleep is only printed; the loop keeps polling until
                // isRunnable is cleared.
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.debug(TAG, "get apik ~ get apik count " + getApikCount);
            if (isApikReady) {
                sipRegisterHandler.sendEmptyMessage(HANDLER_SIP_REGISTER_STATE.HANDLER_REGISTER_SIP);
            }
        }

    }

    /**
     * 客户端重新注册sip时让该线程唤醒去重新注册或注销，避免连续的注册
     */
    private class RegisterSipThread extends Thread {
        /**
         * States read by registerSipService: INIT until the first registration is sent, REGISTER
         * after it, RETRY_REGISTER after each re-registration, and RELEASE after teardown.
         */
        private static final int SIP_STATE_INIT = 0;
        private static final int SIP_STATE_REGISTER = 1;
        private static final int SIP_STATE_RETRY_REGISTER = 2;
        private static final int SIP_STATE_UNREGISTER = 3;
        private static final int SIP_STATE_RELEASE = 4;
        private int listenPort = 8060;
        private String apik = "";
        /**
         * Replaced through setSipInfoBean before each interrupt; the next retryRegisterSip reads
         * the latest value.
         */
        private SipInfoBean sipInfoBean = null;
        private int sipCurrentState = SIP_STATE_INIT;

        public RegisterSipThread(int listenPort, String apik) {
            this.listenPort = listenPort;
            this.apik = apik;
        }

        public void setSipInfoBean(SipInfoBean sipInfoBean) {
            this.sipInfoBean = sipInfoBean;
        }

        /**
         * Wake-ups come only through interrupt(): wait() throws InterruptedException, which lands
         * in the catch. In the loop, an interrupt skips the back-off and retries at once, while
         * any other exception sleeps first. When isRetryRegister is false, the loop ends and the
         * library is released.
         */
        @Override
        public void run() {
            super.run();
            try {
                registerSip(this, listenPort, apik, sipInfoBean);
            } catch (Exception e) {
                LogUtil.debug(TAG, "notify sip thread ~~~");
                while (isRetryRegister) {
                    try {
                        retryRegisterSip(this, listenPort, apik, sipInfoBean);
                    } catch (Exception e1) {
                        if (!(e1 instanceof InterruptedException)) {
                            try {
                                sleep(registerErrorCount <= ERROR_COUNT ? ERROR_DEFAULT_TIMEOUT : ERROR_COUNT_TIMEOUT);
                            } catch (InterruptedException e2) {
                            }
                        }
                    }
                }
                releaseSip();
            }
        }

        /**
         * Holds the thread's own monitor so that wait() is allowed. It initialises the library on
         * listenPort, configures and registers the account, then blocks until interrupted.
         */
        private void registerSip(RegisterSipThread registerSipThread, int listenPort, String apik, SipInfoBean sipInfoBean) throws Exception {
            synchronized (this) {
                LogUtil.debug(TAG, "init sip config ~~~");
                sipUtil.initSip(listenPort, sipInfoBean.getTransport());
                LogUtil.debug(TAG, "config sip account and register ~~~");
                sipUtil.createSipAccount(sipInfoBean.getSipa(), apik, sipInfoBean.getSipd(), sipInfoBean.getDport(), sipInfoBean.getSipp(), sipInfoBean.getPport(), sipInfoBean.getTransport(), sipInfoBean.getTime());
                registerSipThread.sipCurrentState = SIP_STATE_REGISTER;
                LogUtil.debug(TAG, "wait sip thread re-register or unregister1 ~~~");
                this.wait();
            }
        }

        /**
         * Same as registerSip without library initialisation: it reconfigures the existing account
         * from the latest bean and blocks again.
         */
        private void retryRegisterSip(RegisterSipThread registerSipThread, int listenPort, String apik, SipInfoBean sipInfoBean) throws Exception {
            synchronized (this) {
                LogUtil.debug(TAG, "re-config sip account and register ~~~");
                sipUtil.createSipAccount(sipInfoBean.getSipa(), apik, sipInfoBean.getSipd(), sipInfoBean.getDport(), sipInfoBean.getSipp(), sipInfoBean.getPport(), sipInfoBean.getTransport(), sipInfoBean.getTime());
                registerSipThread.sipCurrentState = SIP_STATE_RETRY_REGISTER;
                LogUtil.debug(TAG, "wait sip thread re-register or unregister2 ~~~");
                this.wait();
            }
        }

        @SuppressWarnings("unused")
        private void unregisterSip(RegisterSipThread registerSipThread) throws Exception {
            synchronized (this) {
                LogUtil.debug(TAG, "unregister account ~~~");
                isRegister = false;
                isRetryRegister = false;
                setRegistration(false);
                registerSipThread.sipCurrentState = SIP_STATE_UNREGISTER;
                LogUtil.debug(TAG, "wait sip thread release sip  ~~~");
                this.wait();
            }
        }

        /**
         * Runs on this thread once it leaves the retry loop, tearing down the library and the
         * singleton.
         */
        private void releaseSip() {
            LogUtil.debug(TAG, "release sip ~~~");
            sipUtil.releaseSipLibrary();
            if (registerSipThread != null) {
                registerSipThread.sipCurrentState = SIP_STATE_RELEASE;
            }
        }

        /**
         * Read by the sip-info callback to choose how to wake the thread.
         */
        public int getSipCurrentState() {
            return sipCurrentState;
        }
    }

    /**
     * Called by the SIP library; the data is forwarded to sipCallbackStateHandler. arg1 is found
     * by integer division, for example 401 / 100 = 4 and 200 / 100 = 2.
     */
    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        LogUtil.debug(TAG, "callback: notifyRegState ~~~ code = " + code);
        Message message = new Message();
        message.what = SipUtil.HANDLER_SIP_CALLBACK.REG_STATE;
        message.arg1 = code.swigValue() / 100;
        message.arg2 = expiration;
        message.obj = code;
        sipCallbackStateHandler.sendMessage(message);
    }

    /**
     * Calls, buddy changes and transport changes are only logged.
     */
    @Override
    public void notifyIncomingCall(MyCall call) {
        LogUtil.debug(TAG, "callback: notifyIncomingCall ~~~");
    }

    @Override
    public void notifyCallState(MyCall call) {
        LogUtil.debug(TAG, "callback: notifyCallState ~~~");
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        LogUtil.debug(TAG, "callback: notifyBuddyState ~~~");
    }

    /**
     * Parses the raw SIP message and its multipart body into plain fields and posts them as an
     * INSTANT_MESSAGE bundle, changing no state itself.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void notifyInstantMessage(OnInstantMessageParam prm) {
        LogUtil.debug(TAG, "callback: notifyInstantMessage ~~~");
        LogUtil.debug(TAG, "callback: Receive the message, is analytical. ~~~");
        SipRxData sipRx = prm.getRdata();
        // Headers are found by splitting the raw message on newlines and matching substrings, so a
        // later matching line overwrites an earlier one.
        String[] sipRxs = sipRx.getWholeMsg().split("\n");
        String msg_from = prm.getFromUri();
        String msg_msilo = "";
        long msg_sipServerDate = 0;
        for (String msg : sipRxs) {
            if (msg.contains("Contact: ")) {
                msg_msilo = "";
                try {
                    int msiloIndex = msg.indexOf("msilo=");
                    if (msiloIndex >= 0) {
                        // Everything after msilo= on the Contact line, trimmed, becomes the flag;
                        // with no such parameter it stays empty and is later reported as no.
                        msg_msilo = msg.substring(msiloIndex + "msilo=".length()).trim();
                    }
                } catch (Exception e) {
                }
            } else if (msg.contains("P-Server-Date: ")) {
                msg_sipServerDate = 0;
                try {
                    String time = msg.substring("P-Server-Date: ".length()).trim();
                    // Parsed by the legacy Date(String) rules. For example, 12:00:00 CST is read
                    // as UTC−6, that is 18:00 UTC, and 14 hours off gives 04:00 UTC. A GMT stamp
                    // is kept as is; other zones and parse errors give 0.
                    Date da = new Date(time);
                    if (time.contains("CST")) {
                        msg_sipServerDate = da.getTime() - 14 * 60 * 60 * 1000;
                    } else if (time.contains("GMT")) {
                        msg_sipServerDate = da.getTime();
                    } else {
                        msg_sipServerDate = 0;
                    }
                } catch (Exception e) {
                }
                // Milliseconds become whole seconds, the unit later passed to JavaScript.
                msg_sipServerDate = msg_sipServerDate / 1000;
            }
        }
        if (msg_msilo != null && msg_msilo.length() <= 0) {
            msg_msilo = "no";
        }
        String msg_deadLine = "";
        String msg_nickName = "";
        String msg_mime = "";
        String msg_body = "";
        // Part 0 is read only for custom headers; each later part overwrites mime and body, so
        // with several content parts the last one wins.
        SipMultipartPartVector partVector = prm.getMultipartParts();
        for (int i = 0; i < partVector.size(); i++) {
            SipMultipartPart part = partVector.get(i);
            SipMediaType type = part.getContentType();
            if (i == 0) {
                String[] msgs = part.getBody().split("\n");
                for (String msg : msgs) {
                    if (msg.contains("P-ICast-Message-Expire: ")) {
                        msg_deadLine = "";
                        try {
                            // The expiry arrives in seconds and is kept as a millisecond string,
                            // so 60 becomes 60000; a non-numeric value leaves it empty.
                            msg_deadLine = ("" + Long.parseLong(msg.substring("P-ICast-Message-Expire: ".length()).trim()) * 1000);
                        } catch (Exception e) {
                        }
                    } else if (msg.contains("P-ICast-WeiXin-NickName: ")) {
                        msg_nickName = "";
                        try {
                            msg_nickName = msg.substring("P-ICast-WeiXin-NickName: ".length()).trim();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                msg_mime = type.getType() + "/" + type.getSubType();
                msg_body = part.getBody();
            }
        }
        // With no content part, the body stays empty; otherwise surrounding whitespace is dropped.
        msg_body = msg_body.trim();
        Message msg = new Message();
        msg.what = SipUtil.HANDLER_SIP_CALLBACK.INSTANT_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putString("from", msg_from);
        bundle.putString("msilo", msg_msilo);
        bundle.putLong("sipServerDate", msg_sipServerDate);
        bundle.putString("deadLine", msg_deadLine);
        bundle.putString("nickName", msg_nickName);
        bundle.putString("mime", msg_mime);
        bundle.putString("body", msg_body);
        msg.setData(bundle);
        // Posted so that buffering and WebView calls happen on the handler's thread, not inside
        // the library callback.
        sipCallbackStateHandler.sendMessage(msg);
        LogUtil.debug(TAG, "callback: Receive the message, parse is complete. ~~~");
    }

    @Override
    public void notifyTransportState(OnTransportStateParam prm) {
        LogUtil.debug(TAG, "callback: notifyTransportState ~~~ TransportState = " + prm.getState());
    }

}
