package com.sollario.teacher.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 滑动删除的列表行. ChatBean keeps a field of this type; nothing in the app builds or slides one.
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
