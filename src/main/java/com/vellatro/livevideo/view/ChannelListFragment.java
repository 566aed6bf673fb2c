/*
 * Drives a TV overlay with a seven-row, wraparound channel list and a per-channel program guide
 * panel, all controlled by key events that the hosting LiveVideoActivity forwards to onKeyDown.
 * Key handlers change focus state and then start a short ChannelEPGHandlerThread, which sleeps to
 * pace an animation and posts numbered messages to ChannelEPGHandler. That handler makes every
 * view change on the thread that created it in onCreate. initData must run before enterChannelList
 * or any key, since the background view and channel names are read without null checks. A single
 * Timer hides the whole overlay 10 s after the last key, and the flags isChannelMoving and
 * isEPGMoving make further moves be ignored while a step animation runs.
 */
package com.vellatro.livevideo.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.MovieInfoActivity;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.net.GetEPGList;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.PFInfo;
import com.vellatro.livevideo.tools.StrUtil;
import com.vellatro.livevideo.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelListFragment extends Fragment
{
	/**
	 * Sizes below are unscaled units, multiplied by Common.density wherever they become layout
	 * pixels; a channel row is 100 tall, so seven rows starting at 20 span 20 to 720.
	 */
	private static final int CHANNEL_ITEM_WIDTH_DPI = 600;
	private static final int CHANNEL_ITME_HEIGHT_DPI = 100;
	private static final int CHANNEL_TOP_MARGIN_BASE = 20;
	private static final int EPG_WIDTH_DPI = 590;
	private static final int EPG_HEIGHT_DPI = 600;
	private static final int EPG_TOP_MARGIN_DPI = 30;
	private static final int EPG_BOTTOM_MARGIN_DPI = 50;
	private static final int EPG_ITEM_WIDTH_DPI = 600;
	private static final int EPG_ITEM_HEIGHT_DPI = 75;

	/**
	 * Seven rows are visible, with the focused channel always in the middle row, index 3; one move
	 * runs MOVE_ANIMATION_STEPS steps of MOVE_HEIGHT_PER_STEP each, 5 × 20 = 100, exactly one
	 * channel row.
	 */
	private static final int PROGRAM_NUM_PER_SCREEN = 7;
	private static final int MOVE_HEIGHT_PER_STEP = 20;
	private static final int MOVE_ANIMATION_STEPS = 5;

	/**
	 * Used both as animator duration and as the sleep before hide, play and guide-hide messages,
	 * so those messages arrive as the 200 ms animations end; a channel step sleeps a fifth of it,
	 * 40 ms.
	 */
	private static final int ANIMATION_DURATION = 200;
	private static final int CHANEL_LIST_SHOW_TIMEOUT = 10 * 1000;
	private static final int EPG_LIST_SHOW_TIMEOUT = 10 * 1000;

	/**
	 * Key repeats at or above this count are treated as a held key: the move jumps straight to its
	 * final step instead of animating.
	 */
	private static final int REPEAT_COUNT_THRESHOLD = 3;

	// Handle Message Types
	private static final int HANDLE_CHANNEL_EPG_LIST_TYPE_BEGIN = 0;
	private static final int HIDE_CHANNEL_AND_EPG_LIST = 0;
	private static final int HIDE_CHANNEL_LIST = 1;
	private static final int SHOW_CHANNEL_LIST = 2;
	private static final int MOVE_UP_CHANNEL_LIST = 3;
	private static final int MOVE_DOWN_CHANNEL_LIST = 4;
	private static final int PLAY_PROGRAM_AND_SHOW_BANNER = 5;
	private static final int HIDE_EPG_LIST = 6;
	private static final int SHOW_EPG_LIST = 7;
	private static final int MOVE_UP_EPG_LIST = 8;
	private static final int MOVE_DOWN_EPG_LIST = 9;
	private static final int HANDLE_CHANNEL_EPG_LIST_TYPE_END = 9;

	private FrameLayout flChannelListContainer;
	private FrameLayout flChannelList;
	private ImageView ivChannelFocus;
	private ImageView ivEPGArrow;
	private FrameLayout flEPGInfo;
	private LinearLayout llyEPGFocus;
	private TextView txtEPGDate;
	private ImageView ivEPGLeft;
	private ImageView ivEPGRight;
	private LinearLayout llyEPGRoot;
	private TextView txtNoEPGInfo;

	private boolean isEPGShowing = false;	// To distinguish Channel List & EPG List are showing
	private boolean isHidingChannelEPG = false;	// Distinguishes channel list & EPG is hiding-ing or not
	/**
	 * True from the start of a channel move until its last step; moveUpChannelList and
	 * moveDownChannelList ignore keys while it is set, which keeps channelItemList at seven or
	 * eight entries.
	 */
	private boolean isChannelMoving = false;

	/**
	 * One Timer serves the whole fragment; each key replaces hideChannelEPGTimerTask, so only the
	 * latest task can fire.
	 */
	private Timer hideChannelEPGTimer = new Timer();
	private TimerTask hideChannelEPGTimerTask = null;
	private ChannelEPGHandler mChannelHandler;

	/**
	 * Visible rows in top-to-bottom order: seven entries at rest and eight while a move animates,
	 * with the extra row at position 0 on up-moves and at position 7 on down-moves.
	 */
	private ArrayList<ChannelItem> channelItemList;

	private List<String> channelNameList;
	private View frmChannelBg;

	private Map<String,String> logoMap;	//logo
	private Map<String,PFInfo> mapAllPFInfo; //pf节目信息
	/**
	 * Row views for the shown day, with positions matching the sorted start-time keys of
	 * focusDateEpgInfo.
	 */
	private List<EPGItem> EPGViewList = new ArrayList<EPGItem>();
	/**
	 * allEPGInfo caches the parsed guide per channel name so a repeat visit skips the request;
	 * focusChannelAllEPGInfo holds the focused channel's days, with position 0 as the first day
	 * shown, and focusDateEpgInfo is the day on screen.
	 */
	private HashMap<String, List<HashMap<String, Object>>> allEPGInfo = new HashMap<String, List<HashMap<String, Object>>>();
	private List<HashMap<String, Object>> focusChannelAllEPGInfo = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> focusDateEpgInfo ;
	/**
	 * dayEpgMap maps a 1-based day number to its date label; dayEpgCount maps that label to the
	 * running total of programs through that day.
	 */
	private HashMap<Integer, String> dayEpgMap = new HashMap<Integer, String>();
	private HashMap<String, Integer> dayEpgCount = new HashMap<String, Integer>();
	/**
	 * focusEPGIndex is the selected guide row, scrollEPGMargin the settled vertical scroll of
	 * llyEPGRoot in pixels, focusEPGInDays the 0-based day shown and currentEPGIndex the row
	 * airing now on the first day.
	 */
	private int focusEPGIndex = 0;
	private int scrollEPGMargin = 0;
	private int focusEPGInDays = 0;
	private int currentEPGIndex = 0;
	private boolean isEPGMoving = false;

	/**
	 * Static, so the indexes outlive this fragment instance; both are 1-based positions in
	 * channelNameList.
	 */
	private static int curChannelIndex = 0;
	private static int focusChannelIndex = 1;

	LiveVideoActivity liveVideoActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes this fragment usable only inside LiveVideoActivity; playback, banner and
		// feedback calls go through this reference.
		liveVideoActivity=(LiveVideoActivity)activity;
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Re-arms auto-hide when the fragment starts again with the guide open.
		if (isEPGShowing)
		{
			startHideChannelEPGTimer();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mChannelHandler = new ChannelEPGHandler();
	}

	@Override
	public void onDestroy()
	{
		// Cancels the task, the Timer and every queued message so no hide or move message reaches
		// views after destruction; a cancelled Timer cannot schedule again, so no key may be
		// handled afterward.
		cancelTimer();
		hideChannelEPGTimer.cancel();
		mChannelHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_channellist, container,
				false);

		flChannelListContainer = (FrameLayout) v.findViewById(R.id.fl_channellist_container);
		flChannelList = (FrameLayout) v.findViewById(R.id.fl_channellist);
		ivChannelFocus = (ImageView) v.findViewById(R.id.iv_channel_item_select);
		ivEPGArrow = (ImageView) v.findViewById(R.id.iv_epg_arrow);

		flEPGInfo = (FrameLayout) v.findViewById(R.id.fl_epg_info);
		llyEPGFocus = (LinearLayout) v.findViewById(R.id.lly_epg_focus);
		txtEPGDate = (TextView) v.findViewById(R.id.txt_epg_date);
		ivEPGLeft = (ImageView) v.findViewById(R.id.iv_epg_left);
		ivEPGRight = (ImageView) v.findViewById(R.id.iv_epg_right);
		llyEPGRoot = (LinearLayout) v.findViewById(R.id.lly_epg_root);
		txtNoEPGInfo = (TextView) v.findViewById(R.id.txt_no_epg);

		return v;
	}


	public boolean isEPGListShowing() {
		return this.isEPGShowing;
	}

	/**
	 * Returns 1 when the key is consumed and 0 to let the activity handle it.
	 */
	public int onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d("KeyEvent",event.toString());
		// Only key-down (action 0) is handled, so each press acts once and held keys act through
		// their repeated down events.
		if (event.getAction() != 0) {
			return 0;
		}
		// With the overlay hidden, every key belongs to the activity.
		if (this.frmChannelBg.getVisibility() == View.GONE) {
			return 0;
		}
		// Any key while the overlay is visible restarts the 10 s auto-hide countdown, even one
		// that is then swallowed.
		this.startHideChannelEPGTimer();

		// During the hide animation keys are swallowed, so nothing rebuilds views that the pending
		// hide message is about to clear.
		if (isHidingChannelEPG) {
			return 1;
		}

		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				if (!this.isEPGShowing)
				{
					hideChannelAndEPGList();
				}
				else
				{
					showChannelList(focusChannelIndex);
					flChannelListContainer.setBackgroundResource(R.drawable.channellist_bg);
					hideEPGList();
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// In the list Enter tunes the focused channel; in the guide it opens the selected
				// program's details.
				if(!this.isEPGShowing){
					if(UserFeedback.useFeedback)this.liveVideoActivity.setAction(1);	//选择一个频道
					playProgramAndShowBanner();
				}
				else{
					this.enterFilmDetails(focusDateEpgInfo, focusEPGIndex);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (!this.isEPGShowing)
				{
					moveUpChannelList(event);
				}
				else
				{
					this.moveUpEPGList(event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!this.isEPGShowing)
				{
					moveDownChannelList(event);
				}
				else
				{
					this.moveDownEPGList(event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (this.isEPGShowing)
				{
					// Left on the first day leaves the guide; on a later day it steps back one
					// day.
					if (this.focusEPGInDays == 0)
					{
						showChannelList(focusChannelIndex);
						flChannelListContainer.setBackgroundResource(R.drawable.channellist_bg);
						hideEPGList();
					}
					else
					{
						this.ivEPGRight.setVisibility(View.VISIBLE);
						this.focusEPGInDays--;
						// Back on the first day, focus returns to the program airing now and is
						// scrolled to the fourth row: with currentEPGIndex 10 the scroll is (10 -
						// 3) × 75 = 525 units times density.
						if (focusEPGInDays == 0)
						{
							this.ivEPGLeft.setVisibility(View.GONE);
							if (focusEPGIndex < EPGViewList.size() && focusEPGIndex >= 0) {
								this.EPGViewList.get(focusEPGIndex).Disselect();
							}
							this.focusEPGIndex = this.currentEPGIndex;
							if (focusEPGIndex < EPGViewList.size() && focusEPGIndex >= 0) {
								this.EPGViewList.get(focusEPGIndex).select();
							}
							this.scrollEPGMargin = (int) ((this.focusEPGIndex - 3)
									* EPG_ITEM_HEIGHT_DPI * Common.density);
							this.llyEPGRoot.scrollTo(0, scrollEPGMargin);
						}
						else
						{
							// Any other day starts with row 3 focused and no scroll.
							this.ivEPGLeft.setVisibility(View.VISIBLE);
							if (focusEPGIndex < EPGViewList.size() && focusEPGIndex >= 0) {
								this.EPGViewList.get(focusEPGIndex).Disselect();
							}
							this.focusEPGIndex = 3;
							if (focusEPGIndex < EPGViewList.size() && focusEPGIndex >= 0) {
								this.EPGViewList.get(focusEPGIndex).select();
							}
							this.scrollEPGMargin = 0;
							this.llyEPGRoot.scrollTo(0, scrollEPGMargin);
						}
						// changeDateEPGInfo reads focusEPGIndex to grey out earlier rows on the
						// first day, so the index must be set before this call.
						changeDateEPGInfo();
					}
				}
				else
				{
					hideChannelAndEPGList();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!this.isEPGShowing)
				{
					// Right in the list hides the channel rows and opens the guide for the focused
					// channel.
					this.ivChannelFocus.setVisibility(View.GONE);
					this.ivEPGArrow.setVisibility(View.GONE);
					hideChannelList();
					flChannelListContainer.setBackgroundResource(R.drawable.epg_bg);
					showEPGList();
				}
				else
				{
					// Right in the guide advances one day while one remains; the right arrow hides
					// on the last day, e.g. at focusEPGInDays 6 when there are 7 days.
					if (focusEPGInDays < this.focusChannelAllEPGInfo.size() - 1)
					{
						this.ivEPGLeft.setVisibility(View.VISIBLE);
						this.focusEPGInDays++;
						// Here the day rows are rebuilt first, so the focus reset below applies to
						// the new rows.
						changeDateEPGInfo();

						if (focusEPGIndex < EPGViewList.size() && focusEPGIndex >= 0) {
							this.EPGViewList.get(focusEPGIndex).Disselect();
						}
						this.focusEPGIndex = 3;
						this.scrollEPGMargin = 0;
						this.llyEPGRoot.scrollTo(0, 0);
						if (focusEPGIndex < EPGViewList.size()) {
							this.EPGViewList.get(focusEPGIndex).select();
						}
						if (this.focusEPGInDays == this.focusChannelAllEPGInfo.size() - 1)
						{
							this.ivEPGRight.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				return 0;
		}
		return 1;
	}

	/**
	 * Must be called before the list is shown; the lists and maps are kept by reference, not
	 * copied.
	 */
	public void initData(View frmChannelBg,
						 List<String> channelNameList,
						 Map<String,PFInfo> mapAllPFInfo,
						 Map<String,String> logoMap)
	{
		this.logoMap=logoMap;
		this.channelNameList = channelNameList;
		this.frmChannelBg = frmChannelBg;
		this.mapAllPFInfo=mapAllPFInfo;
	}

	/**
	 * Sets isHidingChannelEPG at once so onKeyDown swallows keys; the thread waits 200 ms for the
	 * slide-out animation, and then the hide message hides the views and resets the flag.
	 */
	public void hideChannelAndEPGList()
	{
		isHidingChannelEPG = true;
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.common_left_out);
		frmChannelBg.startAnimation(anim);
		new ChannelEPGHandlerThread(HIDE_CHANNEL_AND_EPG_LIST, false).start();
	}

	/**
	 * Collapses the rows in one message with arg1 = MOVE_ANIMATION_STEPS.
	 */
	public void hideChannelList()
	{
		new ChannelEPGHandlerThread(HIDE_CHANNEL_LIST, false).start();
	}

	/**
	 * channelIndex is 1-based, matching initChannelList.
	 */
	public void enterChannelList(int channelIndex)
	{
		curChannelIndex = channelIndex;
		showChannelList(curChannelIndex);
	}

	/**
	 * Rebuilds all seven rows around the given channel, turns guide mode off and restarts the
	 * auto-hide timer with the channel-list timeout.
	 */
	private void showChannelList(int focusChannelIndex)
	{
		this.focusChannelIndex = focusChannelIndex;
		this.isEPGShowing = false;
		initChannelList();
		new ChannelEPGHandlerThread(SHOW_CHANNEL_LIST, false).start();
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.common_left_in);
		flChannelListContainer.startAnimation(anim);
		startHideChannelEPGTimer();
	}

	/**
	 以focusChannelIndex（从1开始）为中心，从channelNameList中取7个频道创建Item，首尾循环
	 */
	private void initChannelList()
	{
		// With no channel names nothing is built and channelItemList keeps its previous value,
		// possibly null.
		if (channelNameList.size() > 0)
		{
			flChannelList.removeAllViews();
			if (channelItemList != null)
			{
				channelItemList.clear();
			}
			channelItemList = new ArrayList<ChannelItem>();
			ChannelItem cl;
			for (int i = 0; i < PROGRAM_NUM_PER_SCREEN; i++)
			{
				int topMarginDpi = CHANNEL_TOP_MARGIN_BASE + i * CHANNEL_ITME_HEIGHT_DPI;
				// Wraps into 1..size: with 5 channels and focus 1 the rows get channels 3, 4, 5,
				// 1, 2, 3, 4, so when there are fewer channels than rows, names repeat.
				int index = focusChannelIndex - 3 + i;
				while (index <= 0)
				{
					index += channelNameList.size();
				}
				while (index > channelNameList.size())
				{
					index -= channelNameList.size();
				}
				cl = createChannelItemByIndex(index, topMarginDpi);
				channelItemList.add(cl);
				flChannelList.addView(cl);
				// The middle row, index 3, is the focused channel.
				if (i == 3)
				{
					cl.select();
				}
				else
				{
					cl.Disselect();
				}
			}
		}
	}

	/**
	 * Adds the channel above the top row at -100 so the handler can slide all eight rows down one
	 * row; the worker thread then moves focusChannelIndex up one, with wraparound.
	 */
	private void moveUpChannelList(KeyEvent keyEvent)
	{
		Common.Logd("zhaoqt","moveUpChannelList getRepeatCount ="+keyEvent.getRepeatCount());
		boolean isLongKey = false;
		int topMarginDpi = -CHANNEL_ITME_HEIGHT_DPI;
		// focus - 4 is the channel just above the top row; it can only fall below 1, so only that
		// side wraps, e.g. focus 2 with 50 channels gives -2 + 50 = 48.
		int topIndex = focusChannelIndex - (PROGRAM_NUM_PER_SCREEN - 1) / 2 - 1;
		// A move already animating ignores the key, so rows never receive overlapping step
		// messages.
		if (!isChannelMoving && channelNameList.size() > 0)
		{
			isChannelMoving = true;
			if (keyEvent.getRepeatCount() >= REPEAT_COUNT_THRESHOLD)
			{
				isLongKey = true;
			}
			while (topIndex <= 0)
			{
				topIndex += channelNameList.size();
			}
			// Removes the row left off-screen by the previous move, so flChannelList holds seven
			// rows before the new one is added.
			delInvisibleItem();	//移除小于0 和 超出屏幕的Item
			ArrayList<ChannelItem> newChannelItemList = new ArrayList<ChannelItem>();	// 重置channelItemList
			ChannelItem newItem = createChannelItemByIndex(topIndex, topMarginDpi);	//在-100处创建一个新Item
			newItem.Disselect();
			newChannelItemList.add(newItem);
			// Assumes exactly seven rows at rest; the finished previous move already dropped its
			// eighth entry from the list.
			for (int i = 0; i < PROGRAM_NUM_PER_SCREEN; i++) {
				channelItemList.get(i).clearFocus();	//移除各Item的焦点
				newChannelItemList.add(channelItemList.get(i));	//将原List（0-6）移至新的List（1-7）
			}
			channelItemList.clear();
			channelItemList = newChannelItemList;	// 替换原List（0-6）为新List（1-7）
			flChannelList.addView(newItem);		//显示在Layout上
			new ChannelEPGHandlerThread(MOVE_UP_CHANNEL_LIST, isLongKey).start();	//启动新线程，纵向移动效果，step=5
		}
	}

	// 下移channelItemList，新建Item在720处
	private void moveDownChannelList(KeyEvent keyEvent)
	{
		Common.Logd("zhaoqt","moveDownChannelList getRepeatCount ="+keyEvent.getRepeatCount());
		boolean isLongKey = false;
		// 720 = 20 + 7 × 100, the slot just below the bottom row; after five steps it rises to
		// 620, the last visible slot.
		int topMarginDpi = CHANNEL_TOP_MARGIN_BASE + PROGRAM_NUM_PER_SCREEN * CHANNEL_ITME_HEIGHT_DPI;
		// focus + 4 is the channel just below the bottom row, and only the upper side wraps, e.g.
		// focus 49 of 50 gives 53 - 50 = 3.
		int topIndex = focusChannelIndex + (PROGRAM_NUM_PER_SCREEN - 1) / 2 + 1;
		if (!isChannelMoving && channelNameList.size() > 0)
		{
			isChannelMoving = true;
			if (keyEvent.getRepeatCount() >= 3)
			{
				isLongKey = true;
			}
			while (topIndex > channelNameList.size())
			{
				topIndex -= channelNameList.size();
			}
			delInvisibleItem();	//移除小于0 和 超出屏幕的Item
			ChannelItem cl = createChannelItemByIndex(topIndex, topMarginDpi);	//在720创建一个新Item
			cl.Disselect();
			// Appended at position 7, so the handler moves rows 0 to 7 up together and drops row 0
			// at the end.
			channelItemList.add(cl);
			flChannelList.addView(cl);	//显示在Layout上
			new ChannelEPGHandlerThread(MOVE_DOWN_CHANNEL_LIST, isLongKey).start();	//启动新线程，纵向移动效果，step=5
		}
	}

	/**
	 *
	 * @param index		频道序号，从1开始
	 * @param topMarginDpi 顶部边距（dpi）
	 * @return 新建的频道Item
     */
	private ChannelItem createChannelItemByIndex(int index, int topMarginDpi)
	{
		// index is 1-based, so 1 maps to the first name; the number label is zero-padded to three
		// digits, e.g. 7 shows as 007.
		Context context = getActivity();
		String channelName = channelNameList.get(index - 1);
		ChannelItem cl = new ChannelItem(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (CHANNEL_ITEM_WIDTH_DPI * Common.density), (int) (CHANNEL_ITME_HEIGHT_DPI * Common.density));
		lp.topMargin = (int) (topMarginDpi * Common.density);
		cl.setLayoutParams(lp);
		// Logo and current program are looked up by channel name; an empty name or a missing or
		// empty PF entry gives the no-program text, and with no PF map the current-program line is
		// left unset.
		if(logoMap != null) cl.setLogo(logoMap.get(channelName), channelName);
		else cl.setLogo(null, channelName);
		cl.setNum(String.format("%03d", index));
		if(mapAllPFInfo != null){
			if(StrUtil.isNullOrEmpty(channelName))cl.setNow(R.string.no_program_info);
			else {
				PFInfo pfItem = mapAllPFInfo.get(channelName);
				if (pfItem == null || StrUtil.isNullOrEmpty(pfItem.program)) cl.setNow(R.string.no_program_info);
				else cl.setNow(pfItem.program);
			}
		}
		return cl;
	}

	/**
	 * Children whose top margin is negative or at or past 7 rows × 100 × density are off-screen
	 * leftovers of earlier moves: an up-move leaves its old bottom row at 720, a down-move its old
	 * top row at -80.
	 */
	private void delInvisibleItem() //移除小于0 和 超出屏幕的Item
	{
		List<Integer> deleteIndex = new ArrayList<Integer> ();
		for (int i = 0; i < flChannelList.getChildCount(); i++)
		{
			ChannelItem cl = (ChannelItem) flChannelList.getChildAt(i);
			int topMargin = ((FrameLayout.LayoutParams) cl.getLayoutParams()).topMargin;
			if (topMargin < 0 || (topMargin >= (int)(CHANNEL_ITME_HEIGHT_DPI * Common.density) * PROGRAM_NUM_PER_SCREEN ))
			{
				deleteIndex.add(i);
			}
		}
		Common.Logd("zhaoqt","delInvisibleItem deleteIndex.size = " + deleteIndex.size());
		Common.Logd("zhaoqt","delInvisibleItem flChannelList.getChildCount() = " + flChannelList.getChildCount());
		// Indexes are collected first and checked against the child count again, because each
		// removal shifts later children down one position.
		for (int j = 0; j < deleteIndex.size(); j++)
		{
			int index = deleteIndex.get(j);
			if (index < flChannelList.getChildCount())
			{
				ChannelItem cl = (ChannelItem) flChannelList.getChildAt(index);
			    if(cl != null){
					flChannelList.removeViewAt(index);
				}
			}
		}
	}

	/**
	 * Clears the day data now; the worker message removes the rows after the 200 ms shrink
	 * animation.
	 */
	private void hideEPGList()
	{
		isEPGShowing = false;
		if (focusChannelAllEPGInfo != null)
			focusChannelAllEPGInfo.clear();
		txtEPGDate.setVisibility(View.GONE);
		ivEPGLeft.setVisibility(View.GONE);
		ivEPGRight.setVisibility(View.GONE);
		setEPGHideAnim(flEPGInfo);
		new ChannelEPGHandlerThread(HIDE_EPG_LIST, false).start();
	}

	/**
	 * The worker thread loads the guide data off the main thread and then posts SHOW_EPG_LIST; the
	 * panel's width animation begins after a 200 ms start delay.
	 */
	private void showEPGList()
	{
		isEPGShowing = true;
		txtEPGDate.setVisibility(View.VISIBLE);
		new ChannelEPGHandlerThread(SHOW_EPG_LIST, false).start();
		setEPGShowAnim(flEPGInfo);
		flEPGInfo.setVisibility(View.VISIBLE);

	}

	private void moveUpEPGList(KeyEvent event)
	{
		// Focus moves at once and the scroll animation then follows by one row, so the focused row
		// keeps its screen position while the list scrolls under it. Moves are ignored at the
		// first row or while a scroll runs.
		if (focusEPGIndex > 0 && EPGViewList != null
				&& EPGViewList.size() > focusEPGIndex)
		{
			boolean isLongKey = false;
			if (event.getRepeatCount() >= REPEAT_COUNT_THRESHOLD)
			{
				isLongKey = true;
			}
			if (!this.isEPGMoving)
			{
				this.isEPGMoving = true;
				this.EPGViewList.get(focusEPGIndex).Disselect();
				this.focusEPGIndex--;
				this.EPGViewList.get(focusEPGIndex).select();
				new ChannelEPGHandlerThread(MOVE_UP_EPG_LIST, isLongKey).start();
			}
		}
	}

	private void moveDownEPGList(KeyEvent event)
	{
		// Ignored at the last row, when focus is negative, and while a scroll is animating.
		if (focusEPGIndex < EPGViewList.size() - 1 && focusEPGIndex >= 0)
		{
			boolean isLongKey = false;
			if (event.getRepeatCount() >= REPEAT_COUNT_THRESHOLD)
			{
				isLongKey = true;
			}
			if (!this.isEPGMoving)
			{
				this.isEPGMoving = true;
				this.EPGViewList.get(focusEPGIndex).Disselect();
				this.focusEPGIndex++;
				this.EPGViewList.get(focusEPGIndex).select();
				new ChannelEPGHandlerThread(MOVE_DOWN_EPG_LIST, isLongKey).start();
			}
		}
	}

	/**
	 * Rebuilds the rows for day focusEPGInDays; dayEpgMap is keyed from 1, hence the +1 for the
	 * date label.
	 */
	private void changeDateEPGInfo()
	{
		String[] time = null;
		int size = 0;
		this.focusDateEpgInfo = this.focusChannelAllEPGInfo.get(this.focusEPGInDays);
		if (this.focusDateEpgInfo != null)
		{
			time = getEpgTVTime(this.focusDateEpgInfo);
			size = time.length;
		}

		this.txtEPGDate.setText(""
				+ this.dayEpgMap.get(this.focusEPGInDays + 1));
		this.EPGViewList.clear();
		this.llyEPGRoot.removeAllViews();
		EPGItem el;
		if (this.focusDateEpgInfo != null && size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				el = new EPGItem(getActivity());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						(int) (EPG_ITEM_WIDTH_DPI * Common.density),
						(int) (EPG_ITEM_HEIGHT_DPI * Common.density));
				el.setLayoutParams(lp);
				// Time keys have at least four digits, the first four being hours and minutes, so
				// a key beginning 0930 shows as 09:30.
				el.setTime(time[i].substring(0, 2) + ":"
						+ time[i].substring(2, 4));
				el.setName(""
						+ this.focusDateEpgInfo.get(time[i]));
				// Only on the first day are rows before focusEPGIndex marked as already aired.
				if (this.focusEPGInDays == 0 && i < this.focusEPGIndex)
				{
					el.setPass();
				}
				// Per-program metadata sits under "<key>" plus the row position in sorted time
				// order; a non-empty "ty" value selects setIsOtt for the row.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) this.focusDateEpgInfo
						.get("<key>" + i);
				if(map != null && map.get("ty")!=null && !map.get("ty").equals("")) // 判断是否为ott
				{
					el.setIsOtt();
				}else el.setIsNotOtt();
				this.EPGViewList.add(el);
				this.llyEPGRoot.addView(el);
			}
		}
	}

	/**
	 * The listener rebuilds the layout params every frame with the animated width, a fixed 600
	 * height and 30/50 margins; the set starts after a 200 ms delay.
	 */
	private void setEPGShowAnim(final View view)
	{
		ObjectAnimator oa3 = ObjectAnimator.ofInt(view, "w", 0, (int) (EPG_WIDTH_DPI * Common.density));
		oa3.setDuration(ANIMATION_DURATION);
		oa3.setInterpolator(new DecelerateInterpolator());
		oa3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				Integer value = (Integer) animation.getAnimatedValue();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(value,(int) (EPG_HEIGHT_DPI * Common.density));
				lp.topMargin = (int) (EPG_TOP_MARGIN_DPI * Common.density);
				lp.bottomMargin = (int) (EPG_BOTTOM_MARGIN_DPI * Common.density);
				view.setLayoutParams(lp);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.setStartDelay(ANIMATION_DURATION);
		set.playTogether(oa3);
		set.start();
	}

	/**
	 * Mirror of setEPGShowAnim without the start delay, shrinking the width from 590 scaled units
	 * to 0.
	 */
	private void setEPGHideAnim(final View view)
	{
		ObjectAnimator oa3 = ObjectAnimator.ofInt(view, "w",(int) (EPG_WIDTH_DPI * Common.density), 0);
		oa3.setDuration(ANIMATION_DURATION);
		oa3.setInterpolator(new DecelerateInterpolator());
		oa3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				Integer value = (Integer) animation.getAnimatedValue();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(value, (int) (EPG_HEIGHT_DPI * Common.density));
				lp.topMargin = (int) (EPG_TOP_MARGIN_DPI * Common.density);
				lp.bottomMargin = (int) (EPG_BOTTOM_MARGIN_DPI * Common.density);
				view.setLayoutParams(lp);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.playTogether(oa3);
		set.start();
	}

	/**
	 * Returns the DVB clock as HHMMSS with seconds zero: 14:05 gives "1405", then 1405 × 100 =
	 * 140500, which compares numerically with the guide's time keys.
	 */
	private long getCurrentTime()
	{
		Time t = ((LiveVideoActivity) getActivity()).getDVBTime();
		String strTime = String.format("%02d%02d", t.hour, t.minute);
		Long time = Long.parseLong(strTime);
		return (time == null) ? 0 : time.longValue() * 100L;
	}

	/**
	 * Finds the program airing at time among the sorted time keys and returns its name, the next
	 * name, its row position as a string and its start key. Example: keys 080000, 093000, 120000
	 * with time 100000 give row "1"; a time past the last key picks the last row, and a time
	 * before the first key or a null map gives the defaults with row "0".
	 */
	private String[] getTVprogram(int index, long time,
			HashMap<String, Object> epgInfo)
	{
		String[] program = new String[4];
		if (epgInfo != null)
		{
			Set<String> keySet = epgInfo.keySet();
			String[] keys = new String[keySet.size()];
			// Sized on the expectation that half the keys are times and half are "<key>" metadata
			// entries, the "d" date entry having been removed.
			String[] name = new String[keySet.size() / 2];
			List<String> str = new ArrayList<String>();
			keySet.toArray(keys);
			for (int i = 0; i < keys.length; i++)
			{
				if (keys[i].indexOf("<key>") == -1)
				{
					str.add(keys[i]);
				}
			}
			str.toArray(name);
			String temp = null;
			// Numeric exchange sort, so start times are ordered by value rather than as strings.
			for (int i = 0; i < name.length; i++)
			{
				for (int j = i + 1; j < name.length; j++)
				{
					if (Integer.parseInt(name[i]) > Integer.parseInt(name[j]))
					{
						temp = name[i];
						name[i] = name[j];
						name[j] = temp;
					}
				}
			}
			for (int i = 0; i < name.length; i++)
			{
				if (time >= Long.parseLong(name[i]) && i + 1 < name.length
						&& time < Long.parseLong(name[i + 1]))
				{
					program[0] = (String) epgInfo.get(name[i]);
					program[1] = (String) epgInfo.get(name[i + 1]);
					program[2] = "" + i;
					program[3] = name[i];
					break;
				}
				else if (time >= Long.parseLong(name[i]) && i + 1 >= name.length)
				{
					program[0] = (String) epgInfo.get(name[i]);
					program[1] = "第二天節目";
					program[2] = "" + i;
					program[3] = name[i];
				}
			}
		}
		if (program[0] == null)
		{
			program[0] = "前一天節目";
			program[1] = "无";
			program[2] = "0";
			program[3] = "00:00";
		}
		return program;
	}

	/**
	 * Same key filtering and numeric sort as getTVprogram, returning only the ordered start-time
	 * keys.
	 */
	private String[] getEpgTVTime(HashMap<String, Object> epgInfo)
	{
		Set<String> keySet = epgInfo.keySet();
		String[] keys = new String[keySet.size()];
		String[] name = new String[keySet.size() / 2];
		List<String> str = new ArrayList<String>();
		keySet.toArray(keys);
		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i].indexOf("<key>") == -1)
			{
				str.add(keys[i]);
			}
		}
		str.toArray(name);
		String temp = null;
		for (int i = 0; i < name.length; i++)
		{
			for (int j = i + 1; j < name.length; j++)
			{
				if (Integer.parseInt(name[i]) > Integer.parseInt(name[j]))
				{
					temp = name[i];
					name[i] = name[j];
					name[j] = temp;
				}
			}
		}
		return name;
	}

	/**
	 * Requests the guide for one channel with the device auth and day list 0 to 6, and needs more
	 * than one parsed entry: entry 0 is skipped and entry 1 becomes the first day shown. Runs on
	 * ChannelEPGHandlerThread, so the request stays off the main thread. Without auth nothing is
	 * requested and focusDateEpgInfo stays null, which leads to the no-guide text.
	 */
	private void initEPGInfo(String channelName)
	{
		if (!StrUtil.isNullOrEmpty(channelName))
		{
			String apikStr = null;
			if (focusDateEpgInfo != null)
			{
				focusDateEpgInfo = null;
			}
			HashMap<String, String> argvIChannelInfo = new HashMap<String, String>();
			apikStr = Utils.getDeviceAuth(getActivity());
			if(!StrUtil.isNullOrEmpty(apikStr))
			{
				argvIChannelInfo.put("apik", apikStr);
				argvIChannelInfo.put("cn", channelName);
				argvIChannelInfo.put("str", "0,1,2,3,4,5,6");
				List<HashMap<String, Object>> lst = GetEPGList.parse(WebServiceManage
						.get(argvIChannelInfo, 13));
				if (lst != null && lst.size() > 1)
				{
					allEPGInfo.put(channelName, lst);
					focusDateEpgInfo = lst.get(1);
					if (focusDateEpgInfo != null)
					{
						// Each day's "d" entry is moved into dayEpgMap and then removed, so only
						// time and metadata keys remain for sorting.
						dayEpgMap.put(1, (String) focusDateEpgInfo.get("d"));
						// size / 2 is taken with "d" still present: 2n + 1 entries give n programs
						// by integer division.
						dayEpgCount.put((String) focusDateEpgInfo.get("d"),
								focusDateEpgInfo.size() / 2);
						focusDateEpgInfo.remove("d");
						focusChannelAllEPGInfo.add(focusDateEpgInfo);
					}
					for (int i = 2; i < lst.size(); i++)
					{
						dayEpgMap.put(i, (String) lst.get(i).get("d"));
						int count = 0;
						// Running total: if days 1 and 2 hold 10 and 8 programs, day 2's label
						// maps to 18.
						for (int j = 1; j <= i; j++)
						{
							count += (lst.get(j).size() / 2);
						}
						dayEpgCount.put((String) lst.get(i).get("d"), count);
						lst.get(i).remove("d");
						focusChannelAllEPGInfo.add(lst.get(i));
					}
				}
			}
		}
	}

	/**
	 * Replaces any pending task so only the newest countdown can fire; the task runs on the Timer
	 * thread, so it only sets the flag and posts the hide message for the handler thread.
	 */
	private void startHideChannelEPGTimer()
	{
		if (hideChannelEPGTimer != null && hideChannelEPGTimerTask != null)
			hideChannelEPGTimerTask.cancel();

		hideChannelEPGTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				isHidingChannelEPG = true;
				sendMsg(HIDE_CHANNEL_AND_EPG_LIST);
			}
		};

		// Both timeouts are 10 s, so the branch changes nothing unless the constants differ.
		if (isEPGShowing)
		{
			hideChannelEPGTimer.schedule(hideChannelEPGTimerTask,
					EPG_LIST_SHOW_TIMEOUT);
		}
		else
			hideChannelEPGTimer.schedule(hideChannelEPGTimerTask,
					CHANEL_LIST_SHOW_TIMEOUT);
	}

	/**
	 * The play message comes 200 ms after the hide starts, once the slide-out has ended;
	 * playProgramByIndex receives the 0-based index.
	 */
	private void playProgramAndShowBanner()
	{
		hideChannelAndEPGList();
		new ChannelEPGHandlerThread(PLAY_PROGRAM_AND_SHOW_BANNER, false).start();
	}

	/**
	 * Cancels only the pending task; the Timer itself stays usable for later schedules.
	 */
	private void cancelTimer()
	{
		if (hideChannelEPGTimer != null
				&& hideChannelEPGTimerTask != null)
		{
			hideChannelEPGTimerTask.cancel();
			hideChannelEPGTimerTask = null;
		}
	}

	/**
	 * One thread per action; its sleeps pace the animation and its messages reach the handler in
	 * posting order. It also updates focusChannelIndex and loads guide data, so those writes
	 * happen off the main thread.
	 */
	private class ChannelEPGHandlerThread extends Thread
	{
		private int handleType;
		private boolean isLongKey = false;

		public ChannelEPGHandlerThread(int handleType, boolean isLongKey)
		{
			this.isLongKey = isLongKey;
			if (handleType >= HANDLE_CHANNEL_EPG_LIST_TYPE_BEGIN && handleType <= HANDLE_CHANNEL_EPG_LIST_TYPE_END)
			{
				this.handleType = handleType;
			} else
			{
				this.handleType = HANDLE_CHANNEL_EPG_LIST_TYPE_BEGIN;
			}
		}

		@Override
		public void run()
		{
			switch (handleType)
			{
			case HIDE_CHANNEL_AND_EPG_LIST:
				try
				{
					Thread.sleep(ANIMATION_DURATION);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				sendMsg(HIDE_CHANNEL_AND_EPG_LIST);
				break;
			case HIDE_CHANNEL_LIST:
				sendMsg(HIDE_CHANNEL_LIST, MOVE_ANIMATION_STEPS);
				break;
			case SHOW_CHANNEL_LIST:
				sendMsg(SHOW_CHANNEL_LIST);
				break;
			case MOVE_UP_CHANNEL_LIST:
				// Focus moves before any step message is posted, so focusChannelIndex already
				// names the new channel while the rows slide; it wraps from 1 to the last channel.
				focusChannelIndex--;		//更新当前频道指针
				if (focusChannelIndex <= 0)
				{
					focusChannelIndex = channelNameList.size();
				}

				// A held key posts only the final step, 5, so the rows jump a whole row at once.
				if (isLongKey)
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					sendMsg(MOVE_UP_CHANNEL_LIST, MOVE_ANIMATION_STEPS);
				}
				else
				{
					// Normal press: five messages 40 ms apart with arg1 1 to 5, a 20-unit shift
					// each.
					for (int i = 1; i <= MOVE_ANIMATION_STEPS; i++)
					{
						try
						{
							Thread.sleep(ANIMATION_DURATION / 5);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						sendMsg(MOVE_UP_CHANNEL_LIST, i);
					}
				}
				break;
			case MOVE_DOWN_CHANNEL_LIST:
				focusChannelIndex++;
				if (focusChannelIndex > channelNameList.size())
				{
					focusChannelIndex = 1;
				}
				if (isLongKey)
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					sendMsg(MOVE_DOWN_CHANNEL_LIST, MOVE_ANIMATION_STEPS);
				}
				else
				{
					for (int i = 1; i <= MOVE_ANIMATION_STEPS; i++)
					{
						try
						{
							Thread.sleep(ANIMATION_DURATION / 5);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						sendMsg(MOVE_DOWN_CHANNEL_LIST, i);
					}
				}
				break;

			case PLAY_PROGRAM_AND_SHOW_BANNER:
				try
				{
					Thread.sleep(ANIMATION_DURATION);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				sendMsg(PLAY_PROGRAM_AND_SHOW_BANNER);
				break;
			case HIDE_EPG_LIST:
				try
				{
					Thread.sleep(ANIMATION_DURATION);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				sendMsg(HIDE_EPG_LIST);
				break;
			case SHOW_EPG_LIST:
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Reset before loading; the SHOW_EPG_LIST message then sets focus to the program
				// airing now.
				focusEPGIndex = 0;
				String channelName = channelNameList.get(focusChannelIndex - 1);
				// Cached channels rebuild focusChannelAllEPGInfo from entry 1 onward, matching
				// initEPGInfo, whose "d" keys were already removed on the first load.
				if (allEPGInfo.get(channelName) == null)
				{
					initEPGInfo(channelName);
				}
				else
				{
					for (int i = 0; i < allEPGInfo.get(channelName).size(); i++)
					{
						if (i == 0)
						{
							focusDateEpgInfo = (HashMap<String, Object>) allEPGInfo.get(channelName).get(1);
						}
						else
						{
							focusChannelAllEPGInfo.add(allEPGInfo.get(channelName).get(i));
						}
					}
					// Offline, cached data is not shown and the panel shows the
					// no-guide-and-disconnected text.
					if (!Common.gNetworkOk)
					{
						focusDateEpgInfo = null;
					}
				}
				sendMsg(SHOW_EPG_LIST);
				break;
			case MOVE_UP_EPG_LIST:
			case MOVE_DOWN_EPG_LIST:
				// Guide steps run faster than channel steps: 10 ms apart, or a single final step
				// after 40 ms for a held key.
				if (isLongKey)
				{
					try
					{
						Thread.sleep(40);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					sendMsg(handleType, MOVE_ANIMATION_STEPS);
				}
				else
				{
					for (int i = 1; i <= MOVE_ANIMATION_STEPS; i++)
					{
						try
						{
							Thread.sleep(10);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						sendMsg(handleType, i);
					}
				}
				break;
			}
		}
	}

	/**
	 * Created in onCreate, so its messages run on that thread's Looper and can touch views;
	 * onDestroy removes anything still queued.
	 */
	@SuppressLint("HandlerLeak")
	private class ChannelEPGHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int arg1 = msg.arg1;
			switch (msg.what)
			{
			// Full reset: clears the guide rows and scroll, hides every overlay view and clears
			// both mode flags, which re-enables key handling.
			case HIDE_CHANNEL_AND_EPG_LIST:
				if (focusChannelAllEPGInfo != null)
					focusChannelAllEPGInfo.clear();
				llyEPGRoot.removeAllViews();
				if (EPGViewList != null) {
					EPGViewList.clear();
				}
				scrollEPGMargin = 0;
				llyEPGRoot.scrollTo(0, 0);

				ivChannelFocus.setVisibility(View.GONE);
				ivEPGArrow.setVisibility(View.GONE);
				flEPGInfo.setVisibility(View.GONE);
				llyEPGFocus.setVisibility(View.GONE);
				frmChannelBg.setVisibility(View.GONE);
				flChannelListContainer.setVisibility(View.GONE);
				isEPGShowing = false;
				isHidingChannelEPG = false;
				break;
			case HIDE_CHANNEL_LIST:
				// Sent once with arg1 = 5, so each row's margin is 20 + 100i - 100i = 20: all
				// seven rows stack at the top, the other rows fade to alpha 0 and the middle row
				// keeps its alpha.
				for (int i = 0; i < PROGRAM_NUM_PER_SCREEN; i++)
				{
					ChannelItem cl = channelItemList.get(i);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cl.getLayoutParams();
					lp.topMargin = (int) ((CHANNEL_TOP_MARGIN_BASE + i
							* CHANNEL_ITME_HEIGHT_DPI - arg1 * MOVE_HEIGHT_PER_STEP
							* i) * Common.density);
					cl.setLayoutParams(lp);
					cl.setGONE();
					float alpha = 1 - (float) (arg1) / MOVE_ANIMATION_STEPS;
					if (i != 3)
					{
						cl.setAlpha(alpha);
					}
				}
				break;
			case SHOW_CHANNEL_LIST:
				frmChannelBg.setVisibility(View.VISIBLE);
				ivEPGArrow.setVisibility(View.VISIBLE);
				ivChannelFocus.setVisibility(View.VISIBLE);
				flChannelListContainer.setVisibility(View.VISIBLE);
				break;
			case MOVE_UP_CHANNEL_LIST:	//手动切台-修改纵坐标
				// Eight rows: row i moves to 20 - 100 + 100i + 20·arg1 units, so at arg1 = 5 the
				// new row 0 reaches 20 and the old bottom row, now 7, reaches 720, off-screen. The
				// new top row fades in while the leaving bottom row fades out.
				for (int i = 0; i < PROGRAM_NUM_PER_SCREEN + 1; i++)
				{
					FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams)channelItemList.get(i).getLayoutParams();
					lp.topMargin = (int) ((CHANNEL_TOP_MARGIN_BASE - 100
							+ i * CHANNEL_ITME_HEIGHT_DPI + arg1
							* MOVE_HEIGHT_PER_STEP) * Common.density);
					channelItemList.get(i).setLayoutParams(lp);
					if (i == PROGRAM_NUM_PER_SCREEN)
					{
						float alpha = 1 - (float) (arg1) / MOVE_ANIMATION_STEPS;
						channelItemList.get(i).setAlpha(alpha);
					}
					else if (i == 0)
					{
						float alpha = (float) (arg1) / MOVE_ANIMATION_STEPS;
						channelItemList.get(i).setAlpha(alpha);
					}
				}
				// At the first step the old middle row, now at position 4, loses its highlight.
				if (arg1 == 1)
				{
					channelItemList.get(PROGRAM_NUM_PER_SCREEN / 2
							+ 1).Disselect();
				}
				// Last step: the off-screen row leaves the list, its view being removed by the
				// next delInvisibleItem, and the new middle row is selected; clearing
				// isChannelMoving allows the next move.
				if (arg1 == MOVE_ANIMATION_STEPS)
				{
					isChannelMoving = false;
					channelItemList.remove(PROGRAM_NUM_PER_SCREEN);
					channelItemList.get(PROGRAM_NUM_PER_SCREEN / 2
							+ 1).Disselect();
					channelItemList.get(PROGRAM_NUM_PER_SCREEN / 2).select();
				}
				break;
			case MOVE_DOWN_CHANNEL_LIST:
				// Row i moves to 20 + 100i - 20·arg1 units; at arg1 = 5 old row 0 sits at -80 and
				// the new row 7 at 620.
				for (int i = 0; i < PROGRAM_NUM_PER_SCREEN + 1; i++)
				{
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) channelItemList.get(i).getLayoutParams();
					lp.topMargin = (int)((CHANNEL_TOP_MARGIN_BASE + i
							* CHANNEL_ITME_HEIGHT_DPI - arg1
							* MOVE_HEIGHT_PER_STEP)* Common.density);
					channelItemList.get(i).setLayoutParams(lp);
					if (i == PROGRAM_NUM_PER_SCREEN)
					{
						float alpha = (float) (arg1) / MOVE_ANIMATION_STEPS;
						channelItemList.get(i).setAlpha(alpha);
					}
					else if (i == 0)
					{
						float alpha = 1 - (float) (arg1) / MOVE_ANIMATION_STEPS;
						channelItemList.get(i).setAlpha(alpha);
					}
				}
				if (arg1 == 1)
				{
					channelItemList.get(PROGRAM_NUM_PER_SCREEN / 2).Disselect();
				}
				// Last step: row 0 leaves the list, row 2 (the old middle) is unselected and row 3
				// is selected.
				if (arg1 == MOVE_ANIMATION_STEPS)
				{
					isChannelMoving = false;
					channelItemList.remove(0);
					channelItemList.get((PROGRAM_NUM_PER_SCREEN - 1) / 2 - 1).Disselect();
					channelItemList.get((PROGRAM_NUM_PER_SCREEN - 1) / 2).select();
				}
				break;
			case PLAY_PROGRAM_AND_SHOW_BANNER:
				liveVideoActivity.playProgramByIndex(focusChannelIndex - 1);
				liveVideoActivity.showBanner();
				break;
			case HIDE_EPG_LIST:
				txtNoEPGInfo.setVisibility(View.GONE);
				llyEPGRoot.removeAllViews();
				if (EPGViewList != null) {
					EPGViewList.clear();
				}
				scrollEPGMargin = 0;
				llyEPGRoot.scrollTo(0, 0);
				ivChannelFocus.setVisibility(View.VISIBLE);
				ivEPGArrow.setVisibility(View.VISIBLE);
				flEPGInfo.setVisibility(View.GONE);
				llyEPGFocus.setVisibility(View.GONE);
				break;
			case SHOW_EPG_LIST:
				// Builds one row per start time, selects the program airing now and greys out
				// earlier rows.
				if (focusDateEpgInfo != null)
				{
					txtNoEPGInfo.setVisibility(View.GONE);
					ivEPGLeft.setVisibility(View.GONE);
					ivEPGRight.setVisibility(View.VISIBLE);
					txtEPGDate.setText("" + dayEpgMap.get(1));
					String[] time = getEpgTVTime(focusDateEpgInfo);
					EPGItem el;
					int i;
					for (i = 0; i < time.length; i++)
					{
						el = new EPGItem(getActivity());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (EPG_ITEM_WIDTH_DPI * Common.density),
								(int) (EPG_ITEM_HEIGHT_DPI * Common.density));
						el.setLayoutParams(lp);
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) focusDateEpgInfo.get("<key>" + i);
						if (map != null && map.get("ty") != null && !map.get("ty").equals(""))
						{
							el.setIsOtt();
						}
						el.setTime(time[i].substring(0, 2) + ":" + time[i].substring(2, 4));
						el.setName("" + focusDateEpgInfo.get(time[i]));
						EPGViewList.add(el);
						llyEPGRoot.addView(el);
					}
					long currentTime = getCurrentTime();
					// Row position from getTVprogram, e.g. "4" when the fifth program is on air.
					focusEPGIndex = Integer.parseInt(getTVprogram(focusChannelIndex, currentTime, focusDateEpgInfo)[2]);
					if (EPGViewList != null && EPGViewList.size() > focusEPGIndex && focusEPGIndex >= 0)
					{
						EPGViewList.get(focusEPGIndex).select();
						llyEPGFocus.setVisibility(View.VISIBLE);
					}
					for (i = 0; i < focusEPGIndex; i++)
					{
						EPGViewList.get(i).setPass();
					}
					// Scrolls so the focused row is the fourth visible one, e.g. focus 5 gives (5
					// - 3) × 75 = 150 units; scrollBy is relative, so this depends on the earlier
					// hide message having reset the scroll to 0.
					scrollEPGMargin = (int) ((focusEPGIndex - 3)
							* EPG_ITEM_HEIGHT_DPI * Common.density);
					llyEPGRoot.scrollBy(0, scrollEPGMargin);
					// Remembered so that Left back to the first day can restore focus to the
					// current program.
					currentEPGIndex = focusEPGIndex;
					focusEPGInDays = 0;
				}
				else
				{
					if (Common.gNetworkOk)
						txtNoEPGInfo.setText(R.string.no_epg_info);
					else
						txtNoEPGInfo.setText(R.string.no_epg_info_and_disconnect);
					txtNoEPGInfo.setVisibility(View.VISIBLE);
					ivEPGLeft.setVisibility(View.GONE);
					ivEPGRight.setVisibility(View.GONE);
				}
				break;
			case MOVE_UP_EPG_LIST:
				int oldEGPMargin = scrollEPGMargin;
				// Each step scrolls from the settled scrollEPGMargin by arg1/5 of a row, so steps
				// are absolute, not cumulative; only step 5 commits the new margin and re-enables
				// moves.
				oldEGPMargin -= (int) (EPG_ITEM_HEIGHT_DPI * Common.density* (float) (msg.arg1) / MOVE_ANIMATION_STEPS);
				llyEPGRoot.scrollTo(0, oldEGPMargin);
				if (msg.arg1 == MOVE_ANIMATION_STEPS)
				{
					scrollEPGMargin = oldEGPMargin;
					isEPGMoving = false;
				}
				break;
			case MOVE_DOWN_EPG_LIST:
				oldEGPMargin = scrollEPGMargin;
				oldEGPMargin += (int) (EPG_ITEM_HEIGHT_DPI * Common.density * (float) (msg.arg1) / MOVE_ANIMATION_STEPS);
				llyEPGRoot.scrollTo(0, oldEGPMargin);
				if (msg.arg1 == MOVE_ANIMATION_STEPS)
				{
					scrollEPGMargin = oldEGPMargin;
					isEPGMoving = false;
				}
				break;
			}
		}
	}

	/**
	 * Opens details only when the row's metadata has a non-empty id without "S"; the auto-hide
	 * timer is cancelled whenever day data exists, even if nothing is opened. Live playback is
	 * stopped through ServiceStop before the details screen starts.
	 */
	private void enterFilmDetails(HashMap<String, Object> dateEpgInfo, int epgIndex)
	{
		Intent intentVod;
		if (dateEpgInfo != null)
		{
			HashMap<String, String> map = (HashMap<String, String>) dateEpgInfo.get("<key>"+ epgIndex);
			cancelTimer();
			if (map != null && map.get("id")!=null && !map.get("id").equals(""))
			{
				if( map.get("id").indexOf("S") != -1 ){
					// 过滤掉其他id
				}else {
					String movieName = EPGViewList.get(epgIndex).getName();
					String movieIdStr = map.get("id");
					liveVideoActivity.ServiceStop();
					intentVod = new Intent(getActivity(), MovieInfoActivity.class);
					intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentVod.putExtra("movieName", movieName);
					intentVod.putExtra("movieId", movieIdStr);
					// With feedback on, the source channel, program and selected id travel with
					// the intent.
					if (UserFeedback.useFeedback) {
						intentVod.putExtra("from", "epg");
						intentVod.putExtra("scnb", liveVideoActivity.getNowName());
						intentVod.putExtra("scpnb", liveVideoActivity.getNowPro());
						intentVod.putExtra("scna", channelNameList.get(focusChannelIndex - 1));
						intentVod.putExtra("scpna", movieIdStr);
					}
					startActivity(intentVod);
				}
			}
		}
	}

	/**
	 * Posts to ChannelEPGHandler from any thread; arg1 carries the animation step.
	 */
	private void sendMsg(int what, int arg1)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		mChannelHandler.sendMessage(msg);
	}

	/**
	 * Same as the two-argument form, with arg1 left at 0.
	 */
	private void sendMsg(int what)
	{
		Message msg = new Message();
		msg.what = what;
		mChannelHandler.sendMessage(msg);
	}
}
