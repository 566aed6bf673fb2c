/*
 * Factory methods that build ObjectAnimators with a set duration for resizing, fading and moving
 * views; the caller must start each animator. Most of them use an update listener to apply each
 * animated int to the view, either to its layout params or to its scroll offset.
 * moveFirstContainerAnimation also reports its end by sending the message code passed as flag to a
 * Handler through MenuSendMsgTools, and the public constants are those message codes.
 */
package com.vellatro.livevideo.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout.LayoutParams;

public class AnimationTools {
	/**
	 * Message codes; the four MENU_FRAGMENT codes are the flags that moveFirstContainerAnimation
	 * recognises.
	 */
	public static final int MSG_SCROLL_FRAGMENT = 1;
	public static final int MSG_MENU_FRAGMENT_MOVE_UP_FINISHED = 2;
	public static final int MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED = 3;
	public static final int MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED = 4;
	public static final int MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED = 5;
	
	/**
	 * Replaces the view's layout params with new FrameLayout params on every frame: width
	 * MATCH_PARENT and height set to the animated value. Any earlier margins or gravity are lost.
	 */
	public static ObjectAnimator changeHightAnimation(final View view,int initialHight,int endHight,int timer){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "heigh", initialHight,endHight);
		oa.setDuration(timer);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
                Integer value = (Integer)animation.getAnimatedValue();  
	            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,value);
	            view.setLayoutParams(lp);
	        }  
	    });
		return oa;
	}
	
	public static ObjectAnimator changeAlphaAnimation(final View view,float initialAlpha,float endAlpha,int timer){
		// Fades the view's alpha from initialAlpha to endAlpha over timer milliseconds. No
		// listener is added.
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "Alpha", initialAlpha, endAlpha);
		oa.setDuration(timer);
		return oa;
	}
	
	/**
	 * Moves the view sideways by setting the left margin to the animated value on each frame. The
	 * view's existing layout params must be FrameLayout.LayoutParams, or the cast throws.
	 */
	public static ObjectAnimator moveHorizFocus(final View view,int initiValue,int endValue,int timer){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", initiValue,endValue);
		oa.setDuration(timer);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
	            Integer value = (Integer)animation.getAnimatedValue();  
	            LayoutParams lpHoriz = (LayoutParams)view.getLayoutParams();
	    		lpHoriz.leftMargin = value;
	            view.setLayoutParams(lpHoriz);
	        }  
	    });
		return oa;
	}
	
	/**
	 * Like moveHorizFocus, but it also sets vertical centering on each frame, so the view stays
	 * centred vertically while its left margin changes.
	 */
	public static ObjectAnimator moveExitFocus(final View view,int initiValue,int endValue,int timer){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", initiValue,endValue);
		oa.setDuration(timer);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
	            Integer value = (Integer)animation.getAnimatedValue();  
	            LayoutParams lpHoriz = (LayoutParams)view.getLayoutParams();
	            lpHoriz.leftMargin = value;
	            lpHoriz.gravity = Gravity.CENTER_VERTICAL;
	            view.setLayoutParams(lpHoriz);
	        }  
	    });
		return oa;
	}
	
	/**
	 * Same effect as moveExitFocus: vertical centering plus a left margin taken from the animated
	 * value.
	 */
	public static ObjectAnimator moveVertiFocus(final View view,int initiValue,int endValue,int timer){
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", initiValue,endValue);
		oa.setDuration(timer);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
	            Integer value = (Integer)animation.getAnimatedValue();  
	            LayoutParams lpHoriz = (LayoutParams)view.getLayoutParams();
	            lpHoriz.gravity = Gravity.CENTER_VERTICAL;
	    		lpHoriz.leftMargin = value;
	            view.setLayoutParams(lpHoriz);
	        }  
	    });
		return oa;
	}
	 
	 /**
	  * Scrolls the view's content horizontally to the animated x offset, with y held at 0, using
	  * the default interpolator.
	  */
	 public static ObjectAnimator moveSecondContainerAnimation(final View view,int initiValue,int endValue,int timer) {
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", initiValue,endValue);
		oa.setDuration(timer);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
	        	 Integer value = (Integer)animation.getAnimatedValue();
	        	 view.scrollTo(value, 0);
	        }  
	    });
		return oa;
	 }
	 
	 /**
	  * Scrolls the view's content vertically to the animated y offset, accelerating towards the
	  * end. When the animation ends, the matching message is sent to handler. A flag outside the
	  * four MENU_FRAGMENT codes sends nothing.
	  */
	 public static ObjectAnimator moveFirstContainerAnimation(final View view,int initiValue,int endValue,int timer,final int flag,final Handler handler) {
		ObjectAnimator oa = ObjectAnimator.ofInt(view, "width", initiValue,endValue);
		oa.setDuration(timer);
		oa.setInterpolator(new AccelerateInterpolator());
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 
	         @Override  
	         public void onAnimationUpdate(ValueAnimator animation) {  
	        	 Integer value = (Integer)animation.getAnimatedValue();
	        	 view.scrollTo(0, value);
	        }  
	    });
		oa.addListener(new AnimatorListenerAdapter() {
	         @Override
	         public void onAnimationEnd(Animator animation) {
	        	 if (MSG_MENU_FRAGMENT_MOVE_UP_FINISHED==flag) {
	        		 MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_MOVE_UP_FINISHED); 
				}else if(MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED==flag){
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_CYCLE_TOP_TO_BOTTOM_FINISHED);
				}else if(MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED == flag){
					MenuSendMsgTools.sendMsg(handler,MSG_MENU_FRAGMENT_MOVE_DOWN_FINISHED);
				}else if(MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED == flag){
					MenuSendMsgTools.sendMsg(handler, MSG_MENU_FRAGMENT_CYCLE_BOTTOM_TO_TOP_FINISHED);
				}
	         }
	    });
		return oa;
	 }
}
