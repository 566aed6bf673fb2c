package com.vellatro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Poster of a topic item. Once its item is released it draws nothing, so a recycled poster is not
 * drawn.
 */
public class MyImageView extends ImageView {

    public boolean isRelease = false;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isRelease) {
            super.onDraw(canvas);
        }
    }
}
