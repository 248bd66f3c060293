package com.sollario.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollario.teacher.widget.utils.Bimp;

import java.io.IOException;

/**
 * The photo grid of a publish screen: the thumbnails in Bimp.bmp, then an "add" cell at index
 * Bimp.bmp.size() while fewer than maxCount photos are chosen.
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private int maxCount;
	private int cellSize;

	public GridAdapter(Context context, int maxCount) {
		this.mContext = context;
		this.maxCount = maxCount;
		cellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Makes the thumbnails of the paths added to Bimp.drr since the last call, then redraws. A
	 * path that cannot be read as a picture is dropped from Bimp.drr with a toast.
	 */
	public void update() {
		// The lists are static and some screens clear only one of them: then all is rebuilt.
		if (Bimp.max != Bimp.bmp.size() || Bimp.max > Bimp.drr.size()) {
			Bimp.bmp.clear();
			Bimp.max = 0;
		}
		while (Bimp.max < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.max);
			try {
				Bimp.bmp.add(Bimp.revitionImageSize(path));
				Bimp.max++;
			} catch (IOException e) {
				e.printStackTrace();
				Bimp.drr.remove(Bimp.max);
				Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT).show();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = Bimp.bmp.size();
		return size < maxCount ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
		}
		if (position < Bimp.bmp.size()) {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(Color.TRANSPARENT);
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setBackgroundColor(Color.LTGRAY);
			image.setImageResource(android.R.drawable.ic_input_add);
		}
		return image;
	}
}
