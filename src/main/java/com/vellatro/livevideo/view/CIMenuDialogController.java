/*
 * Builds and refreshes the dialog that lists a CIMenu's items, and turns key presses and clicks
 * into answers on that CIMenu. The constructor registers the controller with the shared
 * CIViewControllerThread; the protected methods show, refresh or dismiss the dialog. msgShowCIView
 * reuses an open dialog, or inflates a new one, and then rebinds the list. Back answers 0, a row
 * click answers its id plus one, and up/down on a menu with fewer than two items closes it with
 * close(1) and changes channel. ciShowingflag tracks whether the dialog is open, and
 * AboutFragment's ciflag is reset to 0 whenever it is dismissed.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.fragment.AboutFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CIMenuDialogController {

	private Dialog ciDlgView;
	private ListView listView;
	private CIListAdapter ciListAdapter;
	private View ciView;

	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView btmTitleTextView;

	private ArrayList<CIListItem> ciArrayList;

	static final String TAG = CIMenuDialogController.class.getSimpleName();
	private Activity activity;
	/**
	 * True from just before the dialog is shown until it is dismissed. msgShowCIView uses it to
	 * choose between refreshing the open dialog and creating a new one.
	 */
	private boolean ciShowingflag = false;
	private boolean startShowFlag = false;
	private CIViewControllerThread ciViewControllerThread;
	private Context context;
	private CIMenu ciMenu;

	/**
	 * Snapshot of ciMenu.items taken in getTVItems, kept because CIMenu.resume clears the
	 * original. The key listener reads its size.
	 */
	ArrayList<String> ciMenuAryStr = new ArrayList<String>();

	/**
	 * The context is cast to Activity, so it must be one. The thread is created here if
	 * setVideoPlayerActivity has not created it yet.
	 */
	public CIMenuDialogController(Context c) {
		LogUtil.debug(TAG, "CIInfoDialog construct is in");
		this.context = c;
		this.activity = (Activity) context;
		if (CIMenu.ciViewControllerThread == null) {
			LogUtil.debug(TAG, "ciViewLooperThread is null");
			CIMenu.ciViewControllerThread = new CIViewControllerThread();
		}
		ciViewControllerThread = CIMenu.ciViewControllerThread;
		ciViewControllerThread.stansmitCIInfoDialogObject(this);
	}

	@SuppressLint("HandlerLeak")
	public boolean setCIMenuObject(CIMenu c) {
		LogUtil.trace(TAG, "setCIMenuObject");
		this.ciMenu = c;
		return true;
	}

	protected void mmiCloseCIMenu() {
		LogUtil.trace(TAG, "showMmiCloseDialog in ciShowingflag:" + ciShowingflag);
		if (ciShowingflag != false) {
			AboutFragment.setCiflag(0);
			ciDlgView.dismiss();
			ciShowingflag = false;
		}
	}

	/**
	 * Dismisses the menu and, when the about fragment is on top, reshows its container and moves
	 * focus to its CI info row on the UI thread. The isAdded and isVisible checks only log.
	 */
	protected void closeOldDialog() {
		LogUtil.trace(TAG, "closeOldDialog is in ciShowingflag:"+ ciShowingflag);
		if (ciShowingflag != true) {
			return;
		}
		LogUtil.trace(TAG, "closeOldDialog ciShowingflag is true");
		AboutFragment.setCiflag(0);
		if (ciDlgView == null) {
			LogUtil.trace(TAG, "ciDlgView is null");
			return;
		}

		ciDlgView.dismiss();
		ciShowingflag = false;

		if (FragmentUtil.getAboutFragment().isAdded()) {
			LogUtil.trace(TAG, "fAboutFragment is Added");
		}
		if (!FragmentUtil.getAboutFragment().isVisible()) {
			LogUtil.trace(TAG, "fAboutFragment is not visible");
		}
		if (FragmentUtil.getLastFragment() != FragmentUtil.getAboutFragment()) {
			return;
		}
		LogUtil.trace(TAG,"closeOldDialog ciShowingflag is true and the last fragment is aboutFragment");
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads the last fragment again inside the runnable, because the fragment
					// stack can change before the UI thread runs it.
					Activity activity = FragmentUtil.getLastFragment().getActivity();
					if(activity != null){
						View v = activity.getWindow().getDecorView();
						FragmentUtil.showContainer(v, FragmentUtil.getLastFragment().getContainerId());
						LinearLayout aboutMoreInfo = (LinearLayout) FragmentUtil.getLastFragment().getView().findViewById(R.id.ll_app_info_ci);
						aboutMoreInfo.setFocusable(true);
						aboutMoreInfo.requestFocus();
						aboutMoreInfo.requestFocusFromTouch();
					}
				}
			});
		}
	}

	/**
	 * On an open dialog, updateCIText builds a new adapter, so setListview must follow it to bind
	 * that adapter to the list.
	 */
	protected void msgShowCIView(){
		LogUtil.debug(TAG, "msgShowCIView is in ciShowingflag:"+ciShowingflag);
		if (ciShowingflag == true) {
			LogUtil.debug(TAG, "msgShowCIView is in updateCIText");
			updateCIText();
			setListview();
		} else {
			LogUtil.debug(TAG, "msgShowCIView is in showCIView");
			showCIView();
		}
	}
	private void showCIView() {
		LogUtil.trace(TAG,  "showCIView in");
		startShowFlag = true;
		// With no context, it answers index 0 and wakes the blocked show thread, so that thread is
		// not left waiting with nothing on screen.
		if (context == null) {
			LogUtil.trace(TAG,  "showCIView context is null");
			ciMenu.setSelectedItemIndex(0);
			ciMenu.resume();
			return;
		}
		ciView = LayoutInflater.from(context).inflate(
				R.layout.fragment_tv_ci_list, null);
		titleTextView = (TextView) ciView.findViewById(R.id.ci_module);
		subTitleTextView = (TextView) ciView.findViewById(R.id.ci_dvb);
		btmTitleTextView = (TextView) ciView.findViewById(R.id.ci_remind);

		updateCIText();
		// The text views are looked up before updateCIText so it can fill them. The window is
		// sized after show(), using the px684 by px424 dimensions.
		ciDlgView = new Dialog(context, R.style.dialog);
		ciDlgView.setContentView(ciView);
		ciShowingflag = true;
		ciDlgView.show();
		startShowFlag = false;
		ciDlgView.getWindow().setLayout(
				(int) context.getResources().getDimension(R.dimen.px684), (int) context
						.getResources().getDimension(R.dimen.px424));

		setListview();
		LogUtil.trace(TAG, "showCIView updateview end");

		ciDlgView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				boolean handle = false;
				// Back answers 0, which show also uses when it cannot open the menu, and wakes the
				// waiting thread.
				if (KeyEvent.KEYCODE_BACK == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					ciMenu.setSelectedItemIndex(0);
					ciMenu.resume();
					handle = true;
				} else {
					final ILiveVideo liveVideo = (ILiveVideo) activity;
					// 328 and 331 are vendor remote key codes
					if ((KeyEvent.KEYCODE_DPAD_UP == keyCode
							|| KeyEvent.KEYCODE_CHANNEL_UP == keyCode
							|| KeyEvent.KEYCODE_MEDIA_REWIND == keyCode || 328 == keyCode)
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (context != null && AboutFragment
										.retCiflag() == 0) {
							boolean ret = ciMenu.judgeViewState();
							// Example: on a one-item menu with no other view on top and ciflag 0,
							// channel-up calls close(1), keeping index 0, and switches channel up.
							// With two or more items the key returns false, so the list moves its
							// selection.
							if (ret || ciMenuAryStr.size() >= 2) {
								handle = false;
							} else {
								ciMenu.setSelectedItemIndex(0);
								ciMenu.close(1);
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LogUtil.trace(TAG,
													"showCIView onkeydown up3");
											liveVideo.changeChannelUp();
										}
									});
								}
								handle = true;
							}
						}
					} else if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode
							|| KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode
							|| KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode || 331 == keyCode)
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (context != null && AboutFragment
										.retCiflag() == 0) {
							boolean ret = ciMenu.judgeViewState();
							if (ret || ciMenuAryStr.size() >= 2) {
								handle = false;
							} else {
								ciMenu.setSelectedItemIndex(0);
								ciMenu.close(1);
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											LogUtil.trace(TAG,
													"showCIView onkeydown down3");
											liveVideo.changeChannelDown();
										}
									});
								}
								handle = true;
							}
						}
					}
				}
				return handle;
			}
		});
		LogUtil.trace(TAG, "showCIView onkeylistener end");
	}

	/**
	 * Binds whatever adapter the last updateCIText created, and gives the list focus so the D-pad
	 * navigates it.
	 */
	private void setListview() {
		LogUtil.debug(TAG, "setListview is in");
		listView = (ListView) this.ciView.findViewById(R.id.ci_listview);
		listView.setAdapter(ciListAdapter);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				LogUtil.trace(TAG, "onItemClick in TVListView id="+id);
				if (ciMenu != null) {
					LogUtil.debug(TAG, "setListview ciMenu is not null");
					// The adapter id is shifted by one, so the first row reports 1, while 0 is
					// what back sends and -1 what close sends.
					ciMenu.setSelectedItemIndex((int) id + 1);
					ciMenu.resume();
				}
			}
		});
	}

	/**
	 * Relies on ciArrayList and ciListAdapter having just been created by updateCIText. Each item
	 * string becomes one CIListItem in the same order.
	 */
	private void getTVItems() {
		ciArrayList.clear();
		ciMenuAryStr.clear();
		ciMenuAryStr.addAll(ciMenu.items);
		LogUtil.trace(TAG, "ciMenuAryStr.size():" + ciMenuAryStr.size());
		synchronized (ciMenuAryStr) {
			Iterator<String> it = ciMenuAryStr.iterator();
			while (it.hasNext()) {
				CIListItem cIListItem = new CIListItem();
				cIListItem.CI_Name = it.next();
				ciArrayList.add(cIListItem);
			}
		}
		ciListAdapter.notifyDataSetChanged();
	}

	/**
	 * Each call replaces the list and adapter with fresh ones. With ciMenu null, the texts stay
	 * unset and the adapter stays empty.
	 */
	private void updateCIText() {
		LogUtil.debug(TAG, "updateCIText is in");
		if (context == null) {
			LogUtil.trace(TAG, "updateCIText context is null");
			ciMenu.setSelectedItemIndex(0);
			ciMenu.resume();
			return;
		}
		ciArrayList = new ArrayList<CIListItem>();
		ciListAdapter = new CIListAdapter(context, R.layout.dvb_ci_item,
				ciArrayList);
		if (ciMenu != null) {
			LogUtil.debug(TAG, "updateCIText ciMenu is not null");
			if (titleTextView != null)
				titleTextView.setText(ciMenu.title);

			if (subTitleTextView != null)
				subTitleTextView.setText(ciMenu.subTitle);

			if (btmTitleTextView != null)
				btmTitleTextView.setText(ciMenu.btmTitle);

			getTVItems();
		}

	}

}
