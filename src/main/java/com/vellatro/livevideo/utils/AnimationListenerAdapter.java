/*
 * Gives every AnimationListener callback an empty body, so a subclass overrides only the callbacks
 * it needs; being abstract, it is used only through such subclasses.
 */
package com.vellatro.livevideo.utils;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * 空实现的动画监听，子类只覆盖需要的回调
 */
public abstract class AnimationListenerAdapter implements AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
