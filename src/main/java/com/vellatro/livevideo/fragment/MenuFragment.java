package com.vellatro.livevideo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.upgrade.UpgradeDetectionThread;
import com.vellatro.livevideo.utils.AnimationTools;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.vellatro.livevideo.upgrade.UpgradeViewController;

/**
 * Main menu opened by the MENU key: search, settings, about and exit in one row, moved through
 * with left and right. Enter opens the item's screen; exit opens on key release.
 */
public class MenuFragment extends BaseFragment
{
    static final String TAG = MenuFragment.class.getSimpleName();
    
    /**
     * VOD menu entries cached by the OTT menu loader. This menu has no VOD entries, so it stays
     * empty here.
     */
    public static List<HashMap<String, String>> mCacheDataList = new ArrayList<HashMap<String, String>>();
    
    private static final int ITEM_SEARCH = 0;
    private static final int ITEM_SETTING = 1;
    private static final int ITEM_ABOUT = 2;
    private static final int ITEM_EXIT = 3;
    
    /** Pixel positions of fragment_menu: item width, exit focus start and stop. */
    private static final int HORIZ_FOCUS_WIDTH = 240;
    private static final int EXIT_FOCUS_START = 548;
    private static final int EXIT_FOCUS_STOP = 730;
    private static final int FOCUS_MOVE_DURATION = 200;
    
    private int itemIndex = ITEM_SEARCH;
    
    private ImageView ivItemFocus = null;
    private ImageView ivExitFocus = null;
    private View updateIcon = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.trace(TAG, "onCreateView in");
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ivItemFocus = (ImageView)view.findViewById(R.id.iv_menu_second_settings_focus);
        ivExitFocus = (ImageView)view.findViewById(R.id.iv_menu_second_exit_focus);
        updateIcon = view.findViewById(R.id.update_icon);
        // A new view has the item focus on the first item.
        itemIndex = ITEM_SEARCH;
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // The new-version mark sits on the about item, where the upgrade is started.
        if (UpgradeDetectionThread.getInstance().getUpgradeType() == UpgradeViewController.NO_UPGRADE)
        {
            updateIcon.setVisibility(View.GONE);
        }
        else
        {
            updateIcon.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns 1 for the keys the menu uses and 0 for the others, which the activity handles.
     */
    @Override
    public int onKeyDown(int keyCode, KeyEvent event)
    {
        int handled = 1;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                FragmentUtil.popBackStack(activity.getFragmentManager());
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveFocusLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveFocusRight();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openItem();
                break;
            default:
                handled = 0;
                break;
        }
        return handled;
    }
    
    /**
     * Exit opens on release, so the key press that chose it does not reach the exit screen.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && itemIndex == ITEM_EXIT && FragmentUtil.getLastFragment() == this)
        {
            FragmentUtil.showFragment(activity, FragmentUtil.getExitAppFragment(),
                    R.id.fl_livevideo_exit_dialog_container, true);
        }
        return true;
    }
    
    private void openItem()
    {
        LogUtil.debug(TAG, "openItem itemIndex = " + itemIndex);
        switch (itemIndex)
        {
            case ITEM_SEARCH:
                FragmentUtil.showFragment(activity, FragmentUtil.getSearchSelectFragment(),
                        R.id.fl_livevideo_search_select, true);
                break;
            case ITEM_SETTING:
                FragmentUtil.showFragment(activity, FragmentUtil.getSettingFragment(),
                        R.id.fl_settings_container, true);
                break;
            case ITEM_ABOUT:
                FragmentUtil.showFragment(activity, FragmentUtil.getAboutSelectFragment(),
                        R.id.fl_livevideo_about_select_container, true);
                break;
            default:
                break;
        }
    }
    
    private void moveFocusLeft()
    {
        if (itemIndex == ITEM_SEARCH)
        {
            return;
        }
        itemIndex--;
        ObjectAnimator animator;
        if (itemIndex == ITEM_EXIT - 1)
        {
            // Leaving exit: the exit focus slides back, then the item focus takes over.
            animator = AnimationTools.moveExitFocus(ivExitFocus, EXIT_FOCUS_STOP, EXIT_FOCUS_START,
                    FOCUS_MOVE_DURATION);
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    ivExitFocus.setVisibility(View.GONE);
                    ivItemFocus.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            animator = AnimationTools.moveHorizFocus(ivItemFocus, (itemIndex + 1) * HORIZ_FOCUS_WIDTH,
                    itemIndex * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);
        }
        animator.start();
    }
    
    private void moveFocusRight()
    {
        if (itemIndex == ITEM_EXIT)
        {
            return;
        }
        itemIndex++;
        ObjectAnimator animator;
        if (itemIndex == ITEM_EXIT)
        {
            // Exit has its own focus image, which slides in from EXIT_FOCUS_START.
            ivItemFocus.setVisibility(View.GONE);
            ivExitFocus.setVisibility(View.VISIBLE);
            animator = AnimationTools.moveExitFocus(ivExitFocus, EXIT_FOCUS_START, EXIT_FOCUS_STOP,
                    FOCUS_MOVE_DURATION);
        }
        else
        {
            animator = AnimationTools.moveHorizFocus(ivItemFocus, (itemIndex - 1) * HORIZ_FOCUS_WIDTH,
                    itemIndex * HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);
        }
        animator.start();
    }
}
