// Part of the stand-in for the platform's HTTP API: term evaluations (a theme per class, then one score and
// comment per student).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Seed keys:
 * <ul>
 * <li>"evaluation_themes": {id, clz_id, teacher (mobile), theme, create_date (ms)}</li>
 * <li>"student_evaluations": {id, theme_id, student_id, teacher (mobile), score (1-5), comments, create_date}</li>
 * <li>"evaluation_phrases": {type, typeName, contents: [text]} — the phrases offered while writing one</li>
 * </ul>
 */
public class EvaluationRoutes {

	static final String THEMES = "evaluation_themes";
	static final String STUDENT_EVALUATIONS = "student_evaluations";
	static final String PHRASES = "evaluation_phrases";

	public static void register(final StubServer s) {
		s.route("POST", "/api/app/t/evaluation/update_learning_evaluation_theme.json", r -> createTheme(s, r));
		s.route("GET", "/api/app/t/evaluation/get_learning_evaluation_clz_student_list.json", r -> students(s, r));
		s.route("GET", "/api/app/t/evaluation/get_learning_evaluation_comments_list.json", r -> phrases(s, r));
		s.route("POST", "/api/app/t/evaluation/update_learning_evaluation_info.json", r -> evaluate(s, r));
		s.route("GET", "/api/app/t/evaluation/get_learning_evaluation_info_details.json", r -> details(s, r));
	}

	static int evaluatedCount(StubServer s, JsonObject theme) {
		int n = 0;
		for (JsonObject e : ClassData.objects(s, STUDENT_EVALUATIONS)) {
			if (StubServer.str(theme, "id").equals(StubServer.str(e, "theme_id"))) {
				n++;
			}
		}
		return n;
	}

	static JsonObject evaluationOf(StubServer s, String themeId, String studentId) {
		for (JsonObject e : ClassData.objects(s, STUDENT_EVALUATIONS)) {
			if (themeId.equals(StubServer.str(e, "theme_id")) && studentId.equals(StubServer.str(e, "student_id"))) {
				return e;
			}
		}
		return null;
	}

	/** A theme (≤ 20 characters) for one of the caller's classes; the reply's message is the new theme's id. */
	static Object createTheme(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "只有老师可以评价学生", null);
		}
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if (!ClassData.teaches(me, clz)) {
			return StubServer.reply(2, "请选择任教的班级", null);
		}
		String theme = r.param("theme", "").trim();
		if (theme.isEmpty()) {
			return StubServer.reply(3, "主题内容不能为空", null);
		}
		if (theme.length() > 20) {
			return StubServer.reply(4, "主题内容不能超过20个字", null);
		}
		long id = s.nextId(THEMES);
		JsonObject t = new JsonObject();
		t.addProperty("id", id);
		t.addProperty("clz_id", clz.get("id").getAsLong());
		t.addProperty("teacher", StubServer.str(me, "mobile"));
		t.addProperty("theme", theme);
		t.addProperty("create_date", System.currentTimeMillis());
		s.list(THEMES).add(t);
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		return StubServer.reply(0, String.valueOf(id), data);
	}

	/** The theme named by id, when the caller teaches its class; else null. */
	private static JsonObject theme(StubServer s, JsonObject me, String id) {
		JsonObject t = s.find(THEMES, "id", id);
		return t != null && ClassData.teaches(me, ClassData.classById(s, StubServer.str(t, "clz_id"))) ? t : null;
	}

	/**
	 * ClassStudentBean: the students of the theme's class (the theme's own class, whatever clz_id says):
	 * {student_id, student_login_name, name, is_evaluation Y/N, is_valid}.
	 */
	static Object students(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject t = theme(s, me, r.param("id"));
		if (t == null) {
			return StubServer.reply(1, "评价主题不存在", null);
		}
		JsonArray records = new JsonArray();
		for (JsonObject st : ClassData.studentsOf(s, StubServer.str(t, "clz_id"))) {
			JsonObject o = new JsonObject();
			o.addProperty("student_id", st.get("id").getAsLong());
			o.addProperty("student_login_name", StubServer.str(st, "student_no"));
			o.addProperty("name", StubServer.str(st, "name"));
			o.addProperty("is_evaluation",
					evaluationOf(s, StubServer.str(t, "id"), StubServer.str(st, "id")) == null ? "N" : "Y");
			o.addProperty("is_valid", st.has("is_valid") ? StubServer.str(st, "is_valid") : "Y");
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** AllEvaluateBean: {records: [{type, typeName, evaluation_content_list: [{content}]}]}. */
	static Object phrases(StubServer s, Request r) {
		JsonArray records = new JsonArray();
		for (JsonObject p : ClassData.objects(s, PHRASES)) {
			JsonObject o = new JsonObject();
			o.addProperty("type", StubServer.str(p, "type"));
			o.addProperty("typeName", StubServer.str(p, "typeName"));
			JsonArray list = new JsonArray();
			for (JsonElement c : p.getAsJsonArray("contents")) {
				JsonObject item = new JsonObject();
				item.addProperty("content", c.getAsString());
				list.add(item);
			}
			o.add("evaluation_content_list", list);
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** One student's evaluation under a theme: id, student_id, score 1-5, comments. Writing again replaces it. */
	static Object evaluate(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject t = theme(s, me, r.param("id"));
		if (t == null) {
			return StubServer.reply(1, "评价主题不存在", null);
		}
		JsonObject st = s.find("students", "id", r.param("student_id"));
		if (st == null || !StubServer.str(t, "clz_id").equals(StubServer.str(st, "clz_id"))) {
			return StubServer.reply(2, "该学生不在此班级", null);
		}
		long score = r.longParam("score", 0);
		if (score < 1 || score > 5) {
			return StubServer.reply(3, "请选择评分等级", null);
		}
		String comments = r.param("comments", "").trim();
		if (comments.isEmpty()) {
			return StubServer.reply(4, "内容不能为空", null);
		}
		JsonObject e = evaluationOf(s, StubServer.str(t, "id"), StubServer.str(st, "id"));
		if (e == null) {
			e = new JsonObject();
			e.addProperty("id", s.nextId(STUDENT_EVALUATIONS));
			e.addProperty("theme_id", t.get("id").getAsLong());
			e.addProperty("student_id", st.get("id").getAsLong());
			s.list(STUDENT_EVALUATIONS).add(e);
		}
		e.addProperty("teacher", StubServer.str(me, "mobile"));
		e.addProperty("score", score);
		e.addProperty("comments", comments);
		e.addProperty("create_date", System.currentTimeMillis());
		return StubServer.reply(0, "评价成功", null);
	}

	/** {code, data: {comments, score}} of one student's evaluation under a theme (id, student_id). */
	static Object details(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject t = theme(s, me, r.param("id"));
		if (t == null) {
			return StubServer.reply(1, "评价主题不存在", null);
		}
		JsonObject e = evaluationOf(s, StubServer.str(t, "id"), r.param("student_id", ""));
		if (e == null) {
			return StubServer.reply(2, "该学生还没有评价", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("comments", StubServer.str(e, "comments"));
		data.addProperty("score", e.get("score").getAsInt());
		return StubServer.reply(0, "成功", data);
	}
}
