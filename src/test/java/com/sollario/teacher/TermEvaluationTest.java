/*
 * Drives the term-evaluation flow under Robolectric against the per-test stub server that
 * TestSupport starts. The first test goes from the publish station through choosing a class,
 * naming a theme and picking a pupil to scoring that pupil. It checks the refusal toasts for
 * missing input, reads the stored theme and evaluation back from the server's lists, and reopens
 * the pupil to find the read-only layout. Robolectric does not launch the activities the app
 * starts, so each screen is built by hand from the Intent the previous click recorded, in click
 * order.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollario.teacher.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A term evaluation: theme for a class, then a score and comment per pupil, read-only afterwards. */
@RunWith(RobolectricTestRunner.class)
public class TermEvaluationTest extends TestSupport {

	/**
	 * Reads the text of the TextView under root with that id. The cast fails if the id names
	 * another kind of view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void evaluationIsStoredForAPupilAndOpensReadOnlyAfter() {
		// TestSupport blanks this id before each test, so the account must be set before the first
		// screen loads.
		RestClient.sUserId = "13800000001";
		// A bare FragmentActivity hosts PublishStationFragment in android.R.id.content. The commit
		// is asynchronous, hence the wait below.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new PublishStationFragment()).commit();
		waitUntil(() -> host.findViewById(R.id.station_appraise_btn) != null);
		host.findViewById(R.id.station_appraise_btn).performClick();
		// nextStarted waits for the Intent that the click recorded. Building from that Intent
		// gives the class list the extras the station sent.
		ClassSelectActivity classes = Robolectric.buildActivity(ClassSelectActivity.class, nextStarted()).setup().get();
		ListView classList = classes.findViewById(R.id.ring_classes_lv);
		View firstClass = classList.getAdapter().getView(0, null, classList);
		assertEquals("三年级一班", text(firstClass, R.id.class_ring_title));
		firstClass.findViewById(R.id.layout_ring_class).performClick();
		AppraiseTitleActivity title = Robolectric.buildActivity(AppraiseTitleActivity.class, nextStarted()).setup().get();

		// Creating with an empty theme must be refused with a toast before any theme is stored.
		title.findViewById(R.id.create_btn).performClick();
		assertEquals("主题内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.title_text)).setText("期末评价");
		title.findViewById(R.id.create_btn).performClick();
		ActivityController<ClassStudentActivity> students =
				Robolectric.buildActivity(ClassStudentActivity.class, nextStarted()).setup();
		JsonObject theme = server.find("evaluation_themes", "theme", "期末评价");
		// The theme is stored against the class id of the row picked above.
		assertEquals(101, theme.get("clz_id").getAsInt());
		ListView pupils = students.get().findViewById(R.id.list_id);
		waitUntil(() -> pupils.getAdapter() != null);
		View pupil = pupils.getAdapter().getView(0, null, pupils);
		assertEquals("未评价", text(pupil, R.id.user_state));
		pupil.findViewById(R.id.layout_id).performClick();

		StudentAllEvaluate evaluate = Robolectric.buildActivity(StudentAllEvaluate.class, nextStarted()).setup().get();
		ViewGroup phrases = evaluate.findViewById(R.id.liear);
		waitUntil(() -> phrases.getChildCount() > 0);
		// The third phrase group from the end holds the list whose first phrase is ticked. Ticking
		// it fills descrise_text with that phrase.
		ListView attitude = phrases.getChildAt(phrases.getChildCount() - 3).findViewById(R.id.listViews);
		((CheckBox) attitude.getAdapter().getView(0, null, attitude).findViewById(R.id.select_image)).setChecked(true);
		assertEquals("上课认真听讲，积极发言。", text(evaluate.getWindow().getDecorView(), R.id.descrise_text));
		evaluate.findViewById(R.id.release_btn).performClick();
		assertEquals("请选择评分等级", ShadowToast.getTextOfLatestToast());
		((LinearLayout) evaluate.findViewById(R.id.star_layout)).getChildAt(4).performClick();
		evaluate.findViewById(R.id.release_btn).performClick();
		// The screen finishing is the sign that the release went through, so the stored row can be
		// read after it.
		waitUntil(evaluate::isFinishing);
		JsonObject stored = server.find("student_evaluations", "theme_id", theme.get("id").getAsLong());
		assertEquals(1001, stored.get("student_id").getAsInt());
		assertEquals(5, stored.get("score").getAsInt());

		// The wait that follows polls the rebuilt first row until it reads 已评价.
		students.pause().resume();
		waitUntil(() -> "已评价".equals(text(pupils.getAdapter().getView(0, null, pupils), R.id.user_state)));
		pupils.getAdapter().getView(0, null, pupils).findViewById(R.id.layout_id).performClick();
		StudentAllEvaluate readOnly = Robolectric.buildActivity(StudentAllEvaluate.class, nextStarted()).setup().get();
		assertEquals(View.VISIBLE, readOnly.findViewById(R.id.unevaluate_layout).getVisibility());
		assertEquals(View.GONE, readOnly.findViewById(R.id.evaluate_layout).getVisibility());
		assertEquals("上课认真听讲，积极发言。", text(readOnly.getWindow().getDecorView(), R.id.unevaluate_id));
		// A star with no click listener shows the score can no longer be changed.
		assertFalse(((LinearLayout) readOnly.findViewById(R.id.star_layout)).getChildAt(0).hasOnClickListeners());
	}

	@Test
	public void theClassStateScreenHandsItsThemeToThePupilList() {
		// Both extras are given as Strings.
		Intent state = new Intent(app, ClassStateActivity.class).putExtra("clz_id", "101").putExtra("id", "7");
		Robolectric.buildActivity(ClassStateActivity.class, state).setup();
		// getLongExtra only finds a value stored as a long, so reading 7 here shows the screen
		// converted the String id before passing it on.
		assertEquals(7, nextStarted().getLongExtra("id", 0));
	}
}
