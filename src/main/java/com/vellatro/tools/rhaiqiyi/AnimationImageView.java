package com.vellatro.tools.rhaiqiyi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The loading bar of the player's loading screen.
 */
public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
