/*
 * Clips drawing to the largest circle centred in the view, then lets ImageView draw the image
 * inside it.
 */
package com.vellatro.tools.push.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sender's avatar in the new-message dialog, drawn in a circle.
 */
public class RoundImageView extends ImageView {

	private final Path circle = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// A 100 by 60 view gets radius 30 centred at (50, 30), cutting off the wider side's ends.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
