package com.sollario.teacher.widget.swipelistview;

/**
 * Events of a SwipeListView row; positions count adapter rows (headers left out). Override the
 * ones needed.
 */
public class BaseSwipeListViewListener {

	/** The front view of a closed row was tapped. */
	public void onClickFrontView(int position) {
	}

	/** The revealed back view was tapped outside its own clickable children. */
	public void onClickBackView(int position) {
	}

	/** An opened row slid shut; fromRight is true when it had been opened to the right. */
	public void onClosed(int position, boolean fromRight) {
	}
}
