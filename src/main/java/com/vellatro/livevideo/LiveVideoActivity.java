/*
 * Runs the live TV screen. It starts and binds the DVB service, plays that service's stream
 * through a MediaPlayer reading a loopback HTTP address, and overlays banner, menu, channel list,
 * recommendation, search and settings panels by switching container visibility. Service broadcasts
 * and remote keys become messages that msgHandler handles on the main thread, while the looper
 * thread DvbMsgThread does every player stop, reset, prepare and start. Keys go first to visible
 * dialogs, then to the first visible panel in a fixed order, then to the activity's own handling.
 * onResume starts the service, its ID 1 broadcast triggers binding, onServiceConnected loads
 * channels and plays the last one, and onStop stops and unbinds.
 */
package com.vellatro.livevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellatro.dvb.CDVB;
import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.Common;
import com.vellatro.dvb.DVBService;
import com.vellatro.dvb.ISmitDVB;
import com.vellatro.dvb.sm1670upgrade.SM1670UpdateManager;
import com.vellatro.dvb.upgrade.ICaller;
import com.vellatro.livevideo.area.AreaActivity;
import com.vellatro.livevideo.area.AreaFragment;
import com.vellatro.livevideo.db.DatabaseUtil;
import com.vellatro.livevideo.fuzzymatch.FuzzyMatch;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.AsyncImageLoader;
import com.vellatro.livevideo.tools.FileUtil;
import com.vellatro.livevideo.tools.PFInfo;
import com.vellatro.livevideo.tools.PFUtil;
import com.vellatro.livevideo.tools.StrUtil;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.view.AboutFragment;
import com.vellatro.livevideo.view.AnDialogFragment;
import com.vellatro.livevideo.view.CIListAdapter;
import com.vellatro.livevideo.view.CIListItem;
import com.vellatro.livevideo.view.CIMenu;
import com.vellatro.livevideo.view.CIPasswardFragment;
import com.vellatro.livevideo.view.ChannelListFragment;
import com.vellatro.livevideo.view.ManualSettingFragment;
import com.vellatro.livevideo.view.MenuFragmentHasNet;
import com.vellatro.livevideo.view.QuickSettingFragment;
import com.vellatro.livevideo.view.RecommendFragment;
import com.vellatro.livevideo.view.SearchProgressFragment;
import com.vellatro.livevideo.view.SearchSelectFragment;
import com.vellatro.livevideo.view.SettingFragment;
import com.vellatro.livevideo.view.UpdateDetectFragment;
import com.vellatro.livevideo.view.UpdateDialogFragment;
import com.vellatro.livevideo.view.UserGuideFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the Handler callback, the surface callback, the MediaPlayer listener, the
 * updater's ICaller and the listener for each fragment it hosts, so fragments and the player call
 * straight back into the methods below.
 */
@SuppressLint("DefaultLocale")
public class LiveVideoActivity extends Activity implements Handler.Callback, SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MenuFragmentHasNet.MenuCallBacks,
		ManualSettingFragment.OnMannulSearchClickListener, SearchProgressFragment.OnSearchProgressClickListener,
		SearchSelectFragment.OnSearchSelectClickListener, AboutFragment.OnMainMenuAboutClickListen,
		QuickSettingFragment.OnQuickSearchClickListener, ICaller, AreaFragment.OnAreaSelectClickListener,
		RecommendFragment.RecommendCallBacks {
	static final String TAG = "LiveVideoActivity";
	AnimationDrawable animSearch;
	static final String SMIT_DVB_PLAY_ACTION = "com.vellatro.dvb.PLAY_ACTION";
	static final String PLAY_CHANNEL_INFO = "PLAY_CHANNEL_INFO";
	static final String PLAY_CHANNEL_INDEX = "PLAY_CHANNEL_INDEX";
 	private final static int MSG_AUTHENTICATE = 603;
 	
	/**
	 * Static, so it outlives one instance. While true, the first connectivity broadcast after each
	 * onStart is skipped, because registering the receiver can deliver the current state at once.
	 * onStop and onDestroy set it back to true.
	 */
	private static boolean firstTime = true;
	/**
	 * While true, the next playLastProgram may take the channel from the launching intent. The
	 * first such use clears it, and onStop and onDestroy reset it.
	 */
	private static boolean firstTimePlay = true;
	static boolean bUpdatePFIsRunning = false;
	
	/**
	 * Viewing statistics for the often-watched table. startTime marks when timing of
	 * oftenWatchName began, and stopTime and delt give the time elapsed at a channel change or
	 * pause. Only a delt above PLAY_TIME is written, with Utils.sec2min(delt) added to allTime and
	 * playNumber incremented.
	 */
	private static int startTime = 0; 
	private static int stopTime = 0;
	private static int delt = 0;
	private static String oftenWatchName = "";
	private static String oftenWatchImgUrl = "";
	private static int playNumber = 0;
	private static int allTime = 0;
	private static final int PLAY_TIME = 30;
	
	public View ciView;
	public ArrayList<CIListItem> ciArrayList;
	public CIListAdapter ciListAdapter;
	public CIMenu ciMenu;
	private Dialog ciDlgView;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView btmTitleTextView;
	private ListView listView;
	/**
	 * True while the CI dialog is showing. showCIView sets it, and each place that dismisses
	 * ciDlgView clears it.
	 */
	public boolean ciShowingflag = false;
	/**
	 * Copy of the CI menu's item texts. When it holds fewer than two entries, the CI dialog lets
	 * the channel up/down keys switch channels.
	 */
	ArrayList<String> ciMenuAryStr = new ArrayList<String>();
	
	SharedPreferences sharedPref;
	private CIPasswardFragment fCIPasswardFragment;
	private EditText etCIPassword;
	private UserGuideFragment fUserGuideFragment;
	private ChannelListFragment fChannelListFragment;
	private MenuFragmentHasNet fMenuFragment;
	private AboutFragment fAboutFragment;
	private UpdateDetectFragment fUpdateDetectFragment;
	private ManualSettingFragment fManualSettingFragment;
	private SettingFragment fSettingFragment;
	private SearchSelectFragment fSearchSelectFragment;
	private SearchProgressFragment fSearchProgressFragment;
	private QuickSettingFragment fQuickSettingFragment;
	private RecommendFragment fRecommendFragment;
	private AreaFragment fAreaSelectFragment;
	
	private View vBannerContainer;
	private View vBannerChannelContainer;
	private View vMenuContainer;
	private View vAboutContainer;
	private View vUpdateDetectContainer;
	private View vChannelListContainer;
	private View vCIPasswardContainer;
	private View vManualSearchSettingContainer;
	private View vQuickSearchSettingContainer;
	private View vUserGuideContainer;
	private View vRecommendContainer;
	private View vSettingsContainer;
	private View vSearchProgressContainer;
	private View vSearchSelectContainer;
	private View vAreaSettingsContainer;
	
	private TextView tvCurChannelNumTop;
	private TextView tvChannelNumOnBanner;
	private TextView tvCurChannelNameTop;
	private TextView tvChannelNameOnBanner;
	private TextView tvCurProgramName;
	private TextView tvNextProgramName;
	private TextView tvCurProgramTime;
	private TextView tvNextProgramTime;
	private TextView tvCurrentTimeOnBanner;
	private ProgressBar pbPlayProgressOnBanner;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	ImageView searchImageView;
	
	private View vSmallTipContainer;
	private TextView tvSmallTipText;
	
	private LiveApplication liveApplication = null;
	private Dialog thirdPtyView;
	/**
	 * True while the third-party update dialog is showing. getViewState counts it as an open
	 * overlay.
	 */
	private boolean showThirdPty;
	private FuzzyMatch fuzzyMatch;
	
	/**
	 * Codes for msgHandler. RESET_PLAYER_MSG, PREPARE_TIME_OUT_MSG and the codes from
	 * RESET_MEDIA_PLAYER_MSG to START_MEDIA_PLAYER are sent only to DvbMsgThread's own handler.
	 */
	final int MSG_DVB_SEARCH_END = 100;
	final int RESET_PLAYER_MSG = 101;
	final int PREPARE_TIME_OUT_MSG = 102;
	final int MSG_HIDE_BANNER = 106;
	final int MSG_EXIT_APP = 107;
	final int MSG_NETWORK_UPDATE_FINISH = 108;
	
	final int RESET_MEDIA_PLAYER_MSG = 109;
	final int RESET_MEDIA_PLAYER_CLEAN = 110;
	final int STOP_MEDIA_PLAYER = 111;
	final int START_MEDIA_PLAYER = 112;
	final int SHOW_BANNER_DELAY = 114;
	
	private DvbMsgThread mDvbMsgThread;
	
	public Handler msgHandler;
	
	/**
	 * Milliseconds before the banner hides itself after being shown.
	 */
	static final int HIDE_UI_TIME_OUT = 5000;
	static final int NO_SIGNAL_TIME_OUT = 5000;
	
	public static final int MSG_HIDE_UPDATE_COMMON_FRAGMENT = 321;//(319+2)
	public static final int MSG_HIDE_UPDATE_THDPTY_FRAGMENT = 322;//(319+3)
	
	/**
	 * 0 for a single-frequency manual search, 1 for a full search, 2 for a quick search. Case 7 of
	 * the DVB receiver uses it to choose what follows a search, and MSG_DVB_SEARCH_END sets it
	 * back to 0.
	 */
	private int dvbSearchType = 0;
	private int hasSignal = 0;// 1:good,0 bad;
	private List<String> listChannelNames = new ArrayList<String>();
	private HBThread hbThread;
	private boolean bannerISshowing = false;
	private boolean bannerAnimaRunning = false;//标志BANNER是否正在动画过程中
	/**
	 * Set as the data source on every reset-and-prepare, so playback always reads the stream from
	 * this loopback address.
	 */
	private String mediaUrl = "http://127.0.0.1:51818/10.ts";

	/**
	 * Digits typed so far for direct channel entry, at most three. Cleared when the entry is
	 * committed or cancelled.
	 */
	private String gProgNumString = "";
	/**
	 * JSON array text of the group 1 service list, cached from getServiceInfo(1). It is null while
	 * the service is not bound.
	 */
	private String gDvbTVGroupString = null;
	private int gProgNumInt = 0;

	/**
	 * Count of RESET_PLAYER_MSG received since the last prepare finished. The first one prepares
	 * and later ones only raise the count, so onPrepared knows to prepare again. DvbMsgThread and
	 * the UI thread both write it.
	 */
	private int msgResetPlayerNum = 0;
	/**
	 * Zero-based index of the playing channel in listChannelNames. Banners show it plus one.
	 */
	private int lastPlayProgram = 0;
	/**
	 * Tuner frequency and symbol rate recorded by updateSignal(true) when the manual panel opens.
	 */
	private int lastSetFreq = 0;
	private int lastSetSymb = 0;
	
	private Intent serviceIntent;
	private ISmitDVB mDvbService;
	/**
	 * Number of video services found by the current search, taken from the latest search-results
	 * broadcast. A manual search with a nonzero count jumps to the first service found.
	 */
	private int searchSchedule = 0;
	/**
	 * Name of the first video service seen in a search, and its index in the refreshed list. The
	 * index -1 means no search index has been recorded yet.
	 */
	private String firstProgramServiceName = null;
	private int firstProgramSearchedIndexId = -1;
	private Toast toast;
	/**
	 * Maps channel name to logo URL. It is filled from the saved file, the server list and
	 * per-channel lookups, and writers synchronize on the map itself.
	 */
	private Map<String, String> logoMap = new HashMap<String, String>();
	/**
	 * Snapshot of now/next programme data keyed by channel name. updateAllPFInfo replaces it as a
	 * whole under its own lock.
	 */
	Map<String, PFInfo> mapAllPFInfo = new HashMap<String, PFInfo>();
	
	/**
	 * Current key-lock timer. It is volatile because the timer thread compares itself against this
	 * field to decide whether to release the lock.
	 */
	private volatile StopKeyThread stopKeyThread;
	UpdateOftenWatchDBThread oftenWatchDBThread = null;
	UpdateChannelListThread updateChannelListThread = null;
	private DatabaseUtil databaseUtil = null;
	
	/**
	 * While true, onKeyDown swallows every key. stopKey sets it, and the current StopKeyThread
	 * clears it.
	 */
	public boolean stopKey = false;
	private boolean isUpdate=false;
	
	/**
	 * Labels passed to UpdateLiveListTask. onPostExecute compares them to choose what to do when
	 * no server update happened.
	 */
	String updateOnStart = "updateOnStart";
	String updateOnQuickSearch = "updateOnQuickSearch";
	String updateOnAutoSearch = "updateOnAutoSearch";
	
	/**
	 * True from onServiceConnected until onServiceDisconnected or the unbind in onStop. It
	 * prevents a second bind when the service's start broadcast repeats.
	 */
	boolean bServiceBind = false;
	
	/**
	 * Channel and programme names that UserFeedback reports when the channel changes. The to*
	 * fields hold the channel now on screen and the from* fields the one being left.
	 */
	private String fromName = "";
	private String fromPro = "";
	private String toName = "";
	private String toPro = "";
	/**
	 * Reason for the last channel change, set through setAction. Values 1, 2 and 3 choose which
	 * switchProgram report showBannerDelay sends; the up/down keys set 2.
	 */
	private int action = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The layout must be set before initItems looks up views and
		// fragments, msgHandler must exist before anything posts to it, and updateApp uses the
		// settings fragment that initItems found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livevideo);
		// 设置CI实例对象
		CIMenu.setVideoPlayerActivity(this);
		msgHandler = new Handler(this);
		sharedPref = getSharedPreferences("icast", Context.MODE_PRIVATE);
		initItems();
		initDialogs();
		//检查更新
		updateApp();
		//Home键广播接受类注册拦截Home
		IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered here and unregistered in onDestroy, unlike the other receivers, so the Home
		// key is caught from creation until destruction.
		registerReceiver(homePressReceiver, mHomeFilter);
	}
	
	/**
	 * On each connectivity change it re-detects the network. Once online, except for the first
	 * broadcast after onStart, it starts the background logo fetch and a recommendation preload.
	 * The logo job object is reused, and its start does nothing while it runs or after it has
	 * finished.
	 */
	private BroadcastReceiver connectivityBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					Common.detectNetwork(LiveVideoActivity.this);
					if (Common.gNetworkOk) {
						if (firstTime) {
							firstTime = false;
						} else {
							if (updateChannelListThread == null) {
								updateChannelListThread = new UpdateChannelListThread();
							}
							updateChannelListThread.start();
							new PreloadRecommendThread().start();
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop. detectNetwork sets Common.gNetworkOk, which
		// many later steps check.
		IntentFilter connectivityIntentFilter = new IntentFilter();
		connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityBroadcastReceiver, connectivityIntentFilter);
		Common.detectNetwork(this);
	}
	
	/**
	 * Intent whose channel playLastProgram may honour. onNewIntent replaces it and onStop clears
	 * it.
	 */
	private Intent channelIntent = null;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The intent is stored rather than passed to setIntent. onResume falls back to getIntent()
		// only when nothing was stored.
		channelIntent = intent;
		if (fMenuFragment != null) {
			fMenuFragment.hideMenuDirectly();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (channelIntent == null) {
			channelIntent = this.getIntent();
		}
		// Posts message 15 to the menu fragment's own handler before the player and service are
		// set up.
		fMenuFragment.getHandler().sendEmptyMessage(15);
		
		// Creates the surface callback, player and player thread only if they are missing, so a
		// resume after releaseMediaPlayer rebuilds them.
		initPlayer();
		
		// The receiver must be registered before startService, because the ID 1 broadcast from the
		// service is what triggers bindService.
		IntentFilter dvbIntentFilter = new IntentFilter();
		dvbIntentFilter.addAction("ACTION_SMIT_DVB_SERVICE");
		registerReceiver(dvbBroadcastReceiver, dvbIntentFilter);
		
		serviceIntent = new Intent(this, DVBService.class);
		serviceIntent.putExtra("FROM", "LiveVideoActivity");
		startService(serviceIntent);
		
		// Detaching the recognized USB device shuts the app down; see mUsbReceiver.
		registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
		if(Configurations.VOICE_CTRL){
			IntentFilter filter = new IntentFilter("VOICE_PLAY_NAME");
			this.registerReceiver(voiceChangeChannelReceiver, filter);
    		Intent voiceService = new Intent(this, VoiceService.class);
    		startService(voiceService);
    	}
		// Restarts the heartbeat thread. Any old thread is flagged to stop before the new one
		// starts.
		if (UserFeedback.useFeedback) {
			stopallthread();
			hbThread = new HBThread();
			hbThread.start();
		}
	}

	
	/**
	 * 判断是否完成了区域设置
	 * @return true 为完成了区域设置，否则为false
	 */
	public boolean hasAreaSettingData() {
		SharedPreferences settings = getSharedPreferences("icast", Context.MODE_PRIVATE);
		String areaProvenceCode = settings.getString("province_code", "");
		String areaCityCode = settings.getString("city_code", "");
		// Missing keys default to empty strings and count as unset, so both codes must be present.
		return areaProvenceCode.equals("") || areaCityCode.equals("") ? false : true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Common.Logv(TAG, "onPause~~~~~!");
		// Records watch time for the channel on screen before the activity leaves the foreground.
		insertOftenWatchQuit();
		// Unregisters only under the same VOICE_CTRL flag that registered the receiver in
		// onResume.
		if(Configurations.VOICE_CTRL){
			unregisterReceiver(voiceChangeChannelReceiver);
		}
		if (UserFeedback.useFeedback) {
			stopallthread();
		}
	}

	@Override
	public void onLowMemory() {
		AsyncImageLoader.clearImageCache();
		super.onLowMemory();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are swallowed during the short lock after navigation and until the DVB service is
		// bound.
		if (stopKey || mDvbService == null) {
			return true;
		}

		// Each handler returns 1 to consume the key, 2 to report it unhandled, and 0 to pass it
		// on. So dialogs take precedence over panels, and panels over the channel keys below.
		int dialogsRet = dialogsOnKeyDown(keyCode, event);
		if (dialogsRet == 1) {
			return true;
		} else if (dialogsRet == 2) {
			return false;
		}
		
		int fragmentsRet = fragmentsOnKeyDown(keyCode, event);
		if (fragmentsRet == 1) {
			return true;
		} else if (fragmentsRet == 2) {
			return false;
		}
		
		switch (keyCode) {
		 
		  case KeyEvent.KEYCODE_DPAD_UP:
		  case KeyEvent.KEYCODE_MEDIA_REWIND:
		  case KeyEvent.KEYCODE_CHANNEL_UP:
		  // Raw key codes 328 and 331 are handled exactly like channel up and channel down.
		  case 328:
			  progOnKeyUpSet();
			  break;
			  
		  case KeyEvent.KEYCODE_DPAD_DOWN:
		  case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		  case KeyEvent.KEYCODE_CHANNEL_DOWN:
	      case 331:
	    	  progOnKeyDownSet();
	    	  break;
	     
	      case KeyEvent.KEYCODE_0:
	      case KeyEvent.KEYCODE_1:
	      case KeyEvent.KEYCODE_2:
	      case KeyEvent.KEYCODE_3:
	      case KeyEvent.KEYCODE_4:
	      case KeyEvent.KEYCODE_5:
	      case KeyEvent.KEYCODE_6:
	      case KeyEvent.KEYCODE_7:
	      case KeyEvent.KEYCODE_8:
	      case KeyEvent.KEYCODE_9:
	    	  // Digits are ignored while any panel or overlay is open, and they prompt the
	    	  // no-channel dialog when the list is empty.
	    	  if(getViewState()){
	    		  return true;
	    	  }
	    	  
	    	  if (getTVListProgramNum() == 0){
	    		  promptDialog(dlgNoChannel);
	    		  return true;
	    	  }
	    	  
	    	    // Stops the banner from hiding while a number is being typed.
	    	    msgHandler.removeMessages(MSG_HIDE_BANNER);
	    	  	NumOnkeydown(keyCode);
				break;
			
	      case KeyEvent.KEYCODE_MENU:
	    	  // MENU closes an open menu, then falls through to the LEFT handling. That handling
	    	  // closes the channel list and recommendation panel, hides the banner, and opens the
	    	  // menu when it is not visible.
	    	  if(vMenuContainer.getVisibility() == View.VISIBLE){
	    		  fMenuFragment.hideMenuAnimation();
	    	  }
	    	  // fall through
	      case KeyEvent.KEYCODE_DPAD_LEFT:
	    	  // Locks keys for the default 300 ms before a panel is opened.
	    	  stopKey(-1);
	    	  if( vChannelListContainer.getVisibility() == View.VISIBLE){
	    		  fChannelListFragment.hideChannelAndEPGList();	    		  
	    	  }
	    	  if(vRecommendContainer.getVisibility() == View.VISIBLE){
	    		  fRecommendFragment.hideRecommend();
	    	  }
	    	  if(vMenuContainer.getVisibility() != View.VISIBLE){
	    		//防止Menu出现时BANNER不隐藏
		    	if (bannerISshowing) { 
		    		msgHandler.sendEmptyMessage(MSG_HIDE_BANNER);
		    	}
	    		 showMenuFragment(); 
	    	  }
	    	  return true;
	      // RIGHT opens the recommendation panel for the playing channel. It does so only when
	      // neither the menu nor the channel list is up and lastPlayProgram is a valid index.
	      case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	  stopKey(-1);
	    	  if(vMenuContainer.getVisibility() == View.VISIBLE || vChannelListContainer.getVisibility() == View.VISIBLE){
	    		  return true;
	    	  }else if(vRecommendContainer.getVisibility() == View.GONE){
	    		  if(listChannelNames != null){ 
		    		  if(lastPlayProgram >=0 && lastPlayProgram < listChannelNames.size()){
		    			  updateAllPFInfo();
				    	  fRecommendFragment.initData(vRecommendContainer, mapAllPFInfo.get(listChannelNames.get(lastPlayProgram)));
				    	  fRecommendFragment.showRecommend(listChannelNames.get(lastPlayProgram));
				    	  hideBanner();
		    		  }
		    	  }
	    	  }
	    	  break;
	      case KeyEvent.KEYCODE_DPAD_CENTER:
	      case KeyEvent.KEYCODE_ENTER:
	    	  stopKey(-1);
	    	  // CENTER or ENTER opens the channel list with fresh programme data and the service's
	    	  // current index. When the service reports no index, it falls back to 0.
	    	  if(vMenuContainer.getVisibility() == View.VISIBLE || vRecommendContainer.getVisibility() == View.VISIBLE){
	    		  return true;
	    	  }
	    	  if (getTVListProgramNum() == 0){
	    		  promptDialog(dlgNoChannel);
	    		  return true;
	    	  }
	    	  // An empty name list is rebuilt from the service before the list panel is filled.
	    	  if(listChannelNames != null){
		    	  if(listChannelNames.size() <= 0){
		    		  updateTVListData();
		    	  }
	    	  }
	    	  hideBanner();
	    	  updateAllPFInfo();
	    	  fChannelListFragment.initData(vChannelListContainer,listChannelNames,mapAllPFInfo,logoMap);
	    	  lastPlayProgram = getCurProgramIndex();
	    	  if(lastPlayProgram <0){
	    		  lastPlayProgram = 0; 
	    	  }
	    	  // The channel list expects a one-based number, hence the plus one.
	    	  fChannelListFragment.enterChannelList(lastPlayProgram + 1);
			break;
	     
	      case KeyEvent.KEYCODE_BACK:
	    	  // BACK first unwinds one panel level, then hides the banner, then asks to quit. Each
	    	  // step consumes the key.
	    	  if (backFragments() > 0) {
				return true;
	    	  }
	    	  if(bannerISshowing){ 
		    	  msgHandler.sendEmptyMessage(MSG_HIDE_BANNER);
			      return true;
	    	  }
	    	  if(!dlgQuitApp.isVisible()){
		    	  promptDialog(dlgQuitApp);
		    	  return true;
	    	  }
			break;
	    }
		return super.onKeyDown(keyCode, event);
	}

	private void updateAllPFInfo() {
		// Replaces the snapshot in one locked step. A null result clears it, so stale programme
		// data is never shown.
		Map<String, PFInfo> tmpMap = PFUtil.getNowAllPFInfo();
		if (tmpMap != null) {
			synchronized (mapAllPFInfo) {
				mapAllPFInfo.clear();
				mapAllPFInfo.putAll(tmpMap);
			}
		} else {
			synchronized (mapAllPFInfo) {
				mapAllPFInfo.clear();
			}
		}
	}
	
	private void progOnKeyUpSet(){
		// Marks this as a key switch for the feedback report made when the banner appears.
		setAction(2);
		  int program_up = getTVListProgramNum();
		  if (program_up > 0) {
			  // With only one channel there is nothing to switch to, but the banner is still
			  // shown.
			  if(program_up >1){
				  int prev = lastPlayProgram;
				  ServicePlayNext();
				  // The service moves to the next channel itself, and the local index follows with
				  // wrap-around. For example, with 10 channels, index 9 becomes 0.
				  lastPlayProgram++;
				  lastPlayProgram %= program_up;
				  switchProgram(prev);
			  }
			  showBanner();
		  } else {
			  promptDialog(dlgNoChannel);
		  }
		  new PreloadRecommendThread().start();
	}
	
	private void progOnKeyDownSet(){
		setAction(2);
		  int program_down = getTVListProgramNum();
		  if(program_down > 0) {
			  if(program_down >1){
				  int prev = lastPlayProgram;
				  ServicePlayPrevious();
				  lastPlayProgram--;
				  // Adding the count before the modulo keeps the index non-negative. With 10
				  // channels, index 0 minus 1 gives (-1 + 10) % 10 = 9.
				  lastPlayProgram  = (lastPlayProgram + program_down) % program_down;
				  switchProgram(prev);
			  }
			  showBanner();
		  } else {
			  promptDialog(dlgNoChannel);
		  }
		  new PreloadRecommendThread().start();
	}
	
	
	public void NumOnkeydown(int keyCode){
		// Number entry closes the channel list and the recommendation panel so the typed number
		// can be seen.
		if(vChannelListContainer.getVisibility() == View.VISIBLE){
  		  fChannelListFragment.hideChannelAndEPGList();
  	  }
		
		if(vRecommendContainer.getVisibility() == View.VISIBLE){
    		  fRecommendFragment.hideRecommend();
    	}
  	  // Digit key codes are consecutive, so the offset from KEYCODE_0 is the digit.
  	  gProgNumInt = keyCode - KeyEvent.KEYCODE_0;

      String numStr = String.valueOf(gProgNumInt);
      // Keeps at most three digits. Typing 1, 2, 3 shows "123", and a fourth digit 4 starts over
      // as "4".
      if (gProgNumString.length() >= 3) {
    	  gProgNumString = "";
      }
      gProgNumString += numStr;
      gProgNumInt = Integer.parseInt(gProgNumString);
      updateChannelNum(gProgNumString);
      // Each digit restarts a three-second timer. When it fires, MSG_PROGRAM_NUM_TIMER_OUT commits
      // the number through selectChannelByNum.
      msgHandler.removeMessages(MSG_PROGRAM_NUM_TIMER_OUT);
      msgHandler.sendEmptyMessageDelayed(MSG_PROGRAM_NUM_TIMER_OUT, 3000);
	}
	
	private void updateChannelNum(String string) {
		// Shows only the top number strip. dialogsOnKeyDown recognizes number entry from exactly
		// this state: the channel container visible and the banner container gone.
		tvCurChannelNumTop.setText(string);
		tvCurChannelNameTop.setText("");
		
		vBannerChannelContainer.setVisibility(View.VISIBLE);
		vBannerContainer.setVisibility(View.GONE);
	}
	void selectChannelByNum() {
		msgHandler.removeMessages(MSG_PROGRAM_NUM_TIMER_OUT);
	    // Typed numbers are one-based, so 12 selects index 11. playProgramByIndex ignores numbers
	    // past the end, and the current channel keeps playing.
	    playProgramByIndex(gProgNumInt - 1);
		
	    if (lastPlayProgram < gProgNumInt) {
	    	gProgNumInt = lastPlayProgram + 1;
	    }
	    
	    showBanner();
	    vBannerContainer.setVisibility(View.VISIBLE);
	    // Clears the entry so the next digit starts a new number.
	    gProgNumInt = 0;
	    gProgNumString = "";
	}

	protected int backFragments() {
		// Closes the topmost sub-panel and reopens its parent. Area goes back to settings;
		// settings, guide, about and search select go back to the menu; the search forms go back
		// to search select; update check goes back to settings. Returns 1 when something was
		// closed, else 0.
		int ret = 0;
		
		if (vAreaSettingsContainer.getVisibility() == View.VISIBLE) {
			showAreaSelectFragment(false);
			showSettings(true);
			ret = 1;
		} else if (vUserGuideContainer.getVisibility() == View.VISIBLE) {
			showUserGuideFragment(false);
			openMenuViewContainer(true);
			ret = 1;
		}else if (vSettingsContainer.getVisibility() == View.VISIBLE) {
			showSettings(false);
			openMenuViewContainer(true);
			ret = 1;
		}else if (vManualSearchSettingContainer.getVisibility() == View.VISIBLE) {
			vManualSearchSettingContainer.setVisibility(View.GONE);
			openSearchSelectViewContainer(true);
			ret = 1;
		}else if (vQuickSearchSettingContainer.getVisibility() == View.VISIBLE) {
			vQuickSearchSettingContainer.setVisibility(View.GONE);
			openSearchSelectViewContainer(true);
			ret = 1;
		}  else if (vAboutContainer.getVisibility() == View.VISIBLE) {
			vAboutContainer.setVisibility(View.GONE);
			openMenuViewContainer(true);
			ret = 1;
		}  else if (vSearchSelectContainer.getVisibility() == View.VISIBLE) {
			showSearchSelectFragment(false);
			openMenuViewContainer(true);
			ret = 1;
		} else if(vUpdateDetectContainer.getVisibility() == View.VISIBLE){
			showUpdateDetect(false);
			showSettings(true);
			ret = 1;
		}
		return ret;
	}

	protected int hideOtherAndShowMenu() {
		// Returns 1 and reopens the menu when About or Settings was open, else returns 0.
		int ret = 1;
		if (vAboutContainer.getVisibility() == View.VISIBLE) {
			vAboutContainer.setVisibility(View.GONE);
			showMenuFragment();
		} else if(vSettingsContainer.getVisibility() == View.VISIBLE){
			showSettings(false);
			showMenuFragment();
		}else {
			ret = 0;
		}
		return ret;
	}
	
	
	protected void showMenuFragment() {
		// Refreshes programme data first. It then resets the menu's display state before making
		// the menu visible and showing it.
		updateAllPFInfo();
		fMenuFragment.initData(mapAllPFInfo, listChannelNames, vMenuContainer, logoMap);
		fMenuFragment.hideMenuDirectly();
		vMenuContainer.setVisibility(View.VISIBLE);
		fMenuFragment.showMenuFragment();
	}

	public void showBanner() {
		 // Skips the banner when there are no channels, the EPG list is up, or the index is
		 // negative. It goes ahead only when the recommendation fragment is absent or reports a
		 // nonzero visibility state.
		 if (listChannelNames == null || listChannelNames.size() == 0) {
			 return;
		 }
		 if (fChannelListFragment != null && fChannelListFragment.isEPGListShowing()) {
			 return;
		 }
		 if (fRecommendFragment== null || fRecommendFragment.isRecommendVisible() != 0) {
			if (lastPlayProgram < 0) {
				return;
			}
			// BANNER动画未结束时延迟显示
			int dealyTime = 0;
			// While the hide animation runs, its end handler would set the channel container GONE
			// after a new show, so the show waits 250 ms. Pending shows are collapsed into one.
			if (bannerAnimaRunning) {
				dealyTime = 250;
			}
			msgHandler.removeMessages(SHOW_BANNER_DELAY);
			msgHandler.sendEmptyMessageDelayed(SHOW_BANNER_DELAY, dealyTime);
		}
	}
	 
	private void showBannerDelay(){
		// The clock comes from the DVB stream time when available; see getDVBTime.
		Time time = getDVBTime();
		String timeHourMin = StrUtil.getHourMinStr(time);
		tvCurrentTimeOnBanner.setText(timeHourMin);
		bannerISshowing = true;
		vBannerNameRequestFocus();
		vBannerContainer.clearAnimation();
		vBannerChannelContainer.setVisibility(View.VISIBLE);
		vBannerContainer.setVisibility(View.VISIBLE);
        showPFinfo();

		// Watch-time accounting: the channel that was being timed is credited when the channel on
		// screen changes.
		if (listChannelNames != null && listChannelNames.size() > 0) {
			if (lastPlayProgram >=0 && lastPlayProgram < listChannelNames.size()) {
				
				final String  name = listChannelNames.get(lastPlayProgram);
				// The first banner since timing was reset starts timing this channel.
				if(StrUtil.isNullOrEmpty(oftenWatchName)){
					startTime = Utils.getCurrentTime();
					oftenWatchName = name;
					oftenWatchImgUrl = logoMap.get(oftenWatchName);
				}
				// On a channel change, a stay longer than PLAY_TIME increments the play count,
				// adds the minutes and writes the row in the background. The callback moves timing
				// to the new channel only after the write, because the writer reads these same
				// static fields. Shorter stays just restart timing.
				if(oftenWatchName != name){
					stopTime = Utils.getCurrentTime();
				    delt = stopTime - startTime;
				    if(delt > PLAY_TIME){
					   playNumber = databaseUtil.getNumberByName(oftenWatchName);
					   playNumber++;
					   allTime = databaseUtil.getTimeByName(oftenWatchName);
					   allTime += Utils.sec2min(delt);
					   oftenWatchDBThread = new UpdateOftenWatchDBThread();
					   oftenWatchDBThread.start(new Runnable(){
							@Override
							public void run() {
								startTime = stopTime;
								oftenWatchName = name;
								oftenWatchImgUrl = logoMap.get(oftenWatchName);
							}
					    });
				    }else{
				    	startTime = stopTime;
					    oftenWatchName = name;
				    }
				}
				
				
				if(UserFeedback.useFeedback){
					// Read from the banner before it is overwritten below, so fromName is the
					// channel being left.
					fromName = tvChannelNameOnBanner.getText().toString();
					toName = name;
					switch(action){
					case 1:
						new UserFeedback().switchProgram1(LiveVideoActivity.this, fromName, fromPro, toName, toPro);
						break;
					case 2:
						new UserFeedback().switchProgram2(LiveVideoActivity.this, fromName, toName);
						break;
					case 3:
						new UserFeedback().switchProgram3(LiveVideoActivity.this, fromName, toName);
						break;
					}
					
					// Each channel change restarts the heartbeat so that it reports the new
					// toName.
					stopallthread();
					hbThread = new HBThread();
					hbThread.start();
				}
				
				tvChannelNameOnBanner.setText(name);
				tvCurChannelNameTop.setText(name);
			}
		}
		// Three-digit and one-based: index 4 is shown as 005.
		tvChannelNumOnBanner.setText(String.format("%03d", lastPlayProgram+1));
		tvCurChannelNumTop.setText(String.format("%03d", lastPlayProgram+1));
		// Starts the one-second programme refresh, which repeats while the channel container is
		// visible. The hide timer then restarts from zero.
		msgHandler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER_NAME, 1000);
		msgHandler.removeMessages(MSG_HIDE_BANNER);
		msgHandler.sendEmptyMessageDelayed(MSG_HIDE_BANNER, HIDE_UI_TIME_OUT);
	}
	
	private void vBannerNameRequestFocus() {
		TextView vBannerName = (TextView) findViewById(R.id.tv_livevideo_banner_channel_name);
		vBannerName.setFocusable(true);
		vBannerName.setFocusableInTouchMode(true);
		vBannerName.requestFocus();	
	}
	
	private String getServerLiveList() {
		// Returns the server's live list JSON. It returns null when offline, without device auth,
		// or when the reply does not parse.
		String jsonLiveList = null;
		if (!Common.gNetworkOk) {
			return jsonLiveList;
		}
		HashMap<String,String> argvILiveList = new HashMap<String,String>();
		String apikStr = Utils.getDeviceAuth(this);
		if (StrUtil.isNullOrEmpty(apikStr)) {
			return jsonLiveList;
		}
		// The requested count defaults to 5 and is cached in preferences as pf_total_num.
		int prefTotalNum = 5;
		if (sharedPref != null) {
			prefTotalNum = sharedPref.getInt("pf_total_num", 5);
		}
		argvILiveList.put("apik", apikStr);
		argvILiveList.put("sta", "0");
		argvILiveList.put("num", prefTotalNum + "");
		jsonLiveList = WebServiceManage.get(argvILiveList, 8);
		if (jsonLiveList != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonLiveList);
				int totalNum = jsonObj.getInt("to");
				// If the server's total "to" differs from the count requested, the new total is
				// cached and the list is requested again. For example, with 5 cached and 40
				// reported, a second request asks for 40, and later calls ask for 40 directly.
				if (totalNum != prefTotalNum) {
					// 参数改变，再发请求
					argvILiveList.remove("num");
					argvILiveList.put("num", totalNum + "");
					Common.Logd(TAG, "getServerLiveList totalNum = " + totalNum);
					if (sharedPref != null) {
						sharedPref.edit().putInt("pf_total_num", totalNum).apply();
					}
					jsonLiveList = WebServiceManage.get(argvILiveList, 8);
				}
			} catch (JSONException e) {
				Common.Loge(TAG, "getServerLiveList:" + e.getMessage());
				jsonLiveList = null;
			}
		}
		return jsonLiveList;
	}
	
	private boolean parseServerLiveList(String jsonLiveList) {
		int num;
		String name;
		String picAddr;
		String picType;
		try {
			// Each entry of array "l" gives a name "n", a picture address "p" and a type "sh", and
			// the logo URL becomes p + "?" + sh. Names are appended rather than replacing the
			// list, and entries parsed before a JSONException remain.
			JSONObject jsonObj = new JSONObject(jsonLiveList);

			JSONArray jsonArray = jsonObj.getJSONArray("l");
			num = jsonArray.length();
			for (int j = 0; j < num; j++) {
				JSONObject jsonO = (JSONObject) jsonArray.opt(j);
				name = jsonO.getString("n");
				picAddr = jsonO.getString("p");
				picType = jsonO.getString("sh");
				synchronized (listChannelNames) {
					listChannelNames.add(name);
				}
				synchronized (logoMap) {
					if (logoMap != null) {
						logoMap.put(name, picAddr + "?" + picType);
					}
				}
			}
		} catch (JSONException e) {
			Common.Loge(TAG, "parseServerLiveList JSONException");
			Common.Loge(TAG, "jsonLiveList: " + jsonLiveList);
			return false;
		}
		return true;
	}
	
	void saveLiveListLogoMap() {
		// Saves logoMap to the file logo_map under the map's lock. Failures are only logged.
		FileUtil fileUtil = new FileUtil(this);
		try {
			synchronized (logoMap) {
				fileUtil.save("logo_map", logoMap);
			}
		} catch (Exception e) {
			Common.Loge(TAG, "saveLiveListLogoMap exception!");
		}
	}

	@SuppressWarnings("unchecked")
	private void getLiveListLogoMap() {
		// Restores logoMap from logo_map, replacing its contents. A null result or a read failure
		// leaves the map unchanged.
		FileUtil fileUtil = new FileUtil(this);
		try {
			HashMap<String, String> savedMap = (HashMap<String, String> )fileUtil.readObject("logo_map");
			if (savedMap != null) {
				synchronized (logoMap) {
					logoMap.clear();
					logoMap.putAll(savedMap);
				}
			}
		} catch (Exception e) {
			Common.Loge(TAG, "getLiveListLogoMap exception!");
		}
	}

	private void showPFinfo() {
		boolean ret = false;
		// channel stays null when lastPlayProgram is outside the list, and PFUtil and the DVB call
		// then receive null.
		String channel = null;
		if (listChannelNames != null && lastPlayProgram >= 0 && lastPlayProgram < listChannelNames.size()) {
			channel = listChannelNames.get(lastPlayProgram);
		}
		final CDVB dvb = CDVB.getInstance(this);
		// Looks in the PFUtil cache first and falls back to the DVB service, with 0 for the
		// current event and 1 for the next. Whatever it gets from the service is cached.
		PFInfo pfInfoCur = PFUtil.getNowPFInfo(channel);
		if(pfInfoCur == null){
			pfInfoCur = dvb.getDVBPFInfo(channel,0);
			PFUtil.addPFInfo(pfInfoCur, channel);
		}
		if (pfInfoCur != null) {
			Common.Logv(TAG, "pfInfo = "+ pfInfoCur);
			tvCurProgramName.setText(StrUtil.getHourMinStr(pfInfoCur.getStartTime()) + "    " + pfInfoCur.program);
			// For feedback, the programme name is the text after the four-space separator written
			// just above.
			if(UserFeedback.useFeedback){
				fromPro = tvCurProgramName.getText().toString();	
				String[] from = fromPro.split("    ");
				if(from.length > 1){
					fromPro = from[1];
				}
				toPro = pfInfoCur.program;
			}
		} else {
			tvCurProgramName.setText(R.string.menu_no_pf_info);
		}
		
		PFInfo pfInfoNext = PFUtil.getNextPFInfo(channel);
		if(pfInfoNext == null){
			pfInfoNext = dvb.getDVBPFInfo(channel, 1);
			PFUtil.addPFInfo(pfInfoNext, channel);
		}
		if (pfInfoNext != null) {
			Common.Logv(TAG, "pfInfoNext = "+ pfInfoNext);
			tvNextProgramName.setText(StrUtil.getHourMinStr(pfInfoNext.getStartTime()) + "    " + pfInfoNext.program);
		} else {
			tvNextProgramName.setText(R.string.menu_no_pf_info);
		}
		
		// If the current event's time window does not contain the DVB time, the event is fetched
		// again from the service and the progress is set once more.
		ret = setBannerPlayProgress(pfInfoCur);
		if(ret == false){
			Common.Loge(TAG,"PF setProPassTime false");
			pfInfoCur = dvb.getDVBPFInfo(channel,0);
			setBannerPlayProgress(pfInfoCur);
			PFUtil.addPFInfo(pfInfoCur, channel);
		}
	}
	
	private void hideBanner() {
		// Runs only while the banner is showing. It stops the one-second programme refresh and
		// lets the animation's end mark the banner hidden.
		if (bannerISshowing) {
			msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.common_bottom_out);
			vBannerContainer.startAnimation(anim);
			// bannerAnimaRunning lets showBanner delay a show until this animation ends.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					bannerAnimaRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bannerAnimaRunning = false;
					bannerISshowing = false;
					vBannerChannelContainer.setVisibility(View.GONE);
				}
			});
		}
	}

	public Time getDVBTime() {
		// Starts from the device clock and overrides it with the DVB service time when the first
		// object of its JSON array has a year above 2000. Seconds are set to 0.
		String curTime = SystemGetTime();
		Time timeNow = new Time();
		timeNow.setToNow();
		if (!StrUtil.isNullOrEmpty(curTime)) {
			try {
				JSONArray JsonArray = new JSONArray(curTime);
				JSONObject jsonObject = JsonArray.getJSONObject(0);
				if (jsonObject.getInt("year") > 2000) {
					int year = jsonObject.getInt("year");
					int month = jsonObject.getInt("month");
					int day = jsonObject.getInt("mday");
					int hour = jsonObject.getInt("hour");
					int minute = jsonObject.getInt("minute");
					// The service's month is one-based while Time months are zero-based, so month
					// 1 becomes 0.
					timeNow.set(0, minute, hour, day, month - 1, year);
				}
			} catch (JSONException e) {
				Common.Loge(TAG, "getDVBTime JSONException:" + e.getMessage());
			}
		}
		return timeNow;
	}

	protected void parseTime(JSONObject jstr, Time time) {
		// Same conversion as getDVBTime for an already parsed object, with no year check. If a
		// field is missing, time is left as it was.
		try {
			int year = jstr.getInt("year");
			int month = jstr.getInt("month");
			int day = jstr.getInt("mday");
			int hour = jstr.getInt("hour");
			int minute = jstr.getInt("minute");
			time.set(0, minute, hour, day, month - 1, year);
		} catch (JSONException e) {
			Common.Loge(TAG, "parseTime JSONException:" + e.getMessage());
		}
	}

	private int getTVListProgramNum() {
		// Counts the entries in the cached service list without asking the service. Returns 0 when
		// the cache is null or does not parse.
		String programs = gDvbTVGroupString;
		int progNum = 0;
		if (programs != null && programs != "null") {
			try {
				JSONArray jsonArray = new JSONArray(programs);
				progNum = jsonArray.length();
			} catch (JSONException e) {
				Common.Loge(TAG, "getTVListProgramNum JSONException:" + e.getMessage());
			}
		}
		return progNum;
	}
	
    private void switchProgram(int prev) {
		// Only a real change stops the player and clears the signal state. Restarting playback is
		// left to MSG_RESET_MEDIA_PLAYER.
		if(prev != lastPlayProgram){
			if (mDvbMsgThread != null) {
				mDvbMsgThread.sendStopMediaPlayerMsg();
			}
			hasSignal = 0;
			vSmallTipContainer.setVisibility(View.GONE);
		}
	}
    
	/**
	 * Turns the service's numeric ID extra into UI actions. The progress and result IDs 3, 5 and 6
	 * are reposted to msgHandler as messages 0, 2 and 3 with their PARAM bundle.
	 */
	private BroadcastReceiver dvbBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("ACTION_SMIT_DVB_SERVICE".equals(action)) {
					Common.Logd(TAG, "ACTION_SMIT_DVB_SERVICE");
					int DVB_SERVICE_ID = intent.getIntExtra("ID", -1);
					// The ID name is logged only when the ID is inside DVBServiceMsg's range.
					if (0 <= DVB_SERVICE_ID && DVB_SERVICE_ID < DVBService.DVBServiceMsg.length) {
						Common.Logd(TAG, "DVB_SERVICE_ID=" + DVBService.DVBServiceMsg[DVB_SERVICE_ID]);
					}
					switch (DVB_SERVICE_ID) {
						// ID 1: the service has started, so bind to it once.
						case 1:
							// DVB service started
							if (!bServiceBind) {
								bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
							}
							break;
						// ID 2: service start failed. Every panel closes, native code is told the
						// device is gone, the player is released, and the process exits after
						// three seconds.
						case 2:
							Common.Logv(TAG, "DVBService.START_DVB_FAIL");
							setAllViewGone();
							Common.showNoSmitUsbDialog(true, context);
							jniCamUsbStatusChanged((byte) 0);
							if(mDvbMsgThread != null){
								mDvbMsgThread.sendReleaseMediaPlayerMsg();
							}
							AsyncImageLoader.clearImageCache();
							msgHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, 3 * 1000);
							break;
						case 3: {
							// search started
							Message msg = msgHandler.obtainMessage();
							Bundle paramBundle = intent.getBundleExtra("PARAM");
							msg.what = 0;
							msg.setData(paramBundle);
							msg.sendToTarget();
							}
							break;
						case 5:
							{
							// show progress when searching
							Message msg = msgHandler.obtainMessage();
							Bundle paramBundle = intent.getBundleExtra("PARAM");
							msg.what = 2;
							msg.setData(paramBundle);
							msg.sendToTarget();
							}
							break;
						case 6:
							{
							// search results
							Message msg = msgHandler.obtainMessage();
							Bundle paramBundle = intent.getBundleExtra("PARAM");
							msg.what = 3;
							msg.setData(paramBundle);
							msg.sendToTarget();
							}
							break;
						// ID 7: search finished. Online non-manual searches first refresh the list
						// from the server, and UpdateLiveListTask falls back to message 4 if
						// nothing was updated. Otherwise message 4 reloads the list and plays
						// after two seconds.
						case 7:
							// search finished
							animSearch.stop();
							fMenuFragment.hideMenuAnimation();
							showSearchSelectFragment(false);
							fSearchProgressFragment.setSearchProgress(100);
							if (Common.gNetworkOk && dvbSearchType != 0) {
								if (dvbSearchType == 2) {
									UpdateLiveListTask task = new UpdateLiveListTask(true, updateOnQuickSearch);
									task.execute(updateOnQuickSearch);
								} else {
									showSearchProgress(false);
									UpdateLiveListTask task = new UpdateLiveListTask(true, updateOnAutoSearch);
									task.execute(updateOnAutoSearch);
								}
							} else {
								msgHandler.sendEmptyMessageDelayed(4, 2000);
							}
							break;
						case 8:
							msgHandler.sendEmptyMessage(MSG_SIGNAL_GOOD);
							break;
						case 9:
							msgHandler.sendEmptyMessage(MSG_SIGNAL_BAD);
							break;
						// ID 10 reports signal and cancels a pending encrypted-programme tip.
						case 10:
							msgHandler.removeMessages(MSG_ENCRYPT_PROGRAM);
							msgHandler.sendEmptyMessage(MSG_HAS_SIGNAL);
							break;
						// ID 11 asks for a player reset. Earlier pending resets are dropped so
						// only one is queued.
						case 11:
							msgHandler.removeMessages(MSG_ENCRYPT_PROGRAM);
							msgHandler.removeMessages(MSG_RESET_MEDIA_PLAYER);
							msgHandler.sendEmptyMessage(MSG_RESET_MEDIA_PLAYER);
							break;
						// The encrypted tip waits 1.5 s so that a following ID 10 or 11 can cancel
						// it.
						case 12:
							msgHandler.sendEmptyMessageDelayed(MSG_ENCRYPT_PROGRAM, 1500);							
							break;
						// IDs 13 and 15 bracket a channel list update: a tip is shown while it
						// runs, then message 4 reloads the list and plays.
						case 13:
							vSmallTipContainer.setVisibility(View.GONE);
							tvSmallTipText.setText(R.string.tips_update_channellist);
							vSmallTipContainer.setVisibility(View.VISIBLE);
							Common.Logv(TAG, "UPDATE_START");
							break;
						case 14:
							Common.Logv(TAG, "UPDATE_PROGRAM");
							break;
						case 15:
							Common.Logv(TAG, "UPDATE_FINISH");
							msgHandler.sendEmptyMessageDelayed(4, 0);
							vSmallTipContainer.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				}
		}
		
	};
	 
	private	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Once bound, the steps are: initialize the service, start its stream, run the upgrade
			// manager, cache the service list, restore logos, start the programme thread, and
			// create the fuzzy matcher. playLastProgram may need the matcher for an intent
			// channel.
			bServiceBind = true;
			mDvbService = ISmitDVB.Stub.asInterface(service);
			Common.Logd(TAG,"onServiceConnected~~~~~~");
			SystemInitialize();
			TSStart();
			
			SM1670UpdateManager sm1670upgrade = new SM1670UpdateManager(LiveVideoActivity.this);//升级SM1670
			sm1670upgrade.upgrade();
			gDvbTVGroupString = getServiceInfo(1);
			
			getLiveListLogoMap();
			PFUtil.startPFThread(LiveVideoActivity.this);
			fuzzyMatch = new FuzzyMatch(getApplicationContext());
			// With area settings saved, or when offline, playback starts from the local list; when
			// online the list is also refreshed in the background. Otherwise the area setup screen
			// opens first.
			if (hasAreaSettingData() || !Common.gNetworkOk) {
				int num = getTVListProgramNum();
				if(num == 0){
					promptDialog(dlgNoChannel);
				}else{
					playLastProgram();
					if (Common.gNetworkOk) {
						// If this refresh updates nothing, its onPostExecute calls playLastProgram
						// again.
						UpdateLiveListTask task = new UpdateLiveListTask(false, updateOnStart);
						task.execute(updateOnStart);
					}
				}
			} else {
				Intent intent = new Intent(LiveVideoActivity.this, AreaActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Common.Logd(TAG,"onServiceDisconnected~~~~~~");
			bServiceBind = false;
			TSStop();
			mDvbService = null;
		}
	};
	
	@Override
	protected void onStop() {
		Common.Logd(TAG, "onStop~~~~~~");
		// Reset so the next start behaves as a first start: the first connectivity broadcast is
		// skipped and the launch intent is honoured again.
		firstTime = true;
		firstTimePlay  = true;
		if (channelIntent != null) {
			channelIntent = null;
		}
		setIntent(null);
		// Drops pending work on both handlers so nothing posted during this session runs after
		// stop.
		if (mDvbMsgThread != null) {
			mDvbMsgThread.removeAllMsg();
		}
		msgHandler.removeCallbacksAndMessages(null);

		PFUtil.pausePFThread();
		
		if (updateChannelListThread != null) {
			updateChannelListThread.stop();
		}
		// Balances the registrations made in onStart and onResume. The Home receiver stays until
		// onDestroy.
		unregisterReceiver(dvbBroadcastReceiver);
		unregisterReceiver(mUsbReceiver);
		unregisterReceiver(connectivityBroadcastReceiver);
		// The service calls run on a helper thread, but join makes onStop wait for them. So the
		// unbind below happens only after the stop and stream shutdown calls return.
		Thread wcthread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDvbService != null) {
					ServiceStop();
					TSStop();
					mDvbService = null;// 释放service连接
				}
			}
		});
		wcthread.start();
		try {
			wcthread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (bServiceBind) {
			bServiceBind = false;
			unbindService(serviceConnection);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		firstTime = true;
		firstTimePlay  = true;
		super.onDestroy();

		// Releasing through the player thread also quits that thread's looper.
		PFUtil.releasePFThread();
		if (mDvbMsgThread != null) {
			mDvbMsgThread.sendReleaseMediaPlayerMsg();
		}
		
		if(Configurations.VOICE_CTRL){
	    	Intent voiceService = new Intent(this, VoiceService.class);
	    	stopService(voiceService);
	    }
		
		if (UserFeedback.useFeedback) {
			new UserFeedback().leaveApp(LiveVideoActivity.this);
		}
		// Any failure to unregister is logged and ignored.
		if (homePressReceiver != null) {
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				Common.Loge(TAG, "unregisterReceiver homePressReceiver failure :" + e.getCause());
			}
		}
	}

	private void initItems() {
		// The area, search select and user guide fragments are created here and added on demand by
		// their show methods. The other fragments come from the layout.
		vAboutContainer = findViewById(R.id.fl_livevideo_about_container);
		vUpdateDetectContainer = findViewById(R.id.fl_livevideo_update_container);
		vAreaSettingsContainer = findViewById(R.id.fl_livevideo_area_select);
		
		vBannerChannelContainer = findViewById(R.id.rl_livevideo_banner);
		vBannerContainer = findViewById(R.id.llyt_livevideo_banner);
		vChannelListContainer = findViewById(R.id.fl_livevideo_channel_list_container);
		vCIPasswardContainer = findViewById(R.id.fl_ci_dialog_container);
		vMenuContainer = findViewById(R.id.fl_livevideo_menu_container);
		vManualSearchSettingContainer = findViewById(R.id.fl_livevideo_manual_search_container);
		vQuickSearchSettingContainer = findViewById(R.id.fl_livevideo_quick_search_container);
		vRecommendContainer = findViewById(R.id.llyt_livevideo_recommend_container);
		vSettingsContainer = findViewById(R.id.fl_settings_container);
		vSearchSelectContainer = findViewById(R.id.fl_livevideo_search_select);
		vSmallTipContainer = findViewById(R.id.fl_livevideo_small_tip_container);
		vSearchProgressContainer = findViewById(R.id.fl_livevideo_search_progress_container);
		vUserGuideContainer = findViewById(R.id.fl_livevideo_user_guide);

		fAboutFragment = (AboutFragment) getFragmentManager().findFragmentById(R.id.about_fragment);
		fUpdateDetectFragment = (UpdateDetectFragment) getFragmentManager().findFragmentById(R.id.update_fragment);      
		fAreaSelectFragment = new AreaFragment();
		fChannelListFragment = (ChannelListFragment) getFragmentManager().findFragmentById(R.id.channel_list_fragment);
		fCIPasswardFragment = (CIPasswardFragment) getFragmentManager().findFragmentById(R.id.passward_ci_dialog_fragment);
		fManualSettingFragment = (ManualSettingFragment)getFragmentManager().findFragmentById(R.id.manaul_setting_fragment);
		fMenuFragment = (MenuFragmentHasNet)getFragmentManager().findFragmentById(R.id.menu_has_net_fragment);
		fQuickSettingFragment = (QuickSettingFragment)getFragmentManager().findFragmentById(R.id.quick_setting_fragment);
		fRecommendFragment = (RecommendFragment)getFragmentManager().findFragmentById(R.id.recommend_fragment);
		fSearchSelectFragment = new SearchSelectFragment();
		fSettingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.settings_fragment);
		fSearchProgressFragment = (SearchProgressFragment) getFragmentManager().findFragmentById(R.id.search_progress_fragment);
		fUserGuideFragment = new UserGuideFragment();


		etCIPassword = (EditText) findViewById(R.id.enqEdit);
		pbPlayProgressOnBanner = (ProgressBar) findViewById(R.id.pb_livevideo_banner_play_progress);
		tvCurChannelNumTop = (TextView) findViewById(R.id.tv_livevideo_channel_num);
		tvChannelNumOnBanner = (TextView) findViewById(R.id.tv_livevideo_banner_channel_num);
		tvCurChannelNameTop = (TextView) findViewById(R.id.tv_livevideo_channel_name);
		tvChannelNameOnBanner = (TextView) findViewById(R.id.tv_livevideo_banner_channel_name);
		tvNextProgramName = (TextView) findViewById(R.id.tv_livevideo_banner_next_prog_name);
		tvCurProgramName = (TextView) findViewById(R.id.tv_livevideo_banner_cur_prog_name);
		tvCurProgramTime = (TextView) findViewById(R.id.tv_livevideo_banner_cur_prog_time);
		tvNextProgramTime = (TextView) findViewById(R.id.tv_livevideo_banner_next_prog_time);
		tvCurrentTimeOnBanner = (TextView) findViewById(R.id.tv_livevideo_banner_cur_time);
		tvSmallTipText = (TextView) findViewById(R.id.tv_livevideo_small_tip_text);
		// The search animation is the drawable background of the progress image.
		// showSearchProgress starts and stops it.
		searchImageView = (ImageView) findViewById(R.id.iv_search_progress_anim);
		searchImageView.setBackgroundResource(R.drawable.search_progress_anim);
		animSearch = (AnimationDrawable)searchImageView.getBackground();
		// databaseUtil is obtained from the application object.
		liveApplication = (LiveApplication) getApplication();
		databaseUtil = liveApplication.getDatabaseUtil();
	}
	
	private void initPlayer() {
		// Each part is created only when missing, so repeated resumes add no extra callbacks or
		// threads. releaseMediaPlayer nulls the player and the thread so they are rebuilt here.
		if (surfaceView == null) {
			surfaceView = (SurfaceView) findViewById(R.id.sf_livevideo_surface_view);
			surfaceHolder = surfaceView.getHolder();
			// surfaceCreated attaches the player's display once the surface exists.
			surfaceHolder.addCallback(this);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
		}
		if (mDvbMsgThread == null) {
			mDvbMsgThread = new DvbMsgThread();
			mDvbMsgThread.start();
		}
	}

	private boolean updateLiveListFromServer(boolean always) {
		// Runs in UpdateLiveListTask's background. It updates only when online, bound to an
		// operator, and either the server version exceeds the stored one or always is true. For
		// example, stored -1 after a reset with server 3 updates, while stored 3 with server 3 and
		// no always returns false.
		Common.Logd(TAG, "updateLiveListFromServer start");
		if (!Common.gNetworkOk) {
			return false;
		}
		boolean updateOk = false;
		boolean bBindOk = sharedPref.getBoolean("bind_operator_ok", false);
		if (!bBindOk) {
			Common.Loge(TAG, "updateLiveListFromServer bBindOk is false");
			return updateOk;
		}
		int verServer = Utils.getLiveListVersion(this);
		int verLocal = sharedPref.getInt("live_list_version", -1);
		if (verServer > verLocal || always) {
			String jsonLiveList = getServerLiveList();
			if (jsonLiveList == null) {
				Common.Loge(TAG, "updateLiveListFromServer jsonLiveList is null");
				return updateOk;
			}
			// Parsing appends server names to listChannelNames and logos to logoMap. The logos are
			// saved before the service receives the list.
			boolean parseFlag = parseServerLiveList(jsonLiveList);
			if (parseFlag) {
				saveLiveListLogoMap();
			} else {
				return updateOk;
			}
			try {
				new JSONObject(jsonLiveList);
			} catch (JSONException e) {
				Common.Loge(TAG, "updateLiveListFromServer JSONException");
				return updateOk;
			}
			// The new version is stored first, then the running service is stopped and the list
			// JSON is passed to the service. Returning true makes the caller leave the follow-up
			// to the service's update broadcasts.
			if (bBindOk && (verLocal < verServer || always)) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("live_list_version", verServer);
				editor.commit();
				Common.Logv(TAG, "Update channel list from network");
				ServiceStop();								
				updateDVBFromNetwork(jsonLiveList);
				updateOk = true;
			}
		}
		return updateOk;
	}

	
	
	// ----MenuCallBacks
	@Override
	public void openMenuViewContainer(boolean isOpen) {
		if(isOpen){
			vMenuContainer.setVisibility(View.VISIBLE);
		}else{
			vMenuContainer.setVisibility(View.GONE);
		}
	}
	
	public void hideMenuFragment(){
		if(vMenuContainer.getVisibility() == View.VISIBLE){
			vMenuContainer.setVisibility(View.GONE);
		}
	}
	
	/**返回值为1则代表当前KEY情况最终结果为真（并结束后续检测），特例返回值为2代表最终结果为假（并形结束后续检测）**/
	private int fragmentsOnKeyDown(int keyCode, KeyEvent event) {
		// Only the first visible container in this fixed order receives the key.
		int ret = 0;
		
		if (vCIPasswardContainer.getVisibility() == View.VISIBLE) {
			ret = fCIPasswardFragment.onKeyDown(keyCode, event);
		} else if (vUserGuideContainer.getVisibility() == View.VISIBLE) {
			ret = fUserGuideFragment.onKeyDown(keyCode, event);
		} else if (vSearchSelectContainer.getVisibility() == View.VISIBLE) {
			ret = fSearchSelectFragment.onKeyDown(keyCode, event);
		} else if (vAreaSettingsContainer.getVisibility() == View.VISIBLE) {
			ret = fAreaSelectFragment.onKeyDown(keyCode,event);
		} else if (vMenuContainer.getVisibility() == View.VISIBLE) {
			// Menu up/down and channel-list select lock keys for 300 ms before the fragment
			// handles them.
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
				stopKey(-1);
			}
			ret = fMenuFragment.onKeyDown(keyCode, event);
		} else if (vChannelListContainer.getVisibility() == View.VISIBLE) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
				stopKey(-1);
			}
			ret = fChannelListFragment.onKeyDown(keyCode,event);
		} else if (vRecommendContainer.getVisibility() == View.VISIBLE) {
			ret = fRecommendFragment.onKeyDown(keyCode,event);
		} else if (vSearchProgressContainer.getVisibility() == View.VISIBLE) {
			ret = fSearchProgressFragment.onKeyDown(keyCode, event);
		} else if (vSettingsContainer.getVisibility() == View.VISIBLE) {
			ret = fSettingFragment.onKeyDown(keyCode, event);
		} else if (vManualSearchSettingContainer.getVisibility() == View.VISIBLE) {
			ret = fManualSettingFragment.onKeyDown(keyCode,event);
		} else if (vQuickSearchSettingContainer.getVisibility() == View.VISIBLE) {
			ret = fQuickSettingFragment.onKeyDown(keyCode,event);
		} else if (vAboutContainer.getVisibility() == View.VISIBLE) {
			ret = fAboutFragment.onKeyDown(keyCode, event);
		} else if(vUpdateDetectContainer.getVisibility() == View.VISIBLE){
			ret = fUpdateDetectFragment.onKeyDown(keyCode, event);
		}
		return ret;
		
	}
	
	/**返回值为1则代表当前KEY情况最终结果为真（并结束后续检测），特例返回值为2代表最终结果为假（并形结束后续检测）**/
	private int dialogsOnKeyDown(int keyCode, KeyEvent event) {
		// A visible dialog's own result is returned. With no dialog, number entry mode (channel
		// strip up, banner hidden) claims the arrows and MENU, commits on CENTER or ENTER and
		// cancels on BACK; other keys return 0.
		int ret = 1;
		
		if (dlgResetSettings.isVisible()) {
			ret = dlgResetSettings.onKeyDown(keyCode, event);
		} else if (dlgNoChannel.isVisible()) {
			ret = dlgNoChannel.onKeyDown(keyCode, event);
		} else if (dlgQuitApp.isVisible()) {
			ret = dlgQuitApp.onKeyDown(keyCode, event);
		} else if (dlgAutoSearch.isVisible()) {
			ret = dlgAutoSearch.onKeyDown(keyCode, event);
		} else if (dlgQuickSearch.isVisible()) {
			ret = dlgQuickSearch.onKeyDown(keyCode, event);
		} else {
			if (vBannerChannelContainer.getVisibility() == View.VISIBLE
					&& vBannerContainer.getVisibility() == View.GONE) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_MENU:
						return ret;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						selectChannelByNum();
						return ret;
					case KeyEvent.KEYCODE_BACK:
						msgHandler.removeMessages(MSG_PROGRAM_NUM_TIMER_OUT);
						gProgNumString = "";
						tvCurChannelNumTop.setText("");
						vBannerChannelContainer.setVisibility(View.GONE);
						return ret;
				}
			}
			ret = 0;
		}
		return ret;
	}
	
	private int getSearchedChannelNum(String jString) {
		// Counts the search-result entries whose serviceType is 1, 17, 22 or 25; for example,
		// types 1, 2 and 17 give 2. When online, logos for those names are looked up and
		// downloaded on a background thread.
		int num = 0;
		if(jString != null) {
			try {
				JSONArray jsonArray = new JSONArray(jString);
				int progNum = jsonArray.length();
				if (progNum != 0) {
					// The first video name is recorded once per search. The index is set to 0 as a
					// marker until updateTVListData finds the real position, and message 4 resets
					// it to -1.
					if (firstProgramSearchedIndexId == -1) {
						firstProgramSearchedIndexId = 0;
						for (int j = 0; j < jsonArray.length(); j++) {
							int serviceType = jsonArray.getJSONObject(j).getInt("serviceType");
							// video service types
							if ((serviceType == 1)
							|| (serviceType == 17)
							|| (serviceType == 22)
							|| (serviceType == 25)) {
								firstProgramServiceName = jsonArray.getJSONObject(j).getString("szName");
								Common.Logv(TAG, "firstProgramServiceName:"+firstProgramServiceName);
								break;
							}
						}
					}
					// Collected into a final local list so the background thread works on its own
					// copy.
					final ArrayList<String> channelNames = new ArrayList<String>();
					for (int i = 0; i < progNum; i++) {
						int serviceType = jsonArray.getJSONObject(i).getInt("serviceType");
						Common.Logv(TAG, "serviceType:"+serviceType);
						if ((serviceType == 1)
						|| (serviceType == 17)
						|| (serviceType == 22)
						|| (serviceType == 25)) {
							num++;
							channelNames.add(jsonArray.getJSONObject(i).getString("szName"));
						}
					}
					Thread updateThread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (Common.gNetworkOk) {
								for (String name : channelNames) {
									String logoUrl = Utils.getChannelLogoUrl(name, LiveVideoActivity.this);
									if (logoUrl != null) {
										synchronized (logoMap) {
											logoMap.put(name, logoUrl);
										}
									}
									AsyncImageLoader.downloadFromThreadPool(logoUrl, null, LiveVideoActivity.this);
								}
							}
						}
					});
					updateThread.start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	
	private int updateTVListData() {
		// Reloads the service list into listChannelNames and returns the entry count. A null or
		// "null" answer empties the list and returns 0. It also restarts watch timing and prunes
		// the often-watched table.
		int progNum = 0;
		Common.Loge(TAG, "gNetworkOk is " + Common.gNetworkOk);
		gDvbTVGroupString = getServiceInfo(1);
		if (gDvbTVGroupString != null && gDvbTVGroupString != "null") {
			try {
				JSONArray jsonArray = new JSONArray(gDvbTVGroupString);
				progNum = jsonArray.length();
				if (progNum != 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < progNum; i++) {
						// Service list entries name the channel under "Sname", while search
						// results use "szName".
						String name = jsonArray.getJSONObject(i).getString("Sname");	
						Common.Logv(TAG, "updateTVListData name:"+name);
							// Finds where the first service found by the search landed in the
							// refreshed list.
							if (firstProgramServiceName != null && firstProgramServiceName.equals(name)) {
								firstProgramSearchedIndexId = i;
								Common.Logv(TAG, "updateTVListData firstProgramSearchedIndexId:"+firstProgramSearchedIndexId);
								}
						list.add(new String(name.trim()));
					}
					// Swapped under the list's lock so readers never see a half-filled list.
					synchronized (listChannelNames) {
						listChannelNames.clear();
						listChannelNames.addAll(list);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			synchronized (listChannelNames) {
				listChannelNames.clear();
			}
		}
		// An empty name makes the next banner start timing afresh.
		oftenWatchName = "";
		updateOftenWatchDBAfterSearchChannel();
		return progNum;
	}
	
	/**查找完频道后删除多余的频道信息**/
	private void updateOftenWatchDBAfterSearchChannel(){
		// In the background, deletes often-watched rows (table 3) whose movie_name no longer
		// matches any channel name. It runs only when the list is non-empty.
		if(listChannelNames != null){
			if(listChannelNames.size() > 0){
				new Thread(new Runnable(){
					boolean isExist = false;
					List<HashMap<String, String>> listOftenWatch = new ArrayList<HashMap<String, String>>();
					@Override
					public void run() {
						listOftenWatch = databaseUtil.query(3);
						if(listChannelNames.size() == 0){
							databaseUtil.deleteAll(3);
						}
						if(listOftenWatch != null && listOftenWatch.size() > 0){
							// isExist ends true only when an inner match broke out of the loop; a
							// row with no matching channel is deleted.
							for(int i = 0; i < listOftenWatch.size(); i ++){
								String name = listOftenWatch.get(i).get("movie_name");
								for(int j = 0; j < listChannelNames.size(); j ++){
									if(name.equals(listChannelNames.get(j))){
										isExist = true;
										break;
									}else{
										isExist = false;
									}
								}
								if(isExist == false){
									databaseUtil.delete(name, 3);
								}
							}
						}
					}
						
				}).start();
			}
		}
	}
	
	private void updateChannelLogo() {
		// Fetches logos only for names that have none, pausing 10 ms between channels, then saves
		// the map. It works on a copy so the shared list can change meanwhile.
		if(Common.gNetworkOk){
			Thread updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if(listChannelNames != null && listChannelNames.size() > 0){
						List<String> list = new ArrayList<String>();
						list.addAll(listChannelNames);
						if (list != null && list.size() > 0) {
							for (String name : list) {
								if (logoMap != null && logoMap.get(name) == null) {
									String logoUrl = Utils.getChannelLogoUrl(name, LiveVideoActivity.this);
									if (logoUrl != null) {
										synchronized (logoMap) {
											logoMap.put(name, logoUrl);
										}
									}
								}

								SystemClock.sleep(10);
							}
							saveLiveListLogoMap();
						}
					}
				}
			});
			updateThread.start();
		}
				
	}
	private int getCurProgramIndex() {
		// Refreshes the cached list and returns the service's current index from "Curno" on the
		// first entry, or -1 when unavailable.
		gDvbTVGroupString = getServiceInfo(1);
		int curno = -1;
		if (gDvbTVGroupString != null) {
			try {
				JSONArray jsonArray = new JSONArray(gDvbTVGroupString);
				int progNum = jsonArray.length();
				if (progNum > 0) {
					curno = jsonArray.getJSONObject(0).getInt("Curno");
				}
			} catch (Exception e) {
				Common.Loge(TAG, "getCurProgramIndex json array exception!");
			}
		}
		return curno;
	}

	public void playProgramByIndex(int index) {
		// Negative or past-the-end indexes are ignored. The reset counter is zeroed so the next
		// reset request prepares at once.
		if (index < 0) {
			Common.Loge(TAG, "playProgramByIndex index < 0");
			return;
		}
		msgResetPlayerNum = 0;
		if (listChannelNames != null && index < listChannelNames.size()) {
			ServicePlayByIndex(index);
			// Only a different index stops the player and clears the signal state. Reselecting the
			// same channel just asks the service to play it again.
			if(lastPlayProgram != index){
				lastPlayProgram = index;
				if (mDvbMsgThread != null) {
					mDvbMsgThread.sendStopMediaPlayerMsg();
				}
				hasSignal = 0;
				vSmallTipContainer.setVisibility(View.GONE);
			}
			Common.Logv(TAG, "ServicePlayByIndex:" + index);
			new PreloadRecommendThread().start();
		}
	}

	private void playLastProgram() {
		// Starts from the service's remembered "Curno" and lets the launching intent override it
		// on the first play after start. Negative values are clamped to 0, then the channel plays
		// and the banner shows.
		gDvbTVGroupString = getServiceInfo(1);
		if (gDvbTVGroupString == null || "null".equals(gDvbTVGroupString)) {
			promptDialog(dlgNoChannel);
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(gDvbTVGroupString);
			int progNum = jsonArray.length();			
			if (progNum != 0) {
				// Names must be loaded before an intent's service name can be matched against
				// them.
				updateTVListData();
				lastPlayProgram = jsonArray.getJSONObject(0).getInt("Curno");
				Common.Logv(TAG, "lastPlayProgram:"+lastPlayProgram);
				if (firstTimePlay) {
					firstTimePlay = false;
					getIntentPlayIndex(progNum);
				}
				if (lastPlayProgram < 0) {
					lastPlayProgram = 0;
				}
				ServicePlayByIndex(lastPlayProgram);
				showBanner();
				new PreloadRecommendThread().start();
			} else {
				promptDialog(dlgNoChannel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private int getIntentPlayIndex(int progNum) {
		// Works by setting lastPlayProgram; playLastProgram ignores the return value, which is -1
		// when nothing applies. A channel number from 1 to progNum selects index num-1, so 3 gives
		// 2; other numbers fall back to name matching.
		int ret = -1;

		if (channelIntent != null && SMIT_DVB_PLAY_ACTION.equals(channelIntent.getAction())) {
			ChannelInfo info = (ChannelInfo)channelIntent.getParcelableExtra(PLAY_CHANNEL_INFO);
			if (info != null) {
				int num = info.getChannelNumber();
				Common.Logv(TAG, "getIntentPlayIndex num:"+num);
				if (0 < num && num <= progNum) {
					lastPlayProgram = num - 1;
					Common.Logv(TAG, "getIntentPlayIndex num < progNum = "+lastPlayProgram);
					ret = lastPlayProgram;
				} else if (listChannelNames != null) {
					/* begin fuzzy matching. */
					ret = fuzzyMatchName(info);
				}
			}
		}
		return ret;
	}
	
	private int fuzzyMatchName(ChannelInfo info) {
		// Returns -1 when no matcher exists yet. An exact name match wins; otherwise the first
		// channel, in list order, equal to any fuzzy candidate is chosen.
		int ret = -1;
		Common.Logv(TAG, "getIntentPlayIndex channelInfo.getServiceName():"+info.getServiceName());
		Common.Logv(TAG, "getIntentPlayIndex fuzzyMatch1:"+fuzzyMatch);
		
		if (fuzzyMatch == null) {
			Common.Logv(TAG, "fuzzyMatchName Common.gNetworkOk:"+Common.gNetworkOk);
			return ret;
		}
		if (info.getServiceName() != null) {
			for (int i = 0; i < listChannelNames.size(); i++) {
				String name = listChannelNames.get(i);
				if (name.equals(info.getServiceName())) {
					Common.Logd(TAG, "for channelInfo.getServiceName():" + name);
					lastPlayProgram = (short)i;
					Common.Logv(TAG, "for channelInfo.getServiceName():"+lastPlayProgram);
					return lastPlayProgram;
				}
			}
		}
		ArrayList<String> fuzzyStr = fuzzyMatch.getChannelName(info.getServiceName());
		Common.Logv(TAG, "getIntentPlayIndex fuzzyStr:"+fuzzyStr);
		if (info != null && listChannelNames.size() > 0 && fuzzyStr.size() > 0) {
			for (int i = 0; i < listChannelNames.size(); i++) {
				String name = listChannelNames.get(i);
				Common.Logv(TAG, "fuzzyMatchSet getIntentPlayIndex name:"+name);
				for (int j = 0; j < fuzzyStr.size(); j++) {
					if (name != null && name.equals(fuzzyStr.get(j))) {
						Common.Logd(TAG, "getIntentPlayIndex play name=" + name);
						lastPlayProgram = (short)i;
						Common.Logv(TAG, "getIntentPlayIndex lastPlayProgram:"+lastPlayProgram);
						return lastPlayProgram;
					}
				}
			}
		}
		return ret;
	}

	
	/**
	 * Public message codes handled by handleMessage. Code outside this class reaches msgHandler
	 * through getMsgHandler.
	 */
	public static final int MSG_SHOW_TV_ABOUT_MENU_INFO = 201;
	public static final int MSG_RESET_MEDIA_PLAYER = 202;
	public static final int MSG_SHOW_MMI_ENQ_DIALOG = 401;
	public static final int MSG_HIDE_TV_ABOUT_MENU_INFO = 402;
	
	public static final int MSG_SHOW_SETTING_FRAGMENT = 501;
	public static final int MSG_SHOW_SEARCH_SELECT_FRAGMENT = 502;
	public static final int MSG_SHOW_ABOUT = 503;
	public static final int MSG_SHOW_QUICK_SEARCH_FRAGMENT = 504;
	
	public static final int MSG_AREA_SETTINGS_SHOW = 601;
	public static final int MSG_AREA_SETTINGS_HIDE = 602;
	
	public static final int MSG_LOAD_RECOMMEND_DATA = 701;

	/**
	 * Sent as arg1 of MSG_SHOW_SETTINGS_FRAGMENT to request a factory reset instead of just
	 * showing settings.
	 */
	public static final int OK_TO_RESET_SETTINGS = 200;
	public static final int MSG_APK_UPGRADE_TEXT = 318;
	
	public static final int MSG_DLG_AUTO_SEARCH_START = 317;
	public static final int MSG_DLG_QUICK_SEARCH_START = 319;
	
	public static final int MSG_SHOW_UPDATE_COMMON = 320;

	public static final int MSG_ENCRYPT_PROGRAM = 301;
	public static final int MSG_HAS_SIGNAL = 302;
	public static final int MSG_SIGNAL_BAD = 303;
	public static final int MSG_SIGNAL_GOOD = 304;
	public static final int MSG_NO_PROGRAM_DIALOG_START_SEARCH = 305;
	public static final int MSG_NO_PROGRAM_DIALOG_CANCEL = 306;
	public static final int MSG_NO_PROGRAM_DIALOG_BACK = 307; //null dialog press back key
	public static final int MSG_UPDATE_BANNER_NAME = 308;
	
	public static final int MSG_NET_SEARCH_PROGRAM = 309;
	public static final int MSG_NET_SEARCH_SHOW_DIALOG = 310;
	public static final int MSG_NET_SEARCH_HIDE_DIALOG = 311;
	public static final int MSG_GET_TUNNER_STATUS = 312;
	public static final int MSG_PROGRAM_NUM_TIMER_OUT = 313;
	public static final int MSG_SHOW_SETTINGS_FRAGMENT = 314;
	public static final int MSG_SHOW_FACTORY_RESET_DIALOG = 315;
	public static final int MSG_SHOW_DLG_QUIT_APP = 316;
	
	public void setciObject(CIMenu ciobject) {
		ciMenu = ciobject;
	}

	public void showCIView(Context activity) { 
		// Builds a new CI dialog on each call. updateCIText must run before setListview, because
		// it creates the adapter that setListview attaches.
		ciView = LayoutInflater.from(activity).inflate(R.layout.fragment_tv_ci_list, null);
		this.titleTextView = (TextView) ciView.findViewById(R.id.ci_module);
		this.subTitleTextView = (TextView) ciView.findViewById(R.id.ci_dvb);
		this.btmTitleTextView = (TextView) ciView.findViewById(R.id.ci_remind);
		updateCIText(this);		
		ciDlgView = new Dialog(activity, R.style.dialog);
		ciDlgView.setContentView(ciView);
		ciShowingflag = true;
		ciDlgView.show();
		ciDlgView.getWindow().setLayout(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.setListview(ciView);		
		// BACK answers the CI menu with 0 and resumes it. Channel keys close the CI menu and
		// switch channels only when the CI flag is 0, no overlay is up and the menu has fewer than
		// two items; otherwise the dialog keeps them.
		ciDlgView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean returned = false;
					
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Cancel the dialog
						ciMenu.setSelectedItemIndex(0);
						ciMenu.resume();
						returned = true;
					}else if ((KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_CHANNEL_UP == keyCode
							|| KeyEvent.KEYCODE_MEDIA_REWIND == keyCode || 328 == keyCode)
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if((retLiveCiflag() == 0) && (!getViewState())) {		
							if (ciMenuAryStr.size() < 2) {			
								ciMenu.setSelectedItemIndex(0);
								ciMenu.close(1);
								progOnKeyUpSet();
								returned = true;
							}
						}
					}else if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode
							|| KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode || 331 == keyCode)
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if((retLiveCiflag() == 0) && (!getViewState())) {		
							if (ciMenuAryStr.size() < 2) {			
								ciMenu.setSelectedItemIndex(0);
								ciMenu.close(1);		
								progOnKeyDownSet();
								returned = true;
							}
						}
					}
				
				return returned;
			}
		});
	}
	
	
	private void setListview(View v) {
		// Item positions are sent as id + 1, because 0 is the answer used for BACK.
		listView = (ListView) v.findViewById(R.id.ci_listview);
		listView.setAdapter(ciListAdapter);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Common.Logv(TAG, "onItemClick in TVListView id=" + id);
					if (ciMenu != null) {
						ciMenu.setSelectedItemIndex((int)id+1);
						ciMenu.resume();
					}
				}
			});
	}
	

	public void getTVItems() {
		// Rebuilds the list rows from the CI menu's item texts and refreshes the adapter.
		ciArrayList.clear();
		ciMenuAryStr.clear();
		ciMenuAryStr.addAll(this.ciMenu.items);
		Common.Logv(TAG, "ciMenuAryStr.size():"+ciMenuAryStr.size());
		synchronized (this.ciMenuAryStr) {
			for (Object object : ciMenuAryStr) {
				CIListItem item = new CIListItem();
				item.CI_Name = object.toString();
				ciArrayList.add(item);
			}
		}
		ciListAdapter.notifyDataSetChanged();
	}


	public void updateCIText(Context activity) {
		// Creates a fresh list and adapter on each call. Texts and items are filled only when a CI
		// menu has been set.
		this.ciArrayList =  new ArrayList<CIListItem>();
		int item = R.layout.dvb_ci_item;
		this.ciListAdapter = new CIListAdapter(activity, item, ciArrayList);
		
		if (ciMenu != null) {
			this.titleTextView.setText(this.ciMenu.title);
			this.subTitleTextView.setText(this.ciMenu.subTitle);
			this.btmTitleTextView.setText(this.ciMenu.btmTitle);		
			getTVItems();
		}
	}
	
	
	private void downloadLogo() {
		// On a background thread, downloads the logos already known in logoMap for a snapshot of
		// the channel names.
		final List<String> list = new ArrayList<String>();
		list.addAll(listChannelNames);
		new Thread() {
			@Override
			public void run() {
				for (String name : list) {
					if (logoMap.containsKey(name)) {
						String imgUrl = logoMap.get(name);
						AsyncImageLoader.downloadFromThreadPool(imgUrl, null, LiveVideoActivity.this);
					}
				}
			}
		}.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Common.Logv(TAG, "surfaceChanged Called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface may appear after the player exists, so it is attached as the player's
		// display here.
		Common.Logv(TAG, "surfaceCreated Called");
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Common.Logv(TAG, "surfaceDestroyed Called");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Common.Logv(TAG, "onCompletion Called");
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int whatError, int extra) {
		Common.Logv(TAG, "onError Called");
		if (whatError == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			Common.Loge(TAG,"Media Error, Server Died " + extra);
		} else if (whatError == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Common.Loge(TAG,"Media Error, Error Unknown " + extra);
		} else {
			Common.Loge(TAG, "Media Error, Error whatError:" + whatError + "extra:" + extra);
		}
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
		if (whatInfo == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
			Common.Logv(TAG, "Media Info, Media Info Bad Interleaving " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
			Common.Logv(TAG, "Media Info, Media Info Not Seekable " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_UNKNOWN) {
			Common.Logv(TAG, "Media Info, Media Info Unknown " + extra);
		} else if (whatInfo == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
			Common.Logv(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Common.Logv(TAG, "onPrepared Called");
		// If more reset requests arrived during preparation, the stream is prepared once more: the
		// counter goes to 0, then a fresh reset makes it 1. For example, two ID 11 broadcasts
		// during one prepare leave the count at 2, so the stream is reopened.
		if (msgResetPlayerNum > 1) {//需要重置一次播放器
			Common.Logv(TAG, "onPrepared and need reset player again!");
			mDvbMsgThread.removeResetPlayerMsg();
			mDvbMsgThread.sendResetPlayerMsg();
		} else {
			// Normal case: hide the tip and start playback on the player thread.
			vSmallTipContainer.setVisibility(View.GONE);
			if (mDvbMsgThread != null) {
				mDvbMsgThread.sendStartMediaPlayerMsg();
			}
			msgResetPlayerNum = 0;
			Common.Logv(TAG, "onPrepared msgResetPlayerNu=0,mp.start()!");
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Common.Logv(TAG, "onVideoSizeChanged Called");
	}
	

	@Override
	public void autoSearchMenuClick() {
		// Full search: stop playback in the service and the player, show progress, load the
		// frequency table, then search the fixed range.
		dvbSearchType = 1;
		ServiceStop();
		hideMenuFragment();
		if(mDvbMsgThread != null) {
			mDvbMsgThread.sendStopMediaPlayerMsg();
		}
		showSearchProgress(true);
		setFrequencyTable();
		SearchAllFreq(115000, 858000);
	}
	
	@Override
	public void openSearchSelectViewContainer(boolean isOpen) {
		if(isOpen){
			vSearchSelectContainer.setVisibility(View.VISIBLE);
			RelativeLayout rlSearchAllFreq = (RelativeLayout) vSearchSelectContainer.findViewById(R.id.rl_search_all_freq);
			if(rlSearchAllFreq != null){
				rlSearchAllFreq.requestFocus();
			}
		}else{
			vSearchSelectContainer.setVisibility(View.GONE);
		}
				
	}
	@Override
	public void showSearchSelectFragment(boolean isShow) {
		// Adding and showing are separate transactions. Hiding removes the fragment, so each show
		// adds it again; the user guide and area methods below follow the same pattern.
		FragmentManager fm = getFragmentManager();
		if (isShow) {
			if (!fSearchSelectFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fl_livevideo_search_select, fSearchSelectFragment);
				ft.commit();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.show(fSearchSelectFragment).commit();
			vSearchSelectContainer.setVisibility(View.VISIBLE);
		} else {
			if (fSearchSelectFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fSearchSelectFragment);
				ft.commit();
			}
			vSearchSelectContainer.setVisibility(View.GONE);			
		}
	}
	
	@Override
	public void showUserGuideFragment(boolean isShow){
		FragmentManager fm = getFragmentManager();
		if (isShow) {
			if (!fUserGuideFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fl_livevideo_user_guide, fUserGuideFragment);
				ft.commit();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.show(fUserGuideFragment).commit();
			vUserGuideContainer.setVisibility(View.VISIBLE);
		} else {
			if (fUserGuideFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fUserGuideFragment);
				ft.commit();
			}
			vUserGuideContainer.setVisibility(View.GONE);			
		}
	}

	@Override
	public void showAreaSelectFragment(boolean isShow) {
		FragmentManager fm = getFragmentManager();
		if (isShow) {
			if (!fAreaSelectFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fl_livevideo_area_select, fAreaSelectFragment);
				ft.commit();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.show(fAreaSelectFragment).commit();
			vAreaSettingsContainer.setVisibility(View.VISIBLE);
		} else {
			if (fAreaSelectFragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fAreaSelectFragment);
				ft.commit();
			}
			vAreaSettingsContainer.setVisibility(View.GONE);			
		}
	}
	
	protected void showSearchProgress(boolean isShow) {
		// Counters are zeroed before the panel appears, and the stop button takes focus so OK
		// stops the search.
		if(isShow){
			animSearch.start();
			Button btnStopSearch = (Button)vSearchProgressContainer.findViewById(R.id.btn_search_progress_stop_search);
			btnStopSearch.setFocusable(true);
			btnStopSearch.requestFocus();
			btnStopSearch.requestFocusFromTouch();
			fSearchProgressFragment.clearProgramNum();
			fSearchProgressFragment.setSearchProgress(0);
			fSearchProgressFragment.setSearchProgramNum(0);
			vSearchProgressContainer.setVisibility(View.VISIBLE);
		}else{
			animSearch.stop();
			vSearchProgressContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void stopSearchClicked() {
		SearchStop(0);
		animSearch.stop();
	}

	private void updateApp() {
		fSettingFragment.retUpdate().update(0);		
	}
	
	/**
	 * A channel chosen in a fragment is played and the banner shown.
	 */
	@Override
	public void selectSee(int index) {
		playProgramByIndex(index);
		showBanner();
	}
	
	private boolean setBannerPlayProgress(PFInfo pfInfo){
		// Sets the banner bar to the elapsed share of the current event. For example, start 0, end
		// 3,600,000 ms and now 900,000 give 25. Returns false only when the event exists but the
		// DVB time lies outside its open start-end window.
		boolean ret = true;
		if(pfInfo == null){
			Common.Logv(TAG,"setBannerPlayProgress set 0!");
			pbPlayProgressOnBanner.setProgress(0);
		}else{  
			long timeNow = getDVBTime().toMillis(true);
			if(timeNow > pfInfo.start && (timeNow < pfInfo.end)){
				long allTime = pfInfo.end - pfInfo.start;
				long passTime = timeNow - pfInfo.start;
				pbPlayProgressOnBanner.setProgress((int)(passTime*1.0/allTime*1.0*100));
				Common.Logv(TAG,"setBannerPlayProgress set true!");
			}else{
				Common.Logv(TAG, "setBannerPlayProgress set pfinfo filed!");
				pbPlayProgressOnBanner.setProgress(0);
				ret = false;
			}
		}	
		return ret;
	}
	public void stopKey(int ms){
		// Key lock with debounce, where -1 means 300 ms. A running timer is disarmed and replaced,
		// so the lock ends ms after the latest call. For example, calls 100 ms apart release the
		// lock 300 ms after the second call.
		if(stopKeyThread != null){
			try{
				stopKeyThread.setFlase();
				stopKeyThread.runnable = false;
				stopKeyThread = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(ms == -1){
			ms = 300;
		}
		stopKey = true;
		stopKeyThread = new StopKeyThread(ms);
		stopKeyThread.start();
	}
	private class StopKeyThread extends Thread{
		private boolean runnable = false;
		int ms;
		public StopKeyThread(int ms){
			this.ms = ms;
		}
		public void setFlase(){
			runnable = false;
		}
		@Override
		public void run(){
			try {
				stopKey = true;
				runnable = true;
				sleep(ms);
				// A superseded or disarmed timer never clears the lock.
				if(runnable && stopKeyThread == this){
					stopKey = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}


	/**是否有浮层或对话框正在显示**/
	private boolean getViewState() {
		if(vSettingsContainer.getVisibility() == View.VISIBLE
			|| vAboutContainer.getVisibility() == View.VISIBLE
			|| vCIPasswardContainer.getVisibility() == View.VISIBLE
			|| vManualSearchSettingContainer.getVisibility() == View.VISIBLE
			|| vQuickSearchSettingContainer.getVisibility() == View.VISIBLE
			|| vChannelListContainer.getVisibility() == View.VISIBLE
			|| vRecommendContainer.getVisibility() == View.VISIBLE
			|| vSearchSelectContainer.getVisibility() == View.VISIBLE
			|| vAreaSettingsContainer.getVisibility() == View.VISIBLE
			|| vMenuContainer.getVisibility() == View.VISIBLE
			|| vUpdateDetectContainer.getVisibility() == View.VISIBLE
			|| showThirdPty == true
			|| vSearchProgressContainer.getVisibility() == View.VISIBLE
			|| vUserGuideContainer.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	
	/**关闭全部浮层和对话框**/
	private void setAllViewGone() {
		vSettingsContainer.setVisibility(View.GONE);
		
		vAboutContainer.setVisibility(View.GONE);
		vCIPasswardContainer.setVisibility(View.GONE);
		vManualSearchSettingContainer.setVisibility(View.GONE);
		vQuickSearchSettingContainer.setVisibility(View.GONE);
		vChannelListContainer.setVisibility(View.GONE);
		vRecommendContainer.setVisibility(View.GONE);
		vSearchSelectContainer.setVisibility(View.GONE);
		vAreaSettingsContainer.setVisibility(View.GONE);
		
		vUpdateDetectContainer.setVisibility(View.GONE);
		vSearchProgressContainer.setVisibility(View.GONE);
		vMenuContainer.setVisibility(View.GONE);
		vUserGuideContainer.setVisibility(View.GONE);
		
		// Also dismisses the third-party dialog, the CI dialog and the update progress dialog.
		if(showThirdPty == true){
			showUpdateThirdPty(false);
		}
		if(ciShowingflag == true){
			ciDlgView.dismiss();
			ciShowingflag = false;
		}
		showUpdateDialog(false);
	}
	
	public void setEnqCiDialog(CIMenu enqCiDialog) {
		this.ciMenu = enqCiDialog;
	}
	
	private void updateSignal(boolean save) {
		// A null status draws empty bars and returns. The literal "null" also draws empty bars,
		// then fails to parse, and that is only logged.
		String signalGetStatus = SignalGetStatus();
		if ("null".equals(signalGetStatus) || signalGetStatus == null) {
			int levelInt = 0;
			int snrInt = 0;
			fManualSettingFragment.setSignalProgress(levelInt, snrInt);
			if (signalGetStatus == null) {
				return;
			}
		}
		try {
			JSONArray jsonArraycurtimeString = new JSONArray(signalGetStatus);
			String levelString = jsonArraycurtimeString.getJSONObject(0).getString("level");
			String snrString = jsonArraycurtimeString.getJSONObject(0).getString("snr");
			String lockstateString = jsonArraycurtimeString.getJSONObject(0).getString("bLock");
			int bLockInt = Integer.parseInt(lockstateString);
			// When save is set, the tuner's frequency and symbol rate are recorded for later use.
			if (save) {
				String freqString = jsonArraycurtimeString.getJSONObject(0).getString("frequency");
				String symbol_rateString = jsonArraycurtimeString.getJSONObject(0).getString("symbol_rate");
				int freqInt = Integer.parseInt(freqString);
				int symbInt = Integer.parseInt(symbol_rateString);
				lastSetFreq = freqInt;
				lastSetSymb = symbInt;
			}
			int levelInt = Integer.parseInt(levelString);
			int snrInt = Integer.parseInt(snrString);
			// An unlocked tuner shows zero bars. Locked values are clamped to 0..100, so a level
			// of 130 shows as 100.
			if (bLockInt == 0) {
				levelInt = 0;
				snrInt = 0;
			} else {
				if (levelInt > 100) {
					levelInt = 100;
				}
				if (snrInt > 100) {
					snrInt = 100;
				}
				if (levelInt < 0) {
					levelInt = 0;
				}
				if (snrInt < 0) {
					snrInt = 0;
				}
				Common.Logd("LOGTAG", "levelInt:" + levelInt + "snrInt:" + snrInt);
			}
			fManualSettingFragment.setSignalProgress(levelInt, snrInt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void resetUserSettings() {
		// Restores first-run state. Version -1 forces the next server update. Removing the area
		// codes and the operator flag sends the next online connect to area setup and blocks
		// server updates until the operator is bound again.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("boot_mode", 0);
		editor.putInt("live_list_version", -1);
		editor.remove("province_name");
		editor.remove("city_name");
		editor.remove("operator_name");
		editor.remove("province_index");
		editor.remove("city_index");
		editor.remove("operator_index");
		editor.remove("province_code");
		editor.remove("city_code");
		editor.remove("operators_code");
		editor.remove("bind_operator_ok");
		editor.apply();
	}
	
	/**
	 * Sends a heartbeat with the current channel every UserFeedback.hbTime seconds, sleeping in
	 * one-second steps. After isRunning is cleared, it exits at the end of the current wait
	 * without sending.
	 */
	class HBThread extends Thread{
		private boolean isRunning = false;
		
		@Override
		public void run(){
			isRunning = true;
			while(isRunning){
				for(int i = 0;i < 	UserFeedback.hbTime; i ++){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				if(isRunning){
					new UserFeedback().heartBeat(LiveVideoActivity.this,toName,"0");
				}
			}
		}
	}
	
	private void stopallthread(){
		// Flags the thread to stop and drops the reference. The catch covers hbThread being null.
		try{
			hbThread.isRunning = false;
			hbThread = null;
		}catch(Exception e){
		}
	}
	
	protected void showManualSetting(boolean bShow) {
		// Opening the manual panel focuses the frequency row and records the tuner's current
		// parameters.
		if (bShow) {
			vManualSearchSettingContainer.setVisibility(View.VISIBLE);
			RelativeLayout rlFreq = (RelativeLayout)vManualSearchSettingContainer.findViewById(R.id.rlFreq);
	        if(rlFreq != null){
				rlFreq.setFocusable(true);
				rlFreq.requestFocus();
				rlFreq.requestFocusFromTouch();
	        }
	        updateSignal(true);
		} else {
			vManualSearchSettingContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showQuickSetting(boolean isOpen) {
		if(isOpen){
			vQuickSearchSettingContainer.setVisibility(View.VISIBLE);
			RelativeLayout rlQuickFreq = (RelativeLayout)vQuickSearchSettingContainer.findViewById(R.id.rlQuickFreq);
	        if(rlQuickFreq != null){
				rlQuickFreq.setFocusable(true);
				rlQuickFreq.requestFocus();
				rlQuickFreq.requestFocusFromTouch();
	        }
		}else{
			vQuickSearchSettingContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void startManualSearchClicked(int freq,int symb,int mod){
		// Manual search (type 0). The frequency is multiplied by 1000 before it goes to the
		// service.
		dvbSearchType = 0;
		if(mDvbMsgThread != null){
			mDvbMsgThread.sendStopMediaPlayerMsg();
		}
		showManualSetting(false);
		showSearchProgress(true);
		Common.Logv(TAG,"freq: "+freq+" symb:"+symb+" mod:"+mod);
		ServiceStop();
		SearchSingleFreq(freq*1000, symb, mod, 8);
	}
	
	@Override
	public void startQuickSearchClicked(int freq,int symb,int mod) {
		int ManualSearchEditNum = 0;
		// Quick search (type 2). Its result handling goes through a server update, as in case 7 of
		// the DVB receiver.
		dvbSearchType = 2;
		Common.Logv(TAG,"ManualSearchEditNum: "+ManualSearchEditNum);
		if(mDvbMsgThread != null){
			mDvbMsgThread.sendStopMediaPlayerMsg();
		}
		showQuickSetting(false);
		showSearchProgress(true);
		Common.Logv(TAG,"freq: "+freq+" symb:"+symb+" mod:"+mod);
		ServiceStop();
		SearchQuickFreq(freq*1000, symb, mod, 8);
	}	
	
	@Override
	public void cancelManualSearch(){
		// The menu entry stopped the service, so cancelling replays the last channel.
		ServicePlayByIndex(lastPlayProgram);
	}
	
	@Override
	public void setMenuClick() { 
		showSettings(true);
	}
	
	@Override
	public void aboutClick() {
		showAbout(true);
	}
	
	/**执行菜单中Settings菜单后开始初始化该Fragment中主要几个button等UI**/
	@Override
	public void showSettings(boolean bShow) {
		if (bShow) {
			vSettingsContainer.setVisibility(View.VISIBLE);
			// Focus lands on the update row when AUTO_BOOT is set, else on the startup mode row.
			if(Configurations.AUTO_BOOT){
				RelativeLayout rlSystemUpdate = (RelativeLayout) vSettingsContainer.findViewById(R.id.rl_settings_app_update);
				rlSystemUpdate.requestFocus();
			}else{
				RelativeLayout rlStartUpMode = (RelativeLayout) vSettingsContainer.findViewById(R.id.rl_settings_startup_mode);
				rlStartUpMode.requestFocus();
			}
		} else {
			vSettingsContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Plays the channel whose name exactly matches the voice request, or shows a toast when none
	 * matches.
	 */
	private BroadcastReceiver voiceChangeChannelReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {     	
    		String action = intent.getAction();  
    		if("VOICE_PLAY_NAME".equals(action)){
    			String channelName = intent.getExtras().getString("channelName");   			
    			Common.Logd("voicelog","Activity-------------channelName =====" + channelName);
    			if(channelName != null && listChannelNames != null && listChannelNames.size() >0){
    				if(listChannelNames.indexOf(channelName) != -1){
    					playProgramByIndex(listChannelNames.indexOf(channelName));
    					showBanner();
    				}else{
    					Toast.makeText(getApplicationContext(), "没有该频道信息", Toast.LENGTH_SHORT).show();
    					Common.Logd("voicelog", "listChannelNames =" + listChannelNames.toString());
    				}
    			}   			
    		}   	   	
		}
    };
	
    /**
     * On the Home key, a running search is stopped and the activity finishes.
     */
    private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
		         String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		         if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
		             Common.Logv(TAG, "homePressReceiver!");
		             if(vSearchProgressContainer.getVisibility() == View.VISIBLE){
		            	 Common.Logv(TAG, "homePressReceiver vSearchProgressContainer!");
		            	 showSearchProgress(false);
		            	 stopSearchClicked();
		             }
		        	 finish();
		         }
		     }
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Messages 0, 2 and 3 repost DVB broadcasts, and 4 reloads the list after a search or list
		// update. The named codes come from this class and from other callers of getMsgHandler.
		switch (msg.what) {

		/* Update progress search. */
		case 0:
			{
			// search started
			Bundle msgBundle = msg.getData();		
			Common.Logv(TAG, "CDVB.DVB_SEARCH_START");
			int freq_start = msgBundle.getInt("freq_start");
			int freqStartMhz = freq_start / 1000;
			}
			break;

		case 2: {
			// search progress
			Bundle msgBundle = msg.getData();
			int progress = msgBundle.getInt("searchProgress");
			fSearchProgressFragment.setSearchProgress(progress);
		}
			break;
		case 3:
			{
			// search results
			String jString = msg.getData().getString("searchResults");
			searchSchedule = getSearchedChannelNum(jString);
			fSearchProgressFragment.setSearchProgramNum(searchSchedule);
			}
			break;

		// After a search or list update, the service is told the scan ended, names are reloaded
		// and logos saved. A manual search with results plays the first service found, and every
		// other case keeps index 0. MSG_DVB_SEARCH_END then hides the progress panel.
		case 4:
			{		
				// search or channel list update finished
				scanend_play();
				Common.Logv(TAG, "CDVB.DVB_SEARCH_END scanend_play()!");
				lastPlayProgram = 0;
				int num = updateTVListData();
				saveLiveListLogoMap();
				if (num != 0) {
					if (firstProgramSearchedIndexId == -1) {
						firstProgramSearchedIndexId = lastPlayProgram;
					}
					if (dvbSearchType == 0 && searchSchedule != 0) {
						ServicePlayByIndex(firstProgramSearchedIndexId);
						lastPlayProgram = firstProgramSearchedIndexId;
					}
					showBanner();
					firstProgramSearchedIndexId = -1;
					msgHandler.sendEmptyMessageDelayed(MSG_DVB_SEARCH_END, 0);
				} else {
					showSearchProgress(false);
					vSmallTipContainer.setVisibility(View.GONE);
					tvSmallTipText.setText(R.string.tips_no_program_msg);
					vSmallTipContainer.setVisibility(View.VISIBLE);
				}
				new PreloadRecommendThread().start();
				break;
			}
			
		case 5: 
			msgHandler.sendEmptyMessageDelayed(4, 0);
			vSmallTipContainer.setVisibility(View.GONE);
			break;
			
		case MSG_DVB_SEARCH_END:
			Common.Logv(TAG, "MSG_DVB_SEARCH_END");
			showSearchProgress(false);
			dvbSearchType = 0;
			break;
	
		case MSG_HIDE_BANNER:
			hideBanner();
			break;
					
		// Ends the whole process, not just the activity.
		case MSG_EXIT_APP:
			System.exit(0);
			break;
					
		case MSG_NETWORK_UPDATE_FINISH:
			updateTVListData();
			break;
			
		case SHOW_BANNER_DELAY:	
			showBannerDelay();
			break;
	
		/* repeat general menu operation */
		case MSG_SHOW_TV_ABOUT_MENU_INFO:
			// While a search or modal panel is open, the CI menu is answered with 0 instead of
			// showing its dialog. Otherwise the dialog is refreshed or created.
			if ((vSearchProgressContainer.getVisibility() == View.VISIBLE)
					|| (vCIPasswardContainer.getVisibility() == View.VISIBLE)
					|| (vManualSearchSettingContainer.getVisibility() == View.VISIBLE)
					|| (vQuickSearchSettingContainer.getVisibility() == View.VISIBLE)) {
				ciMenu.setSelectedItemIndex(0);
				ciMenu.resume();
				break;
			}
			if (ciShowingflag) {
				updateCIText(this);	
				this.setListview(ciView);
			} else {			
				showCIView(this);		
			}
			break;		
				
		// Player resets run on DvbMsgThread.
		case MSG_RESET_MEDIA_PLAYER:
			vSmallTipContainer.setVisibility(View.GONE);
			mDvbMsgThread.sendResetPlayerMsg();
			break;
	
		case MSG_ENCRYPT_PROGRAM:
	 		if(mDvbMsgThread != null) {
				mDvbMsgThread.sendStopMediaPlayerMsg();
			}
			vSmallTipContainer.setVisibility(View.GONE);
			tvSmallTipText.setText(R.string.small_tip_encrypt_program);
			vSmallTipContainer.setVisibility(View.VISIBLE);
			break;
			
		case MSG_HAS_SIGNAL:
			vSmallTipContainer.setVisibility(View.GONE);
			hasSignal = 1;
			break;
	
			// This event is called if frontend can not get any signal.
		case MSG_SIGNAL_BAD:
			// Without signal, the player is reset rather than only stopped, and the no-signal tip
			// is shown.
			hasSignal = 0;
			if(mDvbMsgThread != null) {
				mDvbMsgThread.sendResetMediaPlayerMsg();				
			}
			vSmallTipContainer.setVisibility(View.GONE);
			tvSmallTipText.setText(R.string.tips_no_signal_msg);
			vSmallTipContainer.setVisibility(View.VISIBLE);
			Common.Logd(TAG, "MSG_SIGNAL_BAD");
			break;
	
			// This event is called if frontend can get signal.
		case MSG_SIGNAL_GOOD:
			Common.Logd(TAG, "MSG_SIGNAL_GOOD");
			vSmallTipContainer.setVisibility(View.GONE);
			hasSignal = 1;
			break;
			
		case MSG_NO_PROGRAM_DIALOG_START_SEARCH:
			searchProgramAll();
			break;
							
		// Leaving the no-channel dialog reloads the list. If any channels exist, it plays the
		// first service found by a search, or the current index when none was recorded.
		case MSG_NO_PROGRAM_DIALOG_CANCEL:
		case MSG_NO_PROGRAM_DIALOG_BACK:
			vSmallTipContainer.setVisibility(View.GONE);
			{
				int num = updateTVListData();
				if (num != 0) {
					scanend_play();
					if (firstProgramSearchedIndexId == -1) {
						firstProgramSearchedIndexId = lastPlayProgram;
					}
					ServicePlayByIndex(firstProgramSearchedIndexId);
					firstProgramSearchedIndexId = -1;
				} else {
	 				tvSmallTipText.setText(R.string.tips_no_program_msg);
					vSmallTipContainer.setVisibility(View.VISIBLE);
				}
			}				 
			break;
	
		case MSG_UPDATE_BANNER_NAME:
			showPFinfo();
			// Dropping queued copies first keeps a single refresh chain, which ends once the
			// channel container is hidden.
			msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);
			if (vBannerChannelContainer.getVisibility() == View.VISIBLE) {
				msgHandler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER_NAME, 1000);
			}
			return true;
		
		// Polls the signal every second for as long as the manual panel is visible;
		// setTunerFreqParam starts the polling.
		case MSG_GET_TUNNER_STATUS:
			if (vManualSearchSettingContainer.getVisibility() == View.VISIBLE) {
				updateSignal(false);
				msgHandler.sendEmptyMessageDelayed(MSG_GET_TUNNER_STATUS, 1000);
			}
			break;

		case MSG_PROGRAM_NUM_TIMER_OUT:
			selectChannelByNum();
			break;
		
		case MSG_SHOW_SETTINGS_FRAGMENT:
			// Factory reset: stop the service and player, reset the service, and forget channels,
			// caches, logos and tables 1 to 3. It then clears preferences and restarts at area
			// setup.
			if (msg.arg1 == OK_TO_RESET_SETTINGS) {
				ServiceStop();
				if(mDvbMsgThread != null) {	
					mDvbMsgThread.sendResetMediaPlayerMsg();
				}	
				SystemRestoreFactorySetting();
				gDvbTVGroupString = null;
				synchronized(listChannelNames){
				listChannelNames.clear();
				clearCacheFile();
				updateChannelListThread = new UpdateChannelListThread();
				}
				synchronized(databaseUtil){
				if(databaseUtil != null){
					Common.Logv(TAG, "MSG_SHOW_SETTINGS_FRAGMENT Start!");
					fMenuFragment.hideMenuAnimation();
				    databaseUtil.deleteAll(3);
				    databaseUtil.deleteAll(2);
				    databaseUtil.deleteAll(1);
				}
				}
				resetUserSettings();
				Intent intent = new Intent(this, AreaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			showSettings(true);
			break;
		
		case MSG_SHOW_FACTORY_RESET_DIALOG:
			showSettings(false);
			promptDialog(dlgResetSettings);
			break;
		
		case MSG_SHOW_DLG_QUIT_APP:
			finish();
			break;
			
		// Auto and quick searches clear the often-watched table and the logo cache.
		case MSG_DLG_AUTO_SEARCH_START:
			databaseUtil.deleteAll(3);
			autoSearchMenuClick();
			clearCacheFile();
			break;
			
		case MSG_APK_UPGRADE_TEXT: 
			setUpdateText(msg.arg1);
			break;
			
		case MSG_DLG_QUICK_SEARCH_START:
			databaseUtil.deleteAll(3);
			fQuickSettingFragment.startQuickSearch();
			clearCacheFile();
			break;
			
		case MSG_SHOW_UPDATE_COMMON: 
			showSettings(false);
			showUpdateDetect(true);
			break;
			
		case MSG_HIDE_UPDATE_COMMON_FRAGMENT:
			showUpdateDetect(false);
			break;
			
		case MSG_HIDE_UPDATE_THDPTY_FRAGMENT:
			showUpdateThirdPty(false);
			break;
		
		/* show smit mmi enq dialog */
		case MSG_SHOW_MMI_ENQ_DIALOG:
			// A CI enquiry replaces any open CI list dialog with the password panel.
			if(ciShowingflag){
				fAboutFragment.setCiflag(0);
				ciDlgView.dismiss();					
				ciShowingflag = false;				
			}			
			showMmiEnq(true);	
			break;
	
		/* return tv, hide ci dialog */
		case MSG_HIDE_TV_ABOUT_MENU_INFO:
			if(ciShowingflag){
				fAboutFragment.setCiflag(0);
				ciDlgView.dismiss();					
				ciShowingflag = false;				
			}			
			break;
		
		case MSG_SHOW_SETTING_FRAGMENT:
			showSettings(true);
			break;

		case MSG_SHOW_SEARCH_SELECT_FRAGMENT :
			showSearchSelectFragment(true);
			break;
		
		case MSG_SHOW_ABOUT : 
			showAbout(true);
			break;
			
		case MSG_SHOW_QUICK_SEARCH_FRAGMENT : 
			showQuickSetting(true);
			break;
			
		case MSG_AREA_SETTINGS_SHOW :
			showAreaSelectFragment(true);
			showSettings(false);
			break;
			
		// Acts only while the area panel is open, returning to settings.
		case MSG_AREA_SETTINGS_HIDE : 
			if (vAreaSettingsContainer.getVisibility() == View.VISIBLE) {
				showAreaSelectFragment(false);
				showSettings(true);
			}
			break;
			
		case MSG_AUTHENTICATE:
			{
			SaveAuthenticateTask task = new SaveAuthenticateTask(this);
			task.execute("SaveSharedPreferencesTask");
			}
			break;
			
		// Needs a valid lastPlayProgram. Passes the channel and its current programme name to the
		// recommendation panel.
		case MSG_LOAD_RECOMMEND_DATA:
		{
			String msgLstPlyProg = listChannelNames.get(lastPlayProgram);
			Common.Logv(TAG, "msgLstPlyProg:"+msgLstPlyProg);
			updateAllPFInfo();
			String recommCurProgmName = (mapAllPFInfo == null || mapAllPFInfo.get(msgLstPlyProg) == null) ? null : mapAllPFInfo.get(msgLstPlyProg).program;
			Common.Logv(TAG, "recommCurProgmName:"+recommCurProgmName);
			fRecommendFragment.flashRecommend(msgLstPlyProg, recommCurProgmName);
		}
			break;
			
		default:
			break;
		}
		return false;
	}
	
	private void insertOftenWatchQuit() {
		// Same accounting as in showBannerDelay, run on pause for the channel on screen. The timed
		// name is first set to that channel.
		if (listChannelNames != null && listChannelNames.size() > 0 && lastPlayProgram >= 0
				&& lastPlayProgram < listChannelNames.size()) {
			final String name = listChannelNames.get(lastPlayProgram);
			oftenWatchName = name;
			stopTime = Utils.getCurrentTime();
			delt = stopTime - startTime;
			if (delt > PLAY_TIME) {
				playNumber = databaseUtil.getNumberByName(oftenWatchName);
				playNumber++;
				allTime = databaseUtil.getTimeByName(oftenWatchName);
				allTime += Utils.sec2min(delt);
				oftenWatchDBThread = new UpdateOftenWatchDBThread();
				oftenWatchDBThread.start(new Runnable() {
					@Override
					public void run() {
						startTime = stopTime;
						oftenWatchName = name;
						oftenWatchImgUrl = logoMap.get(oftenWatchName);
					}
				});
			} else {
				startTime = stopTime;
				oftenWatchName = name;
			}
		}
	}
	
	/**
	 * From a background thread, stores the playing channel and its current programme in the
	 * recommendation fragment.
	 */
	private class PreloadRecommendThread extends Thread {
		@Override
		public void run() {
			if (fRecommendFragment != null && listChannelNames != null && lastPlayProgram>=0 && lastPlayProgram < listChannelNames.size()) {
				Common.Logd("recolog", "before getRecommendData");
				String lstPlyProgChannelName = listChannelNames.get(lastPlayProgram);
				Common.Logv(TAG, "lstPlyChnlName:"+lstPlyProgChannelName);
				updateAllPFInfo();
				String recommCurProgmName = (mapAllPFInfo == null || mapAllPFInfo.get(lstPlyProgChannelName) == null) ? null : mapAllPFInfo.get(lstPlyProgChannelName).program;
				fRecommendFragment.curName = lstPlyProgChannelName;
				fRecommendFragment.curPro = recommCurProgmName;
			}
		}
	}

	private class SaveAuthenticateTask extends AsyncTask<String, Integer, String> {
		private Context mContext = null;
	
		public SaveAuthenticateTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			if (Common.gNetworkOk) {
			}
			return null;
		}
	}
	
	//---------------ManualSettingFrament Callbacks---------------
	@Override
	public void setTunerFreqParam(final int freq, final int kbps,final int mod) {
		// Tuning runs off the UI thread, and the first signal poll follows one second later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SetDvbTuner(freq*1000, kbps, mod);
				msgHandler.sendEmptyMessageDelayed(MSG_GET_TUNNER_STATUS, 1000);
			}
		}).start();	
	}
	
	//---------------MainMenuFragment Callbacks---------------
	@Override
	public void quickSearchMenuClick() {
		// For the quick search form, the service and player stop before the form opens.
		LiveVideoActivity.this.hideMenuFragment();
		ServiceStop();
		if(mDvbMsgThread != null) {
			mDvbMsgThread.sendStopMediaPlayerMsg();
		}
		showQuickSetting(true);
	}
	
	@Override
	public void manualSearchMenuClick() {
		LiveVideoActivity.this.hideMenuFragment();
		ServiceStop();
		if(mDvbMsgThread != null) {
			mDvbMsgThread.sendStopMediaPlayerMsg();
		}
		showManualSetting(true);
		// The form's current values are tuned at once so the signal bars match what the form
		// shows.
		fManualSettingFragment.updateDataFromUI();
		int freq = fManualSettingFragment.frequency;
		int symb = fManualSettingFragment.kbpsymbol;
		int mod = fManualSettingFragment.mManualMod;
		setTunerFreqParam(freq, symb, mod);
	}

	public int retLiveCiflag() {
		return fAboutFragment.retCiflag();		
	}
	
	public Handler getMsgHandler() {
		return msgHandler;
	}
	
	//---------------NetAboutFrament Callbacks---------------
	@Override
	public void startMainMenuAboutClicked() {
		// Marks CI mode, closes About, locks keys for 300 ms and enters the CI menu.
		fAboutFragment.setCiflag(1);
		showAbout(false);
		stopKey(300);
		CIMenu.enter();		
	}

	//---------------About Update Common Progress Dialog---------------
	private void showUpdateDialog(boolean bShow) {
		// Showing adds a new dialog under a fixed tag, and hiding dismisses whichever dialog
		// carries that tag.
		final String APK_UPDATE_DIALOG_TAG = "LivevideoActivity";
		DialogFragment updateDialogFragment = UpdateDialogFragment.newInstance();
		if(bShow){
			updateDialogFragment.show(getFragmentManager(), APK_UPDATE_DIALOG_TAG);
		}else{
			updateDialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(APK_UPDATE_DIALOG_TAG);
			if(updateDialogFragment != null){
				updateDialogFragment.dismiss();
			}
		}
	}
	private void setUpdateText(int type){
		// Maps updater status codes to the update panel text. Code 4 opens the third-party dialog,
		// 7 opens the progress dialog, and other codes change nothing.
		TextView update = (TextView) findViewById(R.id.updateDetect);
		switch(type){
			case 1:	
				update.setText(R.string.dialog_get_info_failed);
				break;
			case 2:	
				update.setText(R.string.dialog_apk_newest);
				break;
			case 3:	
				update.setText(R.string.dialog_find_new_apk);
				break;
			case 4:	
				showUpdateThirdPty(true);
				break;
			case 5:	
				update.setText(R.string.dialog_download_failed);
				break;
			case 6:	
				update.setText(R.string.dialog_update_error);
				break;
			case 7:	
				showUpdateDialog(true);
				break;
		}
	}
	
	@Override
	@SuppressLint("CutPasteId")
	public boolean sendMsg(int msg){
		// Relays updater status to the UI thread. Codes 7 and 4 close the update check panel first
		// (7 also closes the third-party dialog), 11 is always forwarded, and any other code is
		// forwarded only while the update check panel is visible. Always returns true.
		Common.Logv(TAG, "Update_sendMsg:"+msg);
		if(7 == msg){
			if(vUpdateDetectContainer.getVisibility() == View.VISIBLE){
				msgHandler.sendEmptyMessage(MSG_HIDE_UPDATE_COMMON_FRAGMENT);
			}
			if(showThirdPty){
				msgHandler.sendEmptyMessage(MSG_HIDE_UPDATE_THDPTY_FRAGMENT);
			}
			Message msgUpdate = msgHandler.obtainMessage(MSG_APK_UPGRADE_TEXT, msg, 0);
			msgUpdate.sendToTarget();
		}else if(11 == msg){
			Message msgUpdate = msgHandler.obtainMessage(MSG_APK_UPGRADE_TEXT, msg, 0);
			msgUpdate.sendToTarget();
		}else if(4 == msg){
			if(vUpdateDetectContainer.getVisibility() == View.VISIBLE){
				msgHandler.sendEmptyMessage(MSG_HIDE_UPDATE_COMMON_FRAGMENT);
			}
			Message msgUpdate = msgHandler.obtainMessage(MSG_APK_UPGRADE_TEXT, msg, 0);
			msgUpdate.sendToTarget();
		}else if(vUpdateDetectContainer.getVisibility() == View.VISIBLE){
			Message msgUpdate = msgHandler.obtainMessage(MSG_APK_UPGRADE_TEXT, msg, 0);
			msgUpdate.sendToTarget();
		}
		return true;
	}
	
	public String getNowName() {
		return toName;
	}
	
	public String getNowPro() {
		return toPro;
	}
	
	//--------------- About Check Version Function(ThirdPty)---------------
	private void setAboutInfo(){
			// The version shows this app's versionName, plus "-" and the versionCode of a second
			// package when that package is installed.
			TextView apkVersionTextView = (TextView)vAboutContainer.
					findViewById(R.id.liveAboutApkVersionValTextView);
			String Buffer = CIMenu.cisas_get_info();
			TextView serialNumTextView = (TextView)vAboutContainer.
					findViewById(R.id.liveAboutSNValTextView);
			TextView supplierTextView = (TextView)vAboutContainer.
					findViewById(R.id.liveAboutSupplierValTextView);
			TextView softwareVersionTextView = (TextView)vAboutContainer.
					findViewById(R.id.liveAboutSoftwareVersionValTextView);
	
			PackageInfo pinfo = Common.getVersionInfo(getApplicationContext());
			if (pinfo != null) {
				String qiyiVersionStr = "";
				try {
					PackageManager pm = getPackageManager();
					PackageInfo pi = pm.getPackageInfo("com.velreren.video.player", 0);
					qiyiVersionStr = "" + pi.versionCode;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					String versionStr;
					if (!qiyiVersionStr.equals("")) {
						versionStr = pinfo.versionName + "-" + qiyiVersionStr;
					} else {
						versionStr = pinfo.versionName;
					}
					apkVersionTextView.setText(versionStr);
				}
			}
			
			// CI info is '#'-separated, and two characters are skipped after each field. So
			// "A#xB#yC" yields serial A, supplier B and version C.
			if (" " != Buffer && null != Buffer && "" != Buffer && -1 != Buffer.indexOf("#")) {
				String serialStr = Buffer.substring(0, Buffer.indexOf("#"));
				serialNumTextView.setText(serialStr);
				String strInfoNow = Buffer.substring(serialStr.length() + 2, Buffer.length());            
				if (-1 != strInfoNow.indexOf("#")) {                
					String supplierStr = strInfoNow.substring(0, strInfoNow.indexOf("#"));
					supplierTextView.setText(supplierStr);
					String smartCardStr = strInfoNow.substring(supplierStr.length() + 2, strInfoNow.length());
					softwareVersionTextView.setText(smartCardStr);
				}
			}
	}

	protected void showAbout(boolean bShow) {
			if (bShow) {
 			// The fields are filled before the panel is shown and focused.
 			setAboutInfo();
			vAboutContainer.setVisibility(View.VISIBLE);
      
			LinearLayout linearLayoutUp = (LinearLayout)vAboutContainer.findViewById(R.id.liveAboutProductName);
				if(linearLayoutUp!=null){
					linearLayoutUp.setFocusable(true);
					linearLayoutUp.requestFocus();
					linearLayoutUp.requestFocusFromTouch();
				}
			} else {
				vAboutContainer.setVisibility(View.GONE);
			}
	}
	
	protected void showUpdateDetect(boolean bShow) {
		if(bShow){
			vUpdateDetectContainer.setVisibility(View.VISIBLE);
			setUpdateVersionText();
		}else {
			vUpdateDetectContainer.setVisibility(View.GONE);
		}
	}
	
	private void setUpdateVersionText(){
		
		TextView updateVersionTextView = (TextView) findViewById(R.id.updateCurVersion);
		TextView updateTextView = (TextView) findViewById(R.id.updateDetect);
		updateTextView.setText(R.string.dialog_update_commom);
		
		PackageInfo pinfo = Common.getVersionInfo(getApplicationContext());
		if (pinfo != null) {
			updateVersionTextView.setText(pinfo.versionName);
		}
	}
	
	protected void showUpdateThirdPty(boolean bShow){
		Common.Logv(TAG, "showUpdateThirdPty!");
		// Builds a new dialog on every call and dismisses any earlier one still showing.
		// showThirdPty tracks whether one is up.
		View view = LayoutInflater.from(LiveVideoActivity.this).inflate(R.layout.fragment_third_party,null);
		if(thirdPtyView != null && thirdPtyView.isShowing()){
			thirdPtyView.dismiss();
		}
		thirdPtyView = new Dialog(LiveVideoActivity.this,R.style.dialog);
	    WindowManager.LayoutParams lp = thirdPtyView.getWindow().getAttributes();
	    lp.alpha = 1.0f;
		thirdPtyView.getWindow().setAttributes(lp);
		thirdPtyView.setContentView(view);
		if(bShow){
			setUpdThdPty(view);
			thirdPtyView.show();
			showThirdPty = true;
			thirdPtyView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			Button button = (Button) view.findViewById(R.id.thirdPtyButton);
			Common.Logv(TAG, "showUpdateThirdPty is showing!");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.Logv(TAG, "showUpdateThirdPty is onclick!");
					thirdPtyView.dismiss();
					showThirdPty = false;
				}
			});
		}else{
			showThirdPty = false;
			thirdPtyView.dismiss();
		}
	}
	private void setUpdThdPty(View view){
		TextView updateVerTextView = (TextView) view.findViewById(R.id.updateThdPtyCurVersion);
		PackageInfo pinfo = Common.getVersionInfo(getApplicationContext());
		if (pinfo != null) {
			updateVerTextView.setText(pinfo.versionName);
		}
		
		// Shows the updater's latest version text when it is non-empty.
		String updateInfo = fSettingFragment.retUpdate().getLastestVersion(LiveVideoActivity.this);
		Common.Logv(TAG,"setUpdThdPty:"+updateInfo);
		if(updateInfo != null && !updateInfo.equals("")){
			TextView thirdPartyText = (TextView) view.findViewById(R.id.updateThirdParty4);
			thirdPartyText.setText(updateInfo);
		}
	}

	/**
	 * Detaching the recognized USB device triggers the same shutdown as a failed service start:
	 * close everything, notify native code, release the player, and exit after three seconds.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device != null) {
					if (CamUsb.checkCamUsbId(device.getProductId(), device.getVendorId())) {
						Common.Logv(TAG, "BroadcastReceiver onReceive " + intent.getAction());
						setAllViewGone();
						Common.showNoSmitUsbDialog(true, context);
						jniCamUsbStatusChanged((byte) 0);
						if(mDvbMsgThread != null){
							mDvbMsgThread.sendReleaseMediaPlayerMsg();
						}
						AsyncImageLoader.clearImageCache();
						msgHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, 3 * 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Implemented in native code. This class passes 0 when the device is gone.
	 */
	public native void jniCamUsbStatusChanged(byte status);
	
	/**
	 * Restartable background job that looks up logos for channels lacking one. It saves them,
	 * merged with logoMap, to the logo_map file; logoMap itself is not changed.
	 */
	class UpdateChannelListThread {
		/**
		 * Cleared by stop; the loop checks it after each lookup.
		 */
		volatile boolean isUpdating = false;
		/**
		 * Set when the loop reaches its last index through a lookup. After that, start does
		 * nothing for this instance.
		 */
		boolean updateFinished = false;
		Runnable updateTask = new Runnable() {
			@Override 
			public void run() {
				if(Common.gNetworkOk) {
					String apiKey = Utils.getDeviceAuth(getApplicationContext());
					if (StrUtil.isNullOrEmpty(apiKey) && Common.gNetworkOk) {
					}
					
					// Holds the channel-list lock for the whole pass, network lookups included, so
					// other code that synchronizes on the list waits.
					if (listChannelNames != null) {
						synchronized(listChannelNames) {
							Map<String, String> logoMapBak = new HashMap<String, String>();
							for (int i = 0; i < listChannelNames.size(); i ++) {
								String name = listChannelNames.get(i);
								boolean known;
								synchronized (logoMap) {
									known = logoMap.containsKey(name);
								}
								if (!known) {
									String logoUrl = Utils.getChannelLogoUrl(name, LiveVideoActivity.this);
									if (logoUrl != null) {
										synchronized (logoMapBak) {
											logoMapBak.put(name, logoUrl);
										}
									}
								} else {
									continue;
								}

								if (!isUpdating) {
									break;
								}
								
								if(i == (listChannelNames.size()-1)){
									updateFinished = true;
								}
							}
							try {
								synchronized (logoMap) {
									logoMapBak.putAll(logoMap);
								}
								// Nothing is written when there are neither new nor known logos.
								if (logoMapBak.size() == 0) {
									return;
								}
								FileUtil fileUtil = new FileUtil(LiveVideoActivity.this);
								fileUtil.save("logo_map", logoMapBak);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		Thread updateThread = new Thread(updateTask);

		/**
		 * Starts only when idle and unfinished. A finished Thread cannot be started twice, so a
		 * terminated one is replaced.
		 */
		void start() {
			if (updateThread != null) {
				if (!updateThread.isAlive() && !updateFinished) {
					try {
						isUpdating = true;
						if (updateThread.getState() == Thread.State.TERMINATED) {
							updateThread = new Thread(updateTask);
						}
						updateThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Clears the flag and interrupts the thread; the loop stops after its current lookup.
		 */
		void stop() {
			if (updateThread != null && !updateThread.isInterrupted()) {
				isUpdating = false;
				updateThread.interrupt();
			}
		}
	}

	/**
	 * Writes one often-watched row from the static fields as they stand when its thread runs.
	 * Callers must not change those fields until the write finishes.
	 */
	class UpdateOftenWatchDBThread {
		Thread mThread = null;
		public UpdateOftenWatchDBThread() {
			mThread = new Thread(new Runnable() {
				@Override synchronized
				public void run() {
					ContentValues cv = new ContentValues();
					cv.put("movie_name", oftenWatchName);
					cv.put("movie_image_url", oftenWatchImgUrl);
					cv.put("movie_time", allTime);
					cv.put("movie_play_number", playNumber);
					databaseUtil.insertAndUpdate(cv, 3);
				}
			});
		}

		void start() {
			if (mThread != null && !mThread.isAlive()) {
				mThread.start();
			}
		}

		/**
		 * The callback runs on another thread only after the write thread has been joined, so the
		 * caller's changes to the shared fields cannot reach the row being written.
		 */
		void start(Runnable callback) {
			if (mThread != null && !mThread.isAlive()) {
				mThread.start();
				if (callback != null) {
					final Runnable next = callback;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mThread.join();
								new Thread(next).start();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}

		void stop() {
			if (mThread != null && !mThread.isInterrupted()) {
				mThread.interrupt();
			}
		}
	}

	public void setAction(int a) {
		action = a;
	}
	
	
	private void clearCacheFile() {
		// In the background, deletes the cached logo files and the saved logo_map, then clears the
		// in-memory logo and image-loader caches.
		new Thread() {
			@Override
			public void run() {
				File logoFiles = new File(LiveVideoActivity.this.getCacheDir().getAbsolutePath() + "/logos");
				if (logoFiles != null && logoFiles.exists() && logoFiles.isDirectory()) {
					File[] files = logoFiles.listFiles();
					for (File file : files) {
						if (file != null) {
							file.delete();
						}
					}
				}
				File logoMapFiles = new File(LiveVideoActivity.this.getFilesDir().getAbsolutePath() + "/logo_map");
				if (logoMapFiles != null && logoMapFiles.exists()) {
					logoMapFiles.delete();
				}
				AsyncImageLoader.logosCache.clear();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
			}
		}.start();
	}
	
	/**
	 * Looper thread that owns all player work. The send methods post to mHandler, which is
	 * assigned only after run has started. The player's listeners still fire on the UI thread that
	 * created the player.
	 */
	class DvbMsgThread extends Thread {
		public Handler mHandler;
		
		/**
		 * Clearing the queue also zeroes the reset counter, so the next reset prepares at once.
		 */
		void removeAllMsg() {
			msgResetPlayerNum = 0;
			mHandler.removeCallbacksAndMessages(null);
		}
		
		void removeResetPlayerMsg() {
			msgResetPlayerNum = 0;
			mHandler.removeMessages(RESET_PLAYER_MSG);

		}
		
		void sendResetPlayerMsg() {
			mHandler.sendEmptyMessage(RESET_PLAYER_MSG);
		}
		
		void sendPrepareTimeOutMsg(int delay) {
			mHandler.sendEmptyMessageDelayed(PREPARE_TIME_OUT_MSG, delay);
		}
		
		void sendResetMediaPlayerMsg() {
			mHandler.sendEmptyMessage(RESET_MEDIA_PLAYER_MSG);
		}
		
		void sendReleaseMediaPlayerMsg() {
			mHandler.sendEmptyMessage(RESET_MEDIA_PLAYER_CLEAN);
		}
		
		void sendStopMediaPlayerMsg() {
			mHandler.sendEmptyMessage(STOP_MEDIA_PLAYER);
		}
		
		void sendStartMediaPlayerMsg() {
			mHandler.sendEmptyMessage(START_MEDIA_PLAYER);
		}
		
		/**
		 * Releases the player, quits this thread's looper and drops the thread reference, so
		 * initPlayer builds both again on the next resume.
		 */
		private void releaseMediaPlayer() {
			if (mediaPlayer != null) {
				mediaPlayer.stop();	
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (mHandler != null) {
				mHandler.getLooper().quit();
			}
			if (mDvbMsgThread != null && !mDvbMsgThread.isInterrupted()) {
				mDvbMsgThread.interrupt();
				mDvbMsgThread = null;
			}
		}
		/**
		 * Stops the player only if it is playing. STOP_MEDIA_PLAYER then resets it to idle either
		 * way.
		 */
		private void stopMediaPlay() {
			if (mediaPlayer != null) {
				Common.Logv(TAG, "mediaPlayer.isPlaying() entry");
				boolean isplay = mediaPlayer.isPlaying();
				Common.Logv(TAG, "mediaPlayer.isPlaying() return");
				if (isplay) {
					Common.Logv(TAG, "mediaPlayer.stop() entry");
					mediaPlayer.stop();
					Common.Logv(TAG, "mediaPlayer.stop() return");
				}
			}
		}
		
		private void startMediaPlay() {
			if (mediaPlayer != null){
				mediaPlayer.start();
			}
		}
		
		private void resetMediaPlayer() {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			}
		}
		
		/**
		 * Prepares asynchronously from mediaUrl, and onPrepared then decides whether to start or
		 * prepare again. Errors are only logged.
		 */
		private void resetAndPrepare() {
			try {
				if (mediaPlayer != null ) {
					Common.Logv(TAG, "reset");
					mediaPlayer.reset();
					Common.Logv(TAG, "setDataSource");
					mediaPlayer.setDataSource(mediaUrl);
					Common.Logv(TAG, "prepare");
					mediaPlayer.prepareAsync();
				}
			} catch (IllegalArgumentException e) {
				Common.Loge(TAG,"IllegalArgumentException");
			} catch (IllegalStateException e) {
				Common.Loge(TAG, "IllegalStateException");
			} catch (IOException e) {
				Common.Loge(TAG, "IOException");
			}
		}
		
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// Only the first request since the last prepare opens the stream, with a 6
						// s timeout. Later requests just raise the count for onPrepared.
						case RESET_PLAYER_MSG:
							msgResetPlayerNum++;
							if (msgResetPlayerNum == 1) {
								Common.Logv(TAG, "get reset msg msgResetPlayerNum=1,now reset player");
								resetAndPrepare();
								sendPrepareTimeOutMsg(6000);
							} else {
								Common.Logv(TAG, "get reset msg msgResetPlayerNum:"+msgResetPlayerNum); 
							}
							break;	
						// If preparation stalls, the timeout zeroes the counter and drops queued
						// resets, so the next request prepares again.
						case PREPARE_TIME_OUT_MSG:
							if (msgResetPlayerNum>0) {
								Common.Logv(TAG, "get PREPARE_TIME_OUT_MSG");
								removeResetPlayerMsg();
							}
							break;
						case RESET_MEDIA_PLAYER_MSG:
							Common.Logv(TAG, "get RESET_MEDIA_PLAYER_MSG");
							resetMediaPlayer();
							break;
						case RESET_MEDIA_PLAYER_CLEAN:
							Common.Logv(TAG, "get RESET_MEDIA_PLAYER_CLEAN");
							releaseMediaPlayer();
							break;
						// Stops, then resets to idle, ready for the next prepare.
						case STOP_MEDIA_PLAYER:
							Common.Logv(TAG, "get STOP_MEDIA_PLAYER");
							stopMediaPlay();
							Common.Logv(TAG, "get STOP_MEDIA_PLAYER mediaPlayer.reset() entry");
							resetMediaPlayer();
							Common.Logv(TAG, "get STOP_MEDIA_PLAYER mediaPlayer.reset() return");
							break;
						case START_MEDIA_PLAYER:
							Common.Logv(TAG, "get START_MEDIA_PLAYER");
							startMediaPlay();
							break;
						default:
							break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Runs updateLiveListFromServer off the UI thread. When nothing was updated and the service is
	 * still bound, it continues the flow named by updateName.
	 */
	class UpdateLiveListTask extends AsyncTask<String,Integer,String> {
		
		boolean updateAlawys = false;
		boolean updateOk = false;
		String updateName = null;
		
		UpdateLiveListTask(boolean alwasys, String name) {
			updateAlawys = alwasys;
			updateName = name;
		}
	
		@Override
		protected String doInBackground(String... params) {
			updateOk = updateLiveListFromServer(updateAlawys);
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After start, the last channel replays; after a quick search the list reloads after 1
			// s; after an auto search it reloads at once. After a successful update, the ID 15
			// broadcast handles the reload.
			if (!updateOk && bServiceBind) {
				if (updateOnStart.equals(updateName)) {
					playLastProgram();
				} else if (updateOnQuickSearch.equals(updateName)) {
					msgHandler.sendEmptyMessageDelayed(4, 1000);
				} else if (updateOnAutoSearch.equals(updateName)) {
					msgHandler.sendEmptyMessageDelayed(4, 0);
				} else {
					playLastProgram();
				}
			}
		}
	}
	
	AnDialogFragment dlgResetSettings;
	AnDialogFragment dlgNoChannel;
	AnDialogFragment dlgQuitApp;
	AnDialogFragment dlgAutoSearch;
	AnDialogFragment dlgQuickSearch;
	/**
	 * Each dialog field gets its own type code. onKeyDown, dialogsOnKeyDown and promptDialog use
	 * these same instances.
	 */
	private void initDialogs() {
		dlgResetSettings = AnDialogFragment.newDialog();
		dlgResetSettings.setType(1);
		dlgNoChannel = AnDialogFragment.newDialog();
		dlgNoChannel.setType(4);
		dlgQuitApp = AnDialogFragment.newDialog();
		dlgQuitApp.setType(2);
		dlgAutoSearch = AnDialogFragment.newDialog();
		dlgAutoSearch.setType(3);
		dlgQuickSearch = AnDialogFragment.newDialog();
		dlgQuickSearch.setType(10);
	}
	
	@Override
	public void showDlgAutoSearch() {
		promptDialog(dlgAutoSearch);		
	}
	
	@Override
	public void showDlgQuickSearch() {
		promptDialog(dlgQuickSearch);		
	}
	
	/**
	 * Shows a dialog fragment, adding it to the dialog container on first use.
	 * executePendingTransactions applies the change at once, so isVisible, which dialogsOnKeyDown
	 * checks, reflects the dialog right away. Exceptions are logged.
	 */
	protected void promptDialog(AnDialogFragment dialog) {
		try {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Common.Logv(TAG, "promptDialog dialogType=" + dialog.dialogType);
			if (dialog.isAdded()){
				ft.show(dialog).commit();				
			    fm.executePendingTransactions();		
			} else {
				ft.add(R.id.fl_livevideo_dialog_container, dialog).commit();
				fm.beginTransaction().show(dialog).commit();				
				fm.executePendingTransactions();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.Loge(TAG, "promptDialog Exception");
		}
	}
	
	/**
	 * Full search from the no-channel dialog, like autoSearchMenuClick but without stopping the
	 * service or player first.
	 */
	private void searchProgramAll(){
		this.dvbSearchType = 1;
		showSearchProgress(true);
		setFrequencyTable();
		SearchAllFreq(115000, 858000);		
	}
	
	/**
	 * Binder wrappers: each does nothing while unbound and catches RemoteException. Those that
	 * return results give -1, null or false in those cases.
	 */
	void SystemInitialize() {
		if (mDvbService != null) {
			try {
				mDvbService.SystemInitialize();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void SignalBadNotify() {
		if (mDvbService != null) {
			try {
				mDvbService.SignalBadNotify();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void setFrequencyTable() {
		if (mDvbService != null) {
			try {
				mDvbService.setFrequencyTable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void SearchAllFreq(int sfreq, int efreq) {
		if (mDvbService != null) {
			try {
				mDvbService.SearchAllFreq(sfreq, efreq);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	int SearchQuickFreq(int freq, int sym, int mod, int band) {
		if (mDvbService != null) {
			try {
				return mDvbService.SearchQuickFreq(freq, sym, mod, band);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	int SearchSingleFreq(int freq, int sym, int mod, int band) {
		if (mDvbService != null) {
			try {
				return mDvbService.SearchSingleFreq(freq, sym, mod, band);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	int SearchStop(int num) {
		if (mDvbService != null) {
			try {
				return mDvbService.SearchStop(num);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	void scanend_play() {
		if (mDvbService != null) {
			try {
				mDvbService.scanend_play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void ServicePlayByIndex(int index) {
		if (mDvbService != null) {
			try {
				mDvbService.ServicePlayByIndex(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void ServicePlayNext() {
		if (mDvbService != null) {
			try {
				mDvbService.ServicePlayNext();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	void ServicePlayPrevious() {
		if (mDvbService != null) {
			try {
				mDvbService.ServicePlayPrevious();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	String EPGGetEitInfo(int serviceId, int type) {
		if (mDvbService != null) {
			try {
				return mDvbService.EPGGetEitInfo(serviceId, type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Group 1 holds the TV services this class uses throughout. The result is JSON array text, or
	 * null.
	 */
	String getServiceInfo(int groupId) {
		if (mDvbService != null) {
			try {
				return mDvbService.getServiceInfo(groupId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	int ServiceGetCurFreq() {
		if (mDvbService != null) {
			try {
				return mDvbService.ServiceGetCurFreq();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	int SystemRestoreFactorySetting() {
		if (mDvbService != null) {
			try {
				return mDvbService.SystemRestoreFactorySetting();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	String SignalGetStatus() {
		if (mDvbService != null) {
			try {
				return mDvbService.SignalGetStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	boolean EITCallBack() {
		if (mDvbService != null) {
			try {
				return mDvbService.EITCallBack();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * JSON array text that getDVBTime parses, or null.
	 */
	String SystemGetTime() {
		String curTime = null;
		if (mDvbService != null) {
			try {
				curTime = mDvbService.SystemGetTime();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return curTime;
	}
	
	int SetDvbTuner(int freq, int sym, int mod) {
		if (mDvbService != null) {
			try {
				return mDvbService.SetDvbTuner(freq, sym, mod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Also part of the ICaller interface, so the updater can call it as well as this class.
	 */
	@Override
	public int ServiceStop() {
		if (mDvbService != null) {
			try {
				return mDvbService.ServiceStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	int TSStart() {
		if (mDvbService != null) {
			try {
				return mDvbService.TSStart();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	int TSStop() {
		if (mDvbService != null) {
			try {
				return mDvbService.TSStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
		
	void updateDVBFromNetwork(String jsonStr) {
		if (mDvbService != null) {
			try {
				mDvbService.updateDVBFromNetwork(jsonStr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Showing opens the CI enquiry panel, configured from ciMenu with an empty field. Hiding sends
	 * the typed answer and resumes the CI menu.
	 */
	public void showMmiEnq(boolean isShow) {
		if (isShow) {
			Common.Logv(TAG, "showMmiEnq true!");
			fAboutFragment.setCiflag(0);
			passwardSet();
			vCIPasswardContainer.setVisibility(View.VISIBLE);
			clearPassword();
			etCIPassword.requestFocus();
		} else {
			Common.Logv(TAG, "showMmiEnq false!");
			fAboutFragment.setCiflag(1);
			showMmiFalse();
		}
	}
	
	public void clearPassword() {
		etCIPassword.setText("");
	}
	
	private void passwardSet() {
		TextView textView = (TextView) findViewById(R.id.enqText);
		textView.setText(ciMenu.enqInfo);
		// A blind answer masks the numeric input. Any length other than 255 becomes the maximum
		// input length.
		if (1 == ciMenu.blindAnswer) {
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			etCIPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (255 != ciMenu.answerTextLen) {
			etCIPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ciMenu.answerTextLen)});
		}
	}
	
	/**
	 * Sends the field text as the CI answer, resumes the CI menu and hides the panel.
	 */
	public void showMmiFalse() {
		ciMenu.answer = etCIPassword.getText().toString();
		ciMenu.resume();
		vCIPasswardContainer.setVisibility(View.GONE);
	}
}
