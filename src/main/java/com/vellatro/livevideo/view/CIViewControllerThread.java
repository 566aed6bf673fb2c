/*
 * Posts fixed Runnables to a Handler so that a CI menu dialog controller and an MMI dialog
 * controller are driven on the handler's thread. Callers first hand over both controllers through
 * the two setter methods. They then call the handle/send methods, each of which posts one Runnable
 * that calls into those controllers. The Handler is bound when the object is constructed, so the
 * queue used is the constructing thread's, not this Thread's.
 */
package com.vellatro.livevideo.view;

import android.os.Handler;
import android.os.Looper;

import com.vellatro.livevideo.utils.LogUtil;

public class CIViewControllerThread extends Thread {
	
	private String TAG = CIViewControllerThread.class.getSimpleName();
	private Looper looper;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread running the
	 * constructor, and it throws if that thread has no prepared Looper.
	 */
	private Handler handler;
	private CIMenuDialogController ciMenuDialogController; 
	private CIMmiDialogController ciMmiDialogController;
	
	public CIViewControllerThread(){
		LogUtil.debug(TAG, "CIViewLooperThread contruct is in");
		handler = new Handler();
	}
	
	/**
	 * Must run before any menu Runnable is posted; the Runnables dereference this field without a
	 * null check.
	 */
	protected void stansmitCIInfoDialogObject(CIMenuDialogController ciMenuDialogController){
		LogUtil.debug(TAG, "stansmitCIInfoDialogObject is in");
		this.ciMenuDialogController = ciMenuDialogController;
	}
	
	/**
	 * Must run before the MMI or password Runnables are posted, for the same reason.
	 */
	protected void stansmitCIPasswordDialogObject(CIMmiDialogController ciMmiDialogController){
		LogUtil.debug(TAG,"stansmitCIPasswordDialogObject is in");
		this.ciMmiDialogController = ciMmiDialogController;
	}
	
	Runnable showCIViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			LogUtil.debug(TAG, "showCIViewRunnable is running");
			ciMenuDialogController.msgShowCIView();
			LogUtil.debug(TAG,"showCIViewRunnable is end");
		}
	};
	
	Runnable closeOldDialogRunnable = new Runnable() {
		public void run() {
			LogUtil.debug(TAG, "closeOldDialogRunnable is running");
			ciMenuDialogController.closeOldDialog();
		}
	}; 
	
	/**
	 * Needs both controllers set: it closes the CI menu first, then shows the MMI dialog.
	 */
	Runnable showMmiRunnable = new Runnable() {
		public void run() {
			LogUtil.debug(TAG, "showMmiRunnable is running");
			ciMenuDialogController.mmiCloseCIMenu();
			ciMmiDialogController.showMmi(true);
		}
	};
	
	Runnable closeMmiRunnable = new Runnable() {
		public void run() {
			LogUtil.debug(TAG, "closeMmiRunnable is running");
			ciMmiDialogController.msgCloseCIPassword();
		}
	};
	
	Runnable showCIPasswordRunnable = new Runnable() {
		public void run() {
			LogUtil.debug(TAG, "msgShowCIPasswordRunnable is running");
			ciMmiDialogController.msgShowCIPassword();
		}
	};
	
	/**
	 * Reposting the same Runnable instance before it runs queues it again, so it runs once per
	 * post.
	 */
	protected void handleShowCIMenu(int delayMillis){
		LogUtil.trace(TAG, "sendShowCIViewMessage in");
		if(handler == null){
			LogUtil.trace(TAG, "CIViewControllerThread sendShowCIViewMessage handler is null");
		}else{
			handler.postDelayed(showCIViewRunnable, delayMillis);
		}
	}
	
	protected void handleCloseCIMenu(){
		LogUtil.trace(TAG, "handleCloseCIMenu in");
		if(handler == null){
			LogUtil.trace(TAG, "CIViewControllerThread handleCloseCIMenu handler is null");
		}else{
			handler.post(closeOldDialogRunnable);
		}
	}
	
	protected void handleShowMmi(){
		LogUtil.trace(TAG, "handleShowMmi in");
		if(handler == null){
			LogUtil.trace(TAG, "CIViewControllerThread handleShowMmi handler is null");
		}else{
			handler.post(showMmiRunnable);
		}
	}
	
	protected void showCIMenu(){
		// A zero delay still goes through the queue, so the view is shown on a later pass, not
		// inside this call.
		int delayMillis = 0 ;
		handleShowCIMenu(delayMillis);
	}
	
	protected void handleCloseMmi(){
		LogUtil.trace(TAG, "handleCloseMmi in");
		if(handler == null){
			LogUtil.trace(TAG, "CIViewControllerThread sendCloseMmiMsg handler is null");
		}else {
			handler.post(closeMmiRunnable);
		}
	}
	
	protected void sendShowMmiMsg(){
		LogUtil.trace(TAG, "sendShowMmiMsg in");
		if(handler == null){
			LogUtil.trace(TAG, "CIViewControllerThread sendShowMmiMsg handler is null");
		}else {
			handler.post(showCIPasswordRunnable);
		}
	}
	
	/**
	 * Looper.quit drops any Runnables still queued; nulling the field makes a second call do
	 * nothing.
	 */
	public void clearLooper(){
		LogUtil.trace(TAG, "clearLooper is in");
		if(looper!=null){
			LogUtil.trace(TAG, "clearLooper's looper is not null");
			looper.quit();
			looper = null;
		}
	}
}
