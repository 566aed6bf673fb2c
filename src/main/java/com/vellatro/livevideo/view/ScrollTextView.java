package com.vellatro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellatro.livevideo.utils.LogUtil;

/**
 * Scrolling caption: the text enters at the right edge and moves left until it has left the view,
 * as many times as asked; then the HideScrollTextInterface is called.
 */
public class ScrollTextView extends TextView {
	private static final String TAG = ScrollTextView.class.getSimpleName();
	/** Delay between two scroll steps, in ms; each step moves the text by speed pixels */
	private static final int SCROLL_STEP_DELAY = 10;

	private String text = "";
	private int times;
	private float speed;
	private int scrolledTimes;
	/** Distance the text has moved from the right edge */
	private float offset;
	private HideScrollTextInterface hideScrollTextInterface;

	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			offset += speed;
			if (offset > getWidth() + getPaint().measureText(text)) {
				offset = 0;
				scrolledTimes++;
				if (scrolledTimes >= times) {
					LogUtil.debug(TAG, "scroll finished, times = " + scrolledTimes);
					hideScrollTextInterface.hideScrollText();
					return;
				}
			}
			invalidate();
			postDelayed(this, SCROLL_STEP_DELAY);
		}
	};

	public ScrollTextView(Context context) {
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param text the caption
	 * @param times how many times it crosses the view
	 * @param speed pixels moved every 10 ms
	 * @param hideScrollTextInterface called when the times are done
	 */
	public void startScroll(String text, int times, float speed, HideScrollTextInterface hideScrollTextInterface) {
		LogUtil.debug(TAG, "startScroll text = " + text + ", times = " + times + ", speed = " + speed);
		this.text = text;
		this.times = times;
		this.speed = speed;
		this.hideScrollTextInterface = hideScrollTextInterface;
		scrolledTimes = 0;
		offset = 0;
		// One line: the caption is drawn on one line in onDraw.
		setSingleLine(true);
		setText(text);
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, getWidth() - offset, baseline, paint);
	}

	public interface HideScrollTextInterface {
		void hideScrollText();
	}
}
