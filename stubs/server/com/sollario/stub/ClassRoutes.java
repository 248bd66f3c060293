// Part of the stand-in for the platform's HTTP API: a teacher's class settings (his school, its grades and
// classes, joining and leaving classes).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seed keys: "grades" {id (gradeDsid), org_id, name, classes: [{id, clz_sn}]} — every class of the school;
 * one not yet in "classes" is created there when a teacher joins it. The school's address comes from "regions"
 * (RegistRoutes). Joining and leaving change "classes"[].teachers; the replies list
 * the contacts gained (is_valid Y) or lost (is_valid N) as the app's ContactDetial rows.
 */
public class ClassRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_contact/get_setting_teacher_clz_init.json", r -> school(s, r));
		s.route("GET", "/api/app/tp_contact/get_grade_list_by_orgid.json", r -> grades(s, r));
		s.route("GET", "/api/app/tp_contact/get_clz_list_by_orgid_and_gradeid.json", r -> gradeClasses(s, r));
		s.route("POST", "/api/app/tp_contact/update_teacher_clz.json", r -> join(s, r));
		s.route("POST", "/api/app/tp_contact/delete_teacher_clzs.json", r -> leave(s, r));
	}

	/** CurrentAddressBean: the school of the caller's first class {org_id, school_name, province/city/disctrict_name}. */
	static Object school(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "用户未登录", null);
		}
		List<JsonObject> classes = ClassData.classesOf(s, me);
		if (classes.isEmpty()) {
			return StubServer.reply(2, "没有找到老师所在的学校", null);
		}
		String orgId = StubServer.str(classes.get(0), "school_id");
		JsonObject school = s.find("schools", "id", orgId);
		JsonObject addr = ClassData.addressOf(s, orgId);
		JsonObject data = new JsonObject();
		data.addProperty("org_id", Integer.parseInt(orgId));
		data.addProperty("school_name", StubServer.str(school, "name"));
		data.addProperty("province_name", StubServer.str(addr, "province_name"));
		data.addProperty("city_name", StubServer.str(addr, "city_name"));
		data.addProperty("disctrict_name", StubServer.str(addr, "district_name"));
		return StubServer.reply(0, "成功", data);
	}

	/** ClassesBean of the school's grades (org_id): records [{id, gradeDsid, grade_name, org_id}]. */
	static Object grades(StubServer s, Request r) {
		String orgId = r.param("org_id", "").trim();
		JsonArray records = new JsonArray();
		for (JsonObject g : ClassData.objects(s, "grades")) {
			if (orgId.equals(StubServer.str(g, "org_id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", g.get("id").getAsInt());
				o.addProperty("gradeDsid", g.get("id").getAsInt());
				o.addProperty("grade_name", StubServer.str(g, "name"));
				o.addProperty("org_id", g.get("org_id").getAsInt());
				records.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** ClassesBean of one grade's classes (org_id, grade_id): records [{id, clzSn, clz_name, grade_name, gradeDsid, org_id}]. */
	static Object gradeClasses(StubServer s, Request r) {
		String orgId = r.param("org_id", "").trim();
		String gradeId = r.param("grade_id", "").trim();
		JsonArray records = new JsonArray();
		for (JsonObject g : ClassData.objects(s, "grades")) {
			if (!orgId.equals(StubServer.str(g, "org_id")) || !gradeId.equals(StubServer.str(g, "id"))) {
				continue;
			}
			for (JsonElement e : g.getAsJsonArray("classes")) {
				JsonObject entry = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", entry.get("id").getAsInt());
				o.addProperty("clzSn", StubServer.str(entry, "clz_sn"));
				o.addProperty("clz_name", StubServer.str(g, "name") + StubServer.str(entry, "clz_sn"));
				o.addProperty("grade_name", StubServer.str(g, "name"));
				o.addProperty("gradeDsid", g.get("id").getAsInt());
				o.addProperty("org_id", g.get("org_id").getAsInt());
				records.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** The caller joins a class of his school (clz_id). ClassConBean: {code, data: the contacts he gains}. */
	static Object join(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "只有老师可以设置班级", null);
		}
		String clzId = r.param("clz_id", "").trim();
		JsonObject grade = ClassData.gradeOf(s, clzId);
		if (grade == null) {
			return StubServer.reply(2, "请选择班级！", null);
		}
		JsonObject clz = ClassData.classById(s, clzId);
		if (ClassData.teaches(me, clz)) {
			return StubServer.reply(3, "您已经是该班级的老师", null);
		}
		Map<String, JsonObject> before = linkmen(s, me);
		if (clz == null) {
			clz = new JsonObject();
			clz.addProperty("id", Long.parseLong(clzId));
			clz.addProperty("school_id", grade.get("org_id").getAsLong());
			clz.addProperty("name", StubServer.str(grade, "name") + StubServer.str(ClassData.classEntry(grade, clzId), "clz_sn"));
			clz.add("teachers", new JsonArray());
			s.list("classes").add(clz);
		}
		clz.getAsJsonArray("teachers").add(me.get("id"));
		JsonArray gained = new JsonArray();
		for (Map.Entry<String, JsonObject> e : linkmen(s, me).entrySet()) {
			if (!before.containsKey(e.getKey())) {
				gained.add(e.getValue());
			}
		}
		return StubServer.reply(0, "班级设置成功", gained);
	}

	/** The caller leaves classes (clzs, comma-separated), keeping at least one. ClassConBean: the contacts he loses, is_valid N. */
	static Object leave(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (!ClassData.isTeacher(me)) {
			return StubServer.reply(1, "只有老师可以设置班级", null);
		}
		Set<String> ids = PublishRoutes.ids(r.param("clzs"));
		if (ids.isEmpty()) {
			return StubServer.reply(2, "请选择要删除的班级", null);
		}
		List<JsonObject> mine = ClassData.classesOf(s, me);
		for (String id : ids) {
			if (!ClassData.teaches(me, ClassData.classById(s, id))) {
				return StubServer.reply(3, "您不是该班级的老师", null);
			}
		}
		if (ids.size() >= mine.size()) {
			return StubServer.reply(4, "只具备一个班级，不能进行删除", null);
		}
		Map<String, JsonObject> before = linkmen(s, me);
		for (String id : ids) {
			JsonArray teachers = ClassData.classById(s, id).getAsJsonArray("teachers");
			teachers.remove(me.get("id"));
		}
		Map<String, JsonObject> after = linkmen(s, me);
		JsonArray lost = new JsonArray();
		for (Map.Entry<String, JsonObject> e : before.entrySet()) {
			if (!after.containsKey(e.getKey())) {
				JsonObject row = e.getValue();
				row.addProperty("is_valid", "N");
				row.addProperty("last_upd_date", System.currentTimeMillis());
				lost.add(row);
			}
		}
		return StubServer.reply(0, "删除成功", lost);
	}

	/**
	 * The user's contacts through his classes, keyed by role/id/child: the other teachers (role 3), the students
	 * (role 2) and one row per parent and child (role 4, name = the child's), as get_my_linkman lists them.
	 */
	static Map<String, JsonObject> linkmen(StubServer s, JsonObject me) {
		Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
		for (JsonObject c : ClassData.classesOf(s, me)) {
			for (JsonElement t : c.getAsJsonArray("teachers")) {
				JsonObject u = ClassData.userById(s, t.getAsString());
				if (u != null && !u.get("id").equals(me.get("id"))) {
					out.put("3/" + t.getAsString() + "/0", row(u, 3, AppRoutes.loginName(u), StubServer.str(u, "name"),
							StubServer.str(u, "mobile"), 0));
				}
			}
			for (JsonObject st : ClassData.studentsOf(s, StubServer.str(c, "id"))) {
				out.put("2/" + StubServer.str(st, "id") + "/0",
						row(st, 2, StubServer.str(st, "student_no"), StubServer.str(st, "name"), null, 0));
				for (JsonElement pid : st.getAsJsonArray("parents")) {
					JsonObject p = ClassData.userById(s, pid.getAsString());
					if (p != null) {
						out.put("4/" + pid.getAsString() + "/" + StubServer.str(st, "id"), row(p, 4, AppRoutes.loginName(p),
								StubServer.str(st, "name"), StubServer.str(p, "mobile"), st.get("id").getAsLong()));
					}
				}
			}
		}
		return out;
	}

	private static JsonObject row(JsonObject rec, int role, String loginName, String name, String mobile, long childId) {
		JsonObject o = new JsonObject();
		o.addProperty("id", rec.get("id").getAsLong());
		o.addProperty("login_name", loginName);
		o.addProperty("user_role", role);
		o.addProperty("is_valid", rec.has("is_valid") ? StubServer.str(rec, "is_valid") : "Y");
		o.addProperty("name", name);
		o.addProperty("gender", StubServer.str(rec, "gender"));
		o.addProperty("last_upd_date", ClassData.num(rec, "last_upd_date"));
		o.addProperty("mobile_no", mobile);
		o.addProperty("child_id", childId);
		return o;
	}
}
