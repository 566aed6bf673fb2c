/*
 * A shared single instance hands an access token to every queued callback. Each request appends
 * its callback; if no fetch is running, it starts GetAccessTokenThread and a 20-second
 * GetAccessTokenTimeoutThread. The fetch thread uses an unexpired token from SharedPreferences, or
 * asks the endpoint up to three times when none is cached or a fetch is forced. Whichever thread
 * finishes first stops both and posts to the handler, with the callback count in arg1. The handler
 * delivers the token, stores a network result, and on timeout starts a forced network fetch.
 */
package com.vellatro.tools.push.data.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.html5.interactive.WebViewContainer.IGetAccessTokenCallBack;
import com.vellatro.tools.push.data.IParseAccessToken;
import com.vellatro.tools.push.data.WebServiceManage;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: GetAccessToken.java <br/>
 * Description: 获取AccessToken。<br/>
 */

@SuppressLint("WorldReadableFiles")
public class GetAccessToken {

	/**
	 * TAG:日志的TAG。 <br/>
	 */
	private static final String TAG = "GetAccessToken";

	/**
	 * Created by getInstance; it keeps the Context from the first call.
	 */
	private static GetAccessToken getAccessToken = null;

	private Context mContext = null;

	private AccessTokenBean accessTokenBean = null;

	private GetAccessTokenThread getAccessTokenThread = null;

	private GetAccessTokenTimeoutThread getAccessTokenTimeoutThread = null;

	private IGetAccessTokenCallBack accessTokenCallBack = null;

	/**
	 * Overwritten by every request, so the value current at delivery goes to every callback in the
	 * batch.
	 */
	private boolean isParsePage = false;

	/**
	 * accessTokenCallBacks:等待AccessToken的回调列表。 <br/>
	 */
	private List<IGetAccessTokenCallBack> accessTokenCallBacks = null;

	/**
	 * MsgType:handler发送的消息类型。 <br/>
	 */
	private class MsgType {
		private static final int HANDLER_GET_ACCESS_TOKEN_SUCCESS_LOCAL = 0;

		private static final int HANDLER_GET_ACCESS_TOKEN_SUCCESS_NET = 1;

		private static final int HANDLER_GET_ACCESS_TOKEN_FAILED = 2;
	}

	/**
	 * Built in the instance initializer, so it runs on the looper of the thread that first calls
	 * getInstance; callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IGetAccessTokenCallBack accessTokenCallBack = null;
			switch (msg.what) {
			case MsgType.HANDLER_GET_ACCESS_TOKEN_SUCCESS_LOCAL:
				// arg1为发送消息时的回调数量，之后新加入的回调留待下一次请求
				if (msg.arg1 < accessTokenCallBacks.size()) {
					System.out.println(TAG + ": 1msg.arg1 = " + msg.arg1);
					System.out.println(TAG + ": 1accessTokenCallBacks = "
							+ accessTokenCallBacks.size());
					for (int i = 0; i < msg.arg1; i++) {
						accessTokenCallBack = accessTokenCallBacks.get(i);
						accessTokenCallBack.setAccessToken(msg.obj.toString(),
								isParsePage);
					}
					System.out.println(TAG + ": 2msg.arg1 = " + msg.arg1);
					System.out.println(TAG + ": 2accessTokenCallBacks = "
							+ accessTokenCallBacks.size());
					// Removing from the highest index down keeps the lower indices valid while
					// removing.
					for (int i = msg.arg1 - 1; i >= 0; i--) {
						accessTokenCallBacks.remove(i);
					}
				} else {
					for (IGetAccessTokenCallBack callBack : accessTokenCallBacks) {
						callBack.setAccessToken(msg.obj.toString(), isParsePage);
					}
					accessTokenCallBacks.clear();
				}
				break;
			case MsgType.HANDLER_GET_ACCESS_TOKEN_SUCCESS_NET:
				accessTokenBean = (AccessTokenBean) msg.obj;
				// "ot" is stored as the deadline; getLocalAccessToken reads it with
				// Long.parseLong, so an "ot" kept as raw text makes the cached token count as
				// absent.
				saveAccessToken(accessTokenBean.getAt(), accessTokenBean.getOt());
				if (msg.arg1 < accessTokenCallBacks.size()) {
					for (int i = 0; i < msg.arg1; i++) {
						accessTokenCallBack = accessTokenCallBacks.get(i);
						accessTokenCallBack.setAccessToken(accessTokenBean.getAt(), isParsePage);
					}
					for (int i = msg.arg1 - 1; i >= 0; i--) {
						accessTokenCallBacks.remove(i);
					}
				} else {
					for (IGetAccessTokenCallBack callBack : accessTokenCallBacks) {
						callBack.setAccessToken(accessTokenBean.getAt(), isParsePage);
					}
					accessTokenCallBacks.clear();
				}
				break;
			case MsgType.HANDLER_GET_ACCESS_TOKEN_FAILED:
				// Failure does not call the callbacks; they stay queued for a forced retry unless
				// a fetch is already running.
				if (getAccessTokenThread != null && getAccessTokenThread.isRunning) {
				} else {
					getAccessTokenThread = new GetAccessTokenThread(true);
					getAccessTokenThread.start();
					getAccessTokenTimeoutThread = new GetAccessTokenTimeoutThread();
					getAccessTokenTimeoutThread.start();
				}
				break;
			}
		}
	};

	/**
	 * GetAccessTokenThread:获取AccessToken的线程。 <br/>
	 */
	private class GetAccessTokenThread extends Thread {

		/**
		 * Cleared by stopAllGetAccessTokenThread; a cleared thread still finishes its attempts but
		 * does not send its result.
		 */
		private boolean isRunning = true;

		/**
		 * isConstraintGet:为true时忽略本地缓存，强制从网络获取。 <br/>
		 */
		private boolean isConstraintGet = false;

		private Message msg = null;

		public GetAccessTokenThread(boolean isConstraintGet) {
			super();
			this.isConstraintGet = isConstraintGet;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();
			String accessToken = getLocalAccessToken();
			// An empty local token means it was missing, expired or unreadable.
			if (accessToken.equals("") || isConstraintGet) {
				// 最多尝试3次
				for (int i = 0; i < 3; i++) {
					try {
						if (i > 0) {
							// A 500 ms pause comes before the second and third attempts only.
							sleep(500);
						}
						AccessTokenBean bean = IParseAccessToken
								.parse(WebServiceManage.get(
										IParseAccessToken.getParams(),
										IParseAccessToken.TAG));
						// Only "t", in any case, counts as success; parse always sets a status, so
						// getS is not null here.
						if (bean.getS().equalsIgnoreCase("t")) {
							msg = handler.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_SUCCESS_NET);
							msg.obj = bean;
							break;
						} else {
							msg = handler.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_FAILED);
							if (i == 2) {
								// Stopping both threads here also clears this thread's own
								// isRunning, so the send check after the loop is skipped.
								if (isRunning) stopAllGetAccessTokenThread();
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg = handler.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_FAILED);
						if (i == 2) {
							if (isRunning) stopAllGetAccessTokenThread();
							break;
						}
					}
				}
			} else {
				msg = handler.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_SUCCESS_LOCAL);
				msg.obj = accessToken;
			}
			// If the timeout thread already stopped both threads, isRunning is false and this
			// result is dropped.
			if (msg != null && isRunning) {
				stopAllGetAccessTokenThread();
				// The count is taken after stopAllGetAccessTokenThread has cleared the thread
				// reference.
				msg.arg1 = accessTokenCallBacks.size();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * GetAccessTokenTimeoutThread:获取超时线程。 <br/>
	 */
	private class GetAccessTokenTimeoutThread extends Thread {

		private Message msg = null;

		private boolean isRunning = true;

		/**
		 * timeout:超时时间，单位毫秒。 <br/>
		 */
		private int timeout = 0;

		public GetAccessTokenTimeoutThread() {
			super();
			// 20000 ms, the timeout used by both places that start this thread.
			timeout = 20000;
		}

		public GetAccessTokenTimeoutThread(int timeout) {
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
			super.run();
			try {
				sleep(timeout);
				// isRunning is false when the fetch thread finished first, so the timeout then
				// does nothing.
				if (isRunning) {
					stopAllGetAccessTokenThread();
					msg = handler
							.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_FAILED);
					msg.arg1 = accessTokenCallBacks.size();
					handler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				msg = handler
						.obtainMessage(MsgType.HANDLER_GET_ACCESS_TOKEN_FAILED);
				msg.arg1 = accessTokenCallBacks.size();
				handler.sendMessage(msg);
			}
		}
	}

	private GetAccessToken(Context context) {
		super();
		mContext = context;
		accessTokenCallBacks = new ArrayList<IGetAccessTokenCallBack>();
	}

	/**
	 * getInstance:获取实例对象的方法 <br/>
	 * 
	 * @param context
	 * @return
	 */
	public static GetAccessToken getInstance(Context context) {
		if (getAccessToken == null) {
			// A Context passed on a later call is ignored.
			getAccessToken = new GetAccessToken(context);
		}
		return getAccessToken;
	}

	/**
	 * iCastPushGetAccessToken:获取AccessToken。 <br/>
	 * 
	 * @param accessTokenCallBack
	 * @param isConstraintGet
	 * @param isParsePage
	 */
	public void iCastPushGetAccessToken(
			IGetAccessTokenCallBack accessTokenCallBack,
			boolean isConstraintGet, boolean isParsePage) {
		LogUtil.debug(TAG, "iCastPushGetAccessToken: isConstraintGet = "
				+ isConstraintGet + " : isParsePage = " + isParsePage);
		this.isParsePage = isParsePage;
		// The callback is queued before the running check, so a fetch already in flight also
		// serves it.
		accessTokenCallBacks.add(accessTokenCallBack);
		// A forced request that joins a running fetch does not force it; it gets whatever that
		// fetch returns.
		if (getAccessTokenThread != null && getAccessTokenThread.isRunning) {
		} else {
			getAccessTokenThread = new GetAccessTokenThread(isConstraintGet);
			getAccessTokenThread.start();
			getAccessTokenTimeoutThread = new GetAccessTokenTimeoutThread();
			getAccessTokenTimeoutThread.start();
		}
	}

	/**
	 * stopAllGetAccessTokenThread:停止所有GetAccessToken的线程。 <br/>
	 */
	private void stopAllGetAccessTokenThread() {
		try {
			// Each reset is in its own try, so a null fetch thread still lets the timeout thread
			// be stopped.
			getAccessTokenThread.isRunning = false;
			getAccessTokenThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAccessTokenTimeoutThread.isRunning = false;
			getAccessTokenTimeoutThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getLocalAccessToken:获取本地未过期的AccessToken，无则返回空字符串。 <br/>
	 * 
	 * @return
	 */
	private String getLocalAccessToken() {
		String accessToken = "";
		SharedPreferences preferences = null;
		try {
			preferences = mContext.getSharedPreferences("smit_icast_push",
					Context.MODE_PRIVATE);
			accessToken = preferences.getString("accessToken", "");
			long deadline = Long.parseLong(preferences.getString("deadline",
					"0"));
			long currentTime = System.currentTimeMillis();
			// The deadline is compared with currentTimeMillis, so it must be epoch milliseconds,
			// as IParseAccessToken.parse produces.
			if (deadline <= currentTime) {
				accessToken = "";
			}
		} catch (Exception e) {
			// A missing or non-numeric deadline, or any other error, counts as no cached token.
			accessToken = "";
		}
		return accessToken;
	}

	/**
	 * saveAccessToken:保存AccessToken的方法。 <br/>
	 * 
	 * @param accessToken
	 * @param deadline
	 */
	private void saveAccessToken(String accessToken, String deadline) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"smit_icast_push", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("accessToken", accessToken);
		editor.putString("deadline", deadline);
		// commit writes synchronously on the handler's thread.
		editor.commit();
	}

}
