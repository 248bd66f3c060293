/*
 * Drives the resource centre and the synchronised-lesson screen under Robolectric and checks what
 * they show against the server fixture from TestSupport. Each test starts signed in through the
 * @Before hook, builds the activity, taps tabs or rows, and waits with shows or waitUntil for the
 * grid to settle before asserting. Playing and sharing a row are checked through the intent the
 * app starts and the records the server keeps.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The resource centre and the synchronised lesson, against the stand-in server's resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest extends TestSupport {

	/**
	 * Runs before every test, so each activity is built with this user already signed in.
	 */
	@Before
	public void signedIn() {
		signedIn("13800000001");
	}

	/** Waits until the grid shows these names, in this order. */
	private void shows(GridView grid, String... names) {
		waitUntil(() -> {
			// Both the laid-out children and the adapter count must match. Checking only the
			// adapter could pass before the grid has laid out the new rows, and getChildAt below
			// would then read old or missing views.
			if (grid.getChildCount() != names.length || grid.getAdapter().getCount() != names.length) {
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				// contentEquals compares the characters of whatever CharSequence the TextView
				// holds, so styled text still matches its plain name.
				if (!names[i].contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.resource_name)).getText())) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void resourcesListByTabAndASearchNarrowsThem() {
		ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.animation_list);
		// The first tab's rows load on start, without any tap.
		shows(grid, "三年级语文：古诗《春晓》朗读", "三年级数学：两位数乘法");

		activity.findViewById(R.id.open_class_text).performClick();
		shows(grid, "公开课：英语自然拼读", "公开课：有趣的分数");

		// the search text goes with the next tab tapped, and replaces that tab's rows
		((EditText) activity.findViewById(R.id.resource_search)).setText("春晓");
		activity.findViewById(R.id.subject_coach_text).performClick();
		shows(grid, "三年级语文：古诗《春晓》朗读");

		// Row 0 is the only match left after the search, so its play and share buttons act on that
		// resource, whose id the share record below must carry as 2.
		View row = grid.getChildAt(0);
		row.findViewById(R.id.resource_play_btn).performClick();
		// Play hands the file URL and a video MIME type to whatever activity takes them, and the
		// test reads that intent back.
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(server.fileUrl("lesson_video.mp4"), play.getDataString());
		assertEquals("video/*", play.getType());

		row.findViewById(R.id.resource_share_btn).performClick();
		// The share reaches the server asynchronously, so the test waits for exactly one stored
		// share before reading it.
		waitUntil(() -> server.list("resource_shares").size() == 1);
		JsonObject share = server.list("resource_shares").get(0).getAsJsonObject();
		assertEquals(2, share.get("resource_id").getAsInt());
		assertEquals("13800000001", share.get("user").getAsString());
	}

	@Test
	public void aPageLoadingWhileAnotherTabIsTappedStaysWithItsTab() {
		ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.animation_list);
		// Advancing the main looper 500 ms lets the first tab's request go out before the tap, so
		// its reply can arrive after the open-class tab is current. The grid must still end with
		// the open-class rows, and tapping back must bring the first tab's rows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the first tab's page is asked for
		activity.findViewById(R.id.open_class_text).performClick();
		shows(grid, "公开课：英语自然拼读", "公开课：有趣的分数");
		activity.findViewById(R.id.subject_coach_text).performClick();
		shows(grid, "三年级语文：古诗《春晓》朗读", "三年级数学：两位数乘法");
	}

	@Test
	public void aPictureResourcePlaysInThePictureViewer() {
		ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.animation_list);
		shows(grid, "三年级语文：古诗《春晓》朗读", "三年级数学：两位数乘法");
		activity.findViewById(R.id.e_book_text).performClick();
		shows(grid, "科普读物：太阳系的秘密", "绘本：小蝌蚪找妈妈");
		grid.getChildAt(0).findViewById(R.id.resource_play_btn).performClick();

		Intent view = shadowOf(app).getNextStartedActivity();
		// The intent is resolved through the package manager, so it passes whether it names the
		// viewer by component or by action, as long as it lands on ImagePagerActivity.
		assertEquals(ImagePagerActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		assertEquals(Arrays.asList(server.fileUrl("ebook_taiyang.png")), view.getStringArrayListExtra("com.sollario.teacher.IMAGES"));
		// Building the viewer from that same intent checks that a list of one image URL becomes
		// exactly one page.
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, view).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void synchronisedLessonLoadsTheServersUrl() {
		Intent intent = new Intent(app, ResourceDetailActivity.class).putExtra("grade_id", 3);
		ResourceDetailActivity activity = Robolectric.buildActivity(ResourceDetailActivity.class, intent).setup().get();
		ViewGroup player = (ViewGroup) activity.findViewById(R.id.resource_detail_webview);
		// Waiting for one child means the WebView is in the container before its last loaded URL
		// is read.
		waitUntil(() -> player.getChildCount() == 1);
		assertEquals(server.fileUrl("synlesson_grade3.html"), shadowOf((WebView) player.getChildAt(0)).getLastLoadedUrl());
	}
}
