/*
 * Runs dialog work for CIInfoDialog and CIPasswardDialog by posting fixed Runnables to a Handler.
 * The handler is made in the constructor, so it posts to the looper of the thread that constructs
 * this object rather than to this Thread. Each dialog registers itself through a stansmit method,
 * and each runnable calls back into the most recently registered dialog. A show or close request
 * therefore only works after the matching registration.
 */
package com.vellatro.livevideo.view;

import android.os.Handler;
import android.os.Looper;

import com.vellatro.livevideo.utils.LogUtil;

public class CIViewLooperThread extends Thread{
    private String TAG = CIViewLooperThread.class.getSimpleName();
	private Handler handler;
	private Looper looper;
	private CIInfoDialog ciInfoDialog;
	private CIPasswardDialog ciPasswardDialog;
	
	
	public CIViewLooperThread() {
		LogUtil.Logd(TAG, "CIViewLooperThread contruct is in");
		// Handler() binds to the calling thread's Looper and throws if that thread has none.
		handler = new Handler();
	}

	protected void stansmitCIInfoDialogObject(CIInfoDialog ciInfoDialog) {
		LogUtil.Logd(TAG,"stansmitCIInfoDialogObject is in");
		this.ciInfoDialog = ciInfoDialog;
	}
	protected void stansmitCIPasswardDialogObject(CIPasswardDialog ciPasswardDialog) {
		LogUtil.Logd(TAG,"stansmitCIPasswardDialogObject is in");
		this.ciPasswardDialog = ciPasswardDialog;
	}

	/**
	 * Each runnable is one shared instance; posting it again while it is still pending queues it a
	 * second time.
	 */
	Runnable showCIViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtil.Logd(TAG, "showCIViewRunnable is running");
			ciInfoDialog.msgShowCIView();
			LogUtil.Logd(TAG, "showCIViewRunnable is end");
		}
	};
	
	Runnable closeOldDialogRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.Logd(TAG, "closeOldDialogRunnable is running");
			ciInfoDialog.closeOldDialog();
		}
	};
	
	Runnable showMmiCloseDialogRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.Logd(TAG, "showMmiCloseDialogRunnable is running");
			ciInfoDialog.showMmiCloseDialog();
		}
	};
	
	Runnable closeCIPasswardRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtil.Logd(TAG, "msgCloseCIPasswardRunnable is running");
			ciPasswardDialog.msgCloseCIPassward();
		}
	};
	

	Runnable showCIPasswardRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtil.Logd(TAG, "msgShowCIPasswardRunnable is running");
			ciPasswardDialog.msgShowCIPassward();
		}
	};
	

	/**
	 * A delay of 0 runs as soon as the queue reaches it; CIInfoDialog passes 10000 when it has no
	 * context.
	 */
	protected void sendShowCIViewMessage(int showDelay) {
		LogUtil.Logv(TAG,"sendShowCIViewMessage in");
		if(handler == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendShowCIViewMessage handler is null");
		}
		else{
			handler.postDelayed(showCIViewRunnable, showDelay);
		}
	}

	protected void sendCloseCIViewMessage() {
		LogUtil.Logv(TAG,"sendCloseCIViewMessage in");
		if(handler == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendCloseCIViewMessage handler is null");
		}
		else{
			handler.post(closeOldDialogRunnable);
		}
	}

	protected void sendShowMmiCloseCIViewMessage() {
		LogUtil.Logv(TAG,"sendShowMmiCloseCIViewMessage in");
		if(handler == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendShowMmiViewMessage handler is null");
		}
		else{
			handler.post(showMmiCloseDialogRunnable);
		}
	}
	

	protected void sendCloseMmiMsg() {
		LogUtil.Logv(TAG,"sendCloseMmiMsg in");
		if(handler == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendCloseMmiMsg handler is null");
		}
		else{
			handler.post(closeCIPasswardRunnable);
		}
	}
	
	protected void sendShowMmiMsg() {
		LogUtil.Logv(TAG,"sendShowMmiMsg in");
		if(handler == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendShowMmiMsg handler is null");
		}
		else{
			handler.post(showCIPasswardRunnable);
		}
	}
	
	
	/**
	 * Quits and drops the looper if one is held, so a second call does nothing.
	 */
	public void clearLooper() {
		LogUtil.Logv(TAG,"clearLooper is in");
		if(looper != null) {
			LogUtil.Logv(TAG,"clearLooper's looper is not null");
			looper.quit();
			looper = null;
		}
	}
	
}
