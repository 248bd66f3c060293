package com.sollario.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for the next page when the user scrolls to its end: the footer "正在加载..."
 * shows and OnLoadMoreListener.onLoadMore runs once; the caller ends the load with
 * onLoadMoreComplete, which hides the footer and allows the next request.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener userScrollListener;
	private LinearLayout footerContent;
	private boolean loading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		footerContent.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		footerContent.addView(bar);
		footerContent.addView(text);
		footerContent.setVisibility(View.GONE);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	/** Ends the running load: hides the footer so that reaching the end asks again. */
	public void onLoadMoreComplete() {
		loading = false;
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
		// Only a scroll by the user that stops with the last row in view asks for more.
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMoreListener != null && rows > 0
				&& getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1) {
			loading = true;
			footerContent.setVisibility(View.VISIBLE);
			setSelection(getCount() - 1);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
