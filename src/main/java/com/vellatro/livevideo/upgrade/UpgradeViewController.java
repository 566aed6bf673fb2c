/*
 * Picks and shows an upgrade dialog for an Activity from the type reported by
 * UpgradeDetectionThread, and keeps prompt state in SPUtil preferences. Boot prompts for an
 * optional update are limited by the "start_time" and "prompt_times" keys; manual checks and
 * forced and third-party upgrades are not limited. detachCloseUpgradeView records, by fragment
 * tag, which dialog was open when the Activity went away, and attachShowUpgradeView shows it again
 * and clears the record, so the two are called as a pair. clearUpgradeInfo removes the prompt keys
 * and the downloaded file once the installed version equals the downloaded one.
 */
package com.vellatro.livevideo.upgrade;

import android.app.Activity;
import android.text.format.Time;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.BootUpgradeDialogFragment;
import com.vellatro.livevideo.fragment.ForceUpgradeDialogFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.ManualUpgradeDialogFragment;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.ThirdPartyUpgradeDialogFragment;

import java.io.File;

public class UpgradeViewController
{
    
    private String TAG = UpgradeViewController.class.getSimpleName();
    
    /**
     * Upgrade types, compared with UpgradeDetectionThread.getUpgradeType() in showUpgradeView.
     */
    public static final int NO_UPGRADE = 0;
    
    public static final int NEW_UPGRADE = 1;
    
    public static final int FORCE_UPGRADE = 2;
    
    public static final int THIRD_PARTY_UPGRADE = 3;
    
    /**
     * Values stored under "upgrade_detach_view"; the default means no dialog to restore, and
     * attachShowUpgradeView ignores it.
     */
    private static final int DETACH_DEFAULT_UPGRADE_VIEW_FLAG = 100;
    
    private static final int DETACH_MANUAL_UPGRADE_VIEW = 101;
    
    private static final int DETACH_BOOT_UPGRADE_VIEW = 102;
    
    private static final int DETACH_FORCE_UPGRADE_VIEW = 103;
    
    private static final int DETACH_THIRD_PARTY_UPGRADE_VIEW = 104;
    
    private static UpgradeViewController upgradeViewController = null;
    
    /**
     * Creates the single instance on first use; the method is synchronized on the class, so
     * concurrent first calls get the same object.
     */
    public static synchronized UpgradeViewController getInstance()
    {
        if (upgradeViewController == null)
        {
            synchronized (UpgradeViewController.class)
            {
                if (upgradeViewController == null)
                {
                    upgradeViewController = new UpgradeViewController();
                }
            }
        }
        
        return upgradeViewController;
    }
    
    // boot prompts are shown on the first day, then after 4, 12 and 26 days
    private boolean getUpgradeStatus()
    {
        // Returns true when a boot prompt is due, and then raises "prompt_times" so each stage
        // fires once. Days are counted from the day stored in "start_time", not from the last
        // prompt. Once prompt_times reaches 4, no branch matches and the method returns false
        // until clearUpgradeInfo removes the keys.
        long nowTime;
        long starTime;
        long afterDates;
        boolean comparesTime = false;
        
        Time nowTimeDate = new Time();
        nowTimeDate.setToNow();
        nowTime = nowTimeDate.toMillis(true);
        starTime = SPUtil.getLong("start_time", 0L);
        // Subtracts whole-day counts since the epoch, both taken from UTC milliseconds, so late
        // one day and early the next count as one day apart. Example: a start on day 19000 and now
        // on day 19004 give 4; with prompt_times 1 the second branch fires and stores 2.
        afterDates = nowTime / (1000 * 60 * 60 * 24)
            - (starTime / (1000 * 60 * 60 * 24));
        LogUtil.trace(TAG, "nowTime:" + nowTimeDate.format2445().toString());
        Time startTimeDate = new Time();
        startTimeDate.set(starTime);
        LogUtil.trace(TAG, "starTime:" + startTimeDate.format2445().toString());
        
        int promptTimes = SPUtil.getInt("prompt_times", 0);
        LogUtil.trace(TAG, "promptTimes:" + promptTimes);
        
        LogUtil.trace(TAG, "afterDates:" + afterDates);
        // The first prompt needs prompt_times 0 and either no stored start or a start on the same
        // day; it stores today as the start.
        if ((starTime == 0 || afterDates == 0) && promptTimes == 0)
        {
            LogUtil.trace(TAG, "compareTime : 0");
            Time currentTimeDate = new Time();
            currentTimeDate.setToNow();
            LogUtil.trace(TAG, "time3:" + currentTimeDate.format2445().toString());
            SPUtil.putLong("start_time",
                currentTimeDate.toMillis(true));
            SPUtil.putInt("prompt_times", ++promptTimes);
            comparesTime = true;
        }
        
        else if (afterDates >= 4 && promptTimes == 1)
        {
            LogUtil.trace(TAG, "compareTime : 1");
            SPUtil.putInt("prompt_times", ++promptTimes);
            comparesTime = true;
        }
        else if (afterDates >= 12 && promptTimes == 2)
        {
            LogUtil.trace(TAG, "compareTime : 2");
            SPUtil.putInt("prompt_times", ++promptTimes);
            comparesTime = true;
        }
        else if (afterDates >= 26 && promptTimes == 3)
        {
            LogUtil.trace(TAG, "compareTime : 3");
            SPUtil.putInt("prompt_times", ++promptTimes);
            comparesTime = true;
        }
        return comparesTime;
        
    }
    
    /**
     * Uses the type last set on UpgradeDetectionThread; isBoot tells the automatic launch check
     * apart from a check the user asked for.
     */
    public void showUpgradeView(boolean isBoot, Activity activity)
    {
        LogUtil.trace(TAG, "showUpgradeView in");
        if (activity == null)
        {
            LogUtil.trace(TAG, "showUpgradeView activity is null");
            return;
        }
        int showUpdateViewFlag = UpgradeDetectionThread.getInstance()
            .getUpgradeType();
        
        switch (showUpdateViewFlag)
        {
            
            // At launch, no upgrade means nothing is shown; only a manual check shows the
            // up-to-date fragment.
            case NO_UPGRADE:
                if (!isBoot)
                {
                    showNoUpgradeFragment(activity);
                }
                break;
            case NEW_UPGRADE:
                if (isBoot)
                {
                    LogUtil.trace(TAG, "Boot prompt upgrade");
                    
                    // Boot prompts for an optional update pass through the day-based limit, which
                    // also updates the stored counters.
                    if (getUpgradeStatus())
                    {
                        showBootUpgradeDialogFragment(activity);
                    }
                    
                }
                else
                {
                    
                    LogUtil.trace(TAG, "Manual prompt upgrade");
                    
                    showManualUpgradeDialogFragment(activity);
                }
                
                break;
            
            // Forced and third-party upgrades show whether or not isBoot is set, with no limit;
            // unknown types show nothing.
            case FORCE_UPGRADE:
                
                showForceUpgradeDialogFragment(activity);
                
                break;
            
            case THIRD_PARTY_UPGRADE:
                
                showThirdPartyUpgradeDialogFragment(activity);
                
                break;
            default:
                break;
        }
    }
    
    public void clearUpgradeInfo()
    {
        LogUtil.trace(TAG, "clearUpgradeInfo is in");
        String downloadedVersion = SPUtil.getString(
            "downloaded_version", "0.0.0.0");
        String currentVersion = AppUtil.getCurrentVersionName();
        String fileLoated = SPUtil.getString("file_located", "");
        if (StrUtil.isNullOrEmpty(fileLoated)
            || "0.0.0.0".equals(downloadedVersion))
        {
            return;
        }
        
        UpgradeVersion newversion = new UpgradeVersion(downloadedVersion);
        UpgradeVersion curVersion = new UpgradeVersion(currentVersion);
        
        // Equal versions mean the download is now the installed app, so the prompt counters and
        // the saved dialog flag are removed and the file is deleted. "downloaded_version" and
        // "file_located" stay as stored.
        if (newversion.compareTo(curVersion) == 0)
        {
            LogUtil.trace(TAG, "downloadedApkFile is not null:" + fileLoated);
            SPUtil.remove("prompt_times");
            SPUtil.remove("upgrade_detach_view");
            SPUtil.remove("start_time");
            
            File file = new File(fileLoated);
            if (file.exists())
            {
                LogUtil.trace(TAG, "the downloaded file is exists");
                file.delete();
            }
            
        }
        
    }
    
    /**
     * Checks the dialog tags in the order boot, manual, force, third-party and stores the first
     * one found under "upgrade_detach_view", or the default flag when none is open. The tags must
     * match those that the show methods below pass to show().
     */
    public void detachCloseUpgradeView(Activity activity)
    {
        LogUtil.trace(TAG, "detachCloseUpgradeView is in");
        LogUtil.trace(TAG, "detachCloseUpgradeView activity = " + activity);
        if (activity == null)
        {
            LogUtil.trace(TAG, "activity is null");
            return;
        }
        
        int detachUpgradeView = DETACH_DEFAULT_UPGRADE_VIEW_FLAG;
        if (activity.getFragmentManager().findFragmentByTag(
            "boot_upgrade_view") != null)
        {
            LogUtil.trace(TAG, "BOOT_UPGRADE_VIEW_FLAG is visible");
            detachUpgradeView = DETACH_BOOT_UPGRADE_VIEW;
        }
        else if (activity.getFragmentManager().findFragmentByTag(
            "manual_upgrade_view") != null)
        {
            LogUtil.trace(TAG, "MANUAL_UPGRADE_VIEW_FLAG is visible");
            detachUpgradeView = DETACH_MANUAL_UPGRADE_VIEW;
        }
        else if (activity.getFragmentManager().findFragmentByTag(
            "force_upgrade_view") != null)
        {
            LogUtil.trace(TAG, "FORCE_UPGRADE_VIEW_FLAG is visible");
            detachUpgradeView = DETACH_FORCE_UPGRADE_VIEW;
        }
        else if (activity.getFragmentManager().findFragmentByTag(
            "third_party_upgrade_view") != null)
        {
            LogUtil.trace(TAG, "THIRD_PARTY_UPGRADE_VIEW_FLAG is visible");
            detachUpgradeView = DETACH_THIRD_PARTY_UPGRADE_VIEW;
        }
        
        LogUtil.trace(TAG, "detachUpgradeView = " + detachUpgradeView);
        
        SPUtil.putInt("upgrade_detach_view", detachUpgradeView);
    }
    
    /**
     * Re-creates the dialog recorded by detachCloseUpgradeView as a new fragment, then sets the
     * record back to the default.
     */
    public void attachShowUpgradeView(Activity activity)
    {
        LogUtil.trace(TAG, "attachShowUpgradeView is in");
        
        if (activity == null)
        {
            LogUtil.trace(TAG, "attachShowUpgradeView activity is null");
            return;
        }
        
        int detachUpgradeView = SPUtil.getInt(
            "upgrade_detach_view",
            DETACH_DEFAULT_UPGRADE_VIEW_FLAG);
        LogUtil.trace(TAG,
            "attachShowUpgradeView detachUpgradeView" + detachUpgradeView);
        switch (detachUpgradeView)
        {
            case DETACH_MANUAL_UPGRADE_VIEW:
                showManualUpgradeDialogFragment(activity);
                break;
            case DETACH_BOOT_UPGRADE_VIEW:
                showBootUpgradeDialogFragment(activity);
                break;
            case DETACH_FORCE_UPGRADE_VIEW:
                showForceUpgradeDialogFragment(activity);
                break;
            case DETACH_THIRD_PARTY_UPGRADE_VIEW:
                showThirdPartyUpgradeDialogFragment(activity);
                break;
            default:
                break;
        }
        // Reset even when nothing was shown, so an old flag can't reopen a dialog on a later
        // attach.
        SPUtil.putInt("upgrade_detach_view",
            DETACH_DEFAULT_UPGRADE_VIEW_FLAG);
    }
    
    /**
     * Shows the up-to-date fragment in the Activity's fl_livevideo_update_container view through
     * FragmentUtil.
     */
    private void showNoUpgradeFragment(Activity activity)
    {
        LogUtil.debug(TAG, "showNoUpgradeFragment is in");
        FragmentUtil.showFragment(activity,
            FragmentUtil.getUpdateDetectFragment(),
            R.id.fl_livevideo_update_container, true);
    }
    
    /**
     * Each dialog is shown under a fixed tag, which detachCloseUpgradeView uses to find the open
     * one.
     */
    private void showBootUpgradeDialogFragment(Activity activity)
    {
        LogUtil.debug(TAG, "showBootUpgradeDialogFragment is in");
        BootUpgradeDialogFragment bootUpgradeDialogFragment = new BootUpgradeDialogFragment();
        bootUpgradeDialogFragment.show(activity.getFragmentManager(),
            "boot_upgrade_view");
    }
    
    private void showManualUpgradeDialogFragment(Activity activity)
    {
        LogUtil.debug(TAG, "showManualUpgradeDialogFragment is in");
        ManualUpgradeDialogFragment manualUpgradeDialogFragment = new ManualUpgradeDialogFragment();
        manualUpgradeDialogFragment.show(activity.getFragmentManager(),
            "manual_upgrade_view");
    }
    
    private void showForceUpgradeDialogFragment(Activity activity)
    {
        LogUtil.debug(TAG, "showForceUpgradeDialogFragment is in");
        LogUtil.trace(TAG, "showForceUpgradeDialogFragment activity = "
            + activity);
        ForceUpgradeDialogFragment forceUpgradeDialogFragment = new ForceUpgradeDialogFragment();
        forceUpgradeDialogFragment.show(activity.getFragmentManager(),
            "force_upgrade_view");
    }
    
    private void showThirdPartyUpgradeDialogFragment(Activity activity)
    {
        LogUtil.debug(TAG, "showThirdPartyUpgradeDialogFragment is in");
        ThirdPartyUpgradeDialogFragment thirdPartyUpgradeDialogFragment = new ThirdPartyUpgradeDialogFragment();
        thirdPartyUpgradeDialogFragment.show(activity.getFragmentManager(),
            "third_party_upgrade_view");
    }
}
