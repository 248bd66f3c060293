// Part of the stand-in for the platform's HTTP API: the training centre (class list with filters, filter
// choices, one class, one organisation, a web class's lessons).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed keys:
 * <ul>
 * <li>read: "training_classes" and "training_recommendations" (ProfileRoutes): a class {id, name, orgId, orgName,
 * picturePath, subjectDsid (a subject's name), gradeDsid (a grade's name), clzType (0 face-to-face, 1 web),
 * province, city, district (names), teachAddr, teachTime, originPrice, vjiaoPrice, description, studentNum,
 * applyCount, attentionCount, createBy, createDate, endDate}; its recommendations name the teachers shown;
 * "subjects" (sep_id, code, name) and "regions" (code, name) for the filters</li>
 * <li>"training_grades": {sep_id, code, name}: the grade filter</li>
 * <li>"training_organizations": {id, name, logo (file name), linkMobileNo, linkPhoneNo, street, description}</li>
 * <li>"training_courses": {id, clz_id, name, media (file name)}: the lessons of a web class, in order</li>
 * </ul>
 */
public class TrainingRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/training/training_clz_list.json", r -> list(s, r));
		s.route("GET", "/api/app/training/get_subject_and_grade.json", r -> filters(s, r));
		s.route("GET", "/api/app/training/get_training_clz_by_id.json", r -> trainingClass(s, r));
		s.route("GET", "/api/app/training/get_training_organization_by_id.json", r -> organization(s, r));
		s.route("GET", "/api/app/training/training_clz_course_list.json", r -> courses(s, r));
	}

	/** The distinct teachers (users) who recommended the class, earliest first. */
	static JsonArray recommenders(StubServer s, JsonObject t) {
		List<JsonObject> recs = ContentData.records(s, "training_recommendations");
		recs.sort((a, b) -> Long.compare(ContentData.time(a, "create_date"), ContentData.time(b, "create_date")));
		JsonArray out = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (JsonObject rec : recs) {
			String who = StubServer.str(rec, "teacher");
			JsonObject u = who == null ? null : s.find("users", "mobile", who);
			if (u != null && StubServer.str(t, "id").equals(StubServer.str(rec, "training_clz_id")) && !seen.contains(who)) {
				seen.add(who);
				JsonObject o = new JsonObject();
				o.addProperty("id", ContentData.integer(u, "id"));
				o.addProperty("name", StubServer.str(u, "name"));
				out.add(o);
			}
		}
		return out;
	}

	private static String orgName(StubServer s, JsonObject t) {
		JsonObject org = s.find("training_organizations", "id", StubServer.str(t, "orgId"));
		return org != null ? StubServer.str(org, "name") : StubServer.str(t, "orgName");
	}

	private static Long date(JsonObject t, String field) {
		return t.has(field) && !t.get(field).isJsonNull() ? Long.valueOf(ContentData.time(t, field)) : null;
	}

	/** One class as TrainingInfoBean's records, TrainingClassBean's data and TrainingOrgBean's classes read it. */
	static JsonObject row(StubServer s, JsonObject t) {
		JsonArray teachers = recommenders(s, t);
		JsonObject o = new JsonObject();
		o.addProperty("id", ContentData.integer(t, "id"));
		o.addProperty("name", StubServer.str(t, "name"));
		o.addProperty("picturePath", ContentData.url(s, t, "picturePath"));
		o.addProperty("applyCount", ContentData.integer(t, "applyCount"));
		o.addProperty("studentNum", ContentData.integer(t, "studentNum"));
		o.addProperty("originPrice", t.has("originPrice") ? t.get("originPrice").getAsFloat() : 0f);
		o.addProperty("vjiaoPrice", t.has("vjiaoPrice") ? t.get("vjiaoPrice").getAsFloat() : 0f);
		for (String f : new String[] {"province", "city", "district", "teachAddr", "teachTime", "description",
				"subjectDsid", "gradeDsid", "attentionCount"}) {
			o.addProperty(f, StubServer.str(t, f));
		}
		o.addProperty("orgId", ContentData.integer(t, "orgId"));
		o.addProperty("orgName", orgName(s, t));
		o.addProperty("clzType", ContentData.integer(t, "clzType"));
		o.addProperty("createDate", date(t, "createDate"));
		o.addProperty("endDate", date(t, "endDate"));
		o.addProperty("createBy", ContentData.integer(t, "createBy"));
		o.addProperty("isRecommend", teachers.size() > 0 ? "Y" : "N");
		o.add("teacherList", teachers);
		return o;
	}

	/** True when no id is given, or the value is the id or the name it stands for in list key (by sep_id). */
	private static boolean matches(StubServer s, String key, String id, String value) {
		if (noFilter(id)) {
			return true;
		}
		JsonObject o = s.find(key, "sep_id", id.trim());
		return value != null && (value.equals(id.trim()) || o != null && value.equals(StubServer.str(o, "name")));
	}

	private static boolean noFilter(String v) {
		return ContentData.blank(v) || "0".equals(v.trim()) || "-1".equals(v.trim());
	}

	/** True when the class's region field names the region of the code (or holds the code itself). */
	private static boolean inRegion(StubServer s, JsonObject t, String field, String code) {
		if (noFilter(code)) {
			return true;
		}
		JsonObject region = s.find("regions", "code", code.trim());
		String value = StubServer.str(t, field);
		return value != null && (value.equals(code.trim()) || region != null && value.equals(StubServer.str(region, "name")));
	}

	/**
	 * TrainingInfoBean: the classes matching name (contained), subject_id, grade_id, clz_type and the region
	 * codes, newest first, one page (page_size default 5) with page, page_size, total and page_count beside
	 * data. data is left out when the page is empty (the app then says there is nothing more).
	 */
	static Object list(StubServer s, Request r) {
		String name = r.param("name");
		String subject = r.param("subject_id");
		String grade = r.param("grade_id");
		String type = r.param("clz_type");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject t : ContentData.records(s, "training_classes")) {
			if (!ContentData.blank(name) && !StubServer.str(t, "name").contains(name.trim())) {
				continue;
			}
			if (!matches(s, "subjects", subject, StubServer.str(t, "subjectDsid"))
					|| !matches(s, "training_grades", grade, StubServer.str(t, "gradeDsid"))) {
				continue;
			}
			if (!ContentData.blank(type) && !type.trim().equals(StubServer.str(t, "clzType"))) {
				continue;
			}
			if (!inRegion(s, t, "province", r.param("province_code")) || !inRegion(s, t, "city", r.param("city_code"))
					|| !inRegion(s, t, "district", r.param("district_code"))) {
				continue;
			}
			hits.add(t);
		}
		hits.sort((a, b) -> {
			int c = Long.compare(ContentData.time(b, "createDate"), ContentData.time(a, "createDate"));
			return c != 0 ? c : Long.compare(ClassData.num(a, "id"), ClassData.num(b, "id"));
		});
		int page = ContentData.page(r);
		int size = ContentData.pageSize(r, 5);
		JsonArray records = new JsonArray();
		for (JsonObject t : ClassData.page(hits, page, size)) {
			records.add(row(s, t));
		}
		JsonObject reply = StubServer.reply(0, "成功", null);
		if (records.size() > 0) {
			JsonObject data = new JsonObject();
			data.add("records", records);
			reply.add("data", data);
		}
		reply.addProperty("page", page);
		reply.addProperty("page_size", size);
		reply.addProperty("total", hits.size());
		reply.addProperty("page_count", (hits.size() + size - 1) / size);
		return reply;
	}

	/** SubClassBean under data: subject_list ("subjects") and grade_list ("training_grades"). */
	static Object filters(StubServer s, Request r) {
		JsonArray subjects = new JsonArray();
		for (JsonObject o : ContentData.records(s, "subjects")) {
			JsonObject x = new JsonObject();
			x.addProperty("sep_id", ClassData.num(o, "sep_id"));
			x.addProperty("code", StubServer.str(o, "code"));
			x.addProperty("name", StubServer.str(o, "name"));
			x.addProperty("extra_val", StubServer.str(o, "extra_val"));
			subjects.add(x);
		}
		JsonArray grades = new JsonArray();
		for (JsonObject o : ContentData.records(s, "training_grades")) {
			JsonObject x = new JsonObject();
			x.addProperty("sep_id", ClassData.num(o, "sep_id"));
			x.addProperty("code", StubServer.str(o, "code"));
			x.addProperty("name", StubServer.str(o, "name"));
			grades.add(x);
		}
		JsonObject data = new JsonObject();
		data.add("subject_list", subjects);
		data.add("grade_list", grades);
		return StubServer.reply(0, "成功", data);
	}

	private static List<JsonObject> coursesOf(StubServer s, String clzId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : ContentData.records(s, "training_courses")) {
			if (clzId.equals(StubServer.str(c, "clz_id"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** TrainingClassBean: one class with subject and grade names and clzHour (its lessons, else the seed's). */
	static Object trainingClass(StubServer s, Request r) {
		JsonObject t = s.find("training_classes", "id", r.param("id", "").trim());
		if (t == null) {
			return StubServer.reply(1, "该培训班不存在", null);
		}
		JsonObject d = row(s, t);
		int lessons = coursesOf(s, StubServer.str(t, "id")).size();
		d.addProperty("clzHour", lessons > 0 ? lessons : ContentData.integer(t, "clzHour"));
		d.addProperty("subject", StubServer.str(t, "subjectDsid"));
		d.addProperty("grade", StubServer.str(t, "gradeDsid"));
		return StubServer.reply(0, "成功", d);
	}

	/** TrainingOrgBean: one organisation with its classes. */
	static Object organization(StubServer s, Request r) {
		JsonObject org = s.find("training_organizations", "id", r.param("id", "").trim());
		if (org == null) {
			return StubServer.reply(1, "该培训机构不存在", null);
		}
		JsonArray classes = new JsonArray();
		for (JsonObject t : ContentData.records(s, "training_classes")) {
			if (StubServer.str(org, "id").equals(StubServer.str(t, "orgId"))) {
				JsonObject full = row(s, t);
				JsonObject o = new JsonObject();
				for (String f : new String[] {"id", "name", "picturePath", "applyCount", "studentNum", "orgId", "endDate",
						"isRecommend", "teacherList", "clzType"}) {
					if (full.has(f)) {
						o.add(f, full.get(f));
					}
				}
				classes.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", ContentData.integer(org, "id"));
		d.addProperty("name", StubServer.str(org, "name"));
		d.addProperty("logo", ContentData.url(s, org, "logo"));
		d.addProperty("linkMobileNo", StubServer.str(org, "linkMobileNo"));
		d.addProperty("linkPhoneNo", StubServer.str(org, "linkPhoneNo"));
		d.addProperty("street", StubServer.str(org, "street"));
		d.addProperty("description", StubServer.str(org, "description"));
		d.add("trainingClzs", classes);
		return StubServer.reply(0, "成功", d);
	}

	/** ClassTimeBean: the lessons of clz_id (none for a face-to-face class), each with its video's URL. */
	static Object courses(StubServer s, Request r) {
		String id = r.param("clz_id", "").trim();
		if (s.find("training_classes", "id", id) == null) {
			return StubServer.reply(1, "该培训班不存在", null);
		}
		JsonArray records = new JsonArray();
		for (JsonObject c : coursesOf(s, id)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", ContentData.integer(c, "id"));
			o.addProperty("name", StubServer.str(c, "name"));
			o.addProperty("mediaPath", ContentData.url(s, c, "media"));
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}
}
