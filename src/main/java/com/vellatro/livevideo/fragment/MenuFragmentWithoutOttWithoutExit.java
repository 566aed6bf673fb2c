/*
 * Runs a horizontal settings menu driven by remote-control keys. A focus image slides across up to
 * five visible slots, and two indices track the focus slot and the selected item. When the focus
 * can't move further, the item container slides instead. onCreateView binds the views, and onStart
 * loads the slot width, shows or hides the update badge and resets both indices. onKeyDown then
 * routes arrow, enter, back and menu keys, and enter opens the fragment for the selected item
 * index.
 */
package com.vellatro.livevideo.fragment;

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

public class MenuFragmentWithoutOttWithoutExit extends BaseFragment {

    /**
     * Slot the focus image sits on among the visible slots, counted from 0; its x offset is this
     * value times HORIZ_FOCUS_WIDTH.
     */
    private int gMenuSecondFocusIndex = 0;
    /**
     * Index of the selected item across the whole row, which settingHandler switches on; it moves
     * together with the focus index, or alone when the container scrolls.
     */
    private int gMenuSecondItemIndex = 0;
    /**
     * Number of slots visible at once; the move code uses the matching literals 4 and 5 rather
     * than this field.
     */
    private final int MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM = 5;

    /**
     * Item indices that settingHandler maps to a destination.
     */
    private final int SECOND_ITEM_SETTING_SEARCH = 0;
    private final int SECOND_ITEM_SETTING_SETTING = 1;
    private final int SECOND_ITEM_SETTING_ABOUT = 2;
    private final int SECOND_ITEM_SETTING_EXIT = 3;

    /**
     * Holds the most recent animator; each move replaces it just before starting it.
     */
    private ObjectAnimator oa;
    private View llMenuFragment;

    private LinearLayout llMenuSecondContainers = null;
    private FrameLayout flMenuSecondContainers = null;
    private ImageView ivMenuSecondItemFocus = null;
    private FrameLayout updateIcon = null;

    /**** dimens values ****/
    private int HORIZ_FOCUS_WIDTH = 240;
    private final int FOCUS_MOVE_DURATION = 200;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: the width must be loaded before resetMenuAll computes offsets, and
        // checkeUpdate uses updateIcon, which onCreateView binds earlier in the fragment
        // lifecycle.
        initAllDimens();
        checkeUpdate();
        resetMenuAll();

        if (activity != null) {
            llMenuFragment = activity.findViewById(getContainerId());
        }

        if (llMenuFragment != null) {
            llMenuFragment.canScrollVertically(1);
        }
    }

    private void checkeUpdate(){
        UpgradeStartThread upgradeStartThread = UpgradeStartThread.getInstance();
        // Any value other than 0 from the upgrade thread shows the update badge; 0 hides it.
        if (upgradeStartThread.getUpdateInfo() == 0) {
            updateIcon.setVisibility(View.GONE);
        } else {
            updateIcon.setVisibility(View.VISIBLE);
        }
    }
    private void initAllDimens() {
        // Replaces the 240 default with the item width from resources, so focus and container
        // offsets line up with the laid-out items.
        HORIZ_FOCUS_WIDTH = (int) activity.getResources().getDimension(R.dimen.menu_second_item_width);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onKeyDown(int keyCode, KeyEvent event) {

        // While the shared stop flag is set, every key is consumed with 1 and nothing else
        // happens.
        if (StopKey.stopKeyValue) {
            return 1;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyLeftHandler();
                return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyRightHandler();
                return 1;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                settingHandler();
                return 1;
            case KeyEvent.KEYCODE_BACK:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                return 1;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down are consumed without any action.
                return 1;
            case KeyEvent.KEYCODE_MENU:
                // MENU closes the menu when this fragment is visible. It returns 1 either way.
                if (isVisible()) {
                    FragmentUtil.popBackStack(activity.getFragmentManager());
                }
                return 1;
            default:
                break;
        }
        // Keys not listed above return 0, while every handled key returns 1.
        return 0;
    }

    private void settingHandler() {
        // Acts on the item index, not the focus slot, so a scrolled container still opens the item
        // the user sees under the focus.
        switch (gMenuSecondItemIndex) {
            case SECOND_ITEM_SETTING_SEARCH:
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getSearchSelectFragment(), R.id.fl_livevideo_search_select, true);
                break;
            case SECOND_ITEM_SETTING_SETTING:
                //切换到系统设置
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getSettingFragment(), R.id.fl_settings_container, true);
                break;
            case SECOND_ITEM_SETTING_ABOUT:
                //切换到关于设置
                FragmentUtil.showFragment(getActivity(), FragmentUtil.getAboutSelectFragment(), R.id.fl_livevideo_about_select_container, true);
                break;
            case SECOND_ITEM_SETTING_EXIT:
                ((LiveVideoActivity) activity).exitLiveApp();
                break;
            default:
                break;
        }
    }


    /** ------ Menu Second Focus & Container Ani ------ **/
    /**
     * Left-Key Handler: moves the focus left, or scrolls the container when the focus is at the first slot.
     */
    private void keyLeftHandler() {
        moveLeftFocusAndsecondContainer();
    }

    /**
     * Right-Key Handler: moves the focus right, or scrolls the container when the focus is at the last visible slot.
     */
    private void keyRightHandler() {
        moveRightFocusAndsecondContainer();
    }

    private void moveLeftFocusAndsecondContainer() {
        // With the focus past the first slot, both indices drop and the focus image slides one
        // slot left; e.g. with a width of 240 and focus on slot 2, it animates from 480 to 240.
        if (gMenuSecondFocusIndex > 0) {
            gMenuSecondFocusIndex--;
            gMenuSecondItemIndex--;
            ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
            oa = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
                (gMenuSecondFocusIndex + 1) * HORIZ_FOCUS_WIDTH,
                gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);

            oa.start();
        } else if (gMenuSecondItemIndex > 0) {
            gMenuSecondItemIndex--;
            oa = AnimationTools.moveSecondContainerAnimation(llMenuSecondContainers,
                (gMenuSecondItemIndex + 1) * HORIZ_FOCUS_WIDTH,
                gMenuSecondItemIndex * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);

            oa.start();
        }
    }

    private void moveRightFocusAndsecondContainer() {
        // Right moves stop once the item index reaches 2, so this method never raises it past 2.
        if (gMenuSecondItemIndex < 2) {
            // The focus advances while it is before the fifth visible slot (index 4); at slot 4
            // the container scrolls instead, by one width, from (item−5)·W to (item−4)·W.
            if (gMenuSecondFocusIndex < 4) {
                gMenuSecondFocusIndex++;
                gMenuSecondItemIndex++;
                ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
                oa = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
                    (gMenuSecondFocusIndex - 1) * HORIZ_FOCUS_WIDTH,
                    gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);
                oa.start();
            } else {
                gMenuSecondItemIndex++;
                oa =
                    AnimationTools.moveSecondContainerAnimation(llMenuSecondContainers,
                        (gMenuSecondItemIndex - 5) * HORIZ_FOCUS_WIDTH,
                        (gMenuSecondItemIndex - 4) * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);
                oa.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_next_without_ott_without_exit, container, false);
        if (view != null) {
            // The views bound here are what onStart, resetMenuAll and the key handlers work on
            // later.
            llMenuSecondContainers = (LinearLayout) view.findViewById(R.id.ll_menu_second_system_setting_container);
            llMenuSecondContainers.setVisibility(View.VISIBLE);
            ivMenuSecondItemFocus = (ImageView) view.findViewById(R.id.iv_menu_second_settings_focus);
            flMenuSecondContainers = (FrameLayout) view.findViewById(R.id.fl_menu_second_system_setting_container);
            flMenuSecondContainers.setVisibility(View.VISIBLE);
            updateIcon = (FrameLayout) view.findViewById(R.id.update_icon);
        }
        return view;
    }

    /**
     * Resets the two indices and moves the focus image back to the first slot.
     */
    public void resetMenuAll() {
        // Skips the animation when the image isn't bound yet or the focus is already at slot 0,
        // but clears the indices either way; e.g. focus on slot 2 with a width of 240 slides back
        // from 480 to 0.
        if (ivMenuSecondItemFocus != null && gMenuSecondFocusIndex != 0) {
            oa = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
                gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH, 0, FOCUS_MOVE_DURATION);
            oa.start();
        }
        gMenuSecondFocusIndex = 0;
        gMenuSecondItemIndex = 0;
    }
}
