/*
 * Tests the news centre list and one news item's detail under Robolectric, signed in before every
 * test. The list test adds four news items to the server, stores an unread news conversation row
 * in the local chat database, checks the first page and the read mark, then swipes up at the end
 * to load page two. The detail test loads a news item with images, shares it and stores it as a
 * favourite, then opens it again to check that a second favourite is refused without a request.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollario.teacher.model.NewsTitleBean;
import com.sollario.teacher.provider.DBChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The news centre and one news item, against the stand-in server's news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestSupport {

	/**
	 * Runs before every test, so each screen loads as the signed-in teacher.
	 */
	@Before
	public void signedIn() {
		signedIn("13800000001");
	}

	/**
	 * Rows have the shape of the server's news list; the html body just wraps the name.
	 */
	private void addNews(int id, String name, String date) {
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		n.addProperty("name", name);
		n.addProperty("create_by", 900);
		n.addProperty("create_date", date);
		n.addProperty("html", "<p>" + name + "</p>");
		server.list("news").add(n);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The finger goes down at y 300, moves up in 20 px steps from 280 to 100 at times t+20 to
	 * t+200, and is lifted at y 100 at t+200, which reads as an upward fling.
	 */
	private static void swipeUp(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 100; y -= 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void newsListShowsTheServersItemsByDayAndPageTwoFollows() {
		for (int day = 1; day <= 4; day++) {
			// The four added items are dated on the first four days of the month, older than the
			// seeded news, so they sort to the end.
			addNews(100 + day, "三月" + day + "日校园简讯", "2015-03-0" + day + " 09:00:00");
		}
		// the news conversation as SmackImpl stores a <NEWS>_ message from zalmetra_system
		ContentValues row = new ContentValues();
		// The row is keyed by the news sender's address with the <NEWS>_ suffix, and
		// delivery_status 0 marks it unread.
		row.put("jid", "zalmetra_system@im.example<NEWS>_");
		row.put("message", "<NEWS>_新闻更新");
		row.put("delivery_status", 0);
		new DBChat(app).insert(row);

		NewsCenterActivity activity = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.news_center_list);
		// The wait is for both five entries and laid-out rows, because getChildAt needs the rows
		// drawn.
		waitUntil(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0);

		View first = list.getChildAt(0);
		assertEquals("2015-03-11", text(first, R.id.news_center_date));
		assertEquals("关于2015年清明节放假安排的通知", text(first, R.id.news_center_top_line_title));
		GridView others = (GridView) first.findViewById(R.id.news_center_gridview);
		// The first row's grid holds the day's other news items beyond its headline, one here.
		assertEquals(1, others.getAdapter().getCount());
		first.findViewById(R.id.news_center_top_line_title).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		// The headline tap opens the detail for news id 7, and the next assertion checks that such
		// an activity is declared.
		assertEquals(7, detail.getIntExtra("news_id", 0));
		assertNotNull(app.getPackageManager().resolveActivity(detail, 0));
		Cursor c = new DBChat(app).query(new String[] {"delivery_status"}, "jid = 'zalmetra_system@im.example<NEWS>_'");
		c.moveToFirst();
		// Opening the news centre marked the news conversation read, changing its delivery_status
		// from 0 to 1.
		assertEquals(1, c.getInt(0));
		c.close();

		list.setSelection(4);
		// The last visible position has to be 4 before the swipe, so the gesture happens at the
		// bottom of the list.
		waitUntil(() -> list.getLastVisiblePosition() == 4);
		swipeUp(list);
		// The second page adds the two oldest items, taking the count from 5 to 7.
		waitUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals("三月1日校园简讯", ((NewsTitleBean.Data.NewsTitle) list.getAdapter().getItem(6)).name);
	}

	private NewsDetailActivity openNews(int id) {
		Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("news_id", id);
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.news_detail_title);
		// The title fills in when the detail response arrives, so callers read a loaded screen.
		waitUntil(() -> title.getText().length() > 0);
		return activity;
	}

	@Test
	public void newsWithImagesOpensAndItsFavouriteIsStoredOnTheServer() {
		NewsDetailActivity activity = openNews(4);
		assertEquals("阳光实验小学学生在市青少年科技创新大赛中获奖", ((TextView) activity.findViewById(R.id.news_detail_title)).getText().toString());
		assertEquals("2015-03-10 09:00", ((TextView) activity.findViewById(R.id.news_detail_time)).getText().toString());
		// Images load asynchronously, so the test waits for the drawable.
		waitUntil(() -> ((ImageView) activity.findViewById(R.id.news_detail_img)).getDrawable() != null);

		// This button opens the share and collect panel; the left entry shares and the right entry
		// collects.
		activity.findViewById(R.id.btn_release).performClick();
		activity.findViewById(R.id.share_or_collect_layout_left).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// Sharing starts a chooser, and the actual send intent is inside it under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("阳光实验小学学生在市青少年科技创新大赛中获奖", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("节水小卫士"));

		activity.findViewById(R.id.btn_release).performClick();
		activity.findViewById(R.id.share_or_collect_layout_right).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject fav = server.find("favourites", "obj_id", 4);
		// A news favourite is stored with obj_type 5 under the signed-in user.
		assertEquals(5, fav.get("obj_type").getAsInt());
		assertEquals("13800000001", fav.get("user").getAsString());

		// opened again, the server says it is a favourite already: no second request
		NewsDetailActivity again = openNews(4);
		// The request count is noted, so the unchanged count afterwards shows the second collect
		// sent nothing.
		int sent = server.requests.size();
		again.findViewById(R.id.btn_release).performClick();
		again.findViewById(R.id.share_or_collect_layout_right).performClick();
		assertEquals("请不要重复收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.requests.size());
	}
}
