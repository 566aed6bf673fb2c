/*
 * Builds unstarted property animators: one changes a view's height frame by frame and one fades
 * its alpha. Callers add listeners and call start themselves.
 */
package com.vellatro.livevideo.tools;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

public class AnimationTools {
    public static ObjectAnimator changeHightAnimation(final View view,
            int bottom, int top, int time) {
        ObjectAnimator oa = ObjectAnimator.ofInt(view, "heigh", new int[] { bottom, top });
        oa.setDuration(time);
        // The height is applied here, not through the animated property. Each frame installs new
        // FrameLayout.LayoutParams with MATCH_PARENT width and the current value as height, so
        // other settings on the view's previous params are not kept.
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (Integer) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, i);
                view.setLayoutParams(lp);
            }
        });
        return oa;
    }

    public static ObjectAnimator changeAlphaAnimation(final View view, float start, float end,
            int time) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "Alpha", start, end);
        oa.setDuration(time);
        return oa;
    }
}
