/*
 * Settings come from XML attributes once, in the three-argument constructor that the other two
 * delegate to. setProgress clamps the value and requests a redraw. onDraw recomputes the geometry
 * from the current size on every pass, reusing one Paint and switching it between stroke for the
 * ring and arc and fill for the text.
 */
package com.vellatro.livevideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellatro.livevideo.R;

/**
 * Ring progress bar: a background ring, the progress arc from the top clockwise and the percent
 * in the middle. Takes its colours and sizes from the attributes of R.styleable.LineProgressBar
 * (roundColor, roundProgressColor, roundWidth, textColor, textSize, max).
 */
public class RoundProgressBar extends View {
	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int roundColor;

	/**
	 * 圆环进度的颜色
	 */
	private int roundProgressColor;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int textColor;

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true); // 消除锯齿
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LineProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.LineProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.LineProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.LineProgressBar_textColor, Color.WHITE);
		// getDimension returns pixels, and the fallbacks 15 and 5 are used as raw pixels without
		// any density conversion.
		textSize = mTypedArray.getDimension(R.styleable.LineProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.LineProgressBar_roundWidth, 5);
		// max defaults to 100, so progress then maps straight to a percentage.
		max = mTypedArray.getInteger(R.styleable.LineProgressBar_max, 100);
		// The TypedArray goes back to the pool here and must not be read afterwards, which is why
		// every value is copied into a field first.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The stroke is centred on the circle's path, so pulling the radius in by half the stroke
		// width keeps the ring inside the view. A 100x80 view with roundWidth 5 gives a centre of
		// 50,40 and a radius of 37.5, so the outer edge sits at 40.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;

		// 画圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 画进度
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// An angle of -90 degrees is the top. The sweep is computed in float, so progress 25 of
		// 100 draws a 90-degree arc.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		// 画百分比
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Integer division truncates, so progress 2 of 3 shows 66%.
		String percent = (progress * 100 / max) + "%";
		float textWidth = paint.measureText(percent);
		// ascent is negative and descent is positive, so subtracting their average from centreY
		// puts the vertical middle of the text on the centre line; subtracting half the text width
		// centres it horizontally.
		canvas.drawText(percent, centreX - textWidth / 2, centreY - (paint.ascent() + paint.descent()) / 2, paint);
	}

	/**
	 * 设置进度，刷新界面调用postInvalidate()能在非UI线程刷新. A value below 0 shows 0, one above
	 * max shows max.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
