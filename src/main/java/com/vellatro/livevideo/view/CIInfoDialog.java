/*
 * Shows a CIMenu's strings as a list in a dialog and reports the user's choice back by setting a
 * selected index on the menu and calling resume. The public show and close calls do not touch
 * views directly. They post runnables to the CIViewLooperThread held in the static
 * CIMenu.ciViewLooperThread, which calls back msgShowCIView, closeOldDialog or showMmiCloseDialog
 * on the handler's thread. ciShowingflag records whether the dialog is up, so a repeated show
 * refreshes the existing dialog instead of building another. The static AboutFragment flag is
 * reset to 0 on each dismissal done here.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.ILiveVideo;
import com.vellatro.livevideo.fragment.AboutFragment;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;

public class CIInfoDialog {
    static final String TAG = CIInfoDialog.class.getSimpleName();

	private ListView listView;
	private CIListAdapter ciListAdapter;
	private View ciView;
	private Dialog ciDlgView;
	private ArrayList<CIListItem> ciArrayList;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView btmTitleTextView;
	private CIMenu ciMenu;
	private Context context = null;
	private boolean ciShowingflag = false;
	private CIViewLooperThread ciViewLooperThread;
	private boolean startShowFlag = false;
	private Activity activity = null;

	/**
	 * The context must be an Activity or null, because it is cast directly. The shared looper
	 * thread is created on first use, and this dialog registers itself as the target of its
	 * info-dialog runnables, replacing any earlier registered instance.
	 */
	public CIInfoDialog(Context mContext) {
		LogUtil.Logd(TAG, "CIInfoDialog construct is in");
		context = mContext;
		activity = (Activity)context;
		if(CIMenu.ciViewLooperThread == null) {
			LogUtil.Logd(TAG, "ciViewLooperThread is null");
			CIMenu.ciViewLooperThread = new CIViewLooperThread();
		}
		ciViewLooperThread = CIMenu.ciViewLooperThread;
		ciViewLooperThread.stansmitCIInfoDialogObject(this);
		
	}

	@SuppressLint("HandlerLeak")
	public boolean setCIMenuObject(CIMenu menu) {
		LogUtil.Logv(TAG,"setCIMenuObject");
		ciMenu = menu;
		return true;
	}

	/**
	 * With no context the show is delayed by 10000 ms. showCIView then answers the menu with index
	 * 0 and resume instead of building views.
	 */
	public void showDialogInterface() {
		LogUtil.Logv(TAG,"showDialogInterface:"+ciShowingflag+"+ context:"+context);
		int milli = 0;
		if(context == null) {
			LogUtil.Logv(TAG,"CIInfoLooperThread sendShowCIViewMessage context is null");
			milli = 10000;
		}
		ciViewLooperThread.sendShowCIViewMessage(milli);
	}

	public void closeDialogInterface() {
		LogUtil.Logv(TAG,"closeDialogInterface:"+ciShowingflag+"+ context:"+context);
		ciViewLooperThread.sendCloseCIViewMessage();
	}

	public void closeCIViewShowMmiInterface() {
		LogUtil.Logv(TAG,"closeDialogInterface:"+ciShowingflag+"+ context:"+context);
		ciViewLooperThread.sendShowMmiCloseCIViewMessage();
	}

	/**
	 * Closes only if the dialog is shown. Unlike closeOldDialog, it does not restore focus to the
	 * about screen.
	 */
	protected void showMmiCloseDialog() {
		LogUtil.Logv(TAG,"showMmiCloseDialog in");
		if (ciShowingflag) {
			AboutFragment.setCiflag(0);
			ciDlgView.dismiss();
			ciShowingflag = false;
		}
	}

	/**
	 * Holds the menu's item strings from the last refresh. The key listener uses its size to
	 * decide whether up and down leave the menu.
	 */
	ArrayList<String> ciMenuAryStr = new ArrayList<String>();
	/**
	 * Runs on the handler's thread. If the flag is set but no dialog exists, nothing is dismissed
	 * and the flag stays true.
	 */
	protected void closeOldDialog() {
		LogUtil.Logv(TAG,"closeOldDialog is in");
		if(ciShowingflag) {
			if(!startShowFlag) {
			}
			LogUtil.Logv(TAG,"closeOldDialog ciShowingflag is true");
			AboutFragment.setCiflag(0);
			if(ciDlgView == null) {
				LogUtil.Logv(TAG,"ciDlgView is null");
			}
			else {
				ciDlgView.dismiss();
				ciShowingflag = false;
				if(FragmentUtil.getAboutFragment().isAdded()) {
					LogUtil.Logv(TAG,"fAboutFragment is Added");
				}
				if(!FragmentUtil.getAboutFragment().isVisible()) {
					LogUtil.Logv(TAG,"fAboutFragment is not visible");
				}
				// When the about screen is the top fragment, its container is shown again and
				// focus returns to its liveAboutMoreInfo row. This view work is posted to the UI
				// thread.
				if(FragmentUtil.getLastFragment() == FragmentUtil.getAboutFragment()) {
					LogUtil.Logv(TAG,"closeOldDialog ciShowingflag is true and the last fragment is aboutFragment");
					if(activity != null) {
		                activity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Activity lastActivity = FragmentUtil.getLastFragment().getActivity();
		                    	if(lastActivity != null) {
		                    		View v = lastActivity.getWindow().getDecorView();
		                    		FragmentUtil.showContainer(v,FragmentUtil.getLastFragment().getContainerId());
									LinearLayout liveAboutMoreInfo = (LinearLayout) FragmentUtil.getLastFragment().getView().findViewById(R.id.liveAboutMoreInfo);
									liveAboutMoreInfo.setFocusable(true);
									liveAboutMoreInfo.requestFocus();
									liveAboutMoreInfo.requestFocusFromTouch();
		                    	}
		                    }
		                });
					}
				}
			}
		}
	}

	/**
	 * A show while the dialog is up rebuilds the adapter from the current menu and reattaches it.
	 * setListview must follow updateCIText because that call replaces ciListAdapter.
	 */
	protected void msgShowCIView() {
		LogUtil.Logd(TAG,"msgShowCIView is in ciShowingflag:"+ciShowingflag);
		if(ciShowingflag) {
			LogUtil.Logd(TAG,"msgShowCIView is in updateCIText");
			updateCIText();
			setListview();
		}
		else {
			LogUtil.Logd(TAG,"msgShowCIView is in showCIView");
			showCIView();
		}
	}

	private void showCIView() {
		LogUtil.Logv(TAG,"showCIView in");
		startShowFlag = true;
		
		if(context == null) {
			LogUtil.Logv(TAG,"showCIView context is null");
			ciMenu.setSelectedItemIndex(0);
			ciMenu.resume();
		}
		else {
			// The text views must be looked up before updateCIText, which writes the menu's titles
			// into them.
			ciView = LayoutInflater.from(context).inflate(
					R.layout.fragment_tv_ci_list, null);
			titleTextView = (TextView) ciView.findViewById(R.id.ci_module);
			subTitleTextView = (TextView) ciView.findViewById(R.id.ci_dvb);
			btmTitleTextView = (TextView) ciView.findViewById(R.id.ci_remind);
			updateCIText();

			ciDlgView = new Dialog(context, R.style.dialog);
			ciDlgView.setContentView(ciView);
			ciShowingflag = true;
			ciDlgView.show();
			startShowFlag = false;
			ciDlgView.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

			setListview();

			LogUtil.Logv(TAG,"showCIView updateview end");
			ciDlgView.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog,int keyCode,
						KeyEvent event)
				{
					boolean debug = false;
					// Back answers the menu with index 0 and consumes the key; the dialog itself
					// is not dismissed here.
					if(KeyEvent.KEYCODE_BACK == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						ciMenu.setSelectedItemIndex(  0 );
						ciMenu.resume();
						debug = true;
					}
					else {
						final ILiveVideo liveVideo = (ILiveVideo)activity;
						// Up-type key codes. When the about flag is 0, the menu's view state is
						// false and it has fewer than 2 items, the menu is closed with 1 and the
						// key goes to the activity's progOnKeyUpSet on the UI thread. Otherwise
						// false is returned and the key is not consumed.
						if((KeyEvent.KEYCODE_DPAD_UP == keyCode||166 == keyCode||89 == keyCode||328 == keyCode)&& event.getAction() == KeyEvent.ACTION_DOWN){
							if(context == null){
							}
							else {
								if(AboutFragment.retCiflag() == 0 && ciMenu.judgeViewState() == false){
									if(ciMenuAryStr.size() < 2 )
									{
										debug = true;
										ciMenu.setSelectedItemIndex(  0 );
										ciMenu.close(1);
										if(activity != null) {
			                                activity.runOnUiThread(new Runnable() {
			                                    @Override
			                                    public void run() {
			    									LogUtil.Logv(TAG,"showCIView onkeydown up3");
			                                    	liveVideo.progOnKeyUpSet();
			                                    }
			                                });
										}
									}
								}
							}
						}
						else if((KeyEvent.KEYCODE_DPAD_DOWN == keyCode||167 == keyCode||90 == keyCode||331 == keyCode)&& event.getAction() == KeyEvent.ACTION_DOWN){
							// Down-type key codes follow the same rule as the up branch but
							// forward to progOnKeyDownSet.
							if(context == null){
							}
							else {
								if(AboutFragment.retCiflag() == 0 && ciMenu.judgeViewState() == false){
									if(ciMenuAryStr.size() < 2 )
									{
										debug = true;
										ciMenu.setSelectedItemIndex(  0 );
										ciMenu.close(1);
										if(activity != null) {
			                                activity.runOnUiThread(new Runnable() {
			                                    @Override
			                                    public void run() {
			    									LogUtil.Logv(TAG,"showCIView onkeydown down3");
			                                    	liveVideo.progOnKeyDownSet();
			                                    }
			                                });
										}
									}
								}
							}
						}
					}
					return debug;
				}
			});
			LogUtil.Logv(TAG,"showCIView onkeylistener end");
		}
	}

	/**
	 * Binds whatever adapter ciListAdapter holds now, so it must run after updateCIText. The click
	 * listener is replaced on each call.
	 */
	private void setListview() {
		LogUtil.Logd(TAG,"setListview is in");
		listView = (ListView) ciView.findViewById(R.id.ci_listview);
		listView.setAdapter(ciListAdapter);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				
				LogUtil.Logv(TAG, "onItemClick in TVListView id=" + id);
				if (ciMenu != null) {
					LogUtil.Logd(TAG, "setListview ciMenu is not null");
					// Index 0 is the value the Back key and the no-context path send, so row ids
					// are shifted by one; for example, id 2 selects index 3.
					ciMenu.setSelectedItemIndex((int) id + 1);
					ciMenu.resume();
				}
			}

		});

	}
	

	/**
	 * Copies ciMenu.items into ciMenuAryStr, makes one CIListItem per entry from its toString, and
	 * notifies the adapter. ciArrayList and ciListAdapter must already exist.
	 */
	private void getTVItems() {
		ciArrayList.clear();
		ciMenuAryStr.clear();
		ciMenuAryStr.addAll(ciMenu.items);
		LogUtil.Logv(TAG, "ciMenuAryStr.size():" + ciMenuAryStr.size());
		synchronized(ciMenuAryStr) {
			for (Object item : ciMenuAryStr) {
				CIListItem ciListItem = new CIListItem();
				ciListItem.CI_Name = item.toString();
				ciArrayList.add(ciListItem);
			}
		}
		ciListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates a new empty list and adapter on every call, so the old adapter stays attached to the
	 * ListView until setListview runs. If ciMenu is null, the titles are left as they are and the
	 * list stays empty.
	 */
	private void updateCIText() {
        LogUtil.Logd(TAG, "updateCIText is in");
		if(context == null) {
			LogUtil.Logv(TAG,"updateCIText context is null");
			ciMenu.setSelectedItemIndex(  0 );
			ciMenu.resume();
		} else {
			ciArrayList = new ArrayList<CIListItem>();
			ciListAdapter = new CIListAdapter(context,R.layout.dvb_ci_item, ciArrayList);
			if (ciMenu != null) {
				LogUtil.Logd(TAG, "updateCIText ciMenu is not null");
				titleTextView.setText(ciMenu.title);
				subTitleTextView.setText(ciMenu.subTitle);
				btmTitleTextView.setText(ciMenu.btmTitle);
				getTVItems();
			}
		}
	}
}
