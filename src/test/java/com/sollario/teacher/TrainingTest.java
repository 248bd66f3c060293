/*
 * Exercises the training-class screens against the stub server. These are the centre's list with
 * search, paging by a pull-up gesture and a filter chosen on SelectActivity, a class page,
 * recommending a class, the organisation page, the class-time video list, and a failed load.
 * addClass extends the seed per test by copying seed class 1. The helpers poll through waitUntil,
 * because lists and dialogs fill only after their requests answer and the main looper runs.
 * Requests are counted in server.requests by comparing whole "METHOD path" strings.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.util.AddreaView;
import com.sollario.teacher.util.CustomDialog;
import com.sollario.teacher.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Training classes: the list with search and filter, a class, recommending it, its organisation, its videos. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest extends TestSupport {

	/**
	 * These strings are compared with equals against each recorded request, so they must match the
	 * recorded form exactly.
	 */
	private static final String LIST = "GET /api/app/training/training_clz_list.json";
	private static final String RECOMMEND = "POST /api/app/training/recommend_training_clz.json";

	/**
	 * startProsody runs once for the class; it reuses a listening server or starts one that stops
	 * when the JVM ends.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/** A copy of seed class 1 under another id and name, with changed fields. */
	private void addClass(int id, String name, String district) {
		// deepCopy keeps seed class 1 itself unchanged. Every field other than id, name and
		// district is class 1's.
		JsonObject c = server.find("training_classes", "id", 1).deepCopy();
		c.addProperty("id", id);
		c.addProperty("name", name);
		c.addProperty("district", district);
		server.list("training_classes").add(c);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list's row that names the class, as the adapter binds it. */
	private static View row(ListView list, String name) {
		// Binds each position afresh with getView(i, null, list) instead of reading on-screen
		// children, so rows outside the visible area are found too.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.tv_name))) {
				return row;
			}
		}
		throw new AssertionError("no class " + name);
	}

	private long count(String request) {
		return server.requests.stream().filter(request::equals).count();
	}

	/**
	 * Waits for exactly rows entries. A wrong count fails only by the 20 s timeout.
	 */
	private TrainingCenterActivity trainingCenter(int rows) {
		TrainingCenterActivity a = Robolectric.buildActivity(TrainingCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.training_center_list);
		waitUntil(() -> list.getCount() == rows);
		return a;
	}

	/** A class's page as its row in the training centre opens it. */
	private TrainingClassDetailsActivity classPage(String name) {
		// The seeded centre shows three rows. The row click records an Intent that open then
		// builds.
		TrainingCenterActivity center = trainingCenter(3);
		row((ListView) center.findViewById(R.id.training_center_list), name).performClick();
		return open(TrainingClassDetailsActivity.class, name);
	}

	/**
	 * The wait for tv_name to show the name means the screen's data has arrived.
	 */
	private <T extends Activity> T open(Class<T> type, String name) {
		T a = Robolectric.buildActivity(type, nextStarted()).setup().get();
		waitUntil(() -> name.equals(text(a, R.id.tv_name)));
		return a;
	}

	/** Opens a SelectActivity list (once loaded) and taps the named row. */
	private static void choose(Activity a, int field, String name) {
		// The click is repeated inside the wait because the field opens its CustomDialog only once
		// its list has loaded.
		waitUntil(() -> {
			a.findViewById(field).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof CustomDialog && d.isShowing();
		});
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (name.equals(text(row, R.id.text1))) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Picks the spinner's entry of that name once the spinner lists it. */
	private static void pick(Spinner spinner, String name) {
		// A spinner fills only after the one before it is chosen (a city after a province), so the
		// lookup repeats until the entry appears.
		waitUntil(() -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (name.equals(spinner.getItemAtPosition(i))) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void classesFilterByTheSelectActivityResult() {
		// With this copy the centre starts with four rows.
		addClass(4, "福田数学思维班", "福田区");
		TrainingCenterActivity center = trainingCenter(4);
		center.findViewById(R.id.btn_release).performClick();
		// The same Intent is passed back to receiveResult below, so the result matches the
		// request.
		Intent filter = shadowOf(center).getNextStartedActivityForResult().intent;
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, filter).setup().get();
		choose(select, R.id.subject_layout, "数学");
		choose(select, R.id.type_layout, "地面班");
		waitUntil(() -> {
			select.findViewById(R.id.address_layout).performClick();
			return ShadowDialog.getLatestDialog() instanceof AddreaView;
		});
		Dialog region = ShadowDialog.getLatestDialog();
		pick((Spinner) region.findViewById(R.id.spinner_province), "广东省");
		pick((Spinner) region.findViewById(R.id.spinner_city), "深圳市");
		Spinner district = (Spinner) region.findViewById(R.id.spinner_area);
		pick(district, "福田区");
		// The district is checked again after the pick, since later loads can reset the spinner.
		waitUntil(() -> "福田区".equals(district.getSelectedItem()));
		region.findViewById(R.id.sumbit_btn).performClick();
		// The label joins province, city and district with no separator.
		assertEquals("广东省深圳市福田区", text(select, R.id.addr_text));
		select.findViewById(R.id.btn_release).performClick();

		// Robolectric does not deliver results by itself. This hands SelectActivity's code and
		// Intent to the centre.
		shadowOf(center).receiveResult(filter, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		ListView list = (ListView) center.findViewById(R.id.training_center_list);
		// Only the added class matches subject, type and district together.
		waitUntil(() -> list.getCount() == 1);
		row(list, "福田数学思维班");
	}

	@Test
	public void aSearchKeepsItsNameForMoreRows() {
		// Six 暑期班 classes plus the three seed classes make nine, yet the centre shows five rows:
		// one page.
		for (int id = 11; id <= 16; id++) {
			addClass(id, "暑期班" + id, "南山区");
		}
		TrainingCenterActivity center = trainingCenter(5);
		ListView list = (ListView) center.findViewById(R.id.training_center_list);
		((EditText) center.findViewById(R.id.et_name)).setText("暑期");
		center.findViewById(R.id.btn_search).performClick();
		// Two list requests are the first load and the search. All six classes match, but the page
		// still shows five.
		waitUntil(() -> count(LIST) == 2 && list.getCount() == 5);

		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// A finger going up from y 300 to 100; the list takes the gesture over from the row once it moves.
		for (int y = 300; y >= 100; y -= 50) {
			// y 300 gives DOWN; 250, 200 and 150 give MOVE; 100 gives UP. The event times are 300
			// - y, so 0 to 200 ms.
			int action = y == 300 ? MotionEvent.ACTION_DOWN : y > 100 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(0, 300 - y, action, 50, y, 0));
		}
		// The third request must carry the search term, since all six rows begin with 暑期班.
		waitUntil(() -> count(LIST) == 3 && list.getCount() == 6);
		for (int i = 0; i < 6; i++) {
			assertTrue(text(list.getAdapter().getView(i, null, list), R.id.tv_name).startsWith("暑期班"));
		}
	}

	@Test
	public void aRecommendationReachesTheServerNoneTickedIsRefused() throws Exception {
		// The stored recommendation's teacher must be this account.
		signedIn("13800000002");
		TrainingClassDetailsActivity page = classPage("少儿英语口语班");
		page.findViewById(R.id.btn_commit).performClick();
		ClassAllSelectActivity classes = Robolectric.buildActivity(ClassAllSelectActivity.class, nextStarted()).setup().get();

		// Releasing with no class ticked must be refused by the toast alone.
		classes.findViewById(R.id.btn_release).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		ListView rows = (ListView) classes.findViewById(R.id.ring_classes_lv);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("三年级一班", text(row, R.id.class_ring_title));
		row.findViewById(R.id.layout_ring_class).performClick();
		classes.findViewById(R.id.btn_release).performClick();
		waitUntil(classes::isFinishing);
		assertEquals(1, count(RECOMMEND));
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		boolean found = false;
		// Scans every stored recommendation, since the seed may hold others, and ORs each match
		// into found.
		for (int i = 0; i < server.list("training_recommendations").size(); i++) {
			JsonObject rec = server.list("training_recommendations").get(i).getAsJsonObject();
			found |= "13800000002".equals(rec.get("teacher").getAsString()) && rec.get("training_clz_id").getAsInt() == 2
					&& rec.get("clz_id").getAsInt() == 101;
		}
		assertTrue(found);
	}

	@Test
	public void theOrganisationShowsItsClassesAndOpensAWebClassAsOne() {
		TrainingClassDetailsActivity page = classPage("小学奥数提高班");
		// A classroom class shows classType_layout. The web class below shows webClassType_layout
		// and hides this one.
		assertEquals(View.VISIBLE, page.findViewById(R.id.classType_layout).getVisibility());
		assertEquals("王老师、李老师等2位老师推荐。", text(page, R.id.tv_isRecommend));
		page.findViewById(R.id.tv_orgName).performClick();
		TrainingOrgDetailsActivity org = open(TrainingOrgDetailsActivity.class, "启智培训学校");

		org.findViewById(R.id.tv_class).performClick();
		assertEquals(View.VISIBLE, org.findViewById(R.id.class_layout).getVisibility());
		ListView classes = (ListView) org.findViewById(R.id.class_list);
		// The organisation lists three classes, the web class among them.
		assertEquals(3, classes.getCount());
		row(classes, "小学作文网络班").performClick();
		TrainingClassDetailsActivity web = open(TrainingClassDetailsActivity.class, "小学作文网络班");
		assertEquals(View.VISIBLE, web.findViewById(R.id.webClassType_layout).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.classType_layout).getVisibility());
		assertEquals("王老师等1位老师推荐。", text(web, R.id.tv_isRecommend));
	}

	@Test
	public void classTimeListsTheVideosAndATapPlaysOne() {
		TrainingClassDetailsActivity page = classPage("小学作文网络班");
		page.findViewById(R.id.btn_webClass).performClick();
		ClassTimeActivity videos = Robolectric.buildActivity(ClassTimeActivity.class, nextStarted()).setup().get();
		ListView lessons = (ListView) videos.findViewById(R.id.class_time_list);
		waitUntil(() -> lessons.getCount() == 3);
		assertEquals(View.GONE, videos.findViewById(R.id.progress_id).getVisibility());

		// Clicks position 1 with row id 2.
		lessons.performItemClick(lessons.getAdapter().getView(1, null, lessons), 1, 2);
		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(server.fileUrl("lesson_video.mp4"), play.getDataString());
	}

	@Test
	public void classTimeFailureTakesTheSpinnerDown() {
		// Points the client at a local address where the request is expected to fail. init must
		// follow, so the new base URL is picked up.
		PreferenceUtils.setPrefString(app, "base_url", "http://127.0.0.1:9");
		RestClient.init(app);
		ClassTimeActivity videos = Robolectric.buildActivity(ClassTimeActivity.class,
				new Intent(app, ClassTimeActivity.class).putExtra("classId", 3)).setup().get();
		// The spinner must be hidden on failure too, and the failure toast shown.
		waitUntil(() -> videos.findViewById(R.id.progress_id).getVisibility() == View.GONE);
		assertEquals("获取失败，请稍后", ShadowToast.getTextOfLatestToast());
	}
}
