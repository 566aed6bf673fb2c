/*
 * Confirms a settings reset and, on OK, shuts the app down and arranges a restart. OK releases the
 * player, stops the DVB service and puts it in standby, clears the back stack, and locks the
 * dialog into a non-cancelable message. It then marks the app data directory for deletion and runs
 * exitApk after 3000 ms. exitApk schedules a repeating restart broadcast through AlarmManager,
 * sends a reset broadcast and asks the host to exit. Any other button just dismisses.
 */
package com.vellatro.livevideo.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;

/**
 * confirm dialog to reset setting
 */
public class ResetSettingsConfirmDialog extends BaseDialogFragment implements
		Handler.Callback {
	static final String TAG = ResetSettingsConfirmDialog.class.getSimpleName();
    /**
     * Created in onAttach with this dialog as its callback; it delays exitApk, and handleMessage
     * returns false for every message.
     */
    private Handler msgHandler;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		msgHandler = new Handler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.setDialogContent(R.string.dialog_reset_text);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_dialog_btn_ok) {
			((ILiveVideo) activity).releasePlayer();
			DVBAdapter.getInstance().ServiceStop();
			DVBAdapter.getInstance().Standby();
			FragmentUtil.popAllBackStack(getFragmentManager());
			// The buttons are hidden and cancel is disabled so the reset cannot be interrupted
			// during the 3000 ms wait.
			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			super.setDialogContent(R.string.dialog_reset_text1);
			getDialog().setCancelable(false);
			// Files are only marked with deleteOnExit here; nothing is removed until the process
			// terminates normally.
			clearAllFiles();
			msgHandler.postDelayed(exitApk, 3000);
		} else {
			dismiss();
		}
	}

    Runnable exitApk = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setAction("com.vellatro.livevideo.icast.restart");
			// With request code 0 and flags 0, a matching existing PendingIntent is reused rather
			// than a new one created.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
			AlarmManager mAlarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			 // The alarm first fires at the current time and then every 1000 ms, so the restart
			 // broadcast keeps being sent until the alarm is cancelled.
			 mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pendingIntent);
			 exitApkSendBroadcast("com.vellatro.livevideo.RESET_RESTART");
			((ILiveVideo) activity).exitApk(false);
		}
	};
	
	private void exitApkSendBroadcast(String action) {
		LogUtil.trace(TAG, "exitApkSendBroadcast~~~~~~");
		// A null or empty action is logged and nothing is sent.
		if(StrUtil.isNullOrEmpty(action)) {
			LogUtil.trace(TAG, "ation is null");
			return;
		}
		Intent intent = new Intent();
		intent.setAction(action);
		LiveVideoApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * clear all Files after reset Settings 
	 */
	void clearAllFiles(){
		// The parent of getFilesDir is the app's private data directory, so siblings of the files
		// directory are marked too.
		String filePath = LiveVideoApplication.getInstance().getFilesDir().getParent();
		File file = new File(filePath);
		recursionDeleteFile(file);
	}
	
	/**
	 * marks all files and folders below the given file for deletion on exit
	 */
	void recursionDeleteFile(File file){  
         // A plain file is marked and the recursion stops there.
         if(file.isFile()){  
              file.deleteOnExit();    
              return;  
         }  
         if(file.isDirectory()){  
              File[] childFile = file.listFiles();  
              // listFiles returns null when the directory cannot be read; that case and an empty
              // directory both mark only the directory itself.
              if(childFile == null || childFile.length == 0){  
                   file.deleteOnExit();  
                   return;  
              }  
              for(File f : childFile){  
                   recursionDeleteFile(f);  
              }   
              // Each directory is marked after its children, e.g. for dir/a.txt the calls run on
              // a.txt and then on dir.
              file.deleteOnExit();   
         }  
	}

	@Override
	public boolean handleMessage(Message msg) {
		// postDelayed runnables run without passing through this method, so returning false
		// affects only sent messages.
		return false;
	}
}
