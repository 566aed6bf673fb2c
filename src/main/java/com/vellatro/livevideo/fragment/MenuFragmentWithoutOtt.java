/*
 * Drives a horizontal menu of four entries (search, settings, about and exit) with the left and
 * right keys. It slides a focus image between slots and switches to a separate exit focus image on
 * the exit slot. Two indices track the selection: the focus index is the visible slot and the item
 * index is the real entry. Both are reset to 0 on each onStart and change together while the focus
 * can still move. Enter or center opens the matching fragment for the first three entries on key
 * down, while exit closes the app on key up. Each move stores its animator in oa so that onStart
 * can cancel one still running.
 */
package com.vellatro.livevideo.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.activity.LiveVideoActivity;
import com.vellatro.livevideo.upgrade.UpgradeStartThread;
import com.vellatro.livevideo.utils.AnimationTools;
import com.vellatro.livevideo.utils.StopKey;

public class MenuFragmentWithoutOtt extends BaseFragment {

    private int gMenuSecondFocusIndex = 0; /* [0,4] max 5 focus when represent */
    private int gMenuSecondItemIndex = 0; /* Real item index */
    /**
     * Number of visible slots; the container scrolls only when the focus already sits on the last
     * of them.
     */
    private final int MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM = 5;

    /**
     * Entry indices in display order. EXIT is also the upper bound checked before moving right.
     */
    private final int SECOND_ITEM_SETTING_SEARCH = 0;
    private final int SECOND_ITEM_SETTING_SETTING = 1;
    private final int SECOND_ITEM_SETTING_ABOUT = 2;
    private final int SECOND_ITEM_SETTING_EXIT = 3;

    private LinearLayout llMenuSecondContainers = null;
    private FrameLayout flMenuSecondContainers = null;
    private ImageView ivMenuSecondItemFocus = null;
    private ImageView ivExitFocus = null;
    private FrameLayout updateIcon = null;

    private View llMenuFragment;

    private ObjectAnimator oa;

    /**
     * Pixel defaults. onStart replaces all three with dimension resources before any key can move
     * the focus.
     */
    private int HORIZ_FOCUS_WIDTH = 240;
    private int EXIT_FOCUS_START = 548;
    private int EXIT_FOCUS_STOP = 730;
    private final int FOCUS_MOVE_DURATION = 200;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the attached activity in the inherited field that the key handlers and dimension
        // lookups use.
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dimensions are loaded before the focus is repositioned, so every offset uses this
        // screen's sizes.
        initAllDimens();
        checkeUpdate();
        resetMenuAll();
        if (null != oa)
            oa.cancel();
        // Each start hides the exit focus, shows the item focus and jumps it to offset 0 with zero
        // duration, matching the indices just reset.
        ivExitFocus.setVisibility(View.GONE);
        ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
        AnimationTools.moveHorizFocus(ivMenuSecondItemFocus, 0, 0, 0).start();
        if (null != activity)
            llMenuFragment = (View) activity.findViewById(getContainerId());
        if (null != llMenuFragment)
            llMenuFragment.canScrollVertically(1);
    }

    /**
     * Shows the update badge only when the upgrade thread reports a non-zero update value.
     */
    private void checkeUpdate() {
        UpgradeStartThread upgradeStartThread = UpgradeStartThread.getInstance();
        if (upgradeStartThread.getUpdateInfo() == 0) {
            updateIcon.setVisibility(View.GONE);
        } else {
            updateIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initAllDimens() {
        // The int cast truncates each float dimension to whole pixels.
        HORIZ_FOCUS_WIDTH = (int) activity.getResources().getDimension(
                R.dimen.menu_second_item_width);
        EXIT_FOCUS_START = (int) activity.getResources().getDimension(
                R.dimen.menu_second_item_exit_focus_start);
        EXIT_FOCUS_STOP = (int) activity.getResources().getDimension(
                R.dimen.menu_second_item_exit_focus_stop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        // While StopKey.stopKeyValue is set, every key is reported as handled (1) and nothing else
        // happens.
        if (StopKey.stopKeyValue) {
            return bResult ? 1 : 0;
        }

        // Returns 1 for handled keys and 0 for the rest. Up and down are reported as handled
        // without doing anything.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                keyLeftHandler();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                keyRightHandler();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                settingHandler();
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;

            case KeyEvent.KEYCODE_MENU:
                // Menu closes this fragment only while it is the visible one.
                if (FragmentUtil.getMenuFragmentWithoutOtt().isVisible()) {
                    FragmentUtil.popBackStack(activity.getFragmentManager());
                }
                break;

            default:
                bResult = false;
                break;
        }
        return bResult ? 1 : 0;
    }

    /**
     * Exit runs when enter or center is released rather than pressed; settingHandler does nothing
     * for the exit index.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if ((SECOND_ITEM_SETTING_EXIT == gMenuSecondItemIndex) &&
                        (null != activity)) {
                    ((LiveVideoActivity) activity).exitLiveApp();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Opens the fragment for the selected entry into that entry's own container, passing true as
     * the last argument; the exit index falls to default.
     */
    private void settingHandler() {
        switch (gMenuSecondItemIndex) {
            case SECOND_ITEM_SETTING_SEARCH:
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getSearchSelectFragment(),
                        R.id.fl_livevideo_search_select,
                        true);
                break;
            case SECOND_ITEM_SETTING_SETTING:
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getSettingFragment(),
                        R.id.fl_settings_container,
                        true);

                break;

            case SECOND_ITEM_SETTING_ABOUT:
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getAboutSelectFragment(),
                        R.id.fl_livevideo_about_select_container,
                        true);
                break;

            default:
                break;
        }
    }

    private void keyLeftHandler() {
        moveLeftFocusAndsecondContainer();
    }

    private void keyRightHandler() {
        moveRightFocusAndsecondContainer();
    }

    private void moveLeftFocusAndsecondContainer() {

        // Example with a width of 240: stepping from focus 2 to focus 1 slides the item focus from
        // 480 to 240.
        if (gMenuSecondFocusIndex > 0) {
            gMenuSecondFocusIndex--;
            gMenuSecondItemIndex--;
            // In this branch, focus 2 is reached only by leaving slot 3, the exit slot, so the
            // exit focus slides back from its stop position to its start position.
            if (gMenuSecondFocusIndex == 2) {
                oa = AnimationTools.moveExitFocus(ivExitFocus,
                        EXIT_FOCUS_STOP,
                        EXIT_FOCUS_START,
                        FOCUS_MOVE_DURATION);
                oa.start();
                // The images swap only once the animation ends, and only if the selection has not
                // returned to exit in the meantime. A quick right press during the slide therefore
                // keeps the exit focus showing.
                oa.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (gMenuSecondItemIndex != SECOND_ITEM_SETTING_EXIT) {
                            ivExitFocus.setVisibility(View.GONE);
                            ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {

                // Any other leftward step shows the item focus and slides it back by one slot
                // width.
                ivExitFocus.setVisibility(View.GONE);
                ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
                oa = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
                        (gMenuSecondFocusIndex + 1) * HORIZ_FOCUS_WIDTH,
                        gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
                        FOCUS_MOVE_DURATION);
                oa.start();
            }


        } else {

            // With the focus already on slot 0, the container itself slides by one width to bring
            // the previous entry into view.
            if (gMenuSecondItemIndex > 0) {
                gMenuSecondItemIndex--;
                oa = AnimationTools.moveSecondContainerAnimation(llMenuSecondContainers,
                        (gMenuSecondItemIndex + 1) * HORIZ_FOCUS_WIDTH,
                        gMenuSecondItemIndex * HORIZ_FOCUS_WIDTH,
                        FOCUS_MOVE_DURATION);
                oa.start();
            }

        }
    }

    private void moveRightFocusAndsecondContainer() {
        // Right does nothing once the exit entry, the last one, is selected.
        if (gMenuSecondItemIndex < SECOND_ITEM_SETTING_EXIT) {

            if (gMenuSecondFocusIndex < MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM - 1) {
                gMenuSecondFocusIndex++;
                gMenuSecondItemIndex++;
                // Slot 3 is the exit slot: the item focus is hidden, and the exit focus is
                // animated from its start offset to its stop offset instead.
                if (gMenuSecondFocusIndex == 3) {
                    ivExitFocus.setVisibility(View.VISIBLE);
                    ivMenuSecondItemFocus.setVisibility(View.GONE);

                    oa = AnimationTools.moveExitFocus(ivExitFocus,
                            EXIT_FOCUS_START,
                            EXIT_FOCUS_STOP,
                            FOCUS_MOVE_DURATION);
                    oa.start();
                } else {
                    ivExitFocus.setVisibility(View.GONE);
                    ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
                    // Example with a width of 240: stepping from slot 1 to slot 2 slides the focus
                    // from 240 to 480.
                    oa = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
                            (gMenuSecondFocusIndex - 1) * HORIZ_FOCUS_WIDTH,
                            gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
                            FOCUS_MOVE_DURATION);
                    oa.start();
                }
            } else {
                // With the focus on the last visible slot, the container shifts by one width, from
                // (item - 5) times the width to (item - 4) times the width, using the new item
                // index.
                gMenuSecondItemIndex++;

                oa = AnimationTools.moveSecondContainerAnimation(llMenuSecondContainers,
                        (gMenuSecondItemIndex - MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM) *
                                HORIZ_FOCUS_WIDTH,
                        (gMenuSecondItemIndex - MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM + 1) *
                                HORIZ_FOCUS_WIDTH,
                        FOCUS_MOVE_DURATION);
                oa.start();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View v = inflater.inflate(R.layout.menu_next_without_ott, container, false);

        // onStart and the key handlers run after this and use these views without checking them
        // for null.
        if (null != v) {
            llMenuSecondContainers = (LinearLayout) v.findViewById(R.id
                    .ll_menu_second_system_setting_container);
            llMenuSecondContainers.setVisibility(View.VISIBLE);
            ivMenuSecondItemFocus = (ImageView) v.findViewById(R.id.iv_menu_second_settings_focus);

            flMenuSecondContainers = (FrameLayout) v.findViewById(R.id
                    .fl_menu_second_system_setting_container);
            flMenuSecondContainers.setVisibility(View.VISIBLE);

            ivExitFocus = (ImageView) v.findViewById(R.id.iv_menu_second_exit_focus);
            updateIcon = (FrameLayout) v.findViewById(R.id.update_icon);
        }


        return v;
    }

    /**
     * Returns the selection to the first entry. It does not move the focus images; onStart does
     * that right after calling this.
     */
    public void resetMenuAll() {

        gMenuSecondFocusIndex = 0;
        gMenuSecondItemIndex = 0;
    }
}
