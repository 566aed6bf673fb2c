/*
 * Base class for the app's screens: it keeps every created activity in a shared static stack,
 * starts DVBService on create, binds to it on resume and unbinds on pause. While bound, the
 * service's CAM USB events come through an AIDL callback into overridable hooks. Connectivity
 * broadcasts go to the abstract onNetworkOk/onNetworkFail, and a Home press calls
 * exitLiveApp(true). exitLiveApp either leaves the process running in the background with playback
 * and the DVB adapter stopped, or stops the service, finishes every stacked activity and ends the
 * process. It also reads the channel to play from the launching intent and switches the TV input
 * source on listed device IDs.
 */
package com.vellatro.livevideo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBService;
import com.vellatro.dvb.IDVBServiceCallback;
import com.vellatro.dvb.ISmitDVB;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ICamUsbCallback;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.utils.ViewUtil;
import com.vellatro.livevideo.view.CIMenu;
import com.vellatro.tools.html5.engine.iCastHtmlEngine;
import com.tcl.tvmanager.TTvCommonManager;
import com.tcl.tvmanager.vo.EnTCLInputSource;

import java.util.Stack;

/**
 * Subclasses receive USB, network and Home events through the hooks below. They must implement the
 * two network hooks.
 */
public abstract class BaseActivity extends Activity implements ICamUsbCallback
{
    /**
     * The tag comes from BaseActivity itself, so every subclass logs under the same tag and not
     * under its own class name.
     */
    private final String TAG = BaseActivity.class.getSimpleName();

    /**
     *  获取程序当前所有启动的activity,以便退出APP
     */
    public static Stack<Activity> activityList = new Stack<Activity>();
    
    /**
     * Only read here, in exitLiveApp. When it is true, a background exit request still becomes a
     * full process exit.
     */
    protected boolean            bMediaPlayerError     = false;

    /**
     * 服务标识
     */
    private boolean              bServiceBind          = false;

    /**
     * 程序是否退出
     */
    private boolean                    bActivityStop         = false;
    
    
    /**
     * Holds a value only from an accepted onServiceConnected until onServiceDisconnected or
     * onDestroy. Every use below checks it for null first.
     */
    protected ISmitDVB         mDvbService;
    
    /**
     * The binder stub registered with the service. Each event is first passed to this activity's
     * overridable hook, and some events then get extra handling.
     */
    IDVBServiceCallback.Stub   callback              = new IDVBServiceCallback.Stub()
                                                     {
                                                         @Override
                                                         public void onCamUsbAttach() throws RemoteException
                                                         {
                                                            BaseActivity.this.onCamUsbAttach();
                                                            // Set after the hook runs. It is cleared again when
                                                            // a finishing LiveVideoActivity pauses, and on the
                                                            // background exit path.
                                                            AppData.bDongleAttachedOnce = true;
                                                         }

                                                         @Override
                                                         public void onCamUsbDetach() throws RemoteException
                                                         {
                                                             BaseActivity.this.onCamUsbDetach();
                                                         }

                                                         @Override
                                                         public void onCamUsbInitFail(int retcode) throws RemoteException
                                                         {
                                                            BaseActivity.this.onCamUsbInitFail(retcode);
                                                            // Only retcode 1 shows the long no-permission toast.
                                                            // Any other code, such as 2, reaches
                                                            // onCamUsbInitFail and nothing more.
                                                            if (retcode == 1)// 无权限
                                                            {
                                                                Toast.makeText(BaseActivity.this, R.string.toast_no_permission,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                         }

                                                         @Override
                                                         public void onCamUsbInitOk() throws RemoteException
                                                         {
                                                            BaseActivity.this.onCamUsbInitOk();
                                                         }
                                                     };

    /**
     * Binding is asynchronous, so this connection can be delivered after the activity has already
     * paused.
     */
    ServiceConnection          serviceConnection     = new ServiceConnection()
                                                     {
                                                         @Override
                                                         public void onServiceConnected(ComponentName name, IBinder service)
                                                         {
                                                        	 LogUtil.debug(TAG, "onServiceConnected~~~~~~");
                                                        	 LogUtil.debug(TAG, "bActivityStop = " + bActivityStop);
                                                        	 // bActivityStop is set in onPause. If the connection
                                                        	 // arrives after that, it is unbound at once. onPause
                                                        	 // could not unbind it, because bServiceBind was
                                                        	 // still false at that point.
                                                        	 if(!bActivityStop)
                                                        	 {
	                                                             bServiceBind = true;
	                                                             mDvbService = ISmitDVB.Stub.asInterface(service);
	                                                             try
	                                                             {
	                                                                 // The callback is registered before initDVBService,
	                                                                 // so events the service raises during initialization
	                                                                 // can reach this activity.
	                                                                 mDvbService.addCallback(callback);

	                                                                 mDvbService.initDVBService();
	                                                             }
	                                                             catch (RemoteException e)
	                                                             {
	                                                                 // A failure in either call is only logged.
	                                                                 // bServiceBind stays true and mDvbService keeps the
	                                                                 // proxy.
	                                                                 LogUtil.error(TAG, "onServiceConnected mDvbService.addCallback~~~~~~");
	                                                             }
                                                        	 }
                                                        	 else
                                                        	 {
                                                        		 unbindService(this);
                                                        		 LogUtil.debug(TAG, "serviceConnection bActivityStop = true");
                                                        	 }
                                                         }

                                                         @Override
                                                         public void onServiceDisconnected(ComponentName name)
                                                         {
                                                             LogUtil.debug(TAG, "onServiceDisconnected~~~~~~");
                                                             // Clearing the flag makes the next onResume bind
                                                             // again and register the network receiver again.
                                                             bServiceBind = false;
                                                             mDvbService = null;
                                                         }
                                                     };

    public BaseActivity()
    {
        super();
    }

    /**
     * Registered in onResume only when no binding is recorded. It is unregistered in onPause
     * inside the bound branch.
     */
    BroadcastReceiver netConnectReceiver = new BroadcastReceiver()
                                         {
                                             @Override
                                             public void onReceive(Context context, Intent intent)
                                             {
                                                 if (intent != null)
                                                 {
                                                     String action = intent.getAction();
                                                     if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
                                                     {
                                                         // The result comes from NetUtil.isNetworkOk(), not
                                                         // from the broadcast's extras. Every connectivity
                                                         // broadcast triggers exactly one of the two hooks.
                                                         boolean bNetworkOk = NetUtil.isNetworkOk();
                                                         LogUtil.debug(TAG, "bNetworkOk = " + bNetworkOk);

                                                         if (bNetworkOk)
                                                         {
                                                             onNetworkOk();
                                                         }
                                                         else
                                                         {
                                                             onNetworkFail();
                                                         }
                                                     }
                                                 }
                                             }
                                         };//BroadcastReceiver

    /**
     * Android sends ACTION_CLOSE_SYSTEM_DIALOGS with the "reason" extra set to "homekey" when Home
     * is pressed. The receiver is registered on each resume and unregistered on each pause, so
     * only the foreground activity reacts.
     */
    private BroadcastReceiver homePressReceiver = new BroadcastReceiver()
                                                {
																			
                                                    final String SYSTEM_DIALOG_REASON_KEY = "reason"; 
                                                    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
                                                    @Override
                                                    public void onReceive(Context context, Intent intent)
                                                    {  
                                                        String action = intent.getAction();  
                                                        if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))  
                                                        {  
                                                            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
                                                            // equals is called on the constant, so a missing
                                                            // reason extra is simply ignored, as is any other
                                                            // reason.
                                                            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason))  
                                                            {  
                                                                LogUtil.trace(TAG, "homePressReceiver!");  
                                                                onHomePressed();
                                                            }  
                                                        }  
                                                    }  
                                                };
    
    /**
     * Hides the no-dongle view. A subclass override that skips super loses this.
     */
    @Override
    public void onCamUsbAttach()
    {
        LogUtil.debug(TAG, "onCamUsbAttach~~~~~~");
        ViewUtil.showNoCamUsbView(false);
        
    }

    /**
     * When the dongle is removed, this shows the no-dongle view, stops any running channel search
     * and closes every open dialog fragment.
     */
    @Override
    public void onCamUsbDetach()
    {
        LogUtil.debug(TAG, "onCamUsbDetach~~~~~~");
        ViewUtil.showNoCamUsbView(true);
        DVBAdapter.getInstance().SearchStop(0); 
        DialogFragmentUtil.dismissAllDialogFragment();
    }

    @Override
    public void onCamUsbInitOk()
    {
        LogUtil.debug(TAG, "onCamUsbInitOk~~~~");
    }

    @Override
    public void onCamUsbInitFail(int retcode)
    {
        LogUtil.debug(TAG, "onCamUsbInitFail~~~~");
    }

    /**
     * Runs once per activity instance, before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "onCreate~~~~~" + this);
        // Pushed onto the shared stack here and removed in onDestroy. exitLiveApp walks this stack
        // to release and finish activities.
        activityList.add(this);

        // 屏幕长亮（KEEP_SCREEN_ON）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The service is started as well as bound. Unbinding in onPause therefore does not stop
        // it; only the full-exit path of exitLiveApp calls stopService.
        serviceIntent = new Intent(this, DVBService.class);
        serviceIntent.putExtra("FROM", "BaseActivity");
        startService(serviceIntent);
        
        // The HTML engine is started each time an activity is created. It is released on the
        // background exit path.
        iCastHtmlEngine.getInstance().iCastAndroidStartEngine();

        super.onCreate(savedInstanceState);
    }

    /**
     * Built in onCreate and reused by bindService in onResume. exitLiveApp builds its own local
     * intent instead.
     */
    private Intent serviceIntent;
    @Override
    protected void onResume()
    {
        LogUtil.debug(TAG, "onResume~~~~~" + this);
        // Cleared before binding, so a connection delivered from now on is accepted.
        bActivityStop = false;
        LogUtil.debug(TAG, "bActivityStop = false~~~~~" + this);
        
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homePressReceiver,homeFilter);
        
        // Binds only when no binding is recorded. Otherwise it re-registers the callback on the
        // existing binder and runs initDVBService again.
        if (!bServiceBind)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netConnectReceiver, filter);
            // The binder arrives later, in serviceConnection.onServiceConnected, which also
            // registers the callback and initializes the service.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            
            LogUtil.trace(TAG, "onResume bindService");
        }
        else
        {
            try
            {
            	if(mDvbService != null)
            	{
	            	LogUtil.trace(TAG, "onResume addCallback and initDVBService");
	                mDvbService.addCallback(callback);
	                mDvbService.initDVBService();
                }
            }
            catch (RemoteException e)
            {
                LogUtil.error(TAG, "onResume RemoteException " + e.getMessage());
            }
        }
        
        LogUtil.debug(TAG, "onResume in BaseActivity");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        LogUtil.debug(TAG, "onPause~~~~~" + this);
        // Set before unbinding, so a connection still in flight unbinds itself when it arrives.
        bActivityStop = true;
        unregisterReceiver(homePressReceiver);
        LogUtil.debug(TAG, "bActivityStop = true~~~~~" + this);
        
        // Only a finishing LiveVideoActivity resets the flag. Pausing other screens, or pausing
        // without finishing, keeps it.
        if(this.isFinishing() && (this instanceof LiveVideoActivity))
        {
        	AppData.bDongleAttachedOnce = false;
        }
        // Hides the no-dongle view so that it is not left on screen while this activity is paused.
        if(ViewUtil.bNoCamUsbIsShow)
        	ViewUtil.showNoCamUsbView(false);
        try
        {
        	if(mDvbService != null)
        	{
	        	LogUtil.debug(TAG, "onPause~~~~~removeCallback");
	        	// The callback is removed whenever a binder is known, even when bServiceBind is
	        	// false.
	        	mDvbService.removeCallback(callback);
        	}
        }
        catch (RemoteException e)
        {
            LogUtil.error(TAG, "onPause RemoteException " + e.getMessage());
        }
        // The network receiver is registered and unregistered together with the binding. Any
        // exception from unregisterReceiver is caught and logged.
        if (bServiceBind)
        {
            bServiceBind = false;
            unbindService(serviceConnection);
            try
            {
                unregisterReceiver(netConnectReceiver);
            }
            catch (Exception e)
            {
                LogUtil.error(TAG, "onStop Exception " + e.getMessage());
            }
        }      
        
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        LogUtil.debug(TAG, "onStop~~~~~" + this);

        super.onStop();
    }

    /**
     * Called on every CONNECTIVITY_ACTION broadcast while registered, so implementations can see
     * repeated calls with the same state.
     */
    abstract void onNetworkOk();

    abstract void onNetworkFail();

    /**
     * 退出APP：background为true且机顶盒在线、播放器正常时转入后台，否则结束服务和全部activity并退出进程
     */
    public void exitLiveApp(boolean background)
    {
        // The CI menu, fragment back stack and ViewUtil state are torn down first on both paths.
        LogUtil.debug(TAG, "exitLiveApp~~~~~~background:" + background);
        
       	CIMenu.close_session();
       	CIMenu.setVideoPlayerActivity(null);
        DVBAdapter dvbAdapter = DVBAdapter.getInstance();
        FragmentUtil.popAllBackStack(getFragmentManager());
        FragmentUtil.setLastFragment(null);
        ViewUtil.release();
        // Example: background=true with the dongle attached and no player error keeps the process
        // and service running; the same call with bMediaPlayerError=true, or with no dongle
        // attached, takes the full exit.
        if (CamUsb.isAttached() && !bMediaPlayerError && background)
        {
        	exitApkSendBroadcast("com.vellatro.livevideo.APP_EXIT_BACKGROUND");
            // Only LiveVideoActivity instances release their player and web view. No activity is
            // finished on this path.
            for (Activity activity : activityList)
            {
                if (activity instanceof LiveVideoActivity)
                {
                    ((ILiveVideo) activity).releasePlayer();
                    ((LiveVideoActivity) activity).webViewContainer.iCastAndroidReleaseWebViewContainer();
                }
            }
            AppData.bDongleAttachedOnce = false;
            iCastHtmlEngine.getInstance().iCastAndroidReleaseEngine();
            // Both paths stop the service, put the adapter in standby and stop searching, in this
            // same order.
            dvbAdapter.ServiceStop();
            dvbAdapter.Standby();
            dvbAdapter.SearchStop(0);
        }
        else
        {
			// Logged at error level on every full exit, whatever the reason.
			LogUtil.error(TAG, "exitLiveApp~~~~~~bMediaPlayerError = " + bMediaPlayerError);
            // 销毁服务
			Intent serviceIntent = new Intent(BaseActivity.this, DVBService.class);
			stopService(serviceIntent);
			// The exit broadcast is sent before any activity is finished.
			exitApkSendBroadcast("com.vellatro.livevideo.APP_EXIT_ALL");
            // 结束流程
            for (Activity activity : activityList)
            {
                if (activity instanceof LiveVideoActivity)
                {
                    ((ILiveVideo) activity).releasePlayer();
                }
                // finish() only schedules destruction. The removal in onDestroy therefore runs
                // after this loop and does not change the stack while it is being iterated.
                activity.finish();
            }
            
            dvbAdapter.ServiceStop();
            dvbAdapter.Standby();
            dvbAdapter.SearchStop(0);
            // Pauses 200 ms after the adapter calls. System.exit(0) then ends the process, so
            // nothing after this line runs.
            SystemClock.sleep(200);
            System.exit(0);
        }
    }
    
    /**
     * A null or empty action is only logged. Both callers pass fixed, non-empty actions.
     */
    private void exitApkSendBroadcast(String action)
    {
    	LogUtil.trace(TAG, "exitApkSendBroadcast~~~~~~");
    	if (StrUtil.isNullOrEmpty(action))
        {
            LogUtil.trace(TAG, "ation is null");
        }
        else
        {
            // Sends an implicit broadcast with no receiver permission.
            Intent broadIntent = new Intent(action);
            sendBroadcast(broadIntent);
        }
    }
    
    /**
	 * 特定机型切换输入源
	 */
	public void switchSignalSource(Context ctx)
	{
		// Switches on the build-time device ID. Only the listed IDs change the input source; any
		// other ID does nothing.
		switch (Configs.APK_DID)
		{
			case Configs.DID.TCL_A71C:
			case Configs.DID.TCL_RT95:
			case Configs.DID.TCL_NT667:
			case Configs.DID.TCL_MS918:
			case Configs.DID.TCL_MT5507:
			case Configs.DID.TCL_MS828:
			case Configs.DID.TCL_G9:
			case Configs.DID.TCL_MT5507_EM:
			case Configs.DID.TCL_COMMON:
				onChangeInputSource(ctx);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Ensures the TV is on its storage input source.
	 */
	public void onChangeInputSource(Context context)
    {
        LogUtil.info(TAG, "onChangeInputSource()");
        TTvCommonManager mTvCommon = TTvCommonManager.getInstance(context);
        EnTCLInputSource currentInputSource = mTvCommon.getCurrentInputSource();
        // If the storage source is already current, nothing is set and there is no wait.
        if (currentInputSource != EnTCLInputSource.EN_TCL_STORAGE)
        {
            LogUtil.info(TAG, "EnTCLInputSource.EN_TCL_STORAGE");
            mTvCommon.setInputSource(EnTCLInputSource.EN_TCL_STORAGE, false);
            // Blocks the calling thread for 500 ms after requesting the switch.
            SystemClock.sleep(500);
            LogUtil.info(TAG, "onChangeInputSource: sleep 500");
        }
    }
 
    /**
     * Triggered by homePressReceiver.
     */
    void onHomePressed()
    {
    	LogUtil.debug(TAG, "onHomePressed~~~~~~");
        // Asks for a background exit. It becomes a full exit when no dongle is attached or
        // bMediaPlayerError is set.
        exitLiveApp(true);
    }
    
    /**
     * Returns the parcelable channel from the intent if one exists. Otherwise it builds a
     * ChannelInfo from string extras.
     */
    protected ChannelInfo getChannelInfoFromIntent()
    {
        ChannelInfo channelInfo2 = null;
        Intent intentTemp = getIntent();
        LogUtil.debug(TAG, "getChannelInfoFromIntent="+intentTemp);
        // Defaults are id -1 and number -1. These are returned as they are when the intent has
        // neither a parcelable nor a matching extra.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelId(-1);
        channelInfo.setChannelNumber((short)-1);
        if (intentTemp != null)
        {
            // "play_channel_info" is checked before "channelInfo". The object found is returned
            // without any change.
            if (intentTemp.getParcelableExtra("play_channel_info") != null)
            {
                channelInfo2 = intentTemp.getParcelableExtra("play_channel_info");
                LogUtil.debug(TAG, "channelInfo2="+channelInfo2.toString());
            }
            else if (intentTemp.getParcelableExtra("channelInfo") != null)
            {
                channelInfo2 = intentTemp.getParcelableExtra("channelInfo");
                LogUtil.debug(TAG, "channelInfo2="+channelInfo2.toString());
            }
            if (channelInfo2 != null)
            {
            	LogUtil.debug(TAG, "channelInfo2="+channelInfo2.toString());
                return channelInfo2;
            }
            
            LogUtil.debug(TAG, "channelInfo2 is null");
        	// Fallback for callers that pass plain string extras instead of a ChannelInfo.
        	Bundle bundle = intentTemp.getExtras();
            if (bundle != null)
            {
        	    LogUtil.debug(TAG, "bundle="+bundle.toString());
        	    if(bundle.containsKey("channelName"))
                {
                    // The default is used only when the key maps to null or to a value that is not
                    // a String, such as an int extra.
                    String tempChannelName = bundle.getString("channelName", "暂无信息");
                    LogUtil.trace(TAG, "channelName = " + tempChannelName);
                    channelInfo.setServiceName(tempChannelName);
                }
                
                if(bundle.containsKey("channelIndex"))
                {
                    String tempChannelIndex = bundle.getString("channelIndex", "-1");
                    LogUtil.trace(TAG, "channelIndex = " + tempChannelIndex);
                    // Example: channelIndex "7" sets the channel id to 7. A key that is absent
                    // keeps the -1 default.
                    channelInfo.setChannelId(StrUtil.parseInt(tempChannelIndex));
                }
                    
                if(bundle.containsKey("channelNumber"))
                {
                    String tempChannelNumber = bundle.getString("channelNumber", "-1");
                    LogUtil.trace(TAG, "channelNumber = " + tempChannelNumber);
                    // The parsed int is cast to short, so values outside the short range wrap; for
                    // example, "40000" becomes -25536.
                    channelInfo.setChannelNumber((short) StrUtil.parseInt(tempChannelNumber));
                }
            }
        }
        return channelInfo;
    }

	/**
	 * Removes this activity from the shared stack and drops the binder, callback, connection and
	 * receiver references. This instance is not used again after onDestroy.
	 */
	@Override
	protected void onDestroy()
	{
		LogUtil.debug(TAG, "onDestroy~~~~~" + this);
		activityList.remove(this);
		mDvbService = null;
        callback = null;
        serviceConnection = null;
        netConnectReceiver = null;
        homePressReceiver = null;
		super.onDestroy();
	}
}
