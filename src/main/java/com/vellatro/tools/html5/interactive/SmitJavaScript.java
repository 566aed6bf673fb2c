package com.vellatro.tools.html5.interactive;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.vellatro.dvb.DVBAdapter;

/**
 * The object added to each WebView as "smit": the pages call window.smit.xxx(...), and each call
 * is handed to the WebViewContainer, the schedule one to the dongle (DVBAdapter).
 */
public class SmitJavaScript {

	private WebViewContainer container;

	public SmitJavaScript(WebViewContainer container) {
		this.container = container;
	}

	/**
	 * Lets the local (file://) pages load http(s) content.
	 */
	public void enableCrossDomain() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			container.enableCrossDomain();
		} else {
			container.enableCrossDomain41();
		}
	}

	@JavascriptInterface
	public void iCastHTMLOpenRongheLink(String url) {
		container.iCastHTMLOpenRongheLink(url);
	}

	/**
	 * @param webType up, down, left, right or fullscreen
	 */
	@JavascriptInterface
	public void iCastHTMLOpenExternalLink(String url, String webType, int size) {
		container.iCastHTMLOpenExternalLink(url, WebViewContainer.WEB_TYPE.valueOf(webType), size);
	}

	@JavascriptInterface
	public void iCastHTMLShowWebview(boolean stackFlag, float alpha) {
		container.iCastHTMLShowWebview(stackFlag, alpha);
	}

	@JavascriptInterface
	public void iCastHTMLHideWebview() {
		container.iCastHTMLHideWebview();
	}

	@JavascriptInterface
	public boolean iCastHtmlSaveData(String key, String num, String data) {
		return container.iCastHtmlSaveData(key, num, data);
	}

	@JavascriptInterface
	public String iCastHtmlReadData(String key, String num) {
		return container.iCastHtmlReadData(key, num);
	}

	@JavascriptInterface
	public String iCastHtmlGetWebServiceUrl(String type) {
		return container.iCastHtmlGetWebServiceUrl(type);
	}

	@JavascriptInterface
	public String iCastHtmlGetChannelIndex() {
		return container.iCastHtmlGetChannelIndex();
	}

	/**
	 * The schedule of today and tomorrow of the channel at this index (iCastHtmlGetChannelIndex),
	 * from the dongle's EIT: {"s":"T","c":count,"l":[{"d":day,"e":[{"t":"HH:mm","na":name}]}]}
	 */
	@JavascriptInterface
	public String iCastHtmlGetChannelEpg(String channelIndex) {
		return DVBAdapter.getInstance().makeWeekEPGjson(Integer.parseInt(channelIndex));
	}

	@JavascriptInterface
	public int iCastHtmlGetScreenWidth() {
		return container.iCastHtmlGetScreenWidth();
	}

	@JavascriptInterface
	public void iCastPushSaveMessage(String messageJson) {
		container.iCastPushSaveMessage(messageJson);
	}

	@JavascriptInterface
	public String iCastPushGetAllMessage() {
		return container.iCastPushGetAllMessage();
	}

	@JavascriptInterface
	public void iCastPushPlayMedia(String msgType, String mediaUrl) {
		container.iCastPushPlayMedia(msgType, mediaUrl);
	}

	@JavascriptInterface
	public void iCastPushShowConfirm(String type, String userId, String userName) {
		container.iCastPushShowConfirm(type, userId, userName);
	}

	@JavascriptInterface
	public boolean iCastHtmlAddProgramSchedule(String scheduleJson) {
		return container.iCastHtmlAddProgramSchedule(scheduleJson);
	}

	@JavascriptInterface
	public void iCastHtmlDelProgramSchedule(String eventId) {
		container.iCastHtmlDelProgramSchedule(eventId);
	}

	/**
	 * @param type remind or scheduled; the list comes back to the page's iCastHtmlSetAllSchedule
	 */
	@JavascriptInterface
	public void iCastHtmlGetAllSchedule(String type) {
		container.iCastHtmlGetAllSchedule(type);
	}

	@JavascriptInterface
	public boolean iCastHtmlAddMessageSchedule(String scheduleJson) {
		return container.iCastHtmlAddMessageSchedule(scheduleJson);
	}
}
