package com.sollario.teacher.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over the caller's own list: it keeps the very list object it is given, so rows
 * added to or removed from that list show after notifyDataSetChanged. A null list counts as empty.
 * Subclasses only write getView.
 */
public abstract class AdapterList<T> extends BaseAdapter {

	private final List<T> adapterList;

	public AdapterList(Context context, List<T> lists) {
		this.adapterList = lists;
	}

	@Override
	public int getCount() {
		return adapterList == null ? 0 : adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
