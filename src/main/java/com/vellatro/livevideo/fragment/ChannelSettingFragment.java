/*
 * Lets the viewer manage the TV channel list on two tabs: visible channels and hidden channels. On
 * each resume every channel is loaded from the database and split by its hide flag into
 * currentList and hiddenList, which back the two list adapters. OK on a row toggles edit mode. In
 * edit mode, up and down reorder the visible list with an animated swap, right hides a channel and
 * left restores one. Each change renumbers the visible list and saves snapshots of both lists on
 * an AsyncTask. Playback stops in onAttach after the playing channels are recorded and restarts
 * from the edited list in onDetach, while timers post messages to a Handler that shows the tip and
 * arrow guide.
 */
package com.vellatro.livevideo.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.biz.ChannelHelper;
import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.biz.ILiveVideo;
import com.vellatro.livevideo.biz.OftenWatchHelper;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.db.dao.HyChannelDAO;
import com.vellatro.livevideo.utils.AnimationListenerAdapter;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StopKey;
import com.vellatro.livevideo.view.FocusScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelSettingFragment extends BaseFragment implements FocusScrollListView.OnEditListener {

    static final String TAG = ChannelSettingFragment.class
            .getSimpleName();

    /**
     * Values for showArrowAnimation's argument: -1 places the guide over the current list with
     * right, up and down arrows; 1 places it over the hidden list with only left arrows.
     */
    private static final int SHOW_CURRENT_LISTVIEW_ARROW = -1;
    private static final int SHOW_HIDDEN_LISTVIEW_ARROW = 1;

    /**
     * Commands passed to SaveToDBTask.execute; doInBackground returns the same string, so
     * onPostExecute can pick the follow-up step for it.
     */
    private static final String CMD_RECOVER_ALL_HIDDEN_CHANNEL = "CMD_RECOVER_ALL_HIDDEN_CHANNEL";
    private static final String CMD_SAVE_EDIT_CHANNEL = "CMD_SAVE_EDIT_CHANNEL";
    private final static String CMD_SAVE_HIDDEN_CHANNEL = "CMD_SAVE_HIDDEN_CHANNEL";
    private final static String CMD_RESET_HIDE_CHANNEL = "CMD_RESET_HIDE_CHANNEL";
    /**
     * Timer delays in milliseconds: a hide is scheduled 3000 ms after stopShowTips, and a show 500
     * ms after startShowTips.
     */
    private static final int STOP_SHOW_ARROW_TIME_OUT = 3000;
    private static final int START_SHOW_ARROW_TIME_OUT = 500;
    /**
     * Offsets added to a list position to reach the neighbouring row: up is the row above
     * (position minus 1), down the row below (position plus 1).
     */
    private static final int EDIT_MOVE_DIRECTION_UP = -1;
    private static final int EDIT_MOVE_DIRECTION_DOWN = 1;
    /**
     * Length of the slide-out when a channel moves between lists; onEdit also passes twice this,
     * 400 ms, to StopKey.stopKey before an animated swap.
     */
    private static final int REMOVE_ANIMATION_DURATION = 200;//200ms
    /**
     * Message codes for the Handler built in onAttach; timer tasks send them so that view changes
     * happen on the handler's thread, not the timer thread.
     */
    private static final int MSG_SHOW_TIPS = 1;
    private static final int MSG_SHOW_RIGHT_ARROW = 2;
    private static final int MSG_SHOW_LEFT_ARROW = 3;
    private static final int MSG_HIDE_TIPS = 4;
    private static final int MSG_HIDE_RIGHT_ARROW = 5;
    private static final int MSG_HIDE_LEFT_ARROW = 6;
    /**
     * Opens the current channel in playChannel once the edited list is reloaded.
     */
    private DVBAdapter dvbAdapter = DVBAdapter.getInstance();
    /**
     * Row highlighted in the current list; the adapter draws this row as selected or editing, and
     * the edit-move checks compare it with the visible range.
     */
    private int currentChannelPos;
    /**
     * Row highlighted in the hidden list, used the same way by the hidden list adapter.
     */
    private int hiddenChannelPos;
    /**
     * Captured by recordCurrentPlayStatus before playback stops and passed to
     * ChannelHelper.relocate when playback resumes.
     */
    private HyChannel lastPlayChannel;
    private HyChannel currPlayChannel;
    private TextView mNoChannelTipsForCurrentChannel;
    private TextView mNoChannelTipsForInvisibleChannel;
    /**
     * Tab labels, filled in onCreate; each label is also used as its tab's tag, which onTabChanged
     * compares against.
     */
    private String[] title = new String[2];
    /**
     * The fields named here are still null when the array is built, so both slots hold null until
     * onCreateView inflates the indicators into them.
     */
    private View[] tabs = new View[]{this.currentTab, this.invisibleTab};
    /**
     * Content container ids for the two tabs, in the same order as title and tabs.
     */
    private int[] tabIds = new int[] {R.id.current_channel_ll,
            R.id.invisible_channel_ll};

    private View rootView;
    private TabHost tabHost;
    private FrameLayout guideLL;
    private ImageView leftArrow1;
    private ImageView leftArrow2;
    private ImageView leftArrow3;
    private ImageView rightArrow1;
    private ImageView rightArrow2;
    private ImageView rightArrow3;
    private ImageView upArrow1;
    private ImageView upArrow2;
    private ImageView upArrow3;
    private ImageView downArrow1;
    private ImageView downArrow2;
    private ImageView downArrow3;
    private TextView plusOneTips1;
    private TextView plusOneTips2;
    private TextView tips;
    /**
     * The +1 popups on the tab indicators: plusOneAnimator1 plays on the current tab when a
     * channel is restored, plusOneAnimator2 on the hidden tab when one is hidden.
     */
    private AnimatorSet plusOneAnimator1;
    private AnimatorSet plusOneAnimator2;
    private AnimatorSet swapSelectAnimator;
    private AnimatorSet swapNextAnimator;
    /**
     * Overlay frames that hold bitmap snapshots of the two rows while they slide past each other
     * during a swap.
     */
    private FrameLayout selectItemFrame;
    private FrameLayout nextItemFrame;
    private TranslateAnimation editSelectTranslateAnimation;
    private TranslateAnimation editNextTranslateAnimation;
    private TranslateAnimation removeTranslateAnimation;
    private FocusScrollListView hiddenListView;
    private FocusScrollListView currentListView;
    private View currentTab;
    private View invisibleTab;
    private Button hideAllBtn;
    private Button showAllBtn;
    /**
     * currentList and hiddenList are the adapters' backing lists (the setters store the
     * references), so each change to them needs notifyDataSetChanged on the matching adapter.
     */
    private List<HyChannel> currentList = new ArrayList<HyChannel>();
    private List<HyChannel> hiddenList = new ArrayList<HyChannel>();
    /**
     * Copy of a list taken when edit mode starts; when edit mode ends it is compared with the live
     * list to decide whether to save.
     */
    private List<HyChannel> tempList = new ArrayList<HyChannel>();
    /**
     * Every channel row from the last classifyChannels load, visible and hidden alike; the recover
     * command rewrites and saves these objects.
     */
    private List<HyChannel> editList = new ArrayList<HyChannel>();
    private HiddenListViewAdapter hiddenAdapter = new HiddenListViewAdapter();
    private CurrentListViewAdapter currentAdapter = new CurrentListViewAdapter();
    /**
     * Pixel top of the selected row, kept so setMSelection can put the row back at the same height
     * after the adapter is reset.
     */
    private int viewCurrentTop = 0;
    private int viewHiddenTop = 0;
    /**
     * Length in milliseconds of each translate animation in the animated swap.
     */
    private int swapItemDuration = 150;
    /**
     * Set by onEdit when an up or down key cannot run the animated swap; the next onItemSelected
     * then swaps the data directly and clears the flag.
     */
    private boolean showSwapAnimation = false;
    /**
     * False while the animated swap runs; the list view reads it through
     * getIsSwapItemAnimationEnd.
     */
    private boolean isSwapItemAnimationEnd = true;
    /**
     * 0 before any arrow loop, 1 once loops have been started, 2 after cancelTimer;
     * arrowTipsAnimation stops repeating when it sees 2.
     */
    private int arrowAnimationState = 0;
    private Handler hanlder;
    /**
     * True from the start of a slide-out until its end callback, so removeItem ignores any further
     * move during that time.
     */
    private boolean isAnimating;
    /**
     * Set by a swap or a move between lists; the back key in edit mode saves only when it is set.
     */
    private boolean hasEdited;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, inflation and the fragment manager; onCreate runs after this and
        // reads the tab titles through it.
        this.activity = activity;

        // 停掉频道
        recordCurrentPlayStatus();
        ((ILiveVideo) activity).stopPlayer();
        adapter.ServiceStop();
        // Built here on the thread running onAttach, which for a fragment is the main thread.
        // Returning false hands the message on to the handler's own handleMessage, which does
        // nothing more.
        hanlder = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Shows the guide frame with the OK tip at full alpha, then schedules
                    // MSG_HIDE_TIPS 3000 ms later.
                    case MSG_SHOW_TIPS:
                        guideLL.setVisibility(View.VISIBLE);
                        tips.setAlpha(1);
                        stopShowTips(false, true);
                        break;
                    case MSG_HIDE_TIPS:
                        guideLL.setVisibility(View.INVISIBLE);
                        tips.setAlpha(0);
                        break;
                    case MSG_SHOW_RIGHT_ARROW:
                        showArrowAnimation(SHOW_CURRENT_LISTVIEW_ARROW);
                        break;
                    case MSG_SHOW_LEFT_ARROW:
                        showArrowAnimation(SHOW_HIDDEN_LISTVIEW_ARROW);
                        break;
                    // Both hide codes only hide the guide frame; running arrow loops stop at the
                    // end of their cycle because the frame is no longer visible.
                    case MSG_HIDE_RIGHT_ARROW:
                        hideArrowAnimation();
                        break;
                    case MSG_HIDE_LEFT_ARROW:
                        hideArrowAnimation();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        LogUtil.debug(TAG, "onResume~~~");
        // Reloads the channels from the database on every resume, so anything saved earlier is
        // read back before the lists are drawn.
        prepareData();
        if (currentList != null && currentList.size() > 0) {
            // The tip appears 500 ms later, and only when at least one channel is visible.
            startShowTips(true, true);
        }
        // Each resume puts focus on the current list.
        currentListView.requestFocus();

        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.debug(TAG, "onPause~~~");
        super.onPause();
        // Cancels both timers so that no show or hide message arrives while the screen is paused,
        // and sets the arrow state to stopped.
        cancelTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs activity, which onAttach set before this runs.
        title[0] = activity.getResources().getString(R.string.current_channel_list);
        title[1] = activity.getResources().getString(R.string.invisible_channels);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_settings, container,
                false);
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        // Each tab gets an inflated indicator showing its title and shows the container with the
        // matching tabIds entry; the title becomes the tab's tag.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = LayoutInflater.from(activity).inflate(
                    R.layout.tabmini, null);
            TextView text = (TextView) tabs[i]
                    .findViewById(R.id.tab_label);
            text.setText(title[i]);
            tabHost.addTab(tabHost.newTabSpec(title[i]).setIndicator(tabs[i]).setContent(tabIds[i]));
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Matches because the tag given to newTabSpec is this same title string.
                if (title[1] == tabId) {
                    // An empty list cannot take focus, so focus goes to that tab's button instead;
                    // on either tab the guide and tip are hidden.
                    if (hiddenList.size() == 0) {
                        showAllBtn.requestFocus();
                    } else {
                        hiddenListView.requestFocus();
                        hiddenListView.invalidate();
                    }
                    guideLL.setVisibility(View.INVISIBLE);
                    tips.setAlpha(0);
                } else if (title[0] == tabId) {
                    if (currentList.size() == 0) {
                        hideAllBtn.requestFocus();
                    } else {
                        currentListView.requestFocus();
                        currentListView.invalidate();
                    }
                    guideLL.setVisibility(View.INVISIBLE);
                    tips.setAlpha(0);
                }
            }
        });
        hiddenListView = (FocusScrollListView) tabHost
                .findViewById(R.id.hidden_channels_listview);
        currentListView = (FocusScrollListView) tabHost
                .findViewById(R.id.current_channels_listview);
        hideAllBtn = (Button) tabHost.findViewById(R.id.btn_hide_unauthorized);
        showAllBtn = (Button) tabHost.findViewById(R.id.btn_show_all_channels);

        guideLL = (FrameLayout) rootView.findViewById(R.id.guide_main_ll);
        selectItemFrame = (FrameLayout) rootView.findViewById(R.id.select_item_frame);
        nextItemFrame = (FrameLayout) rootView.findViewById(R.id.next_item_frame);

        leftArrow1 = (ImageView) rootView.findViewById(R.id.guide_left1_iv);
        leftArrow2 = (ImageView) rootView.findViewById(R.id.guide_left2_iv);
        leftArrow3 = (ImageView) rootView.findViewById(R.id.guide_left3_iv);
        rightArrow1 = (ImageView) rootView.findViewById(R.id.guide_right1_iv);
        rightArrow2 = (ImageView) rootView.findViewById(R.id.guide_right2_iv);
        rightArrow3 = (ImageView) rootView.findViewById(R.id.guide_right3_iv);

        upArrow1 = (ImageView) rootView.findViewById(R.id.guide_up1_iv);
        upArrow2 = (ImageView) rootView.findViewById(R.id.guide_up2_iv);
        upArrow3 = (ImageView) rootView.findViewById(R.id.guide_up3_iv);
        downArrow1 = (ImageView) rootView.findViewById(R.id.guide_down1_iv);
        downArrow2 = (ImageView) rootView.findViewById(R.id.guide_down2_iv);
        downArrow3 = (ImageView) rootView.findViewById(R.id.guide_down3_iv);

        mNoChannelTipsForCurrentChannel = (TextView) rootView.findViewById(R.id.no_channel_text_for_current_channel);
        mNoChannelTipsForInvisibleChannel = (TextView) rootView.findViewById(R.id.no_channel_text_for_invisble_channel);
        tips = (TextView) rootView.findViewById(R.id.press_ok_tips_tv);
        tips.getPaint().setFakeBoldText(true);
        // Each tab indicator gets a random id below 0xffff so that buttons and lists can name it
        // as a focus target; moving down from a tab goes to that tab's button.
        tabs[0].setNextFocusDownId(R.id.btn_hide_unauthorized);
        tabs[0].setId(new Random().nextInt(0xffff));
        // Pointing up and left at itself keeps focus on the hide button for those keys.
        hideAllBtn.setNextFocusUpId(hideAllBtn.getId());
        hideAllBtn.setNextFocusLeftId(hideAllBtn.getId());
        tabs[1].setNextFocusDownId(R.id.btn_show_all_channels);
        tabs[1].setId(new Random().nextInt(0xffff));

        plusOneTips1 = (TextView) tabs[0].findViewById(R.id.tab_plus_tv);
        plusOneTips2 = (TextView) tabs[1].findViewById(R.id.tab_plus_tv);
        // Each tab gets its own inflated copy of the popup animator, because an AnimatorSet has
        // one target.
        plusOneAnimator1 = (AnimatorSet) AnimatorInflater.loadAnimator(
                activity, R.animator.plus_one_popup_animator);
        plusOneAnimator1.setTarget(plusOneTips1);
        plusOneAnimator2 = (AnimatorSet) AnimatorInflater.loadAnimator(
                activity, R.animator.plus_one_popup_animator);
        plusOneAnimator2.setTarget(plusOneTips2);

        swapSelectAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(
                activity, R.animator.swap_item_alpha_animator);
        swapNextAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(
                activity, R.animator.swap_item_alpha_animator);

        // Focus map: up stays on the show button, left from it goes to the first tab, and right
        // from the hide button goes to the second tab.
        showAllBtn.setNextFocusUpId(showAllBtn.getId());
        showAllBtn.setNextFocusLeftId(tabs[0].getId());
        hideAllBtn.setNextFocusRightId(tabs[1].getId());
        showAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm dialog opens only if none with this tag exists, so repeated clicks
                // do not stack dialogs.
                if (getFragmentByTag("ResetAllHideChannelConfirmDialog") == null) {
                    ResetAllHideChannelConfirmDialog resetAllHideChannelDialog = (ResetAllHideChannelConfirmDialog) DialogFragmentUtil.getResetAllHideChannelDialog();
                    DialogFragmentUtil.showDialog(getFragmentManager(), resetAllHideChannelDialog, "ResetAllHideChannelConfirmDialog");
                    resetAllHideChannelDialog.setResetHideChannelListener(new ResetAllHideChannelConfirmDialog.ResetHideChannelListener() {
                        @Override
                        public void resetHideChannel() {
                            // With hidden channels, two tasks are queued: the reset reloads every
                            // row, marks them all visible and refills the lists, and the recover
                            // task rewrites and saves editList. With none hidden, only focus moves
                            // and the dialog closes.
                            if (hiddenList != null && hiddenList.size() > 0) {
                                SaveToDBTask resetTask = new SaveToDBTask();
                                resetTask.execute(CMD_RESET_HIDE_CHANNEL);
                                SaveToDBTask saveTask = new SaveToDBTask();
                                saveTask.execute(CMD_RECOVER_ALL_HIDDEN_CHANNEL);
                            } else {
                                setCurrentChannelListGetFocusWhileHideChannelIsNone();
                                DialogFragmentUtil.dismissDialogByTag(getFragmentManager(), "ResetAllHideChannelConfirmDialog");
                            }

                        }
                    });
                }
            }
        });
        hideAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This command does no database work; its onPostExecute only opens the smart
                // filter notice if that dialog is not already shown.
                SaveToDBTask task = new SaveToDBTask();
                task.execute(CMD_SAVE_HIDDEN_CHANNEL);
            }
        });
        // Both list views share one click listener and one selection listener, which tell the
        // lists apart by view id; both report edit-mode keys to onEdit.
        currentListView.setOnEditListener(this);
        onListItemClickListener listener = new onListItemClickListener();
        onListItemSelectedListener selectedListener = new onListItemSelectedListener();
        currentListView.setOnItemClickListener(listener);
        currentListView.setOnItemSelectedListener(selectedListener);
        currentListView.setNextFocusRightId(tabs[1].getId());
        currentListView.setNextFocusUpId(hideAllBtn.getId());
        hiddenListView.setOnEditListener(this);
        hiddenListView.setOnItemClickListener(listener);
        hiddenListView.setOnItemSelectedListener(selectedListener);
        hiddenListView.setNextFocusLeftId(tabs[0].getId());
        hiddenListView.setNextFocusUpId(showAllBtn.getId());
        return rootView;
    }

    /**
     * Sets whether a button can take focus and dims its text to match. withAlpha replaces the
     * alpha of the current colours (255 when focusable, 50 when not), so repeated calls do not
     * fade the text further.
     */
    private void changeButtonStatus(Button button, boolean focusAble) {
        ColorStateList textColor = button.getTextColors();
        button.setFocusable(focusAble);
        button.setTextColor(focusAble?textColor.withAlpha(255):textColor.withAlpha(50));
    }

    /**
     * Acts only when both lists are empty: it shows both no-channel notes, disables both buttons,
     * hides both lists and moves focus to the tab bar. With any channel present it leaves the
     * views as they are.
     */
    private void refreshView() {
                //当无频道时，所有按键都失效，焦点到Tab页上
        if (currentList != null && currentList.size() <= 0 && hiddenList != null && hiddenList.size() <= 0) {
            mNoChannelTipsForCurrentChannel.setVisibility(View.VISIBLE);
            mNoChannelTipsForInvisibleChannel.setVisibility(View.VISIBLE);
            changeButtonStatus(showAllBtn, false);
            changeButtonStatus(hideAllBtn, false);
            hiddenListView.setVisibility(View.GONE);
            currentListView.setVisibility(View.GONE);
            tabHost.requestFocus();
        }
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        int next = 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                break;
            default:
                next = 2;
                break;
        }
        return next;
    }

    /**
     * Swaps two rows by position and also swaps their newIndex values, so the stored order follows
     * the display. Rows are read from currentList and written into list, with bounds checked
     * against currentList's size; negative or out-of-range positions do nothing. Example: rows 2
     * and 3 with newIndex 2 and 3 end up at positions 3 and 2 with newIndex 3 and 2.
     */
    public void swapItem(int oldPos, int newPos, List<HyChannel> list, BaseAdapter adapter) {
        if (oldPos > -1 && newPos > -1
                && oldPos < (currentList.size()) && newPos < (currentList.size())) {
            HyChannel lastChannel = currentList.get(oldPos);
            HyChannel nowChannel = currentList.get(newPos);
            int pos1 = lastChannel.newIndex;
            int pos2 = nowChannel.newIndex;
            lastChannel.newIndex = pos2;
            nowChannel.newIndex = pos1;
            list.set(oldPos, nowChannel);
            list.set(newPos, lastChannel);

            adapter.notifyDataSetChanged();
            hasEdited = true;
        }

    }

    /**
     * 处理编辑状态下的按键。
     *
     * @return true 表示已响应keycode，否则表示未响应
     */
    @Override
    public boolean onEdit(int keyCode, KeyEvent event, FocusScrollListView listView) {
        // Starts as handled; the branches that set false let the key count as not handled.
        boolean isEdit = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Leaving edit mode: save only if something changed, then redraw and put the
                // selected row back at its current pixel top, and stop the arrow guide and timers.
                if (hasEdited) {
                    saveEditChannels();
                    hasEdited = false;
                }
                listView.setEditing(false);
                if (listView.getId() == R.id.current_channels_listview) {
                    viewCurrentTop = currentListView.getSelectedView().getTop();
                    currentAdapter.notifyDataSetChanged();
                    currentListView.setMSelection(currentChannelPos, viewCurrentTop);

                } else if (listView.getId() == R.id.hidden_channels_listview) {
                    viewHiddenTop = hiddenListView.getSelectedView().getTop();
                    hiddenAdapter.notifyDataSetChanged();
                    hiddenListView.setMSelection(hiddenChannelPos, viewHiddenTop);

                }
                hideArrowAnimation();
                cancelTimer();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // When the edit row is at the bottom edge of the visible rows, no animated swap
                // runs. The key is reported as not handled, the list moves the selection itself,
                // and onItemSelected swaps the data because showSwapAnimation is now set.
                if (!getEditItemStatusDown()) {
                    isEdit = false;
                    showSwapAnimation = true;
                    break;
                }
                if (listView.getId() == R.id.current_channels_listview) {
                    LogUtil.debug(TAG, "Long Press DOWN current_channels_listview");
                    // Only the current list reorders; in the hidden list, up and down only move
                    // the selection.
                    StopKey.stopKey(REMOVE_ANIMATION_DURATION*2);
                    editChannelKeyDown(EDIT_MOVE_DIRECTION_DOWN);
                }
                // Reported as not handled even after an animated swap has started.
                isEdit = false;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Mirror of the down case, for the top edge of the visible rows.
                if (!getEditItemStatusUp()) {
                    isEdit = false;
                    showSwapAnimation = true;
                    break;
                }
                if (listView.getId() == R.id.current_channels_listview) {
                    LogUtil.debug(TAG, "Long Press UP current_channels_listview");
                    StopKey.stopKey(REMOVE_ANIMATION_DURATION*2);
                    editChannelKeyDown(EDIT_MOVE_DIRECTION_UP);
                }
                isEdit = false;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left in the hidden list restores the selected channel and right in the current
                // list hides it; both keys return true, even in the other list where they do
                // nothing.
                if (listView.getId() == R.id.hidden_channels_listview) {
                    removeItem(2, hiddenListView.getSelectedItemPosition());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (listView.getId() == R.id.current_channels_listview) {
                    removeItem(1, currentListView.getSelectedItemPosition());
                }

                break;
            default:
                isEdit = false;
                break;
        }
        return isEdit;
    }

    @Override
    public void setPrevItem(int keycode, FocusScrollListView listView) {

        // Before the selection leaves a row, that row's name and number are redrawn in the
        // unselected white at the px26 size. This is skipped when the last row is selected, and in
        // the current list also when the pressed up or down key will run the animated swap.
        if (listView.getId() == R.id.current_channels_listview) {
            if (!(currentListView.getSelectedItemPosition() == currentList.size() - 1
                    || (getEditItemStatusDown() && (keycode == KeyEvent.KEYCODE_DPAD_DOWN))
                    || (getEditItemStatusUp() && (keycode == KeyEvent.KEYCODE_DPAD_UP)))) {
                TextView tvName = (TextView) currentListView.getSelectedView()
                        .findViewById(R.id.item_current_name);
                TextView tvNum = (TextView) currentListView.getSelectedView()
                        .findViewById(R.id.item_current_num);
                tvName.setTextColor(getResources().getColor(R.color.listview_item_unselected_white));
                tvNum.setTextColor(getResources().getColor(R.color.listview_item_unselected_white));
                tvName.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.px26));
                tvNum.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.px26));
            }
        } else if (listView.getId() == R.id.hidden_channels_listview) {
            if (!(hiddenListView.getSelectedItemPosition() == hiddenList.size() - 1)) {
                TextView tvName = (TextView) hiddenListView.getSelectedView()
                        .findViewById(R.id.item_invisible_name);
                TextView tvNum = (TextView) hiddenListView.getSelectedView()
                        .findViewById(R.id.item_invisible_num);
                tvName.setTextColor(getResources().getColor(R.color.listview_item_unselected_white));
                tvNum.setTextColor(getResources().getColor(R.color.listview_item_unselected_white));
                tvName.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.px26));
                tvNum.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.px26));
            }
        }
    }

    @Override
    public void onAdapterNotify() {
        // Called by the list views to redraw both lists.
        currentAdapter.notifyDataSetChanged();
        hiddenAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean getEditItemStatusDown() {
        // True when an animated swap downward may run. The edit row must not be the last visible
        // position, and if it is the one just above it, the last visible row must be fully shown.
        // Example with visible positions 3 to 10: position 8 gives true, 9 gives true only if row
        // 10 is fully visible, and 10 gives false.
        return (currentChannelPos != (currentListView.getLastVisiblePosition() - 1)
                || isVisibleRectShowAnimation(EDIT_MOVE_DIRECTION_DOWN))
               && currentChannelPos != currentListView.getLastVisiblePosition();
    }

    @Override
    public boolean getEditItemStatusUp() {
        // Mirror of the down check against the first visible row. Example with visible positions 3
        // to 10: position 5 gives true, 4 gives true only if row 3 is fully visible, and 3 gives
        // false.
        return (currentChannelPos != (currentListView.getFirstVisiblePosition() + 1)
                || isVisibleRectShowAnimation(EDIT_MOVE_DIRECTION_UP))
               && currentChannelPos != currentListView.getFirstVisiblePosition();
    }

    @Override
    public boolean getIsSwapItemAnimationEnd() {
        return isSwapItemAnimationEnd;
    }

    /**
     * Checks whether the edge row in the given direction is fully on screen: child 0 for up, the
     * last child for down (last visible minus first visible, e.g. 10 − 3 = 7). getChildVisibleRect
     * fills r with the unclipped part of that child, and the row counts as whole only if that
     * height equals the px66 item height. A missing child gives false.
     */
    private boolean isVisibleRectShowAnimation(int direction) {
        boolean fullyVisible = false;
        int itemHeight = (int) getResources().getDimension(R.dimen.px66);
        Rect r = new Rect(0, 0, 0, itemHeight);
        int childAt = 0;
        if (direction == EDIT_MOVE_DIRECTION_DOWN) {
            childAt = currentListView.getLastVisiblePosition()
                      - currentListView.getFirstVisiblePosition();
        }
        View view = currentListView.getChildAt(childAt);
        if (view == null) {
            LogUtil.trace(TAG, "isVisibleRectShowAnimation view is null");
        } else {
            currentListView.getChildVisibleRect(view, r, null);
            fullyVisible = (Math.abs(r.height()) != itemHeight) ? false : true;
        }

        return fullyVisible;
    }

    /**
     * Returns an ImageView with a bitmap snapshot of the row, sized to the px812 width and the
     * row's own height, or null for a null row. The drawing cache is on only long enough to build
     * a bitmap from it.
     */
    private View onCreateFloatView(View view) {
        ImageView mImageView;
        if (view == null) {
            mImageView = null;
        } else {
            // 生成Bitmap并设置到ImageView中
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheBackgroundColor(0);
            Bitmap mFloatBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            mImageView = new ImageView(activity);
            mImageView.setPadding(0, 0, 0, 0);
            mImageView.setImageBitmap(mFloatBitmap);

            int width = getResources().getDimensionPixelSize(R.dimen.px812);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(width, view.getHeight()));
        }

        return mImageView;
    }

    /**
     * Animated swap of the selected row with its neighbour one step up or down. Both row views are
     * found as children counted from the first visible position, snapshotted into the two overlay
     * frames, and each frame slides vertically from its own screen Y to the other's. The data is
     * swapped only in the end callback. A down key on the last row, or a missing row or snapshot,
     * ends with no change.
     */
    private void editChannelKeyDown(final int direction) {

        final int selectPos = currentListView.getSelectedItemPosition();
        if (selectPos == currentList.size() - 1 && direction == EDIT_MOVE_DIRECTION_DOWN) {
            LogUtil.debug(TAG, "DOWN KEY and it is the last postion");
        } else {
            final int firstVisiblePostion = currentListView.getFirstVisiblePosition();
            LogUtil.trace(TAG, "selectPos = " + selectPos + " firstVisiblePostion = "
                    + firstVisiblePostion);
            // Child index is the list position minus the first visible position: position 12 with
            // first visible 9 is child 3, and its neighbour is child 3 plus direction.
            final View selectView = currentListView
                    .getChildAt(selectPos - firstVisiblePostion);

            if (selectView == null) {
                LogUtil.trace(TAG, "selectView is null");
            } else {
                final View nextView = currentListView.getChildAt(selectPos
                                                                 - firstVisiblePostion + direction);

                if (nextView == null) {
                    LogUtil.trace(TAG, "nextView is null");
                } else {
                    int[] selectLocation = new int[2];
                    selectView.getLocationOnScreen(selectLocation);
                    int[] nextLocation = new int[2];
                    nextView.getLocationOnScreen(nextLocation);
                    int itemViewPaddingLeft = currentListView.getPaddingLeft();

                    selectItemFrame.removeAllViews();
                    View floatSelectView = onCreateFloatView(selectView);
                    if (floatSelectView == null) {
                        LogUtil.trace(TAG, "floatSelectView is null");
                    } else {
                        // Snapshots are padded by the list's left padding on both sides, and the
                        // frames sit at the row's screen X minus that padding, so they line up
                        // with the rows beneath.
                        floatSelectView.setPadding(itemViewPaddingLeft, 0, itemViewPaddingLeft, 0);
                        selectItemFrame.addView(floatSelectView);
                        selectItemFrame.setBackgroundResource(R.drawable.channel_setting_list_focus_edit);
                        nextItemFrame.removeAllViews();
                        View floatNextView = onCreateFloatView(nextView);
                        if (floatNextView == null) {
                            LogUtil.trace(TAG, "floatNextView is null");
                        } else {
                            floatNextView.setPadding(itemViewPaddingLeft, 0, itemViewPaddingLeft, 0);
                            nextItemFrame.addView(floatNextView);

                            selectItemFrame.setVisibility(View.VISIBLE);
                            nextItemFrame.setVisibility(View.VISIBLE);

                            // X stays constant and Y moves between the two rows' screen positions;
                            // setFillAfter keeps each frame at its end position until the frames
                            // are emptied.
                            editSelectTranslateAnimation =
                                    new TranslateAnimation(selectLocation[0] - itemViewPaddingLeft,
                                    selectLocation[0] - itemViewPaddingLeft,
                                    selectLocation[1], nextLocation[1]);
                            selectItemFrame.startAnimation(editSelectTranslateAnimation);
                            swapSelectAnimator.setTarget(selectView);
                            editSelectTranslateAnimation.setDuration(swapItemDuration);
                            // 设置动画结束后保留结束状态
                            editSelectTranslateAnimation.setFillAfter(true);
                            editSelectTranslateAnimation.setAnimationListener(new AnimationListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The real rows are hidden and the list's focus item is drawn
                                    // transparent, so only the moving snapshots show;
                                    // isSwapItemAnimationEnd stays false until the end callback.
                                    isSwapItemAnimationEnd = false;
                                    currentListView.setFocusItemTransparent(true);
                                    selectView.setVisibility(View.GONE);
                                    nextView.setVisibility(View.GONE);
                                }
                            });

                            editNextTranslateAnimation =
                                    new TranslateAnimation(nextLocation[0] - itemViewPaddingLeft,
                                    nextLocation[0] - itemViewPaddingLeft,
                                    nextLocation[1], selectLocation[1]);
                            nextItemFrame.startAnimation(editNextTranslateAnimation);
                            swapNextAnimator.setTarget(nextView);
                            editNextTranslateAnimation.setDuration(swapItemDuration);
                            // 设置动画结束后保留结束状态
                            editNextTranslateAnimation.setFillAfter(true);
                            editNextTranslateAnimation.setAnimationListener(new AnimationListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The data changes only now: swapItem also sets hasEdited, and
                                    // the rows are shown again in their new order once the
                                    // overlays are cleared.
                                    swapItem(selectPos, selectPos + direction,
                                            currentList, currentAdapter);
                                    selectItemFrame.setBackgroundResource(R.drawable.transparent_focus);
                                    selectItemFrame.removeAllViews();
                                    nextItemFrame.removeAllViews();
                                    selectView.setVisibility(View.VISIBLE);
                                    nextView.setVisibility(View.VISIBLE);
                                    currentListView.setFocusItemTransparent(false);
                                    isSwapItemAnimationEnd = true;

                                }
                            });
                        }
                    }

                }
            }
        }
    }

    /**
     * Moves the selected channel between the lists with a slide-out. Direction 1 takes pos from
     * currentList and marks it hidden; direction 2 takes pos from hiddenList and marks it shown.
     * The selected row's top is recorded so the list can be restored at that height, and the list
     * views are looked up again if their fields are null. Calls made while a slide is running do
     * nothing.
     */
    private void removeItem(int direction, int pos) {
        LogUtil.debug(TAG, "isAnimating = " + isAnimating);
        if (!isAnimating) {
            if (direction == 1) {
                final HyChannel removeChannel = currentList.get(pos);
                removeChannel.hideFlag = Tables.Defines.HIDE_FLAG;
                if (currentListView == null) {
                    if (tabHost == null) {
                        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
                    }
                    currentListView = (FocusScrollListView) tabHost
                            .findViewById(R.id.current_channels_listview);
                }
                if (currentListView.getSelectedView() != null) {
                    viewCurrentTop = currentListView.getSelectedView().getTop();
                }
                removeAnimation(currentListView, true, removeChannel);
            } else if (direction == 2) {
                final HyChannel removeChannel = hiddenList.get(pos);
                removeChannel.hideFlag = Tables.Defines.SHOW_FLAG;

                // newIndex becomes one past the last visible channel's index, e.g. 42 after 41;
                // with no visible channels it stays as it was. When the move is saved,
                // rebuildChannelNumber renumbers the visible list anyway.
                if (currentList.size() != 0) {
                    HyChannel lastChannel = currentList.get(currentList.size() - 1);
                    removeChannel.newIndex = (lastChannel.index + 1);
                }
                if (hiddenListView == null) {
                    if (tabHost == null) {
                        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
                    }
                    hiddenListView = (FocusScrollListView) tabHost
                            .findViewById(R.id.hidden_channels_listview);
                }
                if (hiddenListView.getSelectedView() != null) {
                    viewHiddenTop = hiddenListView.getSelectedView().getTop();
                }
                removeAnimation(hiddenListView, false, removeChannel);
            }
            hasEdited = true;

        }
    }

    /**
     * Slides the selected row by the px812 item width, to the right when hiding and to the left
     * when restoring. Duration and listener are set after startAnimation, which works because the
     * animation begins on the next frame drawn. With no row view there is no animation and no data
     * change.
     */
    private void removeAnimation(ListView listview, final boolean isRight, final HyChannel removeChannel) {
        final int index = listview.getSelectedItemPosition();
        int firstVisiblePostion = listview.getFirstVisiblePosition();
        View view = listview.getChildAt(index - firstVisiblePostion);

        if (view != null) {
            float itemWidth = getResources().getDimension(R.dimen.px812);
            float toXDelta = itemWidth * (isRight?1:-1);
            removeTranslateAnimation = new TranslateAnimation(0, toXDelta,
                    0, 0);
            isAnimating = true;
            view.startAnimation(removeTranslateAnimation);
            removeTranslateAnimation.setDuration(REMOVE_ANIMATION_DURATION);
            // 设置动画结束后保留结束状态
            removeTranslateAnimation.setFillAfter(true);
            removeTranslateAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The data moves when the slide starts: the channel leaves one list and is
                    // appended to the other, the receiving adapter is notified, and
                    // saveEditChannels renumbers and queues a save with snapshots of both lists.
                    // Hiding ends edit mode in the current list, while restoring keeps the hidden
                    // list in edit mode.
                    if (isRight) {
                        LogUtil.debug(TAG, "currentList index = " + index);
                        currentList.remove(index);
                        hiddenList.add(removeChannel);
                        hiddenAdapter.notifyDataSetChanged();
                        currentListView.setEditing(false);
                        hideArrowAnimation();

                    } else {
                        LogUtil.debug(TAG, "hiddenList index = " + index);
                        hiddenList.remove(index);
                        currentList.add(removeChannel);
                        currentAdapter.notifyDataSetChanged();
                        hiddenListView.setEditing(true);

                    }
                    saveEditChannels();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide, the +1 popup plays on the receiving tab, a new selection is
                    // picked in the source list, and the adapter is reattached with the row
                    // restored at its recorded top. An emptied source list leaves edit mode and
                    // sends focus to its button. The receiving list scrolls to its last row, where
                    // the moved channel now sits.
                    if (isRight) {
                        plusOneAnimator2.start();
                        int currentChannelIndex = 0;
                        if (currentList.size() > 1) {
                            int currentSelectPos = currentListView.getSelectedItemPosition();
                            int currentListSize = currentList.size();

                            // The selection keeps its position unless it is now past the last row
                            // or, in a list of more than 5 rows, among the last four; then it
                            // steps up one. With 8 rows left, position 2 stays 2 and positions 4
                            // to 7 become 3 to 6. With 4 rows, 1 stays and 3 becomes 2. With one
                            // row or none the index is 0.
                            if (currentSelectPos < currentListSize - 1
                                    && (!(currentListSize > 5)
                                        || currentSelectPos <= currentListSize - 5)) {
                                currentChannelIndex = currentSelectPos;
                            } else {
                                currentChannelIndex = currentSelectPos - 1;
                            }
                        }
                        if (null == currentAdapter) {
                            currentAdapter = new CurrentListViewAdapter();
                        }
                        currentAdapter.setCurrentList(currentList);
                        currentListView.setAdapter(currentAdapter);
                        if (currentList.size() > 0) {
                            currentListView.setMSelection(currentChannelIndex, viewCurrentTop);
                            currentChannelPos = currentChannelIndex;
                        } else {
                            currentListView.setEditing(false);
                            hideAllBtn.requestFocus();
                            hideArrowAnimation();
                            cancelTimer();
                        }
                        if (hiddenList.size() > 0) {
                            hiddenListView.setSelection(hiddenList.size() - 1);
                        }

                    } else {
                        plusOneAnimator1.start();
                        int hiddenChannelIndex = 0;
                        if (hiddenList.size() > 1) {

                            int hiddenSelectPos = hiddenListView.getSelectedItemPosition();
                            int hiddenListSize = hiddenList.size();

                            // Same selection rule as for the current list.
                            if (hiddenSelectPos < hiddenListSize - 1
                                    && (!(hiddenListSize > 5) || hiddenSelectPos <= hiddenListSize - 5)) {
                                hiddenChannelIndex = hiddenSelectPos;
                            } else {
                                hiddenChannelIndex = hiddenSelectPos - 1;
                            }

                        }
                        if (hiddenAdapter == null) {
                            hiddenAdapter = new HiddenListViewAdapter();
                        }
                        hiddenAdapter.setHiddenChannelList(hiddenList);
                        hiddenListView.setAdapter(hiddenAdapter);
                        if (hiddenList.size() > 0) {
                            hiddenListView.setMSelection(hiddenChannelIndex, viewHiddenTop);
                            hiddenChannelPos = hiddenChannelIndex;
                        } else {
                            hiddenListView.setEditing(false);
                            showAllBtn.requestFocus();
                            hideArrowAnimation();
                            cancelTimer();
                        }
                        if (currentList.size() > 0) {
                            currentListView.setSelection(currentList.size() - 1);
                        }
                    }

                    // Clears the guard so the next move can run.
                    isAnimating = false;
                }
            });

        }
    }

    private void recordCurrentPlayStatus() {
        // Called in onAttach, before playback stops.
        currPlayChannel = ChannelHelper.getInstance().getCurrChannel();
        lastPlayChannel = ChannelHelper.getInstance().getLastChannel();
    }

    /**
     * Resumes playback from the edited list. ChannelHelper reloads its channels and relocates to
     * the recorded current and last channels, the channel list fragment is told to reload, and the
     * current channel opens; if no channel remains, a tip shows instead. The often-watch data is
     * reset as well.
     */
    private void playChannel() {
        ChannelHelper.getInstance().reload();
        ChannelHelper.getInstance().relocate(currPlayChannel,
                lastPlayChannel);
        FragmentUtil.getChannelListFragment().setNeedToReloadList();
        ((ILiveVideo) activity).clearScreen();
        if (ChannelHelper.getInstance().getSize() > 0) {
            HyChannel channel = ChannelHelper.getInstance().getCurrChannel();
            dvbAdapter.openChannel(channel);
        } else {
            FragmentUtil.showSmallTip((ILiveVideo) activity,
                    R.string.tips_no_channel_msg);
        }
        OftenWatchHelper.getInstance().reset();
    }

    /**
     * Reloads every channel from the database into editList and splits it in stored order: rows
     * whose hideFlag equals HIDE_FLAG go to hiddenList, and any other value to currentList. Both
     * lists are cleared in place, so adapters holding them see the new contents.
     */
    public void classifyChannels() {
        LogUtil.trace(TAG, "classifyChannels start>>>");
        editList = HyChannelDAO.getInstance().loadAll();
        hiddenList.clear();
        currentList.clear();
        for (int i = 0; i < editList.size(); i++) {
            HyChannel channel = editList.get(i);
            if (channel.hideFlag == Tables.Defines.HIDE_FLAG) {
                hiddenList.add(channel);
            }else{
                currentList.add(channel);
            }

        }
        hiddenAdapter.notifyDataSetChanged();
        currentAdapter.notifyDataSetChanged();
        LogUtil.trace(TAG, "classifyChannels end<<<");
    }

    /**
     * Rebuilds both adapters after classifyChannels. For a list with more than one row, the view's
     * previously selected position is reused (−1 becomes 0); otherwise the index is 0. An empty
     * list sends focus to its button, and refreshView takes over when both are empty.
     */
    private void prepareData() {
        classifyChannels();

        int currentIndex = 0;
        int hiddenIndex = 0;
        if (currentList.size() > 1) {
            currentIndex = currentListView.getSelectedItemPosition();
            if (currentIndex == -1) {
                currentIndex = 0;
            }
        }
        if (hiddenList.size() > 1) {
            hiddenIndex = hiddenListView.getSelectedItemPosition();
            if (hiddenIndex == -1) {
                hiddenIndex = 0;
            }
        }
        LogUtil.trace(TAG, "currentList.size() = " + currentList.size() + ",currentIndex ="
                + currentIndex);
        LogUtil.trace(TAG, "hiddenList.size() = " + hiddenList.size() + ",hiddenIndex ="
                + hiddenIndex);
        currentAdapter = new CurrentListViewAdapter();
        currentAdapter.setCurrentList(currentList);
        currentListView.setAdapter(currentAdapter);
        if (currentList.size() > 0) {
            currentListView.setMSelection(currentIndex, viewCurrentTop);
        }else{
            hideAllBtn.requestFocus();
        }
        hiddenAdapter = new HiddenListViewAdapter();
        hiddenAdapter.setHiddenChannelList(hiddenList);
        hiddenListView.setAdapter(hiddenAdapter);
        if (hiddenList.size() > 0) {
            hiddenListView.setMSelection(hiddenIndex, viewHiddenTop);
        }else{
            showAllBtn.requestFocus();
        }
        refreshView();

    }

    /**
     * 保存频道列表的编辑结果到数据库
     */
    private void saveEditChannels() {
        // Numbers are rebuilt before the task is created, because the task snapshots the lists in
        // its constructor and the saved rows must carry the new numbers.
        rebuildChannelNumber();
        SaveToDBTask task = new SaveToDBTask();
        task.execute(CMD_SAVE_EDIT_CHANNEL);
    }

    /**
     * 重新设置当前频道的新序号和频道号
     */
    private void rebuildChannelNumber() {
        // Position i gets newIndex i and channel number i + 1, so position 0 becomes channel 1;
        // hidden channels keep their old values.
        for (int i = 0; i < currentList.size(); i++) {
            HyChannel hc = currentList.get(i);
            hc.newIndex = i;
            hc.channelNumber = i + 1;
        }
    }

    /**
     * Acts only when no channel is hidden: it switches to the first tab and focuses its list at
     * row 0, or the hide button if that list is empty.
     */
    private void setCurrentChannelListGetFocusWhileHideChannelIsNone() {
        if (hiddenList.size() == 0) {
            tabHost.setCurrentTab(0);
            if (currentList.size() == 0) {
                hideAllBtn.requestFocus();
            } else {
                currentListView.setSelection(0);
                currentListView.requestFocus();
                currentListView.invalidate();
            }
        }
    }

    private Fragment getFragmentByTag(String tag) {
        // Returns null when there is no activity.
        return (activity != null)?activity.getFragmentManager().findFragmentByTag(tag):null;
    }

    /**
     * Runs on the task's background thread. Reloads every channel after setChannelSettingFlag and
     * makes each one visible and authorized at its original position: index 4 gets newIndex 4 and
     * channelNumber 5. All channels go into currentList, and hiddenList ends empty; the lists
     * behind the adapters change on the UI thread, before onPostExecute notifies them.
     */
    private void resetAllHideChannel() {
        HyChannelDAO.getInstance().setChannelSettingFlag();

        final List<HyChannel> allChanneltempList = HyChannelDAO.getInstance().loadAll();

        for (int i = 0; i < allChanneltempList.size(); i++) {
            final HyChannel editChannel = allChanneltempList.get(i);
            int index = editChannel.index;
            editChannel.hideFlag = Tables.Defines.SHOW_FLAG;
            editChannel.newIndex = index;
            editChannel.channelNumber = index + 1;
            editChannel.authFlag = Tables.Defines.AUTHORIZED_TYPE;
        }
        hanlder.post(new Runnable() {
            @Override
            public void run() {
                hiddenList.clear();
                currentList.clear();
                currentList.addAll(allChanneltempList);
            }
        });
    }

    /**
     * Background half of the recover command: every row in editList is set visible and authorized
     * and put back at its stored index, so index 7 becomes newIndex 7 and channel 8. Only the row
     * objects change, not the currentList and hiddenList collections.
     */
    private void resetEditList() {
        for (int i = 0; i < editList.size(); i++) {
            final HyChannel editChannel = editList.get(i);
            int oldIndex = editChannel.index;
            editChannel.newIndex = oldIndex;
            editChannel.hideFlag = Tables.Defines.SHOW_FLAG;
            editChannel.channelNumber = oldIndex + 1;
            editChannel.authFlag = Tables.Defines.AUTHORIZED_TYPE;
        }
    }

    /**
     * Writes visible channels first, then hidden ones, whose playTimes, watchTime and score are
     * zeroed before saving. The parameters shadow the fields and receive the task's snapshots, and
     * the combined list is local rather than the tempList field.
     */
    private void saveListToDB(List<HyChannel> currentList, List<HyChannel> hiddenList) {
        List<HyChannel> tempList = new ArrayList<HyChannel>(editList.size());
        tempList.addAll(currentList);
        for (HyChannel channel: hiddenList) {
            channel.playTimes = 0;
            channel.watchTime = 0;
            channel.score = 0;
            tempList.add(channel);
        }
        HyChannelDAO.getInstance().saveListToDB(tempList);
    }


    /**
     * Runs one command string per execution: doInBackground does the database work and returns the
     * command, and onPostExecute runs that command's follow-up on the UI thread. An unknown
     * command returns an empty string, so no follow-up runs.
     */
    private class SaveToDBTask extends AsyncTask<String, Integer, String> {

        // Taken on the UI thread when the task is made, as the lists keep changing while it saves.
        private final List<HyChannel> currentChannels = new ArrayList<HyChannel>(currentList);
        private final List<HyChannel> hiddenChannels = new ArrayList<HyChannel>(hiddenList);

        @Override
        protected String doInBackground(String... params) {
            // A task already cancelled returns null at once and does no database work.
            if (isCancelled()) {
                LogUtil.debug(TAG, "isCancelled");
                return null;
            }

            String cmd = params[0];
            if (CMD_SAVE_EDIT_CHANNEL.equals(cmd)) {
                ChannelSettingFragment.this.saveListToDB(currentChannels, hiddenChannels);
                return CMD_SAVE_EDIT_CHANNEL;

            } else if (CMD_RECOVER_ALL_HIDDEN_CHANNEL.equals(cmd)) {
                // Recover works on editList from the last load, reset to visible and original
                // order, rather than on the snapshots.
                resetEditList();
                HyChannelDAO.getInstance().saveListToDB(editList);
                return CMD_RECOVER_ALL_HIDDEN_CHANNEL;

            } else if (CMD_SAVE_HIDDEN_CHANNEL.equals(cmd)) {
                // No database work for this command; the dialog opens in onPostExecute.
                return CMD_SAVE_HIDDEN_CHANNEL;
            } else if (CMD_RESET_HIDE_CHANNEL.equals(cmd)) {
                resetAllHideChannel();
                return CMD_RESET_HIDE_CHANNEL;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // Records whether the stored list is now an edited list or all channels restored.
            if (CMD_SAVE_EDIT_CHANNEL.equals(result)) {
                // 修改过频道列表
                ChannelUtil.saveChannelListType(Tables.Defines.EDIT_TYPE);

            } else if (CMD_RECOVER_ALL_HIDDEN_CHANNEL.equals(result)) {
                // 恢复全部隐藏频道
                ChannelUtil.saveChannelListType(Tables.Defines.ALL_TYPE);
            } else if (CMD_SAVE_HIDDEN_CHANNEL.equals(result)) {
                if (getFragmentByTag("smart_filter_notify") == null) {
                    SmartFilterNotifyDialog smartFilterNotifyDialog = new SmartFilterNotifyDialog();
                    smartFilterNotifyDialog.show(activity.getFragmentManager(), "smart_filter_notify");
                }

            } else if (CMD_RESET_HIDE_CHANNEL.equals(result)) {
                hiddenAdapter.notifyDataSetChanged();
                currentAdapter.notifyDataSetChanged();
                // Then focus goes to the first tab and the confirm dialog closes.
                setCurrentChannelListGetFocusWhileHideChannelIsNone();
                DialogFragmentUtil.dismissDialogByTag(getFragmentManager(), "ResetAllHideChannelConfirmDialog");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LogUtil.trace(TAG, "onProgressUpdate " + values[0] + "%");
        }

    }

    /**
     * Draws the visible channels from the list given to setCurrentList, each numbered by position.
     * A row's style depends on currentChannelPos, focus, edit mode and long key presses, so the
     * list must be notified whenever any of these change.
     */
    private class CurrentListViewAdapter extends BaseAdapter {

        private List<HyChannel> currentChannelDataList = new ArrayList<HyChannel>();

        public void setCurrentList(List<HyChannel> value) {
            currentChannelDataList = value;
        }

        @Override
        public int getCount() {
            return currentChannelDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Edit style: yellow text at the px30 size, with the edit icon when isBind holds and a
         * transparent image otherwise.
         */
        private void setItemEditing(ViewHolder holder, boolean isBind) {

            int colorYellow = getResources().getColor(R.color.listview_select_yellow);
            int fontSize30 = getResources().getDimensionPixelSize(R.dimen.px30);
            int imgId = isBind?R.drawable.edit_selected:R.drawable.transparent_focus;


            holder.tvName.setTextColor(colorYellow);
            holder.tvNum.setTextColor(colorYellow);
            holder.tvName.setTextSize(0, fontSize30);
            holder.tvNum.setTextSize(0, fontSize30);
            holder.ivAuthorized.setImageResource(imgId);
        }

        /**
         * Selected style: selected white at px26, with the lock icon when isBind holds.
         */
        private void setItemSelected(ViewHolder holder, boolean isBind) {
            int colorWhite = getResources().getColor(R.color.listview_item_selected_white);
            int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);
            int imgId = isBind?R.drawable.lock_selected:R.drawable.transparent_focus;

            holder.tvName.setTextColor(colorWhite);
            holder.tvNum.setTextColor(colorWhite);
            holder.tvName.setTextSize(0, fontSize26);
            holder.tvNum.setTextSize(0, fontSize26);
            holder.ivAuthorized.setImageResource(imgId);
        }

        /**
         * Unselected style: unselected white at px26, with the unselected lock icon when isBind
         * holds.
         */
        private void setItemUnselected(ViewHolder holder, boolean isBind) {
            int colorWhite = getResources().getColor(R.color.listview_item_unselected_white);
            int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);

            int imgId = isBind?R.drawable.lock_unselected:R.drawable.transparent_focus;

            holder.tvName.setTextColor(colorWhite);
            holder.tvNum.setTextColor(colorWhite);
            holder.tvName.setTextSize(0, fontSize26);
            holder.tvNum.setTextSize(0, fontSize26);
            holder.ivAuthorized.setImageResource(imgId);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view stores its holder as its tag, and a recycled view
            // reads the holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.cur_channellist_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.item_current_name);
                holder.tvNum = (TextView) convertView.findViewById(R.id.item_current_num);
                holder.ivAuthorized = (ImageView) convertView.findViewById(R.id.item_authorized_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HyChannel channel = currentChannelDataList.get(position);
            holder.tvName.setText(channel.channelNameSimple);
            // The number is the position plus one, zero-padded to three digits, so position 6
            // shows 007.
            holder.tvNum.setText(String.format("%03d", (position + 1)));
            // An authFlag of 1 gets a transparent icon; any other value gets a lock or edit icon.
            boolean isBind = channel.authFlag != 1;
            // The focused list's currentChannelPos row, outside a long press, gets the edit style
            // in edit mode and the selected style otherwise.
            if (currentChannelPos == position && (currentListView.hasFocus())
                    && !(currentListView.isLongKeyEvent())) {

                if (currentListView.isEditing()) {
                    setItemEditing(holder, isBind);
                } else {
                    setItemSelected(holder, isBind);
                }
            } else if (((currentListView.getSelectedItemPosition() == currentList.size() - 1)
                        && (position == currentList.size() - 1))
                       || ((currentListView.getSelectedItemPosition() == 0)
                           && (position == 0) && (currentListView.hasFocus()))
                       || (position == currentListView.getSelectedItemPosition())
                       && (currentListView.isLongKeyEvent())) {
                // Reached for the last row when the last row is selected, for row 0 when row 0 is
                // selected in a focused list, or for the selected row during a long press. It gets
                // the edit style in edit mode and otherwise keeps the style the view already had.
                if (currentListView.isEditing()) {
                    setItemEditing(holder, isBind);
                }
            } else {
                // Every other row is drawn unselected.
                setItemUnselected(holder, isBind);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            TextView tvNum;
            ImageView ivAuthorized;
        }
    }

    /**
     * Applies the same drawing rules as the current list adapter to hiddenList, hiddenChannelPos
     * and the hidden list view, with the hide icon in place of the authorization icon.
     */
    private class HiddenListViewAdapter extends BaseAdapter {

        private List<HyChannel> hiddenChannelDataList = new ArrayList<HyChannel>();

        public void setHiddenChannelList(List<HyChannel> value) {
            hiddenChannelDataList = value;
        }

        @Override
        public int getCount() {
            return hiddenChannelDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private void setItemEditing(ViewHolder holder, boolean isBind) {
            int colorYellow = getResources().getColor(R.color.listview_select_yellow);
            int fontSize30 = getResources().getDimensionPixelSize(R.dimen.px30);
            int imgId = isBind?R.drawable.edit_selected:R.drawable.transparent_focus;

            holder.tvName.setTextColor(colorYellow);
            holder.tvNum.setTextColor(colorYellow);
            holder.tvName.setTextSize(0, fontSize30);
            holder.tvNum.setTextSize(0, fontSize30);
            holder.ivHide.setImageResource(imgId);

        }

        private void setItemSelected(ViewHolder holder, boolean isBind) {
            int colorWhite = getResources().getColor(R.color.listview_item_selected_white);
            int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);
            int imgId = isBind?R.drawable.lock_selected:R.drawable.transparent_focus;

            holder.tvName.setTextColor(colorWhite);
            holder.tvNum.setTextColor(colorWhite);
            holder.tvName.setTextSize(0, fontSize26);
            holder.tvNum.setTextSize(0, fontSize26);
            holder.ivHide.setImageResource(imgId);

        }

        private void setItemUnselected(ViewHolder holder, boolean isBind) {
            int colorWhite = getResources().getColor(R.color.listview_item_unselected_white);
            int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);
            int imgId = isBind?R.drawable.lock_unselected:R.drawable.transparent_focus;

            holder.tvName.setTextColor(colorWhite);
            holder.tvNum.setTextColor(colorWhite);
            holder.tvName.setTextSize(0, fontSize26);
            holder.tvNum.setTextSize(0, fontSize26);
            holder.ivHide.setImageResource(imgId);

        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.invisible_channellist_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.item_invisible_name);
                holder.tvNum = (TextView) convertView.findViewById(R.id.item_invisible_num);
                holder.ivHide = (ImageView) convertView
                        .findViewById(R.id.item_invisible_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HyChannel channel = hiddenChannelDataList.get(position);
            holder.tvNum.setText(String.format("%03d", (position + 1)));
            holder.tvName.setText(channel.channelNameSimple);
            boolean isBind = channel.authFlag != 1;
            if (hiddenChannelPos == position && (hiddenListView.hasFocus())
                    && !(hiddenListView.isLongKeyEvent())) {
                if (hiddenListView.isEditing()) {
                    setItemEditing(holder, isBind);
                } else {
                    setItemSelected(holder, isBind);
                }
            } else if (((hiddenListView.getSelectedItemPosition() == hiddenList.size() - 1)
                        && (position == hiddenList.size() - 1))
                       || ((hiddenListView.getSelectedItemPosition() == 0)
                             && (position == 0) && (hiddenListView.hasFocus()))
                       || (position == hiddenListView.getSelectedItemPosition())
                          && (hiddenListView.isLongKeyEvent())) {

                if (hiddenListView.isEditing()) {
                    setItemEditing(holder, isBind);
                }

            } else {
                setItemUnselected(holder, isBind);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            TextView tvNum;
            ImageView ivHide;
        }
    }

    /**
     * OK on a row toggles edit mode for that list. Entering edit mode snapshots the list into
     * tempList, shows the arrow guide and records the position. Leaving compares the list with the
     * snapshot by List.equals: a difference saves and redraws, otherwise only the selected row is
     * restyled in place as selected.
     */
    private class onListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            LogUtil.trace(TAG, "onListItemClickListener position= " + position);
            // Any click first hides the guide and cancels the tip timers.
            hideArrowAnimation();
            cancelTimer();

            int viewId = parent.getId();
            if (viewId == R.id.current_channels_listview) {

                if (currentListView.isEditing()) {
                    currentListView.setEditing(false);
                    hideArrowAnimation();
                    if (!(tempList.equals(currentList))) {
                        saveEditChannels();
                        currentAdapter.notifyDataSetChanged();
                    } else {
                        View selectedView = currentListView.getSelectedView();
                        HyChannel currChannel = ChannelSettingFragment.this.currentList.get(position);
                        TextView tvName = ((TextView) selectedView.findViewById(R.id.item_current_name));
                        TextView tvNum = ((TextView) selectedView.findViewById(R.id.item_current_num));
                        ImageView ivAuthorizedImg = ((ImageView) selectedView.findViewById(R.id.item_authorized_icon));
                        boolean isBind = (currChannel.authFlag != 1);
                        int colorWhite = getResources().getColor(R.color.listview_item_selected_white);
                        int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);
                        int imgId = isBind?R.drawable.lock_selected:R.drawable.transparent_focus;
                        tvName.setTextColor(colorWhite);
                        tvNum.setTextColor(colorWhite);
                        tvName.setTextSize(0, fontSize26);
                        tvNum.setTextSize(0, fontSize26);
                        ivAuthorizedImg.setImageResource(imgId);
                    }
                } else {
                    currentListView.setEditing(true);
                    showArrowAnimation(SHOW_CURRENT_LISTVIEW_ARROW);
                    if (tempList != null) {
                        tempList.clear();
                        tempList.addAll(currentList);
                    }
                    currentChannelPos = currentListView.getSelectedItemPosition();
                    currentAdapter.notifyDataSetChanged();
                }

            } else if (viewId == R.id.hidden_channels_listview) {
                if (hiddenListView.isEditing()) {
                    hiddenListView.setEditing(false);
                    hideArrowAnimation();
                    if (!(tempList.equals(hiddenList))) {
                        saveEditChannels();
                        hiddenAdapter.notifyDataSetChanged();
                    } else {
                        View selectedView = hiddenListView.getSelectedView();
                        HyChannel currChannel = ChannelSettingFragment.this.hiddenList.get(position);
                        TextView tvName = ((TextView) selectedView.findViewById(R.id.item_invisible_name));
                        TextView tvNum = ((TextView) selectedView.findViewById(R.id.item_invisible_num));
                        ImageView ivAuthorizedImg = ((ImageView) selectedView.findViewById(R.id.item_invisible_icon));
                        boolean isBind = (currChannel.authFlag != 1);
                        int colorWhite = getResources().getColor(R.color.listview_item_selected_white);
                        int fontSize26 = getResources().getDimensionPixelSize(R.dimen.px26);
                        int imgId = isBind?R.drawable.lock_selected:R.drawable.transparent_focus;
                        tvName.setTextColor(colorWhite);
                        tvNum.setTextColor(colorWhite);
                        tvName.setTextSize(0, fontSize26);
                        tvNum.setTextSize(0, fontSize26);
                        ivAuthorizedImg.setImageResource(imgId);
                    }
                } else {
                    hiddenListView.setEditing(true);
                    showArrowAnimation(SHOW_HIDDEN_LISTVIEW_ARROW);
                    if (tempList != null) {
                        tempList.clear();
                        tempList.addAll(hiddenList);
                    }
                    hiddenChannelPos = hiddenListView.getSelectedItemPosition();
                    hiddenAdapter.notifyDataSetChanged();
                }
            }
        }

    }


    /**
     * Tracks the selection in both lists. In the current list's edit mode, a selection change that
     * followed an unhandled up or down key swaps the edit row into the new position, and an
     * unchanged position ends edit mode instead. In edit mode the arrow guide follows the edit
     * row; otherwise the position is only recorded.
     */
    private class onListItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            int viewId = parent.getId();
            LogUtil.trace(TAG,
                    "onListItemSelectedListener position= " + position);
            if (viewId == R.id.current_channels_listview) {

                if (currentListView.isEditing()) {
                    if (showSwapAnimation) {
                        showSwapAnimation = false;
                        int lastPos = currentChannelPos;
                        if (lastPos != position) {
                            // Example: the edit row is 9 at the bottom edge, down moves the
                            // selection to 10, and rows 9 and 10 swap so the edited channel stays
                            // under the selection.
                            swapItem(lastPos, position,
                                    currentList, currentAdapter);
                        } else {
                            currentListView.setEditing(false);
                            currentAdapter.notifyDataSetChanged();
                        }
                    }
                    showArrowAnimation(SHOW_CURRENT_LISTVIEW_ARROW);
                    currentChannelPos = position;
                } else {
                    LogUtil.debug(TAG, "lastPos currentChannelPos = " + currentChannelPos);
                    currentChannelPos = currentListView.getSelectedItemPosition();
                    currentAdapter.notifyDataSetChanged();
                }
            } else if (viewId == R.id.hidden_channels_listview) {
                if (hiddenListView.isEditing()) {
                    showArrowAnimation(SHOW_HIDDEN_LISTVIEW_ARROW);
                    hiddenChannelPos = position;
                } else {
                    hiddenChannelPos = hiddenListView.getSelectedItemPosition();
                }
                hiddenAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Hides the guide frame; the loops in arrowTipsAnimation check this visibility before
     * repeating.
     */
    private void hideArrowAnimation() {
        guideLL.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the guide frame beside the selected row and starts the arrow loops. Y is the row's
     * offset from the first visible row times the px66 item height, plus the px190 top; if the
     * first child is cut off, one row fewer is counted. Example: selection 7 with first visible 5
     * and the first row partly hidden gives 1 × item height + top. New loops start only when the
     * state is not already 1, so repeated selections do not stack loops.
     */
    private void showArrowAnimation(int isCur) {
        int itemHeight = (int) getResources().getDimension(R.dimen.px66);
        int initTop = (int) getResources().getDimension(R.dimen.px190);
        if (isCur == SHOW_CURRENT_LISTVIEW_ARROW) {
            int deltaStep = currentListView.getSelectedItemPosition()
                    - currentListView.getFirstVisiblePosition();

            LogUtil.debug(TAG,
                    "showArrowAnimation initTop=" + initTop + ",deltaStep"
                    + deltaStep + ",itemHeight =" + itemHeight);
            Rect r = new Rect(0, 0, 0, itemHeight);
            currentListView.getChildVisibleRect(currentListView.getChildAt(0), r, null);
            if (Math.abs(r.height()) < itemHeight) {
                deltaStep--;
            }
            guideLL.setY((deltaStep * itemHeight) + initTop);
            if (arrowAnimationState != 1) {
                arrowAnimationState = 1;
                arrowTipsAnimation(rightArrow1, rightArrow2, rightArrow3);
                arrowTipsAnimation(upArrow1, upArrow2, upArrow3);
                arrowTipsAnimation(downArrow1, downArrow2, downArrow3);
            }

            guideLL.setVisibility(View.VISIBLE);
        } else {
            int deltaStep = hiddenListView.getSelectedItemPosition()
                    - hiddenListView.getFirstVisiblePosition();
            LogUtil.debug(TAG,
                    "hideArrowAnimation initTop=" + initTop + ",deltaStep"
                    + deltaStep + ",itemHeight =" + itemHeight);
            Rect r = new Rect(0, 0, 0, itemHeight);
            hiddenListView.getChildVisibleRect(hiddenListView.getChildAt(0), r, null);
            if (Math.abs(r.height()) < itemHeight) {
                deltaStep--;
            }
            guideLL.setY(((deltaStep * itemHeight) + initTop));
            if (arrowAnimationState != 1) {
                arrowAnimationState = 1;
                arrowTipsAnimation(leftArrow1, leftArrow2, leftArrow3);

            }
            guideLL.setVisibility(View.VISIBLE);
        }
        // The OK tip text is hidden whenever the arrows show.
        tips.setAlpha(0);

    }

    /**
     * Fades three arrows in turn, with start delays of 0, 300 and 600 ms. When the third set ends,
     * all three arrows are made transparent and the cycle restarts while the guide is visible and
     * cancelTimer has not set the state to 2. The animator sets are inflated anew on each call.
     */
    private void arrowTipsAnimation(final View view1, final View view2, final View view3) {

        final AnimatorSet animator1 = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                R.animator.arrow_1_fade_animator);
        animator1.setTarget(view1);
        final AnimatorSet animator2 = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                R.animator.arrow_2_fade_animator);
        animator2.setTarget(view2);
        animator2.setStartDelay(300);
        final AnimatorSet animator3 = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                R.animator.arrow_3_fade_animator);
        animator3.setTarget(view3);
        animator3.setStartDelay(600);
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view1.setAlpha(0);
                view2.setAlpha(0);
                view3.setAlpha(0);

                if (guideLL.getVisibility() == View.VISIBLE && arrowAnimationState != 2) {
                    animator1.start();
                    animator2.start();
                    animator3.start();
                }
            }
        });
        animator1.start();
        animator2.start();
        animator3.start();
    }

    /**
     * Schedules a hide message 3000 ms from now on its own timer, replacing any pending hide task.
     * The timer is made on first use, or again after cancelTimer dropped it, since a cancelled
     * Timer takes no new tasks. isText selects the tip hide; otherwise isCur picks the right or
     * the left arrow hide.
     */
    public void stopShowTips(final boolean isCur, final boolean isText) {
        if (stopShowArrowTimer == null) {
            stopShowArrowTimer = new Timer();

        } else {
            if (stopTask != null) {
                stopTask.cancel();
            }
        }
        stopTask = new TimerTask() {
            @Override
            public void run() {
                int i;
                if (isText) {
                    i = MSG_HIDE_TIPS;
                } else if (isCur) {
                    i = MSG_HIDE_RIGHT_ARROW;
                } else {
                    i = MSG_HIDE_LEFT_ARROW;
                }

                // Runs on the timer thread, so it only sends a message and the handler changes the
                // views.
                hanlder.obtainMessage(i).sendToTarget();
            }
        };
        stopShowArrowTimer.schedule(stopTask, STOP_SHOW_ARROW_TIME_OUT);
    }

    /**
     * Each Timer owns one background thread; cancelTimer cancels and drops both, and the next
     * start or stop call makes a new one.
     */
    private TimerTask startTask;
    private Timer startShowArrowTimer;
    private Timer stopShowArrowTimer;
    private TimerTask stopTask;

    /**
     * Schedules a show message 500 ms from now, replacing any pending show task; isText selects
     * the tip, otherwise isCur picks the right or the left arrows.
     */
    public void startShowTips(final boolean isCur, final boolean isText) {
        if (startShowArrowTimer == null) {
            startShowArrowTimer = new Timer();
        } else {
            if (startTask != null) {
                startTask.cancel();
            }

        }
        startTask = new TimerTask() {
            @Override
            public void run() {
                int i;
                if (isText) {
                    i = MSG_SHOW_TIPS;
                } else if (isCur) {
                    i = MSG_SHOW_RIGHT_ARROW;
                } else {
                    i = MSG_SHOW_LEFT_ARROW;
                }

                hanlder.obtainMessage(i).sendToTarget();

            }
        };
        startShowArrowTimer.schedule(startTask, START_SHOW_ARROW_TIME_OUT);
    }

    /**
     * Besides dropping pending show and hide messages, state 2 ends the arrow loops at the end of
     * their current cycle.
     */
    private void cancelTimer() {
        if (stopShowArrowTimer != null) {
            stopShowArrowTimer.cancel();
            stopShowArrowTimer = null;
        }
        if (startShowArrowTimer != null) {
            startShowArrowTimer.cancel();
            startShowArrowTimer = null;
        }
        arrowAnimationState = 2;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(TAG, "onDetach");
        // Leaving the screen restarts playback from the saved list, matching the stop in onAttach.
        playChannel();
    }
}
