package com.sollario.teacher.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Wraps an adapter and scales each row in (from scaleFrom to full size) the first time it is
 * shown. Changes of the wrapped adapter are passed on, so callers keep notifying the wrapped one.
 */
public class ScaleInAnimationAdapter extends BaseAdapter {

	private static final long DURATION = 300;

	private final BaseAdapter decoratedAdapter;
	private final float scaleFrom;
	private ListView listView;
	/** Rows up to this position have been animated once. */
	private int lastAnimatedPosition = -1;

	public ScaleInAnimationAdapter(BaseAdapter baseAdapter, float scaleFrom) {
		this.decoratedAdapter = baseAdapter;
		this.scaleFrom = scaleFrom;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// A shorter list (a reload) lets the new rows animate again.
				if (lastAnimatedPosition >= decoratedAdapter.getCount()) {
					lastAnimatedPosition = decoratedAdapter.getCount() - 1;
				}
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				lastAnimatedPosition = -1;
				notifyDataSetInvalidated();
			}
		});
	}

	/** Rows are animated only once the list is known. */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return decoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return decoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return decoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return decoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return decoratedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decoratedAdapter.getView(position, convertView, parent);
		if (listView != null && position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f),
					ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f));
			set.setDuration(DURATION);
			set.start();
		} else {
			// A recycled row may have been stopped halfway through its animation.
			view.setScaleX(1f);
			view.setScaleY(1f);
		}
		return view;
	}
}
