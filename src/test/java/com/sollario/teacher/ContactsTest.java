/*
 * Exercises the contacts screens under Robolectric against the stub server: the list fetched after
 * sign-in, the pinyin filter on ContactActivity, the search screen with its invite fallback, and
 * the SMS invitation screen. Every test first signs in as 13800000001, builds its activity with
 * setup(), and waits wherever a list is filled later rather than during setup. Taps on expandable
 * lists go through tapChild, which turns a group/child pair into the flat position
 * performItemClick expects. A screen started by a tap is checked through the Intent from
 * nextStarted, and when the flow continues the next activity is built from that same Intent.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.teacher.model.ContactBean.ContactData.ContactRecord;

import com.sollario.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher's contacts: the local list, the server list, search and SMS invitations. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends TestSupport {

	/** ContactsActivity with its (empty) local list filled from the server. */
	private ExpandableListView contacts(ContactsActivity activity) {
		// The pull-to-refresh widget wraps the real ExpandableListView, so the adapter is read
		// from getRefreshableView().
		ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.elv_contacts))
				.getRefreshableView();
		// The wait ends only once all three groups are present, so callers can read group and
		// child rows straight away.
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		return list;
	}

	/** Taps a child row as a finger would: its group is opened first. */
	private static void tapChild(ExpandableListView list, int group, int child) {
		// A child of a collapsed group has no row in the flat list, so the group is opened before
		// its position is looked up.
		list.expandGroup(group);
		// The packed long encodes the group and child, and getFlatListPosition counts group
		// headers and open children before it; for group 0, child 0 this gives 1, because the
		// header takes 0.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void contactsComeFromTheServerAfterSignInAndATapOpensTheChat() {
		signedIn("13800000001");
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ExpandableListView list = contacts(activity);

		// The contacts fetch has to be the first request the stub server records in this test.
		assertEquals("GET /api/app/tp_contact/get_my_linkman.json", server.requests.get(0));
		assertEquals(3, list.getExpandableListAdapter().getGroup(0)); // teachers first
		tapChild(list, 0, 0);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat Intent carries the full JID with the IM domain as its data and the bare number
		// in the "JID" extra.
		assertEquals("13800000002@im.example", chat.getDataString());
		assertEquals("13800000002", chat.getStringExtra("JID"));
	}

	@Test
	public void serverContactsFilterByPinyinAndAHitOpensTheChat() {
		signedIn("13800000001");
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ExpandableListView groups = activity.findViewById(R.id.country_lvcountry);
		waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 3);
		TextView discussions = activity.findViewById(R.id.tv_discussion);
		// The discussion count fills in separately from the groups, so it gets its own wait.
		waitUntil(() -> "1".equals(discussions.getText().toString()));
		// The class count is read without a wait, so it must already be set by the time the
		// discussion count shows 1.
		assertEquals("2", ((TextView) activity.findViewById(R.id.tv_class)).getText().toString());

		((EditText) activity.findViewById(R.id.edit_find)).setText("li"); // lilaoshi, liuxiaohongbaba, liuxiaohong
		ListView found = activity.findViewById(R.id.lv_contact_find);
		// Typing a filter shows the result list.
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(3, found.getAdapter().getCount());
		// Results keep the order of the stored contacts: 李老师 first, then 刘小红爸爸.
		assertEquals("李老师", ((ContactRecord) found.getAdapter().getItem(0)).name);
		assertEquals("刘小红爸爸", ((ContactRecord) found.getAdapter().getItem(1)).name);
		// Position 0 is 李老师, whose chat JID is the 13800000002 address.
		found.performItemClick(null, 0, 0);
		assertEquals("13800000002@im.example", nextStarted().getDataString());
	}

	@Test
	public void aSearchHitOpensTheChatAndAMissOffersTheInvite() {
		signedIn("13800000001");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		contacts(contacts);
		// The search button does not show results itself; it starts ContactSearchActivity, whose
		// Intent is reused for both searches below.
		contacts.findViewById(R.id.search).performClick();
		Intent open = nextStarted();

		ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class, open).setup().get();
		((EditText) search.getActionBar().getCustomView().findViewById(R.id.search)).setText("李");
		ListView hits = search.findViewById(R.id.contact_query_hit);
		assertEquals(2, hits.getAdapter().getCount()); // 李老师 and the phone-book footer
		hits.performItemClick(null, 0, 0);
		assertEquals("13800000002@im.example", nextStarted().getDataString());
		// Choosing a hit also finishes the search screen.
		assertTrue(search.isFinishing());

		// A fresh search screen is built from the same Intent because the first one has finished.
		search = Robolectric.buildActivity(ContactSearchActivity.class, open).setup().get();
		((EditText) search.getActionBar().getCustomView().findViewById(R.id.search)).setText("赵");
		// No contact matches 赵, so the empty view appears and takes the tap.
		View empty = search.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		Intent invite = nextStarted();
		assertEquals("com.sollario.teacher.action.intent.CONTACT_PHONE", invite.getAction());
		// The typed text is passed on in "text_filter", so the phone-book screen opens already
		// filtered to it.
		assertEquals("赵", invite.getStringExtra("text_filter"));
	}

	@Test
	public void anInviteReachesTheServerAndAShortNumberIsRefused() {
		signedIn("13800000001");
		ContactPhoneActivtiy activity = Robolectric.buildActivity(ContactPhoneActivtiy.class).setup().get();
		EditText phone = activity.findViewById(R.id.edit_phone);
		View send = activity.findViewById(R.id.btn_send);
		// With the field empty the send button starts disabled.
		assertFalse(send.isEnabled());

		// Seven digits are fewer than the eleven required, so the click only raises the toast
		// below.
		phone.setText("1380000");
		send.performClick();
		assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());

		phone.setText("13700000009");
		send.performClick();
		Intent sms = nextStarted();
		// The SMS goes through an smsto: Intent, and its body opens with the signed-in teacher's
		// name.
		assertEquals("smsto:13700000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("王老师邀请您"));
		assertNotNull(server.find("invitations", "mobile", "13700000009"));
		// Exactly one invite request after two clicks shows the refused short number reached no
		// server.
		assertEquals(1, server.requests.stream().filter(r -> r.endsWith("invite_t.json")).count());
	}
}
