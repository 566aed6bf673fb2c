/*
 * Runs a one-key import on a background AsyncTask: the launcher loading logo, then all app data,
 * then the channel list, each adding a localized success or failure line. The joined text is
 * delivered on the UI thread only while oneKeyToImportEnable is true. It goes to the static
 * listener when one is set and otherwise to a long Toast. oneKeyToImportStart creates and runs a
 * fresh task on each call, and setOneKeyToImportEnable cancels the current one. sendUpdateInfo
 * stands apart and broadcasts a fixed update command from a new thread.
 */
package com.vellatro.dvb;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.data.transfer.ImportAppAllData;
import com.vellatro.livevideo.data.transfer.ImportAppLauncherLogo;
import com.vellatro.livevideo.data.transfer.ImportChannelList;
import com.vellatro.livevideo.utils.LogUtil;

/***********
 * 一键导入
 *
 */
public class OneKeyToImportData {
	private static String TAG  = OneKeyToImportData.class.getSimpleName();
    /**
     * Written by start and by setOneKeyToImportEnable, and read in onPostExecute; the setter also
     * cancels the task whatever value it is given.
     */
    private boolean oneKeyToImportEnable = false;
	private final static int DO_IMPORT_TASK = 101;
	private static OneKeyToImportListener oneKeyToImportListener = null;
	public void oneKeyToImportStart(){
		LogUtil.trace(TAG,"oneKeyToImportStart~~");

        oneKeyToImportEnable = true;
		// AsyncTask instances run only once, so each start builds a new one and keeps it for
		// cancelling.
		oneKeyToImportTask = new OneKeyToImportTask();
		oneKeyToImportTask.execute(DO_IMPORT_TASK);
	}
	
    public void setOneKeyToImportEnable(boolean b) {
        this.oneKeyToImportEnable = b;
        // cancel(true) interrupts the worker; a cancelled AsyncTask calls onCancelled rather than
        // onPostExecute, so neither the listener nor the Toast fires.
        if(oneKeyToImportTask != null){
            oneKeyToImportTask.cancel(true);
        }
    }
	/**
	 * Static, so one listener serves every instance until it is replaced.
	 */
	public static void setOneKeyToImportListener(
			OneKeyToImportListener oneKeyToImportListener) {
        OneKeyToImportData.oneKeyToImportListener = oneKeyToImportListener;
	}
	public static interface OneKeyToImportListener {
		public void transferCompletion(String str);
	}


	OneKeyToImportTask oneKeyToImportTask;

	/**
	 * Steps run in fixed order and each appends one success or failure line; for example, logo
	 * failed, data ok and channels ok yield fail, success, success, separated by newlines.
	 */
	class OneKeyToImportTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			LogUtil.trace(TAG, "doInBackground:");
			StringBuffer sBuffer = new StringBuffer();

			/*判断是否被取消操作*/
			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled111");
				return null;
			}
			// Each step runs only if no cancel was seen at the check just before it; otherwise
			// null is returned and the remaining steps are skipped.
			boolean re = ImportAppLauncherLogo.importLauncherLoadingLogo();
			int result = re?R.string.settings_logo_import_success:R.string.settings_logo_import_fail;
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result)+"\n");


			/*判断是否被取消操作*/
			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled222");
				return null;
			}
			re =ImportAppAllData.importAllData();
			result = re?R.string.settings_data_import_success:R.string.settings_data_import_fail;
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result)+"\n");

			/*判断是否被取消操作*/
			if(isCancelled()){
				LogUtil.trace(TAG,"isCancelled333");
				return null;
			}
			re = ImportChannelList.importChannelList();
			result = re?R.string.settings_channellist_import_success:R.string.settings_channellist_import_fail;

			// The last line gets no newline, so a full run gives exactly three lines.
			sBuffer.append(LiveVideoApplication.getInstance().getResources().getString(result));
			return sBuffer.toString();
		}

		/*　实现接口输出结果或者给出消息　*/
		@Override
		protected void onPostExecute(String result) {
			LogUtil.trace(TAG, "onPostExecute:" + result + "oneKeyToImportEnable:" + oneKeyToImportEnable);
			if(OneKeyToImportData.this.oneKeyToImportEnable){
				// With no listener set, the text still shows as a Toast built on the application
				// context.
				if(oneKeyToImportListener != null){
					oneKeyToImportListener.transferCompletion(result);
				}else{
					Toast.makeText(LiveVideoApplication.getInstance(),
							result,Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/*发送升级信息广播*/
	public static void sendUpdateInfo(){
		LogUtil.trace(TAG, "sendUpdateInfo is in");
		// Broadcasts from a new thread; the extras sender, cmd and a fixed JSON array text in
		// param make up the message.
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
