/*
 * Runs a two-phase channel-list import on an AsyncTask. A FIND_FILE pass searches for a file named
 * icast_channel_list.json and, if one exists, posts a confirmation dialog one second later on the
 * UI thread. An IMPORT_CHANNEL_LIST pass reads that file as UTF-8, broadcasts its text, then
 * toasts success or failure. All state lives in static fields shared by the task, the runnable and
 * importChannelFile. filePath is set only by the FIND_FILE pass, so an import does nothing until a
 * find has succeeded. Each start call replaces the stored activity.
 */
package com.vellatro.livevideo.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ImportChannelListController implements Handler.Callback {
	
	private static final String TAG = ImportChannelListController.class.getSimpleName();
		
	public static final int NORMAL_TRPE 	= 100;
	public static final int FIND_FILE		= 101;
	public static final int IMPORT_CHANNEL_LIST	= 102;
	
	private static ImportChannelListControllerTask importChannelListControllerTask = null;
	private static String filePath = null;//文件路径
	private static Handler handler = null;
	private static Activity activity = null;//activity
	/**
	 * Written on the background thread by importChannelFile and read on the UI thread in
	 * onPostExecute.
	 */
	private static boolean importResult = false;//导入结果
		
	/**
	 * The activity is stored before the task runs because onPostExecute and
	 * showImportChannelDialog read it. A new task is built on each call because an AsyncTask
	 * instance can execute only once.
	 */
	public static void start(Activity mActivity,int executeType) {
		
		activity = mActivity;
		importChannelListControllerTask = new ImportChannelListControllerTask();
		importChannelListControllerTask.execute(executeType);//业务数据放进去
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	static class ImportChannelListControllerTask extends AsyncTask<Integer,Integer,Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {//doInBackground(Params…)，后台执行，比较耗时的操作都可以放在这里
			// Any other type, such as NORMAL_TRPE, does no work in either phase.
			switch (params[0]){
			case FIND_FILE:
				// The result is kept in the static filePath, which the later import pass reads,
				// and may be null or empty if nothing was found.
				filePath = FileUtil.findFile("icast_channel_list.json", null);
				break;
			case IMPORT_CHANNEL_LIST:
				importChannelFile();
				break;
				
			default:
				break;
				
			}
			LogUtil.trace(TAG, "dev filePath:" + filePath);
			// Returning the requested type routes onPostExecute to the matching branch.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Integer result) {//后台完成操作立刻在UI线程进行的动作
			// result是doInBackground返回值

			switch(result){
			case FIND_FILE:
				if(activity!= null && !StrUtil.isNullOrEmpty(filePath)){
					
					if(handler ==  null){
						// Created lazily in onPostExecute, which runs on the UI thread, so the
						// posted dialog runnable also runs there.
						handler =  new Handler();
					}
					File file = new File(filePath);
					if(file != null && file.exists())
					{
						// Removing a pending post first means repeated find results within one
						// second show the dialog only once.
						handler.removeCallbacks(showImportChannelDialog);
						handler.postDelayed(showImportChannelDialog, 1000);
					}
				}
				break;
			case IMPORT_CHANNEL_LIST:
				int importResultStr = importResult ? R.string.settings_data_import_success : R.string.settings_data_import_fail;
				Toast.makeText(LiveVideoApplication.getInstance(), importResultStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
				
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 *  从文件中导入频道列表
	 */
	public static void importChannelFile()
	{
		// Reset first so an early return or an exception leaves the result reported as a failure.
		importResult = false;
		try
		{
			if(StrUtil.isNullOrEmpty(filePath))
			{
				return;
			}
			File file = new File(filePath);
			if(file != null && file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
		        StringBuffer sBuffer = new StringBuffer();
		        try
		        {
		        InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
		        BufferedReader br = new BufferedReader(isr);
		        
		        String line = null;
		        
		        while((line = br.readLine()) != null)
		        {
		        	line.trim();
		        	// readLine strips line terminators, so the lines are joined with no separator
		        	// between them.
		        	sBuffer.append(line);
		        }
		        }
		        finally
		        {
		        	// Closing the file stream also releases the readers wrapped around it.
		        	fis.close();
		        }
		        String str = sBuffer.toString();
				LogUtil.trace(TAG, "importChannelList str to string:" + str);
				
				// The file text is sent as the "param" extra, and importResult becomes true only
				// after sendBroadcast returns.
				Intent testIntent = new Intent("com.vellatro.livevideo.icast.client");//广播
				testIntent.putExtra("sender","ICAST_EM");
				testIntent.putExtra("cmd", "SET_ICAST_CHANNEL_LIST");
				testIntent.putExtra("param",str);
				LiveVideoApplication.getInstance().sendBroadcast(testIntent);
				importResult = true;
			}
			else
			{
				LogUtil.trace(TAG, "importChannelList file is not exist");
				return;
			}
		} 
		catch (FileNotFoundException e) 
		{
			// Each caught exception leaves importResult false, so the toast shows the failure
			// message.
			Log.v(TAG, "importChannelList FileNotFoundException");
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) 
		{
			Log.v(TAG, "importChannelList UnsupportedEncodingException");
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			Log.v(TAG, "importChannelList IOException");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the "checked_U_disk" preference, closes all open dialog fragments and shows the import
	 * confirmation. It relies on the static activity set by start.
	 */
	static Runnable showImportChannelDialog = new Runnable() {
		@Override
		public void run() {
			SPUtil.putBoolean("checked_U_disk", true);
			DialogFragmentUtil.dismissAllDialogFragment();
			DialogFragmentUtil.showDialog(
					activity.getFragmentManager(),
					DialogFragmentUtil.getImportChannelListDialog(),
					"ImportChannelListConfirmDialog");
		}
	};
}
