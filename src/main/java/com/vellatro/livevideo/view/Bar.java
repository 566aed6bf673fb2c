/*
 * Draws a horizontal fill bar over a background drawable in one of three modes. Each setter stores
 * the mode and position and calls invalidate; onDraw then multiplies the position by a dimension
 * factor to get the fill width in pixels. Modes 0 and 1 tile a clip bitmap across that width, and
 * mode 2 draws a filled rounded rectangle.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellatro.livevideo.R;

public class Bar extends ImageView {

	float m = 0f;
	float number = 0f;
	Paint paint = new Paint();
	float signalParam = 5.38f; // 信号bar 与 搜索 bar的乘数参数不一样
	float progressParam = 6.58f;
	float strokeWidth = 10f; // 画笔宽度
	float barMargin = 1f; // bar 的margin

	/**
	 * The starting value 10 matches no case in onDraw, so nothing is drawn over the image until a
	 * setter runs.
	 */
	public int barChoice = 10; // 0:信号 1:搜索进度 2:圆角信号
	public int posRember = 0;
	Bitmap SearchGrayBarBitmap; // 搜索灰色Bar
	Bitmap SearchBgBarBitmap; // 背景Bar
	Bitmap GrayBgSignalBitmap; // 信号的背景
	Canvas canvas;
	RectF rectF;Context context;
	private Paint mArcBGPaint;

	public Bar(Context context) {
		super(context);
		init(context);
	}

	public Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Bar(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		SearchGrayBarBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_progress_bar_clip);

		// The dimension resources replace the field defaults, so the factors are pixel values that
		// depend on screen density.
		signalParam = context.getResources().getDimension(
				R.dimen.bar_singal_param);
		strokeWidth = context.getResources().getDimension(
				R.dimen.bar_stroke_width);
		progressParam = context.getResources().getDimension(
				R.dimen.bar_progress_param);
		barMargin = context.getResources().getDimension(
				R.dimen.bar_margin_param);
		mArcBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcBGPaint.setStrokeWidth(strokeWidth);
		mArcBGPaint.setColor(0xfff06318);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		switch (barChoice) {
		// 普通信号显示
		case 0:
		case 2:
			// For example, position 50 with a factor of 5.38 gives 269.0, which is cast down to a
			// 269 px fill.
			float numSignal = posRember * signalParam;
			int repeatSignal = (int) (numSignal);
			if (barChoice == 2) {
				setBackgroundResource(R.drawable.manual_search_signal_bar_round_bg);
				// A width of 0 is skipped, which also keeps createRepeater from being asked for a
				// zero-width bitmap.
				if (repeatSignal != 0) {
					mArcBGPaint.reset();
					mArcBGPaint.setStyle(Paint.Style.FILL);
					mArcBGPaint.setAntiAlias(true);
					mArcBGPaint.setColor(getResources().getColor(R.color.signal_progress_fill_color));
					RectF rectRoundProgressBg = new RectF(0, 0, repeatSignal, getHeight());
					// The corner radius is a fixed 10.5 px, not a scaled dimension.
					canvas.drawRoundRect(rectRoundProgressBg, 10.5f, 10.5f, mArcBGPaint);
				}

			} else {
				setBackgroundResource(R.drawable.manual_search_signal_bar_bg);
				if (repeatSignal != 0) {
					Bitmap bitmapSignal = createRepeater(repeatSignal,
							SearchGrayBarBitmap);
					canvas.drawBitmap(bitmapSignal, barMargin, barMargin, null);
				}
			}
			break;
		// 搜索进度显示
		case 1:
			float num = posRember * progressParam;
			int repeat = (int) (num);
			setBackgroundResource(R.drawable.search_progress_bar_bg);
			if (repeat != 0) {
				Bitmap bitmap = createRepeater(repeat,
						SearchGrayBarBitmap);
				canvas.drawBitmap(bitmap, barMargin, barMargin, null);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建一个需要拉伸的图片
	 * 
	 * @param width
	 *            需要拉伸到的长度
	 * @param src
	 *            需要拉伸的bitmap
	 * @return
	 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		// Rounds up so the tiles cover the whole width: a width of 269 with a 20 px tile gives
		// (269 + 19) / 20 = 14 tiles, and the last one is cut off at the edge of the 269 px
		// bitmap.
		int count = (width + src.getWidth() - 1) / src.getWidth();

		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(src, src.getWidth() * idx, 0, null);
		}

		return bitmap;
	}

	public void setSignalRoundProgress(int pos) {
		barChoice = 2;
		posRember = pos;
		invalidate();
	}
	
	public void setSignalProgress(int pos) {
		barChoice = 0;
		posRember = pos;
		invalidate();
	}

	public void setSearchProgress(int pos) {
		barChoice = 1;
		posRember = pos;
		// Full progress is raised by one step, so 100 with a factor of 6.58 draws 664 px instead
		// of 658 px.
		if (posRember == 100) {
			posRember++;
		}
		invalidate();
	}

}
