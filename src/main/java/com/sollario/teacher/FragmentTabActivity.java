package com.sollario.teacher;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.teacher.provider.DBChat;

/**
 * 主界面: four tabs (conversations, publishing station, dynamics, me) under an action bar whose
 * title follows the tab. Each tab indicator is a RelativeLayout whose child 1 is its badge: tab 0
 * shows the unread message count, tab 2 is driven by PluginDynamicFragment. Logout reaches this
 * screen as the "finish.activity" broadcast, on which SetupFragment closes it.
 */
public class FragmentTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	/** Sent by ConversationFragment when a conversation changes. */
	public static final String ACTION_NUMBER = "com.sollario.teacher.action.intent.NUMBER";

	private static final String[] TAB_TAGS = { "conversation", "publish", "plugin", "setup" };
	private static final Class<?>[] TAB_FRAGMENTS = { ConversationFragment.class,
			PublishStationFragment.class, PluginDynamicFragment.class, SetupFragment.class };

	private FragmentTabHost mTabHost;
	private String[] tabTitles;

	private BroadcastReceiver numberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_tab);
		tabTitles = new String[] { getString(R.string.tab_title_conversation), "发布站", "动态", "我" };

		ActionBar actionBar = getActionBar();
		View titleBar = LayoutInflater.from(this).inflate(R.layout.fragment_tab_actionbar, null);
		actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_real_content);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			View indicator = LayoutInflater.from(this).inflate(R.layout.fragment_tab_indicator,
					mTabHost.getTabWidget(), false);
			((TextView) indicator.findViewById(R.id.tab_text)).setText(tabTitles[i]);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator),
					TAB_FRAGMENTS[i], null);
		}
		mTabHost.setOnTabChangedListener(this);
		actionBar.setTitle(tabTitles[mTabHost.getCurrentTab()]);

		registerReceiver(numberReceiver, new IntentFilter(ACTION_NUMBER));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chats read on other screens change the count while this one is hidden.
		refreshUnread();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(numberReceiver);
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		getActionBar().setTitle(tabTitles[mTabHost.getCurrentTab()]);
	}

	/**
	 * Unread messages are received rows (from_me 0) still at delivery_status 0; the chat screens
	 * set 1 when read. The badge of tab 0 shows their number, or hides when there is none.
	 */
	private void refreshUnread() {
		int count = 0;
		Cursor cursor = new DBChat(this).query(new String[] { "_id" },
				"from_me = 0 AND delivery_status = 0");
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		RelativeLayout tab = (RelativeLayout) mTabHost.getTabWidget().getChildTabViewAt(0);
		TextView badge = (TextView) tab.getChildAt(1);
		if (count > 0) {
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
