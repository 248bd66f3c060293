// Part of the stand-in for the platform's HTTP API: contacts (the signed-in teacher's linkmen).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Seed keys: "users", "classes" (teachers = user ids), "students" (clz_id, parents = user ids).
 * Roles in replies: 3 teacher, 4 parent, 2 student.
 */
public class ContactRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_contact/get_my_linkman.json", r -> linkmen(s, r));
	}

	/**
	 * The other teachers of the caller's classes, the students of those classes and their parents
	 * (one row per parent and child: name is the child's name, child_id the child's id), each
	 * changed after query_time (ms).
	 */
	static Object linkmen(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		long since = r.longParam("query_time", 0);
		Set<String> classIds = new HashSet<String>();
		Set<String> teacherIds = new HashSet<String>();
		for (JsonElement e : s.list("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.getAsJsonArray("teachers").contains(me.get("id"))) {
				classIds.add(StubServer.str(c, "id"));
				for (JsonElement t : c.getAsJsonArray("teachers")) {
					teacherIds.add(t.getAsString());
				}
			}
		}
		teacherIds.remove(StubServer.str(me, "id"));

		JsonArray teachers = new JsonArray();
		JsonArray parents = new JsonArray();
		JsonArray students = new JsonArray();
		for (String id : teacherIds) {
			JsonObject t = s.find("users", "id", id);
			add(teachers, row(t, 3, AppRoutes.loginName(t), StubServer.str(t, "name"), StubServer.str(t, "mobile"), 0), since);
		}
		for (JsonElement e : s.list("students")) {
			JsonObject st = e.getAsJsonObject();
			if (!classIds.contains(StubServer.str(st, "clz_id"))) {
				continue;
			}
			add(students, row(st, 2, StubServer.str(st, "student_no"), StubServer.str(st, "name"), null, 0), since);
			for (JsonElement pid : st.getAsJsonArray("parents")) {
				JsonObject p = s.find("users", "id", pid.getAsString());
				add(parents, row(p, 4, AppRoutes.loginName(p), StubServer.str(st, "name"), StubServer.str(p, "mobile"),
						st.get("id").getAsLong()), since);
			}
		}
		JsonObject data = new JsonObject();
		data.add("clz_teachers", teachers);
		data.add("clz_parents", parents);
		data.add("clz_students", students);
		return StubServer.reply(0, "成功", data);
	}

	private static JsonObject row(JsonObject rec, int role, String loginName, String name, String mobile, long childId) {
		JsonObject o = new JsonObject();
		o.addProperty("id", rec.get("id").getAsLong());
		o.addProperty("login_name", loginName);
		o.addProperty("user_role", role);
		o.addProperty("is_valid", rec.has("is_valid") ? StubServer.str(rec, "is_valid") : "Y");
		o.addProperty("name", name);
		o.addProperty("gender", StubServer.str(rec, "gender"));
		o.addProperty("last_upd_date", rec.get("last_upd_date").getAsLong());
		o.addProperty("mobile_no", mobile);
		o.addProperty("child_id", childId);
		return o;
	}

	private static void add(JsonArray list, JsonObject row, long since) {
		if (row.get("last_upd_date").getAsLong() > since) {
			list.add(row);
		}
	}
}
