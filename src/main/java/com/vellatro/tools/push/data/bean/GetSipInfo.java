/*
 * Fetches the SIP configuration for an apik on a worker thread, trying up to three times, and
 * races it against a 20-second timeout thread. Whichever finishes first stops both and posts to
 * the handler. The handler calls the single registered callback with the apik and the shared
 * sipInfoBean, or with "" and null on failure. A new request replaces the callback and marks the
 * previous threads as not running, so their results are dropped. Unlike GetAccessToken, nothing is
 * cached and there is no shared instance.
 */
package com.vellatro.tools.push.data.bean;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.data.IParseSipInfo;
import com.vellatro.tools.push.data.WebServiceManage;
import com.vellatro.tools.push.utils.SipUtil;

/**
 * ClassName: GetSipInfo.java <br/>
 * Description: 获取SIP配置信息。 <br/>
 * 
 */
public class GetSipInfo {

	/**
	 * TAG:日志的TAG。 <br/>
	 */
	private static final String TAG = SipUtil.class.getSimpleName();

	/**
	 * Written by the worker on every attempt, failed or not, and read by the handler on success.
	 */
	private SipInfoBean sipInfoBean = null;

	private GetSipInfoThread getSipInfoThread = null;

	private GetSipInfoTimeoutThread getSipInfoTimeoutThread = null;

	/**
	 * MsgType:handler发送的消息类型。 <br/>
	 */
	private class MsgType {
		private static final int HANDLER_GET_SIP_INFO_SUCCESS = 0;

		private static final int HANDLER_GET_SIP_INFO_FAILED = 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.HANDLER_GET_SIP_INFO_SUCCESS:
				LogUtil.debug(TAG, "get sip info success ~~~");
				// The apik comes from the message bundle, so it names the request that produced
				// sipInfoBean.
				String apik = msg.getData().getString("apik");
				getSipInfoCallBack.setSipInfo(apik, sipInfoBean);
				break;
			case MsgType.HANDLER_GET_SIP_INFO_FAILED:
				LogUtil.debug(TAG, "get sip info failed ~~~");
				getSipInfoCallBack.setSipInfo("", null);
				break;
			}
		}
	};

	/**
	 * GetSipInfoThread:获取SIP配置信息的线程。 <br/>
	 */
	private class GetSipInfoThread extends Thread {

		/**
		 * Cleared when a newer request replaces this thread or when it is interrupted.
		 */
		private boolean isRunning = true;

		private Message msg = null;

		private String apik = null;

		public GetSipInfoThread(String apik) {
			super();
			this.apik = apik;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();
			try {
				LogUtil.debug(TAG, "Start get sip info thread ~~~");
				// 最多尝试3次
				for (int i = 0; i < 3; i++) {
					try {
						if (i > 0) {
							sleep(500);
						}
						sipInfoBean = IParseSipInfo
								.parse(WebServiceManage.get(IParseSipInfo
										.getParams(apik), IParseSipInfo.TAG));
						if (sipInfoBean.getS().equalsIgnoreCase("t")) {
							msg = handler
									.obtainMessage(MsgType.HANDLER_GET_SIP_INFO_SUCCESS);
							Bundle bundle = new Bundle();
							bundle.putString("apik", apik);
							msg.setData(bundle);
							break;
						} else {
							msg = handler
									.obtainMessage(MsgType.HANDLER_GET_SIP_INFO_FAILED);
							if (i == 2) {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// 被中断时不再发送任何消息
						if (e instanceof InterruptedException) {
							isRunning = false;
							msg = null;
							break;
						} else {
							msg = handler
									.obtainMessage(MsgType.HANDLER_GET_SIP_INFO_FAILED);
							if (i == 2) {
								break;
							}
						}
					}
				}
				if (msg != null && isRunning) {
					// Stopping both threads interrupts the timeout thread after clearing its flag,
					// so it sends no second message.
					stopAllGetSipInfoThread();
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * GetSipInfoTimeoutThread:获取超时线程。 <br/>
	 */
	private class GetSipInfoTimeoutThread extends Thread {

		private Message msg = null;

		private boolean isRunning = true;

		/**
		 * timeout:超时时间，单位毫秒。 <br/>
		 */
		private int timeout = 0;

		public GetSipInfoTimeoutThread() {
			super();
			timeout = 20000;
		}

		public GetSipInfoTimeoutThread(int timeout) {
			super();
			this.timeout = timeout;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			LogUtil.debug(TAG, "Start get sip info timeout thread ~~~");
			try {
				sleep(timeout);
				// The flag is false if a newer request replaced this thread, so a stale timeout
				// stays silent.
				if (isRunning) {
					stopAllGetSipInfoThread();
					msg = handler
							.obtainMessage(MsgType.HANDLER_GET_SIP_INFO_FAILED);
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// stopAllGetSipInfoThread clears the flag before interrupting, so this branch
				// sends only when interrupted by something else.
				if (isRunning) {
					handler.sendEmptyMessage(MsgType.HANDLER_GET_SIP_INFO_FAILED);
				}
			}
		}
	}

	/**
	 * IGetSipInfoCallBack:GetSipInfo的回调接口，失败时apik为空字符串且sipInfoBean为null。 <br/>
	 */
	public static interface IGetSipInfoCallBack {
		void setSipInfo(String apik, SipInfoBean sipInfoBean);
	}

	/**
	 * Only one callback is held; each request replaces it.
	 */
	private IGetSipInfoCallBack getSipInfoCallBack = null;

	/**
	 * iCastPushGetSipInfo:获取SipInfo，会替换正在进行的请求。 <br/>
	 */
	public void iCastPushGetSipInfo(String apik,
			IGetSipInfoCallBack getSipInfoCallBack) {
		LogUtil.debug(TAG, "Start get sip info ~~~");
		this.getSipInfoCallBack = getSipInfoCallBack;
		if (getSipInfoThread != null) {
			// The old worker is only marked, not interrupted; it keeps making requests but sends
			// no message.
			getSipInfoThread.isRunning = false;
			getSipInfoThread = new GetSipInfoThread(apik);
			getSipInfoThread.start();
		} else {
			getSipInfoThread = new GetSipInfoThread(apik);
			getSipInfoThread.start();
		}
		if (getSipInfoTimeoutThread != null) {
			// The old timeout thread keeps sleeping and sends nothing when it wakes.
			getSipInfoTimeoutThread.isRunning = false;
			getSipInfoTimeoutThread = new GetSipInfoTimeoutThread();
			getSipInfoTimeoutThread.start();
		} else {
			getSipInfoTimeoutThread = new GetSipInfoTimeoutThread();
			getSipInfoTimeoutThread.start();
		}
	}

	/**
	 * stopAllGetSipInfoThread:停止所有GetSipInfo的线程。 <br/>
	 */
	private void stopAllGetSipInfoThread() {
		try {
			if (getSipInfoThread != null) {
				// The interrupt breaks the worker's pause between attempts. When the worker calls
				// this method itself, the interrupt only sets its own interrupt flag.
				getSipInfoThread.interrupt();
				getSipInfoThread.isRunning = false;
				getSipInfoThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (getSipInfoTimeoutThread != null) {
				// isRunning is cleared before the interrupt so the timeout thread's catch sees
				// false and sends no failure.
				getSipInfoTimeoutThread.isRunning = false;
				getSipInfoTimeoutThread.interrupt();
				getSipInfoTimeoutThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
