// Part of the stand-in for the platform's HTTP API: lookups shared by the publishing, homework, evaluation,
// class-circle and class-setting modules (users, classes, students, grades, uploaded media).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Seed keys read here: "users", "classes" {id, school_id, name, teachers, avatar_url (set by the class-cover
 * call)}, "students" {id, name, gender, clz_id, student_no, parents}, "schools", "subjects" {sep_id, code,
 * name}, "grades" {id, org_id, name, classes: [{id, clz_sn}]}, "regions" (RegistRoutes) and "uploads"
 * (FileRoutes).
 * <p>
 * A stored media item is {media_id, media_url, file_type_dsid (1 video, 2 audio, 3 image, 4 other), play_len}:
 * media_url is the name of a file the server serves under /files/ (or an absolute URL), turned into a URL
 * in replies.
 */
final class ClassData {

	private ClassData() {
	}

	// ---- users ----

	static boolean isTeacher(JsonObject user) {
		return user != null && user.has("role") && user.get("role").getAsInt() == 3;
	}

	static JsonObject userById(StubServer s, Object id) {
		return s.find("users", "id", id);
	}

	static JsonObject userByMobile(StubServer s, String mobile) {
		return s.find("users", "mobile", mobile);
	}

	/** The account name the app turns into a jid (localpart = mobile). */
	static String jidName(JsonObject user) {
		return StubServer.str(user, "mobile");
	}

	/** A parent shows as his child's name (the app appends 爸爸/妈妈); anyone else by his own name. */
	static String shownName(StubServer s, JsonObject user) {
		if (user == null) {
			return null;
		}
		if (user.get("role").getAsInt() == 4) {
			for (JsonElement e : s.list("students")) {
				JsonObject st = e.getAsJsonObject();
				if (st.has("parents") && st.getAsJsonArray("parents").contains(user.get("id"))) {
					return StubServer.str(st, "name");
				}
			}
		}
		return StubServer.str(user, "name");
	}

	/** A teacher's name without a trailing "老师", for screens that append it themselves. */
	static String surname(JsonObject user) {
		String name = StubServer.str(user, "name");
		return name != null && name.length() > 2 && name.endsWith("老师") ? name.substring(0, name.length() - 2) : name;
	}

	// ---- classes and students ----

	static JsonObject classById(StubServer s, Object id) {
		return s.find("classes", "id", id);
	}

	/** The classes whose teachers include the user, in seed order. */
	static List<JsonObject> classesOf(StubServer s, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("teachers") && c.getAsJsonArray("teachers").contains(user.get("id"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** True when the user teaches the class, or is a parent of one of its students. */
	static boolean inClass(StubServer s, JsonObject user, JsonObject clz) {
		if (user == null || clz == null) {
			return false;
		}
		if (clz.has("teachers") && clz.getAsJsonArray("teachers").contains(user.get("id"))) {
			return true;
		}
		for (JsonObject st : studentsOf(s, StubServer.str(clz, "id"))) {
			if (st.has("parents") && st.getAsJsonArray("parents").contains(user.get("id"))) {
				return true;
			}
		}
		return false;
	}

	static boolean teaches(JsonObject user, JsonObject clz) {
		return user != null && clz != null && clz.has("teachers") && clz.getAsJsonArray("teachers").contains(user.get("id"));
	}

	static List<JsonObject> studentsOf(StubServer s, String clzId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("students")) {
			JsonObject st = e.getAsJsonObject();
			if (clzId != null && clzId.equals(StubServer.str(st, "clz_id"))) {
				out.add(st);
			}
		}
		return out;
	}

	/** The first parent account of a student, or null. */
	static JsonObject parentOf(StubServer s, JsonObject student) {
		if (student != null && student.has("parents") && student.getAsJsonArray("parents").size() > 0) {
			return userById(s, student.getAsJsonArray("parents").get(0).getAsString());
		}
		return null;
	}

	static String className(StubServer s, Object clzId) {
		JsonObject c = classById(s, clzId);
		return c == null ? null : StubServer.str(c, "name");
	}

	/** The grade record (seed "grades") listing the class, or null. */
	static JsonObject gradeOf(StubServer s, Object clzId) {
		for (JsonElement e : s.list("grades")) {
			JsonObject g = e.getAsJsonObject();
			if (classEntry(g, clzId) != null) {
				return g;
			}
		}
		return null;
	}

	/** The {id, clz_sn} entry of the class in a grade record, or null. */
	static JsonObject classEntry(JsonObject grade, Object clzId) {
		if (grade == null || !grade.has("classes")) {
			return null;
		}
		for (JsonElement e : grade.getAsJsonArray("classes")) {
			if (String.valueOf(clzId).equals(StubServer.str(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The school's address from "regions" (RegistRoutes: {code, name, parent, school_ids on districts}):
	 * {province_name, city_name, district_name}, or null when no district lists the school.
	 */
	static JsonObject addressOf(StubServer s, Object orgId) {
		for (JsonElement e : s.list("regions")) {
			JsonObject district = e.getAsJsonObject();
			if (!district.has("school_ids") || !district.getAsJsonArray("school_ids").contains(
					new com.google.gson.JsonPrimitive(Long.parseLong(String.valueOf(orgId))))) {
				continue;
			}
			JsonObject city = s.find("regions", "code", StubServer.str(district, "parent"));
			JsonObject province = city == null ? null : s.find("regions", "code", StubServer.str(city, "parent"));
			JsonObject o = new JsonObject();
			o.addProperty("province_name", StubServer.str(province, "name"));
			o.addProperty("city_name", StubServer.str(city, "name"));
			o.addProperty("district_name", StubServer.str(district, "name"));
			return o;
		}
		return null;
	}

	/** One class as the app's SchoolClassBean. */
	static JsonObject classRow(StubServer s, JsonObject c) {
		String id = StubServer.str(c, "id");
		JsonObject grade = gradeOf(s, id);
		JsonObject entry = classEntry(grade, id);
		String orgId = StubServer.str(c, "school_id");
		JsonObject school = s.find("schools", "id", orgId);
		JsonObject addr = addressOf(s, orgId);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.get("id").getAsInt());
		o.addProperty("clz_name", StubServer.str(c, "name"));
		o.addProperty("clzSn", entry == null ? null : StubServer.str(entry, "clz_sn"));
		o.addProperty("gradeDsid", grade == null ? 0 : grade.get("id").getAsInt());
		o.addProperty("grade_name", grade == null ? null : StubServer.str(grade, "name"));
		o.addProperty("org_id", orgId == null ? 0 : Integer.parseInt(orgId));
		o.addProperty("organization_name", StubServer.str(school, "name"));
		o.addProperty("province_name", StubServer.str(addr, "province_name"));
		o.addProperty("city_name", StubServer.str(addr, "city_name"));
		o.addProperty("disctrict_name", StubServer.str(addr, "district_name"));
		o.addProperty("clz_avatar", StubServer.str(c, "avatar_url"));
		return o;
	}

	// ---- subjects ----

	static JsonObject subject(StubServer s, Object sepId) {
		return s.find("subjects", "sep_id", sepId);
	}

	static String subjectName(StubServer s, Object sepId) {
		return StubServer.str(subject(s, sepId), "name");
	}

	// ---- times ----

	static long num(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : 0;
	}

	/** "yyyy-MM-dd" as the last minute of that local day, or -1. */
	static long endOfDay(String date) {
		if (date == null) {
			return -1;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setLenient(false);
		try {
			return f.parse(date.trim()).getTime() + 24L * 3600 * 1000 - 60 * 1000;
		} catch (ParseException e) {
			return -1;
		}
	}

	/** ms from digits, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; 0 when absent or unreadable. */
	static long parseTime(String text) {
		if (text == null || text.trim().isEmpty()) {
			return 0;
		}
		text = text.trim();
		if (text.matches("\\d+")) {
			return Long.parseLong(text);
		}
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setLenient(false);
			try {
				return f.parse(text).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	/** Local midnight starting today. */
	static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static int field(long ms, int calendarField) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return calendarField == Calendar.MONTH ? c.get(Calendar.MONTH) + 1 : c.get(calendarField);
	}

	/** Newest first by the given ms field. */
	static Comparator<JsonObject> newestFirst(final String field) {
		return (a, b) -> Long.compare(num(b, field), num(a, field));
	}

	/** The page (1-based, 10 a page) of a list. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- uploaded media ----

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty() || "null".equals(v.trim());
	}

	/** 1 video, 2 audio, 3 image, 4 anything else, by the file name's extension. */
	static int fileType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
		case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
			return 3;
		case "aac": case "amr": case "mp3": case "wav": case "m4a": case "ogg":
			return 2;
		case "mp4": case "3gp": case "avi": case "mov": case "mkv":
			return 1;
		default:
			return 4;
		}
	}

	/**
	 * The media of an uploaded file (FileRoutes' "uploads"): a zip (the publish screens pack their photos
	 * into one) is unpacked, each entry stored as "<file_id>/<entry>" and listed; any other file is one
	 * item. An empty file id gives an empty list; an unknown one gives null. The result is kept on the
	 * upload record, so a second use lists the same items.
	 */
	static JsonArray mediaOfUpload(StubServer s, String fileId, long playLen) throws IOException {
		if (blank(fileId)) {
			return new JsonArray();
		}
		JsonObject up = s.find("uploads", "id", fileId.trim());
		if (up == null) {
			return null;
		}
		if (!up.has("media")) {
			long id = up.get("id").getAsLong();
			String path = StubServer.str(up, "save_path");
			byte[] bytes = s.file(path);
			JsonArray media = new JsonArray();
			if (path.toLowerCase(Locale.ROOT).endsWith(".zip") && bytes != null) {
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
					ZipEntry entry;
					while ((entry = zip.getNextEntry()) != null) {
						if (entry.isDirectory()) {
							continue;
						}
						String name = entry.getName().replace('\\', '/');
						name = name.substring(name.lastIndexOf('/') + 1);
						if (name.isEmpty() || name.equals(StubServer.str(up, "name"))) {
							name = "entry" + (media.size() + 1) + "_" + name;
						}
						String stored = id + "/" + name;
						s.putFile(stored, zip.readAllBytes());
						media.add(item(id * 100 + media.size() + 1, stored, fileType(name), 0));
					}
				}
			} else {
				media.add(item(id * 100 + 1, path, fileType(path), 0));
			}
			up.add("media", media);
		}
		JsonArray out = up.getAsJsonArray("media").deepCopy();
		for (JsonElement e : out) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("file_type_dsid").getAsInt() == 2 && playLen > 0) {
				m.addProperty("play_len", playLen);
			}
		}
		return out;
	}

	private static JsonObject item(long mediaId, String url, int type, long playLen) {
		JsonObject m = new JsonObject();
		m.addProperty("media_id", mediaId);
		m.addProperty("media_url", url);
		m.addProperty("file_type_dsid", type);
		if (playLen > 0) {
			m.addProperty("play_len", playLen);
		}
		return m;
	}

	/** A stored media_url (a file name or an absolute URL) as an absolute URL. */
	static String url(StubServer s, String stored) {
		if (stored == null || stored.startsWith("http://") || stored.startsWith("https://")) {
			return stored;
		}
		return s.fileUrl(stored);
	}

	/** The record's stored media ("media"), or an empty list. */
	static JsonArray media(JsonObject record) {
		return record.has("media") && record.get("media").isJsonArray() ? record.getAsJsonArray("media") : new JsonArray();
	}

	/** The first stored media item of a type, or null. */
	static JsonObject firstOfType(JsonObject record, int type) {
		for (JsonElement e : media(record)) {
			if (e.getAsJsonObject().get("file_type_dsid").getAsInt() == type) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The app's HomeworkBean.MediaBean list: {media_url, file_type_dsid, media_snapshot (the image itself for
	 * images), media_content}. With content, every item carries it (the app shows the last item's text), and
	 * a record without media gets one text item (type 4).
	 */
	static JsonArray mediaBeans(StubServer s, JsonObject record, String content) {
		JsonArray out = new JsonArray();
		for (JsonElement e : media(record)) {
			JsonObject m = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			String url = url(s, StubServer.str(m, "media_url"));
			int type = m.get("file_type_dsid").getAsInt();
			o.addProperty("media_url", url);
			o.addProperty("file_type_dsid", type);
			o.addProperty("media_snapshot", type == 3 ? url : null);
			o.addProperty("media_content", content);
			out.add(o);
		}
		if (out.size() == 0 && content != null && !content.isEmpty()) {
			JsonObject o = new JsonObject();
			o.addProperty("file_type_dsid", 4);
			o.addProperty("media_content", content);
			out.add(o);
		}
		return out;
	}

	/** The app's ClassDynamicMedia list: {media_id, media_url, file_type_dsid}. */
	static JsonArray circleMedia(StubServer s, JsonObject record) {
		JsonArray out = new JsonArray();
		for (JsonElement e : media(record)) {
			JsonObject m = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("media_id", num(m, "media_id"));
			o.addProperty("media_url", url(s, StubServer.str(m, "media_url")));
			o.addProperty("file_type_dsid", m.get("file_type_dsid").getAsInt());
			out.add(o);
		}
		return out;
	}

	static List<JsonObject> objects(StubServer s, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** Text for an HTML view: escaped, line breaks kept. */
	static String html(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}
}
