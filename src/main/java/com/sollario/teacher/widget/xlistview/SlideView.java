package com.sollario.teacher.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 滑动删除的列表行: a horizontal row whose last child (e.g. a delete button) lies beyond the right
 * edge. Dragging left reveals it; on release the row snaps open if dragged past half of that
 * child's width, else closed.
 */
public class SlideView extends LinearLayout {

	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private int startScrollX;
	private boolean dragging;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int holderWidth() {
		if (getChildCount() < 2) {
			return 0;
		}
		View holder = getChildAt(getChildCount() - 1);
		return holder.getVisibility() == GONE ? 0 : holder.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startScrollX = getScrollX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int max = holderWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startScrollX = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int x = startScrollX + (int) (downX - ev.getX());
			scrollTo(Math.max(0, Math.min(max, x)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			int target = getScrollX() > max / 2 ? max : 0;
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The first child takes the full row width; the holder is measured at its own width.
		if (getChildCount() >= 2) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			View content = getChildAt(0);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
