/*
 * Hosts a stack of local or web HTML5 pages in WebViews layered inside a FrameLayout, and serves
 * as the JavaScript bridge those pages call under the name smit. Local pages are looked up under
 * the app's files directory, with the downloaded copy tried before the bundled asset copy. A new
 * page is added transparent and faded in by a worker thread that posts alpha steps to a UI-thread
 * Handler; the back key pops pages and restores the one below. webViewList, currentIndex,
 * stackCount and isFocusWebView are shared by creation, animation, removal and key routing, and
 * bridge entry points that change views post their work to the UI thread. The same bridge saves
 * and reads small per-key files, feeds push messages to a hidden shared parse page, and stores
 * programme and message reminders whose alarms go through ScheduleUtil.
 */
package com.vellatro.tools.html5.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.html5.engine.MyFileHelper;
import com.vellatro.tools.push.utils.MediaPlayerVideoDialog;
import com.vellatro.tools.push.utils.MediaPlayerVoiceDialog;
import com.vellatro.tools.push.utils.MessageSchedule;
import com.vellatro.tools.push.utils.ProgramSchedule;
import com.vellatro.tools.push.utils.ProcessingMessageMechanism;
import com.vellatro.tools.push.utils.ScheduleUtil;
import com.vellatro.tools.push.utils.SipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children are stacked in add order, so the last added page draws on top of earlier ones.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewContainer extends FrameLayout implements SmitJavaScriptInterface {
	/**
	 * Result of iCastAndroidKeyCode. androidkey leaves the key to the app and htmlkey means a page
	 * took it; backkey and systemkey report whether a back-type key popped a page, as the cases in
	 * that method show.
	 */
	public enum PRESS_KEY_CODE {
		// Android原生遥控器
		androidkey,		
		// Html遥控器
		htmlkey,	
		// Html遥控器返回键
		backkey,		
		// System遥控器
		systemkey,						
	}
	
	static final String TAG = WebViewContainer.class.getSimpleName();

	private Context mContext = null;
	/**
	 * Pages in the order they were opened. The last element is the top page, which receives
	 * scripts, key events and URL checks.
	 */
	private List<WebView> webViewList = new ArrayList<WebView>();
	/**
	 * Count of stacked pages. It rises with each created page and falls on a pop or on the stack
	 * trim in the animation handler; clearing resets it to 0. Zero means no page, which
	 * keyCodeBack and the banner logic test.
	 */
	private int currentIndex = 0;
	/**
	 * Counts consecutive fade-ins requested with stackFlag; the animation handler trims the stack
	 * when it reaches STEP_COUNT.
	 */
	private int stackCount = 0;
	/**
	 * When true, iCastAndroidKeyCode routes keys to the pages instead of returning androidkey.
	 */
	private boolean isFocusWebView = false;
	/**
	 * Edge an external page is docked to. size is its height for up and down and its width for
	 * left and right.
	 */
	public enum WEB_TYPE {
		up,
		down,
		left,
		right,
		fullscreen
	};
	
	public enum HTML_TYPE {
		epg,
		banner
	};

	/**
	 * Set by iCastAndroidStartPage even when opening fails; the back-key logic reads it.
	 */
	private HTML_TYPE currentHtmlType = null;
	
	/**
	 * Only returned to pages through iCastHtmlGetChannelIndex; null until SetChannelIndex is
	 * called.
	 */
	private String channelIndex = null;
    
	/**
	 * Every constructor runs init, so even an inflated instance builds the push page and starts
	 * the push service.
	 */
	public WebViewContainer(Context context) {
		super(context);
		
		mContext = context;
		
		init();
	}
	
	public WebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		init();
	}

	public WebViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		
		init();
	}
    /*****************************************************************
     * 初始化
     *****************************************************************/
	private void init() {
		// The bridge must exist before initPush, which registers it on the push page.
		javascriptInterface = new SmitJavaScript(this);
		initPush();
	}
	
    public void SetChannelIndex (String channelIndex){
        this.channelIndex = channelIndex;
    }
	/*****************************************************************
     * 释放资源
     *****************************************************************/
	public void iCastAndroidReleaseWebViewContainer() {
		// Stops the fade worker first so it posts no further steps, then drops queued steps by
		// their what codes 0 to STEP_COUNT - 1, then destroys the page stack. Each stage swallows
		// its own failure so the later stages still run.
		try {
			if (showWebViewAnimationThread != null) {
				showWebViewAnimationThread.interrupt();
				showWebViewAnimationThread = null;
			}
		}
		catch (Exception e) {
			
		}
		
		try {
			if (showWebViewAnimationHandler != null) {
				for (int i = 0; i < STEP_COUNT; i++) {
					showWebViewAnimationHandler.removeMessages(i);
				}
			}
		}
		catch (Exception e) {
			
		}
		
		try {
			clearWebView(true);
		}
		catch (Exception e) {
			
		}
		
		// Stops the push system before destroying the parse page. The page field is static, so
		// clearing it affects every instance.
		SipUtil.getInstance(mContext.getApplicationContext()).iCastPushAndroidDestoryPushSystem();
		
		if (pushParseWebView != null) {
			pushParseWebView.destroy();
			pushParseWebView = null;
		}
	}
	
	/*****************************************************************
     * Method Name:enableCrossDomain
     * Descrption: 解决4.1以下跨域加载的问题
     * Params:void
     * Return:void
     * Note: Reflection编写
     * Runs on: WebViewContainer
     *****************************************************************/
	public void enableCrossDomain() {
		// Reads mWebViewCore by reflection and invokes nativeRegisterURLSchemeAsLocal with http
		// and then https; any exception along the way is caught and ignored.
		try {
		    // ========WebView Object========
		    Field field = WebView.class.getDeclaredField("mWebViewCore");
		    field.setAccessible(true);
		    Object webviewcore = field.get(this);
		    // ========WebViewCore Object========
		    Method method  = webviewcore.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal", String.class);
		    method.setAccessible(true);
		    method.invoke(webviewcore, "http");
		    method.invoke(webviewcore, "https");
		} catch(Exception e) {
		}
	}
	
	/*****************************************************************
     * Method Name:enableCrossDomain41
     * Descrption: 解决4.1以上跨域加载的问题
     * Params:void
     * Return:void
     * Note: Reflection编写
     * Runs on: WebViewContainer
     *****************************************************************/
	public void enableCrossDomain41() {
		// Follows mProvider to its mWebViewCore and mNativeClass, then passes the native handle as
		// the first argument of the two-argument registration for http and https. Exceptions are
		// ignored.
		try {
		    // ========WebView.mProvider Object========
		    Field webviewclassic_field = WebView.class.getDeclaredField("mProvider");
		    webviewclassic_field.setAccessible(true);
		    Object webviewclassic = webviewclassic_field.get(this);
		    // ======mProvider.mWebViewCore Object========
		    Field webviewcore_field = webviewclassic.getClass().getDeclaredField("mWebViewCore");
		    webviewcore_field.setAccessible(true);
		    Object mWebViewCore = webviewcore_field.get(webviewclassic);
		    // ==========mProvider.mNativeClass===========
		    Field nativeclass_field = webviewclassic.getClass().getDeclaredField("mNativeClass");
		    nativeclass_field.setAccessible(true);
		    Object mNativeClass = nativeclass_field.get(webviewclassic);
		    // ==========mProvider.mWebViewCore.nativeRegisterURLSchemeAsLocal===========
		    Method method  = mWebViewCore.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal", int.class, String.class);
		    method.setAccessible(true);
		    method.invoke(mWebViewCore, mNativeClass, "http");
		    method.invoke(mWebViewCore, mNativeClass, "https");
		} catch(Exception e) {
		}
	}
	
	/*****************************************************************
     * Method Name:iCastAndroidStartPage
     * Descrption: 
     * 1.检测本地是否有相应模版并打开页面
     * 2.banner已显示时只更新banner信息
     * Params: htmlType, paramsJson
     * Return: 是否成功显示
     * Runs on: WebViewContainer
     *****************************************************************/
	public boolean iCastAndroidStartPage(HTML_TYPE htmlType, String paramsJson) {
		// Recorded before any check, so getCurrentHtmlType reports the request even when it fails.
		currentHtmlType = htmlType;
		
		boolean result = false;
		
		// The same JSON supplies the page's query string and, for a banner, the fields passed to
		// the banner script.
		String urlParams = parseHtmlParamsJson(paramsJson);
		
		if (htmlType == HTML_TYPE.epg) {
			result = createWebView("epg", "epg.htm", urlParams);
		}
		else if (htmlType == HTML_TYPE.banner) {
			String cm = "";
			String cn = "";
			String time = "";
			String begin = "";
			String cna = "";
			String nm = "";
			String nna = "";
			
			// parseParamsJson returns null for empty or malformed JSON, which leaves all seven
			// fields empty. A missing key yields null, which escapeJsString turns into an empty
			// string. Note that begin and nm come from the keys ct and nt.
			Map<String, String> paramsMap = parseParamsJson(paramsJson);
			if (paramsMap != null) {
			cm = paramsMap.get("cm");
			cn = paramsMap.get("cn");
			time = paramsMap.get("time");
			begin = paramsMap.get("ct");
			
			cna = paramsMap.get("cna");
			nm = paramsMap.get("nt");
			nna = paramsMap.get("nna");
			}
			
			// With no page stacked, a new banner is opened and key focus stays with the app.
			// Otherwise only the top page's text is updated through iCastHtmlChangeBannerInfo, and
			// that counts as success without any check that the script ran.
			if (currentIndex == 0) {
				result = createWebView("banner", "banner.htm", urlParams);
				isFocusWebView = false;
			}
			else {
				iCastHtmlJavascript("javascript:iCastHtmlChangeBannerInfo('" + escapeJsString(cm) + "', '" + 
						escapeJsString(cn) + "', '" + 
						escapeJsString(time) + "', '" + 
						escapeJsString(begin) + "', '" + 
						escapeJsString(cna) + "', '" + 
						escapeJsString(nm) + "', '" + 
						escapeJsString(nna) + "');");
				
				result = true;
			}			
		}
		else {
			result = false;
		}
		
		// Visibility follows the result, so a failed open also hides any pages already shown.
		if (result) {
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.GONE);
		}
		
		return result;
	}	
	
	// 转义单引号字符串中的特殊字符
	private String escapeJsString(String value) {
		// Backslashes are doubled before quotes are escaped, so it's becomes it\'s and a lone
		// backslash becomes two. Escaping quotes first would double the backslashes added for
		// them.
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Example: {"map":[{"key":"a","value":"1"},{"key":"b","value":"2"}]} gives ?a=1&b=2, with
	 * pairs joined in array order. An empty map array gives just ?, and null, empty or malformed
	 * input gives an empty string with the JSON error logged.
	 */
	private String parseHtmlParamsJson(String paramsJson) {
		String result = "";
		
		if ((paramsJson != null) && !paramsJson.equals("")) {
			StringBuilder paramsStr = new StringBuilder();
			paramsStr.append("?");

			try {
				JSONObject jsonObject = new JSONObject(paramsJson);
				JSONArray jsonArray = jsonObject.getJSONArray("map");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJsonObject = jsonArray.getJSONObject(i);
					String key = itemJsonObject.getString("key");
					String value = itemJsonObject.getString("value");

					if (i == 0) {
						paramsStr.append(key + "=" + value);
					}
					else {
						paramsStr.append("&" + key + "=" + value);
					}
				}
				
				result = paramsStr.toString();
			} catch (JSONException e) {
				LogUtil.error(TAG, e.getLocalizedMessage());
			}
		}
		
		return result;
	}
	
	/*****************************************************************
     * Description: 创建WebView
     * @param modulePath
     * @param name
     * @param params
     * @return
     *****************************************************************/
	private boolean createWebView(String modulePath, String name, String params) {
		LogUtil.trace(TAG, "createWebView1-reminder: currentIndex = " + currentIndex);
		
		boolean result = false;
		String fileHeader = "file://";
		String assetPath = mContext.getFilesDir() + "/iCastHtmlEngineAsset/";
		String downloadPath = mContext.getFilesDir() + "/iCastHtmlEngine/";
		File downloadFile = new File(downloadPath + modulePath + File.separator + name);
		File downloadFileModulePath = new File(downloadPath + modulePath);
		File assetFile = new File(assetPath + modulePath + File.separator + name);
		boolean isDownloadFileExists = downloadFile.exists();
		boolean isDownloadFilePathExists = downloadFileModulePath.exists();
		boolean isAssetFileExists = assetFile.exists();
				
		if (isDownloadFileExists) {
			createRongheWebView(fileHeader + downloadPath + modulePath + File.separator + name + params);
			
			isFocusWebView = true;
			
			result = true;
		}
		else if (isDownloadFilePathExists) {
			isFocusWebView = false;
			
			result = false;
		}
		else if (isAssetFileExists) {
			createRongheWebView(fileHeader + assetPath + modulePath + File.separator + name + params);
			
			isFocusWebView = true;
			
			result = true;
		}
		else {
			isFocusWebView = false;
			
			result = false;
		}
		
		LogUtil.trace(TAG, "createWebView2-reminder: currentIndex = " + currentIndex);
		
		return result;
	}
	
	/**
	 * Pushes a bridge-enabled page onto the stack. The push is skipped when the top page already
	 * shows the same URL; currentIndex is then unchanged, although createWebView still reports
	 * success.
	 */
	@SuppressWarnings("deprecation")
	private void createRongheWebView(String url) {
		
		if (webViewList.size() > 0) {
			WebView webViewPrevious = webViewList.get(webViewList.size() - 1);
			
			if (webViewPrevious != null) {
				String previousUrl = webViewPrevious.getUrl();
				LogUtil.trace(TAG, "createRongheWebView : url = " + url);
				LogUtil.trace(TAG, "createRongheWebView : previousUrl = " + previousUrl);
				
				if ((previousUrl != null) && previousUrl.equals(url)) {
					return;
				}
			}
		}
		
		LogUtil.trace(TAG, "createRongheWebView1 : currentIndex = " + currentIndex);
		
		WebView webView = new WebView(mContext);
		// Not focusable; key events reach the page through the script call made by
		// iCastAndroidKeyCode.
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setBackgroundColor(0); // Arbitrary-- just needs to be transparent
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
			
		// One bridge instance is shared by stacked pages, external pages and the push page.
		if (javascriptInterface == null) {
			javascriptInterface = new SmitJavaScript(this);
		}
		
		webView.addJavascriptInterface(javascriptInterface, "smit");
		javascriptInterface.enableCrossDomain();
		
		webView.loadUrl(url);
		
		// Starts invisible; iCastHTMLShowWebview fades it in later.
		webView.setAlpha(0);
		
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		// Added above every earlier child; the animation handler later removes the lowest child.
		addView(webView, params);
		
		webViewList.add(webView);
		
		currentIndex ++;
		
		LogUtil.trace(TAG, "createRongheWebView2 : currentIndex = " + currentIndex);
	}
	
	/**
	 * Pushes a focusable page docked to an edge or filling the container. Unlike
	 * createRongheWebView, it does not skip duplicate URLs, does not start transparent, and takes
	 * focus at once.
	 */
	private void createExternalWebView(String url, WEB_TYPE webTypeEnum, int size) {
		LogUtil.trace(TAG, "createExternalWebView : url = " + url);
		LogUtil.trace(TAG, "createExternalWebView : webTypeEnum = " + webTypeEnum);
		LogUtil.trace(TAG, "createExternalWebView : size = " + size);
		WebView webView = new WebView(mContext);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		// Navigations that reach shouldOverrideUrlLoading load in the same view after the smit
		// bridge is removed, so pages reached by links no longer have the bridge.
		webView.setWebViewClient(new WebViewClient(){   
	        @Override   
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	            view.removeJavascriptInterface("smit");
	            view.loadUrl(url);   
	            return true;   
	        }   
	    });  
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
			
		if (javascriptInterface == null) {
			javascriptInterface = new SmitJavaScript(this);
		}
		webView.addJavascriptInterface(javascriptInterface, "smit");
		javascriptInterface.enableCrossDomain();
		
		webView.loadUrl(url);
		
		LayoutParams params = null;
		// up
		if (webTypeEnum == WEB_TYPE.up) {
			params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, size);
			
			params.gravity = Gravity.TOP;
		}
		// down
		else if (webTypeEnum == WEB_TYPE.down) {
			params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, size);
			
			params.gravity = Gravity.BOTTOM;
		}
		// left
		else if (webTypeEnum == WEB_TYPE.left) {
			params = new LayoutParams(size, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			
			params.gravity = Gravity.LEFT;
		}
		// right
		else if (webTypeEnum == WEB_TYPE.right) {
			params = new LayoutParams(size, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			
			params.gravity = Gravity.RIGHT;
		}
		else {
			params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		webView.requestFocus();
		
		addView(webView, params);
		
		webViewList.add(webView);
		
		currentIndex ++;
	}	
	
	/**
	 * Posted to the view's UI thread. http and https URLs, in any letter case, open directly as
	 * stacked pages; this branch sets key focus but leaves visibility alone. Other values are read
	 * as module/name?params under the local page folders.
	 */
	@Override
	public void iCastHTMLOpenRongheLink(final String url) {
		post(new Runnable() {
			public void run() {
				if (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8)) {
					createRongheWebView(url);
					
					isFocusWebView = true;
				}
				else {
					String modulePath = "";
					String name = "";
					try {
						String noParamsUrl = "";
						if (url.indexOf("?") != -1) {
							noParamsUrl = url.substring(0, url.indexOf("?"));
						}
						else {
							noParamsUrl = url;
						}
						// Example: epg/list.htm?id=3 gives module epg and name list.htm. With no
						// slash, lastIndexOf returns -1 and substring throws, so the catch uses
						// the whole URL as the module with an empty name.
						modulePath = noParamsUrl.substring(0, noParamsUrl.lastIndexOf("/"));
						name = noParamsUrl.substring(noParamsUrl.lastIndexOf("/") + 1);
					}
					catch (Exception e) {
						name = "";
						modulePath = url;
					}
					
					String params = "";
					try {
						// Without a question mark, indexOf returns -1 and substring(-1) throws,
						// which leaves params empty. For epg/list.htm?id=3 this gives ?id=3.
						params = url.substring(url.indexOf("?"));
					}
					catch (Exception e) {
						
					}
					
					boolean result = createWebView(modulePath, name, params);
					
					// Only success changes visibility, so a missing local page leaves the
					// container as it was.
					if (result) {
						setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void iCastHTMLOpenExternalLink( final String url,
										   final WEB_TYPE webTypeEnum,
										   final int  size){
		// Posted to the UI thread; afterwards the container is shown and keys are routed to the
		// pages.
		post(new Runnable() {
			public void run() {
				createExternalWebView(url, webTypeEnum, size);
				
				setVisibility(View.VISIBLE);
				isFocusWebView = true;
			}
		});
	}
	
	/*****************************************************************
     * Description: Show WebView
     * @param stackFlag 用于堆栈web数量
     * @param alpha 从浅到深的alpha值[0,1]
     *****************************************************************/
	@Override
	public void iCastHTMLShowWebview(boolean stackFlag, float alpha) {
		// Fades the top page up to alpha. A running fade is interrupted and replaced, but steps it
		// has already posted still reach the handler.
		if (webViewList.size() > 0) {
			WebView webView = webViewList.get(webViewList.size() - 1);
			if (webView != null) {
				if (showWebViewAnimationThread != null) {
					showWebViewAnimationThread.interrupt();				
					showWebViewAnimationThread = null;
				}
				showWebViewAnimationThread = new ShowWebViewAnimationThread(webView, stackFlag, alpha);
				showWebViewAnimationThread.start();
			}
		}
	}
	
	/**
	 * Only one fade worker is tracked. Interrupting it breaks its sleep, and the resulting
	 * InterruptedException is caught, which ends the loop.
	 */
	private ShowWebViewAnimationThread showWebViewAnimationThread = null;
	/**
	 * Steps per fade. The value also sets the what codes 0 to 4 of the step messages and the
	 * handler's stack-trim threshold.
	 */
	private final int STEP_COUNT = 5;
	/**
	 * Posts STEP_COUNT alpha values 50 ms apart for one page, so a full fade takes about 250 ms.
	 */
	private class ShowWebViewAnimationThread extends Thread {
		private WebView webView = null;
		private boolean stackFlag = false;
		private float alpha = 0;
		
		public ShowWebViewAnimationThread(WebView webView, boolean stackFlag, float alpha) {
			super();
			this.webView = webView;
			this.stackFlag = stackFlag;
			this.alpha = alpha;
			
			this.setName("ShowWebViewAnimationThread");
		}

        public void run() {
            super.run();
            try {
                // The step is alpha divided by STEP_COUNT, rounded to one decimal. Alpha 1 gives a
                // step of 0.2, so the values posted are 0.2, 0.4, 0.6, 0.8 and then 1; alpha 0.5
                // gives 0.1, 0.2, 0.3, 0.4 and then 0.5. The last step sends alpha itself, which
                // absorbs rounding.
                float step = Math.round(alpha / STEP_COUNT / 0.1) * 0.1f;
                float result = 0f;
                for (int i = 0; i < STEP_COUNT; i++) {
                    sleep(50L);
                    
                    if (i == STEP_COUNT - 1) {
                        result = alpha;
                    }
                    else {
                        result += step;
                    }
                    
                    // Each message carries the page in obj, the step index in what and the alpha
                    // under step, so the handler can apply it on the UI thread.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("stackFlag", stackFlag);
                    bundle.putFloat("step", result);
                    msg.what = i;
                    msg.obj = webView;
                    msg.setData(bundle);
                    showWebViewAnimationHandler.sendMessage(msg);
                }
            } catch (Exception e) {
    
            }
        }
	}
	
	/**
	 * Built with the no-argument constructor during construction, so it runs on the looper of the
	 * thread that creates the view. It applies each alpha and finishes the fade on the last step.
	 */
	@SuppressLint("HandlerLeak")
	private Handler showWebViewAnimationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			Bundle bundle = msg.getData();
			WebView webView = (WebView) msg.obj;
			if (webView != null) {
				int count = msg.what;
				boolean stackFlag = bundle.getBoolean("stackFlag");
				float step = bundle.getFloat("step");
				webView.setAlpha(step);
				
				// Final step only: focus the page, update the stack counter, then trim.
				if (count == STEP_COUNT - 1) {
					try {
						webView.requestFocus();
					} catch (Exception e) {
					}
										
					// Consecutive stacked fades raise stackCount, and any unstacked fade resets it
					// to 0.
					if (stackFlag) {
						stackCount ++;
					}
					else {
						stackCount = 0;
					}
					
					// On the fifth consecutive stacked fade, the entry third from the top of
					// webViewList is dropped and the count is held at 4, so each later stacked
					// fade drops one more. Example: with six pages, index 3 goes, which keeps the
					// two newest and the three oldest.
					if (stackCount == STEP_COUNT) {
						webViewList.remove(webViewList.size() - 3);
						currentIndex --;
						stackCount = STEP_COUNT - 1;
					}
					
					// Removes the lowest child once the new page is fully shown. Older pages stay
					// in webViewList, and removeWebView re-adds one when back is pressed.
					if (WebViewContainer.this.getChildCount() > 1) {
						WebViewContainer.this.removeViewAt(0);
					}
				}						
			}			
		};
	};
	
	/*****************************************************************
     * Description: 运行javascript代码
     * @param javascript
     *****************************************************************/
	private void iCastHtmlJavascript(String javascript) {
		// Runs a javascript: URL in the top page. With an empty list, get(-1) throws and the call
		// is silently dropped.
		try {
			WebView webView = webViewList.get(webViewList.size() - 1);
			webView.loadUrl(javascript);
		}
		catch (Exception e) {
		}
	}
	
	/*****************************************************************
     * Description: 响应返回键
     * @return
     *****************************************************************/
	private boolean keyCodeBack() {
		// Returns false only when nothing is stacked. Otherwise the top page is sent
		// iCastHTMLExitPage before removeWebView restores the page below; if the stack is now
		// empty, keys return to the app and the container hides.
		boolean result = false;
		
		if (currentIndex != 0) {
			WebView webView = webViewList.get(webViewList.size() - 1);
			if (webView != null) {
				webView.loadUrl("javascript:iCastHTMLExitPage()");
			}
			
			removeWebView();
			
			if (currentIndex == 0) {
				isFocusWebView = false;
				
				setVisibility(View.GONE);
			}
			
			result = true;
		}
	
		return result;
	}
	
	/**
	 * Pops the top page only when its URL contains banner.htm. A null URL throws inside the try,
	 * and the method returns false.
	 */
	public boolean iCastAndroidHideBanner() {
		boolean result = false;
		
		try {
			String url = getUrl();
			if (url.contains("banner.htm")) {
				keyCodeBack();
				
				result = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns true for an empty stack or a banner on top, and false for any other page; a null top
	 * URL does not count as a banner.
	 */
	public boolean iCastAndroidIsShowBanner() {
		boolean result = true;
		
		if (webViewList.size() == 0) {
			result = true;
		}
		else {
			String url = getUrl();
			if (url != null && url.contains("banner.htm")) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Pops the top page. The old view is cleared and destroyed 200 ms later through a Handler on
	 * the calling thread's looper.
	 */
	private void removeWebView() {
		LogUtil.trace(TAG, "removeWebView1 : currentIndex = " + currentIndex);
		
		if (currentIndex >= 1) {
			final WebView webViewOld = webViewList.get(webViewList.size() - 1);
			
			new Handler().postDelayed(new Runnable(){    
				public void run() {    
					webViewOld.clearCache(true);
					webViewOld.destroy();
				}    
			}, 200);       
			
			// All children are removed because the page below may already have left the layout
			// through the animation handler. It is then re-added full size, made opaque, focused
			// and told to resume.
			removeAllViews();
			webViewList.remove(webViewList.size() - 1);
			
			try {
				WebView webView = webViewList.get(webViewList.size() - 1);
				if (webView != null) {
					LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					addView(webView, params);
					
					webView.setAlpha(1);
					webView.requestFocus();
					
					iCastHtmlJavascript("javascript:iCastHtmlPageResume()");
					
					// currentIndex falls only when a page remains. Popping the last page makes
					// get(-1) throw, and the catch sets currentIndex to 0.
					currentIndex --;
				}
				else {
					currentIndex = 0;
				}
			}
			catch (Exception e) {
				currentIndex = 0;
			}
		}
		
		LogUtil.trace(TAG, "removeWebView2 : currentIndex = " + currentIndex);
	}
	
	/*****************************************************************
     * Description: 隐藏Webview
     *****************************************************************/
	@Override
	public void iCastHTMLHideWebview() {
		LogUtil.debug(TAG, "iCastHTMLHideWebview");
		// Posted to the UI thread; drops the whole stack.
		post(new Runnable() {
			public void run() {
				clearWebView(true);
			}
		});
	}	

	/*****************************************************************
     * Description: 隐藏Webview
     *****************************************************************/
	public void iCastAndroidHideWebview(final boolean isClearHtmlImage) {
		LogUtil.debug(TAG, "iCastAndroidHideWebview");
		
		post(new Runnable() {
			public void run() {
				clearWebView(isClearHtmlImage);
			}
		});
	}
	
	/**
	 * Resets all stack state, hides the container and destroys every WebView still listed.
	 */
	private void clearWebView(boolean isClearHtmlImage) {
		isFocusWebView = false;
		currentIndex = 0;
		stackCount = 0;
		setVisibility(View.GONE);
		
		removeAllViews();
		for (WebView webView : webViewList) {
			webView.destroy();
		}
		webViewList.clear();
	}	
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public HTML_TYPE getCurrentHtmlType() {
		return currentHtmlType;
	}
	
	public boolean isFocusWebView() {
		return isFocusWebView;
	}
	
	/**
	 * Returns the top page's URL, or an empty string for an empty stack. WebView.getUrl may return
	 * null before a page loads.
	 */
	private String getUrl() {
		String url = "";
		if (webViewList.size() > 0) {
			WebView webView = webViewList.get(webViewList.size() - 1);
			url = webView.getUrl();
		}
		return url;
	}
	
	/**
	 * Without page focus, every key is androidkey, and volume keys stay androidkey even with
	 * focus. Other non-back keys are sent to the page as iCastHtmlKeyEvent and return htmlkey. The
	 * exception is DPAD_LEFT on an epg.htm page, which also pops a page and returns backkey, or
	 * systemkey if nothing was stacked.
	 */
	public PRESS_KEY_CODE iCastAndroidKeyCode(int keyCode) {
		PRESS_KEY_CODE result = PRESS_KEY_CODE.androidkey;
		
		LogUtil.trace(TAG, "iCastAndroidKeyCode : keyCode = " + keyCode);
		
		if (isFocusWebView()) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {						
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
					// 系统声音
					result = PRESS_KEY_CODE.androidkey;
				}
				else {
					String url = getUrl();
		        	iCastHtmlJavascript("javascript:iCastHtmlKeyEvent('" + keyCode + "')");

					if (url != null && url.contains("epg.htm") && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						// epg页面做左右切换
						if (keyCodeBack()) {
							result = PRESS_KEY_CODE.backkey;
						}
						else {
							result = PRESS_KEY_CODE.systemkey;
						}
					}
					else {
						// Html键值键
						result = PRESS_KEY_CODE.htmlkey;
					}
				}
			}
			else {
				// Android键值键,需要判断browser和ranghe返回
				if (keyCodeBack()) {
					// A back that empties the stack of an epg session reports backkey. A back that
					// leaves pages, or that closes a banner, reports htmlkey. With nothing
					// stacked, back is systemkey.
					if ((getCurrentIndex() == 0) && (getCurrentHtmlType() == WebViewContainer.HTML_TYPE.epg)) {
						result = PRESS_KEY_CODE.backkey;
					}
					else {
						result = PRESS_KEY_CODE.htmlkey;
					}
				}
				else {
					// 系统回退键
					result = PRESS_KEY_CODE.systemkey;
				}
			}
		}
		else {
			// Android键值键
			result = PRESS_KEY_CODE.androidkey;
		}
		
		return result;
	}
	
	/**
	 * Reads the same map array format as parseHtmlParamsJson into a map, where a repeated key
	 * keeps its last value. Returns null for null, empty or malformed input, including entries
	 * that lack key or value.
	 */
	private Map<String, String> parseParamsJson(String paramsJson) {
		Map<String, String> result = new HashMap<String, String>();
		
		if ((paramsJson != null) && !paramsJson.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(paramsJson);
				JSONArray jsonArray = jsonObject.getJSONArray("map");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJsonObject = jsonArray.getJSONObject(i);
					String key = itemJsonObject.getString("key");
					String value = itemJsonObject.getString("value");

					result.put(key, value);
				}
			} catch (JSONException e) {
				result = null;
			}
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	/*****************************************************************
     * Description: 保存数据
     * @return
     *****************************************************************/
	@Override
	public boolean iCastHtmlSaveData(String key, String num, String data) {
		// Stores data in files/iCastHtmlDatabases/<key>_<num>.db, replacing any earlier content.
		// The path is checked first: a key such as ../x resolves outside the folder and is refused
		// with false.
		String HTML_DATABASE_PATH = mContext.getFilesDir() + "/iCastHtmlDatabases/";
		File file = new File(HTML_DATABASE_PATH + key + "_" + num + ".db");
		boolean result = false;
		if (!isInsideDirectory(new File(HTML_DATABASE_PATH), file)) {
			return false;
		}
	    //判断是否存在文件
	    if (!file.exists()) {
	    	// createFile rebuilds the same name, repeats the check and makes the folder on first
	    	// use.
	    	result = createFile(key + "_" + num + ".db");
	    }
	    else {
	    	result = true;
	    }
	    
	    if (result) {
	    	result = writeFile(file, data);
	    }
	    
	    return result;
	}
	
	/*****************************************************************
     * Description: 读取数据
     * @return
     *****************************************************************/
	@Override
	public String iCastHtmlReadData(String key, String num) {
		// Returns an empty string for a missing file, a path outside the folder, or a failed read.
		String result = "";
		
		String HTML_DATABASE_PATH = mContext.getFilesDir() + "/iCastHtmlDatabases/";
		File file = new File(HTML_DATABASE_PATH + key + "_" + num + ".db");
	    //判断是否存在文件
	    if (isInsideDirectory(new File(HTML_DATABASE_PATH), file) && file.exists()) {
	    	result = readFile(file);
	    }
	    
	    return result;
	}
	
	/**
	 * Compares canonical paths, which resolves .. and symbolic links. The trailing separator stops
	 * a sibling such as iCastHtmlDatabasesOld from passing the prefix test. Any IOException counts
	 * as outside.
	 */
	private boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void iCastAndroidClearHtmlData() {
		MyFileHelper myFileHelper = new MyFileHelper(mContext);
		myFileHelper.deleteDataDirectory("iCastHtmlDatabases");
	}
	
	/**
	 * Returns false when the folder cannot be made, when the name escapes the folder, when the
	 * file already exists, or when any exception occurs.
	 */
	private boolean createFile(String fileName) {
		boolean result = false;
		
		String HTML_DATABASE_PATH = mContext.getFilesDir() + "/iCastHtmlDatabases/";
		
		try {
			File path = new File(HTML_DATABASE_PATH);
			if (!path.exists()) {
				result = path.mkdirs();
			}
			else {
				result = true;
			}
			
			if (result) {
				File file = new File(HTML_DATABASE_PATH + fileName);
				if (isInsideDirectory(path, file)) {
					result = file.createNewFile();
				}
				else {
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		
	    return result;
	}
	
	private boolean writeFile(File file, String data) {
		boolean result = false;
		BufferedWriter bufferedWriter = null;
		
		try {
            // append is false, so each write replaces the file's content.
            FileWriter fileWriter = new FileWriter(file, false);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();
            
            result = true;
		}
		catch (Exception e) {
			// On failure only the buffered writer is closed, and the result stays false.
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException ioe) {
				}
			}
		}
		
	    return result;
	}
	
	private String readFile(File file) {
		String result = null;
		FileInputStream fileInputStream = null;
        
        try {
            fileInputStream = new FileInputStream(file);
            //获取文件长度 
            int lenght = fileInputStream.available();
            byte[] buffer = new byte[lenght];
            fileInputStream.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            fileInputStream.close();
            // Null or empty decoded text becomes an empty string, so callers never receive null.
            if (result == null || result.length() <=0) {
                result = "";
            }
        }
        catch (Exception e) {
        	result = "";
        	if (fileInputStream != null) {
        		try {
        			fileInputStream.close();
        		} catch (IOException ioe) {
        		}
        	}
        }	
	    
	    return result;
	}	
	
	/*****************************************************************
     * Description: 获取接口的URL
     * @return
     *****************************************************************/
	@Override
	public String iCastHtmlGetWebServiceUrl(String type) {
		// The type argument is ignored; every caller gets HttpUrl.web.
		return HttpUrl.web;
	}
	
	@Override
	public String iCastHtmlGetChannelIndex (){
	    return channelIndex;
	}
	
	/**
	 * Shared by every page and the push page. The null initializer runs before the constructor
	 * body, so the value set in init is not overwritten.
	 */
	private SmitJavaScript javascriptInterface = null;
	
	/*****************************************************************
     * Description: 获取屏幕的宽度
     * @return
     *****************************************************************/
	@Override
	public int iCastHtmlGetScreenWidth() {
		// Requires mContext to be an Activity; any other context makes the cast throw
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int result = dm.widthPixels;
		
		LogUtil.debug(TAG, "iCastHtmlGetScreenWidth : " + result);
		
		return result;
	}

	/*****************************************************************
	 * 推送与预约: the push service (SipUtil) starts with the push page (module push, parse.htm),
	 * which gets each message the SIP account receives and hands it back parsed to
	 * iCastPushSaveMessage; the pages add their
	 * programme and message reminders through ScheduleUtil.
	 *****************************************************************/
	private static WebView pushParseWebView = null;
	/**
	 * Receives parsed push messages and answers message queries.
	 */
	private ProcessingMessageMechanism processingMessageMechanism = null;
	/**
	 * Stores reminders and arms or cancels their alarms.
	 */
	private ScheduleUtil scheduleUtil = null;

	public interface IGetAccessTokenCallBack {
		void setAccessToken(String accessToken, boolean isParsePage);
	}

	public interface IGetAllMessageCallBack {
		void setAllMessage(String allMessage);
	}

	/**
	 * Lets ScheduleUtil return the reminder list as one string.
	 */
	public interface IGetAllScheduleCallBack {
		void setAllSchedule(String allSchedule);
	}

	public enum GET_SCHEDULE_TYPE_ENUM {
		remind,		// 已到提醒时间的预约
		scheduled	// 所有预约
	}

	/**
	 * Static, so code without a container can reach the shared push page. It is null after
	 * release.
	 */
	public static WebView getPushParseWebView() {
		return pushParseWebView;
	}

	/**
	 * Uses the downloaded parse.htm when it exists and otherwise the asset path, without checking
	 * that path. The page gets the smit bridge before it loads, and the push service is started
	 * afterwards.
	 */
	private void initPush() {
		processingMessageMechanism = new ProcessingMessageMechanism(mContext);
		scheduleUtil = new ScheduleUtil(mContext);
		// Static field, so a second container replaces the page built by the first.
		pushParseWebView = new WebView(mContext);
		pushParseWebView.getSettings().setJavaScriptEnabled(true);
		pushParseWebView.addJavascriptInterface(javascriptInterface, "smit");
		File page = new File(mContext.getFilesDir() + "/iCastHtmlEngine/push/parse.htm");
		if (!page.exists()) {
			page = new File(mContext.getFilesDir() + "/iCastHtmlEngineAsset/push/parse.htm");
		}
		pushParseWebView.loadUrl("file://" + page);
		SipUtil.getInstance(mContext.getApplicationContext()).iCastPushAndroidStartPushService();
	}

	@Override
	public void iCastPushSaveMessage(String messageJson) {
		processingMessageMechanism.iCastPushSaveMessageProcessing(messageJson);
	}

	@Override
	public String iCastPushGetAllMessage() {
		return processingMessageMechanism.iCastPushGetAllMessageProcessing(null);
	}

	/**
	 * Any msgType other than video, including null, opens the voice player; the URL goes in the
	 * mediaUrl extra.
	 */
	@Override
	public void iCastPushPlayMedia(String msgType, String mediaUrl) {
		Class<?> player = "video".equals(msgType) ? MediaPlayerVideoDialog.class : MediaPlayerVoiceDialog.class;
		mContext.startActivity(new Intent(mContext, player).putExtra("mediaUrl", mediaUrl));
	}

	/**
	 * The dialog is shown on the UI thread and given this container, whose addConfirm, delConfirm
	 * and controlConfirm forward answers to the top page.
	 */
	@Override
	public void iCastPushShowConfirm(final String type, final String userId, final String userName) {
		post(new Runnable() {
			public void run() {
				new ConfirmDialog(mContext, WebViewContainer.this, type, userId, userName).show();
			}
		});
	}

	public void addConfirm(String userId, String result) {
		// userId is escaped for the single-quoted script literal; result is inserted as given.
		iCastHtmlJavascript("javascript:iCastPushAddConfirm('" + escapeJsString(userId) + "', '" + result + "')");
	}

	public void delConfirm(String userId) {
		iCastHtmlJavascript("javascript:iCastPushDelConfirm('" + escapeJsString(userId) + "')");
	}

	public void controlConfirm(String userId, String result) {
		iCastHtmlJavascript("javascript:iCastPushControlConfirm('" + escapeJsString(userId) + "', '" + result + "')");
	}

	/**
	 * 节目预约 {"eventId", "cn": 频道, "pro": 节目, "type", "time": 开始(秒), "te": 结束(秒)}：保存后重设所有节目预约的定时器
	 */
	@Override
	public boolean iCastHtmlAddProgramSchedule(String scheduleJson) {
		// A missing eventId, cn, pro, time or te raises JSONException and returns false; type may
		// be absent and becomes an empty string. scheduleId is eventId.hashCode(), so a given
		// event maps to the same id every time.
		try {
			JSONObject json = new JSONObject(scheduleJson);
			ProgramSchedule programSchedule = new ProgramSchedule();
			programSchedule.setEventId(json.getString("eventId"));
			programSchedule.setChannelName(json.getString("cn"));
			programSchedule.setProgramName(json.getString("pro"));
			programSchedule.setProgramType(json.optString("type"));
			programSchedule.setBeginTime(json.getLong("time"));
			programSchedule.setEndTime(json.getLong("te"));
			programSchedule.setAlertFlag("false");
			programSchedule.setScheduleId(programSchedule.getEventId().hashCode());
			programSchedule.setBody(scheduleJson);
			if (!scheduleUtil.addProgramSchedule(programSchedule)) {
				return false;
			}
			// resetSchedule runs only after a successful save; a refused save returns false
			// without touching any alarm.
			scheduleUtil.resetSchedule();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public void iCastHtmlDelProgramSchedule(String eventId) {
		// Cancels with an intent for the program timer action aimed at SmitTimerBroadcastReceiver,
		// using the stored scheduleId. The lookup must come before removal because the id is read
		// from the stored record.
		Intent intent = new Intent(SmitTimerBroadcastReceiver.ACTION_SMIT_PROGRAM_SCHEDULE_TIMER);
		intent.setClass(mContext, SmitTimerBroadcastReceiver.class);
		scheduleUtil.cancelAlarm(intent, scheduleUtil.findProgramScheduleByEventId(eventId).getScheduleId());
		scheduleUtil.removeProgramSchedule(eventId);
	}

	/**
	 * 预约列表（type: remind 或 scheduled）交给页面的 iCastHtmlSetAllSchedule
	 */
	@Override
	public void iCastHtmlGetAllSchedule(String type) {
		// type must be exactly remind or scheduled; valueOf throws IllegalArgumentException for
		// anything else. The list comes back through the callback and is escaped before it reaches
		// the top page.
		scheduleUtil.findProgramSchedule(new IGetAllScheduleCallBack() {
			public void setAllSchedule(String allSchedule) {
				iCastHtmlJavascript("javascript:iCastHtmlSetAllSchedule('" + escapeJsString(allSchedule) + "')");
			}
		}, GET_SCHEDULE_TYPE_ENUM.valueOf(type));
	}

	/**
	 * 消息预约 {"eventId", "content": 提示内容, "time": 提醒时间(秒)}
	 */
	@Override
	public boolean iCastHtmlAddMessageSchedule(String scheduleJson) {
		// Follows the same save-then-arm flow for a text reminder, and the alarm intent carries
		// the content under proStr. time is in seconds and is multiplied by 1000L before being
		// passed to setAlarm, so 90 becomes 90000 ms.
		try {
			JSONObject json = new JSONObject(scheduleJson);
			MessageSchedule messageSchedule = new MessageSchedule();
			messageSchedule.setEventId(json.getString("eventId"));
			messageSchedule.setContent(json.getString("content"));
			messageSchedule.setAlarmTime(json.getLong("time"));
			messageSchedule.setScheduleId(messageSchedule.getEventId().hashCode());
			messageSchedule.setBody(scheduleJson);
			if (!scheduleUtil.addMessageSchedule(messageSchedule)) {
				return false;
			}
			Intent intent = new Intent(SmitTimerBroadcastReceiver.ACTION_SMIT_TEXT_SCHEDULE_TIMER);
			intent.setClass(mContext, SmitTimerBroadcastReceiver.class);
			intent.putExtra("proStr", messageSchedule.getContent());
			scheduleUtil.setAlarm(intent, messageSchedule.getScheduleId(), messageSchedule.getAlarmTime() * 1000L);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
