/*
 * Exercises the main tab screen for a signed-in teacher under Robolectric: the four tabs, their
 * badges, the action bar and the entries each tab's fragment offers. The helpers open a tab and
 * wait until its fragment's view exists, read a tab's badge, and send a synthetic tap to a list.
 * Tests change what the seeded server returns, send a chat message from a second XMPP connection,
 * or remove the active network, and then check the views and the intents started. signedIn from
 * the shared base has to run before mainScreen, because setup starts loading right away.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollario.stub.AppHost;
import com.sollario.teacher.service.XXService;
import com.sollario.teacher.util.PreferenceUtils;
import com.sollario.teacher.util.PreferencesUtils;
import com.sollario.teacher.widget.swipelistview.SwipeListView;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and its four tabs, for a signed-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/**
	 * setup takes the activity through create, start and resume, so its fragments and loads begin
	 * here.
	 */
	private FragmentTabActivity mainScreen() {
		return Robolectric.buildActivity(FragmentTabActivity.class).setup().get();
	}

	private static View tab(FragmentTabActivity main, int index) {
		// Tabs are looked up by position in the tab widget, so index 2 is the third tab as the
		// layout orders them.
		return ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index);
	}

	private static TextView badge(FragmentTabActivity main, int index) {
		// The badge is taken as child 1 of the tab's RelativeLayout, so the tab layout has to keep
		// that order.
		return (TextView) ((RelativeLayout) tab(main, index)).getChildAt(1);
	}

	/** Taps tab index and returns the view id of its fragment once the fragment shows. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T open(FragmentTabActivity main, int index, int id) {
		tab(main, index).performClick();
		// The fragment's views exist only after the tab switch attaches it, so findViewById
		// returns null until then.
		waitUntil(() -> main.findViewById(id) != null);
		return (T) main.findViewById(id);
	}

	/** A finger down and up on the middle of a list row. */
	private static void tap(View list, View row) {
		// The tap lands at the centre of the row, in the list's own coordinates, because the row's
		// left and top are relative to the list.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart read as a tap rather than a swipe or a long
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void afterSignInTheMainScreenShowsFourTabsAndThePluginBadge() {
		// the teacher last looked at the answers to his homework before the seed's came in
		PreferencesUtils.putLong(app, "13800000001teacher_query_date", 1425168000000L);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// The main screen is built from the intent the login started, as the app would open it.
		FragmentTabActivity main = Robolectric.buildActivity(FragmentTabActivity.class, nextStarted()).setup().get();

		assertEquals(4, ((TabWidget) main.findViewById(android.R.id.tabs)).getTabCount());
		assertEquals(app.getString(R.string.tab_title_conversation), main.getActionBar().getTitle());
		// The invite button sits in the action bar's custom view and opens the contacts screen.
		main.getActionBar().getCustomView().findViewById(R.id.invite).performClick();
		assertEquals(ContactsActivity.class.getName(), nextStarted().getComponent().getClassName());

		TextView homework = open(main, 2, R.id.information_homework_number);
		assertEquals("动态", main.getActionBar().getTitle());
		// The tab badge appears only once the count request has returned, hence the wait.
		waitUntil(() -> badge(main, 2).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, homework.getVisibility());
		// The homework count shows while the question count stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.information_question_number).getVisibility());
	}

	@Test
	public void classRowOpensTheOnlyClassOrLetsTheTeacherChoose() {
		signedIn("13800000001");
		FragmentTabActivity main = mainScreen();
		View classRow = open(main, 2, R.id.information_class_layout);

		classRow.performClick();
		Intent choose = nextStarted();
		assertEquals(ClassSelectActivity.class.getName(), choose.getComponent().getClassName());
		// The class picker receives both of this teacher's classes as a serializable list.
		assertEquals(2, ((List<?>) choose.getSerializableExtra("classList")).size());

		JsonArray teachers = server.find("classes", "id", "102").getAsJsonArray("teachers");
		// Removing the first entry of class 102's teachers on the server changes the next tap's
		// result, so the row must fetch the classes again on each tap.
		teachers.remove(0);
		classRow.performClick();
		Intent only = nextStarted();
		assertEquals(ClassDynamicActivtiy.class.getName(), only.getComponent().getClassName());
		// With only one class left, the row skips the picker and opens class 101 directly.
		assertEquals(101, only.getIntExtra("clz_id", 0));
	}

	@Test
	public void aMessageShowsInTheConversationListAndATapOpensTheChat() throws Exception {
		signedIn("13800000001");
		// a resource of its own, so that no other session of the account replaces this one
		PreferenceUtils.setPrefString(app, "account_resource", "main-" + System.nanoTime());
		XXService service = AppHost.service(XXService.class);
		service.Login("13800000001", "123456");
		waitUntil(service::isAuthenticated);
		FragmentTabActivity main = mainScreen();
		SwipeListView list = (SwipeListView) main.findViewById(R.id.conversation_list);
		// The list starts empty, so the single row counted below is the new message.
		assertEquals(0, list.getAdapter().getCount());

		// The other account connects with its own time-based resource, so it does not displace
		// another session of that account.
		XMPPConnection other = client("13800000002", "main-" + System.nanoTime());
		Message hello = new Message("13800000001@im.example", Message.Type.chat);
		// The body is JSON with msg_type 0, a time and a msg object; the row is expected to show
		// the msg's text.
		hello.setBody("{\"msg_type\":0,\"time\":" + System.currentTimeMillis() + ",\"msg\":{\"text\":\"明天上午开会\"}}");
		other.sendPacket(hello);
		// The row is created only when the service delivers the message, so the test waits for it.
		waitUntil(() -> list.getChildCount() == 1);
		other.disconnect();
		View row = list.getChildAt(0);
		assertEquals("明天上午开会", ((TextView) row.findViewById(R.id.conversation_message)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());
		// The conversation tab's badge shows the same single unread message.
		assertEquals("1", badge(main, 0).getText().toString());

		// The swipe list acts on touch events, so the row is tapped through dispatched events
		// rather than performItemClick.
		tap(list, row);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the sender's address as its data and the bare account in the JID
		// extra.
		assertEquals("13800000002@im.example", chat.getDataString());
		assertEquals("13800000002", chat.getStringExtra("JID"));
		service.logout();
	}

	@Test
	public void withoutNetworkTheConversationsShowTheBannerThatOffersTheSettings() {
		signedIn("13800000001");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the conversation tab shows its error banner as soon as it is
		// built.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FragmentTabActivity main = mainScreen();

		View banner = main.findViewById(R.id.network_error_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The latest dialog is the one the banner tap opened.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
	}

	@Test
	public void publishingStationShowsTheServersCountsAndItsEntriesStartPublishing() {
		signedIn("13800000001");
		// The homework is published now, so the station's first row, today, counts it.
		JsonObject homework = new JsonObject();
		homework.addProperty("id", 4);
		homework.addProperty("teacher", "13800000001");
		homework.addProperty("type", 1);
		homework.addProperty("clz_id", 101);
		homework.addProperty("publish_time", System.currentTimeMillis());
		server.list("homeworks").add(homework);
		FragmentTabActivity main = mainScreen();

		ListView rows = open(main, 1, R.id.station_lv);
		// The station list is expected to settle at three rows from the server's counts.
		waitUntil(() -> rows.getAdapter().getCount() == 3);
		View today = rows.getAdapter().getView(0, null, rows);
		assertEquals("今天", ((TextView) today.findViewById(R.id.time_tv)).getText().toString());
		assertEquals("1", ((TextView) today.findViewById(R.id.jobs_tv)).getText().toString());

		main.findViewById(R.id.station_homework_btn).performClick();
		Intent publish = nextStarted();
		assertEquals(PublishMainActivity.class.getName(), publish.getComponent().getClassName());
		// The homework entry starts publishing with no EXTRA bundle, while the notice entry passes
		// one whose TIP flag is true.
		assertNull(publish.getBundleExtra("EXTRA"));
		main.findViewById(R.id.station_notice_btn).performClick();
		Bundle notice = nextStarted().getBundleExtra("EXTRA");
		assertTrue(notice.getBoolean("TIP"));
		main.findViewById(R.id.station_appraise_btn).performClick();
		Intent appraise = nextStarted();
		assertEquals(ClassSelectActivity.class.getName(), appraise.getComponent().getClassName());
		// The appraise entry goes through class selection first, flagged with isAppraise.
		assertTrue(appraise.getBooleanExtra("isAppraise", false));
	}

	@Test
	public void meTabShowsTheServersNameAndLogoutClosesTheMainScreen() {
		signedIn("13800000002");
		FragmentTabActivity main = mainScreen();

		TextView name = open(main, 3, R.id.text_user_name);
		assertEquals("我", main.getActionBar().getTitle());
		// The name comes from the server for this account, so the test waits for it.
		waitUntil(() -> "李老师".equals(name.getText().toString()));

		// The finish.activity broadcast is expected to close the main screen, as logging out does.
		app.sendBroadcast(new Intent("finish.activity"));
		waitUntil(main::isFinishing);
	}
}
