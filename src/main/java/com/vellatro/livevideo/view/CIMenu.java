/*
 * Holds one CI menu or MMI enquiry (title texts, item list, enquiry parameters) and hands it to
 * CIMenuDialogController or CIMmiDialogController, which share one CIViewControllerThread with
 * this class. show and showMmiEnq block the calling thread in suspend until a dialog action calls
 * resume. The chosen item ends up in selectedItemIndex and a typed answer in answer. The static
 * context, controllers and thread are built by setVideoPlayerActivity with a non-null context and
 * dropped with null, so that call must come before show. close first waits on syncObject until
 * show has finished its view handshake, and only then wakes it.
 */
package com.vellatro.livevideo.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.vellatro.dvb.CamUsb;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.fragment.DialogFragmentUtil;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.SmartCardDetectDialog;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CIMenu {

	static final String TAG = CIMenu.class.getSimpleName();
	protected static Context context;

	private static CIMenuDialogController ciMenuDialogController;
	private static CIMmiDialogController ciMmiDialogController;
	private static Activity activity;
	/**
	 * Shared with both controllers; each controller's constructor creates it if it is still null
	 * and registers itself with it.
	 */
	public static CIViewControllerThread ciViewControllerThread = null;

	/**
	 * True while a thread is parked in suspend. resume only notifies when it is set, so a resume
	 * that arrives before suspend does nothing.
	 */
	private boolean block = false;
	private Object syncObject = new Object();
	/**
	 * Set to 1 at the start of show and to 2 once show reaches setViewSyncObject.
	 * getViewSyncObject waits only while it is 1, and resets it to 0 after waking.
	 */
	private int isShowingCIViewFlag = 0;// 0 idle, 1 showing, 2 view sync set
	public ArrayList<String> items = new ArrayList<String>();
	public String title;
	public String subTitle;
	public String btmTitle;
	public String answer;
	public int blindAnswer;
	public int answerTextLen;
	public String enqInfo;
	private int selectedItemIndex;

	/**
	 * A null context tears everything down: it clears the looper, interrupts the thread and drops
	 * both controllers. A non-null context starts the thread and builds both controllers, which
	 * register themselves with it.
	 */
	public static void setVideoPlayerActivity(Context c) {
		if (ciViewControllerThread == null ) {
			LogUtil.debug(TAG, "setVideoPlayerActivity ciViewControllerThread is null");
			ciViewControllerThread = new CIViewControllerThread();
		}
		// A terminated Thread cannot be started again, so a fresh one replaces it before start is
		// reached.
		if (ciViewControllerThread.getState() == Thread.State.TERMINATED) {
			LogUtil.debug(TAG, "setVideoPlayerActivity ciViewControllerThread is TERMINATED");
			ciViewControllerThread = new CIViewControllerThread();
		}
		if (null == c) {
			LogUtil.trace(TAG, "setVideoPlayerActivity context is null!");
			context = null;
			activity = null;
			ciViewControllerThread.clearLooper();
			ciViewControllerThread.interrupt();
			if (ciMenuDialogController != null) {
				LogUtil.debug(TAG, "ciAboutInfo in setVideoPlayerActivity is null");
				ciMenuDialogController = null;
			}
			if (ciMmiDialogController != null) {
				LogUtil.debug(TAG, "ciPasswordDialog in setVideoPlayerActivity is null");
				ciMmiDialogController = null;
			}
			ciViewControllerThread = null;
		} else {
			ciViewControllerThread.start();
			context = c;
			ciMenuDialogController = new CIMenuDialogController(context);
			ciMmiDialogController = new CIMmiDialogController(context);
			LogUtil.debug(TAG, "setVideoPlayerActivity .... context .... "+context);
		}

	}

	public static void setActivity(Activity ac) {
		activity = ac;
	}

	public static void freeActivity() {
		activity = null;
	}

	public CIMenu retCiMenu() {
		return this;
	}

	public static native void enter();
	public static native String enable_mmi_status(String value);
	public static native void close_session();
	public static native String get_dongle_hw();
	public static native String cisas_get_info();

	public void selectProgram(int index) {
		LogUtil.debug(TAG, "selectProgram is in index:" + index);
		if (context == null) {
			LogUtil.debug(TAG, "selectProgram is in context is null");
			return;
		}
		// The context must implement ILiveVideo; any other context makes this cast throw
		// ClassCastException.
		ILiveVideo liveVideo = (ILiveVideo) context;
		liveVideo.playDongleService(index);
	}

	public void setSmartcardStatus(int status) {
		LogUtil.debug(TAG, "setSmartcardStatus status:" + status + " activity = " + activity);
		// The status reaches CamUsb even with no activity. The top dialog is notified only when it
		// is an attached SmartCardDetectDialog.
		CamUsb.setSmartCardStatus(status);
		if (activity == null) {
			LogUtil.debug(TAG, "setSmartcardStatus is in activity is null");
			return;
		}
		DialogFragment dialog = DialogFragmentUtil.peekDialogFragment();
		if (dialog != null && dialog instanceof SmartCardDetectDialog && dialog.isAdded()) {
			SmartCardDetectDialog scdDlg = (SmartCardDetectDialog) dialog;
			scdDlg.notifySmartCardStatusChanged(status);
		}
	}

	/**
	 * Returns true when some fragment other than the about fragment is on top, which tells the
	 * caller not to open the menu. A visible channel list is hidden on the UI thread and the
	 * method returns false, so the menu can take its place. Any exception also yields false.
	 */
	public boolean judgeViewState() {
		LogUtil.trace(TAG, "judgeViewState is in");
		boolean retval = false;
		try {
			if (FragmentUtil.getLastFragment() != null && FragmentUtil.getLastFragment() != FragmentUtil.getAboutFragment()) {
				LogUtil.debug(TAG, "there has view is visible");
				retval = true;
			} else if (FragmentUtil.isChannelListVisible && context != null) {
				final Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FragmentUtil.hideChannelListFragment(activity);
						LogUtil.trace(TAG,"retViewState ChannelListFragment is visible and hide it first!");
					}
				});
				retval = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.trace(TAG, "retViewState exception");
			retval = false;
		}
		return retval;
	}

	public void show() {
		isShowingCIViewFlag = 1;
		LogUtil.trace(TAG, "------title:" + this.title + "subtitle:"
				+ this.subTitle + "btmtitle:" + this.btmTitle + "------");
		Iterator<String> it = items.iterator();
		while (it.hasNext()) {
			LogUtil.debug(TAG, it.next());
		}
		boolean waitForView = true;
		if (context != null) {
			// setCIMenuObject always returns true. When context is null, waitForView stays true
			// and the thread blocks until some other call resumes it.
			if (ciMenuDialogController.setCIMenuObject(this)) {
				boolean judgeViewState = judgeViewState();
				LogUtil.debug(TAG, "show judgeViewState:" + judgeViewState);
				if (judgeViewState) {
					// Example: with a settings fragment on top, show answers index 0 and returns
					// without suspending, because resume finds block false.
					setSelectedItemIndex(0);
					resume();
					waitForView = false;
				} else {
					LogUtil.debug(TAG, "show in isShowingCIViewFlag"
							+ isShowingCIViewFlag);
					ciViewControllerThread.showCIMenu();
				}
			}
		}
		// The handshake and suspend run under this object's lock, which resume also needs. A close
		// that wakes on syncObject therefore cannot resume before block is true and wait() has
		// released the lock.
		synchronized (this) {
			setViewSyncObject();
			if (waitForView) {
				suspend();
			}
		}
	}

	public void showMmiEnq() {
		LogUtil.trace(TAG, "--" + "blindAnswer:" + blindAnswer + "  "
				+ "answerTextLen:" + answerTextLen + "  " + "enqInfo:"
				+ enqInfo);
		// Blocks even if no MMI controller exists; msgCloseCIPassword is the call that fills
		// answer and resumes.
		if (ciMmiDialogController != null && ciMmiDialogController.setCIObject(this)) {
			ciViewControllerThread.handleShowMmi();
		}
		suspend();
	}

	/**
	 * closeOld 1 keeps the current selectedItemIndex and also hides the MMI dialog and posts the
	 * menu close. Any other value reports -1 and only wakes the waiting thread.
	 */
	public void close(int closeOld) {
		LogUtil.trace(TAG, "close in closeOld:"+closeOld);
		getViewSyncObject();
		if (closeOld != 1) {
			setSelectedItemIndex(-1);
		}
		this.resume();
		if (closeOld == 1) {
			// This checks the menu controller but then dereferences the MMI controller; both are
			// set and cleared together in setVideoPlayerActivity.
			if (ciMenuDialogController == null) {
				LogUtil.trace(TAG, "ciAboutInfo is null");
				return;
			}
			if (ciMmiDialogController.setCIObject(this)) {
				LogUtil.debug(TAG, "close(1) in ciPasswordDialog setted right");
				ciMmiDialogController.showMmi(false);
			}
			ciViewControllerThread.handleCloseCIMenu();
		}
	}

	/**
	 * Waits only when show has set flag 1 but not yet reached setViewSyncObject. If interrupted,
	 * the flag is left unchanged.
	 */
	private void getViewSyncObject() {
		LogUtil.trace(TAG, "getViewSyncObject 01");
		synchronized (syncObject) {
			LogUtil.trace(TAG, "getViewSyncObject 02");
			if (isShowingCIViewFlag == 1) {
				LogUtil.trace(TAG, "getViewSyncObject 03");
				try {
					LogUtil.trace(TAG, "getViewSyncObject 04");
					syncObject.wait();
					isShowingCIViewFlag = 0;
					LogUtil.trace(TAG, "getViewSyncObject 05");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setViewSyncObject() {
		LogUtil.trace(TAG, "setViewSyncObject 01");
		synchronized (syncObject) {
			LogUtil.trace(TAG, "setViewSyncObject 02");
			isShowingCIViewFlag = 2;
			syncObject.notify();
			LogUtil.trace(TAG, "setViewSyncObject 03");
		}
	}

	public void suspend() {
		LogUtil.debug(TAG, "suspend is in block:" + block);
		synchronized (this) {
			try {
				if (block == false) {
					block = true;
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void resume() {
		LogUtil.debug(TAG, "resume is in :" + block);
		synchronized (this) {
			if (block == true) {
				LogUtil.debug(TAG, "resume in block :" + isShowingCIViewFlag);
				// items is cleared here on every wake-up, so the next show must refill it.
				// CIMenuDialogController copies it beforehand for that reason.
				items.clear();
				block = false;
				notify();
			}
		}
	}

	public void setSelectedItemIndex(int index) {
		LogUtil.debug(TAG, "setSelectedItemIndex is in index:" + index);
		selectedItemIndex = index;
	}

}
