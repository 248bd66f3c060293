package com.sollario.teacher.widget.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The drop-down list of a RegionSpinner: one window at a time, opened under the spinner's text
 * field, reporting the chosen item (adapter.getItem) to the ISpinnerSelectResult.
 */
public class SpinnerSelector {
	private static SpinnerSelector instance;
	private PopupWindow window;

	public static synchronized SpinnerSelector getInstance() {
		if (instance == null) {
			instance = new SpinnerSelector();
		}
		return instance;
	}

	/**
	 * Opens the list of adapter under the view textViewId inside spinner (under anchor when there
	 * is none). The arrow is turned over while the list is open.
	 */
	public void showSelectWindow(View anchor, final ISpinnerSelectResult result,
			final BaseAdapter adapter, Activity activity, int textViewId, final ImageView arrow,
			View spinner) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		View textView = spinner == null ? null : spinner.findViewById(textViewId);
		View below = textView != null ? textView : anchor;

		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		final PopupWindow popup = new PopupWindow(listView, Math.max(anchor.getWidth(),
				below.getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				result.selectResult(adapter.getItem(position));
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (arrow != null) {
					arrow.setRotation(0);
				}
			}
		});
		if (arrow != null) {
			arrow.setRotation(180);
		}
		window = popup;
		popup.showAsDropDown(below);
	}
}
