/*
 * Picks and shows an app-upgrade dialog from the flag that UpgradeStartThread reports, and limits
 * boot-time prompts to a fixed schedule of days. The schedule, the app version last seen and the
 * dialog that was open at close all live in the "update_start_time" preferences file, and every
 * method here reads or writes it. closeUpdateView records which dialog it dismissed, and
 * showUpdateDttachView later reopens that dialog and resets the record. checkApkUpdateClear resets
 * the schedule when the installed version differs from the stored one, and deletes a downloaded
 * package listed in "update_apk_info" once that version is installed.
 */
package com.vellatro.livevideo.upgrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.format.Time;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.BootDetectDialogFragment;
import com.vellatro.livevideo.fragment.ForceDetectDialogFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.ManualDetectDialogFragment;
import com.vellatro.livevideo.utils.GetPackageInfo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.view.ThirdPartyDialogFragment;

import java.io.File;

public class UpgradeShowView {

	private String TAG = UpgradeShowView.class.getSimpleName();

	private static UpgradeShowView upgradeShowView = null;

	/**
	 * Creates the single shared instance on the first call, and every later call returns that same
	 * object.
	 */
	public static synchronized UpgradeShowView getInstance() {
		if (upgradeShowView == null) {
			synchronized (UpgradeShowView.class) {
				if (upgradeShowView == null) {
					upgradeShowView = new UpgradeShowView();
				}
			}
		}
		return upgradeShowView;
	}

	/**
	 * Returns 0 to 3 when today is the day for the next boot prompt, or 4 when it is not. Days are
	 * whole UTC days since the epoch, so the gap is counted in calendar days, not in 24-hour spans
	 * from the first prompt. Example: first prompt on day 100 with promptTimes at 1, and today is
	 * day 104, gives afterDates 4 and a result of 1.
	 */
	private int compareTime() {
		Time time = new Time();
		time.setToNow();
		long nowTime = time.toMillis(true);

		SharedPreferences prefers = LiveVideoApplication.getInstance()
				.getSharedPreferences("update_start_time",
						android.content.Context.MODE_PRIVATE);

		long starTime = prefers.getLong("startTime", 0);

		long nowDates = nowTime / (24 * 60 * 60 * 1000);

		long starDates = starTime / (24 * 60 * 60 * 1000);

		long afterDates = nowDates - starDates;
		LogUtil.Logv(TAG, "nowTime:" + time.format2445().toString());
		Time time3 = new Time();
		time3.set(starTime);
		LogUtil.Logv(TAG, "starTime:" + time3.format2445().toString());
		int promptTimes = prefers.getInt("promptTimes", 0);

		int timeFlag = 0;

		LogUtil.Logv(TAG, "promptTimes:" + promptTimes);
		LogUtil.Logv(TAG, "afterDates:" + afterDates);
		// The first prompt is due when nothing has been recorded yet, or on the same day as a
		// stored start, as long as no prompt has been counted.
		if ((starTime == 0 || afterDates == 0) && promptTimes == 0) {
			LogUtil.Logv(TAG, "compareTime : 0");
			timeFlag = 0;
		} else if (afterDates == 4 && promptTimes == 1) {
			LogUtil.Logv(TAG, "compareTime : 1");
			timeFlag = 1;
		} else if (afterDates == 12 && promptTimes == 2) {
			LogUtil.Logv(TAG, "compareTime : 2");
			timeFlag = 2;
		} else if (afterDates == 26 && promptTimes == 3) {
			LogUtil.Logv(TAG, "compareTime : 3");
			timeFlag = 3;
		} else {
			// Every other combination, including any promptTimes of 4 or more, means no prompt
			// today.
			timeFlag = 4;
		}

		return timeFlag;
	}

	/**
	 * Flag 0 shows the "already newest" fragment, but only for a manual check, so a boot check
	 * with no update shows nothing. Flag 1 shows the boot or manual dialog, flag 2 the forced
	 * dialog and flag 3 the third-party dialog. Any other value does nothing.
	 */
	public void detectShowView(boolean isBoot, Activity activity) {

		LogUtil.Logv(TAG, "detectShowView in");

		if (activity == null) {
			LogUtil.Logv(TAG, "detectShowView activity is null");
			return;
		}
		UpgradeStartThread upgradeStartThread = UpgradeStartThread.getInstance();
		int showUpdateViewFlag = upgradeStartThread.getUpdateInfo();
		if (showUpdateViewFlag == 0 && !isBoot) {
			LogUtil.Logv(TAG, "is newest version");
			FragmentUtil.showFragment(activity,
					FragmentUtil.getUpdateDetectFragment(),
					R.id.fl_livevideo_update_container, true);
		} else if (showUpdateViewFlag == 1) {
			LogUtil.Logv(TAG, "manual update");
			SharedPreferences prefers = LiveVideoApplication.getInstance()
					.getSharedPreferences("update_start_time",
							android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefers.edit();
			int promptTimes;
			if (isBoot) {

				LogUtil.Logv(TAG, "is Boot is true");
				int timeFlag = compareTime();
				// Returning here leaves the preferences untouched, so a skipped day does not count
				// as a prompt.
				if (timeFlag == 4) {
					LogUtil.Logv(TAG, "it is not the right time to update");
					return;
				}
				BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment
						.newInstance();
				if (!bootDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG,
							"detectShowView bootDetectDialogFragment is not visible");
					bootDetectDialogFragment.show(activity.getFragmentManager(),
							"showUpdateView");
				}
				// The count goes up after each boot prompt and stops at 4. The first prompt also
				// stores its time as the start from which compareTime counts days. Example: the
				// first boot prompt sets promptTimes to 1, and the second is allowed four days
				// later.
				promptTimes = prefers.getInt("promptTimes", 0);
				if (promptTimes < 4) {
					if (promptTimes == 0) {
						Time time = new Time();
						time.setToNow();
						editor.putLong("startTime", time.toMillis(true));
					}
					editor.putInt("promptTimes", promptTimes + 1);
				}

			} else {

				LogUtil.Logv(TAG, "is Boot is false");
				ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment
						.newInstance();
				if (!manualDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG,
							"detectShowView manualDetectDialogFragment is not visible");
					manualDetectDialogFragment.show(activity.getFragmentManager(),
							"showUpdateView");
				}
			}
			// Stores the running version so checkApkUpdateClear can later tell that a different
			// version is installed and reset the schedule.
			PackageInfo pinfo = GetPackageInfo.getVersionInfo();
			if (pinfo != null)
				editor.putString("curVersion", pinfo.versionName);
			editor.commit();
		} else if (showUpdateViewFlag == 2) {
			LogUtil.Logv(TAG, "force update");
			SharedPreferences prefers = LiveVideoApplication.getInstance()
					.getSharedPreferences("update_start_time",
							android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefers.edit();
			ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment
					.newInstance();
			if (!forceDetectDialogFragment.isVisible()) {
				LogUtil.Logv(TAG,
						"detectShowView forceDetectDialogFragment is not visible");
				forceDetectDialogFragment.show(activity.getFragmentManager(),
						"showUpdateView");

			}
			PackageInfo pinfo = GetPackageInfo.getVersionInfo();
			if (pinfo != null)
				editor.putString("curVersion", pinfo.versionName);
			editor.commit();
		} else if (showUpdateViewFlag == 3) {
			LogUtil.Logv(TAG, "third party update");
			ThirdPartyDialogFragment thirdPartyDialogFragment = ThirdPartyDialogFragment
					.newInstance();
			if (!thirdPartyDialogFragment.isVisible()) {
				LogUtil.Logv(TAG,
						"detectShowView thirdPartyDialogFragment is not visible");
				thirdPartyDialogFragment.show(activity.getFragmentManager(),
						"showUpdateView");
			}
		}

	}

	public void checkApkUpdateClear() {
		LogUtil.Logv(TAG, "checkApkUpdateClear is in");
		SharedPreferences prefers = LiveVideoApplication.getInstance()
				.getSharedPreferences("update_start_time",
						android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefers.edit();
		String storedApkVersion = "";
		String curApkInfo = "";
		PackageInfo pinfo = GetPackageInfo.getVersionInfo();
		if (prefers != null)
			storedApkVersion = prefers.getString("curVersion", "0.0.0.0");
		if (pinfo != null)
			curApkInfo = pinfo.versionName;
		if (!StrUtil.isNullOrEmpty(storedApkVersion) && !"0.0.0.0".equals(storedApkVersion)
				&& !StrUtil.isNullOrEmpty(curApkInfo)) {
			LogUtil.Logv(TAG, "curApkInfo :" + curApkInfo + "storedApkVersion : "
					+ storedApkVersion);
			UpgradeVersion stroredVersion = new UpgradeVersion(storedApkVersion);
			UpgradeVersion curVersion = new UpgradeVersion(curApkInfo);
			// Any difference, older or newer, triggers the reset.
			if (stroredVersion.compareTo(curVersion) != 0) {
				// clear() drops every key in the file, including updateChoiceView. The reset keys
				// are then written back explicitly with their starting values.
				editor.clear();
				editor.putInt("promptTimes", 0);
				editor.putInt("updateChoiceView", 0);
				editor.putString("curVersion", "0.0.0.0");
				editor.putLong("startTime", 0);
				editor.commit();
			}
		}
		SharedPreferences settings = LiveVideoApplication.getInstance().getSharedPreferences(
				"update_apk_info", android.content.Context.MODE_PRIVATE);
		String downloadedApkFile = settings.getString("file", "");
		String newestVersion = settings.getString("version", "0.0.0.0");

		// A downloaded package file is deleted only when the version recorded for it equals the
		// installed version, so a download that is not yet installed is kept.
		if (!StrUtil.isNullOrEmpty(downloadedApkFile) && newestVersion != "0.0.0.0") {
			UpgradeVersion newversion = new UpgradeVersion(newestVersion);
			UpgradeVersion curVersion = new UpgradeVersion(curApkInfo);
			if (newversion.compareTo(curVersion) == 0) {
				LogUtil.Logv(TAG, "downloadedApkFile is not null:" + downloadedApkFile);
				File file = new File(downloadedApkFile);
				if (file.exists()) {
					LogUtil.Logv(TAG, "the downloaded file is exists");
					file.delete();
				}
			}
		}
	}

	/**
	 * Dialogs are checked in the order boot, manual, then forced, and only the first visible one
	 * is dismissed. Its code, 1, 2 or 3, goes into updateChoiceView for showUpdateDttachView to
	 * reopen.
	 */
	public void closeUpdateView() {
		LogUtil.Logv(TAG, "closeUpdateView is in");
		SharedPreferences prefers = LiveVideoApplication.getInstance()
				.getSharedPreferences("update_start_time",
						android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefers.edit();
		// Written first so that a code left from an earlier close becomes 0 when no dialog is
		// visible.
		editor.putInt("updateChoiceView", 0);
		BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment
				.newInstance();
		if (bootDetectDialogFragment.isVisible()) {
			LogUtil.Logv(TAG, "bootDetectDialogFragment is visible");
			if (bootDetectDialogFragment != null) {
				bootDetectDialogFragment.dismiss();
				editor.putInt("updateChoiceView", 1);
			}
			editor.commit();
		} else {
			ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment
					.newInstance();
			if (manualDetectDialogFragment.isVisible()) {
				LogUtil.Logv(TAG, "manualDetectDialogFragment is visible");
				if (manualDetectDialogFragment != null) {
					manualDetectDialogFragment.dismiss();
					editor.putInt("updateChoiceView", 2);
				}
				editor.commit();
			} else {
				ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment
						.newInstance();
				if (forceDetectDialogFragment.isVisible()) {
					LogUtil.Logv(TAG, "forceUpdateDialogFragment is visible");
					if (forceDetectDialogFragment != null) {
						forceDetectDialogFragment.dismiss();
						editor.putInt("updateChoiceView", 3);
					}
					editor.commit();
				} else {
					editor.commit();
				}
			}
		}
	}

	/**
	 * Reopens the dialog that closeUpdateView recorded, then sets the record back to 0 so the same
	 * dialog is reopened at most once per close. The third-party dialog is never recorded, so it
	 * is never reopened here.
	 */
	public void showUpdateDttachView(Activity activity) {
		LogUtil.Logv(TAG, "showUpdateDttachView is in");
		if (activity == null) {
			LogUtil.Logv(TAG, "showUpdateDttachView activity is null");
			return;
		}

		SharedPreferences prefers = LiveVideoApplication.getInstance()
				.getSharedPreferences("update_start_time",
						android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefers.edit();
		int detachFlag = prefers.getInt("updateChoiceView", 0);
		LogUtil.Logv(TAG, "showUpdateDttachView detachFlag" + detachFlag);
		if (detachFlag == 1) {
			LogUtil.Logv(TAG, "showUpdateDttachView bootDetectDialogFragment");
			BootDetectDialogFragment bootDetectDialogFragment = BootDetectDialogFragment
					.newInstance();
			bootDetectDialogFragment.show(activity.getFragmentManager(),
					"showUpdateView");
		} else if (detachFlag == 2) {
			LogUtil.Logv(TAG, "showUpdateDttachView manualDetectDialogFragment");
			ManualDetectDialogFragment manualDetectDialogFragment = ManualDetectDialogFragment
					.newInstance();
			manualDetectDialogFragment.show(activity.getFragmentManager(),
					"showUpdateView");
		} else if (detachFlag == 3) {
			LogUtil.Logv(TAG, "showUpdateDttachView manualDetectDialogFragment");
			ForceDetectDialogFragment forceDetectDialogFragment = ForceDetectDialogFragment
					.newInstance();
			forceDetectDialogFragment.show(activity.getFragmentManager(),
					"showUpdateView");
		}
		// The reset runs even when no dialog was shown, which clears any unknown code.
		editor.putInt("updateChoiceView", 0);
		editor.commit();
	}

}
