package com.sollario.teacher.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a "load more" footer. With auto load-more the next page is asked for when the
 * last row scrolls into view, otherwise when the footer is tapped. The listener is not called
 * again until onLoadMoreComplete. There is no pull-to-refresh header.
 */
public class LoadingListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final String TEXT_MORE = "点击加载更多";
	private static final String TEXT_LOADING = "正在加载…";

	private OnLoadMoreListener loadMoreListener;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private boolean loading;

	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footText;

	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footView = new LinearLayout(context);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(pad, pad, pad, pad);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgress.setVisibility(View.GONE);
		footView.addView(footProgress);
		footText = new TextView(context);
		footText.setText(TEXT_MORE);
		footText.setPadding(pad / 2, 0, 0, 0);
		footView.addView(footText);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/** This list has no refresh header; the call is accepted for callers that switch it off. */
	public void setCanRefresh(boolean canRefresh) {
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (canLoadMore) {
			showFoot();
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/** Hides the footer, for when there is nothing more to load. */
	public void setFootViewGone() {
		footView.setVisibility(View.GONE);
		footProgress.setVisibility(View.GONE);
		footText.setVisibility(View.GONE);
		footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/** Ends a load: the footer shows "load more" again (if it is shown at all). */
	public void onLoadMoreComplete() {
		loading = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(TEXT_MORE);
	}

	private void showFoot() {
		footView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footView.setVisibility(View.VISIBLE);
		footText.setVisibility(View.VISIBLE);
	}

	private void startLoadMore() {
		if (!canLoadMore || loading || loadMoreListener == null) {
			return;
		}
		loading = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(TEXT_LOADING);
		loadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer is the last item; it is in view when the list ends on screen.
		if (autoLoadMore && totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
