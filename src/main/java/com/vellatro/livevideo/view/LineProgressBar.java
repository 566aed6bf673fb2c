/*
 * Draws a horizontal progress bar as two rounded rectangles: a background track, and a fill whose
 * width scales with progress/max. A square marker image sits just after the fill. The marker is
 * animated by messages posted to the view's own Handler: the constructor schedules the first one
 * after a second, and each handled message swaps in the next frame, requests a redraw and
 * schedules another in 100 ms. Detaching cancels a pending frame and remembers that it did, so
 * reattaching restarts the loop, while stopRefreshPointPic cancels it for good.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LineProgressBar extends View implements Handler.Callback {
	private String TAG = LineProgressBar.class.getSimpleName();
	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 进度条背景的颜色
	 */
	private int roundColor;

	/**
	 * 进度条进度的颜色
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
	 * 画笔的宽度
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

	/**
	 * Bounds of the background track in view pixels, taken from layout attributes or from the
	 * dimension-resource defaults read in the constructor.
	 */
	private float mRectfbarLeft;

	private float mRectfbarTop;

	private float mRectfbarRight;

	private float mRectfbarBottom;

	/**
	 * Width of the fill at full progress, measured from mRectfbarLeft and independent of
	 * mRectfbarRight.
	 */
	private float mRectfbarProgressWidth;

	/**
	 * Side length of the square marker image, used for both its width and its height in onDraw.
	 */
	private float mRectfbarProgressPointwidth;

	private float mRoundCornerRadius;

	/**
	 * 进度的风格，实心或者空心
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private int[] pictures = { R.drawable.search_progress_point_anim_01,
			R.drawable.search_progress_point_anim_02,
			R.drawable.search_progress_point_anim_03,
			R.drawable.search_progress_point_anim_04,
			R.drawable.search_progress_point_anim_05,
			R.drawable.search_progress_point_anim_06,
			R.drawable.search_progress_point_anim_07,
			R.drawable.search_progress_point_anim_08,
			R.drawable.search_progress_point_anim_09, };
	/**
	 * Decoded frames; a frame for which getBitmap returns null is not added.
	 */
	private ArrayList<Bitmap> pointBitmaps;
	private Bitmap point;
	private int picNum = 0;

	public LineProgressBar(Context context) {
		this(context, null);
	}

	public LineProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private static final int REFRESH_POINT_PIC = 10;
	/**
	 * Built with this view as callback, so messages reach handleMessage on the looper of the
	 * thread that constructs the view.
	 */
	Handler handler = new Handler(this);
	/**
	 * Set when onDetachedFromWindow cancelled a pending frame message, so onAttachedToWindow knows
	 * to restart the loop.
	 */
	private boolean mRefreshPausedOnDetach = false;

	public LineProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Frames must be decoded before pointBitmaps.get(0) below picks the first one.
		initPointPicture();

		Resources res = getResources();
		point = pointBitmaps.get(0);
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LineProgressBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.LineProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.LineProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = mTypedArray.getDimension(R.styleable.LineProgressBar_roundWidth, 4);
		max = mTypedArray.getInteger(R.styleable.LineProgressBar_max, 100);

		mRectfbarLeft = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarLeft,
				res.getDimension(R.dimen.px40));

		mRectfbarTop = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarTop,
				res.getDimension(R.dimen.px38));

		mRectfbarRight = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarRight,
				res.getDimension(R.dimen.px840));

		mRectfbarBottom = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarBottom,
				res.getDimension(R.dimen.px42));

		mRectfbarProgressWidth = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarProgressWidth,
				res.getDimension(R.dimen.px800));

		mRectfbarProgressPointwidth = mTypedArray.getDimension(R.styleable.LineProgressBar_rectfbarProgressPointWidth,
				res.getDimension(R.dimen.px78));

		mRoundCornerRadius = mTypedArray.getDimension(R.styleable.LineProgressBar_roundCornerRadius, 2);

		mTypedArray.recycle();

		//we start with point_01.png,so we delay some time to let it show
		handler.sendEmptyMessageDelayed(REFRESH_POINT_PIC,
				1000);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画进度条背景
		 */
		paint.setColor(roundColor); // 设置背景的颜色
		paint.setStyle(Paint.Style.FILL); // 设置实心
		paint.setStrokeWidth(roundWidth); // 设置画笔的宽度
		paint.setAntiAlias(true); // 消除锯齿
		RectF barRectF = new RectF(mRectfbarLeft, mRectfbarTop, mRectfbarRight,
				mRectfbarBottom);
		canvas.drawRoundRect(barRectF, mRoundCornerRadius, mRoundCornerRadius,
				paint);

		// 画进度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		// The fill's right edge is left plus mRectfbarProgressWidth scaled by progress/max,
		// computed in float: width 800, progress 33 and max 100 give left + 264.
		RectF barProgress = new RectF(mRectfbarLeft, mRectfbarTop,
				mRectfbarProgressWidth * progress / max + mRectfbarLeft,
				mRectfbarBottom);

		canvas.drawRoundRect(barProgress, mRoundCornerRadius,
				mRoundCornerRadius, paint);

		// The marker square starts at an x equal to the fill's width, at the top of the view: a
		// fill 264 wide with marker width 78 gives x 264 to 342 and y 0 to 78.
		RectF pointRectF = new RectF(barProgress.width(), 0, barProgress.width()
				+ mRectfbarProgressPointwidth, mRectfbarProgressPointwidth);
		// A null source rect draws the whole frame scaled into pointRectF.
		canvas.drawBitmap(point, null, pointRectF, null);

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Advances to the next frame, wrapping after the last (index 8 back to 0), redraws, and
	 * re-posts the message, so the loop runs until that message is removed.
	 */
	private void refreshPointPic() {
		if (picNum == (pictures.length) -1) {
			picNum = 0;
		} else {
			picNum++;
		}
		
		point = pointBitmaps.get(picNum);
		postInvalidate();
		handler.sendEmptyMessageDelayed(REFRESH_POINT_PIC, 100);
	}

	/**
	 * Recycles every frame that is not already recycled; drawing a recycled bitmap throws, so the
	 * frame loop and drawing need to have ended before this is called.
	 */
	public void clearPointPicture() {
		for (Bitmap btp : pointBitmaps) {
			if (!btp.isRecycled()) {
				btp.recycle();
				System.gc();
			}

		}
	}

	private void initPointPicture() {
		pointBitmaps = new ArrayList<Bitmap>();
		Bitmap btp = null;
		for (int i = 0; i < pictures.length; i++) {
			btp = getBitmap(pictures[i]);
			if (btp != null) {
				pointBitmaps.add(btp);
			}

		}
	}

	/**
	 * Decodes a drawable at full size in RGB_565, two bytes per pixel with no alpha. An
	 * OutOfMemoryError is logged and yields null, and the stream is closed either way.
	 */
	private Bitmap getBitmap(int resId) {
		InputStream is = getResources().openRawResource(resId);
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize =  1;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			result = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError err) {
			LogUtil.info(TAG, "getBitmap OutOfMemoryError");
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.info(TAG, "getBitmap close IOException");
			}
		}

		return result;
	}

	/**
	 * 设置最大进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * Clearing the flag as well means a later reattach does not restart the loop.
	 */
	public void stopRefreshPointPic() {
		LogUtil.debug(TAG, "stopRefreshPointPic is in");
		mRefreshPausedOnDetach = false;
		handler.removeMessages(REFRESH_POINT_PIC);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRefreshPausedOnDetach) {
			mRefreshPausedOnDetach = false;
			handler.sendEmptyMessageDelayed(REFRESH_POINT_PIC, 100);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The flag is set only if a frame message was pending, so a loop stopped by
		// stopRefreshPointPic stays stopped across detach and reattach.
		if (handler.hasMessages(REFRESH_POINT_PIC)) {
			mRefreshPausedOnDetach = true;
			handler.removeMessages(REFRESH_POINT_PIC);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Values above max are clamped: with max 100, a progress of 150 stores 100. The lock is
		// shared with getMax and setMax.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * Sets the track colour roundColor without requesting a redraw, so the change shows on the
	 * next draw; setCricleProgressColor does the same for the fill.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_POINT_PIC:
			refreshPointPic();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing by
		// default.
		return false;
	}

}
