/*
 * Paints its own focus frame at the top of the selected row, as a bitmap scaled to the list width
 * and the first row's height. It swaps between normal, edit and transparent drawables based on
 * focus, adapter count and edit mode. D-pad up and down consult every registered OnEditListener: a
 * key is swallowed while a swap animation is running or StopKey.stopKeyValue is set, and more than
 * three repeats marks a long press. In edit mode the key then goes to the first listener's onEdit
 * before normal ListView handling. Listeners get onAdapterNotify on focus changes and on key-up
 * after a long press.
 */
package com.vellatro.livevideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StopKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/********************************************************************
 * ListView，自行绘制选中项的焦点框（普通、编辑、透明）。
 **********************************************************************/
public class FocusScrollListView extends ListView {
	static final String TAG = FocusScrollListView.class.getSimpleName();

	private int itemWidth;   //直接获取Listview 的宽
	/**
	 * Read from the first child once (see hadHeight), so later rows of other heights still get a
	 * frame of the first row's height.
	 */
	private int itemHeight;
	/**
	 * Top of the selected row in list coordinates; it keeps its last value when nothing is
	 * selected.
	 */
	private int cordinatesY;

	private boolean hadHeight;
	private float sx, sy;

	private boolean isEditing = false;
	private boolean isLongKeyEvent = false;//是否长按

	private List<OnEditListener> editListener = new ArrayList<OnEditListener>();

	private Matrix m;
	/**
	 * Always holds the current frame already scaled by m, so later scaling starts from the scaled
	 * size.
	 */
	private Bitmap mBitmap;
	private Method method_pageScroll;
	private Method method_arrowScrollImpl;

	public boolean isEditing() {
		return isEditing;
	}

	public boolean isLongKeyEvent() {
		return isLongKeyEvent;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
		// Edit mode uses the edit frame and otherwise the normal frame; invalidate repaints with
		// it.
		setFocusBitmap(isEditing ? R.drawable.channel_setting_list_focus_edit
				: R.drawable.channel_setting_list_focus_normal);
		invalidate();
	}

	//判断当前要不要创建边框
	public void setFocusItemTransparent(boolean isTransparent) {
		// The non-transparent choice here is the edit frame, not the normal one.
		setFocusBitmap(isTransparent ? R.drawable.transparent_focus
				: R.drawable.channel_setting_list_focus_edit);
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		itemWidth = getWidth();
		if (getChildCount() > 0) {
			if (!hadHeight) {
				itemHeight = getChildAt(0).getHeight();
				hadHeight = true;
			}
			// Because mBitmap is already scaled, repeated layouts do not compound: a 100px-wide
			// frame in a 400px list gets sx 4 and becomes 400px, and the next layout computes sx
			// 1.
			sx = itemWidth / (float) (mBitmap.getWidth());
			sy = itemHeight / (float) (mBitmap.getHeight());
			m.setScale(sx, sy);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth() > 0 ? mBitmap.getWidth() : 1,
					mBitmap.getHeight() > 0 ? mBitmap.getHeight() : 1, m, true);

			LogUtil.debug(TAG, "FocusScrollListView onLayout");
		}
	}

	public FocusScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalFadingEdgeEnabled(false);

		m = new Matrix();
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.channel_setting_list_focus_normal);

		initPrivateMethods(); //初始化方法


	}
	@Override
	protected void onDraw(Canvas canvas) {
		LogUtil.debug(TAG, "FocusScrollListView onDraw");
		if(getSelectedView()!=null){
			cordinatesY = getSelectedView().getTop();
		}
		// empty adapter or no focus: draw a transparent focus frame
		if (((getAdapter()==null)||(getAdapter().getCount() != 0)) && isFocused()) {
			// In edit mode the edit frame set by setEditing is kept; otherwise the normal drawable
			// is decoded and rescaled on every draw.
			if (!isEditing)
				setFocusBitmap(R.drawable.channel_setting_list_focus_normal);
		} else {
			setFocusBitmap(R.drawable.transparent_focus);
		} 
		// View.draw calls onDraw before dispatchDraw, so this frame is painted under the child
		// rows at x 0.
		canvas.drawBitmap(mBitmap, 0, cordinatesY, null);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		LogUtil.debug(TAG, "onFocusChanged~~~");
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// An empty list skips the listener notification and keeps the long-press flag unchanged.
		if (getCount() > 0) {
			isLongKeyEvent = false;
			for (OnEditListener listener : editListener) {
				listener.onAdapterNotify();
			}
			invalidate();
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public void setMSelection(int position, int yPos) {
		LogUtil.debug(TAG, "setMSelection~~~");
		// yPos is the row's distance in pixels from the list's top edge.
		setSelectionFromTop(position, yPos);
	}

	public int getItemNum() {
		return this.getChildCount();
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Every new adapter starts with row 0 selected.
		this.setSelection(0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A long press notifies listeners only once, on release, not on each repeated key-down.
		if (isLongKeyEvent) {
			for (OnEditListener listener : editListener)
				listener.onAdapterNotify();
		}
		isLongKeyEvent = false;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View view = getSelectedView();
		// With no selected row the switch is skipped and only the edit-mode and default handling
		// below apply.
		if (view != null)
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				for (OnEditListener listener : editListener) {
					// Any single listener with an unfinished swap animation, or the StopKey flag,
					// consumes the key.
					if (!listener.getIsSwapItemAnimationEnd()
							|| StopKey.stopKeyValue) {
						LogUtil.debug(TAG, "Long Press KEYCODE_DPAD_UP");
						return true;
					}
				}
				// In edit mode, up on row 0 or any up on the hidden-channels list is consumed, so
				// the selection does not move.
				if (isEditing)
					if ((getSelectedItemPosition() == 0)
							|| getId() == R.id.hidden_channels_listview)
						return true;
				// The repeat count is 0 on the first press, so the event with count 4, the fifth
				// key-down, is the first marked as a long press.
				if (event.getRepeatCount() > 3) {
					LogUtil.debug(TAG,
							"Long Press keyrepeatcount up is more than 3 times");
					isLongKeyEvent = true;
				}
				for (OnEditListener listener : editListener) {
					listener.setPrevItem(keyCode, this);
					if (listener.getEditItemStatusUp() && isEditing
							&& getId() == R.id.current_channels_listview) {
						setFocusBitmap(R.drawable.transparent_focus);
					}
				}
				if ((getSelectedItemPosition() != 0) && isEditing
						&& getId() == R.id.current_channels_listview) {
					// Only in edit mode on the current-channels list and not on row 0; the down
					// branch makes the same call without a row check.
					StopKey.stopKey(150);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				for (OnEditListener listener : editListener) {
					if (!listener.getIsSwapItemAnimationEnd()
							|| StopKey.stopKeyValue) {
						LogUtil.debug(TAG, "Long Press KEYCODE_DPAD_DOWN");
						return true;
					}
				}
				if (isEditing)
					if (((getAdapter() != null)
							&& ((getSelectedItemPosition() == getAdapter()
									.getCount() - 1)) 
							|| getId() == R.id.hidden_channels_listview))
						return true;
				if (event.getRepeatCount() > 3) {
					LogUtil.debug(TAG,
							"Long Press keyrepeatcount down is more than 3 times");
					isLongKeyEvent = true;
				}
				for (OnEditListener listener : editListener) {
					listener.setPrevItem(keyCode, this);
					if (listener.getEditItemStatusDown() && isEditing
							&& getId() == R.id.current_channels_listview) {
						setFocusBitmap(R.drawable.transparent_focus);
						// Unlike the up loop, this stops at the first listener reporting down-edit
						// status, so later listeners miss setPrevItem.
						break;
					}
				}
				if (isEditing && getId() == R.id.current_channels_listview) {
					StopKey.stopKey(150);
				}
				break;
			}
		if (isEditing){
			// Only the first registered listener gets onEdit; true consumes the key, false falls
			// through to ListView's own scrolling.
			Iterator<OnEditListener> iterator = editListener.iterator();
			if(iterator.hasNext()){
				OnEditListener listener = iterator.next();
				if (listener.onEdit(keyCode, event, this))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initPrivateMethods() {
		// Looks up ListView's non-public pageScroll and arrowScrollImpl; if lookup fails the stack
		// trace is printed and the fields stay null.
		try {
			method_pageScroll = ListView.class.getDeclaredMethod("pageScroll",
					int.class);
			method_arrowScrollImpl = ListView.class.getDeclaredMethod(
					"arrowScrollImpl", int.class);
			method_pageScroll.setAccessible(true);
			method_arrowScrollImpl.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnEditListener(OnEditListener listener) {
		// Listeners are appended without a duplicate check, so one registered twice is called
		// twice.
		editListener.add(listener);
	}

	public void setFocusBitmap(int bitmapID) {
		mBitmap = BitmapFactory.decodeResource(getResources(), bitmapID);
		// For example, a 200x50 drawable on an 800x100 row gives sx 4 and sy 2. Before the first
		// layout itemWidth is 0, so sx is 0 and the reset below leaves the bitmap unscaled.
		sx = itemWidth / (float) (mBitmap.getWidth());
		sy = itemHeight / (float) (mBitmap.getHeight());
		m.setScale(sx, sy);
		LogUtil.debug(TAG, "sx = " + sx + " sy = " + sy);
		// The transparent frame is never scaled.
		if ((bitmapID == R.drawable.transparent_focus) || (sx == 0)
				|| (sy == 0))
			m.reset();
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		
		// A decoded bitmap with zero width or height is kept as is rather than passed to
		// createBitmap.
		if(w>0 && h>0){
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true);
		}
	}

	/**
	 * Lets the owner of the list gate key moves during edits, track the previous item and take
	 * edit keys.
	 */
	public interface OnEditListener {
		boolean getEditItemStatusUp();

		boolean getEditItemStatusDown();

		boolean getIsSwapItemAnimationEnd();

		void onAdapterNotify();

		void setPrevItem(int direction, FocusScrollListView l);

		boolean onEdit(int keyCode, KeyEvent event, FocusScrollListView l);
	}
}
