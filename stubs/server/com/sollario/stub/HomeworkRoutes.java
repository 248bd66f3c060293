// Part of the stand-in for the platform's HTTP API: homework follow-up (submissions, grading, detail) and
// the questions parents ask, with the teachers' answers.
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed keys:
 * <ul>
 * <li>"homework_answers" (shared with StationRoutes): {id, homework_id, student_id, user (the parent's mobile
 * who handed it in), content, answer_time (ms), media: [...]}</li>
 * <li>"homework_evaluations" (shared with StationRoutes): {id, answer_id, teacher (mobile), score (1-5),
 * comments, create_date (ms)}</li>
 * <li>"questions": {id, clz_id, student_id, user (the parent's mobile), subject_id, homework_id, name (the
 * question), create_date (ms), media: [...]}</li>
 * <li>"question_answers": {id, question_id, user (mobile), content, play_len, create_date (ms), media: [...]}</li>
 * </ul>
 */
public class HomeworkRoutes {

	static final String ANSWERS = "homework_answers";
	static final String EVALUATIONS = "homework_evaluations";
	static final String QUESTIONS = "questions";
	static final String QUESTION_ANSWERS = "question_answers";

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_info_station/get_teacher_homework_list.json", r -> homeworkList(s, r));
		s.route("GET", "/api/app/tp_info_station/get_teacher_homework_answer_list.json", r -> answerList(s, r));
		s.route("GET", "/api/app/tp_info_station/get_homework_by_id.json", r -> homeworkById(s, r));
		s.route("POST", "/api/app/t/evaluation/homework_evaluation.json", r -> grade(s, r));
		s.route("GET", "/api/app/tp_info_station/get_teacher_question_list.json", r -> questionList(s, r));
		s.route("POST", "/api/app/p/children_event/submit_question_answer.json", r -> answerQuestion(s, r));
	}

	/** The students of the homework's class who handed it in (one answer per student counts). */
	static int submittedCount(StubServer s, JsonObject homework) {
		Set<String> students = new HashSet<String>();
		for (JsonObject a : ClassData.objects(s, ANSWERS)) {
			if (StubServer.str(homework, "id").equals(StubServer.str(a, "homework_id"))) {
				students.add(StubServer.str(a, "student_id"));
			}
		}
		return students.size();
	}

	/** The student's latest answer to the homework, or null. */
	static JsonObject answerOf(StubServer s, String homeworkId, String studentId) {
		JsonObject best = null;
		for (JsonObject a : ClassData.objects(s, ANSWERS)) {
			if (homeworkId.equals(StubServer.str(a, "homework_id")) && studentId.equals(StubServer.str(a, "student_id"))
					&& (best == null || ClassData.num(a, "answer_time") >= ClassData.num(best, "answer_time"))) {
				best = a;
			}
		}
		return best;
	}

	/** The latest evaluation of an answer, or null. */
	static JsonObject evaluationOf(StubServer s, String answerId) {
		JsonObject best = null;
		for (JsonObject v : ClassData.objects(s, EVALUATIONS)) {
			if (answerId.equals(StubServer.str(v, "answer_id"))
					&& (best == null || ClassData.num(v, "create_date") >= ClassData.num(best, "create_date"))) {
				best = v;
			}
		}
		return best;
	}

	/**
	 * TeacherHomeworkBean: the caller's homework (type 1), newest first: {id, name, clz_name, homework_count
	 * (students of the class), submit_homework_count, end_date, homework_by_year/month (published),
	 * snapshot_url (the first photo)}.
	 */
	static Object homeworkList(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject h : ClassData.objects(s, PublishRoutes.HOMEWORKS)) {
			if (StubServer.str(me, "mobile").equals(StubServer.str(h, "teacher")) && (!h.has("type") || h.get("type").getAsInt() == 1)) {
				mine.add(h);
			}
		}
		mine.sort(ClassData.newestFirst("publish_time"));
		JsonArray records = new JsonArray();
		for (JsonObject h : mine) {
			String clzId = StubServer.str(h, "clz_id");
			long published = ClassData.num(h, "publish_time");
			JsonObject photo = ClassData.firstOfType(h, 3);
			JsonObject o = new JsonObject();
			o.addProperty("id", StubServer.str(h, "id"));
			o.addProperty("name", PublishRoutes.name(s, h, 1));
			o.addProperty("clz_name", ClassData.className(s, clzId));
			o.addProperty("homework_count", ClassData.studentsOf(s, clzId).size());
			o.addProperty("submit_homework_count", submittedCount(s, h));
			o.addProperty("end_date", ClassData.num(h, "finish_time"));
			o.addProperty("homework_by_year", ClassData.field(published, Calendar.YEAR));
			o.addProperty("homework_by_month", ClassData.field(published, Calendar.MONTH));
			o.addProperty("snapshot_url", photo == null ? null : ClassData.url(s, StubServer.str(photo, "media_url")));
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * HomeworkAnswerStatusBean: one row per student of the homework's class: {stu_id, user_name, login_name (the
	 * parent's account, for reminders), avatar_url, is_answer Y/N, has_rzb (Y when the student has a parent
	 * account to remind), homework_answer_id, create_date, media_list (with the answer's text),
	 * teacher_has_evaluation Y/N, teacher_evaluation_score, teacher_evaluation_comments}.
	 */
	static Object answerList(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject h = s.find(PublishRoutes.HOMEWORKS, "id", r.param("homework_id"));
		if (h == null) {
			return StubServer.reply(1, "作业不存在", null);
		}
		String clzId = StubServer.str(h, "clz_id");
		if (!ClassData.teaches(me, ClassData.classById(s, clzId))) {
			return StubServer.reply(2, "没有权限查看该作业", null);
		}
		JsonArray records = new JsonArray();
		for (JsonObject st : ClassData.studentsOf(s, clzId)) {
			JsonObject parent = ClassData.parentOf(s, st);
			JsonObject a = answerOf(s, StubServer.str(h, "id"), StubServer.str(st, "id"));
			JsonObject v = a == null ? null : evaluationOf(s, StubServer.str(a, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("stu_id", st.get("id").getAsInt());
			o.addProperty("user_name", StubServer.str(st, "name"));
			o.addProperty("login_name", parent == null ? null : ClassData.jidName(parent));
			o.addProperty("avatar_url", (String) null);
			o.addProperty("has_rzb", parent == null ? "N" : "Y");
			o.addProperty("is_answer", a == null ? "N" : "Y");
			o.addProperty("teacher_has_evaluation", v == null ? "N" : "Y");
			if (a != null) {
				o.addProperty("homework_answer_id", a.get("id").getAsInt());
				o.addProperty("create_date", ClassData.num(a, "answer_time"));
				o.add("media_list", ClassData.mediaBeans(s, a, StubServer.str(a, "content")));
			} else {
				o.add("media_list", new JsonArray());
			}
			if (v != null) {
				o.addProperty("teacher_evaluation_score", v.get("score").getAsInt());
				o.addProperty("teacher_evaluation_comments", StubServer.str(v, "comments"));
			}
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * JobOrTipItemDetailBean: a homework or notice as HomeworkBean plus content, full_name and login_name and
	 * mobile_no of the teacher, type, subject_name, and media_list.
	 */
	static Object homeworkById(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject h = s.find(PublishRoutes.HOMEWORKS, "id", r.param("id"));
		if (h == null) {
			return StubServer.reply(1, "作业不存在", null);
		}
		if (me == null || !(ClassData.inClass(s, me, ClassData.classById(s, StubServer.str(h, "clz_id")))
				|| StubServer.str(me, "mobile").equals(StubServer.str(h, "teacher")))) {
			return StubServer.reply(2, "没有权限查看该作业", null);
		}
		int type = h.has("type") ? h.get("type").getAsInt() : 1;
		JsonObject teacher = ClassData.userByMobile(s, StubServer.str(h, "teacher"));
		JsonObject o = PublishRoutes.homeworkBean(s, h, type);
		o.addProperty("content", ClassData.blank(StubServer.str(h, "content")) ? null : StubServer.str(h, "content"));
		o.addProperty("full_name", StubServer.str(teacher, "name"));
		o.addProperty("login_name", teacher == null ? null : ClassData.jidName(teacher));
		o.addProperty("mobile_no", StubServer.str(teacher, "mobile"));
		o.addProperty("type", String.valueOf(type));
		o.addProperty("subject_name", ClassData.subjectName(s, StubServer.str(h, "subject_id")));
		o.add("media_list", ClassData.mediaBeans(s, h, null));
		return StubServer.reply(0, "成功", o);
	}

	/**
	 * Grades an answer to the caller's own homework: homework_answer_id, score 1-5, comments.
	 * A second grading replaces the first. ResponeBase.
	 */
	static Object grade(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "只有老师可以批阅作业", null);
		}
		JsonObject a = s.find(ANSWERS, "id", r.param("homework_answer_id"));
		JsonObject h = a == null ? null : s.find(PublishRoutes.HOMEWORKS, "id", StubServer.str(a, "homework_id"));
		if (h == null) {
			return StubServer.reply(2, "作业答案不存在", null);
		}
		if (!StubServer.str(me, "mobile").equals(StubServer.str(h, "teacher"))) {
			return StubServer.reply(3, "只能批阅自己布置的作业", null);
		}
		long score = r.longParam("score", 0);
		if (score < 1 || score > 5) {
			return StubServer.reply(4, "请打分", null);
		}
		String comments = r.param("comments", "").trim();
		JsonObject v = evaluationOf(s, StubServer.str(a, "id"));
		if (v == null) {
			v = new JsonObject();
			v.addProperty("id", s.nextId(EVALUATIONS));
			v.addProperty("answer_id", a.get("id").getAsLong());
			s.list(EVALUATIONS).add(v);
		}
		v.addProperty("teacher", StubServer.str(me, "mobile"));
		v.addProperty("score", score);
		v.addProperty("comments", comments);
		v.addProperty("create_date", System.currentTimeMillis());
		return StubServer.reply(0, "批阅成功", null);
	}

	/**
	 * TroubleAnswerBean: the questions asked in the caller's classes, newest first, 10 a page (page from 1),
	 * with page, page_size, page_count and total beside data.records.
	 */
	static Object questionList(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		Set<String> classes = new HashSet<String>();
		for (JsonObject c : ClassData.classesOf(s, me)) {
			classes.add(StubServer.str(c, "id"));
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject q : ClassData.objects(s, QUESTIONS)) {
			if (classes.contains(StubServer.str(q, "clz_id"))) {
				all.add(q);
			}
		}
		all.sort(ClassData.newestFirst("create_date"));
		int page = (int) Math.max(r.longParam("page", 1), 1);
		int size = 10;
		JsonArray records = new JsonArray();
		for (JsonObject q : ClassData.page(all, page, size)) {
			records.add(questionRow(s, q));
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		JsonObject reply = StubServer.reply(0, "成功", data);
		reply.addProperty("page", page);
		reply.addProperty("page_size", size);
		reply.addProperty("page_count", (all.size() + size - 1) / size);
		reply.addProperty("total", all.size());
		return reply;
	}

	private static JsonObject questionRow(StubServer s, JsonObject q) {
		JsonObject asker = ClassData.userByMobile(s, StubServer.str(q, "user"));
		JsonObject student = s.find("students", "id", StubServer.str(q, "student_id"));
		JsonObject hw = s.find(PublishRoutes.HOMEWORKS, "id", StubServer.str(q, "homework_id"));
		JsonObject first = ClassData.media(q).size() > 0 ? ClassData.media(q).get(0).getAsJsonObject() : null;
		int fileType = first == null ? 4 : first.get("file_type_dsid").getAsInt();
		String url = first == null ? null : ClassData.url(s, StubServer.str(first, "media_url"));
		JsonObject o = new JsonObject();
		o.addProperty("id", q.get("id").getAsLong());
		o.addProperty("name", StubServer.str(q, "name"));
		o.addProperty("login_name", asker == null ? null : ClassData.jidName(asker));
		o.addProperty("avatar", (String) null);
		o.addProperty("file_type", fileType);
		o.addProperty("question_url", url);
		o.addProperty("question_snapshot_url", fileType == 3 ? url : null);
		o.addProperty("create_date", ClassData.num(q, "create_date"));
		o.addProperty("clz_Name", ClassData.className(s, StubServer.str(q, "clz_id")));
		o.addProperty("subject_name", ClassData.subjectName(s, StubServer.str(q, "subject_id")));
		o.addProperty("full_name", student == null ? ClassData.shownName(s, asker) : StubServer.str(student, "name"));
		if (hw != null) {
			o.addProperty("homework_id", hw.get("id").getAsInt());
			o.addProperty("homework_name", PublishRoutes.name(s, hw, 1));
			o.addProperty("homework_end_date", ClassData.num(hw, "finish_time"));
		}
		List<JsonObject> answers = new ArrayList<JsonObject>();
		for (JsonObject a : ClassData.objects(s, QUESTION_ANSWERS)) {
			if (StubServer.str(q, "id").equals(StubServer.str(a, "question_id"))) {
				answers.add(a);
			}
		}
		answers.sort((x, y) -> Long.compare(ClassData.num(x, "create_date"), ClassData.num(y, "create_date")));
		JsonArray list = new JsonArray();
		for (JsonObject a : answers) {
			JsonObject who = ClassData.userByMobile(s, StubServer.str(a, "user"));
			JsonObject d = new JsonObject();
			d.addProperty("answer_user_avatar_url", (String) null);
			d.addProperty("answer_user_name", ClassData.shownName(s, who));
			d.addProperty("gender_type", StubServer.str(who, "gender"));
			d.addProperty("answer_date", ClassData.num(a, "create_date"));
			d.addProperty("answer_user_type", who == null ? 0 : who.get("role").getAsInt());
			d.addProperty("login_name", who == null ? null : ClassData.jidName(who));
			d.add("answer_media_list", ClassData.mediaBeans(s, a, StubServer.str(a, "content")));
			list.add(d);
		}
		o.add("answers_list", list);
		return o;
	}

	/**
	 * An answer to a question of one of the caller's classes: question_id, content and/or answer_file_id (an
	 * upload), play_len, answer_name. ResponeBase.
	 */
	static Object answerQuestion(StubServer s, Request r) throws Exception {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		JsonObject q = s.find(QUESTIONS, "id", r.param("question_id"));
		if (q == null) {
			return StubServer.reply(2, "问题不存在", null);
		}
		if (!ClassData.inClass(s, me, ClassData.classById(s, StubServer.str(q, "clz_id")))) {
			return StubServer.reply(3, "没有权限回答该问题", null);
		}
		long playLen = Math.max(r.longParam("play_len", 0), 0);
		JsonArray media = ClassData.mediaOfUpload(s, r.param("answer_file_id"), playLen);
		if (media == null) {
			return StubServer.reply(5, "附件不存在，请重新上传", null);
		}
		String content = r.param("content", "").trim();
		if (content.isEmpty() && media.size() == 0) {
			return StubServer.reply(4, "回答内容不能为空", null);
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", s.nextId(QUESTION_ANSWERS));
		a.addProperty("question_id", q.get("id").getAsLong());
		a.addProperty("user", StubServer.str(me, "mobile"));
		a.addProperty("content", content);
		a.addProperty("play_len", playLen);
		a.addProperty("create_date", System.currentTimeMillis());
		a.add("media", media);
		s.list(QUESTION_ANSWERS).add(a);
		return StubServer.reply(0, "回答成功", null);
	}
}
