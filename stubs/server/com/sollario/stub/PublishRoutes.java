// Part of the stand-in for the platform's HTTP API: publishing (homework, notices, class-circle posts) and
// the list of what a teacher published.
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed keys:
 * <ul>
 * <li>"homeworks" (shared with StationRoutes): {id, clz_id, subject_id, teacher (mobile), type (1 homework,
 * 2 notice), name, content, finish_time (ms), publish_time (ms), play_len (ms), media: [{media_id, media_url,
 * file_type_dsid}]}</li>
 * <li>"subjects": {sep_id, code, name}; "teacher_subjects": {user_id, subject_ids}</li>
 * <li>"clz_circles" (class-circle posts, written here for type_dsid 3; see CircleRoutes)</li>
 * <li>"evaluation_themes" (read for the published list; see EvaluationRoutes)</li>
 * </ul>
 */
public class PublishRoutes {

	static final String HOMEWORKS = "homeworks";

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/t_published_station/get_subject_and_clz.json", r -> subjectsAndClasses(s, r));
		s.route("GET", "/api/app/t_published_station/get_teacher_clz_list.json", r -> teacherClasses(s, r));
		s.route("POST", "/api/app/t_published_station/published_homework.json", r -> publishHomework(s, r));
		s.route("POST", "/api/app/t_published_station/published_systeminfo.json", r -> publishSystemInfo(s, r));
		s.route("GET", "/api/app/t_published_station/get_published_list.json", r -> publishedList(s, r));
		s.route("GET", "/api/app/t_published_station/get_systeminfo_by_id.json", r -> noticeDetail(s, r));
		s.route("GET", "/api/app/common/get_url_by_file_id.json", r -> urlByFileId(s, r));
	}

	/** {subject_list: the caller's subjects [sep_id, code, name], clz_list: his classes [SchoolClassBean]}. */
	static Object subjectsAndClasses(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "用户未登录", null);
		}
		JsonArray subjects = new JsonArray();
		JsonObject mine = s.find("teacher_subjects", "user_id", StubServer.str(me, "id"));
		if (mine != null) {
			for (JsonElement id : mine.getAsJsonArray("subject_ids")) {
				JsonObject sub = ClassData.subject(s, id.getAsString());
				if (sub != null) {
					subjects.add(sub.deepCopy());
				}
			}
		}
		JsonArray classes = new JsonArray();
		for (JsonObject c : ClassData.classesOf(s, me)) {
			classes.add(ClassData.classRow(s, c));
		}
		JsonObject data = new JsonObject();
		data.add("subject_list", subjects);
		data.add("clz_list", classes);
		return StubServer.reply(0, "成功", data);
	}

	/** ClassesBean: {data: {records: the caller's classes}}. */
	static Object teacherClasses(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		JsonArray records = new JsonArray();
		for (JsonObject c : ClassData.classesOf(s, me)) {
			records.add(ClassData.classRow(s, c));
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * A homework for one of the caller's classes: subject_id, clz_id, end_date (yyyy-MM-dd, not before today),
	 * content and/or file_id (an upload, whose photos or voice become the media), play_len, name (the subject
	 * name + "作业" when absent). MessageBase {code, message}.
	 */
	static Object publishHomework(StubServer s, Request r) throws Exception {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "只有老师可以布置作业", null);
		}
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if (!ClassData.teaches(me, clz)) {
			return StubServer.reply(2, "请选择任教的班级", null);
		}
		JsonObject subject = ClassData.subject(s, r.param("subject_id"));
		if (subject == null) {
			return StubServer.reply(3, "请选择科目", null);
		}
		long finish = ClassData.endOfDay(r.param("end_date"));
		if (finish < 0) {
			return StubServer.reply(4, "请设置完成时间", null);
		}
		if (finish < ClassData.startOfToday()) {
			return StubServer.reply(4, "完成时间不能早于今天", null);
		}
		long playLen = Math.max(r.longParam("play_len", 0), 0);
		JsonArray media = ClassData.mediaOfUpload(s, r.param("file_id"), playLen);
		if (media == null) {
			return StubServer.reply(5, "附件不存在，请重新上传", null);
		}
		String content = r.param("content", "").trim();
		if (content.isEmpty() && media.size() == 0) {
			return StubServer.reply(6, "作业内容不能为空", null);
		}
		String name = r.param("name");
		JsonObject h = new JsonObject();
		long id = s.nextId(HOMEWORKS);
		h.addProperty("id", id);
		h.addProperty("clz_id", clz.get("id").getAsLong());
		h.addProperty("subject_id", subject.get("sep_id").getAsLong());
		h.addProperty("teacher", StubServer.str(me, "mobile"));
		h.addProperty("type", 1);
		h.addProperty("name", ClassData.blank(name) ? StubServer.str(subject, "name") + "作业" : name.trim());
		h.addProperty("content", content);
		h.addProperty("finish_time", finish);
		h.addProperty("publish_time", System.currentTimeMillis());
		h.addProperty("play_len", playLen);
		h.add("media", media);
		s.list(HOMEWORKS).add(h);
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		return StubServer.reply(0, "作业发布成功", data);
	}

	/**
	 * type_dsid 2: a notice to one of the caller's classes (a "homeworks" record of type 2); type_dsid 3: a
	 * post in the class circle ("clz_circles"). name, content, file_id, clz_id. MessageBase.
	 */
	static Object publishSystemInfo(StubServer s, Request r) throws Exception {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		String type = r.param("type_dsid", "").trim();
		if (!"2".equals(type) && !"3".equals(type)) {
			return StubServer.reply(7, "不支持的发布类型", null);
		}
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if ("2".equals(type) ? !ClassData.teaches(me, clz) : !ClassData.inClass(s, me, clz)) {
			return StubServer.reply(2, "请选择班级", null);
		}
		JsonArray media = ClassData.mediaOfUpload(s, r.param("file_id"), Math.max(r.longParam("play_len", 0), 0));
		if (media == null) {
			return StubServer.reply(5, "附件不存在，请重新上传", null);
		}
		String content = r.param("content", "").trim();
		if (content.isEmpty() && media.size() == 0) {
			return StubServer.reply(6, "发布内容不能为空", null);
		}
		long now = System.currentTimeMillis();
		String name = r.param("name");
		JsonObject data = new JsonObject();
		if ("2".equals(type)) {
			JsonObject h = new JsonObject();
			long id = s.nextId(HOMEWORKS);
			h.addProperty("id", id);
			h.addProperty("clz_id", clz.get("id").getAsLong());
			h.addProperty("teacher", StubServer.str(me, "mobile"));
			h.addProperty("type", 2);
			h.addProperty("name", ClassData.blank(name) ? title(content, "通知") : name.trim());
			h.addProperty("content", content);
			h.addProperty("publish_time", now);
			h.add("media", media);
			s.list(HOMEWORKS).add(h);
			data.addProperty("id", id);
			return StubServer.reply(0, "通知发布成功", data);
		}
		JsonObject post = new JsonObject();
		long id = s.nextId(CircleRoutes.POSTS);
		post.addProperty("id", id);
		post.addProperty("media_id", id);
		post.addProperty("clz_id", clz.get("id").getAsLong());
		post.addProperty("user", StubServer.str(me, "mobile"));
		post.addProperty("content", content);
		post.addProperty("create_date", now);
		post.add("media", media);
		s.list(CircleRoutes.POSTS).add(post);
		data.addProperty("id", id);
		return StubServer.reply(0, "发表成功", data);
	}

	/** The first line of a text, at most 12 characters, or the fallback when it is empty. */
	static String title(String content, String fallback) {
		String t = content == null ? "" : content.trim().split("\n")[0].trim();
		if (t.isEmpty()) {
			return fallback;
		}
		return t.length() > 12 ? t.substring(0, 12) + "…" : t;
	}

	/**
	 * JobsDetailBean: what the caller published in the period date_type (1 today, 2 this week, 3 this month,
	 * anything else all of it): the counts of homework, notices and evaluations, and, by search_type (0 all,
	 * 1 homework, 2 notices, 3 evaluations), the items newest first as HomeworkBean (deploy_type 1/2/3).
	 */
	static Object publishedList(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		long since = periodStart(r.param("date_type", "4").trim());
		int search = (int) r.longParam("search_type", 0);
		List<JsonObject> items = new ArrayList<JsonObject>();
		int[] counts = new int[4];
		for (JsonObject h : ClassData.objects(s, HOMEWORKS)) {
			int type = h.has("type") ? h.get("type").getAsInt() : 1;
			if (!StubServer.str(me, "mobile").equals(StubServer.str(h, "teacher")) || (type != 1 && type != 2)
					|| ClassData.num(h, "publish_time") < since) {
				continue;
			}
			counts[type]++;
			if (search == 0 || search == type) {
				items.add(homeworkBean(s, h, type));
			}
		}
		for (JsonObject t : ClassData.objects(s, EvaluationRoutes.THEMES)) {
			if (!StubServer.str(me, "mobile").equals(StubServer.str(t, "teacher")) || ClassData.num(t, "create_date") < since) {
				continue;
			}
			counts[3]++;
			if (search == 0 || search == 3) {
				JsonObject o = new JsonObject();
				o.addProperty("id", t.get("id").getAsInt());
				o.addProperty("name", StubServer.str(t, "theme"));
				o.addProperty("deploy_type", 3);
				o.addProperty("clz_id", StubServer.str(t, "clz_id"));
				o.addProperty("send_to_clz", ClassData.className(s, StubServer.str(t, "clz_id")));
				JsonObject grade = ClassData.gradeOf(s, StubServer.str(t, "clz_id"));
				o.addProperty("grade_id", grade == null ? 0 : grade.get("id").getAsInt());
				o.addProperty("create_by", me.get("id").getAsInt());
				o.addProperty("create_date", ClassData.num(t, "create_date"));
				o.addProperty("submit_homework_count", EvaluationRoutes.evaluatedCount(s, t));
				o.addProperty("homework_by_year", ClassData.field(ClassData.num(t, "create_date"), Calendar.YEAR));
				o.addProperty("homework_by_month", ClassData.field(ClassData.num(t, "create_date"), Calendar.MONTH));
				items.add(o);
			}
		}
		items.sort(ClassData.newestFirst("create_date"));
		JsonArray list = new JsonArray();
		for (JsonObject o : items) {
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("homework_cnt", counts[1]);
		data.addProperty("notice_cnt", counts[2]);
		data.addProperty("evaluation_cnt", counts[3]);
		data.add("homework_list", list);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * A homework or notice as the app's HomeworkBean, without media_list (the app passes the bean in an Intent,
	 * and its media class is not Serializable).
	 */
	static JsonObject homeworkBean(StubServer s, JsonObject h, int type) {
		JsonObject teacher = ClassData.userByMobile(s, StubServer.str(h, "teacher"));
		String clzId = StubServer.str(h, "clz_id");
		JsonObject grade = ClassData.gradeOf(s, clzId);
		long published = ClassData.num(h, "publish_time");
		JsonObject o = new JsonObject();
		o.addProperty("id", h.get("id").getAsInt());
		o.addProperty("name", name(s, h, type));
		o.addProperty("deploy_type", type);
		o.addProperty("clz_id", clzId);
		o.addProperty("send_to_clz", ClassData.className(s, clzId));
		o.addProperty("grade_id", grade == null ? 0 : grade.get("id").getAsInt());
		o.addProperty("create_by", teacher == null ? 0 : teacher.get("id").getAsInt());
		o.addProperty("create_date", published);
		o.addProperty("end_date", ClassData.num(h, "finish_time"));
		o.addProperty("submit_homework_count", HomeworkRoutes.submittedCount(s, h));
		o.addProperty("homework_by_year", ClassData.field(published, Calendar.YEAR));
		o.addProperty("homework_by_month", ClassData.field(published, Calendar.MONTH));
		return o;
	}

	/** A record's name; without one, a homework is named after its subject and a notice after its first line. */
	static String name(StubServer s, JsonObject h, int type) {
		String name = StubServer.str(h, "name");
		if (!ClassData.blank(name)) {
			return name;
		}
		String subject = ClassData.subjectName(s, StubServer.str(h, "subject_id"));
		return type == 1 && subject != null ? subject + "作业" : title(StubServer.str(h, "content"), type == 2 ? "通知" : "作业");
	}

	/** Local midnight starting the period: "1" today, "2" this week (from Monday), "3" this month; else 0. */
	static long periodStart(String dateType) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ClassData.startOfToday());
		switch (dateType) {
		case "1":
			return c.getTimeInMillis();
		case "2":
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			return c.getTimeInMillis();
		case "3":
			c.set(Calendar.DAY_OF_MONTH, 1);
			return c.getTimeInMillis();
		default:
			return 0;
		}
	}

	/** TipDetailBean: a notice {id, name, create_date, content (HTML), create_by, media_list}. */
	static Object noticeDetail(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject h = s.find(HOMEWORKS, "id", r.param("id"));
		if (h == null) {
			return StubServer.reply(1, "通知不存在", null);
		}
		JsonObject clz = ClassData.classById(s, StubServer.str(h, "clz_id"));
		if (me == null || !(ClassData.inClass(s, me, clz) || StubServer.str(me, "mobile").equals(StubServer.str(h, "teacher")))) {
			return StubServer.reply(2, "没有权限查看该通知", null);
		}
		JsonObject teacher = ClassData.userByMobile(s, StubServer.str(h, "teacher"));
		JsonObject o = new JsonObject();
		o.addProperty("id", StubServer.str(h, "id"));
		o.addProperty("name", StubServer.str(h, "name"));
		o.addProperty("create_date", ClassData.num(h, "publish_time"));
		o.addProperty("content", ClassData.html(StubServer.str(h, "content")));
		o.addProperty("create_by", teacher == null ? 0 : teacher.get("id").getAsInt());
		o.add("media_list", ClassData.mediaBeans(s, h, null));
		return StubServer.reply(0, "成功", o);
	}

	/** UploadResult / UploadFile: {code, data: {file_id, upload_url, save_path}} of an uploaded file. */
	static Object urlByFileId(StubServer s, Request r) {
		JsonObject up = ClassData.blank(r.param("file_id")) ? null : s.find("uploads", "id", r.param("file_id").trim());
		if (up == null) {
			return StubServer.reply(1, "文件不存在", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("file_id", StubServer.str(up, "id"));
		data.addProperty("upload_url", s.fileUrl(StubServer.str(up, "save_path")));
		data.addProperty("save_path", StubServer.str(up, "save_path"));
		return StubServer.reply(0, "成功", data);
	}

	/** The ids of a comma-separated list, without blanks and repeats. */
	static Set<String> ids(String text) {
		Set<String> out = new LinkedHashSet<String>();
		if (text != null) {
			for (String p : text.split(",")) {
				if (!p.trim().isEmpty()) {
					out.add(p.trim());
				}
			}
		}
		return out;
	}
}
