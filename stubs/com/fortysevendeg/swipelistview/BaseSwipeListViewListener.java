// Stand-in for the SwipeListView library (not served by any registry): the callbacks of a SwipeListView, each doing nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A row was swiped open; toRight tells the direction. */
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	/** A row's front view is being dragged; x is its offset. */
	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	/** Rows swiped away with the dismiss action, highest position first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
