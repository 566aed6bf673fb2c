package com.vellatro.livevideo.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.LiveApplication;
import com.vellatro.livevideo.LiveVideoActivity;
import com.vellatro.livevideo.MovieInfoActivity;
import com.vellatro.livevideo.MovieTopicActivity;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.db.DatabaseUtil;
import com.vellatro.livevideo.net.ISubmenuInfo;
import com.vellatro.livevideo.net.UserFeedback;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.AnimationTools;
import com.vellatro.livevideo.tools.ByValueComparator;
import com.vellatro.livevideo.tools.MenuSendMsgTools;
import com.vellatro.livevideo.tools.PFInfo;
import com.vellatro.livevideo.tools.StrUtil;
import com.vellatro.livevideo.tools.Utils;
import com.vellatro.livevideo.tools.VideoTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MenuFragmentHasNet extends Fragment {
	private String TAG = getClass().getSimpleName();
	/**
	 * Set by showMenuFragment and cleared by both hide methods, so a second hide call does
	 * nothing.
	 */
	private boolean gIsFragmentShown = false;

	/**
	 * Message codes handled by the handler built in onCreate; MSG_MOVE_UP and MSG_MOVE_DOWN both
	 * end in showSettingItem, after gSettingSelect has already been changed.
	 */
	private final int MSG_SETTING_FRAGMENT_GONE = 1,
			MSG_UPDATE_PLAY_HISTORY = 2, MSG_UPDATE_MY_STORE = 3,
			MSG_UPDATE_OFTEN_WATCH = 4, MSG_SCROLL_SUB_ITEM = 5,
			MSG_MOVE_UP = 6, MSG_MOVE_DOWN = 7, MSG_SUB_FOCUS_MOVE = 8,
			MSG_HIDE_SUB_ITEM_FOCUS = 9, MSG_SHOW_SUB_ITEM_FOCUS = 10,
			MSG_SCROLL_FRAGMENT = 11, MSG_SETTING_SUB_ITEM_SHOW = 12,
			MSG_CYCLE_TOP_TO_BOTTOM = 13, MSG_CYCLE_BOTTOM_TO_TOP = 14;

	/**
	 * Public so code outside the fragment can post it through getHandler() to reload the
	 * favourites row while that row is open.
	 */
	public static final int MSG_REFRESH_MY_STORE = 15;

	/**
	 * Every animation thread splits a move into 15 steps and sends the step number as msg.obj; the
	 * handler treats step 15 as the end of a move and selects the item only then.
	 */
	private final static int STEPS_OF_MOVE_ANIM = 15;

	/**
	 * Item i starts its slide at -310 * i px, so the third child (i = 2) starts 620 px to the
	 * left.
	 */
	public final float ITEM_START_ANIM_BASE = -310;
	/**
	 * All start offsets and the duration are 0, so the animations built from them finish at once.
	 */
	public final int ITEM_TRANS_ANIM_START_OFFSET_BASE = 0,
			ITEM_SCALE_ANIM_START_OFFSET_BASE = 0,
			ITEM_ALPHA_ANIM_START_OFFSET_BASE = 0, ITEM_SHOW_DURATION = 0;

	/**
	 * With 0, the sleeps before the focus frame is shown and before the menu is cleared take no
	 * time, and the row fade in settingSubItemHide has no duration.
	 */
	public static final int SUB_LAYOUT_ANIM_DURATION = 0;

	/**
	 * Size of the picture inside a video-on-demand tile, which is 240 wide; (240 - 74) / 2 = 83 is
	 * the side margin that centres it.
	 */
	public static final int VOD_HORIZ_SUB_FOCUS_HEIGHT = 70;
	public static final int VOD_HORIZ_SUB_FOCUS_WIDTH = 74;

	/**
	 * Row kind passed to settingSubItemShow and settingSubItemHide: vertical rows (history,
	 * favourites) open to 280 and close from 260, horizontal rows use 200.
	 */
	public final int TYPE_ITEM_VERTI = 1;
	public final int TYPE_ITEM_HORIZ = 2;

	// SETTING item index
	public final int SETTING_SYSTEM_SETTING = 1, SETTING_PLAY_HISTORT = 2,
			SETTING_MY_STORE = 3, SETTING_OFTEN_WATCH = 4,
			SETTING_VIDEO_DEMAND = 5, SETTING_START_DEFAULT = 4;

	// SUB_SYSTEM_SETTING item index
	public final int SUB_SYSTEM_SETTING_SEARCH = 0,
			SUB_SYSTEM_SETTING_SETTING = 1,
			SUB_SYSTEM_SETTING_ABOUT = 2 ,
			SUB_SYSTEM_SETTING_USER_MANUAL = 3;

	// SUB_VIDEO_DEMAND item index
	public final int SUB_VIDEO_DEMAND_MOVIE = 0, SUB_VIDEO_DEMAND_TV = 1,
			SUB_VIDEO_DEMAND_ARTS = 2, SUB_VIDEO_DEMAND_CARTOON = 3;

	/**
	 * Rows are 55 high and there are 5, so ALL_SETTING_HEIGHT is 275.
	 */
	public final int SETTING_ITEM_HEIGHT = 55, SETTING_ITEM_WIDTH = 215,
			SETTING_ITME_NUMBER = 5;

	public final int ALL_SETTING_HEIGHT = SETTING_ITEM_HEIGHT
			* SETTING_ITME_NUMBER;

	public final int ANIMATION_DISTANCE_FIX = SETTING_ITEM_HEIGHT;

	/**
	 * Focus column limits before a row starts scrolling: vertical rows stop the frame at column 5,
	 * horizontal ones at column 4, and the system-setting and demand limits are 3.
	 */
	public final int VERTI_SUB_ITEM_VISIBLE_NUM = 5,
			HORIZ_SUB_ITEM_VISIBLE_NUM = 4, HORIZ_SUB_ITEM_SYSTEM_SETTING = 3,
			HORIZ_SUB_ITEM_VIDEO_DEMAND = 3;

	/**
	 * Tiles and focus frame are the same size, so the horizontal frame's left margin is column *
	 * 240.
	 */
	public final int HORIZ_SUB_ITEM_HEIGHT = 170, HORIZ_SUB_TIEM_WIDTH = 240,
			HORIZ_SUB_FOCUS_HEIGHT = 170, HORIZ_SUB_FOCUS_WIDTH = 240;

	public final int VERTI_SUB_TIEM_HEIGHT = 230, VERTI_SUB_ITEM_WIDTH = 170,
			VERTI_SUB_FOCUS_HEIGHT = 265, VERTI_SUB_FOCUS_WIDTH = 208;

	/**
	 * One vertical step is 170 + 20 = 190, so the frame on column 3 sits at left margin 570.
	 */
	public final int VERTI_SUB_ITEM_SPACE = 20,
			VERTI_SUB_FOCUS_MOVE_STEP = VERTI_SUB_ITEM_WIDTH
					+ VERTI_SUB_ITEM_SPACE;

	/**
	 * Raw rows from query(3); only their names and scores survive into listOftenWatchSortName.
	 */
	private List<HashMap<String, String>> listOftenWatch = new ArrayList<HashMap<String, String>>();
	/**
	 * Entries of the video-on-demand row. Lists from the web service and from getCacheData start
	 * with a header map (version "v" or count "to") that initDemandMenu removes; the built-in list
	 * has no header. tempDemandList receives each fetch before it is accepted.
	 */
	private List<HashMap<String, String>> demandList = null;
	private List<HashMap<String, String>> tempDemandList = null;

	/**
	 * Channel names ordered by score; the worker thread replaces the whole list, and at most its
	 * first 30 become tiles.
	 */
	private List<String> listOftenWatchSortName = new ArrayList<String>();
	/**
	 * Selected row, 1 to 5; every key handler branches on it.
	 */
	private int gSettingSelect = SETTING_START_DEFAULT;

	/**
	 * A channel's score is plays * 20 + movie_time.
	 */
	private final int OFTEN_WATCH_FACTOR = 20;

	/**
	 * Position of the selected item in each row's full list; it keeps growing after the focus
	 * frame stops and the row scrolls.
	 */
	private int gMyStoreSubIndex = 0;
	private int gPlayHistorySubIndex = 0;
	private int gOftenWatchSubIndex = 0;
	private int gSystemSettingSubIndex = 0;
	private int gVideoDemandSubIndex = 0;

	/**
	 * Screen column of each row's focus frame; equals the sub index until the row scrolls, then
	 * lags behind it.
	 */
	private int gOftenWatchSubFocusIndex = 0;
	private int gPlayHistorySubFocusIndex = 0;
	private int gMyStoreSubFocusIndex = 0;
	private int gSystemSettingSubFocusIndex = 0;
	private int gVideoOnDemandSubFocusIndex = 0;

	/**
	 * All margins are in design pixels and pass through VideoTools.px2dip when applied. The first
	 * is the focus frame's left margin, the third the open row's horizontal scroll, the last
	 * llSettingFragment's vertical scroll (275 = row 4 in view). Animation threads read them as
	 * start values and the handler writes each step back.
	 */
	private int gSubFocusItemScrollMargin = 0;
	private int gVOD_SubItemScrollMargin = 32;
	private int gSubItemScrollMargin = 0;
	private int gSettingScrollMargin = 275;

	private LinearLayout llSettingHasInternet;
	private LinearLayout llPlayHistorySub;
	public LinearLayout llMyStoreSub;
	private LinearLayout llOftenWatchSub;
	private LinearLayout llSystemSettingSub;
	private LinearLayout llVideoOnDemandSub;

	private ImageView ivMyStoreSubFocus;
	private ImageView ivPlayHistorySubFocus;
	private ImageView ivOftenWatchSubFocus;
	private ImageView ivVideoDemandSubFocus;
	private ImageView ivSystemSettingSubFocus;

	private ImageView ivMyStore;
	private ImageView ivPlayHistory;
	private ImageView ivOftenWatchChannel;
	private ImageView ivVideoOnDemand;
	private ImageView ivSystemSetting;

	/**
	 * Supplied by initData, not inflated here; its vertical scroll decides which row is in view.
	 */
	private View llSettingFragment;
	private Map<Integer, Integer> mItemLoadThreads;

	private SettingFragmentThread gScrollSettingFragment;
	private SubItemMoveThread gScrollThread;
	private SubFocusMoveThread settingItemThread;

	private DatabaseUtil mDatabaseUtil = null;

	/**
	 * Rows from query(1) and query(2), each with movie_id, movie_image_url and movie_name. Each
	 * view list below mirrors the children of its sub layout, index for index, except for the
	 * placeholder tile, which is never added to a list.
	 */
	private List<HashMap<String, String>> listMyStore;
	private List<HashMap<String, String>> listPlayHistory;

	private List<MenuItemV> listMyStoreView = new ArrayList<MenuItemV>();
	private List<MenuItemV> listPlayHistoryView = new ArrayList<MenuItemV>();
	private List<MenuItemH> listOftenWatchView = new ArrayList<MenuItemH>();
	/**
	 * Built in onCreate on the main thread; worker threads change views only by posting to it.
	 */
	private Handler handler = null;

	/**
	 * Both keyed by channel name: now-playing info and logo URL, set by initData.
	 */
	Map<String, PFInfo> mapAllPFInfo;
	Map<String, String> logoMap;
	private LiveApplication liveApplication = null;

	List<String> channelNameList;
	Activity activity;
	SharedPreferences shar;
	MenuCallBacks menuFragmentCallBack;
	/**
	 * True once the entry animation has ended, false after clreanSetting or initData.
	 */
	boolean isSettinShow = false;
    /**
     * True while demandList's "p" values are local file paths (set by getCacheData), which makes
     * initDemandMenu decode files instead of loading URLs; onPreExecute resets it once the cached
     * row is built.
     */
    private boolean isVodCacheData = false;
	private Integer[] oftenWatchNum;

	/**
	 * The host must be a LiveVideoActivity that implements MenuCallBacks, or the casts throw;
	 * liveApplication is set here because onCreate reads the database from it.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = (LiveVideoActivity) activity;
		liveApplication = (LiveApplication) activity.getApplication();
		menuFragmentCallBack = (MenuCallBacks) activity;
		super.onAttach(activity);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Also used by storeAndHistorySelect, so the value must stay below the number of favourite
	 * tiles.
	 */
	public void setgMyStoreSubIndex(int gMyStoreSubIndex) {
		this.gMyStoreSubIndex = gMyStoreSubIndex;
	}

	public void setgMyStoreSubFocusIndex(int gMyStoreSubFocusIndex) {
		this.gMyStoreSubFocusIndex = gMyStoreSubFocusIndex;
	}

	InputStream imageInputStream = null;
	OutputStream imageOutputStream = null;
	int time;
	/**
	 * While true, onKeyDown swallows every key; set by stopKey(int) and cleared by StopKeyThread.
	 */
	public boolean stopKey = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabaseUtil = liveApplication.getDatabaseUtil();
		// The no-argument Handler attaches to the looper of the thread that runs onCreate, the
		// main thread, so every case below may touch views.
		handler = new Handler() {

			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SETTING_FRAGMENT_GONE:
					clreanSetting();
					break;
				case MSG_UPDATE_PLAY_HISTORY:
					handleUpdatePlayHistory();
					break;
				case MSG_UPDATE_MY_STORE:
					handleUpdateMyStore();
					break;
				case MSG_UPDATE_OFTEN_WATCH:
					handleUpdateOftenWatch();
					break;
				case MSG_SCROLL_SUB_ITEM:
					scrollSubItem(msg);
					break;
				case MSG_MOVE_DOWN:
				case MSG_MOVE_UP:
					showSettingItem();
					break;
				case MSG_SUB_FOCUS_MOVE:
					showSubFocusMove(msg);
					break;
				case MSG_HIDE_SUB_ITEM_FOCUS:
					hideSettingSubFocus(msg);
					break;
				case MSG_SHOW_SUB_ITEM_FOCUS:
					showSettingSubFocus(msg);
					break;
				case MSG_SCROLL_FRAGMENT:
					scrollFragment(msg);
					break;
				case MSG_SETTING_SUB_ITEM_SHOW:
					showSettingSubItem(msg);
					break;
				case MSG_CYCLE_TOP_TO_BOTTOM:
					showVideoDemand();
					break;
				case MSG_CYCLE_BOTTOM_TO_TOP:
					showSystemSetting();
					break;
				case MSG_REFRESH_MY_STORE:
					refreshMyStore();
					break;
				}
			}

		};
	}
	
	/**
	 * Acts only while the favourites row is open. hideMenuDirectly resets to row 4,
	 * showMenuFragment reloads all lists, and the Up handler scrolls from 275 to 275 - (5 - 4) *
	 * 55 = 220, leaving gSettingSelect at 3 with favourites open again.
	 */
	private void refreshMyStore() {
		if (gSettingSelect == SETTING_MY_STORE) {
			hideMenuDirectly();
			showMenuFragment();
			keyUpEventHandler();
		}
	}
	/**
	 * Returns null without a request when the device auth string is null or empty; otherwise it
	 * sends it as "apik" with an empty "tid" and request type 11 to WebServiceManage.get and
	 * returns the parsed list.
	 */
	private List<HashMap<String, String>> getVODSubMenuList(Activity activity) {
		String apikStr = Utils.getDeviceAuth(activity);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (StrUtil.isNullOrEmpty(apikStr)) {
			return null;
		}
		paramMap.put("apik", apikStr);
		paramMap.put("tid", "");
		return ISubmenuInfo.parse(WebServiceManage.get(paramMap, 11));

	}

	/**
	 * arg1 is the new vertical scroll in design pixels; it is saved first so the next
	 * SettingFragmentThread starts from it.
	 */
	protected void scrollFragment(Message msg) {
		gSettingScrollMargin = msg.arg1;
		((View) llSettingFragment).scrollTo(0,
				(int) VideoTools.px2dip(activity, gSettingScrollMargin));
	}

	/**
	 * arg1 is the new horizontal scroll and msg.obj the step number from SubItemMoveThread.
	 * History and favourites select the item at step 15, once the scroll has finished; the
	 * often-watched row selects in its move methods instead, and the system-setting row never
	 * scrolls.
	 */
	protected void scrollSubItem(Message msg) {
		gSubItemScrollMargin = msg.arg1;
		int steps;
		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			break;
		case SETTING_PLAY_HISTORT:
			steps = Integer.parseInt(String.valueOf(msg.obj));
			if ((listPlayHistoryView != null)
					&& (listPlayHistoryView.size() > 0)
					&& (gPlayHistorySubIndex < listPlayHistoryView.size())) {
				if (steps == STEPS_OF_MOVE_ANIM) {
					listPlayHistoryView.get(gPlayHistorySubIndex).select();
				}
			}
			llPlayHistorySub.scrollTo(
					(int) VideoTools.px2dip(activity, gSubItemScrollMargin), 0);
			break;
		case SETTING_MY_STORE:
			steps = Integer.parseInt(String.valueOf(msg.obj));
			if ((listMyStoreView != null) && (listMyStoreView.size() > 0)
					&& (gMyStoreSubIndex < listMyStoreView.size())) {
				if (steps == STEPS_OF_MOVE_ANIM) {
					listMyStoreView.get(gMyStoreSubIndex).select();
				}
			}
			llMyStoreSub.scrollTo(
					(int) VideoTools.px2dip(activity, gSubItemScrollMargin), 0);
			break;
		case SETTING_OFTEN_WATCH:
			llOftenWatchSub.scrollTo(
					(int) VideoTools.px2dip(activity, gSubItemScrollMargin), 0);
			break;
		case SETTING_VIDEO_DEMAND:
			steps = Integer.parseInt(String.valueOf(msg.obj));
			llVideoOnDemandSub.scrollTo(
					(int) VideoTools.px2dip(activity, gSubItemScrollMargin), 0);
			break;
		}

	}

	/**
	 * msg.obj must be the focus ImageView of the row that was opened.
	 */
	protected void showSettingSubFocus(Message msg) {
		ImageView imgView = (ImageView) msg.obj;
		imgView.setVisibility(ImageView.VISIBLE);
	}

	/**
	 * Posted by settingSubItemHide after the row has collapsed. It hides the frame, moves it back
	 * to column 0 at its current size and clears every row's focus column and both horizontal
	 * margins, so the next row opened starts at its first tile.
	 */
	protected void hideSettingSubFocus(Message msg) {
		ImageView imgView = (ImageView) msg.obj;
		imgView.setVisibility(ImageView.GONE);
		FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(
				imgView.getWidth(), imgView.getHeight());

		gPlayHistorySubFocusIndex = 0;
		gMyStoreSubFocusIndex = 0;
		gOftenWatchSubFocusIndex = 0;
		gSystemSettingSubFocusIndex = 0;
		gVideoOnDemandSubFocusIndex = 0;

		gSubFocusItemScrollMargin = 0;
		gSubItemScrollMargin = 0;
		imglp.leftMargin = 0;
		imglp.gravity = Gravity.CENTER_VERTICAL;
		imgView.setLayoutParams(imglp);
	}

	/**
	 * Runs when a row scroll ends, so the row opens only after it has reached its place.
	 */
	public void showSettingItem() {
		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			showSystemSetting();
			break;
		case SETTING_PLAY_HISTORT:
			showPlayHistory();
			break;
		case SETTING_MY_STORE:
			showMyStore();
			break;
		case SETTING_OFTEN_WATCH:
			showOftenWatch();
			break;
		case SETTING_VIDEO_DEMAND:
			showVideoDemand();
			break;
		}
	}

	/**
	 * Does not reset gSystemSettingSubIndex; systemSettingHide and the wrap from row 1 do that.
	 */
	private void showSystemSetting() {
		settingSubItemShow(llSystemSettingSub, TYPE_ITEM_HORIZ,
				ivSystemSettingSubFocus);
		ivSystemSetting.setImageResource(R.drawable.menu_item_sys_settings_focus);
	}

	/**
	 * Resets the item index but not the focus column; the focus column is cleared when the
	 * previous row's focus-hide message runs.
	 */
	private void showVideoDemand() {
		gVideoDemandSubIndex = 0;
		ivVideoOnDemand.setImageResource(R.drawable.menu_item_vod_focus);
		settingSubItemShow(llVideoOnDemandSub, TYPE_ITEM_HORIZ,
				ivVideoDemandSubFocus);
	}

	/**
	 * Index 0 is selected before the row opens, so the first tile is highlighted as it appears.
	 */
	private void showOftenWatch() {
		gOftenWatchSubIndex = 0;
		if ((listOftenWatchView != null) && (listOftenWatchView.size() > 0)) {
			listOftenWatchView.get(gOftenWatchSubIndex).select();
		}
		ivOftenWatchChannel
				.setImageResource(R.drawable.menu_item_often_see_focus);
		settingSubItemShow(llOftenWatchSub, TYPE_ITEM_HORIZ,
				ivOftenWatchSubFocus);
	}

	/**
	 * Sets the frame margin to 0 before the row opens so the first SubFocusMoveThread starts from
	 * column 0.
	 */
	private void showMyStore() {
		gMyStoreSubIndex = 0;
		if ((listMyStoreView != null) && (listMyStoreView.size() > 0)) {
			listMyStoreView.get(gMyStoreSubIndex).select();
		}
		gSubFocusItemScrollMargin = 0;
		settingSubItemShow(llMyStoreSub, TYPE_ITEM_VERTI, ivMyStoreSubFocus);
		ivMyStore.setImageResource(R.drawable.menu_item_my_favor_focus);
	}

	/**
	 * The history twin of showMyStore; here the margin is cleared after the row opens, which works
	 * the same because the show messages are processed later.
	 */
	private void showPlayHistory() {
		gPlayHistorySubIndex = 0;
		if ((listPlayHistoryView != null) && (listPlayHistoryView.size() > 0)) {
			listPlayHistoryView.get(gPlayHistorySubIndex).select();
		}
		settingSubItemShow(llPlayHistorySub, TYPE_ITEM_VERTI,
				ivPlayHistorySubFocus);
		gSubFocusItemScrollMargin = 0;
		ivPlayHistory.setImageResource(R.drawable.menu_item_history_focus);
	}

	/**
	 * arg1 is the frame's new left margin, arg2 the row number saved when the thread started and
	 * msg.obj the step. Both frame sizes are built and the row decides which one is applied;
	 * history and favourites select their item at step 15.
	 */
	protected void showSubFocusMove(Message msg) {
		gSubFocusItemScrollMargin = msg.arg1;
		int steps;
		FrameLayout.LayoutParams lpHoriz = new FrameLayout.LayoutParams(
				(int) VideoTools.px2dip(activity, HORIZ_SUB_FOCUS_WIDTH),
				(int) VideoTools.px2dip(activity, HORIZ_SUB_FOCUS_HEIGHT));
		lpHoriz
				.setMargins((int) VideoTools.px2dip(activity,
						gSubFocusItemScrollMargin), 0, 0, 0);
		lpHoriz.gravity = Gravity.CENTER_VERTICAL;

		FrameLayout.LayoutParams lpVerti = new FrameLayout.LayoutParams(
				(int) VideoTools.px2dip(activity, VERTI_SUB_FOCUS_WIDTH),
				(int) VideoTools.px2dip(activity, VERTI_SUB_FOCUS_HEIGHT));
		lpVerti
				.setMargins((int) VideoTools.px2dip(activity,
						gSubFocusItemScrollMargin), 0, 0, 0);
		lpVerti.gravity = Gravity.CENTER_VERTICAL;
		switch (msg.arg2) {
		case 1:
			ivSystemSettingSubFocus.setLayoutParams(lpHoriz);
			break;
		case 2:
			steps = Integer.parseInt(String.valueOf(msg.obj));
			if ((listPlayHistoryView != null)
					&& (listPlayHistoryView.size() > 0)
					&& (gPlayHistorySubIndex < listPlayHistoryView.size())) {
				if (steps == STEPS_OF_MOVE_ANIM) {
					listPlayHistoryView.get(gPlayHistorySubIndex).select();
				}
			}
			ivPlayHistorySubFocus.setLayoutParams(lpVerti);
			break;
		case 3:
			steps = Integer.parseInt(String.valueOf(msg.obj));
			if ((listMyStoreView != null) && (listMyStoreView.size() > 0)
					&& (gMyStoreSubIndex < listMyStoreView.size())) {
				if (steps == STEPS_OF_MOVE_ANIM) {
					listMyStoreView.get(gMyStoreSubIndex).select();
				}
			}
			ivMyStoreSubFocus.setLayoutParams(lpVerti);
			break;
		case 4:
			ivOftenWatchSubFocus.setLayoutParams(lpHoriz);
			break;
		case 5:
			ivVideoDemandSubFocus.setLayoutParams(lpHoriz);
			break;
		}
	}

	/**
	 * Undoes settingSubItemShow, which hides the children while the row grows.
	 */
	protected void showSettingSubItem(Message msg) {
		LinearLayout llItemView = (LinearLayout) msg.obj;
		for (int i = 0; i < llItemView.getChildCount(); i++) {
			llItemView.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Child i slides in from -310 * i px and grows from 30% to full size about its centre; with
	 * the zero offsets and duration the change is immediate.
	 */
	private void itemTransAndScaleAnim(LinearLayout llItemView, int i) {
		Animation transAnim = new TranslateAnimation(ITEM_START_ANIM_BASE * i,
				0, 0, 0);
		transAnim.setStartOffset(ITEM_TRANS_ANIM_START_OFFSET_BASE * i);
		transAnim.setDuration(ITEM_SHOW_DURATION);

		Animation scaleAnim = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setStartOffset(ITEM_SCALE_ANIM_START_OFFSET_BASE * i);
		scaleAnim.setDuration(ITEM_SHOW_DURATION);

		AnimationSet showSettingAnimSet = new AnimationSet(true);
		showSettingAnimSet.addAnimation(transAnim);
		showSettingAnimSet.addAnimation(scaleAnim);
		llItemView.getChildAt(i).startAnimation(showSettingAnimSet);
	}

	@SuppressLint("NewApi")
	protected void handleUpdatePlayHistory() {
		if ((listPlayHistory != null) && (listPlayHistory.size() > 0)) {
			int oldSize = llPlayHistorySub.getChildCount();
			if (oldSize == 1) {
				llPlayHistorySub.removeAllViews();
				listPlayHistoryView.clear();
				oldSize = 0;
			}
			int size = listPlayHistory.size();
			if (size > oldSize) {
				for (int i = 0; i < oldSize; i++) {
					MenuItemV item = (MenuItemV) llPlayHistorySub
							.getChildAt(i);
					if(item != null){
						item.setPic(listPlayHistory.get(i).get(
							"movie_id"), listPlayHistory.get(i)
							.get("movie_image_url"));
						item.setName(listPlayHistory.get(i).get(
							"movie_name"));
					}
				}

				// One LayoutParams object is shared by all the tiles appended in this pass.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int) VideoTools.px2dip(activity,
								VERTI_SUB_ITEM_WIDTH),
						(int) VideoTools.px2dip(activity,
								VERTI_SUB_TIEM_HEIGHT));
				layoutParams.setMargins((int) VideoTools.px2dip(activity,
						VERTI_SUB_ITEM_SPACE), 0, 0, 0);
				for (int i = oldSize; i < size; i++) {
					MenuItemV item = new MenuItemV(activity);
					item.setLayoutParams(layoutParams);
					item.setPic(listPlayHistory.get(i).get(
							"movie_id"), listPlayHistory.get(i)
							.get("movie_image_url"));
					item.setName(listPlayHistory.get(i).get(
							"movie_name"));
					listPlayHistoryView.add(item);
					llPlayHistorySub.addView(item);
				}
			} else {
				for (int i = 0; i < size; i++) {
					MenuItemV item = (MenuItemV) llPlayHistorySub
							.getChildAt(i);
					if(item != null){
						item.setPic(listPlayHistory.get(i).get(
							"movie_id"), listPlayHistory.get(i)
							.get("movie_image_url"));
						item.setName(listPlayHistory.get(i).get(
							"movie_name"));
					}					
				}
				// Removes from the end, one tile per extra row, keeping the view list and the
				// layout children the same length.
				for (int i = size; i < oldSize; i++) {
					llPlayHistorySub.removeViewAt(llPlayHistorySub
							.getChildCount() - 1);
					listPlayHistoryView.remove(listPlayHistoryView
							.size() - 1);
				}
			}
		} else {
			// An empty or null result leaves a single placeholder tile, which is not added to
			// listPlayHistoryView.
			llPlayHistorySub.removeAllViews();
			listPlayHistoryView.clear();
			MenuItemV item = new MenuItemV(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) VideoTools.px2dip(activity,
							VERTI_SUB_ITEM_WIDTH),
					(int) VideoTools.px2dip(activity,
							VERTI_SUB_TIEM_HEIGHT));
			layoutParams.leftMargin = (int) VideoTools.px2dip(activity,
					VERTI_SUB_ITEM_SPACE);
			layoutParams.setMargins((int) VideoTools.px2dip(activity,
					VERTI_SUB_ITEM_SPACE), 0, 0, 0);
			item.setLayoutParams(layoutParams);
			item.setPic(R.drawable.menu_subitem_no_history_bg);
			llPlayHistorySub.addView(item);
		}
	}

	/**
	 * Same reconciliation as handleUpdatePlayHistory for favourites. The casts here have no null
	 * check, so the children must all be MenuItemV tiles; after shrinking or rebinding, the first
	 * tile is selected.
	 */
	public void handleUpdateMyStore() {
		if ((listMyStore != null) && (listMyStore.size() > 0)) {
			int oldSize = llMyStoreSub.getChildCount();
			if (oldSize == 1) {
				llMyStoreSub.removeAllViews();
				listMyStoreView.clear();
				oldSize = 0;
			}
			int size = listMyStore.size();
			if (size > oldSize) {
				for (int i = 0; i < oldSize; i++) {
					((MenuItemV) llMyStoreSub.getChildAt(i)).setPic(listMyStore
							.get(i).get("movie_id"), listMyStore
							.get(i).get("movie_image_url"));
					((MenuItemV) llMyStoreSub.getChildAt(i)).setName(listMyStore
							.get(i).get("movie_name"));
				}
				for (int i = oldSize; i < size; i++) {
					MenuItemV item = new MenuItemV(activity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) VideoTools.px2dip(activity,
									VERTI_SUB_ITEM_WIDTH),
							(int) VideoTools.px2dip(activity,
									VERTI_SUB_TIEM_HEIGHT));
					layoutParams.leftMargin = (int) VideoTools.px2dip(activity,
							VERTI_SUB_ITEM_SPACE);
					layoutParams.setMargins((int) VideoTools.px2dip(activity,
							VERTI_SUB_ITEM_SPACE), 0, 0, 0);
					item.setLayoutParams(layoutParams);
					item.setPic(listMyStore.get(i).get("movie_id"),
							listMyStore.get(i).get("movie_image_url"));
					item.setName(listMyStore.get(i).get("movie_name"));
					listMyStoreView.add(item);
					llMyStoreSub.addView(item);
				}
			} else {
				for (int i = 0; i < size; i++) {
					((MenuItemV) llMyStoreSub.getChildAt(i)).setPic(listMyStore
							.get(i).get("movie_id"), listMyStore
							.get(i).get("movie_image_url"));
					((MenuItemV) llMyStoreSub.getChildAt(i)).setName(listMyStore
							.get(i).get("movie_name"));
					if (i == 0) {// 选中第一个
						((MenuItemV) llMyStoreSub.getChildAt(i)).select();
					}
				}
				for (int i = size; i < oldSize; i++) {
					llMyStoreSub.removeViewAt(llMyStoreSub.getChildCount() - 1);
					listMyStoreView.remove(listMyStoreView.size() - 1);
				}
			}
		} else {
			llMyStoreSub.removeAllViews();
			listMyStoreView.clear();
			MenuItemV item = new MenuItemV(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) VideoTools.px2dip(activity,
							VERTI_SUB_ITEM_WIDTH),
					(int) VideoTools.px2dip(activity,
							VERTI_SUB_TIEM_HEIGHT));
			layoutParams.leftMargin = (int) VideoTools.px2dip(activity,
					VERTI_SUB_ITEM_SPACE);
			layoutParams.setMargins((int) VideoTools.px2dip(activity,
					VERTI_SUB_ITEM_SPACE), 0, 0, 0);
			item.setPic(R.drawable.menu_subitem_no_stroe_bg);
			item.setLayoutParams(layoutParams);
			llMyStoreSub.addView(item);
		}
	}

	/**
	 * Scrolls the row back to its start and rebuilds it from listOftenWatchSortName, capped at 30
	 * tiles. Existing tiles are rebound only when the list did not shrink. Each tile shows the
	 * channel logo and its current program, or the "no info" text when the program map is missing.
	 */
	protected void handleUpdateOftenWatch() {
		llOftenWatchSub.scrollTo(0, 0);
		if (listOftenWatchSortName != null && listOftenWatchSortName.size() > 0) {
			int oldSize = llOftenWatchSub.getChildCount();
			if (oldSize == 1) {
				llOftenWatchSub.removeAllViews();
				listOftenWatchView.clear();
				oldSize = 0;
			}
			int size = listOftenWatchSortName.size();
			if (size > 30) {
				size = 30;
			}
			if (oldSize <= size) {
				for (int i = 0; i < oldSize; i++) {
					String name = listOftenWatchSortName.get(i);
					String imgUrl = logoMap.get(name);
					((MenuItemH) llOftenWatchSub.getChildAt(i)).setPic(name,
							imgUrl);
					// With a program map but no entry for this channel, a rebound tile keeps its
					// previous program text.
					if (mapAllPFInfo != null) {
						PFInfo pfItem = mapAllPFInfo.get(name);
						if (pfItem != null) {
							((MenuItemH) llOftenWatchSub.getChildAt(i))
									.setName(pfItem.program);
						}
					} else {
						((MenuItemH) llOftenWatchSub.getChildAt(i))
								.setName(this.getResources().getString(
										R.string.menu_no_pf_info));
					}
				}
				for (int i = oldSize; i < size; i++) {
					MenuItemH item = new MenuItemH(activity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_TIEM_WIDTH),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_ITEM_HEIGHT));
					item.setLayoutParams(layoutParams);
					String name = listOftenWatchSortName.get(i);
					String imgUrl = logoMap.get(name);
					item.setPic(name, imgUrl);
					if (mapAllPFInfo != null) {
						PFInfo pfItem = mapAllPFInfo.get(name);
						if (pfItem != null) {
							item.setName(pfItem.program);
						} else {
							item.setName(this.getResources().getString(
									R.string.menu_no_pf_info));
						}
					} else {
						item.setName(this.getResources().getString(
								R.string.menu_no_pf_info));
					}
					listOftenWatchView.add(item);
					llOftenWatchSub.addView(item);
				}
			}
		} else {
			// An empty or null list leaves one blank tile and also clears the raw query rows.
			llOftenWatchSub.removeAllViews();
			listOftenWatchView.clear();
			listOftenWatch.clear();
			MenuItemH item = new MenuItemH(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) VideoTools.px2dip(activity,
							HORIZ_SUB_TIEM_WIDTH),
					(int) VideoTools.px2dip(activity,
							HORIZ_SUB_ITEM_HEIGHT));
			item.setBackNull();
			item.setLayoutParams(layoutParams);
			llOftenWatchSub.addView(item);
		}
	}

	/**
	 * Implemented by the host activity (see the cast in onAttach); the enter handlers close the
	 * menu container through it before opening a target, and call ServiceStop before starting a
	 * movie activity.
	 */
	public interface MenuCallBacks {
		/** 弹出设置菜单 **/
		void setMenuClick();

		/** 流仔手动搜索 **/
		void manualSearchMenuClick();

		/** 流仔自动搜索 **/
		void autoSearchMenuClick();

		/** 流仔快速搜索 **/
		void quickSearchMenuClick();

		void aboutClick();
		
		/**
		 * 打开主界面ViewContainer
		 */
		void openMenuViewContainer(boolean show);

		void showSettings(boolean show);

		/**
		 * 影视搜索界面
		 */
		void showSearchSelectFragment(boolean show);

		void showUserGuideFragment(boolean show);
		/**
		 * 按收藏夹选台
		 */
		void selectSee(int index);

		int ServiceStop();
	}

	/**
	 * Binds the views used by every other method, then starts loading the video-on-demand row; a
	 * new task is started each time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu_has_net, container,
				false);
		llSettingHasInternet = (LinearLayout) v
				.findViewById(R.id.ll_setting_has_iniernet);
		llOftenWatchSub = (LinearLayout) v
				.findViewById(R.id.ll_often_watch_sub);
		llVideoOnDemandSub = (LinearLayout) v
				.findViewById(R.id.ll_video_on_demand_sub);
		llPlayHistorySub = (LinearLayout) v
				.findViewById(R.id.ll_play_history_sub);
		llSystemSettingSub = (LinearLayout) v
				.findViewById(R.id.ll_system_setting_sub);
		llMyStoreSub = (LinearLayout) v.findViewById(R.id.ll_my_store_sub);

		ivMyStoreSubFocus = (ImageView) v.findViewById(R.id.iv_my_store_focus);
		ivPlayHistorySubFocus = (ImageView) v
				.findViewById(R.id.iv_play_history_focus);
		ivVideoDemandSubFocus = (ImageView) v
				.findViewById(R.id.iv_video_on_demand_focus);
		ivSystemSettingSubFocus = (ImageView) v
				.findViewById(R.id.iv_system_setting_focus);
		ivOftenWatchSubFocus = (ImageView) v
				.findViewById(R.id.iv_often_watch_focus);

		ivMyStore = (ImageView) v.findViewById(R.id.iv_my_store);
		ivPlayHistory = (ImageView) v.findViewById(R.id.iv_play_history);
		ivSystemSetting = (ImageView) v.findViewById(R.id.iv_system_setting);
		ivVideoOnDemand = (ImageView) v.findViewById(R.id.iv_video_on_demand);
		ivOftenWatchChannel = (ImageView) v
				.findViewById(R.id.iv_offen_watch_chann);
		 new DemandAsyncTask().execute(DemandAsyncTask.class.getSimpleName());
		
		return v;
	}

	/**
	 * Loads the video-on-demand row in three stages. onPreExecute, on the main thread, builds the
	 * row at once from the cache or the built-in list. doInBackground fetches the remote list, and
	 * if its version is newer, downloads the images and writes the cache. onPostExecute rebuilds
	 * the row from the fresh list only in that case.
	 */
	private class DemandAsyncTask extends AsyncTask<String, Integer, String> {
		private File fileCacheDir = null;
		private SharedPreferences preferences = null;
		private SharedPreferences.Editor editor = null;
		private boolean hasVodCacheData = false;
		private int vodCacheVersion = 0;
		private int updateVersion = 0;

		@Override
		protected void onPreExecute() {
			demandList = new ArrayList<HashMap<String, String>>();
			tempDemandList = new ArrayList<HashMap<String, String>>();
			mItemLoadThreads = new HashMap<Integer, Integer>();
			fileCacheDir = activity.getCacheDir();
			preferences = activity.getSharedPreferences(
					Common.PREF_CACHE_SHARE_NAME, Activity.MODE_PRIVATE);
			editor = preferences.edit();

			// The cache flag and version are written together at the end of getNetworkData; the
			// version is compared with the one in the next fetched list.
			hasVodCacheData = preferences.getBoolean(Common.VOD_CACHE_DATA,
					false);

			vodCacheVersion = preferences.getInt(Common.VOD_CACHE_VERSION, 0);

			if (hasVodCacheData) {
				getCacheData();
				/* 显示点播展开菜单 */
				initDemandMenu();
			} else {
				Common.Logv(TAG, " initNativieDemandMenu");
				initNativieDemandMenu();
			}
			// Set after the cached row has been built, so a rebuild from onPostExecute loads "p"
			// values as URLs, not files.
			isVodCacheData = false;
			super.onPreExecute();
		}

		/**
		 * Makes at most two attempts, each after a 500 ms sleep: the first loops again if it
		 * returns null or empty, the second always breaks. A list needs its header plus at least
		 * one entry. If "v" is missing or unparsable the version becomes 0, which is never above
		 * the stored one, so nothing is cached.
		 */
		@Override
		protected String doInBackground(String... params) {

			int getDemendList = 0;
			if (Common.gNetworkOk) {
				do {
					getDemendList++;
					if (tempDemandList != null) {
						tempDemandList.clear();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String apikStr = Utils
							.getDeviceAuth(activity);
					if (!StrUtil.isNullOrEmpty(apikStr)) {
						tempDemandList = getVODSubMenuList(activity);
					}

					if (getDemendList > 1) {
						Common.Logv(TAG, " getDemendList num  = "
								+ getDemendList);
						break;
					}
				} while (tempDemandList == null || tempDemandList.size() < 1);

				if (tempDemandList != null && tempDemandList.size() > 1) {
					try {
						updateVersion = Integer.parseInt(tempDemandList.get(0)
								.get("v"));
					} catch (Exception e) {
						updateVersion = 0;
						e.printStackTrace();
					}
					Common.Logv(TAG, "updateVersion = " + updateVersion
							+ " vodCacheVersion = " + vodCacheVersion);

					if (updateVersion > vodCacheVersion) {
						demandList.clear();
						demandList = tempDemandList;
						Common.Logv(TAG, "getNetworkData");
						getNetworkData();

					} else {
						// Clearing this flag makes onPostExecute skip the rebuild, so the row
						// built in onPreExecute stays.
						hasVodCacheData = false;
						return null;
					}

				} else {
					return null;
				}
			} else {
				// The cached menu was already read and built in onPreExecute, so it is not read
				// again here.
				Common.Logv(TAG, "getCacheData");
			}
			return null;
		}

		/**
		 * Rebuilds only after getNetworkData committed a newer version, which set hasVodCacheData;
		 * demandList is then the fresh list.
		 */
		@Override
		protected void onPostExecute(String result) {

			/* 显示点播展开菜单 */
			if (demandList != null && demandList.size() > 0 && hasVodCacheData) {
				if (updateVersion > vodCacheVersion) {
					Common.Logv(TAG, "onPostExecute initDemandMenu ---------->");
					initDemandMenu();
				}
			}

			super.onPostExecute(result);
		}

		/**
		 * Downloads the picture of each entry after the header into
		 * cacheDir/vod/vod_menu_<position>.png and stores "id@name@path" under VOD_CACHE_ID +
		 * position. An entry missing id, name or picture is skipped. getCacheData splits these
		 * values on "@" and reads three fields, so both sides must keep the same layout.
		 */
		public void getNetworkData() {
			String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/vod";
			File fileDir = new File(fileCacheDirPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			try {
				for (int position = 1; position < demandList.size(); position++) {
					HashMap<String, String> map = demandList.get(position);
					String id = map.get("i");
					String name = map.get("n");
					String image = map.get("p");

					if (id != null && image != null && name != null) {

						// 缓存图片
						boolean succes = false;
						// Up to 11 attempts per image: the counter reaches 11 on the last failure
						// and the check at 970 breaks out.
						int downlaodnum = 0;
						do {
							downlaodnum++;
							boolean succ = false;
							try {
								succ = getImageURI(image, fileCacheDirPath
										+ "/vod_menu_" + position);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (succ) {
								succes = true;
							}

							if (downlaodnum > 10) {
								break;
							}
						} while (!succes);

						if (succes) {
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append(id); // vod menu id
							stringBuffer.append("@").append(name); // vod menu name
							stringBuffer
									.append("@")
									.append(
											fileCacheDirPath + "/vod_menu_"
													+ position + ".png"); // vod menu img url
							editor
									.putString(Common.VOD_CACHE_ID + position,
											stringBuffer.toString());
						}
					}
				}

				// The version, count and flag are written only after the loop completes. An
				// exception thrown while writing the cache skips the commit, so the old version
				// stays and the next start fetches again.
				editor.putInt(Common.VOD_CACHE_VERSION, updateVersion);
				// The count is every entry after the header, including any whose image failed and
				// so got no cache value.
				editor.putInt(Common.VOD_CACHE_ID_NUM, demandList.size() - 1);
				editor.putBoolean(Common.VOD_CACHE_DATA, true);
				Common.Logv(TAG, " CacheData editor.commit()");
				editor.commit();
				hasVodCacheData = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Rebuilds demandList from the preferences written by getNetworkData, headed by a map
		 * whose "to" is the stored count. Keys 0 to number inclusive are read; getNetworkData
		 * writes from key 1, so key 0 is normally empty and skipped. A stored value with fewer
		 * than two "@" separators would throw on itemDatas[2].
		 */
		public void getCacheData() {
			demandList.clear();

			int number = preferences.getInt(Common.VOD_CACHE_ID_NUM, 0);

			HashMap<String, String> item0 = new HashMap<String, String>();
			item0.put("s", "");
			item0.put("to", "" + number);
			item0.put("c", "");
			// initDemandMenu builds tiles only when "to" equals the entries after this header:
			// count 6 with all six keys present gives 6 == 6, but with one key missing it gives 5
			// != 6 and no tiles are added.
			demandList.add(item0);
			for (int i = 0; i <= number; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				String data = preferences.getString(
						Common.VOD_CACHE_ID + i, "");
				if (!data.equals("")) {

					String[] itemDatas = data.split("@");
					item.put("i", itemDatas[0]);
					item.put("n", itemDatas[1]);
					item.put("p", itemDatas[2]);
					Common.Logv(TAG, "id = " + itemDatas[0] + " name "
							+ itemDatas[1] + " image = " + itemDatas[2]);
					demandList.add(item);
				}
			}

			isVodCacheData = true;
			Common.Logv(TAG, "demandList.size = " + demandList.size());

		}

	}

	/**
	 * Returns true only after an HTTP 200 response has been decoded and saved as a PNG; any other
	 * status returns false, and exceptions reach the caller, which catches them in its retry loop.
	 */
	public boolean getImageURI(String path, String cache) throws Exception {
		// The image is always stored as PNG, so the file name takes the .png extension that the
		// cache entry records.
		String name = ".png";
		File file = new File(cache + name);
		if (!file.exists()) {
			// The empty file is created before the request, so a failed download can leave it
			// behind at the path the cache entry would use.
			file.createNewFile();
		}
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// A 5 second connect timeout keeps each of getNetworkData's attempts bounded while
			// connecting.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				Drawable drawable = Drawable.createFromStream(is, "src");
				// The cast assumes the stream decodes to a bitmap; anything else throws and counts
				// as a failed attempt.
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bitmap = bd.getBitmap();
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();

				return true;
			}
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}
	}

	/**
	 * Returns null when opening the connection throws an IOException; a malformed address throws
	 * instead. The caller owns the returned stream and must close it.
	 */
	public static InputStream GetImageByUrl(String uri)
			throws MalformedURLException {
		InputStream inputStream = null;
		URL imageUrl = new URL(uri);
		try {
			URLConnection conn = imageUrl.openConnection();
			conn.connect();
			inputStream = conn.getInputStream();// 获取图片流
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Returns 1 when the key was consumed, 0 when it was not. During the key lock every key,
	 * handled or not, is consumed. Menu, Back, Up, Down and Enter start a 400 ms lock; Left and
	 * Right do not, so repeated horizontal presses each start another focus or scroll thread.
	 */
	public int onKeyDown(int keyCode, KeyEvent event) {

		// -1 tells stopKey to use its default of 400 ms.
		int key = -1;
		if (stopKey) {
			return 1;
		}

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			stopKey(key);
			hideMenuAnimation();
			return 1;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyLeftEventHandler();
			return 1;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyRightEventHandler();
			return 1;
		case KeyEvent.KEYCODE_DPAD_UP:
			stopKey(key);
			keyUpEventHandler();
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			stopKey(key);
			keyDownEventHandler();
			return 1;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			stopKey(key);
			// Action code 3 is passed to the activity as given, only when feedback is enabled.
			if (UserFeedback.useFeedback) {
				((LiveVideoActivity) activity).setAction(3);
			}
			subItemEnterEventHandler();
			return 1;
		}
		return 0;
	}

	/**
	 * 锁住
	 * 
	 * @param ms
	 *            锁定时间
	 */
	public void stopKey(int ms) {
		// A running lock thread is cancelled by clearing its flag and dropping the reference, so
		// its end check fails and it cannot unlock during the new lock.
		if (stopKeyThread != null) {
			try {
				stopKeyThread.setFlase();
				stopKeyThread.runnable = false;
				stopKeyThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ms == -1) {
			ms = 400;
		}

		// Set before the thread starts so keys that arrive before run() are already blocked.
		stopKey = true;
		stopKeyThread = new StopKeyThread(ms);
		stopKeyThread.start();
	}

	/**
	 * Volatile so the lock thread sees the reference change made on the main thread.
	 */
	private volatile StopKeyThread stopKeyThread;

	/**
	 * Clears stopKey after ms milliseconds, but only if it is still the current lock thread and
	 * was not cancelled. The identity check matters because run() sets runnable back to true, so a
	 * cancel that lands before run() starts would otherwise be lost.
	 */
	private class StopKeyThread extends Thread {
		private boolean runnable = false;
		int ms;

		public StopKeyThread(int ms) {
			this.ms = ms;
		}

		public void setFlase() {
			runnable = false;
		}

		@Override
		public void run() {

			try {
				stopKey = true;
				runnable = true;
				sleep(ms);
				if (runnable && stopKeyThread == this) {
					stopKey = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Enter acts on the selected row; each handler reads that row's sub index.
	 */
	private void subItemEnterEventHandler() {
		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			systemSettingSubHandler();
			break;
		case SETTING_PLAY_HISTORT:
			playHistorySubHandler();
			break;
		case SETTING_MY_STORE:
			myStoreSubHandler();
			break;
		case SETTING_OFTEN_WATCH:
			oftenWatchSubHandler();
			break;
		case SETTING_VIDEO_DEMAND:
			videoDemandSubHandler();
			break;
		}
	}

	/**
	 * With no list or an index out of range, the topic screen opens with "-1" id and name, and the
	 * menu hides. Otherwise the entry's id is passed unless the network is down, when "-1" is sent
	 * with the entry's name. Built-in entries carry "-1" as their id. Only the fallback branch
	 * hides the menu.
	 */
	private void videoDemandSubHandler() {
		if (demandList == null
				|| gVideoDemandSubIndex < 0
				|| gVideoDemandSubIndex >= demandList.size() 
					) {
			Intent intent = new Intent(activity, MovieTopicActivity.class);
			intent.putExtra("tid", "-1");
			intent.putExtra("tName", "-1");
			menuFragmentCallBack.ServiceStop();
			startActivity(intent);
			hideMenuAnimation();
		} else {
			if (demandList.get(gVideoDemandSubIndex).get("i").equals("-1")
					|| !Common.gNetworkOk) {
				Intent intent = new Intent(activity, MovieTopicActivity.class);
				if (!Common.gNetworkOk) {
					intent.putExtra("tid", "-1");
				} else {
					intent.putExtra("tid", demandList.get(gVideoDemandSubIndex)
							.get("i"));
				}
				intent.putExtra("tName", demandList.get(gVideoDemandSubIndex)
						.get("n"));
				menuFragmentCallBack.ServiceStop();
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MovieTopicActivity.class);
				intent.putExtra("tid", demandList.get(gVideoDemandSubIndex)
						.get("i"));
				intent.putExtra("tName", demandList.get(gVideoDemandSubIndex)
						.get("n"));
				menuFragmentCallBack.ServiceStop();
				startActivity(intent);
			}

		}
	}

	/**
	 * Needs a tile at the sub index in both the view list and the data list. The tile's picture
	 * becomes the application poster before the movie screen opens with source "fav"; the menu is
	 * not hidden here.
	 */
	private void myStoreSubHandler() {
		int size = listMyStoreView.size();

		if ((listMyStore != null) && (size > 0) && (gMyStoreSubIndex < size)) {
			if (listMyStore != null) {
				MenuItemV menuItem = listMyStoreView.get(gMyStoreSubIndex);
				if(menuItem != null){
					liveApplication.setPoster(menuItem.getPic());
				}
				Map<String, String> myStoreMap = listMyStore
						.get(gMyStoreSubIndex);
				if (myStoreMap != null) {
					startFilm(myStoreMap.get("movie_name"),
							myStoreMap.get("movie_id"), "fav");
				}
			}
		}

	}

	/**
	 * Copies the selected tile's picture to the application poster, opens the movie screen with
	 * source "his" and then hides the menu.
	 */
	private void playHistorySubHandler() {
		if ((listPlayHistory != null) && (listPlayHistory.size() > 0)) {
			/* 获取封面图 */
			liveApplication.setPoster(listPlayHistoryView.get(
					gPlayHistorySubIndex).getPic());
			HashMap<String, String> historyMap = listPlayHistory
					.get(gPlayHistorySubIndex);
			startFilm(historyMap.get("movie_name"), historyMap
					.get("movie_id"), "his");
			hideMenuAnimation();
		}
	}

	/**
	 * Turns the selected channel name into its position in channelNameList (-1 if absent) and asks
	 * the activity to switch to it. The menu hides whenever the list is non-empty, even if the
	 * index was out of range.
	 */
	private void oftenWatchSubHandler() {
		if (listOftenWatchSortName.size() != 0) {
			if (gOftenWatchSubIndex < listOftenWatchSortName.size()) {
				((LiveVideoActivity) activity)
						.selectSee(channelNameList
								.indexOf(listOftenWatchSortName
										.get(gOftenWatchSubIndex)));
			}
			hideMenuAnimation();
		}

	}

	/**
	 * Each choice first closes the menu container, then opens its screen through the host
	 * callback.
	 */
	private void systemSettingSubHandler() {
		switch (gSystemSettingSubIndex) {
		case SUB_SYSTEM_SETTING_SEARCH:
			menuFragmentCallBack.openMenuViewContainer(false);
			menuFragmentCallBack.showSearchSelectFragment(true);
			break;
		case SUB_SYSTEM_SETTING_SETTING:
			menuFragmentCallBack.openMenuViewContainer(false);
			menuFragmentCallBack.showSettings(true);
			break;
		case SUB_SYSTEM_SETTING_ABOUT:
			menuFragmentCallBack.openMenuViewContainer(false);
			menuFragmentCallBack.aboutClick();
			break;
		case SUB_SYSTEM_SETTING_USER_MANUAL:
			menuFragmentCallBack.openMenuViewContainer(false);
			menuFragmentCallBack.showUserGuideFragment(true);
			break;
		}
	}

	/**
	 * Stops the service before starting the movie screen; the source and id extras are added only
	 * when feedback is enabled.
	 */
	private void startFilm(String movieName, String movieId, String from) {
		menuFragmentCallBack.ServiceStop();
		Intent intentVod = new Intent(activity, MovieInfoActivity.class);
		intentVod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentVod.putExtra("movieName", movieName);
		intentVod.putExtra("movieId", movieId);
		if (UserFeedback.useFeedback) {
			intentVod.putExtra("from", from);
			intentVod.putExtra("scpna", movieId);
		}
		startActivity(intentVod);
	}

	/**
	 * While the frame is below column 4, the frame moves one tile and the row stays still. After
	 * that the frame stays put and the row scrolls. Example: frame at 4, index 4 to 5, scroll 0
	 * gives a margin of 1200; 1200 - 0 > 960, so the row scrolls to 240, putting tile 5 under the
	 * frame.
	 */
	private void videoDemandMoveRight() {
		if (llVideoOnDemandSub != null
				&& llVideoOnDemandSub.getChildCount() > 0 && demandList.size() > 0
				&& gVideoDemandSubIndex < demandList.size() - 1) {

			if (gVideoOnDemandSubFocusIndex < HORIZ_SUB_ITEM_VISIBLE_NUM) {
				gVideoOnDemandSubFocusIndex++;
				gVideoDemandSubIndex++;
				settingItemThread = new SubFocusMoveThread(
						gVideoOnDemandSubFocusIndex * HORIZ_SUB_TIEM_WIDTH,
						gSettingSelect);
				settingItemThread.start();
			} else {
				gVideoDemandSubIndex++;
				int currentMargin = gVideoDemandSubIndex * HORIZ_SUB_TIEM_WIDTH;
				if ((currentMargin - gSubItemScrollMargin) > HORIZ_SUB_TIEM_WIDTH
						* HORIZ_SUB_ITEM_VISIBLE_NUM) {
					gScrollThread = new SubItemMoveThread(currentMargin
							- HORIZ_SUB_TIEM_WIDTH
							* HORIZ_SUB_ITEM_VISIBLE_NUM);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Index and column move together because this row never scrolls; the frame goes to index * 240
	 * and stops at index 3.
	 */
	private void systemSettingMoveRight() {
		if (gSystemSettingSubFocusIndex < HORIZ_SUB_ITEM_SYSTEM_SETTING) {
			gSystemSettingSubIndex++;
			gSystemSettingSubFocusIndex++;
			settingItemThread = new SubFocusMoveThread(gSystemSettingSubIndex
					* HORIZ_SUB_TIEM_WIDTH, gSettingSelect);
			settingItemThread.start();
		}
	}

	/**
	 * Same rule as videoDemandMoveRight. When the row scrolls, the selection moves here at once
	 * instead of waiting for the scroll's last step.
	 */
	private void oftenWatchMoveRight() {
		if ((listOftenWatchView != null)
				&& (listOftenWatchView.size() > 0)
				&& (gOftenWatchSubIndex < listOftenWatchView.size() - 1)) {
			if (gOftenWatchSubFocusIndex < HORIZ_SUB_ITEM_VISIBLE_NUM) {
				gOftenWatchSubFocusIndex++;
				gOftenWatchSubIndex++;
				settingItemThread = new SubFocusMoveThread(
						gOftenWatchSubFocusIndex * HORIZ_SUB_TIEM_WIDTH,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listOftenWatchView.get(gOftenWatchSubIndex).disSelect();
				gOftenWatchSubIndex++;
				listOftenWatchView.get(gOftenWatchSubIndex).select();
				int currentMargin = gOftenWatchSubIndex * HORIZ_SUB_TIEM_WIDTH;
				if ((currentMargin - gSubItemScrollMargin) > HORIZ_SUB_TIEM_WIDTH
						* HORIZ_SUB_ITEM_VISIBLE_NUM) {
					gScrollThread = new SubItemMoveThread(currentMargin
							- HORIZ_SUB_TIEM_WIDTH
							* HORIZ_SUB_ITEM_VISIBLE_NUM);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * The literal 5 matches VERTI_SUB_ITEM_VISIBLE_NUM. Example: frame at 5, index 5 to 6 gives 6
	 * * 190 = 1140; 1140 - 0 > 950, so the row scrolls to 190. The new tile is selected by the
	 * handler at step 15.
	 */
	private void playHistoryMoveRight() {
		if (gPlayHistorySubIndex < listPlayHistoryView.size() - 1) {
			if (gPlayHistorySubFocusIndex < 5) {
				listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
				gPlayHistorySubFocusIndex++;
				gPlayHistorySubIndex++;
				settingItemThread = new SubFocusMoveThread(
						gPlayHistorySubFocusIndex * VERTI_SUB_FOCUS_MOVE_STEP,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
				gPlayHistorySubIndex++;
				int toMargin = gPlayHistorySubIndex
						* VERTI_SUB_FOCUS_MOVE_STEP;
				if (toMargin - gSubItemScrollMargin > VERTI_SUB_FOCUS_MOVE_STEP
						* VERTI_SUB_ITEM_VISIBLE_NUM
						) {
					gScrollThread = new SubItemMoveThread(toMargin
							- VERTI_SUB_FOCUS_MOVE_STEP
							* VERTI_SUB_ITEM_VISIBLE_NUM);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Same rule as playHistoryMoveRight, with a 190 px step and a limit of five columns.
	 */
	private void myStortMoveRight() {
		if (gMyStoreSubIndex < listMyStoreView.size() - 1) {
			if (gMyStoreSubFocusIndex < VERTI_SUB_ITEM_VISIBLE_NUM) {
				listMyStoreView.get(gMyStoreSubIndex).disSelect();
				gMyStoreSubIndex++;
				gMyStoreSubFocusIndex++;
				settingItemThread = new SubFocusMoveThread(
						gMyStoreSubFocusIndex * VERTI_SUB_FOCUS_MOVE_STEP,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listMyStoreView.get(gMyStoreSubIndex).disSelect();
				gMyStoreSubIndex++;
				int currentMargin = gMyStoreSubIndex
						* VERTI_SUB_FOCUS_MOVE_STEP;
				if ((currentMargin - gSubItemScrollMargin) > VERTI_SUB_FOCUS_MOVE_STEP
						* VERTI_SUB_ITEM_VISIBLE_NUM) {
					gScrollThread = new SubItemMoveThread(currentMargin
							- VERTI_SUB_FOCUS_MOVE_STEP
							* VERTI_SUB_ITEM_VISIBLE_NUM);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Right moves within the open row only; rows change with Up and Down.
	 */
	private void keyRightEventHandler() {
		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			systemSettingMoveRight();
			break;
		case SETTING_PLAY_HISTORT:
			playHistoryMoveRight();
			break;
		case SETTING_MY_STORE:
			myStortMoveRight();
			break;
		case SETTING_OFTEN_WATCH:
			oftenWatchMoveRight();
			break;
		case SETTING_VIDEO_DEMAND:
			videoDemandMoveRight();
			break;
		}
	}

	/**
	 * With the frame away from column 0 it moves left. At column 0 the row scrolls so the new tile
	 * becomes the left edge: with scroll 480, going from index 2 to 1 gives 240 - 480 < 0, so the
	 * row scrolls to 240.
	 */
	private void videoDemandMoveLeft() {
		if ((gVideoDemandSubIndex > 0)
				&& (llVideoOnDemandSub != null && llVideoOnDemandSub.getChildCount() > 0)) {
			if (gVideoOnDemandSubFocusIndex != 0) {
				gVideoOnDemandSubFocusIndex--;
				gVideoDemandSubIndex--;
				settingItemThread = new SubFocusMoveThread(
						gVideoOnDemandSubFocusIndex * HORIZ_SUB_TIEM_WIDTH,
						gSettingSelect);
				settingItemThread.start();
			} else {
				gVideoDemandSubIndex--;
				int currentMargin = gVideoDemandSubIndex * HORIZ_SUB_TIEM_WIDTH;
				if ((currentMargin - gSubItemScrollMargin) < 0) {
					gScrollThread = new SubItemMoveThread(currentMargin);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * The frame moves to the new index * 240 and stops at index 0.
	 */
	private void systemSettingMoveLeft() {
		if (gSystemSettingSubFocusIndex > 0) {
			gSystemSettingSubIndex--;
			gSystemSettingSubFocusIndex--;
			settingItemThread = new SubFocusMoveThread(gSystemSettingSubIndex
					* HORIZ_SUB_TIEM_WIDTH, gSettingSelect);
			settingItemThread.start();
		}
	}

	/**
	 * Same rule as videoDemandMoveLeft; when the row scrolls, the selection moves here at once.
	 */
	private void oftenWatchMoveLeft() {
		if ((gOftenWatchSubIndex > 0) && (listOftenWatchView != null)
				&& (listOftenWatchView.size() > 0)) {
			if (gOftenWatchSubFocusIndex != 0) {
				gOftenWatchSubFocusIndex--;
				gOftenWatchSubIndex--;
				settingItemThread = new SubFocusMoveThread(
						gOftenWatchSubFocusIndex * HORIZ_SUB_TIEM_WIDTH,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listOftenWatchView.get(gOftenWatchSubIndex).disSelect();
				gOftenWatchSubIndex--;
				listOftenWatchView.get(gOftenWatchSubIndex).select();
				int currentMargin = gOftenWatchSubIndex * HORIZ_SUB_TIEM_WIDTH;
				if ((currentMargin - gSubItemScrollMargin) < 0) {
					gScrollThread = new SubItemMoveThread(currentMargin);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Same rule with a 190 px step; the new tile is selected by the handler at step 15.
	 */
	private void playHistoryMoveLeft() {
		if ((gPlayHistorySubIndex > 0) && (listPlayHistoryView != null)
				&& (listPlayHistoryView.size() > 0)) {
			if (gPlayHistorySubFocusIndex != 0) {
				listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
				gPlayHistorySubIndex--;
				gPlayHistorySubFocusIndex--;
				settingItemThread = new SubFocusMoveThread(
						gPlayHistorySubFocusIndex * VERTI_SUB_FOCUS_MOVE_STEP,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
				gPlayHistorySubIndex--;
				int currentMargin = gPlayHistorySubIndex
						* VERTI_SUB_FOCUS_MOVE_STEP;
				if ((currentMargin - gSubItemScrollMargin) < 0) {
					gScrollThread = new SubItemMoveThread(currentMargin);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Same rule as playHistoryMoveLeft, for the favourites row.
	 */
	private void myStortMoveLeft() {
		if ((gMyStoreSubIndex > 0) && (listMyStoreView != null)
				&& (listMyStoreView.size() > 0)) {
			if (gMyStoreSubFocusIndex != 0) {
				listMyStoreView.get(gMyStoreSubIndex).disSelect();
				gMyStoreSubFocusIndex--;
				gMyStoreSubIndex--;
				settingItemThread = new SubFocusMoveThread(
						gMyStoreSubFocusIndex * VERTI_SUB_FOCUS_MOVE_STEP,
						gSettingSelect);
				settingItemThread.start();
			} else {
				listMyStoreView.get(gMyStoreSubIndex).disSelect();
				gMyStoreSubIndex--;
				int currentMargin = gMyStoreSubIndex
						* VERTI_SUB_FOCUS_MOVE_STEP;
				if ((currentMargin - gSubItemScrollMargin) < 0) {
					gScrollThread = new SubItemMoveThread(currentMargin);
					gScrollThread.start();
				}
			}
		}
	}

	/**
	 * Left moves within the open row only.
	 */
	private void keyLeftEventHandler() {

		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			systemSettingMoveLeft();
			break;
		case SETTING_PLAY_HISTORT:
			playHistoryMoveLeft();
			break;
		case SETTING_MY_STORE:
			myStortMoveLeft();
			break;
		case SETTING_OFTEN_WATCH:
			oftenWatchMoveLeft();
			break;
		case SETTING_VIDEO_DEMAND:
			videoDemandMoveLeft();
			break;
		}
	}

	/**
	 * Moves the focus frame from the margin read when run() starts to "to" in 15 posts 10 ms
	 * apart, using integer interpolation. Example, 0 to 240: step 1 gives 16 and step 15 gives
	 * exactly 240. "type" is the row number sent as arg2, and the step goes in msg.obj.
	 */
	private class SubFocusMoveThread extends Thread {
		private int to, type;

		public SubFocusMoveThread(int to, int type) {
			this.to = to;
			this.type = type;
		}

		@Override
		public void run() {
			int oldMargin = gSubFocusItemScrollMargin;
			int step = 10;
			int i = 1;
			try {
				while (i <= STEPS_OF_MOVE_ANIM) {
					sleep(step);
					int toMargin = oldMargin + (to - oldMargin) * i
							/ STEPS_OF_MOVE_ANIM;
					MenuSendMsgTools.sendMsg(handler, MSG_SUB_FOCUS_MOVE,
							toMargin, type, i);
					i++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scrolls the open row from the scroll read when run() starts to "to" in 15 posts 20 ms apart.
	 * Example, 0 to 190: step 1 gives 12 and step 15 gives 190, the point where the handler
	 * selects the tile.
	 */
	private class SubItemMoveThread extends Thread {
		private int to;

		public SubItemMoveThread(int to) {
			this.to = to;
		}

		@Override
		public void run() {
			int oldMargin = gSubItemScrollMargin;
			int step = 20;
			int i = 1;
			try {
				while (i <= STEPS_OF_MOVE_ANIM) {
					sleep(step);
					int scroll = oldMargin + (to - oldMargin) * i
							/ STEPS_OF_MOVE_ANIM;

					MenuSendMsgTools.sendMsg(handler, MSG_SCROLL_SUB_ITEM,
							scroll, 0, i);
					i++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collapses whichever row is open before a row change or hide.
	 */
	private void switchSubItemHide() {
		switch (gSettingSelect) {
		case SETTING_SYSTEM_SETTING:
			systemSettingHide();
			break;
		case SETTING_PLAY_HISTORT:
			playHistoryHide();
			break;
		case SETTING_MY_STORE:
			myStoreHide();
			break;
		case SETTING_OFTEN_WATCH:
			oftenWatchHide();
			break;
		case SETTING_VIDEO_DEMAND:
			videoDemandHide();
			break;
		}
	}

	/**
	 * Clears only the frame's column here; the item index is reset by showVideoDemand when the row
	 * reopens.
	 */
	private void videoDemandHide() {
		ivVideoOnDemand.setImageResource(R.drawable.menu_item_vod_lose);
		gVideoOnDemandSubFocusIndex = 0;
		settingSubItemHide(llVideoOnDemandSub, TYPE_ITEM_HORIZ,
				ivVideoDemandSubFocus);
	}

	/**
	 * The old item is deselected before its index is reset, otherwise tile 0 would be deselected
	 * instead.
	 */
	private void oftenWatchHide() {
		ivOftenWatchChannel
				.setImageResource(R.drawable.menu_item_often_see_lose);
		if ((listOftenWatchView != null) && (listOftenWatchView.size() > 0)) {
			listOftenWatchView.get(gOftenWatchSubIndex).disSelect();
		}
		gOftenWatchSubIndex = 0;

		settingSubItemHide(llOftenWatchSub, TYPE_ITEM_HORIZ,
				ivOftenWatchSubFocus);
	}

	/**
	 * Same order as oftenWatchHide, for favourites.
	 */
	private void myStoreHide() {
		ivMyStore.setImageResource(R.drawable.menu_item_my_favor_lose);
		if ((listMyStoreView != null) && (listMyStoreView.size() > 0)) {
			listMyStoreView.get(gMyStoreSubIndex).disSelect();
		}
		gMyStoreSubIndex = 0;

		settingSubItemHide(llMyStoreSub, TYPE_ITEM_VERTI, ivMyStoreSubFocus);
	}

	/**
	 * Same order as oftenWatchHide, for history.
	 */
	private void playHistoryHide() {
		ivPlayHistory.setImageResource(R.drawable.menu_item_history_lose);
		if ((listPlayHistoryView != null) && (listPlayHistoryView.size() > 0)) {
			listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
		}
		gPlayHistorySubIndex = 0;
		settingSubItemHide(llPlayHistorySub, TYPE_ITEM_VERTI,
				ivPlayHistorySubFocus);
	}

	/**
	 * Collapses the row, resets its index and shows the row's icon unfocused.
	 */
	private void systemSettingHide() {

		settingSubItemHide(llSystemSettingSub, TYPE_ITEM_HORIZ,
				ivSystemSettingSubFocus);
		gSystemSettingSubIndex = 0;
		ivSystemSetting.setImageResource(R.drawable.menu_item_sys_settings_lose);
	}

	/**
	 * Hides the tiles, shows the container and starts its grow-and-fade-in animation. A short
	 * thread then posts a message that shows the tiles, waits SUB_LAYOUT_ANIM_DURATION and posts
	 * another that shows the focus frame. Both run on the handler, after the current key handling
	 * has finished.
	 */
	private void settingSubItemShow(LinearLayout view, int type,
			final ImageView focus) {
		for (int i = 0; i < view.getChildCount(); i++) {
			view.getChildAt(i).setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		showSubLayoutAnim(view, type);
		final LinearLayout finalView = view;
		new Thread() {
			@Override
			public void run() {
				MenuSendMsgTools.sendMsg(handler,
						MSG_SETTING_SUB_ITEM_SHOW, finalView);
				if (focus != null) {
					try {
						sleep(SUB_LAYOUT_ANIM_DURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MenuSendMsgTools.sendMsg(handler,
							MSG_SHOW_SUB_ITEM_FOCUS, focus);
				}
			}
		}.start();

	}

	/**
	 * Grows the row from 0 to 280 (vertical) or 200 (horizontal) while fading it in from
	 * transparent.
	 */
	private void showSubLayoutAnim(LinearLayout view, int type) {
		ObjectAnimator oaHeight = null;
		if (type == TYPE_ITEM_VERTI) {
			oaHeight = AnimationTools.changeHightAnimation(view, 0,
					(int) VideoTools.px2dip(activity, 280), 0);
		} else {
			oaHeight = AnimationTools.changeHightAnimation(view, 0,
					(int) VideoTools.px2dip(activity, 200), 0);
		}
		ObjectAnimator oaAlpha = AnimationTools.changeAlphaAnimation(view,
				0.0f, 1.0f, 0);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(oaAlpha, oaHeight);		
		set.start();
	}

	/**
	 * From rows 2 to 5 it clears every row's scroll, collapses the open row and scrolls up one
	 * row. From row 1 it wraps to row 5: the system-setting row is collapsed instantly by
	 * resetSystemSetting instead of animated.
	 */
	private void keyUpEventHandler() {
		if (gSettingSelect > 1) {
			gSubItemScrollMargin = 0;
			llMyStoreSub.scrollTo(0, 0);
			llPlayHistorySub.scrollTo(0, 0);
			llOftenWatchSub.scrollTo(0, 0);
			llVideoOnDemandSub.scrollTo(0, 0);
			switchSubItemHide();
			fragmentScrollUpItem();
		} else if (gSettingSelect == SETTING_SYSTEM_SETTING) {
			gSettingSelect = SETTING_VIDEO_DEMAND;
			gSystemSettingSubIndex = 0;
			resetFocusIndexAndMargin();
			resetSystemSetting();
			fragmentScrollTop2Bottom();
		}
	}

	/**
	 * Jumps the menu to 275 + 2 * 55 = 385, then animates to 330, row 5's position; the closing
	 * message then opens the demand row.
	 */
	private void fragmentScrollTop2Bottom() {
		gSettingScrollMargin = ALL_SETTING_HEIGHT + ANIMATION_DISTANCE_FIX * 2;
		llSettingFragment.scrollTo(0,
				(int) VideoTools.px2dip(activity, gSettingScrollMargin));
		int toMargin = gSettingScrollMargin - ANIMATION_DISTANCE_FIX;
		gScrollSettingFragment = new SettingFragmentThread(toMargin,
				MSG_CYCLE_TOP_TO_BOTTOM);
		gScrollSettingFragment.start();
	}

	/**
	 * Collapses the row with no animation (height 0, transparent) and returns the hidden frame to
	 * column 0.
	 */
	private void resetSystemSetting() {
		ivSystemSetting.setImageResource(R.drawable.menu_item_sys_settings_lose);
		ivSystemSettingSubFocus.setVisibility(ImageView.GONE);
		FrameLayout.LayoutParams lpSubItem = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 0);
		llSystemSettingSub.setAlpha(0.0f);
		llSystemSettingSub.setLayoutParams(lpSubItem);
		FrameLayout.LayoutParams lpSubFocus = new FrameLayout.LayoutParams(
				ivSystemSettingSubFocus.getWidth(), ivSystemSettingSubFocus
						.getHeight());
		lpSubFocus.gravity = Gravity.CENTER_VERTICAL;
		lpSubFocus.leftMargin = 0;
		ivSystemSettingSubFocus.setLayoutParams(lpSubFocus);
	}

	/**
	 * Clears every row's frame column and both horizontal margins.
	 */
	public void resetFocusIndexAndMargin() {
		gPlayHistorySubFocusIndex = 0;
		gMyStoreSubFocusIndex = 0;
		gOftenWatchSubFocusIndex = 0;
		gSystemSettingSubFocusIndex = 0;
		gVideoOnDemandSubFocusIndex = 0;
		gSubFocusItemScrollMargin = 0;
		gSubItemScrollMargin = 0;
	}

	/**
	 * From rows 1 to 4 it scrolls down one row; from row 5 it wraps to row 1 with the demand row
	 * reset instantly.
	 */
	private void keyDownEventHandler() {
		if (gSettingSelect < SETTING_ITME_NUMBER) {
			gSubItemScrollMargin = 0;
			llMyStoreSub.scrollTo(0, 0);
			llPlayHistorySub.scrollTo(0, 0);
			llOftenWatchSub.scrollTo(0, 0);
			llVideoOnDemandSub.scrollTo(0, 0);
			switchSubItemHide();
			fragmentScrollDownItem();
		} else if (gSettingSelect == SETTING_VIDEO_DEMAND) {
			gSettingSelect = SETTING_SYSTEM_SETTING;
			resetFocusIndexAndMargin();
			resetVideoDemand();
			fragmentScrollBottom2Top();
		}

	}

	/**
	 * Collapses the demand row with no animation and resets its scroll and frame position.
	 */
	private void resetVideoDemand() {
		gSubItemScrollMargin = 0;
		llVideoOnDemandSub.scrollTo((int) VideoTools.px2dip(activity,
				gSubItemScrollMargin), 0);
		ivVideoOnDemand.setImageResource(R.drawable.menu_item_vod_lose);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 0);
		llVideoOnDemandSub.setLayoutParams(lp);
		llVideoOnDemandSub.setAlpha(0.0f);
		ivVideoDemandSubFocus.setVisibility(ImageView.GONE);
		FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(
				ivVideoDemandSubFocus.getWidth(), ivVideoDemandSubFocus
						.getHeight());
		imglp.leftMargin = 0;
		imglp.gravity = Gravity.CENTER_VERTICAL;
		ivVideoDemandSubFocus.setLayoutParams(imglp);
	}

	/**
	 * Jumps to 55, then animates to 55 + 55 - 10 = 100, row 1's position, and then opens the
	 * system-setting row.
	 */
	private void fragmentScrollBottom2Top() {
		gSettingScrollMargin = SETTING_ITEM_HEIGHT;
		((View) llSettingFragment).scrollTo(0,
				(int) VideoTools.px2dip(activity, gSettingScrollMargin));
		int toMargin = gSettingScrollMargin + ANIMATION_DISTANCE_FIX
				- SETTING_ITME_NUMBER * 2;
		gScrollSettingFragment = new SettingFragmentThread(toMargin,
				MSG_CYCLE_BOTTOM_TO_TOP);
		gScrollSettingFragment.start();
	}

	/**
	 * Row positions are 100, 165, 220, 275 and 330 for rows 1 to 5. From row 2 the target is 2 *
	 * 55 - 10 = 100; from row 4 it is 275 - (5 - 4) * 55 = 220. The decrement below runs before
	 * the thread's closing message is handled, so showSettingItem sees the new row.
	 */
	private void fragmentScrollUpItem() {
		int toMargin;
		if (2 == gSettingSelect) {
			toMargin = gSettingSelect * SETTING_ITEM_HEIGHT
					- SETTING_ITME_NUMBER * 2;
		} else {
			toMargin = ALL_SETTING_HEIGHT - (SETTING_ITME_NUMBER - gSettingSelect)
					* SETTING_ITEM_HEIGHT;
		}

		gScrollSettingFragment = new SettingFragmentThread(toMargin,
				MSG_MOVE_UP);
		gScrollSettingFragment.start();
		gSettingSelect--;
	}

	/**
	 * Target is (row - 3) * 55 + 275: from row 1 it is 165, from row 4 it is 330, the next row's
	 * position in each case.
	 */
	private void fragmentScrollDownItem() {
		int toMargin = (gSettingSelect - 3) * SETTING_ITEM_HEIGHT
				+ ALL_SETTING_HEIGHT;
		gScrollSettingFragment = new SettingFragmentThread(toMargin,
				MSG_MOVE_DOWN);
		gScrollSettingFragment.start();
		gSettingSelect++;
	}

	/**
	 * Hides and resets the menu at once, with no animation.
	 */
	public void hideMenuDirectly() {
		if (gIsFragmentShown) {
			gIsFragmentShown = false;
			gSubFocusItemScrollMargin = 0;
			gSettingScrollMargin = ALL_SETTING_HEIGHT;
			switchSubItemHide();
			clreanSetting();
		}
	}

	/**
	 * Collapses the open row, slides the panel out and fades the outer view. It then posts
	 * MSG_SETTING_FRAGMENT_GONE from a thread, so clreanSetting runs on the handler after this
	 * call returns.
	 */
	public void hideMenuAnimation() {
		if (gIsFragmentShown) {
			gIsFragmentShown = false;
			switchSubItemHide();
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.left_out);
			llSettingHasInternet.startAnimation(anim);
			ObjectAnimator oaAlpha = AnimationTools.changeAlphaAnimation(llSettingFragment,
					1.0f, 0.0f, 0);
			AnimatorSet set1 = new AnimatorSet();
			set1.setStartDelay(SUB_LAYOUT_ANIM_DURATION);
			set1.playTogether(oaAlpha);			
			set1.start();
			gSubFocusItemScrollMargin = 0;
			gSettingScrollMargin = ALL_SETTING_HEIGHT;
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(SUB_LAYOUT_ANIM_DURATION);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MenuSendMsgTools.sendMsg(handler,
							MSG_SETTING_FRAGMENT_GONE);
				}
			}.start();
		}
	}


	/**
	 * The three reloads run on worker threads and fill their rows later through the handler. The
	 * selection and entry animation below use the tiles already present.
	 */
	public void showMenuFragment() {
		gIsFragmentShown = true;
		updatePlayHistory();
		updateMyStore();
		updateOftenWatchChannel();
		storeAndHistorySelect();
		showSettingFragment();
		showSettingInternetWithAnim();
	}
	
	/**
	 * Hides the often-watched tiles, which reappear when the entry animation ends; the menu opens
	 * at scroll 275, with row 4 in view.
	 */
	private void showSettingFragment() {
		for (int i = 0; i < llOftenWatchSub.getChildCount(); i++) {
			llOftenWatchSub.getChildAt(i).setVisibility(View.GONE);
		}
		llSettingFragment.setVisibility(View.VISIBLE);
		llSettingFragment.scrollTo(0,
				(int) VideoTools.px2dip(activity, ALL_SETTING_HEIGHT));
	}

	/**
	 * 执行动画
	 */
	private void showSettingInternetWithAnim() {
		Animation settingHasInternetInAddAnim = AnimationUtils.loadAnimation(
				activity, R.anim.set_left_in);
		settingHasInternetInAddAnim.setStartOffset(1);
		llSettingHasInternet.setAnimation(settingHasInternetInAddAnim);
		llSettingHasInternet.setVisibility(View.VISIBLE);
		showOftenWatchChannelAnim();

		settingHasInternetInAddAnim
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isSettinShow = true;
						MenuSendMsgTools.sendMsg(handler,
								MSG_SETTING_SUB_ITEM_SHOW, llOftenWatchSub);
					}
				});
	}

	/**
	 * Grows the often-watched row from 0 to 200 and fades it in; 200 is passed to AnimationTools
	 * as its last argument.
	 */
	private void showOftenWatchChannelAnim() {
		ObjectAnimator heightAnim = AnimationTools.changeHightAnimation(llOftenWatchSub,
				 0, (int) VideoTools.px2dip(activity, 200), 200);
		ObjectAnimator alphaAnim = AnimationTools.changeAlphaAnimation(llOftenWatchSub, 0.0f, 1f,
				200);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(alphaAnim, heightAnim);
		animSet.start();
	}

	/**
	 * Re-selects the remembered favourites and history tiles; both indices must be below their
	 * list sizes.
	 */
	private void storeAndHistorySelect() {
		if ((listMyStoreView != null) && (listMyStoreView.size() > 0)) {
			listMyStoreView.get(gMyStoreSubIndex).select();
		}
		if ((listPlayHistoryView != null) && (listPlayHistoryView.size() > 0)) {
			listPlayHistoryView.get(gPlayHistorySubIndex).select();
		}
	}

	/**
	 * Hides the row at once, collapses its height from 260 (vertical) or 200 to 0, and posts the
	 * frame-hide message, which also clears all columns and margins.
	 */
	private void settingSubItemHide(LinearLayout view, int type,
			final ImageView focus) {
		view.setVisibility(View.INVISIBLE);
		ObjectAnimator heightAnim = null;
		if (TYPE_ITEM_VERTI == type) {
			heightAnim = AnimationTools.changeHightAnimation(view,
					(int) VideoTools.px2dip(activity, 260), 0, 0);
		} else {
			heightAnim = AnimationTools.changeHightAnimation(view,
					(int) VideoTools.px2dip(activity, 200), 0, 0);
		}
		ObjectAnimator alphaAnima = AnimationTools.changeAlphaAnimation(view, 1.0f, 0.0f, 0);
		alphaAnima.setDuration(SUB_LAYOUT_ANIM_DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(heightAnim, alphaAnima);
		set.start();
		MenuSendMsgTools.sendMsg(handler, MSG_HIDE_SUB_ITEM_FOCUS, focus);
	}

	/**
	 * Scrolls the menu from the value read when run() starts to "to" in 15 posts 15 ms apart, then
	 * posts its flag so the next row opens only after the scroll. Example, 275 to 220: step 1
	 * gives 275 + (-55 * 1) / 15 = 272, and step 15 gives 220.
	 */
	private class SettingFragmentThread extends Thread {
		private int to, flag;

		public SettingFragmentThread(int to, int flag) {
			this.to = to;
			this.flag = flag;
		}

		@Override
		public void run() {
			int oldMargin = gSettingScrollMargin;
			int scroll = -1;
			int step = 15;
			try {
				for (int i = 1; i <= STEPS_OF_MOVE_ANIM; i++) {
					sleep(step);
					scroll = oldMargin + (to - oldMargin) * i
							/ STEPS_OF_MOVE_ANIM;
					MenuSendMsgTools.sendMsg(handler, MSG_SCROLL_FRAGMENT,
							scroll);
				}
				if (MSG_MOVE_UP == flag) {
					MenuSendMsgTools.sendMsg(handler, MSG_MOVE_UP);
				} else if (MSG_CYCLE_TOP_TO_BOTTOM == flag) {
					MenuSendMsgTools.sendMsg(handler, MSG_CYCLE_TOP_TO_BOTTOM);
				} else if (MSG_MOVE_DOWN == flag) {
					MenuSendMsgTools.sendMsg(handler, MSG_MOVE_DOWN);
				} else if (MSG_CYCLE_BOTTOM_TO_TOP == flag) {
					MenuSendMsgTools.sendMsg(handler, MSG_CYCLE_BOTTOM_TO_TOP);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queries history off the main thread; the list field is set before the message, and the
	 * handler reads it later.
	 */
	private void updatePlayHistory() {
		new Thread() {

			@Override
			public void run() {
				listPlayHistory = mDatabaseUtil.query(2);
				MenuSendMsgTools.sendMsg(handler, MSG_UPDATE_PLAY_HISTORY);
				super.run();
			}
		}.start();
	}

	/**
	 * Same pattern as updatePlayHistory, for favourites with query(1).
	 */
	public void updateMyStore() {
		new Thread() {

			@Override
			public void run() {
				listMyStore = mDatabaseUtil.query(1);
				MenuSendMsgTools.sendMsg(handler,
						MSG_UPDATE_MY_STORE);
				super.run();
			}
		}.start();
	}

	/**
	 * Scores each channel as plays * 20 + movie_time, so 3 plays and time 40 give 100. The names
	 * are sorted by ByValueComparator and the list replaced in one assignment. The TreeMap keeps
	 * one entry per name, the last row's, and non-numeric counts or times make parseInt throw and
	 * end the thread.
	 */
	private void updateOftenWatchChannel() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				listOftenWatch = mDatabaseUtil
						.query(3);

				TreeMap<String, Integer> newMap = new TreeMap<String, Integer>();
				for (int i = 0; i < listOftenWatch.size(); i++) {
					String movieName = listOftenWatch.get(i).get(
							"movie_name");
					int playNum = Integer.parseInt(listOftenWatch.get(i).get(
							"movie_play_number"));
					int playTime = Integer.parseInt(listOftenWatch.get(i).get(
							"movie_time"));
					newMap.put(movieName, playNum * OFTEN_WATCH_FACTOR
							+ playTime);
				}
				ByValueComparator bvc = new ByValueComparator(newMap);
				List<String> sortNames = new ArrayList<String>(newMap.keySet());
				Collections.sort(sortNames, bvc);
				listOftenWatchSortName = sortNames;
				MenuSendMsgTools.sendMsg(handler,
						MSG_UPDATE_OFTEN_WATCH);

			}
		}).start();

	}

	/**
	 * Returns the menu to its resting state: row 4 focused with its row and frame visible, every
	 * other row's icon unfocused, every list's first tile selected, all row icons sized 215 x 55,
	 * history and favourites hidden, and the outer view gone.
	 */
	public void clreanSetting() {
		if ((listPlayHistoryView != null) && (listPlayHistoryView.size() > 0)) {
			listPlayHistoryView.get(gPlayHistorySubIndex).disSelect();
			gPlayHistorySubIndex = 0;
			listPlayHistoryView.get(gPlayHistorySubIndex).select();
		}
		if ((listOftenWatchView != null) && (listOftenWatchView.size() > 0)) {
			listOftenWatchView.get(gOftenWatchSubIndex).disSelect();
			gOftenWatchSubIndex = 0;
			listOftenWatchView.get(gOftenWatchSubIndex).select();
		}
		if ((listMyStoreView != null) && (listMyStoreView.size() > 0)) {
			listMyStoreView.get(gMyStoreSubIndex).disSelect();
			gMyStoreSubIndex = 0;
			listMyStoreView.get(gMyStoreSubIndex).select();
		}
		gVideoOnDemandSubFocusIndex = 0;
		gSystemSettingSubFocusIndex = 0;
		gSystemSettingSubIndex = 0;
		gSettingSelect = SETTING_OFTEN_WATCH;
		for (int i = 0; i < listMyStoreView.size(); i++) {
			listMyStoreView.get(i).setBackNull();
		}
		for (int i = 0; i < listPlayHistoryView.size(); i++) {
			listPlayHistoryView.get(i).setBackNull();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) VideoTools.px2dip(activity, 215),
				(int) VideoTools.px2dip(activity, 55));
		ivOftenWatchChannel.setLayoutParams(lp);
		ivOftenWatchChannel
				.setImageResource(R.drawable.menu_item_often_see_focus);
		ivMyStore.setLayoutParams(lp);
		ivMyStore.setImageResource(R.drawable.menu_item_my_favor_lose);
		ivPlayHistory.setLayoutParams(lp);
		ivPlayHistory.setImageResource(R.drawable.menu_item_history_lose);
		ivVideoOnDemand.setLayoutParams(lp);
		ivVideoOnDemand.setImageResource(R.drawable.menu_item_vod_lose);
		ivSystemSetting.setLayoutParams(lp);
		ivSystemSetting.setImageResource(R.drawable.menu_item_sys_settings_lose);

		llPlayHistorySub.setVisibility(View.GONE);
		llMyStoreSub.setVisibility(View.GONE);
		ivMyStoreSubFocus.setVisibility(ImageView.GONE);
		ivPlayHistorySubFocus.setVisibility(ImageView.GONE);
		ivVideoDemandSubFocus.setVisibility(ImageView.GONE);
		ivSystemSettingSubFocus.setVisibility(ImageView.GONE);

		llOftenWatchSub.setVisibility(View.VISIBLE);
		ivOftenWatchSubFocus.setVisibility(View.VISIBLE);
		llSettingFragment.setVisibility(View.GONE);
		isSettinShow = false;

	}

	/**
	 * Must be called before the menu is shown, because the key, update and hide methods use the
	 * outer view and the channel maps set here.
	 */
	public void initData(Map<String, PFInfo> mapAllPFInfo,
			List<String> channelNameList, final View llSetting,
			Map<String, String> logoMap) {
		isSettinShow = false;
		shar = this.getActivity().getSharedPreferences("icast",
				Context.MODE_PRIVATE);
		this.mapAllPFInfo = mapAllPFInfo;
		this.channelNameList = channelNameList;
		this.llSettingFragment = llSetting;
		this.logoMap = logoMap;
		
	}

	/**
	 * Builds entries from the paired resource arrays, each with id "-1" and the drawable id as a
	 * string in "p", then one tile per entry. A 3-character name gets text margin 84, any other
	 * 96. Integer sizes: 170 / 170 * 70 = 70 and 240 / 240 * 176 = 176.
	 */
	private void initNativieDemandMenu() {
		demandList.clear();
		for (int i = 0; i < imgResource.length; i++) {

			HashMap<String, String> item = new HashMap<String, String>();
			item.put("i", "-1");
			item.put("t", "c");
			item.put("n", this
					.getString(textResource[i]));
			item.put("p", ""
					+ imgResource[i]);
			item.put("des", this
					.getString(textResource[i]));
			demandList.add(item);
		}
		llVideoOnDemandSub.removeAllViews();
		{
			if (demandList != null && demandList.size() > 1) {

				for (int i = 0; i < demandList.size(); i++) {

					LinearLayout.LayoutParams RootParams = new LinearLayout.LayoutParams(
							(int) VideoTools
									.px2dip(activity, HORIZ_SUB_TIEM_WIDTH),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_ITEM_HEIGHT));
					LinearLayout mRootLayout = new LinearLayout(activity);
					mRootLayout.setLayoutParams(RootParams);
					mRootLayout.setBackgroundColor(Color.TRANSPARENT);
					mRootLayout.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams ImageParams = new LinearLayout.LayoutParams(
							(int) VideoTools.px2dip(activity,
									VOD_HORIZ_SUB_FOCUS_WIDTH),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_ITEM_HEIGHT / 170 * 70));
					ImageView imageView = new ImageView(activity);
					imageView.setLayoutParams(ImageParams);

					LinearLayout.LayoutParams ContentImageParams = new LinearLayout.LayoutParams(
							(int) VideoTools
									.px2dip(activity, HORIZ_SUB_TIEM_WIDTH),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_ITEM_HEIGHT / 170 * 70));
					RelativeLayout mContentImageLayout = new RelativeLayout(
							activity);
					ContentImageParams.leftMargin = (int) VideoTools.px2dip(
							activity, (HORIZ_SUB_FOCUS_WIDTH
									- VOD_HORIZ_SUB_FOCUS_WIDTH) / 2);
					ContentImageParams.rightMargin = (int) VideoTools.px2dip(
							activity, (HORIZ_SUB_FOCUS_WIDTH
									- VOD_HORIZ_SUB_FOCUS_WIDTH) / 2);
					ContentImageParams.topMargin = (int) VideoTools.px2dip(
							activity, 32);
					mContentImageLayout.setLayoutParams(ContentImageParams);
					mContentImageLayout.addView(imageView);

					LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_FOCUS_WIDTH / 240 * 176),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_ITEM_HEIGHT / 170 * 32));
					TextView textView = new TextView(activity);
					textView.setTextSize(25f);
					// Set in raw pixels, not through px2dip: 170 / 170 * 176 = 176 wide and 32
					// high.
					textView.setWidth((int) HORIZ_SUB_FOCUS_HEIGHT / 170 * 176);
					textView.setHeight((int) HORIZ_SUB_ITEM_HEIGHT / 170 * 32);
					textView.setTextColor(Color.WHITE);
					TextParams.topMargin = (int) VideoTools.px2dip(activity,
							HORIZ_SUB_ITEM_HEIGHT / 170 * 10);
					TextParams.bottomMargin = (int) VideoTools.px2dip(activity,
							HORIZ_SUB_ITEM_HEIGHT / 170 * 32);
					textView.setLayoutParams(TextParams);
					LinearLayout.LayoutParams ContentTextParams = new LinearLayout.LayoutParams(
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_FOCUS_WIDTH / 240 * 176),
							(int) VideoTools.px2dip(activity,
									HORIZ_SUB_FOCUS_HEIGHT / 170 * 32));
					RelativeLayout mContentTextLayout = new RelativeLayout(
							activity);

					String name = demandList.get(i).get("n");
					if (name.length() == 3) {
						textView.setText(name);
						ContentTextParams.leftMargin = (int) VideoTools
								.px2dip(activity, 84);
					} else {
						textView.setText(name);
						ContentTextParams.leftMargin = (int) VideoTools
								.px2dip(activity, 96);
					}

					mContentTextLayout.setLayoutParams(ContentTextParams);

					mContentTextLayout.addView(textView);

					// "p" holds a drawable id here, so it is parsed back into an int.
					imageView.setImageResource(Integer.parseInt(demandList.get(
							i).get("p")));

					mRootLayout.addView(mContentImageLayout);

					mRootLayout.addView(mContentTextLayout);

					mRootLayout.setBackgroundResource(R.drawable.menu_subitem_lose);

					llVideoOnDemandSub.addView(mRootLayout);
				}
			}
		}
	}

	/**
	 * Reads the count "to" from the header at index 0, removes the header and builds tiles only if
	 * the count equals the entries left. If parsing fails, the header stays, a placeholder tile is
	 * added and the count is 0, so no entry tiles follow. Lists of one entry or fewer show just
	 * the placeholder.
	 */
	private void initDemandMenu() {
		llVideoOnDemandSub.removeAllViews();
		{
			int DemandItemCount = 0;
			if (demandList != null && demandList.size() > 1) {
				try {
					DemandItemCount = Integer.parseInt(demandList.get(0).get(
							"to"));
					demandList.remove(0);
				} catch (Exception e) {
					DemandItemCount = 0;
					{
						ImageView img = new ImageView(activity);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								(int) VideoTools
										.px2dip(activity, HORIZ_SUB_TIEM_WIDTH),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_ITEM_HEIGHT));
						img.setLayoutParams(lp);
						img.setBackgroundResource(R.drawable.menu_subitem_no_often_watch_bg);
						llVideoOnDemandSub.addView(img);
					}
				}

				if (DemandItemCount == demandList.size()) {

					for (int i = 0; i < DemandItemCount; i++) {

						LinearLayout.LayoutParams RootParams = new LinearLayout.LayoutParams(
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_TIEM_WIDTH),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_ITEM_HEIGHT));
						LinearLayout mRootLayout = new LinearLayout(activity);
						mRootLayout.setLayoutParams(RootParams);
						mRootLayout.setBackgroundColor(Color.TRANSPARENT);
						mRootLayout.setOrientation(LinearLayout.VERTICAL);

						LinearLayout.LayoutParams ImageParams = new LinearLayout.LayoutParams(
								(int) VideoTools.px2dip(activity,
										VOD_HORIZ_SUB_FOCUS_WIDTH),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_ITEM_HEIGHT / 170 * 70));
						ImageView imageView = new ImageView(activity);
						imageView.setLayoutParams(ImageParams);

						LinearLayout.LayoutParams ContentImageParams = new LinearLayout.LayoutParams(
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_TIEM_WIDTH),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_ITEM_HEIGHT / 170 * 70));
						RelativeLayout mContentImageLayout = new RelativeLayout(
								activity);
						ContentImageParams.leftMargin = (int) VideoTools.px2dip(
								activity, (HORIZ_SUB_FOCUS_WIDTH - VOD_HORIZ_SUB_FOCUS_WIDTH) / 2);
						ContentImageParams.rightMargin = (int) VideoTools.px2dip(
								activity, (HORIZ_SUB_FOCUS_WIDTH - VOD_HORIZ_SUB_FOCUS_WIDTH) / 2);
						ContentImageParams.topMargin = (int) VideoTools.px2dip(
								activity, 32);
						mContentImageLayout.setLayoutParams(ContentImageParams);
						mContentImageLayout.addView(imageView);

						LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_FOCUS_WIDTH / 240 * 176),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_ITEM_HEIGHT / 170 * 32));
						TextView textView = new TextView(activity);
						textView.setTextSize(25f);
						textView.setWidth((int) HORIZ_SUB_FOCUS_HEIGHT / 170 * 176);
						textView.setHeight((int) HORIZ_SUB_ITEM_HEIGHT / 170 * 32);
						textView.setTextColor(Color.WHITE);
						TextParams.topMargin = (int) VideoTools.px2dip(activity,
								HORIZ_SUB_ITEM_HEIGHT / 170 * 10);
						TextParams.bottomMargin = (int) VideoTools.px2dip(activity,
								HORIZ_SUB_ITEM_HEIGHT / 170 * 32);
						textView.setLayoutParams(TextParams);
						LinearLayout.LayoutParams ContentTextParams = new LinearLayout.LayoutParams(
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_FOCUS_WIDTH / 240 * 176),
								(int) VideoTools.px2dip(activity,
										HORIZ_SUB_FOCUS_HEIGHT / 170 * 32));
						RelativeLayout mContentTextLayout = new RelativeLayout(
								activity);

						String name = demandList.get(i).get("n");
						if (name != null) {
							if (name.length() == 3) {
								textView.setText(name);
								ContentTextParams.leftMargin = (int) VideoTools
										.px2dip(activity, 84);
							} else {
								textView.setText(name);
								ContentTextParams.leftMargin = (int) VideoTools
										.px2dip(activity, 96);
							}
						}
						mContentTextLayout.setLayoutParams(ContentTextParams);
						mContentTextLayout.addView(textView);
						Common.Logd(TAG, "demand----->i "
								+ demandList.get(i).get("i"));
						Common.Logd(TAG, "demand----->p "
								+ demandList.get(i).get("p"));
						// With cached data, "p" is a file path and is decoded here; otherwise the
						// entry's id and URL are handed to VideoTools.setPic.
						if (isVodCacheData) {
							try {
								Common.Logv(TAG, "local resource ="
										+ demandList.get(i).get("p"));
								FileInputStream fis = new FileInputStream(
										demandList.get(i).get("p"));
								try {
									imageView.setImageBitmap(BitmapFactory
											.decodeStream(fis));
								} finally {
									try {
										fis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						} else {

							Common.Logv(TAG, "network resource ---"
									+ demandList.get(i).get("p"));
							VideoTools.setPic(demandList.get(i).get("i"),
									demandList.get(i).get("p"),
									imageView, 0, activity);
						}

						mRootLayout.addView(mContentImageLayout);

						mRootLayout.addView(mContentTextLayout);

						mRootLayout.setBackgroundResource(R.drawable.menu_subitem_lose);

						llVideoOnDemandSub.addView(mRootLayout);
					}
				}

			} else {

				// A lone header is removed before the placeholder is shown.
				if (demandList != null && demandList.size() == 1) {

					demandList.remove(0);
				}
				LinearLayout.LayoutParams RootParams = new LinearLayout.LayoutParams(
						(int) VideoTools.px2dip(activity, HORIZ_SUB_TIEM_WIDTH),
						(int) VideoTools.px2dip(activity, HORIZ_SUB_ITEM_HEIGHT));
				LinearLayout mRootLayout = new LinearLayout(activity);
				mRootLayout.setLayoutParams(RootParams);
				mRootLayout
						.setBackgroundResource(R.drawable.menu_subitem_no_often_watch_bg);
				llVideoOnDemandSub.addView(mRootLayout);
			}
		}

	}

	/**
	 * Paired by index with textResource; both arrays must have the same length, since
	 * initNativieDemandMenu walks this one and reads the other.
	 */
	private int[] imgResource = new int[] { R.drawable.menu_vod_hd,
			R.drawable.menu_vod_movie, R.drawable.menu_vod_tv,
			R.drawable.menu_vod_variety, R.drawable.menu_vod_cartoon,
			R.drawable.menu_vod_documental, R.drawable.menu_vod_other };
	private int[] textResource = new int[] { R.string.menu_vod_hd, R.string.menu_vod_movie,
			R.string.menu_vod_tv, R.string.menu_vod_variety,
			R.string.menu_vod_cartoon, R.string.menu_vod_documental,
			R.string.menu_vod_other };

	/**
	 * Forwards the key to onKeyDown and discards whether it was consumed.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		onKeyDown(event.getKeyCode(), event);
	}

	public String getPath() {
		return "";
	}

	/**
	 * Position of the selected often-watched channel in channelNameList, -1 if it is not there; an
	 * empty list or an out-of-range index throws.
	 */
	public int getIndex() {
		return channelNameList.indexOf(listOftenWatchSortName.get(gOftenWatchSubIndex));
	}
}
