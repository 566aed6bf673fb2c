/*
 * Drives a horizontal settings menu of search, setting, about and exit items, steered by remote
 * key events instead of view focus. Two counters hold the state: gMenuSecondFocusIndex is the slot
 * the highlight sits in, and gMenuSecondItemIndex is the chosen item. Left and right keys change
 * both counters and animate a highlight image, swapping to a separate exit highlight on the fourth
 * slot. Enter opens a sub-fragment for the first three items on key down, while exit runs on key
 * up. onStart must follow onCreateView, because it uses the cached views to load pixel sizes, set
 * the upgrade badge and reset the highlight.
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
import com.vellatro.livevideo.upgrade.UpgradeThread;
import com.vellatro.livevideo.utils.AnimationTools;
import com.vellatro.livevideo.utils.StopKey;

public class MenuNoOttFragment extends BaseFragment {
	private View llMenuFragment;

	// globally vars
	private int gMenuSecondFocusIndex = 0;
	/**
	 * gMenuSecondItemIndex is the selected item, matched against the SECOND_ITEM_ constants;
	 * gMenuSecondFocusIndex above is the highlight slot. Both start at 0 and move together except
	 * in the row-scrolling branches.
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
	private ImageView ivExitFocus = null;
	private FrameLayout updateIcon = null;

	/**
	 * Pixel defaults that initAllDimens replaces with resource dimensions. HORIZ_FOCUS_WIDTH is
	 * one item's width, and the exit highlight travels between EXIT_FOCUS_START and
	 * EXIT_FOCUS_STOP.
	 */
	private int HORIZ_FOCUS_WIDTH = 240;
	private int EXIT_FOCUS_START = 548;
	private int EXIT_FOCUS_STOP = 730;
	private final int FOCUS_MOVE_DURATION = 200;

	/**
	 * Holds the last animation started, so resetMenuAll can cancel one that is still running.
	 */
	private ObjectAnimator focusAnimator;
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// Caches the host so the handlers can reach resources, the fragment manager and
		// LiveVideoActivity.
		activity = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Dimensions load first, so later moves use resource widths instead of the 240-pixel
		// default.
		initAllDimens();
		checkeUpdate();
		resetMenuAll();
		if (activity != null)
			llMenuFragment = (View) activity.findViewById(this.getContainerId());
		if (llMenuFragment != null) {
			llMenuFragment.canScrollVertically(1);
		}
	}

	private void checkeUpdate() {
		UpgradeThread upgradeThread = UpgradeThread.getInstance();
		// An upgrade type of 0 hides the badge, and any other value shows it; updateIcon comes
		// from onCreateView, so the view must already exist.
		if (upgradeThread.getUpgradeType() == 0) {
			updateIcon.setVisibility(View.GONE);
		} else {
			updateIcon.setVisibility(View.VISIBLE);
		}
	}

	private void initAllDimens() {
		// focus len
		HORIZ_FOCUS_WIDTH  	= (int) activity.getResources().getDimension(R.dimen.menu_second_item_width);
		EXIT_FOCUS_START 	= (int) activity.getResources().getDimension(R.dimen.menu_second_item_exit_focus_start);
		EXIT_FOCUS_STOP 	= (int) activity.getResources().getDimension(R.dimen.menu_second_item_exit_focus_stop);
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
				// Pops only while the instance FragmentUtil holds is visible.
				if (FragmentUtil.getMenuNoOttFragment().isVisible()) {
					FragmentUtil.popBackStack(activity.getFragmentManager());
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			// Up and down are consumed but do nothing, since the items sit in one row.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyLeftHandler();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyRightHandler();
				break;
			// On the exit item, settingHandler does nothing; exit instead waits for the key
			// release in onKeyUp.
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

	/**
	 * Runs exitLiveApp(false) when enter or center is released with the exit item selected;
	 * returns true for every key.
	 */
	public boolean onKeyUp(int KeyCode, KeyEvent event) {
		boolean ret = true;
		switch (KeyCode) {			
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (gMenuSecondItemIndex == SECOND_ITEM_SETTING_EXIT) {
					if (activity != null) {
						((LiveVideoActivity) activity).exitLiveApp(false);
					}
				}
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Opens the selected item's sub-fragment in its own container; index 3 (exit) falls to the
	 * default case and does nothing here.
	 */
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
	 * Left from slot 3 (exit) to slot 2 slides the exit highlight back from EXIT_FOCUS_STOP to
	 * EXIT_FOCUS_START before the normal highlight takes over. Other moves slide the normal
	 * highlight one width left; for example, slot 2 to 1 at width 240 goes from 480 to 240.
	 */
	private void moveLeftFocusAndsecondContainer() {
		if (gMenuSecondFocusIndex > 0) {
			gMenuSecondFocusIndex--;
			gMenuSecondItemIndex--;
			if (gMenuSecondFocusIndex == 2) {
				focusAnimator = AnimationTools.moveExitFocus(ivExitFocus,
						EXIT_FOCUS_STOP, EXIT_FOCUS_START, FOCUS_MOVE_DURATION);
				focusAnimator.start();
				// The swap back waits for the animation end and is skipped if the item index is
				// exit again by then, meaning right was pressed during the 200 ms slide; without
				// that check the normal highlight would show while exit is selected.
				focusAnimator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animator) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animator) {
					}
					
					@Override
					public void onAnimationEnd(Animator animator) {
						if (gMenuSecondItemIndex != SECOND_ITEM_SETTING_EXIT) {
							ivExitFocus.setVisibility(View.GONE);
							ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});
			} else {
				ivExitFocus.setVisibility(View.GONE);
				ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
				focusAnimator = AnimationTools.moveHorizFocus(ivMenuSecondItemFocus,
						(gMenuSecondFocusIndex + 1) * HORIZ_FOCUS_WIDTH,
						gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
						FOCUS_MOVE_DURATION);
				focusAnimator.start();
			}
		} else {
			// With the highlight already in the first slot, the row llMenuSecondContainers slides
			// one width instead; for example, item 2 to 1 moves it from 480 to 240.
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
		// Item 3 is the last one reachable, so right stops there. Reaching slot 3 hides the normal
		// highlight and slides the exit highlight from START to STOP. Other slots slide the normal
		// highlight; for example, slot 0 to 1 goes from 0 to 240 at width 240.
		if (gMenuSecondItemIndex < 3) {
			if (gMenuSecondFocusIndex < MENU_SECOND_VISIBLE_ITEM_HORIZ_NUM - 1) {
				gMenuSecondFocusIndex++;
				gMenuSecondItemIndex++;
				if (gMenuSecondFocusIndex == 3) {
					ivExitFocus.setVisibility(View.VISIBLE);
					ivMenuSecondItemFocus.setVisibility(View.GONE);
					focusAnimator = AnimationTools.moveExitFocus(ivExitFocus,
							EXIT_FOCUS_START, EXIT_FOCUS_STOP, FOCUS_MOVE_DURATION);
					focusAnimator.start();
				} else {
					ivExitFocus.setVisibility(View.GONE);
					ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
					focusAnimator = AnimationTools.moveHorizFocus(
							ivMenuSecondItemFocus,
							(gMenuSecondFocusIndex - 1) * HORIZ_FOCUS_WIDTH,
							gMenuSecondFocusIndex * HORIZ_FOCUS_WIDTH,
							FOCUS_MOVE_DURATION);
					focusAnimator.start();
				}
			} else {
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
		// Passing false for attach leaves adding the view to the container to the fragment
		// manager; the views cached below are used by the key handlers, checkeUpdate and
		// resetMenuAll.
		View v = inflater.inflate(R.layout.menu_next_without_ott, container,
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
			// exit focus
			ivExitFocus = (ImageView) v
					.findViewById(R.id.iv_menu_second_exit_focus);

			updateIcon = (FrameLayout) v.findViewById(R.id.update_icon);
		}
		return v;
	}

	/**
	 * The null checks let this run before onCreateView has cached the views. Any running animation
	 * is cancelled first so it cannot drag the highlight away afterwards, and the zero-length move
	 * from 0 to 0 snaps the highlight back to the first slot.
	 */
	public void resetMenuAll() {
		gMenuSecondFocusIndex = 0;
		gMenuSecondItemIndex = 0;
		if (focusAnimator != null) {
			focusAnimator.cancel();
		}
		if (ivExitFocus != null) {
			ivExitFocus.setVisibility(View.GONE);
		}
		if (ivMenuSecondItemFocus != null) {
			ivMenuSecondItemFocus.setVisibility(View.VISIBLE);
			AnimationTools.moveHorizFocus(ivMenuSecondItemFocus, 0, 0, 0).start();
		}
	}

}
