package com.sollario.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sollario.teacher.EmojiFragment;
import com.sollario.teacher.util.Constants;
import com.sollario.teacher.widget.IconPagerAdapter;

/**
 * Pages of the emoji keyboard: one EmojiFragment grid per 72 emoji of Constants.EMOJI_QQ_IDS,
 * each reporting taps to the given listener. A page's tab icon is its first emoji.
 */
public class EmojiFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	/** Cells in one EmojiFragment grid. */
	private static final int EMOJI_PER_PAGE = 72;

	private final EmojiFragment.OnEmojiItemSelectedListener listener;

	public EmojiFragmentAdapter(FragmentManager fm, EmojiFragment.OnEmojiItemSelectedListener listener) {
		super(fm);
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return EmojiFragment.newInstance(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page restored by the FragmentManager skips getItem, so the listener is set here.
		EmojiFragment fragment = (EmojiFragment) super.instantiateItem(container, position);
		fragment.setEmojiSelectedListener(listener);
		return fragment;
	}

	@Override
	public int getCount() {
		return Constants.EMOJI_QQ_IDS.length / EMOJI_PER_PAGE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "表情";
	}

	@Override
	public int getIconResId(int index) {
		return Constants.EMOJI_QQ_IDS[index * EMOJI_PER_PAGE];
	}
}
