/*
 * Drives the same horizontal settings menu as MenuNoOttFragment, but with a layout that has no
 * exit highlight, so one highlight image serves every slot. gMenuSecondFocusIndex and
 * gMenuSecondItemIndex track the highlight slot and the chosen item. Left and right keys update
 * them and slide the highlight by HORIZ_FOCUS_WIDTH per step, with right stopping once the item
 * index reaches 2. Enter on key down opens the chosen item's sub-fragment, and onStart loads the
 * width, sets the upgrade badge and snaps the highlight to the first slot.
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
import com.vellatro.livevideo.upgrade.UpgradeThread;
import com.vellatro.livevideo.utils.AnimationTools;
import com.vellatro.livevideo.utils.StopKey;

public class MenuNoOttNoExitFragment extends BaseFragment {
	private View llMenuFragment;

	// globally vars
	private int gMenuSecondFocusIndex = 0;
	/**
	 * gMenuSecondItemIndex is the selected item, and gMenuSecondFocusIndex above is the highlight
	 * slot; both start at 0 and differ only after a row-scroll branch runs.
	 */
	private int gMenuSecondItemIndex = 0;

	private final int MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM = 5;
	private final int SECOND_ITEM_SETTING_SEARCH = 0;
	private final int SECOND_ITEM_SETTING_SETTING = 1;
	private final int SECOND_ITEM_SETTING_ABOUT = 2;
	private final int SECOND_ITEM_SETTING_EXIT = 3;

	private LinearLayout llMenuSecondContainers = null;
	private FrameLayout flMenuSecondContainers = null;
	private ImageView ivMenuSecondItemFocus = null;
	private FrameLayout updateIcon = null;

	/**
	 * Default pixel width of one item; initAllDimens replaces it in onStart.
	 */
	private int HORIZ_FOCUS_WIDTH = 240;
	private final int FOCUS_MOVE_DURATION = 200;

	private ObjectAnimator focusAnimator;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		initAllDimens();
		checkeUpdate();
		// resetMenuAll only zeroes the counters, so this duration-0 move from 0 to 0 is what puts
		// the highlight back in the first slot.
		resetMenuAll();
		focusAnimator = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus, 0, 0, 0);
		focusAnimator.start();
		if (activity != null)
			llMenuFragment = (View) activity.findViewById(this.getContainerId());
		if (llMenuFragment != null) {
			llMenuFragment.canScrollVertically(1);
		}
	}

	private void checkeUpdate() {
		UpgradeThread upgradeThread = UpgradeThread.getInstance();
		// An upgrade type of 0 hides the badge and any other value shows it; updateIcon must
		// already be set by onCreateView.
		if (upgradeThread.getUpgradeType() == 0) {
			updateIcon.setVisibility(View.GONE);
		} else {
			updateIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before any move, since every animation offset is a multiple of this width;
	 * getDimension's float pixels are truncated.
	 */
	private void initAllDimens() {
		// focus len
		HORIZ_FOCUS_WIDTH  	= (int) activity.getResources().getDimension(R.dimen.menu_second_item_width);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int onKeyDown(int keyCode, KeyEvent event) {

		// Returns 1 when the key was consumed and 0 when it was not; while StopKey.stopKeyValue is
		// set, every key returns 1 and nothing is done.
		int triggered = 1;

		if (!StopKey.stopKeyValue) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				FragmentUtil.popBackStack(activity.getFragmentManager());
				break;
			case KeyEvent.KEYCODE_MENU:
				// Pops only while this fragment itself is visible.
				if (isVisible()) {
					FragmentUtil.popBackStack(activity.getFragmentManager());
				}
				break;
				
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyLeftHandler();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyRightHandler();
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				settingHandler();
				break;
			default:
				triggered = 0;
				break;
			}
		}
		return triggered;
	}

	private void settingHandler() {
		switch (gMenuSecondItemIndex) {
		case SECOND_ITEM_SETTING_SEARCH: {
			FragmentUtil.showFragment(getActivity(), FragmentUtil.getSearchSelectFragment(), 
					R.id.fl_livevideo_search_select, true);
			break;
		}
		case SECOND_ITEM_SETTING_SETTING: {
			FragmentUtil.showFragment(getActivity(), FragmentUtil.getSettingFragment(), 
					R.id.fl_settings_container, true);
			break;
		}
		case SECOND_ITEM_SETTING_ABOUT: {			
			FragmentUtil.showFragment(getActivity(), FragmentUtil.getAboutSelectFragment(), 
					R.id.fl_livevideo_about_select_container, true);
			break;
		}
		// Exit here runs on key down, with exitLiveApp(true).
		case SECOND_ITEM_SETTING_EXIT: {
			((LiveVideoActivity) activity).exitLiveApp(true);
			break;
		}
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

	/**
	 * Left from slot n slides the highlight from n*W to (n-1)*W; for example, slot 2 to 1 at width
	 * 240 moves from 480 to 240. At slot 0 with a later item selected, the row slides back one
	 * width instead.
	 */
	private void moveLeftFocusAndsecondContainer() {
		if (gMenuSecondFocusIndex > 0) {
			gMenuSecondFocusIndex--;
			gMenuSecondItemIndex--;
			ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
			focusAnimator = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
					(gMenuSecondFocusIndex + 1) * HORIZ_FOCUS_WIDTH,
					gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
					FOCUS_MOVE_DURATION);
			focusAnimator.start();
		} else {
			if (gMenuSecondItemIndex > 0) {
				gMenuSecondItemIndex--;
				focusAnimator = AnimationTools.moveSecondContainerAnimation(
						llMenuSecondContainers,
						(gMenuSecondItemIndex + 1) * HORIZ_FOCUS_WIDTH,
						gMenuSecondItemIndex * HORIZ_FOCUS_WIDTH,
						FOCUS_MOVE_DURATION);
				focusAnimator.start();
			}
		}
	}

	private void moveRightFocusAndsecondContainer() {
		// Item 2 (about) is the last item right reaches; from slot n the highlight slides from n*W
		// to (n+1)*W.
		if (gMenuSecondItemIndex < 2) {
			if (gMenuSecondFocusIndex < MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM - 1) {
				gMenuSecondFocusIndex++;
				gMenuSecondItemIndex++;
				ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
				focusAnimator = AnimationTools.moveHorizFocus(
						ivMenuSecondItemFocus,
						(gMenuSecondFocusIndex - 1) * HORIZ_FOCUS_WIDTH,
						gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
						FOCUS_MOVE_DURATION);
				focusAnimator.start();
			} else {
				// With the highlight in the last visible slot, only the item index advances, and
				// the row slides from (item-5)*W to (item-4)*W.
				gMenuSecondItemIndex++;
				focusAnimator = AnimationTools.moveSecondContainerAnimation(
						llMenuSecondContainers,
						(gMenuSecondItemIndex - MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM) * HORIZ_FOCUS_WIDTH,
						(gMenuSecondItemIndex - MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM
								+ 1)
								* HORIZ_FOCUS_WIDTH, FOCUS_MOVE_DURATION);
				focusAnimator.start();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views cached here are used by the key handlers, checkeUpdate and the onStart
		// highlight reset.
		View v = inflater.inflate(R.layout.menu_next_without_ott_without_exit, container,
				false);
		if (v != null) {
			llMenuSecondContainers = (LinearLayout) v
					.findViewById(R.id.ll_menu_second_system_setting_container);
			llMenuSecondContainers.setVisibility(View.VISIBLE);
			ivMenuSecondItemFocus = (ImageView) v
					.findViewById(R.id.iv_menu_second_settings_focus);
			flMenuSecondContainers = (FrameLayout) v
					.findViewById(R.id.fl_menu_second_system_setting_container);
			flMenuSecondContainers.setVisibility(View.VISIBLE);

			updateIcon = (FrameLayout) v.findViewById(R.id.update_icon);
		}
		return v;
	}

	/**
	 * Resets only the counters; the highlight image and any running animation stay as they are.
	 */
	public void resetMenuAll() {
		gMenuSecondFocusIndex = 0;
		gMenuSecondItemIndex = 0;
	}

}
