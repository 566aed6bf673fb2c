/*
 * Plays live DVB television: DVBAdapter opens channels, and its play callbacks (onFreeTS,
 * onSignalBad, onServiceStop and others) drive one static MediaPlayer through PlayerCtrl, a looper
 * thread that resets the player, points it at the local stream URL and calls prepareAsync, after
 * which onPrepared posts the start. Key presses go through a gate, then in turn to the web view
 * container, the channel list fragment, other fragments, digit entry and a final switch that zaps,
 * opens the menu, recalls the last channel or exits. The main-thread msgHandler times the banner,
 * the digit-entry commit, dialogs and the delayed channel-changed broadcast. onResume opens the
 * current channel and registers for play callbacks, onStop releases the player and stops the DVB
 * service, and onCamUsbInitOk chooses the first channel to play.
 */
package com.vellatro.livevideo.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.dvb.CDVBNetworkInfo;
import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.ChannelInfoV2;
import com.vellatro.dvb.ChannelParam;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBService;
import com.vellatro.dvb.IDVBPlayCallback;
import com.vellatro.dvb.IDVBUpdateCallback;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.biz.LiveVideoPlayer;
import com.vellatro.livevideo.biz.OftenWatchHelper;
import com.vellatro.livevideo.fragment.BaseFragment;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;
import com.vellatro.livevideo.fragment.DongleResetConfirmDialog;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.MenuFragment;
import com.vellatro.livevideo.net.HeartBeatService;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.upgrade.UpgradeViewController;
import com.vellatro.livevideo.utils.DVBDemoUtil;
import com.vellatro.livevideo.utils.ImportChannelListController;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.PlatformUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StopKey;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.utils.ViewUtil;
import com.vellatro.livevideo.view.CIMenu;
import com.vellatro.livevideo.view.ScrollTextView;
import com.vellatro.tools.SmitTools;
import com.vellatro.tools.html5.interactive.WebViewContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveVideoActivity extends BaseActivity implements IDVBPlayCallback, SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, ILiveVideo, IDVBUpdateCallback, Handler.Callback {
    private static final String TAG = LiveVideoActivity.class.getSimpleName();

    /**
     * Milliseconds the banner stays up after showBannerDelay(false) schedules MSG_HIDE_BANNER; a
     * periodic refresh does not restart this timer.
     */
    private static final int HIDE_UI_TIME_OUT = 6000;

    /**
     * Tip codes returned by getTipsState and accepted by setTipsState; 0 means no tip is visible
     * or its text matches none of these three strings.
     */
    private static final int NO_SIGNAL = 3;
    private static final int ENCRYPT_SERVICE = 1;
    private static final int NO_CHANNEL = 2;

    private ImageView ivTestingWatermark;

    private TextView tvSmallTipText;

    private View vSmallTipContainer, frmChannelBg, vBannerChannelContainer;

    private TextView tvCurChannelNumTop;
    private TextView tvCurChannelNameTop;
    private TextView tvCurChannelNameExtra;
    private TextView tvDebugMode;

    /**
     * Static, so it outlives any single activity instance; setMediaUrl replaces it and every later
     * doResetAndPrepare reads it on the PlayerCtrl thread.
     */
    private static String mediaUrl = "http://127.0.0.1:51818/10.ts";
    /**
     * One player shared by the activity and the static PlayerCtrl methods; releasePlayer sets it
     * to null and initPlayer builds a new one, so every use checks for null first.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Created in onCreate and read from the PlayerCtrl thread when the stream URL is built, and on
     * the UI thread for the banner and EPG.
     */
    private static LiveAppInfo appInfo = null;
    private FrameLayout fullBack = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * True once reset() has run and prepareAsync has not yet followed; doReset uses it to skip a
     * second reset, and doResetAndPrepare uses it to skip its own reset. It is cleared after
     * prepareAsync, on any prepare exception, on a player error and in onResume.
     */
    private static boolean bPlayerHasReset = false;

    /**
     * True only while showBannerDelay has the banner up; digit entry shows the same container with
     * this false, and handleNumberInput relies on that pairing to detect digit-entry mode.
     */
    private boolean bannerISshowing = false;

    private ScrollTextView scrollTextView;

    private static final int MSG_SHOW_BANNER_DELAY = 103;
    private static final int MSG_UPDATE_BANNER_NAME = 102;
    private static final int MSG_HIDE_BANNER = 101;
    private static final int MSG_SHOW_NO_CHANNEL_DIALOG = 104;
    private static final int MSG_CLEAR_BACK_KEYCODE_TIMES = 105;
    private static final int MSG_USBCAM_ABNORMAL = 106;
    private static PlayerCtrl mPlayerCtrl = null;
    /**
     * Main-thread handler whose Callback is this activity, so every MSG_ constant of the activity
     * lands in handleMessage.
     */
    private Handler msgHandler;

    public WebViewContainer webViewContainer = null;
    private Intent channelIntent = null;

    /**
     * While true, onKeyDown skips normal key handling and onCamUsbInitOk tries the launch intent;
     * onNewIntent, onRestart and onStop set it back to true.
     */
    private boolean firstTimePlay = true;
    /**
     * Set through blockKeyEvent(); while true, onKeyDown skips normal handling, and
     * onScanOperatorFinish clears it.
     */
    private boolean blockKeyEvent = false;
    /**
     * Counts Back presses for double-press exit: 0 arms it, 1 exits, and
     * MSG_CLEAR_BACK_KEYCODE_TIMES resets it to 0 after 3 seconds.
     */
    private int backKeycodeTimes = 0;

    /**
     * The stream can be ready before the surface exists; onFreeTS sets isPlayerStarted, and if the
     * surface is not there yet, surfaceCreated starts the prepare later.
     */
    private boolean isSurfaceCreated = false;
    private boolean isPlayerStarted = false;
    DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
    /**
     * Runs MediaPlayer work on its own looper thread so reset and prepare do not block the UI
     * thread. mHandler is assigned only inside run(), so the posting methods depend on the thread
     * having reached that point.
     */
    private static class PlayerCtrl extends Thread {
        static final int MSG_PLAYER_PREPARE_TIME_OUT = 106;
        static final int MSG_PLAYER_RESET_AND_PREPARE = 105;
        static final int MSG_PLAYER_STOP = 103;
        static final int MSG_PLAYER_START = 102;
        static final int MSG_PLAYER_RESET = 101;
        private Looper msgLooper;
        /**
         * Each message maps to a static synchronized do-method; those lock PlayerCtrl.class, the
         * same lock releasePlayer takes, so a release cannot interleave with a reset or prepare.
         */
        private static class PlayerHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PLAYER_RESET:
                        doReset();
                        break;
                    case MSG_PLAYER_START:
                        doStart();
                        break;
                    case MSG_PLAYER_STOP:
                        doStop();
                        break;
                    case MSG_PLAYER_RESET_AND_PREPARE:
                        LogUtil.trace(TAG, "get reset msg msgResetPlayerNum=1,now reset player");
                        doResetAndPrepare();
                        break;
                    default:
                        break;
                }
            }
        }

        void removeAllMsg() {
            mHandler.removeCallbacksAndMessages(null);
        }

        void removeResetPrepareMsg() {
            mHandler.removeMessages(MSG_PLAYER_RESET_AND_PREPARE);
        }

        /**
         * Clearing the whole queue first drops any pending start, stop or reset, so only the
         * newest prepare request runs.
         */
        void resetAndPreparePlayer() {
            removeAllMsg();
            mHandler.sendEmptyMessage(MSG_PLAYER_RESET_AND_PREPARE);
        }

        void prepareTimeOut(int delay) {
            mHandler.sendEmptyMessageDelayed(MSG_PLAYER_PREPARE_TIME_OUT, delay);
        }

        void resetPlayer() {
            mHandler.sendEmptyMessage(MSG_PLAYER_RESET);
        }

        void stopPlayer() {
            mHandler.sendEmptyMessage(MSG_PLAYER_STOP);
        }

        void startPlayer() {
            mHandler.sendEmptyMessage(MSG_PLAYER_START);
        }

        /**
         * Quitting the looper ends run() and with it the thread; onDestroy sets mPlayerCtrl to
         * null right after, so the next initPlayer starts a fresh thread.
         */
        void releaseHandler() {
            mHandler.removeCallbacksAndMessages(null);
            msgLooper.quit();
            mHandler = null;
        }

        /**
         * Calls stop() only while playing, which keeps stop() away from a player that is idle or
         * still preparing.
         */
        static synchronized void doStop() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        }

        static synchronized void doStart() {
            if (mediaPlayer != null) {
                LogUtil.trace(TAG, "doStart");
                mediaPlayer.start();
            }
        }

        /**
         * The flag makes repeated resets cheap: a zap followed by onServiceStop calls reset()
         * once, and the next doResetAndPrepare then skips its own reset.
         */
        static synchronized void doReset() {
            if (mediaPlayer != null && !bPlayerHasReset) {
                LogUtil.trace(TAG, "doReset");
                bPlayerHasReset = true;
                mediaPlayer.reset();
            }
        }

        /**
         * Steps run in order: reset unless already done, setDataSource, player parameters,
         * prepareAsync. onPrepared on the activity then posts the start. If any step throws, the
         * flag is cleared so the next attempt resets again.
         */
        static synchronized void doResetAndPrepare() {
            try {
                if (mediaPlayer != null) {
                    if (!bPlayerHasReset) {
                        LogUtil.trace(TAG, "reset");
                        mediaPlayer.reset();
                    }

                    LogUtil.trace(TAG, "setDataSource");

                    // On this device build the query carries the provider id and the current
                    // channel index padded to four digits; for example pid 5 and index 12 give
                    // mediaUrl + "?pid=5&channel=0012".
                    if (Configs.DID.XIAOMI_BOX == Configs.APK_DID) {
                        final int pid = appInfo.getProviderId();
                        final int idx = ChannelHelper.getInstance().getCurrIndex();
                        final String url = mediaUrl + "?pid=" + pid + "&channel=" + String.format("%04d", idx);
                        LogUtil.debug(TAG, "doResetAndPrepare url=" + url);

                        mediaPlayer.setDataSource(url);
                    } else {
                        mediaPlayer.setDataSource(mediaUrl);
                    }

                    LiveVideoPlayer.setPlayerParameter(mediaPlayer);
                    LogUtil.trace(TAG, "prepare");
                    mediaPlayer.prepareAsync();
                    // The player has left the reset state, so the next doReset or
                    // doResetAndPrepare must call reset() again.
                    bPlayerHasReset = false;
                }
            } catch (IllegalArgumentException ex) {
                bPlayerHasReset = false;
                LogUtil.error(TAG, "IllegalArgumentException");
            } catch (IllegalStateException ex) {
                bPlayerHasReset = false;
                LogUtil.error(TAG, "IllegalStateException");
            } catch (IOException ex) {
                bPlayerHasReset = false;
                LogUtil.error(TAG, "IOException");
            }
        }

        PlayerHandler mHandler = null;

        /**
         * Looper.prepare must run before the handler is built so that PlayerHandler binds to this
         * thread's looper and not to the UI thread's.
         */
        @Override
        public void run() {
            Looper.prepare();
            msgLooper = Looper.myLooper();
            mHandler = new PlayerHandler();
            Looper.loop();
        }
    }

    /**
     * Either of the two source-change actions sends the app to the background. The scroll-titles
     * action shows the given text, falling back to "error-info!", one pass and speed 1.0 when a
     * key is absent, and does nothing when the intent has no extras.
     */
    private BroadcastReceiver changeSourceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.tcl.tv.action.changesource".equals(action)) {
                LogUtil.info(TAG, "TCL ACTION CHANGESOURCE ");
                exitLiveApp(true);
            } else if ("com.tv.icast.action.changesource".equals(action)) {
                LogUtil.info(TAG, "COMMON ACTION CHANGESOURCE ");
                exitLiveApp(true);
            } else if ("com.vellatro.livevideo.SCROLLTITLES".equals(action)) {
                LogUtil.info(TAG, "COMMON EM ACTION ROLLTITLES ");
                Bundle bundles = intent.getExtras();
                if (bundles != null) {
                    String scrollText = bundles.getString("srollText", "error-info!");
                    int scrollTimes = bundles.getInt("srollTimes", 1);
                    float scrollSpeed = bundles.getFloat("srollSpeed", 1.0f);

                    setScrollText(scrollText, scrollTimes, scrollSpeed);
                }

            }

        }
    };

    /**
     * Registered only when Configs.VOICE_CONTROL_ENABLE is set. The spoken name is trimmed and
     * looked up; an unknown name is only logged and the channel stays as it is.
     */
    private BroadcastReceiver voiceChangeChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.vellatro.livevideo.started.VoicePlayName".equals(action)) {

                Bundle bundles = intent.getExtras();
                String channelName = bundles.getString("channelName");
                if (channelName != null) {
                    channelName = channelName.trim();
                    LogUtil.debug(TAG, "LivevideoActivity change channel by voice name: " + channelName);
                    HyChannel hc = ChannelHelper.getInstance().getChannelByName(channelName);
                    if (hc != null) {
                        mDvbAdapter.openChannel(hc);
                        showBanner();
                    } else {
                        LogUtil.debug(TAG, "LivevideoActivity change channel not found: " + channelName);
                    }
                }
            }

        }
    };

    /**
     * Mutes the player on transient or permanent focus loss and restores full volume on gain;
     * other focus values leave the volume unchanged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.debug(TAG, "AudioFocus -- afChangeListener.onAudioFocusChange = " + focusChange);
            if (mediaPlayer == null) {
                LogUtil.debug(TAG, "AudioFocus -- mediaPlayer is null");
                return;
            }

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                mediaPlayer.setVolume(0, 0);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                mediaPlayer.setVolume(1, 1);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mediaPlayer.setVolume(0, 0);
            }
        }
    };

    /**
     * Passing null to super.onCreate means no saved state, fragments included, is restored.
     * msgHandler is created before anything that may post to it, and the update callback is added
     * once here and removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        LogUtil.debug(TAG, "onCreate~~~~~");
        super.onCreate(null);
        setContentView(R.layout.activity_livevideo);
        CIMenu.setVideoPlayerActivity(this);
        CIMenu.setActivity(this);

        msgHandler = new Handler(this);
        initWebViewContainer();
        updateDetect();
        initPlayer();
        initItems();
        mDvbAdapter.addUpdateCallback(this);
        bMediaPlayerError = false;
        appInfo = new LiveAppInfo();

        if (Configs.VOICE_CONTROL_ENABLE) {
            IntentFilter voiceFilter = new IntentFilter("com.vellatro.livevideo.started.VoicePlayName");
            registerReceiver(voiceChangeChannelReceiver, voiceFilter);
        }

        IntentFilter changeSourceFilter = new IntentFilter();
        changeSourceFilter.addAction("com.tcl.tv.action.changesource");
        changeSourceFilter.addAction("com.tv.icast.action.changesource");
        changeSourceFilter.addAction("com.vellatro.livevideo.SCROLLTITLES");
        registerReceiver(changeSourceReceiver, changeSourceFilter);

        // Clearing this flag makes onCamUsbInitOk start the channel-list import search for this
        // activity instance.
        SPUtil.putBoolean("checked_U_disk", false);
        LogUtil.debug(TAG, "onCreate Finish!");
    }

    /**
     * The intent is kept in channelIntent instead of through setIntent; with firstTimePlay set,
     * the next onCamUsbInitOk tries to play the channel it names.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug(TAG, "onNewIntent~~~~~");
        channelIntent = intent;
        firstTimePlay = true;

        super.onNewIntent(intent);
    }

    /**
     * onStop released the player, so initPlayer builds a new one before the current channel is
     * reopened. When AppData.bScreenOnFlag is false, two device builds exit instead, and the
     * others also rebind the display to the existing surface holder.
     */
    @Override
    protected void onRestart() {
        LogUtil.debug(TAG, "onRestart~~~~~");
        super.onRestart();
        switchSignalSource(getApplicationContext());

        firstTimePlay = true;

        if (!AppData.bScreenOnFlag) {
            if (Configs.APK_DID == Configs.DID.XIAOMI_BOX || (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE)) {
                exitLiveApp(false);
            } else {
                LogUtil.debug(TAG, "onRestart if bscreenonflag == false");
                initPlayer();

                if (mediaPlayer != null) {
                    LogUtil.debug(TAG, "onRestart mediaPlayer.setDisplay(surfaceHolder)");
                    mediaPlayer.setDisplay(surfaceHolder);
                }

                playOffChannel();
            }
        } else {
            initPlayer();
            playOffChannel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendChangHongBroadcast("onStart");
    }

    /**
     * bPlayerHasReset is cleared because the player may be new. The play callback is removed and
     * then added so a resume without a matching onStop does not register it twice.
     */
    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume~~~~~");
        switchSignalSource(getApplicationContext());
        bPlayerHasReset = false;
        playOffChannel();
        mDvbAdapter.removePlayCallback(this);
        mDvbAdapter.addPlayCallback(this);

        super.onResume();
        if (channelIntent == null) {
            channelIntent = getIntent();
        }

        sendChangHongBroadcast("onResume");

        // The heartbeat runs while live TV is on screen; HOME stops it.
        if (UserFeedback.useFeedback) {
            startService(new Intent(this, HeartBeatService.class));
        }

        // An HTML page is active but no dongle is attached, so the web view is hidden and the
        // no-dongle view is shown.
        if (webViewContainer.getCurrentHtmlType() != null && !CamUsb.isAttached()) {
            webViewContainer.iCastAndroidHideWebview(true);
            ViewUtil.showNoCamUsbView(true);
        }
    }

    /**
     * Every key-up is consumed; it is passed on only to a visible menu fragment.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MenuFragment menuFragment = (MenuFragment) FragmentUtil.getMenuFragment();
        if (menuFragment != null && menuFragment.isVisible()) {
            menuFragment.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * Each stage in the chain returns 1 (handled), 2 (not handled) or another value (pass to the
     * next stage). Keys reach the chain only after the first play, with no stop-key flag, with a
     * dongle attached and with keys not blocked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Debug builds only: with no dongle, DPAD_DOWN loads the next plugin library and shows its
        // name in a toast.
        if (!CamUsb.isAttached() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && LogUtil.DEBUG) {
            String libName = DVBDataManager.getInstance().loadNextPluginLib();
            Toast.makeText(this, "加载插件:" + libName, Toast.LENGTH_LONG).show();
        }

        LogUtil.debug(TAG, "onKeyDown:" + event.toString());
        boolean handled = true;
        if ((firstTimePlay == false && StopKey.stopKeyValue == false && CamUsb.isAttached() && !blockKeyEvent)) {
            // The web view sees the key first: htmlkey is consumed, backkey closes the EPG list,
            // systemkey goes to the platform, and androidkey continues below.
            WebViewContainer.PRESS_KEY_CODE result = webViewContainer.iCastAndroidKeyCode(keyCode);
            if (result.equals(WebViewContainer.PRESS_KEY_CODE.androidkey)) {
                // handled by the activity below
            } else if (result.equals(WebViewContainer.PRESS_KEY_CODE.htmlkey)) {
                return true;
            } else if (result.equals(WebViewContainer.PRESS_KEY_CODE.backkey)) {
                FragmentUtil.getChannelListFragment().hideEPGList();
                return true;
            } else if (result.equals(WebViewContainer.PRESS_KEY_CODE.systemkey)) {
                return super.onKeyDown(keyCode, event);
            }

            // Order matters: the channel list gets the key before other fragments, and digit-entry
            // mode comes before the plain key switch.
            int state = FragmentUtil.ChannelListOnKeyDown(keyCode, event);
            if (state == 1) {
                handled = true;
            } else if (state == 2) {
                handled = false;
            } else {
                state = FragmentUtil.onKeyDown(this, keyCode, event);
                if (state == 1) {
                    handled = true;
                } else if (state == 2) {
                    handled = false;
                } else {
                    state = handleNumberInput(keyCode, event);
                    if (state == 1) {
                        handled = true;
                    } else if (state == 2) {
                        handled = false;
                    } else {
                        switch (keyCode) {
                            // Raw key codes 328 and 331 are handled the same way as the channel up
                            // and down keys.
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                            case KeyEvent.KEYCODE_CHANNEL_UP:
                            case 328:
                                changeChannelUp();
                                handled = super.onKeyDown(keyCode, event);
                                break;

                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            case 331:
                                changeChannelDown();
                                handled = super.onKeyDown(keyCode, event);
                                break;

                            // Left and Right do nothing here except raise the no-channel dialog
                            // when the list is empty.
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if (ChannelHelper.getInstance().getSize() == 0) {
                                    showNoChannel();
                                }
                                break;

                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                if (ChannelHelper.getInstance().getSize() == 0) {
                                    showNoChannel();
                                }
                                break;

                            // With channels present, the center key toggles the channel list;
                            // before showing it, the list is loaded with the current index and its
                            // hide timer is started.
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                if (ChannelHelper.getInstance().getSize() == 0) {
                                    showNoChannel();
                                } else {
                                    if (bannerISshowing) {
                                        LogUtil.trace(TAG, "centerkey banner is showing and should hide");
                                        hideBanner();
                                    }
                                    if (!FragmentUtil.isChannelListVisible) {
                                        LogUtil.trace(TAG, "@@@showChannelListFragment enter key 111");
                                        hideBanner();

                                        FragmentUtil.getChannelListFragment().initData(frmChannelBg);
                                        int index = ChannelHelper.getInstance().getCurrIndex();
                                        FragmentUtil.getChannelListFragment().enterChannelList(index);

                                        FragmentUtil.showChannelListFragment(this);

                                        FragmentUtil.getChannelListFragment().showChannelListComponents();
                                        FragmentUtil.getChannelListFragment().startHideChannelEPGTimer();
                                        LogUtil.trace(TAG, "@@@showChannelListFragment enter key 222");
                                    } else {
                                        LogUtil.trace(TAG, "@@@hideChannelListFragment enter key");
                                        FragmentUtil.hideChannelListFragment(this);
                                    }
                                    handled = super.onKeyDown(keyCode, event);
                                }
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
                                // Digits are consumed but ignored while any fragment is on top;
                                // with an empty list they raise the no-channel dialog, and
                                // otherwise they feed digit entry.
                                if (FragmentUtil.getLastFragment() != null) {
                                    LogUtil.debug(TAG, "FragmentUtil.getLastFragment() != null");
                                    handled = true;
                                } else {
                                    if (ChannelHelper.getInstance().getSize() == 0) {
                                        LogUtil.debug(TAG, "ChannelHelper.getInstance().getSize() == 0");
                                        showNoChannel();
                                        handled = true;
                                        break;
                                    }
                                    msgHandler.removeMessages(MSG_HIDE_BANNER);
                                    inputChannelNumber(keyCode);
                                    handled = super.onKeyDown(keyCode, event);
                                }
                                break;

                            case KeyEvent.KEYCODE_MENU:
                                // On this device build Menu is mapped to Home. The key is injected
                                // from a worker thread because Instrumentation.sendKeyDownUpSync
                                // may not be called on the main thread.
                                if (Configs.APK_DID == Configs.DID.PHLPS_MS628) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Instrumentation inst = new Instrumentation();
                                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_HOME);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).start();
                                    handled = true;
                                } else {
                                    // A banner show is pending but not yet on screen, so the key
                                    // is swallowed and the banner appears as scheduled.
                                    if (!bannerISshowing && msgHandler.hasMessages(MSG_SHOW_BANNER_DELAY)) {
                                        LogUtil.trace(TAG, "msgHandel has SHOW_BANNER_DELAY and msg has delayed");
                                        handled = true;
                                        break;
                                    }

                                    if (bannerISshowing || msgHandler.hasMessages(MSG_SHOW_BANNER_DELAY)) {
                                        msgHandler.sendEmptyMessage(MSG_HIDE_BANNER);
                                    }

                                    // Cancels any digit entry in progress so the number display
                                    // does not stay under the menu.
                                    if (vBannerChannelContainer.getVisibility() == View.VISIBLE) {
                                        msgHandler.removeMessages(MSG_CHANNEL_NUMBER_TIMER_OUT);
                                        tvCurChannelNumTop.setText("");
                                        channelNumberString = "";
                                        vBannerChannelContainer.setVisibility(View.GONE);
                                    }

                                    FragmentUtil.showMenu(this, true);
                                }
                                break;

                            case KeyEvent.KEYCODE_BACK:
                                // In debug mode, Back also toggles a text view with the data
                                // version info.
                                if (tvDebugMode != null && (LogUtil.DEBUG || LogUtil.isDebugOn())) {
                                    if (tvDebugMode.getVisibility() != View.VISIBLE) {
                                        tvDebugMode.setText(DVBDataManager.getInstance().getDataVersionInfo());
                                        tvDebugMode.setVisibility(View.VISIBLE);
                                    } else {
                                        tvDebugMode.setVisibility(View.GONE);
                                    }
                                }

                                // With no dongle, Back stops DVBService and ends the process.
                                if (!CamUsb.isAttached()) {
                                    Intent intent = new Intent(this, DVBService.class);
                                    stopService(intent);
                                    System.exit(0);
                                } else {
                                    // With the setting on, the first Back shows a toast and arms a
                                    // 3-second window, and a second Back within it exits.
                                    if (SPUtil.getBoolean("keyback_to_exit_enable", false)) {
                                        if (backKeycodeTimes == 0) {
                                            backKeycodeTimes++;
                                            msgHandler.sendEmptyMessageDelayed(MSG_CLEAR_BACK_KEYCODE_TIMES, 3000);
                                            LogUtil.toast(this, "再按一次退出应用");
                                        } else if (backKeycodeTimes == 1) {
                                            exitApk(true);
                                        }
                                    } else if (ChannelHelper.getInstance().getSize() == 0) {
                                        showNoChannel();
                                    } else {
                                        // Back recalls the previous channel: watching 5 after 12
                                        // reopens 12. The player is reset first so the old stream
                                        // stops; if the last channel is missing or equals the
                                        // current one, only the banner is shown.
                                        HyChannel last = ChannelHelper.getInstance().getLastChannel();
                                        HyChannel curr = ChannelHelper.getInstance().getCurrChannel();
                                        if (last != null && mPlayerCtrl != null && last != curr) {
                                            mPlayerCtrl.resetPlayer();
                                            mDvbAdapter.openChannel(last);
                                        }
                                        showBanner();
                                    }
                                }
                                break;

                            default:
                                handled = super.onKeyDown(keyCode, event);
                                break;
                        }
                    }
                }
            }
        } else {
            if (PlatformUtil.isHaierEM()) {
            } else {
                // While the gate is closed, Back with no dongle still exits to the background;
                // other keys are reported as handled and otherwise ignored.
                if (!CamUsb.isAttached() && keyCode == KeyEvent.KEYCODE_BACK) {
                    exitLiveApp(true);
                }
            }
        }
        return handled;
    }

    /**
     * Runs on the main thread; returning false lets Handler also call its own handleMessage, which
     * does nothing by default.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_NO_CHANNEL_DIALOG:
                // Drops further queued copies, so several showNoChannel calls posted together show
                // one dialog, and the isAdded check stops a second one while it is still up.
                msgHandler.removeMessages(MSG_SHOW_NO_CHANNEL_DIALOG);
                DialogFragment fragment = DialogFragmentUtil.getNoChannelDialog();
                if (!fragment.isAdded()) {
                    DialogFragmentUtil.showDialog(getFragmentManager(), fragment, "NoChannelConfirmDialog");
                }
                break;

            case MSG_HIDE_BANNER:
                msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);
                hideBanner();
                break;

            // Refresh loop: while the banner container is visible it re-queues itself every second
            // and redraws with bUpdatePF true, which leaves the hide timer alone.
            case MSG_UPDATE_BANNER_NAME:
                msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);
                if (vBannerChannelContainer.getVisibility() == View.VISIBLE) {
                    msgHandler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER_NAME, 1000);
                }
                showBannerDelay(true);
                break;

            case MSG_SHOW_BANNER_DELAY:
                msgHandler.removeMessages(MSG_SHOW_BANNER_DELAY);
                showBannerDelay(false);
                break;

            // Ends the 3-second double-press window for Back.
            case MSG_CLEAR_BACK_KEYCODE_TIMES:
                backKeycodeTimes = 0;
                break;

            case MSG_CHANNEL_NUMBER_TIMER_OUT:
                selectChannelByNumber();
                break;
            case MSG_CHANNEL_CHANGED:
                sendChangHongBroadcast("DTVChanged");
                break;

            // A new dialog is built each time, so it is shown whenever this message arrives.
            case MSG_USBCAM_ABNORMAL:
                msgHandler.removeMessages(MSG_USBCAM_ABNORMAL);
                DialogFragment dongleFragment = new DongleResetConfirmDialog();
                if (!dongleFragment.isAdded()) {
                    DialogFragmentUtil.showDialog(getFragmentManager(), dongleFragment, "usbcamResetConfirmDialog");
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Fragments are popped before an active scan is stopped so no search screen stays over a
     * stopped scan; the DVB service is stopped on every pause.
     */
    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "onPause~~~~~");
        LogUtil.trace(TAG, "onPause~~~~~:" + mDvbAdapter.isDVBSearching());

        if (mDvbAdapter.isDVBSearching()) {
            FragmentUtil.popAllBackStack(getFragmentManager());
            mDvbAdapter.SearchStop(0);
        }

        LogUtil.debug(TAG, "onPause~~~~~isFinishing~ServiceStop");
        mDvbAdapter.ServiceStop();
        OftenWatchHelper.getInstance().stopUpdateOftenWatch();
        super.onPause();
    }

    /**
     * Clearing the intent keeps a later return from replaying the launch channel, and clearing
     * msgHandler stops banner, dialog or broadcast messages from firing while hidden. The player
     * is released here and rebuilt on restart.
     */
    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "onStop~~~~~");
        LogUtil.trace(TAG, "onStop :" + mDvbAdapter.isDVBSearching());
        firstTimePlay = true;
        channelIntent = null;
        setIntent(null);
        msgHandler.removeCallbacksAndMessages(null);
        mDvbAdapter.removePlayCallback(this);
        mDvbAdapter.ServiceStop();
        mDvbAdapter.SearchStop(0);
        releasePlayer();
        OftenWatchHelper.getInstance().stopUpdateOftenWatch();
        sendChangHongBroadcast("onStop");
        super.onStop();
    }

    /**
     * Undoes the registrations made in onCreate; the player thread's looper is quit and the static
     * reference cleared so that a later instance starts its own thread.
     */
    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy~~~~~");
        CIMenu.setVideoPlayerActivity(null);
        CIMenu.freeActivity();
        mDvbAdapter.removeUpdateCallback(this);
        unregisterReceiver(changeSourceReceiver);
        if (Configs.VOICE_CONTROL_ENABLE) {
            unregisterReceiver(voiceChangeChannelReceiver);
        }
        mPlayerCtrl.releaseHandler();
        mPlayerCtrl = null;

        surfaceHolder = null;
        surfaceView = null;
        showEncryptMsg = null;
        changeSourceReceiver = null;
        voiceChangeChannelReceiver = null;
        ViewUtil.unbindDrawables(findViewById(R.id.livevideo_root));
        FragmentUtil.releaseFragments();
        ViewUtil.release();
        super.onDestroy();

        System.gc();
    }

    /**
     * A request that arrives while text is already scrolling is dropped; when the view's pass
     * count ends, the callback hides it.
     */
    private void setScrollText(String scrollText, int scrollTime, float scrollSpeed) {
        LogUtil.debug(TAG, "setScrollText");
        if (scrollTextView.getVisibility() == View.VISIBLE) {
            LogUtil.trace(TAG, "setScrollText scrollTextView is visible!");
        } else {
            scrollTextView.setVisibility(View.VISIBLE);
            scrollTextView.startScroll(scrollText, scrollTime, scrollSpeed,
                    new ScrollTextView.HideScrollTextInterface() {
                        @Override
                        public void hideScrollText() {
                            scrollTextView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Safe to call more than once: listeners are attached only when a new player is created, and
     * the thread starts only when there is no PlayerCtrl.
     */
    private void initPlayer() {
        LogUtil.debug(TAG, "initPlayer~~~");
        if (mediaPlayer == null) {
            mediaPlayer = LiveVideoPlayer.getMediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        }
        if (null == mPlayerCtrl) {
            mPlayerCtrl = new PlayerCtrl();
            mPlayerCtrl.setName("mPlayerCtrl");
            mPlayerCtrl.start();
        }
    }

    /**
     * Holds PlayerCtrl.class, the lock of the static do-methods, so the player is not released in
     * the middle of a reset, prepare, start or stop.
     */
    @Override
    public void releasePlayer() {
        LogUtil.debug(TAG, "releasePlayer~~~");
        synchronized (PlayerCtrl.class) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * The container is hidden before the new text is set and shown again; fullBack is made visible
     * so the tip sits on a blank screen instead of a frozen frame.
     */
    @Override
    public void showSmallTip(int tipsStr) {
        vSmallTipContainer.setVisibility(View.GONE);
        tvSmallTipText.setText(tipsStr);

        fullBack.setVisibility(View.VISIBLE);
        vSmallTipContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Works out the state by comparing the visible text with resource strings, so any other tip,
     * such as the channel-list update message, reads as 0.
     */
    @Override
    public int getTipsState() {
        int state = 0;
        if (vSmallTipContainer.getVisibility() == View.VISIBLE) {
            String tips = tvSmallTipText.getText().toString();
            if (tips.equals(getResources().getString(R.string.tips_encrypt_program))) {
                state = ENCRYPT_SERVICE;
            } else if (tips.equals(getResources().getString(R.string.tips_no_channel_msg))) {
                state = NO_CHANNEL;
            } else if (tips.equals(getResources().getString(R.string.tips_no_signal_msg))) {
                state = NO_SIGNAL;
            }
        }
        return state;
    }

    /**
     * Re-applies a visible tip so its text is loaded again from resources, for example after the
     * language changes. The watermark follows the stored language, which defaults to the China
     * locale string; other languages keep the current image.
     */
    @Override
    public void setTipsState(int state) {
        if (vSmallTipContainer.getVisibility() == View.VISIBLE) {
            switch (state) {
                case ENCRYPT_SERVICE:
                    showSmallTip(R.string.tips_encrypt_program);
                    break;
                case NO_CHANNEL:
                    showSmallTip(R.string.tips_no_channel_msg);
                    break;
                case NO_SIGNAL:
                    showSmallTip(R.string.tips_no_signal_msg);
                    break;
                default:
                    break;
            }
        }
        if (ivTestingWatermark != null && ivTestingWatermark.getVisibility() == View.VISIBLE) {
            String selectLanguage = SPUtil.getString("select_language", Locale.CHINA.toString());
            if (selectLanguage.equals(Locale.US.toString())) {
                ivTestingWatermark.setBackgroundResource(R.drawable.testing_watermark_us);
            } else if (selectLanguage.equals(Locale.CHINA.toString())) {
                ivTestingWatermark.setBackgroundResource(R.drawable.testing_watermark);
            }
        }
    }

    @Override
    public void clearScreen() {
        if (fullBack == null) {
            LogUtil.trace(TAG, "fullBack is null");
        } else {
            fullBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSmallTip() {
        vSmallTipContainer.setVisibility(View.GONE);
    }

    /**
     * The banner is suppressed when a fragment other than search progress is on top, or when the
     * menu, channel list or manual setting fragment is last. Otherwise the show is posted instead
     * of run directly, and the channel-changed broadcast is pushed back to 10 seconds, so a fast
     * run of zaps sends a single broadcast.
     */
    @Override
    public void showBanner() {
        if ((FragmentUtil.getLastFragment() != null && FragmentUtil.getLastFragment() != FragmentUtil.getSearchProgressFragment())
                || FragmentUtil.getMenuFragment().equals(FragmentUtil.getLastFragment())
                || FragmentUtil.getChannelListFragment().equals(FragmentUtil.getLastFragment()) || FragmentUtil
                .getManualSettingFragment().equals(FragmentUtil.getLastFragment())) {
            LogUtil.debug(TAG, "FragmentUtil.getLastFragment():" + FragmentUtil.getLastFragment());
            LogUtil.trace(TAG, "showbanner is in, and menuFragment or channelFragment or manualsetting is visibale");
        } else {
            msgHandler.removeMessages(MSG_SHOW_BANNER_DELAY);
            msgHandler.sendEmptyMessageDelayed(MSG_SHOW_BANNER_DELAY, 0);

            msgHandler.removeMessages(MSG_CHANNEL_CHANGED);
            msgHandler.sendEmptyMessageDelayed(MSG_CHANNEL_CHANGED, 10000);
        }
    }

    @Override
    public void stopPlayer() {
        LogUtil.debug(TAG, "stopPlayer~~~");
        if (mPlayerCtrl != null) {
            mPlayerCtrl.stopPlayer();
            isPlayerStarted = false;
        }
    }


    /**
     * bUpdatePF is true for the periodic refresh and false for a fresh show. For example channel
     * number 7 shows as "007", and a DVB time with year 1980 is replaced by the system clock. If
     * the current or next EPG name is empty, a refresh is queued one second later.
     */
    private void showBannerDelay(boolean bUpdatePF) {
        LogUtil.trace(TAG, "showBannerDelay is in");
        ChannelInfoV2 info = appInfo.getCurChannelInfo();
        if (!webViewContainer.iCastAndroidIsShowBanner()) {
            return;
        }

        bannerISshowing = true;
        vBannerChannelContainer.setVisibility(View.VISIBLE);

        String number = String.format(Locale.getDefault(), "%03d", info.getChannelNumber());
        String name = info.getServiceName();
        String nameExtra = info.getServiceNameExtra();

        Time time = appInfo.getDVBTime();

        if (time.year == 1980) {
            time.setToNow();
        }
        String timeNow = StrUtil.getHourMinStr(time);

        PFInfo pfInfoCur = appInfo.getCurrentChannelPF(0);
        PFInfo pfInfoNext = appInfo.getCurrentChannelPF(1);

        String timeCurStart, curProgmName;

        if (pfInfoCur != null) {
            timeCurStart = StrUtil.getHourMinStr(pfInfoCur.getStartTime());
            curProgmName = pfInfoCur.program;
        } else {
            timeCurStart = "";
            curProgmName = "";
        }

        String timeNextStart, nextProgmName;
        if (pfInfoNext != null) {
            timeNextStart = StrUtil.getHourMinStr(pfInfoNext.getStartTime());
            nextProgmName = pfInfoNext.program;
        } else {
            timeNextStart = "";
            nextProgmName = "";
        }

        if (curProgmName.length() < 1 || nextProgmName.length() < 1) {
            msgHandler.sendEmptyMessageDelayed(MSG_UPDATE_BANNER_NAME, 1 *
                    1000);
        } else {
            msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);
        }

        tvCurChannelNumTop.setText(number);
        tvCurChannelNameTop.setText(name);
        tvCurChannelNameExtra.setText(nameExtra);

        if (SPUtil.getBoolean("show_banner_enable", true)) {
            showBannerWebView(number, name, timeNow, timeCurStart, curProgmName, timeNextStart, nextProgmName);
        }

        // Only a fresh show restarts the 6-second hide timer, so refreshes while EPG names load do
        // not keep the banner up.
        if (!bUpdatePF) {
            msgHandler.removeMessages(MSG_HIDE_BANNER);
            msgHandler.sendEmptyMessageDelayed(MSG_HIDE_BANNER, HIDE_UI_TIME_OUT);
        }

        OftenWatchHelper.getInstance().updateOftenWatch();
    }

    /**
     * The flag and container are cleared only if the web view confirms the hide or the banner is
     * disabled in settings; the refresh loop is stopped in every case.
     */
    private void hideBanner() {
        msgHandler.removeMessages(MSG_UPDATE_BANNER_NAME);

        if (bannerISshowing && (webViewContainer.iCastAndroidHideBanner() || !SPUtil.getBoolean
                ("show_banner_enable", true))) {
            bannerISshowing = false;
            vBannerChannelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeChannelUp() {
        LogUtil.debug(TAG, "~~~~changeChannelUp~~~~");
        changeChannel(1);
    }

    @Override
    public void changeChannelDown() {
        LogUtil.debug(TAG, "~~~~changeChannelDown~~~~");
        changeChannel(-1);
    }

    /**
     * An empty list raises the no-channel dialog and a single channel only shows the banner. With
     * more channels, the player is reset before the next or previous channel is opened so the old
     * stream does not keep playing.
     */
    private void changeChannel(int direction) {
        LogUtil.debug(TAG, "changeChannel~~~~ direction : " + direction);

        ChannelHelper manager = ChannelHelper.getInstance();

        List<HyChannel> channelList = manager.getCurrList();
        final int channelSize = channelList.size();
        HyChannel channel = null;
        if (channelSize == 0) {
            showNoChannel();
        } else if (channelSize == 1) {
            showBanner();
        } else if (channelSize > 1) {
            if (direction > 0) {
                channel = manager.getNextChannel();
            } else {
                channel = manager.getPrevChannel();
            }
            LogUtil.trace(TAG, "changeChannel~~~ : " + channel);
            if (mPlayerCtrl != null) {
                mPlayerCtrl.resetPlayer();
            }
            mDvbAdapter.openChannel(channel);

            showBanner();
        }
    }

    /**
     * Digit-entry commit and delayed channel-changed broadcast messages, both handled in
     * handleMessage.
     */
    private static final int MSG_CHANNEL_NUMBER_TIMER_OUT = 313;
    private static final int MSG_CHANNEL_CHANGED = 314;
    /**
     * Digits typed so far, at most three; cleared on commit, on Back during entry and when Menu is
     * pressed.
     */
    String channelNumberString = "";

    /**
     * The digit is keyCode minus KEYCODE_0. A fourth digit starts over, so "123" followed by 4
     * becomes "4". Each digit restarts the 3-second timer that commits the number.
     */
    public void inputChannelNumber(int keyCode) {
        LogUtil.trace(TAG, "NumOnkeydown in");
        int channelnumber = (keyCode - KeyEvent.KEYCODE_0);
        String numStr = String.valueOf(channelnumber);

        if (channelNumberString.length() >= 3) {
            channelNumberString = "";
        }

        channelNumberString += numStr;

        updateChannelNumber();

        msgHandler.removeMessages(MSG_CHANNEL_NUMBER_TIMER_OUT);
        msgHandler.sendEmptyMessageDelayed(MSG_CHANNEL_NUMBER_TIMER_OUT, 3 * 1000);
    }

    /**
     * Pads the display to three characters with dashes: "4" becomes "--4" and "42" becomes "-42".
     * The container is shown with bannerISshowing false, which marks digit-entry mode.
     */
    private void updateChannelNumber() {
        String numberStr = channelNumberString;

        if (numberStr != null) {
            if (numberStr.length() == 1) {
                numberStr = "--" + numberStr;
            }

            if (numberStr.length() == 2) {
                numberStr = "-" + numberStr;
            }

            tvCurChannelNumTop.setText(numberStr);
            tvCurChannelNameTop.setText("");

            hideBanner();
            vBannerChannelContainer.setVisibility(View.VISIBLE);
            bannerISshowing = false;
        }
    }

    /**
     * Reads the number back from the display, turning dashes into zeros: "--4" becomes "004" and
     * parses as 4. The channel is opened only if it exists and differs from the current index; the
     * banner is shown either way.
     */
    private void selectChannelByNumber() {
        msgHandler.removeMessages(MSG_CHANNEL_NUMBER_TIMER_OUT);
        String channelNum = tvCurChannelNumTop.getText().toString().replace('-', '0');

        tvCurChannelNumTop.setText(channelNum);

        final int channelNumber = StrUtil.parseInt(channelNum);
        HyChannel channelNew = null;

        int currIndex = ChannelHelper.getInstance().getCurrIndex();

        channelNew = ChannelHelper.getInstance().getChannelByNumber(channelNumber);

        if (channelNew != null && currIndex != channelNew.newIndex) {
            mDvbAdapter.openChannel(channelNew);
        }
        channelNumberString = "";

        showBanner();
    }

    @Override
    public void playDongleService(int serviceIndex) {
        LogUtil.debug(TAG, "playDongleService is in index:" + serviceIndex);
        HyChannel channel = ChannelHelper.getInstance().getChannelByJniIndex(serviceIndex);
        mDvbAdapter.openChannel(channel);
        showBanner();
    }

    /**
     * In digit-entry mode arrow keys are swallowed, Enter or center commits now, and Back cancels;
     * 1 means handled and 0 passes the key on.
     */
    private int handleNumberInput(int keyCode, KeyEvent event) {
        if (vBannerChannelContainer.getVisibility() == View.VISIBLE && !bannerISshowing) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode ==
                    KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return 1;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                selectChannelByNumber();
                return 1;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                msgHandler.removeMessages(MSG_CHANNEL_NUMBER_TIMER_OUT);
                tvCurChannelNumTop.setText("");
                channelNumberString = "";
                vBannerChannelContainer.setVisibility(View.GONE);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns true for any PLAY_ACTION intent, even when the channel info matches nothing and the
     * current channel is replayed instead.
     */
    private boolean playChannelIntent() {
        boolean bRst = false;

        if (channelIntent != null && "com.vellatro.dvb.PLAY_ACTION".equals(channelIntent.getAction())) {
            ChannelInfo channelInfo = channelIntent.getParcelableExtra("play_channel_info");
            HyChannel hc = ChannelHelper.getInstance().getByChannelInfo(channelInfo);
            if (hc != null) {
                mDvbAdapter.openChannel(hc);
            } else {
                playOffChannel();
            }
            bRst = true;
        }

        return bRst;
    }

    /**
     * liveAction is matched without regard to case; "channelopen" without channel info returns
     * false, so the caller falls back to its default channel.
     */
    private boolean playIntentFromSelf() {
        boolean bRst = false;
        if (channelIntent != null && "com.vellatro.dvb.PLAY_ACTION".equals(channelIntent.getAction())) {
            String liveAction = channelIntent.getStringExtra("liveAction");
            LogUtil.trace(TAG, "liveVideoActivity liveAction = " + liveAction);

            if ("channelopen".equalsIgnoreCase(liveAction)) {
                ChannelInfo channelInfo = channelIntent.getParcelableExtra("play_channel_info");
                if (channelInfo != null) {
                    HyChannel hc = ChannelHelper.getInstance().getByChannelInfo(channelInfo);
                    if (hc != null) {
                        mDvbAdapter.openChannel(hc);
                    } else {
                        playOffChannel();
                    }
                    bRst = true;
                }
            } else if ("channelup".equalsIgnoreCase(liveAction)) {

                changeChannelUp();
                bRst = true;
            } else if ("channeldown".equalsIgnoreCase(liveAction)) {
                changeChannelDown();
                bRst = true;
            }
        }
        return bRst;
    }

    /**
     * A fixed Configs.DVB_SOURCE_TYPE wins. Otherwise tuner type -1 keeps the user's choice, tuner
     * type 0 keeps DTMB only if the user picked it, and every other case forces DVB-C: tuner 0
     * with DVB-C chosen, or tuner 1 with DTMB chosen, both give DVB-C.
     */
    private void selectDVBSingalSource() {
        if (Configs.DVB_SOURCE_TYPE != AppData.DVB_SOURCE_ALL) {
            AppData.userSelectSourceType = Configs.DVB_SOURCE_TYPE;
            mDvbAdapter.setInSourceType(Configs.DVB_SOURCE_TYPE);
        } else {
            if (CamUsb.getTunerType() == -1) {
                LogUtil.debug(TAG, "selectDVBSingalSource setInSourceType:" + AppData.userSelectSourceType);
                mDvbAdapter.setInSourceType(AppData.userSelectSourceType);
            } else if (CamUsb.getTunerType() == 0 && AppData.userSelectSourceType == AppData.DTMB_SOURCE) {
                LogUtil.debug(TAG, "selectDVBSingalSource setInSourceType:" + AppData.userSelectSourceType);
                AppData.userSelectSourceType = AppData.DTMB_SOURCE;
                mDvbAdapter.setInSourceType(AppData.DTMB_SOURCE);
            } else {
                LogUtil.debug(TAG, "selectDVBSingalSource setInSourceType:" + AppData.userSelectSourceType);
                AppData.userSelectSourceType = AppData.DVB_C_SOURCE;
                mDvbAdapter.setInSourceType(AppData.DVB_C_SOURCE);
            }
        }
    }

    @Override
    void onHomePressed() {
        LogUtil.debug(TAG, "onHomePressed~~~");
        super.onHomePressed();
    }

    /**
     * Runs when the dongle is ready: the source is chosen first, then the channel to play.
     */
    @Override
    public void onCamUsbInitOk() {
        LogUtil.debug(TAG, "onCamUsbInitOk~~~~");
        super.onCamUsbInitOk();

        selectDVBSingalSource();

        DVBDemoUtil demoUtil = DVBDemoUtil.getInstance();
        if (demoUtil.isDemoOn()) {
            LogUtil.debug(TAG, "start dvb demo");
            demoUtil.restart();
        }
        // firstTimePlay is cleared here too so keys work even with no channels.
        if (ChannelHelper.getInstance().getSize() == 0) {
            LogUtil.trace(TAG, "ChannelHelper.getInstance().getSize() == 0");
            firstTimePlay = false;
            BaseFragment lastFragment = FragmentUtil.getLastFragment();
            LogUtil.trace(TAG, "lastFragment = " + lastFragment);
            showNoChannel();
        } else {
            // Priority: the launch intent on first play only, then the intent's liveAction, then a
            // stored specified channel above 0, then the current channel or the first one,
            // depending on play_channel_mode.
            boolean bPlayed = false;
            if (firstTimePlay) {
                LogUtil.trace(TAG, "firstTimePlay for playChannelIntent");
                firstTimePlay = false;
                bPlayed = playChannelIntent();
            }

            if (!bPlayed) {
                LogUtil.trace(TAG, "onCamUsbInitOk~~~playIntentFromSelf");
                bPlayed = playIntentFromSelf();
            }

            if (!bPlayed) {
                LogUtil.trace(TAG, "onCamUsbInitOk~~~playLastService");
                if (SPUtil.getInt("play_specified_channel", -1) > 0) {
                    playSpecifiedChannel();
                } else if (SPUtil.getBoolean("play_channel_mode", true)) {
                    playOffChannel();
                } else {
                    playFirstChannel();
                }
            }
            // No banner while the channel list is open or a search is running.
            if (!FragmentUtil.isChannelListVisible && (FragmentUtil.getLastFragment() != FragmentUtil
                    .getSearchProgressFragment())) {
                showBanner();
            }
        }
        if (!SPUtil.getBoolean("checked_U_disk", false)) {
            LogUtil.trace(TAG, "has checked the U disk!");
            ImportChannelListController.start(this, ImportChannelListController.FIND_FILE);
        }
    }

    @Override
    public void onCamUsbAttach() {
        super.onCamUsbAttach();
        LogUtil.trace(TAG, "onCamUsbAttach is in");
        UpgradeViewController upgradeViewController = UpgradeViewController.getInstance();
        upgradeViewController.attachShowUpgradeView(this);
    }

    /**
     * Fragments are popped and any scan and the service are stopped before the player is reset, so
     * nothing keeps using the missing dongle.
     */
    @Override
    public void onCamUsbDetach() {
        LogUtil.trace(TAG, "onCamUsbDetach~~~");
        FragmentUtil.popAllBackStack(getFragmentManager());

        if (mDvbAdapter.isDVBSearching()) {
            mDvbAdapter.SearchStop(0);
        }
        mDvbAdapter.ServiceStop();
        if (mPlayerCtrl != null) {
            mPlayerCtrl.resetPlayer();
        }
        UpgradeViewController.getInstance().detachCloseUpgradeView(this);
        super.onCamUsbDetach();
    }

    /**
     * Posted 2 seconds after an encrypted stream is reported and cancelled when clear or any
     * stream arrives, so a brief encrypted burst does not flash the tip.
     */
    Runnable showEncryptMsg = new Runnable() {
        @Override
        public void run() {
            showSmallTip(R.string.tips_encrypt_program);
        }
    };

    @Override
    public void onHasTS() {
        LogUtil.debug(TAG, "onHasTS~~~~");
        msgHandler.removeCallbacks(showEncryptMsg);
        hideSmallTip();
    }

    /**
     * resetPlayer 1 starts a prepare if the surface exists, and isPlayerStarted lets
     * surfaceCreated do it later otherwise. Any other value only removes the blank cover.
     */
    @Override
    public void onFreeTS(int resetPlayer) {
        LogUtil.debug(TAG, "onFreeTS~~~~");
        if (resetPlayer == 1) {
            LogUtil.trace(TAG, "onFreeTS~~~~ type = 1");
            if (mPlayerCtrl != null && isSurfaceCreated) {
                mPlayerCtrl.resetAndPreparePlayer();
            }
            isPlayerStarted = true;
        } else {
            LogUtil.trace(TAG, "onFreeTS~~~~ type =" + resetPlayer);
            fullBack.setVisibility(View.GONE);
        }
        msgHandler.removeCallbacks(showEncryptMsg);
        hideSmallTip();
    }

    @Override
    public void onEncryptTS() {
        LogUtil.debug(TAG, "onEncryptTS~~~~");
        msgHandler.removeCallbacks(showEncryptMsg);
        msgHandler.postDelayed(showEncryptMsg, 2000);
    }

    @Override
    public void onTsPlayerPrepared() {
        LogUtil.debug(TAG, "onTsPlayerPrepared~~~~");
    }

    /**
     * The player is reset so the stale stream stops while the no-signal tip is shown.
     */
    @Override
    public void onSignalBad() {
        LogUtil.debug(TAG, "onSignalBad~~~~");
        showSmallTip(R.string.tips_no_signal_msg);
        if (mPlayerCtrl != null) {
            mPlayerCtrl.resetPlayer();
        }
    }

    @Override
    public void onSignalGood() {
        LogUtil.debug(TAG, "onSignalGood~~~~");
        hideSmallTip();
    }

    @Override
    public void onServiceStop() {
        LogUtil.debug(TAG, "onServiceStop~~~~");
        hideSmallTip();
        if (mPlayerCtrl != null) {
            mPlayerCtrl.resetPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.trace(TAG, "surfaceChanged Called");
    }

    /**
     * Binds the player to the new surface and starts a prepare that onFreeTS asked for before the
     * surface existed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.trace(TAG, "surfaceCreated Called");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
        isSurfaceCreated = true;
        if (isPlayerStarted) {
            LogUtil.trace(TAG, "surfaceCreated start player");
            mPlayerCtrl.resetAndPreparePlayer();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.trace(TAG, "surfaceDestroyed Called");
    }

    /**
     * A live stream that ends is prepared again from the same URL.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.trace(TAG, "onCompletion Called");
        mPlayerCtrl.resetAndPreparePlayer();
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion, which prepares the stream again;
     * the flag is cleared so that the prepare resets the player first.
     */
    @Override
    public boolean onError(MediaPlayer mp, int whatError, int extra) {
        LogUtil.trace(TAG, "onError Called");
        if (whatError == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            LogUtil.error(TAG, "Media Error, Server Died " + extra);
        } else if (whatError == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            LogUtil.error(TAG, "Media Error, Error Unknown " + extra);
        } else {
            LogUtil.error(TAG, "Media Error, Error whatError:" + whatError + "extra:" + extra);
        }

        bMediaPlayerError = true;
        bPlayerHasReset = false;

        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
        if (whatInfo == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
            LogUtil.trace(TAG, "Media Info, Media Info Bad Interleaving " + extra);
        } else if (whatInfo == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            LogUtil.trace(TAG, "Media Info, Media Info Not Seekable " + extra);
        } else if (whatInfo == MediaPlayer.MEDIA_INFO_UNKNOWN) {
            LogUtil.trace(TAG, "Media Info, Media Info Unknown " + extra);
        } else if (whatInfo == 700) {
            LogUtil.trace(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);
        }
        return false;
    }

    /**
     * The start is posted to the PlayerCtrl thread instead of called here; the blank cover and tip
     * are removed once there is a picture.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.trace(TAG, "onPrepared Called");
        LiveVideoPlayer.setHiMediaPlayer(mp);

        vSmallTipContainer.setVisibility(View.GONE);
        if (mPlayerCtrl != null) {
            mPlayerCtrl.startPlayer();
        }
        if (fullBack.getVisibility() == View.VISIBLE) {
            fullBack.setVisibility(View.GONE);
            fullBack.invalidate();
        }
        LogUtil.trace(TAG, "onPrepared ,mp.start()!");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogUtil.trace(TAG, "onVideoSizeChanged Called");
    }

    /**
     * Governed by the detect_upgrade_enable setting; the detection thread starts at most once,
     * since a later onCreate finds it already started. On one platform it is never started.
     */
    private void updateDetect() {
        LogUtil.debug(TAG, "updateDetect is in");
        if (!SPUtil.getBoolean("detect_upgrade_enable", true)) {
            LogUtil.debug(TAG, "updateDetect is not allowed");
            return;
        }
        UpgradeDetectionThread upgradeDetectionThread = UpgradeDetectionThread.getInstance();

        UpgradeViewController.getInstance().showUpgradeView(true, this);

        if (PlatformUtil.isHaierEM()) {
        } else {
            LogUtil.debug(TAG, "updateDetect is not HaierEM!");
            if (!upgradeDetectionThread.hasStarted()) {
                LogUtil.debug(TAG, "updateDetect start!");
                upgradeDetectionThread.start();
            } else {
                LogUtil.debug(TAG, "updateDetect upgradeDetectionThread has started!");
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    void onNetworkOk() {
        LogUtil.debug(TAG, "onNetworkOk ~~~");
    }

    @Override
    void onNetworkFail() {
        LogUtil.debug(TAG, "onNetworkFail ~~~");
    }


    @Override
    public void onUpdateStart() {
        LogUtil.trace(TAG, "onUpdateStart~~~");
        showSmallTip(R.string.tips_update_channellist);
    }

    @Override
    public void onUpdateProgram(ChannelParam[] channels) {
    }

    /**
     * After a channel list update, an empty list shows the no-channel tip; otherwise the TV group
     * is set and the last service played again.
     */
    @Override
    public void onUpdateFinish() {
        LogUtil.trace(TAG, "onUpdateFinish~~~");
        if (ChannelHelper.getInstance().getSize() == 0) {
            showSmallTip(R.string.tips_no_channel_msg);
        } else {
            showBanner();
            mDvbAdapter.setTVGroup();

            LogUtil.trace(TAG, "onUpdateFinish~~~playLastChannel");
            mDvbAdapter.playLastService();
        }
    }

    /**
     * Unblocks keys and clears firstTimePlay so normal handling resumes; while the search progress
     * fragment is on top, playback is left to it.
     */
    @Override
    public void onScanOperatorFinish(CDVBNetworkInfo networkInfo) {
        LogUtil.debug(TAG, "scan dvb data finished");
        blockKeyEvent(false);
        firstTimePlay = false;
        OftenWatchHelper.getInstance().updateOftenWatch();
        if (FragmentUtil.getLastFragment() == FragmentUtil.getSearchProgressFragment()) {
            LogUtil.debug(TAG, "it is searching or detect smartcard");
        } else {
            if (ChannelHelper.getInstance().getSize() == 0) {
                LogUtil.trace(TAG, "onScanOperatorFinish ChannelHelper.getInstance().getSize() == 0");
                showSmallTip(R.string.tips_no_channel_msg);
                showNoChannel();
            } else {
                hideSmallTip();

                mDvbAdapter.playLastService();

                showBanner();
            }
        }
    }

    @Override
    public void onUsbCamAbnormal() {
        LogUtil.debug(TAG, "onUsbCamAbnormal~~");
    }

    /**
     * Opens the channel at the given native index; the Notify variant also shows a channel-update
     * toast.
     */
    @Override
    public void updateBackground(int param) {
        LogUtil.debug(TAG, "live video update background");
        HyChannel channel = ChannelHelper.getInstance().getChannelByJniIndex(param);
        mDvbAdapter.openChannel(channel);
    }

    @Override
    public void updateBackgroundNotify(int param) {
        LogUtil.debug(TAG, "live video update background notify  param = " + param);
        HyChannel channel = ChannelHelper.getInstance().getChannelByJniIndex(param);
        mDvbAdapter.openChannel(channel);
        Toast.makeText(this, R.string.dialog_dvb_channel_update, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateNotifyOnly() {
        LogUtil.debug(TAG, "live video update notify only ");
        FragmentUtil.showFragment(this, FragmentUtil.getDvbPluginFragment(), R.id.fl_livevideo_dialog_dvbplugin, true);
    }

    @Override
    public void blockKeyEvent(boolean blockFlag) {
        LogUtil.debug(TAG, "intercept key event:" + blockFlag);
        blockKeyEvent = blockFlag;
    }

    @Override
    public void clearHtmlData() {
        webViewContainer.iCastAndroidClearHtmlData();
    }

    /**
     * The surface callback is registered here, so surfaceCreated can only fire after this runs;
     * the testing watermark is shown only in debug mode.
     */
    private void initItems() {
        vSmallTipContainer = findViewById(R.id.fl_livevideo_small_tip_container);
        frmChannelBg = findViewById(R.id.fl_livevideo_channel_list_container);
        vBannerChannelContainer = findViewById(R.id.rl_livevideo_banner);

        tvSmallTipText = (TextView) findViewById(R.id.tv_livevideo_small_tip_text);
        tvCurChannelNumTop = (TextView) findViewById(R.id.tv_livevideo_channel_num);
        tvCurChannelNameTop = (TextView) findViewById(R.id.tv_livevideo_channel_name);
        tvCurChannelNameExtra = (TextView) findViewById(R.id.tv_livevideo_channel_name_extra);
        tvDebugMode = (TextView) findViewById(R.id.tv_debug_mode);
        ivTestingWatermark = (ImageView) findViewById(R.id.iv_testing_watermark);
        scrollTextView = (ScrollTextView) findViewById(R.id.tv_roll_title);

        surfaceView = (SurfaceView) findViewById(R.id.sf_livevideo_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        fullBack = (FrameLayout) findViewById(R.id.fl_full_back);

        if (LogUtil.DEBUG || LogUtil.isDebugOn()) {
            ivTestingWatermark.setVisibility(View.VISIBLE);
        }

    }

    private void initWebViewContainer() {
        webViewContainer = (WebViewContainer) findViewById(R.id.livevideo_webview);

    }

    /**
     * Builds a JSON map for the EPG page; channel names are HTML-encoded, while time, provider id
     * and version are inserted as they are. A DVB time with year 1980 is replaced by the system
     * clock.
     */
    public void showEpg(String channelIdx, String channelName) {
        Time time = appInfo.getDVBTime();

        if (time.year == 1980) {
            time.setToNow();
        }
        String timeHourMin = StrUtil.getHourMinStr(time);

        String params = "{\"map\":[{\"key\":\"cn\",\"value\":\"" + SmitTools.htmlEncode(channelName)
                + "\"},{\"key\":\"time\",\"value\":\"" + timeHourMin
                + "\"},{\"key\":\"operator\",\"value\":\"" + appInfo.getProviderId()
                + "\"},{\"key\":\"scnb\",\"value\":\"" + SmitTools.htmlEncode(appInfo.getCurChannelInfo().getServiceName())
                + "\"},{\"key\":\"ver\",\"value\":\"" + appInfo.getAppVersion() + "\"}]}";
        webViewContainer.SetChannelIndex(channelIdx);
        webViewContainer.iCastAndroidStartPage(WebViewContainer.HTML_TYPE.epg, params);
    }

    /**
     * Keys: cm number, cn name, time now, ct and cna for the current programme's start and name,
     * nt and nna for the next. Only the three names are HTML-encoded.
     */
    public void showBannerWebView(String cm, String cn, String time, String ct, String cna, String nt, String nna) {

        String params = "{\"map\":[" +
                "{\"key\":\"cm\",\"value\":\"" + cm + "\"}," +
                "{\"key\":\"cn\",\"value\":\"" + SmitTools.htmlEncode(cn) + "\"}," +
                "{\"key\":\"time\",\"value\":\"" + time + "\"}," +
                "{\"key\":\"ct\",\"value\":\"" + ct + "\"}," +
                "{\"key\":\"cna\",\"value\":\"" + SmitTools.htmlEncode(cna) + "\"}," +
                "{\"key\":\"nt\",\"value\":\"" + nt + "\"}," +
                "{\"key\":\"nna\",\"value\":\"" + SmitTools.htmlEncode(nna) + "\"}]}";
        webViewContainer.iCastAndroidStartPage(WebViewContainer.HTML_TYPE.banner, params);
    }

    /**
     * Sent only on one device build and only when the system setting channel_broadcast is "1"; it
     * carries the current channel index and a lifecycle or channel-changed state.
     */
    public void sendChangHongBroadcast(String state) {
        if (Configs.APK_DID == Configs.DID.CHANGHONG_MS628){
            String channel_broadcast = Settings.System.getString(this.getContentResolver(), "channel_broadcast");
            if ("1".equals(channel_broadcast)) {
                Intent intent = new Intent("com.changhong.tvos.dtv.for3rd.DtvCurrentChannelStatue");
                int curServiceIndex = ChannelHelper.getInstance().getCurrIndex();

                intent.putExtra("curServiceIndex", curServiceIndex);
                intent.putExtra("state", state);

                LogUtil.debug(TAG, "send changhong broadcast curServiceIndex = " + curServiceIndex + " : state = " +
                        state);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Hides the channel banner.
     */
    public void showBootScheduled(ArrayList<String> bodys) {
        hideBanner();
    }

    /**
     * Posted instead of shown directly so that handleMessage can fold repeats into one dialog.
     */
    private void showNoChannel() {
        msgHandler.sendEmptyMessage(MSG_SHOW_NO_CHANNEL_DIALOG);
    }

    @Override
    public void exitApk(boolean background) {
        LogUtil.debug(TAG, "exitApk is in");
        exitLiveApp(background);
    }

    /**
     * Releases the player, then stops the DVB service and puts the adapter in standby.
     */
    @Override
    public void releaseResource() {
        LogUtil.debug(TAG, "releaseResource is in");
        releasePlayer();

        DVBAdapter dvbAdapter = DVBAdapter.getInstance();
        dvbAdapter.ServiceStop();
        dvbAdapter.Standby();
    }

    @Override
    public void setMediaUrl(String url) {
        mediaUrl = url;
    }

    /**
     * Each play helper calls Resume on the adapter before openChannel, since onPause and onStop
     * stopped the service.
     */
    private void playSpecifiedChannel() {
        LogUtil.debug(TAG, "playSpecifiedChannel~~~");
        mDvbAdapter.Resume();
        HyChannel channel = ChannelHelper.getInstance().getSpecifiedChannel();
        LogUtil.debug(TAG, "specifiedChannel = " + channel);
        mDvbAdapter.openChannel(channel);
    }

    private void playOffChannel() {
        LogUtil.debug(TAG, "playOffChannel~~~");
        mDvbAdapter.Resume();
        HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
        LogUtil.debug(TAG, "offChannel = " + channel);
        mDvbAdapter.openChannel(channel);
    }

    private void playFirstChannel() {
        LogUtil.debug(TAG, "playFirstChannel~~~");
        mDvbAdapter.Resume();
        HyChannel channel = ChannelHelper.getInstance().getFirstChannel();
        LogUtil.debug(TAG, "first = " + channel);
        mDvbAdapter.openChannel(channel);
    }

}
