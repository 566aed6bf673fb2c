package com.vellatro.livevideo.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows the adapter's item views around the current item, which sits in the
 * middle of the view. The item views are kept in a vertical LinearLayout that is not attached
 * to the window; it is measured and drawn here, shifted by the scrolling offset. scroll() moves
 * the wheel by whole items with a Scroller; the current item changes when the offset reaches a
 * full item height.
 */
public class WheelView extends View {
	private static final String TAG = WheelView.class.getSimpleName();
	/** Delay between two scroll animation steps, in ms */
	private static final int SCROLL_STEP_DELAY = 10;
	/** Duration of an animated setCurrentItem, in ms */
	private static final int SCROLLING_DURATION = 400;

	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private WheelViewAdapter viewAdapter;

	/** Items layout: the current item, visibleItems / 2 + 1 items above and below it */
	private LinearLayout itemsLayout;
	private View currentItemView;
	private boolean itemsDirty = true;
	/** Item views taken out of the items layout, handed back to the adapter */
	private List<View> recycledViews = new ArrayList<View>();

	/** Pixels the items are moved up (towards the next items) from the current item */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private Scroller scroller;
	private int lastScrollY;
	private Handler animationHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more) {
				animationHandler.postDelayed(this, SCROLL_STEP_DELAY);
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is ignored otherwise. Without
	 * animation a running scroll stops at once and the scrolling listeners hear that it finished.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			scroll(index - currentItem, SCROLLING_DURATION);
		} else {
			animationHandler.removeCallbacks(scrollStep);
			scroller.forceFinished(true);
			scrollingOffset = 0;
			changeCurrentItem(index);
			finishScrolling();
		}
	}

	public boolean isScrollFinished() {
		return !isScrollingPerformed;
	}

	/**
	 * Scrolls the wheel by itemsToScroll items (negative: towards the previous items) in time ms.
	 */
	public void scroll(int itemsToScroll, int time) {
		int distance = itemsToScroll * getItemHeight() - scrollingOffset;
		animationHandler.removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time);
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		animationHandler.post(scrollStep);
	}

	/**
	 * Rebuilds the item views on the next draw; clearCaches also drops the recycled views and the
	 * scrolling offset.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			recycledViews.clear();
			itemsLayout.removeAllViews();
			currentItemView = null;
			scrollingOffset = 0;
		}
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (itemHeight == 0 || count == 0) {
			scrollingOffset = 0;
			return;
		}
		int items = scrollingOffset / itemHeight;
		scrollingOffset -= items * itemHeight;
		int pos = currentItem + items;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else {
			if ((pos <= 0 && scrollingOffset < 0) || (pos >= count - 1 && scrollingOffset > 0)) {
				scrollingOffset = 0;
			}
			pos = Math.max(0, Math.min(pos, count - 1));
		}
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			LogUtil.trace(TAG, "finishScrolling currentItem = " + currentItem);
			scrollingOffset = 0;
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		if (itemsLayout.getChildCount() > 0) {
			return itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return getHeight() / visibleItems;
	}

	/**
	 * Asks the adapter for the views from currentItem - (visibleItems / 2 + 1) to
	 * currentItem + (visibleItems / 2 + 1), handing it the views of the last build to reuse.
	 */
	private void buildItems() {
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			recycledViews.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		currentItemView = null;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count > 0) {
			int half = visibleItems / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
				View view;
				if (isCyclic || (i >= 0 && i < count)) {
					view = viewAdapter.getItem((i % count + count) % count, convertView, itemsLayout);
				} else {
					view = viewAdapter.getEmptyItem(convertView, itemsLayout);
				}
				if (view == null) {
					if (convertView != null) {
						recycledViews.add(convertView);
					}
					continue;
				}
				itemsLayout.addView(view);
				if (i == currentItem) {
					currentItemView = view;
				}
			}
		}
		itemsDirty = false;
		layoutItems();
	}

	private void layoutItems() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(unspecified, unspecified);
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemsDirty) {
			buildItems();
		}
		int width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsDirty) {
			buildItems();
		} else if (itemsLayout.isLayoutRequested()) {
			layoutItems();
		}
		if (currentItemView == null) {
			return;
		}
		// The current item is centred; the items move up by the scrolling offset.
		int top = (getHeight() - currentItemView.getHeight()) / 2 - currentItemView.getTop() - scrollingOffset;
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		itemsLayout.draw(canvas);
		canvas.restore();
	}
}
