/*
 * Shows a slide-in TV channel picker made of two cyclic wheels, one for the full channel list and
 * one for an often-watched list, each with a floating ChannelItem overlay that mirrors the focused
 * row. Key events passed in through onKeyDown move the focused wheel, flip between the two wheels,
 * open the EPG, or tune the chosen channel through DVBAdapter and then hide the picker. Many view
 * changes are sent as messages to mChannelHandler, posted by short-lived ChannelListHandlerThread
 * instances, the often-list query thread or the hide timer, so the handler callback does the view
 * work on the thread that created the handler. A 10-second TimerTask, restarted on each key press,
 * hides everything once input stops.
 */
package com.vellatro.livevideo.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.AppData;
import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.utils.AnimationListenerAdapter;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.PlatformUtil;
import com.vellatro.livevideo.utils.SPUtil;
import com.vellatro.livevideo.view.ChannelItem;
import com.vellatro.livevideo.view.wheel.OnWheelChangedListener;
import com.vellatro.livevideo.view.wheel.OnWheelScrollListener;
import com.vellatro.livevideo.view.wheel.WheelView;
import com.vellatro.livevideo.view.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelListFragment extends Fragment {

	private static final String TAG = ChannelListFragment.class.getSimpleName();

	/**
	 * Tuner access used by the play path to open the chosen channel.
	 */
	private DVBAdapter adapter = DVBAdapter.getInstance();
	// record whether applying hide channellist and epglist
	private boolean isHidingChannelEPG = false;
	/**
	 * True while the all-channels wheel owns key focus; flipped only at the end of the hide half
	 * of switchChannelAnimation.
	 */
	private boolean isAllFocus = true;
	LiveVideoActivity liveVideoActivity;

	private LinearLayout llChannelListContainer, llOftenListConainer;
	private FrameLayout allSelectorFl, oftenSelectorFl, channelRootContainer;
	private ChannelItem oftenSelectItem, allSelectItem;
	private TextView tvChannelListTitle, tvOftenListTitle;
	private View rootView, frmChannelBackground;
	/**
	 * Set while the wheel flip animation runs, from the start of the hide set until the end of the
	 * delayed show set, so DPAD_LEFT cannot start a second flip midway.
	 */
	private boolean isSwitching = false;
	private ImageView ivChannelFocus, ivOftenChannelFocus;
	private List<HyChannel> currChannelList = new ArrayList<HyChannel>();// 所有频道列表
	/**
	 * Cleared by initData; together with bNeedToReload and a changed index it decides whether
	 * enterChannelList rebuilds the wheels.
	 */
	private boolean bChannelNumChanged = true;
	/**
	 * Replaced wholesale by the query thread and read on the UI side by the often adapter and
	 * listeners, hence volatile.
	 */
	private volatile List<HyChannel> oftenChannelList = new ArrayList<HyChannel>();

	private OftenListAdapter oftenChannelListAdapter;
	private ChannelListAdapter allChannelListAdapter;
	private WheelView allChannellistView, oftenChannellistView;
	/**
	 * Timer thread that runs the auto-hide task; it is cancelled and nulled in onDestroy and
	 * recreated in onCreate if null.
	 */
	private Timer hideChannelEPGTimer = new Timer();
	private final static int CHANNEL_LIST_SHOW_TIMEOUT = 10000;
	private TimerTask hideChannelEPGTimerTask;
	private final static int CHANNEL_SIZE_PER_SCREEN = 5;
	/**
	 * Item and selector geometry start with these defaults and are overwritten from dimension
	 * resources by intDimensions; being static, the values are shared by every instance.
	 */
	private static int CHANNEL_ITEM_WIDTH = 600;
	private static int CHANNEL_ITEM_HEIGHT = 100;
	private static int ITEM_SELECTOR_X = -3;
	private static int ITEM_SELECTOR_Y = 3;
	private final static int MOVE_ANIMATION_STEPS = 5;
	/**
	 * Static, so the last wheel position survives between fragment instances and is used as the
	 * starting item when the all-channels wheel is set up.
	 */
	private static int currChannelIndex = 0;
	private boolean bNeedToReload = true;
	private final static int ANIMATION_DURATION = 200;
	/**
	 * Non-null while an often-list query is running or has run; it is reset only when the picker
	 * is hidden, so at most one query runs per showing.
	 */
	private Thread oftenChannellistThread = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a LiveVideoActivity; showEpg and showBanner are called
		// on it later.
		liveVideoActivity = (LiveVideoActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug(TAG, "onResume isAllFocus= " + isAllFocus);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the pending auto-hide task while paused; the Timer itself stays alive.
		cancelTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler binds to the looper of the thread running onCreate, so every callback
		// message is handled there regardless of which thread posts it.
		mChannelHandler = new Handler(new ChannelListHandlerCallBack());
		if (hideChannelEPGTimer == null) {
			hideChannelEPGTimer = new Timer();
		}
		// Must run before onCreateView because the item sizes and selector offsets computed here
		// are used when the overlays and wheel items are built.
		intDimensions();
	}

	@Override
	public void onDestroy() {
		// Cancels the task first, then the Timer thread itself, so no hide message can be posted
		// after destroy.
		cancelTimer();
		if (hideChannelEPGTimer != null) {
			hideChannelEPGTimer.cancel();
			hideChannelEPGTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogUtil.trace(TAG, "@@@ onDetach");
		// Clears the shared flags so enterChannelList will not rebuild the wheels while no
		// fragment is attached.
		FragmentUtil.isChannelListCreated = false;
		FragmentUtil.isChannelListVisible = false;
		super.onDetach();
		// MSG_CHANNEL_EPG_LIST_TYPE_BEGIN equals HIDE_CHANNEL_AND_EPG_LIST (0), so this drops a
		// pending hide-all message as well as the other queued UI messages.
		mChannelHandler.removeMessages(MSG_CHANNEL_EPG_LIST_TYPE_BEGIN);
		mChannelHandler.removeMessages(HIDE_CHANNEL_LIST);
		mChannelHandler.removeMessages(SHOW_CHANNEL_LIST);
		mChannelHandler.removeMessages(PLAY_CHANNEL_AND_SHOW_BANNER);
		mChannelHandler.removeMessages(SHOW_EPG_LIST);
		mChannelHandler.removeMessages(QUERY_OFTEN_WATCH_CHANNEL_COMPLETE);
	}

	private void intDimensions() {
		// Converts each dimension resource to pixels for the current screen density and truncates
		// to int.
		Resources rs = getActivity().getApplicationContext().getResources();
		CHANNEL_ITEM_WIDTH = (int) rs.getDimension(R.dimen.px430);
		CHANNEL_ITEM_HEIGHT = (int) rs.getDimension(R.dimen.px110);
		ITEM_SELECTOR_X = (int) rs.getDimension(R.dimen.px10);
		ITEM_SELECTOR_Y = (int) rs.getDimension(R.dimen.px3);
	}

	/**
	 * Starts the often-list query in the background, then wires both wheels to their adapters; the
	 * often wheel starts at item 0 and the all wheel at currChannelIndex, with five visible rows
	 * and cyclic wrap.
	 */
	public void initWheelViewList() {
		LogUtil.debug(TAG, "------initWheelViewList------");
		// Runs first so the query can overlap the wheel setup; the often adapter later reads
		// oftenChannelList lazily, and the completion message refreshes it.
		queryOftenWatchChannel();
		if( oftenChannelListAdapter == null ){
			oftenChannelListAdapter = new OftenListAdapter(liveVideoActivity );
		}
		initWheel(oftenChannellistView, 0, oftenChannelListAdapter, CHANNEL_SIZE_PER_SCREEN, true);

		if( allChannelListAdapter == null ){
			allChannelListAdapter = new ChannelListAdapter(liveVideoActivity);
		}
		initWheel(allChannellistView, currChannelIndex, allChannelListAdapter, CHANNEL_SIZE_PER_SCREEN, true);
		// Each rebuild restarts the 10-second auto-hide countdown.
		startHideChannelEPGTimer();
	}

	private void queryOftenWatchChannel() {
		if( oftenChannellistThread == null ){
			oftenChannellistThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The rebuild runs on this worker thread so the UI thread is not blocked while
					// the often-watch list is assembled.
					synchronized (oftenChannelList) {
						List<HyChannel> list = ChannelHelper.getInstance().rebuildOftenWatchList();
						// Moves every even index from size-2 down to 2 to the end of the list,
						// highest first; walking downward means removals never shift indices still
						// to be visited. Example with A B C D E F: i=4 gives A B C D F E, i=3 is
						// skipped, i=2 gives A B D F E C. Lists of four or fewer items are left
						// unchanged.
						for (int i = list.size() - 2; i > 1; i--) {
							if (i % 2 == 0) {
								list.add(list.get(i));
								list.remove(i);
							}
						}
						oftenChannelList = list;
					}
					// Posts with no delay; the handler then refreshes the often adapter, and
					// blanks the overlay if the list came back empty.
					sendMsgDelayed(QUERY_OFTEN_WATCH_CHANNEL_COMPLETE, 0);
				}
			}, "queryOftenWatchChannel");
			oftenChannellistThread.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreateView");
		// Inflates and looks up every view first, because the wheel setup, initData and the show
		// calls further down all dereference these fields.
		rootView = inflater.inflate(R.layout.fragment_smooth_channellist, container, false);
		channelRootContainer = (FrameLayout) rootView.findViewById(R.id.fl_channellist_root_container);
		llChannelListContainer = (LinearLayout) rootView.findViewById(R.id.ll_allchannellist_container);
		llOftenListConainer = (LinearLayout) rootView.findViewById(R.id.ll_oftenchannellist_container);
		tvChannelListTitle = (TextView) rootView.findViewById(R.id.tv_all_channels);
		tvOftenListTitle = (TextView) rootView.findViewById(R.id.tv_often_channels);
		allChannellistView = (WheelView) rootView.findViewById(R.id.all_channel_list_wheel);
		oftenChannellistView = (WheelView) rootView.findViewById(R.id.often_channel_list_wheel);
		oftenSelectorFl = (FrameLayout) rootView.findViewById(R.id.ff_selector);
		allSelectorFl = (FrameLayout) rootView.findViewById(R.id.all_ff_selector);
		ivChannelFocus = (ImageView) rootView.findViewById(R.id.iv_all_channel_item_selector);
		ivOftenChannelFocus = (ImageView) rootView.findViewById(R.id.iv_often_channel_item_selector);
		// Builds with the DOXTV id use a different focus-frame drawable for both wheels; all other
		// ids use the default one.
		if( Configs.APK_DID == Configs.DID.DOXTV){
			ivOftenChannelFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.often_channellist_select_no_ott));	
			ivChannelFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.often_channellist_select_no_ott));
		}else{
			ivOftenChannelFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.often_channellist_select));	
			ivChannelFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.often_channellist_select));
		}

		// Screen metrics are cached in AppData once and reused, including by the pivot setup just
		// below.
		if (AppData.dm == null) {
			DisplayMetrics dm = new DisplayMetrics();
			liveVideoActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			AppData.density = dm.density;
			AppData.dm = dm;
		}

		// Pivots both containers at the left edge and vertical screen centre, so any scale or
		// rotation in the flip animators is anchored there.
		llChannelListContainer.setPivotX(0.0f);
		llChannelListContainer.setPivotY(AppData.dm.heightPixels / 2);
		llOftenListConainer.setPivotX(0.0f);
		llOftenListConainer.setPivotY(AppData.dm.heightPixels / 2);
		// The often list starts hidden; it is made visible only when the user flips to it or the
		// list slides back in.
		llOftenListConainer.setVisibility(View.GONE);
		
		// Each wheel gets a separate ChannelItem overlay placed in its selector frame at the
		// selector offset; the overlay shows the focused channel while the wheel is idle.
		oftenSelectItem = new ChannelItem(liveVideoActivity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(CHANNEL_ITEM_WIDTH, CHANNEL_ITEM_HEIGHT);
		oftenSelectItem.setX(ITEM_SELECTOR_X);
		oftenSelectItem.setY(ITEM_SELECTOR_Y);
		oftenSelectItem.setLayoutParams(lp1);
		oftenSelectorFl.addView(oftenSelectItem);

		allSelectItem = new ChannelItem(liveVideoActivity);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(CHANNEL_ITEM_WIDTH, CHANNEL_ITEM_HEIGHT);
		allSelectItem.setX(ITEM_SELECTOR_X);
		allSelectItem.setY(ITEM_SELECTOR_Y);
		allSelectItem.setLayoutParams(lp2);
		allSelectorFl.addView(allSelectItem);

		startHideChannelEPGTimer();
		// Wheels are wired before initData fills currChannelList; this works because the
		// all-channels adapter reads the field each time it is asked for a count or item.
		initWheelViewList();
		channelRootContainer.setAlpha(1);
		channelRootContainer.setVisibility(View.VISIBLE);
		View frmChannelBg = getActivity().findViewById(R.id.fl_livevideo_channel_list_container);
		initData(frmChannelBg);
		// A negative index from ChannelHelper, such as -1 when nothing is playing, is clamped to 0
		// so the wheel starts on the first channel.
		int currPlayIndex = ChannelHelper.getInstance().getCurrIndex();
		if (currPlayIndex < 0) {
			currPlayIndex = 0;
		}
		// This runs after initWheelViewList above and may rebuild the wheels again at the playing
		// channel when the index changed or a reload is pending.
		enterChannelList(currPlayIndex);
		FragmentUtil.showContainer(getActivity().getWindow().getDecorView(),
				R.id.fl_livevideo_channel_list_container);
		showChannelListComponents();
		return rootView;
	}

	/**
	 * Flips focus between the two lists: the front view plays front_to_back at once, and the back
	 * view plays back_to_front after a 200 ms delay. Focus changes when the hide half ends, and
	 * isSwitching clears when the show half ends.
	 */
	private void switchChannelAnimation(View frontView, View backView ,ViewGroup frontViewGroup, ViewGroup backViewGroup ) {
		AnimatorSet showSet = (AnimatorSet) AnimatorInflater.loadAnimator(liveVideoActivity, R.animator.back_to_front);
		showSet.setStartDelay(ANIMATION_DURATION);
		showSet.setTarget(backView);
		showSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				isSwitching = false;
			}
		});
		showSet.start();
		AnimatorSet hideSet = (AnimatorSet) AnimatorInflater.loadAnimator(liveVideoActivity, R.animator.front_to_back);
		hideSet.setTarget(frontView);
		hideSet.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation) {
				isSwitching = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The overlay for the newly focused wheel is rebuilt from that wheel's current
				// item; an empty target list leaves the overlay untouched.
				isAllFocus = !isAllFocus;
				if (isAllFocus && currChannelList.size() > 0) {
					allSelectorFl.bringToFront();
					setAllParams(allChannellistView.getCurrentItem(), allSelectItem);
					allSelectItem.setVisibility(View.VISIBLE);
					allSelectItem.focus(true);
				} else if(!isAllFocus && oftenChannelList.size() >0 ) {
					oftenSelectorFl.bringToFront();
					HyChannel hyChannel = oftenChannelList.get(oftenChannellistView.getCurrentItem());
					LogUtil.debug(TAG, "onAnimationEnd currOftenChannel = " + hyChannel);
					setOftenParams(oftenChannellistView.getCurrentItem(), oftenSelectItem);
					oftenSelectItem.setVisibility(View.VISIBLE);
					oftenSelectItem.focus(true);
				}
			}
		});
		hideSet.start();
	}

	/**
	 * Initializes wheel view
	 */
	private void initWheel(WheelView view, int curIndex, AbstractWheelAdapter adapter, int maxItems, boolean isCycle) {
		// Listeners are added on each call, so every rebuild through initWheelViewList adds one
		// more copy of each listener to the same wheel.
		view.setViewAdapter(adapter);
		view.setCurrentItem(curIndex);
		view.setVisibleItems(maxItems);
		view.setCyclic(isCycle);
		view.addChangingListener(changedListener);
		view.addScrollingListener(scrolledListener);
		view.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Fills a ChannelItem from the often list: number as at least three digits (7 becomes "007",
	 * 1234 stays "1234"), short name, and the current programme title from DVB present/following
	 * info. A null info shows the no-programme string. An index past the list end updates only the
	 * programme text, so recycled items keep their old number and name.
	 */
	private void setOftenParams(int index, ChannelItem item) {
		if (index < oftenChannelList.size()) {
			HyChannel hc = oftenChannelList.get(index);
			String channelName = hc.channelNameSimple;
			int channelNumber = hc.channelNumber;
			LogUtil.debug(TAG, "channelNumber = " + channelNumber + " --- channelName = " + channelName);
			item.setNum(String.format("%03d", channelNumber));
			item.setName(channelName);
			PFInfo info = DVBAdapter.getInstance().getDVBPFInfo(hc.index, 0);
			if (info == null) {
				item.setNow(R.string.no_program_info);
			} else {
				item.setNow(info.program);
			}
		} else {
			item.setNow(R.string.no_program_info);
		}
	}

	/**
	 * Same fill as setOftenParams but read from currChannelList, for rows and the overlay of the
	 * all-channels wheel.
	 */
	private void setAllParams(int index, ChannelItem item) {
		if (index < currChannelList.size()) {
			HyChannel hc = currChannelList.get(index);
			String channelName = hc.channelNameSimple;
			int channelNumber = hc.channelNumber;
			LogUtil.debug(TAG, "channelNumber = " + channelNumber + " --- channelName = " + channelName);
			item.setNum(String.format("%03d", channelNumber));
			item.setName(channelName);
			PFInfo info = DVBAdapter.getInstance().getDVBPFInfo(hc.index, 0);
			if (info == null) {
				item.setNow(R.string.no_program_info);
			} else {
				item.setNow(info.program);
			}
		} else {
			item.setNow(R.string.no_program_info);
		}
	}

	/**
	 * Returns 1 when the key is consumed and 0 otherwise; only ACTION_DOWN events arriving while
	 * the background container is not GONE are handled, and any such key is consumed.
	 */
	public int onKeyDown(int keyCode, KeyEvent event) {
		int ret = 0;
		LogUtil.debug(TAG, event.toString());
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (frmChannelBackground.getVisibility() != View.GONE) {
				// Any handled key restarts the 10-second auto-hide countdown.
				startHideChannelEPGTimer();
				// While the slide-out is running every key is swallowed; a MENU press is
				// remembered so the menu opens once hiding completes.
				if (isHidingChannelEPG) {
					ret = 1;
					if( keyCode == KeyEvent.KEYCODE_MENU ){
						isMenuCommend = true;
					}
					return ret;
				}
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					hideChannelAndEPGList();
					ret = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (isAllFocus) {
						moveUpWheelView(allChannellistView, event, true);
						LogUtil.trace(TAG, "isAllFocus key up");
					} else {
						moveUpWheelView(oftenChannellistView, event, true);
					}
					ret = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (isAllFocus) {
						moveDownWheelView(allChannellistView, event, true);
						LogUtil.trace(TAG, "isAllFocus key down");
					} else {
						moveDownWheelView(oftenChannellistView, event, true);
					}
					ret = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// ENG and DOXTV builds consume DPAD_RIGHT without opening the EPG.
					if( Configs.APK_DID == Configs.DID.ENG || Configs.APK_DID == Configs.DID.DOXTV){
						ret = 1;
						break;
					}
					// Hides the overlays, focus frames and both containers and stops the auto-hide
					// timer before asking the activity to show the EPG for the focused channel.
					ivChannelFocus.setVisibility(View.GONE);
					ivOftenChannelFocus.setVisibility(View.GONE);
					oftenSelectItem.setVisibility(View.GONE);
					allSelectItem.setVisibility(View.GONE);
					cancelTimer();
					hideChannelList();
					llChannelListContainer.setVisibility(View.GONE);
					llOftenListConainer.setVisibility(View.GONE);
					showEPGList();
					ret = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// LEFT flips between the lists; from all to often it needs the
					// often_watch_channellist_enable preference, which defaults to false, so
					// without it LEFT does nothing in the all list.
					if(!isSwitching){
						if( !isAllFocus ){
							switchChannelAnimation(llOftenListConainer, llChannelListContainer, oftenChannelListAdapter.getItemsLayout(), allChannelListAdapter.getItemsLayout());
						} else {
							if(SPUtil.getBoolean("often_watch_channellist_enable", false)){
								llOftenListConainer.setVisibility(View.VISIBLE);
								switchChannelAnimation(llChannelListContainer, llOftenListConainer, allChannelListAdapter.getItemsLayout(), oftenChannelListAdapter.getItemsLayout());
							}
						}
					}
					ret = 1;
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					playChannelAndShowBanner();
					ret = 1;
					break;
				case KeyEvent.KEYCODE_MENU:
					// On this platform MENU is consumed without hiding the list or opening the
					// menu.
					if( PlatformUtil.isHaierEM() ){
						ret = 1;
						break;
					}
					isMenuCommend = true;
					hideChannelAndEPGList();
					ret = 1;
					break;
					
				default:
					ret = 1;
					break;
				}
			}
		}
		return ret;
	}

	public void initData(View frmChannelBg) {
		frmChannelBackground = frmChannelBg;
		// Takes the current channel list from ChannelHelper; the all-channels adapter reads this
		// field on demand.
		currChannelList = ChannelHelper.getInstance().getCurrList();
		bChannelNumChanged = false;
	}

	/**
	 * Starts the left-out slide on the background container and does the actual hiding when the
	 * animation ends; isHidingChannelEPG stays true until then so onKeyDown swallows keys.
	 */
	public void hideChannelAndEPGList() {
		isHidingChannelEPG = true;
		Animation anim = AnimationUtils.loadAnimation(liveVideoActivity, R.anim.common_left_out);
		frmChannelBackground.startAnimation(anim);
		anim.setAnimationListener(new AnimationListenerAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				hideChannelListAndEPGComponents();
			}
		});
	}

	public void hideChannelListAndEPGComponents() {
		//reset often view before hide
		if (!isAllFocus) {
			switchChannelAnimation(llOftenListConainer, llChannelListContainer, oftenChannelListAdapter.getItemsLayout(), allChannelListAdapter.getItemsLayout());
		}				
		
		LogUtil.trace(TAG, "@@@hideChannelListFragment aaa");
		FragmentUtil.hideChannelListFragment(liveVideoActivity);
		// A MENU press during or before the hide opens the menu right after the fragment is
		// hidden.
		if( isMenuCommend ){
			FragmentUtil.showMenu(liveVideoActivity, true);
			isMenuCommend = false;
		}
		isHidingChannelEPG = false;
		// Interrupts and forgets the query thread so the next initWheelViewList starts a fresh
		// query.
		if( oftenChannellistThread != null ){
			try {
				oftenChannellistThread.interrupt();
				oftenChannellistThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hideChannelList() {
		// Goes through a short-lived thread that posts the hide message to the handler; no delay
		// is applied for this type.
		new ChannelListHandlerThread(HIDE_CHANNEL_LIST).start();
	}

	public void enterChannelList(int channelIndex) {
		// Rebuilds only when the index changed or a reload flag is set, and only while
		// FragmentUtil reports the fragment as created; bNeedToReload stays set otherwise.
		if (currChannelIndex != channelIndex || bChannelNumChanged || bNeedToReload) {
			currChannelIndex = channelIndex;
			if (FragmentUtil.isChannelListCreated) {
				initWheelViewList();
				bNeedToReload = false;
			}
		}
	}

	public void setNeedToReloadList() {
		bNeedToReload = true;
	}

	/**
	 * Posts a show message and slides the root container in from the left, restoring the
	 * containers that DPAD_RIGHT set to GONE.
	 */
	private void showChannelListLeftIn() {
		new ChannelListHandlerThread(SHOW_CHANNEL_LIST).start();
		Animation anim = AnimationUtils.loadAnimation(liveVideoActivity, R.anim.common_left_in);
		channelRootContainer.startAnimation(anim);
		llChannelListContainer.setVisibility(View.VISIBLE);
		llOftenListConainer.setVisibility(View.VISIBLE);
		anim.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				llChannelListContainer.setVisibility(View.VISIBLE);
				llOftenListConainer.setVisibility(View.VISIBLE);
				llChannelListContainer.invalidate();
				llOftenListConainer.invalidate();
			}
		});
	}

	private void playChannelAndShowBanner() {
		new ChannelListHandlerThread(PLAY_CHANNEL_AND_SHOW_BANNER).start();
	}

	/**
	 * Restarts the auto-hide countdown, since opening the EPG cancelled it, then slides the
	 * channel list back in.
	 */
	public void hideEPGList() {
		startHideChannelEPGTimer();
		showChannelListLeftIn();
	}

	/**
	 * Uses the focused list's current item; with an empty focused list the EPG is asked for index
	 * "0" with an empty name.
	 */
	private void showEPGList() {
		String channelName = "";
		int index = 0;
		if (isAllFocus && currChannelList.size() > 0) {
			channelName = currChannelList.get(allChannellistView.getCurrentItem()).channelNameSimple;
			index = currChannelList.get(allChannellistView.getCurrentItem()).index;
		} else if (!isAllFocus && oftenChannelList.size() > 0) {
			channelName = oftenChannelList.get(oftenChannellistView.getCurrentItem()).channelNameSimple;
			index = oftenChannelList.get(oftenChannellistView.getCurrentItem()).index;
		}
		// The activity receives the channel's DVB index as a decimal string.
		liveVideoActivity.showEpg(index + "", channelName);
	}

	/**
	 * Computes the previous item, wrapping to the last when cyclic (item 0 of 20 goes to 19), and
	 * records it in currChannelIndex. Auto-repeat counts above 3, or a scroll still in progress,
	 * jump straight to it; otherwise it scrolls one row up over 200 ms so the scroll listener
	 * updates the overlay.
	 */
	private void moveUpWheelView(WheelView wheelView, KeyEvent keyEvent, boolean isCycle) {
		int curIndex = wheelView.getCurrentItem();
		if (wheelView.getViewAdapter() != null) {
			if (--curIndex < 0) {
				if (isCycle) {
					curIndex = wheelView.getViewAdapter().getItemsCount() - 1;
				} else {
					return;
				}
			}
			currChannelIndex = curIndex;
			repeatCount = keyEvent.getRepeatCount();
			LogUtil.trace(TAG, "repeatCount = " + repeatCount);
			if (keyEvent.getRepeatCount() > REPEAT_COUNT_THRESHOLD) {
				wheelView.setCurrentItem(curIndex, false);
			} else {
				if (!wheelView.isScrollFinished()) {
					LogUtil.trace(TAG, "isAllFocus moveUpWheelView key down isScrollFinished false");
					wheelView.setCurrentItem(curIndex, false);
				} else {
					wheelView.scroll(-1, ANIMATION_DURATION);
				}
			}
		}
	}

	/**
	 * Last key auto-repeat count; the scroll and change listeners read it to decide which of them
	 * updates the overlay.
	 */
	int repeatCount = 0;

	/**
	 * Mirror of moveUpWheelView for the next item: with 20 items, item 19 wraps to 0 when cyclic,
	 * and a non-cyclic wheel stops at the end.
	 */
	private void moveDownWheelView(WheelView wheelView, KeyEvent keyEvent, boolean isCycle) {
		if (wheelView.getViewAdapter() != null) {
			int curIndex = wheelView.getCurrentItem() + 1;
			if (curIndex >= wheelView.getViewAdapter().getItemsCount())
				if (isCycle) {
					curIndex = 0;
				} else
					return;
			currChannelIndex = curIndex;
			repeatCount = keyEvent.getRepeatCount();
			LogUtil.trace(TAG, "repeatCount = " + repeatCount);
			if (keyEvent.getRepeatCount() > REPEAT_COUNT_THRESHOLD) {
				LogUtil.trace(TAG, "isAllFocus moveDownWheelView key down setCurrentItem");
				wheelView.setCurrentItem(curIndex, false);
			} else {
				if (!wheelView.isScrollFinished()) {
					LogUtil.trace(TAG, "isAllFocus moveDownWheelView key down isScrollFinished false");
					wheelView.setCurrentItem(curIndex, false);
				} else {
					LogUtil.trace(TAG, "isAllFocus moveDownWheelView key down scroll");
					wheelView.scroll(1, ANIMATION_DURATION);
				}
			}
		}
	}

	/**
	 * Makes the background, both wheels, focus frames, overlays and root visible and redraws both
	 * wheels; also reached through SHOW_CHANNEL_LIST.
	 */
	public void showChannelListComponents() {
		LogUtil.trace(TAG, "smfang:showChannelListComponents");
		frmChannelBackground.setVisibility(View.VISIBLE);
		allChannellistView.invalidateWheel(true);
		allChannellistView.setVisibility(View.VISIBLE);
		ivChannelFocus.setVisibility(View.VISIBLE);
		oftenChannellistView.invalidateWheel(true);
		oftenChannellistView.setVisibility(View.VISIBLE);
		ivOftenChannelFocus.setVisibility(View.VISIBLE);
		oftenSelectItem.setVisibility(View.VISIBLE);
		allSelectItem.setVisibility(View.VISIBLE);
		channelRootContainer.setVisibility(View.VISIBLE);
		tvChannelListTitle.setText(R.string.all_channels);
		tvOftenListTitle.setText(R.string.often_channels);
	}

	/**
	 * Auto-repeat counts above this switch movement from animated one-row scrolls to direct jumps;
	 * changedListener handles those jumps and scrolledListener handles the slower presses.
	 */
	private static final int REPEAT_COUNT_THRESHOLD = 3;
	/**
	 * Message codes for the handler and ChannelListHandlerThread. The handler callback acts on 0,
	 * 1, 2, 3 and 6; other codes reach its default case. Types outside 0..5 given to the thread
	 * become 0.
	 */
	private static final int MSG_CHANNEL_EPG_LIST_TYPE_BEGIN = 0;
	private static final int HIDE_CHANNEL_AND_EPG_LIST = 0;
	private static final int HIDE_CHANNEL_LIST = 1;
	private static final int SHOW_CHANNEL_LIST = 2;
	private static final int PLAY_CHANNEL_AND_SHOW_BANNER = 3;
	private static final int HIDE_EPG_LIST = 4;
	private static final int SHOW_EPG_LIST = 5;
	private static final int MSG_CHANNEL_EPG_LIST_TYPE_END = 5;
	/**
	 * Kept outside the 0..5 thread range; it is posted directly by the query thread instead.
	 */
	private static final int QUERY_OFTEN_WATCH_CHANNEL_COMPLETE = 6;

	/**
	 * During animated scrolls the overlay is hidden and the wheel brought to the front so the
	 * moving rows show, then the overlay is refreshed from the new current item when scrolling
	 * stops. Both steps are skipped during fast repeats.
	 */
	private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (repeatCount > REPEAT_COUNT_THRESHOLD) {
				return;
			}

			if (wheel.getId() == R.id.often_channel_list_wheel) {
				oftenChannellistView.bringToFront();
				oftenSelectItem.setVisibility(View.GONE);
			} else if (wheel.getId() == R.id.all_channel_list_wheel) {
				LogUtil.trace(TAG, "isAllFocus onScrollingStarted");
				allChannellistView.bringToFront();
				allSelectItem.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			LogUtil.debug(TAG, "onScrollingFinished~~~");
			if (repeatCount > REPEAT_COUNT_THRESHOLD) {
				return;
			}

			if (wheel.getId() == R.id.often_channel_list_wheel) {
				if (oftenChannelList.size() > 0) {
					oftenSelectorFl.bringToFront();
					HyChannel hyChannel = oftenChannelList.get(oftenChannellistView.getCurrentItem());
					LogUtil.debug(TAG, "currOftenChannel = " + hyChannel);
					setOftenParams(oftenChannellistView.getCurrentItem(), oftenSelectItem);
					oftenSelectItem.setVisibility(View.VISIBLE);
					oftenSelectItem.focus(true);
				}

			} else if (wheel.getId() == R.id.all_channel_list_wheel) {
				LogUtil.trace(TAG, "isAllFocus onScrollingFinished ");
				if (currChannelList.size() > 0) {
					allSelectorFl.bringToFront();
					LogUtil.debug(TAG, "channelName = " + currChannelList.get(allChannellistView.getCurrentItem()));
					setAllParams(allChannellistView.getCurrentItem(), allSelectItem);
					allSelectItem.setVisibility(View.VISIBLE);
					allSelectItem.focus(true);
				}
			}
		}
	};

	/**
	 * Fires on each item change but acts only when the repeat count is above the threshold, that
	 * is for direct jumps with no scroll animation, refreshing the overlay of the changed wheel.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (repeatCount <= REPEAT_COUNT_THRESHOLD) {
				return;
			}

			if (wheel.getId() == R.id.all_channel_list_wheel && currChannelList.size() > 0) {
				LogUtil.trace(TAG, "isAllFocus OnWheelChangedListener");
				allSelectorFl.bringToFront();
				LogUtil.debug(TAG, "channelName = " + currChannelList.get(newValue));
				setAllParams(newValue, allSelectItem);
				allSelectItem.setVisibility(View.VISIBLE);
				allSelectItem.focus(true);
			} else if (wheel.getId() == R.id.often_channel_list_wheel && oftenChannelList.size() > 0) {
				oftenSelectorFl.bringToFront();
				HyChannel hyChannel = oftenChannelList.get(oftenChannellistView.getCurrentItem());
				LogUtil.debug(TAG, "curOftenChannel = " + hyChannel);
				setOftenParams(oftenChannellistView.getCurrentItem(), oftenSelectItem);
				oftenSelectItem.setVisibility(View.VISIBLE);
				oftenSelectItem.focus(true);
			}
		}
	};

	private Handler mChannelHandler;
	/**
	 * Set by MENU presses so the menu opens after the picker hides; cleared once the menu is
	 * shown.
	 */
	private boolean isMenuCommend = false; 

	/**
	 * Does the view work for messages posted from timer, query and helper threads, on the looper
	 * that mChannelHandler was built with.
	 */
	private class ChannelListHandlerCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CHANNEL_AND_EPG_LIST:
				hideChannelListAndEPGComponents();
				break;
			case HIDE_CHANNEL_LIST:
				allChannellistView.setVisibility(View.GONE);
				ivChannelFocus.setVisibility(View.GONE);
				oftenChannellistView.setVisibility(View.GONE);
				ivOftenChannelFocus.setVisibility(View.GONE);
				oftenSelectItem.setVisibility(View.GONE);
				allSelectItem.setVisibility(View.GONE);
				break;
			case SHOW_CHANNEL_LIST:
				showChannelListComponents();
				break;
			// In all-list mode the wheel position is compared with ChannelHelper's current index;
			// in often mode the channels' index fields are compared. A channel is opened only when
			// it differs from the one playing, and in both cases the banner is shown and the
			// picker slides out.
			case PLAY_CHANNEL_AND_SHOW_BANNER:
				if (isAllFocus) {
					int currItemIdx = allChannellistView.getCurrentItem();
					int currIndex = ChannelHelper.getInstance().getCurrIndex();
					if (currIndex != currItemIdx) {
						HyChannel channel = ChannelHelper.getInstance().getChannelByIndex(currItemIdx);
						adapter.openChannel(channel);
					}
				} else {
					if (oftenChannelList.size() > 0) {
						int currItemIdx = oftenChannellistView.getCurrentItem();
						HyChannel hyChannel = oftenChannelList.get(currItemIdx);
						LogUtil.debug(TAG, "currOftenChannel = " + hyChannel);
						HyChannel currChannel = ChannelHelper.getInstance().getCurrChannel();
						if (currChannel.index != hyChannel.index) {
							adapter.openChannel(hyChannel);
						}
					}
				}
				liveVideoActivity.showBanner();
				hideChannelAndEPGList();
				break;
			case QUERY_OFTEN_WATCH_CHANNEL_COMPLETE:
				if( oftenChannelListAdapter == null ){
					oftenChannelListAdapter = new OftenListAdapter(liveVideoActivity); 
				}
				// An empty often list leaves the overlay blank and hides its logo, since no row
				// exists to mirror.
				if( oftenChannelList.size() == 0 ){
					oftenSelectItem.setName("");
					oftenSelectItem.setNum("");
					oftenSelectItem.setNow("");
					oftenSelectItem.setIvOftenLogoVisible(false);
				}
				// Tells the wheel that the often data changed so it re-reads the count and items.
				oftenChannelListAdapter.resetData();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * One-shot thread whose only job is to post a message of its type to mChannelHandler, with a
	 * per-type delay of 0, 100 or 200 ms.
	 */
	private class ChannelListHandlerThread extends Thread {
		private int handleType;

		public ChannelListHandlerThread(int handleType) {
			setName("ChannelEPGHandlerThread");
			// Types outside 0..5 fall back to HIDE_CHANNEL_AND_EPG_LIST.
			if (handleType >= MSG_CHANNEL_EPG_LIST_TYPE_BEGIN && handleType <= MSG_CHANNEL_EPG_LIST_TYPE_END) {
				this.handleType = handleType;
			} else {
				this.handleType = HIDE_CHANNEL_AND_EPG_LIST;
			}
		}

		@Override
		public void run() {
			switch (handleType) {
			case HIDE_CHANNEL_AND_EPG_LIST:
				sendMsgDelayed(HIDE_CHANNEL_AND_EPG_LIST, 200);
				break;
			case HIDE_CHANNEL_LIST:
				sendMsg(HIDE_CHANNEL_LIST, SHOW_EPG_LIST);
				break;
			case SHOW_CHANNEL_LIST:
				sendMsgDelayed(SHOW_CHANNEL_LIST, 0);
				break;
			case PLAY_CHANNEL_AND_SHOW_BANNER:
				sendMsgDelayed(PLAY_CHANNEL_AND_SHOW_BANNER, 200);
				break;
			case HIDE_EPG_LIST:
				sendMsgDelayed(HIDE_EPG_LIST, 100);
				break;
			case SHOW_EPG_LIST:
				sendMsgDelayed(SHOW_EPG_LIST, 100);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaces any pending task with a new one that fires after 10000 ms, marks the picker as
	 * hiding and posts the hide-all message; called on every handled key so the countdown measures
	 * idle time.
	 */
	public void startHideChannelEPGTimer() {
		cancelTimer();
		hideChannelEPGTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Set from the timer thread before the message is handled, so onKeyDown starts
				// swallowing keys at once.
				isHidingChannelEPG = true;
				sendMsg(HIDE_CHANNEL_AND_EPG_LIST, 0);
			}
		};
		hideChannelEPGTimer.schedule(hideChannelEPGTimerTask, CHANNEL_LIST_SHOW_TIMEOUT);
	}

	/**
	 * Cancels only the pending task; the Timer thread stays usable for the next schedule.
	 */
	private void cancelTimer() {
		if (hideChannelEPGTimer != null && hideChannelEPGTimerTask != null) {
			hideChannelEPGTimerTask.cancel();
			hideChannelEPGTimerTask = null;
		}
	}

	/**
	 * Both send helpers take messages from the handler's pool; sendMsg posts without delay and
	 * stores arg1.
	 */
	private void sendMsgDelayed(int what, long delayMillis) {
		final Message msg = mChannelHandler.obtainMessage(what);
		mChannelHandler.sendMessageDelayed(msg, delayMillis);
	}

	private void sendMsg(int what, int arg1) {
		final Message msg = mChannelHandler.obtainMessage(what);
		msg.arg1 = arg1;
		mChannelHandler.sendMessage(msg);
	}

	/**
	 * Wheel adapter over oftenChannelList; the count is read from the live field, so replacing the
	 * list and calling resetData is enough to refresh the wheel.
	 */
	private class OftenListAdapter extends AbstractWheelAdapter {
		private Context context;
		private ViewGroup itemsLayout;

		public OftenListAdapter(Context context) {
			this.context = context;
		}
		
		/**
		 * Returns the parent last passed to getItem, or null before any item was built.
		 */
		public ViewGroup getItemsLayout(){
			return this.itemsLayout;
		}

		@Override
		public int getItemsCount() {
			return oftenChannelList.size();
		}

		public void resetData() {
			notifyDataChangedEvent();
		}

		/**
		 * Reuses a cached ChannelItem when given one; for an index past the list end it returns
		 * null. The row that is the wheel's current item is also copied into the overlay.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ChannelItem item = null;
			if (index < oftenChannelList.size()) {
				if (cachedView != null) {
					item = (ChannelItem) cachedView;
				} else {
					item = new ChannelItem(context);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CHANNEL_ITEM_WIDTH, CHANNEL_ITEM_HEIGHT);
				item.setLayoutParams(lp);
				setOftenParams(index, item);
				itemsLayout = parent;
				item.setSelfIndex(index);
				boolean isChecked = (index == oftenChannellistView.getCurrentItem());
				if (isChecked) {
					oftenSelectItem.focus(true);
					setOftenParams(index, oftenSelectItem);
					oftenSelectItem.bringToFront();
				}
			}
			return item;
		}
	}

	/**
	 * The adapter of wheel view
	 */
	private class ChannelListAdapter extends AbstractWheelAdapter {

		private Context context;
		private ViewGroup itemsLayout;

		public ChannelListAdapter(Context context) {
			this.context = context;
		}
		
		public ViewGroup getItemsLayout(){
			return this.itemsLayout;
		}

		@Override
		public int getItemsCount() {

			return currChannelList != null ? currChannelList.size() : 0;
		}

		public void resetData() {
			notifyDataChangedEvent();
		}

		/**
		 * Unlike the often adapter it always returns an item, relying on setAllParams to leave
		 * name and number unchanged for an out-of-range index.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ChannelItem item = null;
			if (cachedView != null) {
				item = (ChannelItem) cachedView;
			} else {
				item = new ChannelItem(context);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CHANNEL_ITEM_WIDTH, CHANNEL_ITEM_HEIGHT);
			item.setLayoutParams(lp);
			setAllParams(index, item);
			itemsLayout = parent;
			item.setSelfIndex(index);
			// Keeps the overlay in step with the focused row whenever the wheel rebuilds that row.
			boolean isChecked = (index == allChannellistView.getCurrentItem());
			if (isChecked) {
				allSelectItem.focus(true);
				setAllParams(index, allSelectItem);
				allSelectItem.bringToFront();
			}
			return item;
		}
	}
}
