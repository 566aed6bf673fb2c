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

	/** The push page's parse of a received message (JSON) to store and show */
	public void iCastPushSaveMessage(String messageJson);

	/** The stored push messages (expired ones dropped) as JSON */
	public String iCastPushGetAllMessage();

	/** Plays a video or voice message's media in its player */
	public void iCastPushPlayMedia(String msgType, String mediaUrl);

	/** Asks the user to confirm a WeChat user's request (type add, del or control) */
	public void iCastPushShowConfirm(String type, String userId, String userName);

	public boolean iCastHtmlAddProgramSchedule(String scheduleJson);

	public void iCastHtmlDelProgramSchedule(String eventId);

	public void iCastHtmlGetAllSchedule(String type);

	public boolean iCastHtmlAddMessageSchedule(String scheduleJson);
}
