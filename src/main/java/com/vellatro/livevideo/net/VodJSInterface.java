/*
 * Callback object for a playback page's script: each method forwards a page event to the
 * VodPlayerActivity passed in, except logCat, which only writes the message to the debug log.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.activity.VodPlayerActivity;
import com.vellatro.livevideo.utils.LogUtil;

/**
 * 点播专用JS回调
 *
 */
public class VodJSInterface {
	
	static final String TAG = VodJSInterface.class.getSimpleName();

	private VodPlayerActivity activity = null;

	public VodJSInterface(VodPlayerActivity activity) {
		this.activity = activity;
	}

	/**
	 * 页面初始化完毕，显示播放器
	 */
	public void clickOnAndroid() {
		activity.initPage();
	}

	/**
	 * 返回解析结果
	 * @param isSuccess
	 * @param url
	 */
	public void getUrl(boolean isSuccess, String url) {
		activity.getUrl(isSuccess, url);
	}
	
	/**
	 * 打LOG
	 * @param log
	 */
	public void logCat(String log) {
		LogUtil.debug(TAG, "log from web = " + log);
	}

}
