/*
 * Builds ObjectAnimators for the live-video menu. Each static factory sets the duration and
 * returns the animator unstarted, so the caller must start it or combine it with others. Most of
 * them use the animator only as a source of int values and apply each frame's value in an update
 * listener, either as new FrameLayout layout params or as a scroll offset. The integer constants
 * are message codes: moveFirstContainerAnimation posts one of them through MenuSendMsgTools when
 * its scroll ends, so a handler can chain the next menu step after the motion.
 */
package com.vellatro.livevideo.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.vellatro.livevideo.fragment.MenuFragmentWithoutOtt;

/**
 * 动画和handler消息 全部存放在这里
 *
 */
public class AnimationToolsWithoutOtt {
	
	//scollToPosition  标志位
	public static final int MSG_SCROLL_FRAGMENT = 1;
	//菜单下拉动画结束  标志位
	public static final int MSG_MENU_FRAGMENT_MOVE_UP_FINISHED = 2;
	//菜单上拉动画结束  标志位
	public static final int MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED = 3;
	//菜单圈顺时针  标志位
	public static final int MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED = 4;
	//菜单圈逆时针  标志位
	public static final int MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED = 5;

	public AnimationToolsWithoutOtt() {
	}
	
	
	/**
	 * 改变view的高度
	 * @param view
	 * @param start 初始高度
	 * @param end 结束高度
	 * @param duration 动画时间
	 * @return
	 */
	public static ObjectAnimator changeHightAnimation(final View view,int start,int end,int duration) {
		// Each frame replaces the view's layout params with new FrameLayout params of MATCH_PARENT
		// width and the animated height, so any margins or gravity set earlier are dropped.
		// Example: start 0, end 200, duration 300 grows the height from 0 to 200 px over 300 ms.
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "heigh", start,end);
		oa.setDuration(duration);
		oa.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (Integer)animation.getAnimatedValue();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				view.setLayoutParams(lp);
			}
		});
		return oa;
	}
	
	/**
	 * 改变view的可见度
	 * @return
	 */
	public static ObjectAnimator changeAlphaAnimation(final View view,float start,float end,int duration){
		// ObjectAnimator looks up the setter by capitalising the property name, so "Alpha" drives
		// View.setAlpha from start to end and no listener is needed.
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "Alpha", start,end);
		oa.setDuration(duration);
		return oa;
	}
	
	
	/**
	 * 左右移动焦点
	 * @param view
	 * @param start 初始位置
	 * @param end 结束位置
	 * @param duration 动画时间
	 * @return
	 */
	public static ObjectAnimator moveHorizFocus(final View view,int start,int end,int duration){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", start,end);
		oa.setDuration(duration);
		oa.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int left = (Integer)animation.getAnimatedValue();
				// Width and height come from MenuFragmentWithoutOtt constants and stay fixed. Only
				// the left margin moves, and the view stays vertically centred in its FrameLayout
				// parent.
				FrameLayout.LayoutParams lpHoriz = new FrameLayout.LayoutParams(MenuFragmentWithoutOtt.HORIZ_FOCUS_WIDTH, MenuFragmentWithoutOtt.HORIZ_FOCUS_HEIGHT);
				lpHoriz.leftMargin = left ;
				lpHoriz.gravity = Gravity.CENTER_VERTICAL;
				view.setLayoutParams(lpHoriz);
			}
		});
		return oa;
	}

	public static ObjectAnimator moveExitFocus(final View view,int start,int end,int duration){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", start,end);
		oa.setDuration(duration);
		oa.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int left = (Integer)animation.getAnimatedValue();
				// Same motion as moveHorizFocus, but the frame is sized with the EXIT_FOCUS
				// constants.
				FrameLayout.LayoutParams lpHoriz = new FrameLayout.LayoutParams(MenuFragmentWithoutOtt.EXIT_FOCUS_WIDTH, MenuFragmentWithoutOtt.EXIT_FOCUS_HEIGHT);
				lpHoriz.leftMargin = left ;
				lpHoriz.gravity = Gravity.CENTER_VERTICAL;
				view.setLayoutParams(lpHoriz);
			}
		});
		return oa;
	}

	/**
	 * 移动第二层的容器
	 * @param view
	 * @param start 初始位置
	 * @param end 结束位置
	 * @param duration 动画时间
	 * @return
	 */
	public static ObjectAnimator moveSecondContainerAnimation(final View view,int start,int end,int duration){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", start,end);
		oa.setDuration(duration);
		oa.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int left = (Integer)animation.getAnimatedValue();
				// The animated value becomes the horizontal scroll offset of the view's content,
				// while the view keeps its own layout position.
				view.scrollTo(left, 0);
			}
		});
		return oa;
	}
	
	/**
	 * 移动第一层的容器
	 * @param view
	 * @param start
	 * @param end
	 * @param duration 动画时间
	 * @return
	 */
	public static ObjectAnimator moveFirstContainerAnimation(final View view,int start,int end,int duration,
			final int flag,final Handler handler){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", start, end);
		oa.setDuration(duration);
		//加速
		oa.setInterpolator(new AccelerateInterpolator());
		oa.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int left = (Integer) animation.getAnimatedValue();
				// Unlike moveSecondContainerAnimation, this one scrolls vertically.
				view.scrollTo(0, left);
			}
		});
		oa.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			//动画结束发送的标志
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the four menu codes post a message, and any other flag, including
				// MSG_SCROLL_FRAGMENT, ends silently. Android also calls onAnimationEnd after a
				// cancel, so a cancelled move still posts its code.
				if (MSG_MENU_FRAGMENT_MOVE_UP_FINISHED == flag) {
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_MOVE_UP_FINISHED);
				} else if (MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED == flag) {
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED);
				} else if (MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED == flag) {
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED);
				} else if (MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED == flag) {
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		return oa;
	}
}
