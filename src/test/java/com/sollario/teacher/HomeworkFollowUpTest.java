/*
 * Checks how a teacher follows up on published homework: the homework lists, who has and has not
 * handed work in, the homework detail, reminders to parents and grading an answer. All of it runs
 * under Robolectric against a seeded HTTP server and a chat server started once for the class.
 * Most tests go through openFirstHomework, which opens the homework list, taps the first homework
 * and builds the state screen from the intent that tap started. Tests then read widget text or tap
 * views and check the screen, the server's recorded requests or stored rows, or the messages a
 * second XMPP connection receives. addPupilWithoutAnswer changes the server's seeded student list,
 * so it must run before a screen loads for the extra pupil to be counted.
 */
package com.sollario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollario.stub.AppHost;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.service.XXService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The teacher follows a published homework: who handed it in, its detail, reminders and grading. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkFollowUpTest extends TestSupport {

	/**
	 * The chat server must be running before any test in the class, because the reminder test
	 * sends its messages over it.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		startProsody();
	}

	/** A second pupil in 三年级一班, whose parent is 刘爸爸: he has not handed homework 1 in. */
	private void addPupilWithoutAnswer() {
		// The row has the same shape as the seeded students: an id, a name, the class id 101 and a
		// parents array holding parent id 4.
		JsonObject pupil = new JsonObject();
		pupil.addProperty("id", 1003);
		pupil.addProperty("name", "王小刚");
		pupil.addProperty("clz_id", 101);
		JsonArray parents = new JsonArray();
		parents.add(4);
		pupil.add("parents", parents);
		server.list("students").add(pupil);
	}

	/** Opens the homework list as the plug-ins row does and taps the first homework of the first month. */
	private ActivityController<HomeworkCommitStateActivtiy> openFirstHomework(String teacher) {
		// The static user id is set before the list activity is built, because setup is when the
		// screen starts loading.
		RestClient.sUserId = teacher;
		HomeworkStateActivtiy list = Robolectric.buildActivity(HomeworkStateActivtiy.class).setup().get();
		ExpandableListView months = list.findViewById(R.id.homework_or_question_list_view);
		// The adapter fills in asynchronously, so expanding or indexing group 0 before a group
		// exists would fail.
		waitUntil(() -> months.getExpandableListAdapter().getGroupCount() > 0);
		months.expandGroup(0);
		// This converts the packed position of group 0, child 0 into a flat list position; with
		// group 0 expanded, that is 1, because the group header takes position 0.
		int first = months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// The row view is built from the adapter rather than read from the list's laid-out
		// children, and performItemClick is given that view together with the flat position.
		View row = months.getExpandableListAdapter().getChildView(0, 0, false, null, months);
		months.performItemClick(row, first, 0);
		// nextStarted returns the intent the tap started, so the state screen is built with
		// whatever extras the list put on it for that homework.
		ActivityController<HomeworkCommitStateActivtiy> state =
				Robolectric.buildActivity(HomeworkCommitStateActivtiy.class, nextStarted()).setup();
		// The progress view goes away once the pupils have loaded, so callers can read the list as
		// soon as this method returns.
		waitUntil(() -> state.get().findViewById(R.id.progress_id).getVisibility() == View.GONE);
		return state;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * This overload searches the whole decor view, so an id anywhere in the window is found.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void homeworkTrackingListsTheHomeworkByMonth() {
		RestClient.sUserId = "13800000001";
		// The screen is opened with the type extra set to 1, and the test expects its first group
		// to be a month label.
		Intent tracking = new Intent(app, TroubleshootingActivity.class).putExtra("type", 1);
		TroubleshootingActivity list = Robolectric.buildActivity(TroubleshootingActivity.class, tracking).setup().get();
		ExpandableListView months = list.findViewById(R.id.expandable_homework_list);
		waitUntil(() -> months.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("2015年3月", months.getExpandableListAdapter().getGroup(0));
	}

	@Test
	public void publishedHomeworkShowsSubmittedAndUnsubmittedPupils() {
		// The pupil is added before the list loads, so the counts below include him.
		addPupilWithoutAnswer();
		RestClient.sUserId = "13800000001";
		HomeworkStateActivtiy list = Robolectric.buildActivity(HomeworkStateActivtiy.class).setup().get();
		ExpandableListView months = list.findViewById(R.id.homework_or_question_list_view);
		waitUntil(() -> months.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("2015年3月", months.getExpandableListAdapter().getGroup(0));
		View row = months.getExpandableListAdapter().getChildView(0, 0, false, null, months);
		// The label shows handed-in answers over pupils in the class: one answer out of two pupils
		// once the extra pupil has been added.
		assertEquals("1/2", text(row, R.id.plugin_answers_number));

		ActivityController<HomeworkCommitStateActivtiy> controller = openFirstHomework("13800000001");
		HomeworkCommitStateActivtiy state = controller.get();
		assertEquals("已提交(1)", text(state, R.id.committed_tv));
		assertEquals("未提交(1)", text(state, R.id.uncommitted_tv));
		ListView pupils = state.findViewById(R.id.do_home_work_person_gridview);
		View answer = pupils.getAdapter().getView(0, null, pupils);
		assertEquals("张小明", text(answer, R.id.person_name));
		assertEquals("练习题已完成，第5题不太会。", text(answer, R.id.work_answer_text));
		assertEquals("完成得不错，第5题明天课上讲。", text(answer, R.id.content_id));

		// Tapping the unsubmitted tab swaps the adapter's content, so row 0 is now the pupil with
		// no answer, and the batch reminder button becomes visible.
		state.findViewById(R.id.layout_uncommitted).performClick();
		View missing = pupils.getAdapter().getView(0, null, pupils);
		assertEquals("王小刚", text(missing, R.id.person_name));
		assertEquals(View.VISIBLE, state.findViewById(R.id.layout_batch_mind_btn).getVisibility());

		controller.pause().resume(); // back on the screen, the selected tab's pupils are listed again
		// Resuming starts a reload, so the test waits for the progress view again before reading
		// row 0.
		waitUntil(() -> state.findViewById(R.id.progress_id).getVisibility() == View.GONE);
		assertEquals("王小刚", text(pupils.getAdapter().getView(0, null, pupils), R.id.person_name));
	}

	@Test
	public void homeworkDetailOpensFromItsState() {
		HomeworkCommitStateActivtiy state = openFirstHomework("13800000001").get();
		state.findViewById(R.id.layout_work_info_detail).performClick();
		HomeworkDetailInfoActivity detail =
				Robolectric.buildActivity(HomeworkDetailInfoActivity.class, nextStarted()).setup().get();
		// The creator field fills in only after the detail response has arrived, so it is used as
		// the signal that loading is done.
		waitUntil(() -> "王老师".equals(text(detail, R.id.create_by_tv)));
		assertEquals("完成数学课本第12页练习题1-5题", text(detail, R.id.work_answer_text));
		assertEquals("布置对象：三年级一班", text(detail, R.id.home_work_obj));
		// The server records each request as the method and path, which shows the detail was
		// fetched by id.
		assertTrue(server.requests.contains("GET /api/app/tp_info_station/get_homework_by_id.json"));
	}

	@Test
	public void reminderArrivesAtTheParentsAccount() throws Exception {
		addPupilWithoutAnswer();
		// The app's own XMPP service signs in as the teacher; the reminders go out from this
		// session.
		XXService service = AppHost.service(XXService.class);
		service.Login("13800000001", "123456");
		waitUntil(service::isAuthenticated);
		// A second connection signs in as the parent account; its listener collects the reminders.
		XMPPConnection parent = client("13900000002", "test");
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		parent.addPacketListener(p -> {
			// Messages without a body are skipped, so the queue holds only chat messages that
			// carry text.
			if (((Message) p).getBody() != null) {
				received.add((Message) p);
			}
		}, new PacketTypeFilter(Message.class));

		HomeworkCommitStateActivtiy state = openFirstHomework("13800000001").get();
		// The expected reminder embeds the homework title, so the title is read from the screen
		// rather than hard-coded.
		String homework = text(state, R.id.text_title);
		state.findViewById(R.id.layout_uncommitted).performClick();
		ListView pupils = state.findViewById(R.id.do_home_work_person_gridview);
		pupils.getAdapter().getView(0, null, pupils).findViewById(R.id.mind_btn).performClick();
		// poll waits up to 10 seconds and returns null on timeout, in which case the next line
		// fails with a NullPointerException.
		Message one = received.poll(10, TimeUnit.SECONDS);
		assertEquals("<HOMEWORK>_王小刚请提交" + homework + "的作业", one.getBody());
		// Only the start of the sender address is compared, because the resource part that follows
		// can differ.
		assertTrue(one.getFrom().startsWith("13800000001@im.example"));
		waitUntil(() -> app.getString(R.string.mind_success).equals(ShadowToast.getTextOfLatestToast()));

		// With one pupil unsubmitted, the batch button is expected to deliver one more message
		// with the same body.
		state.findViewById(R.id.layout_batch_mind_btn).performClick();
		assertEquals("<HOMEWORK>_王小刚请提交" + homework + "的作业", received.poll(10, TimeUnit.SECONDS).getBody());
		parent.disconnect();
		// Disconnecting both sides means later tests do not inherit a live session.
		service.logout();
	}

	@Test
	public void gradingStoresTheScoreAndTheAnswerShowsGraded() {
		// Signed in as the second teacher; the first row of that teacher's first homework is the
		// answer with id 2 that the evaluation is looked up by below.
		ActivityController<HomeworkCommitStateActivtiy> state = openFirstHomework("13800000002");
		ListView pupils = state.get().findViewById(R.id.do_home_work_person_gridview);
		pupils.getAdapter().getView(0, null, pupils).findViewById(R.id.appraise_btn).performClick();
		WorkAppraiseActivity appraise =
				Robolectric.buildActivity(WorkAppraiseActivity.class, nextStarted()).setup().get();

		// Releasing before any star is tapped must be refused on the device, with a toast and no
		// evaluation request sent.
		appraise.findViewById(R.id.btn_release).performClick();
		assertEquals("请打分...", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.contains("POST /api/app/t/evaluation/homework_evaluation.json"));

		((LinearLayout) appraise.findViewById(R.id.star_layout)).getChildAt(3).performClick();
		((EditText) appraise.findViewById(R.id.content_id)).setText("背得很熟");
		// Star children are counted from index 0, so tapping child 3 gives a score of 4.
		appraise.findViewById(R.id.btn_release).performClick();
		// The grading screen finishes only after the save, so waiting for isFinishing comes before
		// the stored row is read.
		waitUntil(appraise::isFinishing);
		JsonObject stored = server.find("homework_evaluations", "answer_id", 2);
		assertEquals(4, stored.get("score").getAsInt());
		assertEquals("背得很熟", stored.get("comments").getAsString());

		// Pausing and resuming the state screen reloads its pupils, which now include the grade.
		state.pause().resume();
		waitUntil(() -> state.get().findViewById(R.id.progress_id).getVisibility() == View.GONE);
		// The first row view is passed back in as convertView, so the adapter's reuse path has to
		// redraw the graded answer correctly.
		View answer = pupils.getAdapter().getView(0, pupils.getAdapter().getView(0, null, pupils), pupils);
		assertEquals("背得很熟", text(answer, R.id.content_id));
		LinearLayout stars = answer.findViewById(R.id.star_layout);
		assertEquals(5, stars.getChildCount());
		ImageView fourth = stars.getChildAt(3).findViewById(R.id.star_img);
		// The fourth star's image resource shows that the stored score of 4 is drawn as four
		// selected stars.
		assertEquals(R.drawable.star_img_select, shadowOf(fourth.getDrawable()).getCreatedFromResId());
		// Once an answer is graded it has no click listener on its grade button, so it cannot be
		// graded a second time.
		assertFalse(answer.findViewById(R.id.appraise_btn).hasOnClickListeners());
	}
}
