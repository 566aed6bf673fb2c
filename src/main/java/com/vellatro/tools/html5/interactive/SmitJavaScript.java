package com.vellatro.tools.html5.interactive;

import android.os.Build;
import android.webkit.JavascriptInterface;

/**
 * The object added to each WebView as "smit": the pages call window.smit.xxx(...), and each call
 * is handed to the WebViewContainer.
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

	@JavascriptInterface
	public int iCastHtmlGetScreenWidth() {
		return container.iCastHtmlGetScreenWidth();
	}
}
