// Part of the stand-in for the platform's HTTP API: contacts (the signed-in teacher's linkmen).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Seed keys: "users", "classes" (teachers = user ids), "students" (clz_id, parents = user ids);
 * "invitations" {id, inviter (mobile), mobile, create_date} (SMS invitations); "app_versions" (the download link).
 * Roles in replies: 3 teacher, 4 parent, 2 student.
 */
public class ContactRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_contact/get_my_linkman.json", r -> linkmen(s, r));
		s.route("GET", "/api/app/tp_contact/get_user_profile.json", r -> profile(s, r));
		s.route("POST", "/api/app/tp/invite/invite_t.json", r -> invite(s, r));
	}

	/**
	 * UserInfo of the user of a jid (or bare account), for a group sender the app does not know. login_name is
	 * the jid's account (the mobile), which the app stores as the contact's jid and looks up by; a parent comes
	 * as his (first) child: name = the child's name, child_id = the child's id.
	 */
	static Object profile(StubServer s, Request r) {
		JsonObject u = GroupRoutes.user(s, r.param("jid", ""));
		if (u == null) {
			return StubServer.reply(1, "用户不存在", null);
		}
		JsonObject child = null;
		if (u.get("role").getAsInt() == 4) {
			for (JsonElement e : s.list("students")) {
				JsonObject st = e.getAsJsonObject();
				if (child == null && st.has("parents") && st.getAsJsonArray("parents").contains(u.get("id"))) {
					child = st;
				}
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", u.get("id").getAsLong());
		data.addProperty("login_name", StubServer.str(u, "mobile"));
		data.addProperty("child_id", child == null ? 0 : child.get("id").getAsLong());
		data.addProperty("name", child == null ? StubServer.str(u, "name") : StubServer.str(child, "name"));
		data.addProperty("user_role", u.get("role").getAsInt());
		data.addProperty("gender", StubServer.str(u, "gender"));
		data.addProperty("last_upd_date", ClassData.num(u, "last_upd_date"));
		data.addProperty("is_valid", u.has("is_valid") ? StubServer.str(u, "is_valid") : "Y");
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * ResponeBase: the caller invites mobile (one number or a comma list) by SMS. Each number is stored in
	 * "invitations"; message is the SMS text the app sends (the caller's name and the app's download link).
	 */
	static Object invite(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		Set<String> mobiles = PublishRoutes.ids(r.param("mobile"));
		if (mobiles.isEmpty()) {
			return StubServer.reply(2, "请输入手机号码", null);
		}
		for (String m : mobiles) {
			if (!m.matches("1\\d{10}")) {
				return StubServer.reply(3, "手机号码格式不正确：" + m, null);
			}
		}
		long now = System.currentTimeMillis();
		for (String m : mobiles) {
			JsonObject o = new JsonObject();
			o.addProperty("id", s.nextId("invitations"));
			o.addProperty("inviter", StubServer.str(me, "mobile"));
			o.addProperty("mobile", m);
			o.addProperty("create_date", now);
			s.list("invitations").add(o);
		}
		JsonObject app = s.find("app_versions", "app_name", "com.sollario.teacher");
		String text = StubServer.str(me, "name") + "邀请您加入班级通讯录，和老师、家长随时交流孩子的学习情况。"
				+ (app == null ? "" : "下载地址：" + s.fileUrl(StubServer.str(app, "apk")));
		return StubServer.reply(0, text, null);
	}

	/**
	 * The other teachers of the caller's classes, the students of those classes and their parents
	 * (one row per parent and child: name is the child's name, child_id the child's id), each
	 * changed after query_time (ms). nickname (what the server list shows) is the same name.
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
		o.addProperty("nickname", name);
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
