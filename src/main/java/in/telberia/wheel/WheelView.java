package in.telberia.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows a few items of its adapter around the current one, which sits highlighted
 * in the middle. Dragging up or down moves the current item by one for each item height dragged.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	// the item height when the view has no size yet
	private final int minItemHeight;
	private float lastY;
	// how far the items are dragged past the current one, in pixels; positive shows later items
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * getResources().getDisplayMetrics().density;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.GRAY);
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		bandPaint.setColor(0x22000000);
		minItemHeight = (int) (textSize * 2);
	}

	/** The view's height is shared by the visible items. */
	private int itemHeight() {
		return Math.max(1, getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : minItemHeight);
	}

	/** The current item is kept if the new adapter has it, else it becomes 0; no listener is told. */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount())
			currentItem = 0;
		scrollOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter is ignored; a change is told to the listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(minItemHeight * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(minItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null)
			return;
		float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			float y = centerY + i * itemHeight - scrollOffset - textMiddle;
			canvas.drawText(adapter.getItem(index).toString(), centerX, y, i == 0 ? currentPaint : textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null)
			return false;
		int itemHeight = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += lastY - event.getY();
			lastY = event.getY();
			int steps = (int) (scrollOffset / itemHeight);
			int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
			scrollOffset -= (target - currentItem) * itemHeight;
			// no dragging past the first or last item
			if ((target == 0 && scrollOffset < 0) || (target == adapter.getItemsCount() - 1 && scrollOffset > 0))
				scrollOffset = 0;
			setCurrentItem(target);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a drag of half an item or more goes on to that item
			int next = currentItem + (scrollOffset >= itemHeight / 2f ? 1 : scrollOffset <= -itemHeight / 2f ? -1 : 0);
			scrollOffset = 0;
			setCurrentItem(next);
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
