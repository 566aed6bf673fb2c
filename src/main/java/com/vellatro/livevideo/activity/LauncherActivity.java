/*
 * Runs the launch screen: it shows a logo or a network ad, waits for the CAM USB device to report
 * that it is ready, and then routes the user onward. onCamUsbInitOk schedules a single
 * MSG_AD_SHOW_FINISH message after adShowDuration. handleMessage then shows a search dialog, a
 * signal-source picker or an auto search, or starts LiveVideoActivity and finishes. onPause saves
 * a pending handoff into handoffPending and clears the handler, and onResume sends it again.
 * onStop and onCamUsbDetach reset the flags so that a later init-ok callback starts the handoff
 * over.
 */
package com.vellatro.livevideo.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellatro.dvb.CamUsb;
import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBService;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.DVBDataManager;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.upgrade.UpgradeViewController;
import com.vellatro.livevideo.utils.AdUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PlatformUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.SearchController;
import com.vellatro.livevideo.utils.SelectLanguageController;
import com.vellatro.livevideo.utils.ViewUtil;
import com.vellatro.livevideo.utils.XiaomiTypeUtil;
import com.vellatro.livevideo.view.CIMenu;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Locale;

public class LauncherActivity extends BaseActivity implements Handler.Callback {
    static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Lets only the first init-ok callback after a start or detach schedule the handoff; it is
     * cleared only once the app-store version check passes, and set back to true in onStop and
     * onCamUsbDetach.
     */
    private boolean isFirstTimeInitOk = true;
    /**
     * True when a handoff message was queued at pause time; onResume sends it again, and onStop or
     * a detach drops it.
     */
    private boolean handoffPending = false;
    private Handler msgHandler;
    private AnimationDrawable logoAnimation;
    /**
     * Delay in milliseconds before the handoff, and before the no-CAM view after a detach while
     * the logo is still visible.
     */
    private int adShowDuration = 1000;
    /**
     * Remaining retries while the tuner type reads -1: 40 retries at 200 ms each waits about 8000
     * ms before falling through to auto search.
     */
    private int getTunerTypeCount = 40;
    private final int DEFAULT_DURATION = 1000;
    private final int MSG_AD_SHOW_FINISH = 1;
    private ImageView adImageView = null;
    /**
     * Looked up only in the app-store build, so it stays null otherwise; handleMessage checks for
     * that.
     */
    private ImageView xiaomiImageView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreate~~~~~");
        super.onCreate(savedInstanceState);

        UpgradeViewController.getInstance().clearUpgradeInfo();
        setContentView(R.layout.activity_launcher);
        SelectLanguageController.putSelectLanguage(Locale.getDefault());
        adImageView = (ImageView) findViewById(R.id.iv_launcher_loading_logo);

        Drawable logoDrawable;
        logoDrawable = adImageView.getBackground();
        // The background is kept only when it is an AnimationDrawable; onWindowFocusChanged starts
        // and stops it.
        if (logoDrawable instanceof AnimationDrawable) {
            LogUtil.debug(TAG, "logo is animation");
            logoAnimation = (AnimationDrawable) logoDrawable;
        }

        // The handler calls back into handleMessage on the thread that created it, which is the UI
        // thread in onCreate.
        msgHandler = new Handler(this);
        CIMenu.setActivity(this);

        if (Configs.LAUNCHER_AD_ENABLE) {
            LogUtil.debug(TAG, "smfang launcher ad from net is enabled!");
            adImageView.setVisibility(View.VISIBLE);
            if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE) {
                xiaomiImageView = (ImageView) findViewById(R.id.iv_launcher_loading_xiaomi);
                xiaomiImageView.setVisibility(View.VISIBLE);
            }

            // The returned duration sets the handoff delay; a result of 0 is replaced by
            // DEFAULT_DURATION so the logo still shows for 1000 ms.
            adShowDuration = AdUtil.displayImage(adImageView, R.drawable.launcher_loading_logo, DEFAULT_DURATION);
            if (adShowDuration == 0) {
                LogUtil.debug(TAG, "duration = 0");
                adShowDuration = DEFAULT_DURATION;
            }
        } else {
            adImageView.setBackgroundResource(R.drawable.launcher_loading_logo);
        }


        // Screen metrics are stored in AppData for other code to read.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppData.density = dm.density;
        AppData.dm = dm;
        LogUtil.debug(TAG, "density = " + AppData.density);

        if (UserFeedback.useFeedback) {
            UserFeedback.setContext(getApplicationContext());
            UserFeedback.firstEnterApp();
            UserFeedback.enterApp();
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug(TAG, "onWindowFocusChanged(" + hasFocus + ")");
        super.onWindowFocusChanged(hasFocus);
        // The logo animation runs only while the window has focus.
        if (logoAnimation != null) {
            if (hasFocus) {
                logoAnimation.start();
            } else {
                logoAnimation.stop();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true means the key is consumed.
        boolean result = true;

        // 1: consumed by a fragment, 2: not handled and must not be passed on
        switch (FragmentUtil.onKeyDown(this, keyCode, event)) {
            case 1:
                return result;

            case 2:
                return false;

            default:
                break;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is offered to the fragments a second time; only a return of 1 stops
                // handling here.
                int ret = FragmentUtil.onKeyDown(this, keyCode, event);
                if (ret == 1) {
                    LogUtil.debug(TAG, "KeyEvent.KEYCODE_BACK");
                    return result;
                }

                // With the CAM attached, back takes the default activity handling.
                if (CamUsb.isAttached()) {
                    return super.onKeyDown(keyCode, event);
                }
                // Without a CAM, unless the platform check is true or ViewUtil takes the key, back
                // stops DVBService and ends the whole process.
                if (!PlatformUtil.isHaierEM() && !ViewUtil.onKeyDown(keyCode)) {
                    Intent service = new Intent(this, DVBService.class);
                    stopService(service);
                    System.exit(0);
                }
                break;

            default:
                // ViewUtil gets first chance at other keys only when no CAM is attached.
                if (!CamUsb.isAttached() && ViewUtil.onKeyDown(keyCode)) {
                    return result;
                }
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AD_SHOW_FINISH:
                if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE && xiaomiImageView != null) {
                    xiaomiImageView.setVisibility(View.INVISIBLE);
                }
                // A notify or force search request wins over every other route: the logo is hidden
                // and only the dialog is shown, with no navigation.
                if (DVBDataManager.getInstance().isNotifySearchOn()
                        || DVBDataManager.getInstance().isForceSearchOn()) {
                    adImageView.setVisibility(View.INVISIBLE);
                    DialogFragmentUtil.showDialog(getFragmentManager(),
                            DialogFragmentUtil.getNotifySearchDialog(), "NotifySearchDialog");
                    break;
                }

                // The startup search path runs only with no channels and the preference enabled;
                // otherwise control falls through to LiveVideoActivity.
                if (ChannelHelper.getInstance().getSize() == 0
                        && SPUtil.getBoolean("search_on_startup_enable", false)) {
                    LogUtil.trace(TAG, "CamUsb.getTunerType():" + CamUsb.getTunerType());
                    int signalSource = SPUtil.getInt("signal_source", AppData.DVB_SOURCE_UNKNOWN);
                    // Example: with the source unknown and the tuner type -1, the same message is
                    // sent again every 200 ms until the count reaches 0; after that neither
                    // condition holds and the else branch starts an auto search.
                    if (signalSource == AppData.DVB_SOURCE_UNKNOWN && CamUsb.getTunerType() == -1 && getTunerTypeCount > 0) {
                        // tuner type not known yet, poll again shortly
                        --getTunerTypeCount;
                        msgHandler.sendEmptyMessageDelayed(MSG_AD_SHOW_FINISH, 200);
                        break;
                    } else if (signalSource == AppData.DVB_SOURCE_UNKNOWN && CamUsb.getTunerType() == 0) {
                        adImageView.setVisibility(View.INVISIBLE);
                        FragmentUtil.showFragment(this, FragmentUtil.getSwitchSignalSourcesFragment(),
                                R.id.fl_launcher_switch_signal_sources_container, true);
                        break;
                    } else {
                        adImageView.setVisibility(View.INVISIBLE);
                        SearchController.setSearchType(SearchController.SEARCH_AUTO);
                        FragmentUtil.showFragment(this, FragmentUtil.getSearchProgressFragment(),
                                R.id.fl_launcher_new_search_progress_container, true);
                        break;
                    }
                }

                LogUtil.trace(TAG, "start LivevideoActivity~~~~~~");
                // The launcher fragments are popped and the activity finishes, so going back never
                // returns to this screen; the channel taken from the launch intent is passed
                // along.
                FragmentUtil.popAllBackStack(getFragmentManager());
                Intent intent = new Intent(this, LiveVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ChannelInfo channelInfo = getChannelInfoFromIntent();
                intent.putExtra("channelInfo", channelInfo);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and the base Handler
        // does nothing there.
        return false;
    }

    @Override
    protected void onResume() {
        LogUtil.trace(TAG, "onResume~~~~~");
        switchSignalSource(getApplicationContext());
        View decorView = this.getWindow().getDecorView();
        int uiOptions = 8;
        decorView.setSystemUiVisibility(uiOptions);
        //refresh the onCamUsbDetach view
        if (ViewUtil.bNoCamUsbIsShow) {
            ViewUtil.showNoCamUsbView(false);
        }
        if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE) {
            MiStatInterface.recordPageStart(this, "LauncherActivity");
            LogUtil.trace(TAG, "onResume~~~~recordPageStart~");
        }
        DVBAdapter.getInstance().Resume();
        // The handoff is sent again with the full adShowDuration, not the time that was left when
        // it paused.
        if (handoffPending) {
            handoffPending = false;
            msgHandler.sendEmptyMessageDelayed(MSG_AD_SHOW_FINISH, adShowDuration);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Drops pending MSG_AD_SHOW_FINISH messages and the delayed no-CAM runnable so neither
        // fires while paused. A pending handoff is sent again on resume.
        handoffPending = handoffPending || msgHandler.hasMessages(MSG_AD_SHOW_FINISH);
        // A pending tuner-type retry uses the same message, so after a resume it fires after
        // adShowDuration instead of 200 ms.
        msgHandler.removeCallbacksAndMessages(null);
        if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE) {
            MiStatInterface.recordPageEnd();
            LogUtil.trace(TAG, "onPause~~~~recordPageEnd~");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.trace(TAG, "onStop~~~~~");
        // Resetting here means the next start waits for a fresh init-ok and gets all 40 tuner
        // retries again.
        isFirstTimeInitOk = true;
        handoffPending = false;
        getTunerTypeCount = 40;
        super.onStop();
    }

    @Override
    public void onCamUsbInitOk() {
        LogUtil.trace(TAG, "onCamUsbInitOk~~~~");
        super.onCamUsbInitOk();
        // If the app-store property check fails, the low-version view is shown and the flag stays
        // true, so a later init-ok runs the check again.
        if (isFirstTimeInitOk) {
            if (Configs.APK_DID == Configs.DID.XIAOMI_APPSTORE) {
                boolean isUpdate = XiaomiTypeUtil.checkXiaomiProperties();
                if (!isUpdate) {
                    ViewUtil.showLowVersionByXiaomi(this);
                    return;
                }
            }

            isFirstTimeInitOk = false;
            msgHandler.sendEmptyMessageDelayed(MSG_AD_SHOW_FINISH, adShowDuration);
        }
    }

    @Override
    public void onCamUsbInitFail(int error) {
        // A failed init schedules no handoff, so the launcher stays on the logo.
        LogUtil.trace(TAG, "onCamUsbInitFail~~~~");
    }

    @Override
    void onNetworkOk() {

    }

    @Override
    void onNetworkFail() {

    }

    @Override
    void onHomePressed() {
        LogUtil.debug(TAG, "onHomePressed~~~");
        exitLiveApp(true);
    }

    @Override
    public void onCamUsbDetach() {
        LogUtil.debug(TAG, "onCamUsbDetach~~~");
        // A detach cancels any pending handoff and resets the flags, stops a running search and
        // clears fragments and dialogs, so the flow restarts on the next init-ok.
        isFirstTimeInitOk = true;
        handoffPending = false;
        msgHandler.removeMessages(MSG_AD_SHOW_FINISH);
        FragmentUtil.popAllBackStack(getFragmentManager());
        DVBAdapter.getInstance().SearchStop(0);
        DialogFragmentUtil.dismissAllDialogFragment();

        // While the logo is still visible, the no-CAM view waits adShowDuration; onPause removes
        // this runnable if the activity pauses first.
        if (adImageView.getVisibility() == View.VISIBLE) {
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showNoCamUsbView(true);
                }
            }, adShowDuration);
        } else {
            ViewUtil.showNoCamUsbView(true);
        }
    }
}
