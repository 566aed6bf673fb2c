/*
 * Runs a one-key export on a background AsyncTask. It exports the launcher logo, then all app
 * data, then the channel list, collecting a localized success or failure line for each step, and
 * hands the joined text to the static listener on the UI thread. oneKeyToExportStart creates and
 * starts the task, while setOneKeyToExportEnable cancels it; the flag decides whether
 * onPostExecute passes the result on. Because the listener is static, every instance shares it.
 * sendUpdateInfo does not depend on the export and broadcasts a fixed update command from a new
 * thread.
 */
package com.vellatro.dvb;

import android.content.Intent;
import android.os.AsyncTask;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.data.transfer.ExportAppAllData;
import com.vellatro.livevideo.data.transfer.ExportAppLauncherLogo;
import com.vellatro.livevideo.data.transfer.ExportChannelList;
import com.vellatro.livevideo.utils.LogUtil;

public class OneKeyToExportData {
	private static String TAG  = OneKeyToExportData.class.getSimpleName();
    /**
     * Read by onPostExecute to decide delivery; start sets it true, and setOneKeyToExportEnable
     * writes it and also cancels the task whatever value it gets.
     */
    private boolean oneKeyToExportEnable = false;
	private final static int DO_EXPORT_TASK = 101;
	private static OneKeyToExportListener oneKeyToExportListener = null;
	public void oneKeyToExportStart(){
		LogUtil.trace(TAG,"oneKeyToExportStart~~");

        // Set before execute so the flag is on when onPostExecute later reads it on the UI thread.
        oneKeyToExportEnable = true;
		// A fresh task each time because an AsyncTask can be executed only once; the field keeps
		// the latest so it can be cancelled.
		oneKeyToExportTask = new OneKeyToExportTask();
		oneKeyToExportTask.execute(DO_EXPORT_TASK);
	}
    public void setOneKeyToExportEnable(boolean  b) {
        this.oneKeyToExportEnable = b;
        // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so the listener hears nothing.
        if(oneKeyToExportTask != null){
            oneKeyToExportTask.cancel(true);
        }
    }


	public static void setOneKeyToExportListener(
			OneKeyToExportListener oneKeyToExportListener) {
        OneKeyToExportData.oneKeyToExportListener = oneKeyToExportListener;
	}
	public static interface OneKeyToExportListener {
		public void transferCompletion(String str);
	}


	OneKeyToExportTask oneKeyToExportTask;

	/**
	 * Each step's boolean picks a success or failure string resource; for example, logo ok, data
	 * failed and channels ok give three lines reading success, fail, success.
	 */
	class OneKeyToExportTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			LogUtil.trace(TAG, "doInBackground:");
			StringBuffer sBuffer = new StringBuffer();

			// Checked before each of the three steps, so a cancel stops the remaining steps and
			// the task returns null.
			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled111");
				return null;
			}
			boolean re = ExportAppLauncherLogo.exportAppLauncherLogo();
			int result = re?R.string.settings_logo_export_sucesss:R.string.settings_logo_export_fail;
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result)+"\n");
			

			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled222");
				return null;
			}
			re =ExportAppAllData.exportAllData();
			result = re?R.string.settings_data_export_sucesss:R.string.settings_data_export_fail;
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result)+"\n");

			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled333");
				return null;
			}
			re = ExportChannelList.exportChannelList();
			result = re?R.string.settings_channellist_export_sucesss:R.string.settings_channellist_export_fail;
			// The last line gets no trailing newline.
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result));
			return sBuffer.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.trace(TAG, "onPostExecute:" + result);
			// The outer instance's flag gates delivery to the listener set through
			// setOneKeyToExportListener.
			if(OneKeyToExportData.this.oneKeyToExportEnable){
				oneKeyToExportListener.transferCompletion(result);
			}
		}
	}
	
	/*发送升级信息广播*/
	public static void sendUpdateInfo(){
		LogUtil.trace(TAG, "sendUpdateInfo is in");
		// Sends from a new thread; the intent carries sender, cmd and a fixed JSON array text in
		// param.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(TAG, "sendUpdateInfo is in");
				String str = "[{\"url\":\"http://updates.example/iCast/upload/upservboss/apk/201501/iCast3.0.apk\"},{\"version\":\"3.0.1.1025\",\"log\":\"【哈哈】#1231231232131231232132132131231321321213213@\",\"s\":\"T\",\"type\":\"N\",\"md5\":\"948b5df855e07c0be91788075e4e1604\"}]";
				Intent testIntent = new Intent("com.vellatro.livevideo.icast.client");
				testIntent.putExtra("sender", "SampleVendor");
				testIntent.putExtra("cmd", "UPDATE_ICAST");
				testIntent.putExtra("param", str);
				LiveVideoApplication.getInstance().sendBroadcast(testIntent);
			}
		}).start();
	}
}
