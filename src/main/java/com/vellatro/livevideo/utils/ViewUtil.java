/*
 * Shows and hides a notice view as a system-alert overlay through WindowManager. It picks one of
 * two inflated layouts by AppData.bDongleAttachedOnce and records in static flags whether that
 * view is attached, which showNoCamUsbView, release and the handler all read. In the first-time
 * layout a web container loads a page, and showing the view starts InternetCheckThread, whose
 * probe result is passed to InternetCheckHandler to choose between the layout's image and its web
 * container. Other helpers read a saved device ID, show a fullscreen dialog built once, forward
 * keys to the web container and strip drawables from a view tree.
 */
package com.vellatro.livevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellatro.dvb.DVBService;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.tools.SmitTools;
import com.vellatro.tools.html5.interactive.WebViewContainer;

/**
 * @Description:往系统窗口加View，如没usb摄像头的提示框
 * 
 */
public class ViewUtil {

	final static String TAG = ViewUtil.class.getSimpleName();

	/**
	 * Inflated layouts are cached here and reused on every later call until release() sets them
	 * back to null.
	 */
	static View vNoCamUsbFirstTime;
	static View vNoCamUsbOtherTime;

	/**
	 * Points at whichever cached layout is in use; removeView is given this same reference, so it
	 * must match what addView received.
	 */
	static View vNoCamUsbNotify;
	public static boolean bNoCamUsbIsShow = false;
	/**
	 * True only between a successful addView and the next removeView or release(); it keeps the
	 * view from being added twice.
	 */
	static boolean bViewAdded = false;
	private static ImageView vNoCamUsbNotifyImage = null;
	private static WebViewContainer vNoCamUsbNotifyWebView = null;
	private static Dialog dialog;

	/**
	 * 
	 * @Title: dongleHasUsed
	 * @Description: 是否已保存过设备ID
	 * @return
	 * @return boolean 如果保存过设备ID，返回true
	 */
	public static boolean dongleHasUsed() {
		// Returns true only when the application instance exists and the "icast" preferences hold
		// a non-empty "device_id"; a null application context gives false.
		boolean has = false;
		Context cxt = LiveVideoApplication.getInstance();
		if (cxt != null) {
			SharedPreferences dongelPreferences = cxt.getSharedPreferences("icast", Context.MODE_PRIVATE);
			String bindedDeviceId = dongelPreferences.getString("device_id", null);
			if (!StrUtil.isNullOrEmpty(bindedDeviceId)) {
				has = true;
			}
		}
		return has;
	}

	public static void showLowVersionByXiaomi(final Context context) {
		// The dialog is built once and held statically, so the context from the first call is the
		// one kept; later calls only show it again if it is hidden.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.Dialog_Fullscreen) {
				
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// Back stops DVBService and then ends the process with System.exit, so the
					// super call is reached only for other keys.
					if (KeyEvent.KEYCODE_BACK == keyCode) {
						Intent intent = new Intent(context, DVBService.class);
						context.stopService(intent);
						System.exit(0);
					}
					return super.onKeyDown(keyCode, event);
				}
				
			};
			FrameLayout dialogLayout = new FrameLayout(context);
			dialogLayout.setBackgroundResource(R.drawable.activity_xiaomi_low_image);
			dialog.setContentView(dialogLayout);
			dialog.show();
		} else {
			if (!dialog.isShowing()) {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Title: showNoCamUsbView
	 * @Description: 显示提示图片
	 * @param doShow
	 *            参数 true 显示图片 false隐藏图片
	 */
	public static void showNoCamUsbView(boolean doShow) {
		Context context = LiveVideoApplication.getInstance();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		// The overlay window does not take key focus, so keys reach the web container only through
		// onKeyDown(int) below.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// For every channel except the one compared here the flag is forced true, so the
		// first-time layout and the connectivity check can happen only on that channel.
		if (Configs.APK_DID != Configs.DID.XIAOMI_APPSTORE) {
			AppData.bDongleAttachedOnce = true;
		}
		if (AppData.bDongleAttachedOnce) {// 非第一次
			if (vNoCamUsbOtherTime == null) {
				vNoCamUsbOtherTime = LayoutInflater.from(context).inflate(R.layout.dialog_noicastdev, null);
			}
			wmParams.format = WindowManager.LayoutParams.WRAP_CONTENT;
			// While a view is attached the reference is not swapped, so a later hide removes the
			// same view that was added.
			if (!bViewAdded) {
				vNoCamUsbNotify = vNoCamUsbOtherTime;
			}
		} else {
                // The image and web container are looked up again on each call because the hide
                // branch sets both to null; the web container then loads one of two fixed pages,
                // chosen by channel.
                if (vNoCamUsbFirstTime == null && !AppData.bDongleAttachedOnce) {
                	vNoCamUsbFirstTime = LayoutInflater.from(context).inflate(R.layout.dialog_first_time_no_dongle, null);
                }
                vNoCamUsbNotify = vNoCamUsbFirstTime;
                vNoCamUsbNotifyImage = (ImageView)vNoCamUsbNotify.findViewById(R.id.first_time_no_dongle_image);
    			vNoCamUsbNotifyWebView = (WebViewContainer)vNoCamUsbNotify.findViewById(R.id.first_time_no_dongle_web);
    			if (vNoCamUsbNotifyWebView != null) {
    				if(Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE){
    					vNoCamUsbNotifyWebView.iCastHTMLOpenExternalLink("http://boss.livevideo.example/icastapp/sales/buy_xiaomi.htm", WebViewContainer.WEB_TYPE.fullscreen, 0);
    				} else {    			
    					vNoCamUsbNotifyWebView.iCastHTMLOpenExternalLink("http://boss.livevideo.example/icastapp/sales/buy.htm", WebViewContainer.WEB_TYPE.fullscreen, 0);
    				}
                } 
            }
		if (doShow) {
			if (!bViewAdded) {
				LogUtil.trace(TAG, "***addView start*************");
				// addView runs once per attachment; repeated show calls only set visibility and
				// the flag.
				wm.addView(vNoCamUsbNotify, wmParams);
				LogUtil.trace(TAG, "***addView end*************");
				bViewAdded = true;
			}
			vNoCamUsbNotify.setVisibility(View.VISIBLE);
			bNoCamUsbIsShow = true;
			// Each show in first-time mode starts a new thread; the handler is created on the
			// calling thread, so that thread needs a Looper and receives the result.
			if (!AppData.bDongleAttachedOnce && vNoCamUsbNotifyImage != null && vNoCamUsbNotifyWebView != null) {
				internetCheckThread = new InternetCheckThread();
				internetCheckHandler = new InternetCheckHandler();
				internetCheckThread.start();
			}
		} else {
			// Hiding detaches the view, then releases the image drawable and hides the web
			// container; the next show finds both again in the layout.
			if (bViewAdded) {
				LogUtil.trace(TAG, "removeView start*************");
				wm.removeView(vNoCamUsbNotify);
				bViewAdded = false;
				LogUtil.trace(TAG, "removeView end*************");
				vNoCamUsbNotify.setVisibility(View.GONE);
				bNoCamUsbIsShow = false;
			}
			if( vNoCamUsbNotifyImage!=null ) {
				vNoCamUsbNotifyImage.setImageDrawable(null);
				vNoCamUsbNotifyImage = null;
			}
			if (vNoCamUsbNotifyWebView!=null) {
				vNoCamUsbNotifyWebView.iCastAndroidHideWebview(false);
				vNoCamUsbNotifyWebView = null;
			}
		}
	}

	// 回收对象的方法
	public static void release() {
		// Clearing both flags makes the next show call addView again, and nulling the cached
		// layouts forces them to be inflated afresh.
		bViewAdded = false;
		bNoCamUsbIsShow = false;
		if (vNoCamUsbFirstTime != null) {
			unbindDrawables(vNoCamUsbFirstTime);
			vNoCamUsbFirstTime = null;
			if( vNoCamUsbNotifyImage!=null ) {
				vNoCamUsbNotifyImage.setImageDrawable(null);
				vNoCamUsbNotifyImage = null;
			}
			if (vNoCamUsbNotifyWebView!=null) {
				vNoCamUsbNotifyWebView.iCastAndroidHideWebview(false);
				vNoCamUsbNotifyWebView = null;
			}
		}
		if (vNoCamUsbOtherTime != null) {
			unbindDrawables(vNoCamUsbOtherTime);
			vNoCamUsbOtherTime = null;
		}
	}

	/**
	 * Clears each background's callback and resource, recurses into children, then empties the
	 * group; AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	public static void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				view.setBackgroundResource(0);
			}
			if (view instanceof ViewGroup &&!(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * @Description 接收到键盘按下事件，主要判断网络连接的按键消息
	 * @param keyCode
	 * @return boolean, true 表示消息已经处理，false为没处理，无类型为web的fullscreen模式
	 */
	public static boolean onKeyDown(int keyCode) {
		// Every key is passed to the web container, but it counts as handled only when the
		// container's current index is above 0; with no container the result is false.
		boolean bResult = false;
		if (vNoCamUsbNotifyWebView != null) {
			vNoCamUsbNotifyWebView.iCastAndroidKeyCode(keyCode);
			if( vNoCamUsbNotifyWebView.getCurrentIndex() > 0 )
				bResult = true;
		}
		return bResult;
	}
	
	//检测是否外网连同的线程
	private static InternetCheckThread internetCheckThread = null;
	//检测是否外网连同的线程的handler
	private static InternetCheckHandler internetCheckHandler = null;
	/**
	 * Makes up to five probes and sleeps 100 ms after each failure, then sends message 0 if a
	 * probe succeeded or 1 if all five failed; an interruption is ignored and the loop goes on.
	 */
	private static class InternetCheckThread extends Thread {

		@Override
		public void run() {
			super.run();
			int i ;
			boolean netFlag = true;
			for (i = 0; i < 5; i++) {
				System.out.println("i = " + i);
				//检查是否可以出网
				netFlag = SmitTools.connectInternet("http://www.livevideo.example/");
				if(netFlag){ //返回true，表示可以外网连通
					break;
				}
				try {
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
			System.out.println("result = " + netFlag);
			if (netFlag) {
				//可以外网连通,发送消息,显示网页
				internetCheckHandler.sendEmptyMessage(0);
			} else {
				// 不可以正常连通，显示imageview
				internetCheckHandler.sendEmptyMessage(1);
			}

		}
	}
	
	/**
	 * Results that arrive after the view was removed are dropped. Message 0 shows the image,
	 * stretches the overlay to MATCH_PARENT and, except on the ENG channel, replaces the image
	 * with the web page 2000 ms later; message 1 shows only the image.
	 */
	private static class InternetCheckHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// Either result makes the notice visible, if it is still attached.
			if (!bViewAdded) {
				return;
			}
			vNoCamUsbNotify.setVisibility(View.VISIBLE);
			bNoCamUsbIsShow = true;
			if (msg.what == 0) {//0，显示网页
				WindowManager wm = (WindowManager) LiveVideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				if (vNoCamUsbNotifyImage != null && vNoCamUsbNotifyWebView != null && wmParams != null && wm != null) {
					vNoCamUsbNotifyImage.setVisibility(View.VISIBLE);//暂设置不影藏
					wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
					vNoCamUsbNotifyWebView.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
					wm.updateViewLayout(vNoCamUsbNotify, wmParams);
					
					if(Configs.APK_DID != Configs.DID.ENG){ //该渠道产品不需要替换为网页
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Checked again because a hide during the 2 s delay sets both
								// references to null.
								if (vNoCamUsbNotifyImage!=null && vNoCamUsbNotifyWebView!=null) {
									vNoCamUsbNotifyImage.setVisibility(View.GONE);
									vNoCamUsbNotifyWebView.setVisibility(View.VISIBLE);
								}
							}
						}, 2000);
					}
				}
			}else {//显示图片
				if (vNoCamUsbNotifyImage != null) {
					vNoCamUsbNotifyImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
