package com.sollario.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnail grid of a class-circle item or reply: one class_dynamic_media_item per image address,
 * loaded with the caller's ImageLoader and options. Taps are left to the grid's item listener.
 */
public class ClassDynamicMediaAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private List<String> media_list = new ArrayList<String>();

	public void setMedia_list(Context context, ImageLoader loader,
			DisplayImageOptions options, List<String> media_list) {
		this.context = context;
		this.loader = loader;
		this.options = options;
		this.media_list = media_list == null ? new ArrayList<String>() : media_list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return media_list.size();
	}

	@Override
	public Object getItem(int position) {
		return media_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_dynamic_media_item, parent, false);
			img = (ImageView) convertView.findViewById(R.id.class_dynamic_media_img);
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		// An empty or null address shows the options' empty-address image.
		loader.displayImage(media_list.get(position), img, options);
		return convertView;
	}
}
