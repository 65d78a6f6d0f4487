// Stand-in for the SwipeListView library (not served by any registry): a ListView whose rows open or are dismissed by a horizontal swipe.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A row's front view is the child with the id "front" (the whole row when it has none); swiping
 * slides it aside and shows what lies behind it. A tap reports onClickFrontView, or
 * onClickBackView while the row is open.
 */
public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_ACTION_DISMISS = 1;

	private BaseSwipeListViewListener mListener;
	private int mSwipeMode = SWIPE_MODE_BOTH;
	private int mSwipeActionLeft;
	private int mSwipeActionRight;
	private float mOffsetLeft;
	private float mOffsetRight;
	private long mAnimationTime;
	// open rows: position -> opened to the right
	private final SparseBooleanArray mOpened = new SparseBooleanArray();
	private final int mFrontId;
	private final int mSlop;
	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mListener != null)
				mListener.onListChanged();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrontId = getResources().getIdentifier("front", "id", context.getPackageName());
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** 0 none, 1 both ways, 2 to the right only, 3 to the left only. */
	public void setSwipeMode(int mode) {
		mSwipeMode = mode;
	}

	/** 0 opens the row (reveal), 1 dismisses it. */
	public void setSwipeActionLeft(int action) {
		mSwipeActionLeft = action;
	}

	public void setSwipeActionRight(int action) {
		mSwipeActionRight = action;
	}

	/** How much of the front view stays in sight when a row is opened to the left. */
	public void setOffsetLeft(float offset) {
		mOffsetLeft = offset;
	}

	/** How much of the front view stays in sight when a row is opened to the right. */
	public void setOffsetRight(float offset) {
		mOffsetRight = offset;
	}

	public void setAnimationTime(long millis) {
		if (millis > 0)
			mAnimationTime = millis;
	}

	/** When set, a long press on a row opens it to the left. */
	public void setSwipeOpenOnLongPress(boolean open) {
		setOnItemLongClickListener(!open ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				swipe(position, false);
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		super.setAdapter(adapter);
	}

	public void closeOpenedItems() {
		while (mOpened.size() > 0) {
			close(mOpened.keyAt(0));
		}
	}

	/**
	 * What a horizontal swipe on a row does: an open row closes; otherwise the row opens, or is
	 * dismissed when the swipe action of that side is 1.
	 */
	public void swipe(int position, boolean toRight) {
		if (mOpened.indexOfKey(position) >= 0) {
			close(position);
			return;
		}
		int action = toRight ? mSwipeActionRight : mSwipeActionLeft;
		if (mListener != null)
			mListener.onStartOpen(position, action, toRight);
		if (action == SWIPE_ACTION_DISMISS) {
			slide(position, toRight ? getWidth() : -getWidth());
			if (mListener != null)
				mListener.onDismiss(new int[] { position });
			return;
		}
		mOpened.put(position, toRight);
		slide(position, openedX(toRight));
		if (mListener != null)
			mListener.onOpened(position, toRight);
	}

	private void close(int position) {
		boolean fromRight = mOpened.get(position);
		if (mListener != null)
			mListener.onStartClose(position, fromRight);
		mOpened.delete(position);
		slide(position, 0);
		if (mListener != null)
			mListener.onClosed(position, fromRight);
	}

	private float openedX(boolean toRight) {
		return toRight ? Math.max(0, getWidth() - mOffsetRight) : -Math.max(0, getWidth() - mOffsetLeft);
	}

	private View frontOf(View row) {
		View front = mFrontId == 0 ? null : row.findViewById(mFrontId);
		return front != null ? front : row;
	}

	private void slide(int position, float x) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null)
			frontOf(row).animate().translationX(x).setDuration(mAnimationTime);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// recycled rows take the state of the position they now show
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			boolean open = mOpened.indexOfKey(position) >= 0;
			frontOf(getChildAt(i)).setTranslationX(open ? openedX(mOpened.get(position)) : 0);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mListener != null) {
			if (mOpened.indexOfKey(position) >= 0)
				mListener.onClickBackView(position);
			else
				mListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id) || mListener != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean swiping = trackSwipe(ev);
		// a touch on a closed row is the list's (a tap opens the row, a drag swipes it): what lies behind
		// the front view takes taps only while the row is open
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDownPosition != INVALID_POSITION
				&& mOpened.indexOfKey(mDownPosition) < 0)
			return true;
		return swiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a drag on a row; a horizontal one moves the row's front view and, released past a
	 * quarter of the width, swipes the row. Returns whether the event belongs to a swipe.
	 */
	private boolean trackSwipe(MotionEvent ev) {
		if (mSwipeMode == SWIPE_MODE_NONE)
			return false;
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownPosition == INVALID_POSITION)
				return false;
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mSwipeMode == SWIPE_MODE_BOTH || (dx > 0) == (mSwipeMode == SWIPE_MODE_RIGHT)
							|| mOpened.indexOfKey(mDownPosition) >= 0)) {
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// the list stops treating the touch as a tap or a scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				View row = getChildAt(mDownPosition - getFirstVisiblePosition());
				if (row != null)
					frontOf(row).setTranslationX(dx);
				if (mListener != null)
					mListener.onMove(mDownPosition, dx);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping)
				return false;
			mSwiping = false;
			int position = mDownPosition;
			mDownPosition = INVALID_POSITION;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
				swipe(position, dx > 0);
			} else {
				slide(position, mOpened.indexOfKey(position) >= 0 ? openedX(mOpened.get(position)) : 0);
			}
			return true;
		}
		return false;
	}
}
