package com.sollario.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.teacher.model.BasicBean;
import com.sollario.teacher.model.JobTypeBean;
import com.sollario.teacher.model.SchoolClassBean;

import java.util.List;

/**
 * A one-line list of choices. getItem returns the element itself (a String, SchoolClassBean,
 * SubjectBean, JobTypeBean or region bean); the row shows the text, the class name or the name.
 */
public class MSpinnerAdapter extends AdapterList<Object> {

	private Context mContext;
	private List<?> list;

	@SuppressWarnings("unchecked")
	public MSpinnerAdapter(Context context, List<?> list) {
		super(context, (List<Object>) list);
		this.mContext = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(label(list.get(position)));
		return convertView;
	}

	private static String label(Object item) {
		if (item instanceof SchoolClassBean) {
			return ((SchoolClassBean) item).clz_name;
		} else if (item instanceof JobTypeBean) {
			return ((JobTypeBean) item).name;
		} else if (item instanceof BasicBean) {
			return ((BasicBean) item).name;
		}
		return item == null ? "" : item.toString();
	}
}
