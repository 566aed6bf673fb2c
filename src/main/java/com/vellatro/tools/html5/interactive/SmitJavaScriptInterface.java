package com.vellatro.tools.html5.interactive;

/**
 * What the HTML pages may ask of the Android side, through the "smit" JavaScript bridge
 * (SmitJavaScript). Implemented by WebViewContainer.
 */
public interface SmitJavaScriptInterface {

	/** Opens a template page (module/page.htm?params) or an http(s) link in a full-screen WebView */
	public void iCastHTMLOpenRongheLink(String url);

	/** Opens an outside link in a WebView of the given size at the given side */
	public void iCastHTMLOpenExternalLink(String url, WebViewContainer.WEB_TYPE webTypeEnum, int size);

	/** Fades the top WebView in up to alpha; stackFlag keeps the pages below it */
	public void iCastHTMLShowWebview(boolean stackFlag, float alpha);

	public void iCastHTMLHideWebview();

	public boolean iCastHtmlSaveData(String key, String num, String data);

	public String iCastHtmlReadData(String key, String num);

	public String iCastHtmlGetWebServiceUrl(String type);

	public String iCastHtmlGetChannelIndex();

	public int iCastHtmlGetScreenWidth();
}
