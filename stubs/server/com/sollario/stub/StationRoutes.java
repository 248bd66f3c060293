// Part of the stand-in for the platform's HTTP API: the main screen (publishing-station counts, plug-in badges, class list).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed keys:
 * <ul>
 * <li>"homeworks": {id, clz_id, subject_id, teacher (mobile), type (1 homework, 2 notice), content,
 * finish_time (ms), publish_time (ms), media: [{media_id, media_url, file_type_dsid}]}</li>
 * <li>"homework_answers": {id, homework_id, student_id, content, answer_time (ms), media: [...]}</li>
 * <li>"homework_evaluations": {id, answer_id, teacher (mobile), score, comments, create_date (ms)}</li>
 * </ul>
 * Read as well (other modules' keys): "classes", "clz_circles", "questions", "news", "training_classes",
 * "resources", "games", "collections". Times in those are read from the first of create_date, createDate,
 * publish_time, answer_time, date (ms or "yyyy-MM-dd HH:mm:ss").
 */
public class StationRoutes {

	public static final String HOMEWORKS = "homeworks";
	public static final String ANSWERS = "homework_answers";
	public static final String EVALUATIONS = "homework_evaluations";
	public static final String CIRCLES = "clz_circles";
	public static final String QUESTIONS = "questions";

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/t_published_station/get_published_station.json", r -> station(s, r));
		s.route("GET", "/api/app/tp_info_station/get_init_info_station.json", r -> infoStation(s, r));
		s.route("GET", "/api/app/tp_circle/get_clz_list.json", r -> classList(s, r));
	}

	/** JobsBean: the caller's homework (type 1), the answers to his homework and his evaluations, per day, week and month. */
	static Object station(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		long now = System.currentTimeMillis();
		long day = startOf(now, Calendar.DAY_OF_MONTH);
		long week = startOf(now, Calendar.WEEK_OF_YEAR);
		long month = startOf(now, Calendar.MONTH);

		int[] homework = new int[3];
		int published = 0;
		Set<String> myHomework = new HashSet<String>();
		for (JsonElement e : s.list(HOMEWORKS)) {
			JsonObject h = e.getAsJsonObject();
			if (!mine(me, StubServer.str(h, "teacher"))) {
				continue;
			}
			myHomework.add(StubServer.str(h, "id"));
			if (h.has("type") && h.get("type").getAsInt() != 1) {
				continue;
			}
			published++;
			count(homework, time(h, "publish_time"), day, week, month);
		}
		Set<String> evaluated = new HashSet<String>();
		int[] estimate = new int[3];
		int estimates = 0;
		for (JsonElement e : s.list(EVALUATIONS)) {
			JsonObject v = e.getAsJsonObject();
			evaluated.add(StubServer.str(v, "answer_id"));
			if (mine(me, StubServer.str(v, "teacher"))) {
				estimates++;
				count(estimate, time(v, "create_date"), day, week, month);
			}
		}
		int[] answer = new int[3];
		int attention = 0;
		for (JsonElement e : s.list(ANSWERS)) {
			JsonObject a = e.getAsJsonObject();
			if (myHomework.contains(StubServer.str(a, "homework_id"))) {
				count(answer, time(a, "answer_time"), day, week, month);
				if (!evaluated.contains(StubServer.str(a, "id"))) {
					attention++;
				}
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", me.get("id").getAsInt());
		data.addProperty("current_day_homework_count", homework[0]);
		data.addProperty("current_week_homework_count", homework[1]);
		data.addProperty("current_month_homework_count", homework[2]);
		data.addProperty("current_day_answer_count", answer[0]);
		data.addProperty("current_week_answer_count", answer[1]);
		data.addProperty("current_month_answer_count", answer[2]);
		data.addProperty("current_day_estimate_count", estimate[0]);
		data.addProperty("current_week_estimate_count", estimate[1]);
		data.addProperty("current_month_estimate_count", estimate[2]);
		data.addProperty("publish_homework_count", published);
		data.addProperty("estimate_count", estimates);
		data.addProperty("attention_count", attention);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * ParentDynamicBean: what is new for the caller since the dates the app sends ("yyyy-MM-dd HH:mm:ss"):
	 * answers to his homework (teacher_query_date), questions in his classes (children_query_date), other
	 * people's posts in his classes' circles (clz_query_date), news, training classes, resources, games and
	 * collections. A missing date counts everything.
	 */
	static Object infoStation(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		Set<String> classes = classIds(s, me);
		Set<String> myHomework = new HashSet<String>();
		for (JsonElement e : s.list(HOMEWORKS)) {
			JsonObject h = e.getAsJsonObject();
			if (mine(me, StubServer.str(h, "teacher"))) {
				myHomework.add(StubServer.str(h, "id"));
			}
		}
		int answers = 0;
		long since = parseTime(r.param("teacher_query_date"));
		for (JsonElement e : s.list(ANSWERS)) {
			JsonObject a = e.getAsJsonObject();
			if (myHomework.contains(StubServer.str(a, "homework_id")) && time(a) > since) {
				answers++;
			}
		}
		int questions = countNew(s, QUESTIONS, me, classes, parseTime(r.param("children_query_date")));
		JsonObject data = new JsonObject();
		data.addProperty("id", StubServer.str(me, "id"));
		data.addProperty("homework_attendee_count", answers);
		data.addProperty("teacher_attendee_count", answers);
		data.addProperty("question_attendee_count", questions);
		data.addProperty("childs_attendee_count", questions);
		data.addProperty("clz_attendee_count", countNew(s, CIRCLES, me, classes, parseTime(r.param("clz_query_date"))));
		data.addProperty("news_attendee_count", countNew(s, "news", me, null, parseTime(r.param("news_query_date"))));
		data.addProperty("training_count",
				countNew(s, "training_classes", me, null, parseTime(r.param("training_query_date"))));
		data.addProperty("resources_attendee_count",
				countNew(s, "resources", me, null, parseTime(r.param("resource_query_date"))));
		data.addProperty("games_attendee_count", countNew(s, "games", me, null, parseTime(r.param("game_query_date"))));
		data.addProperty("collection_attendee_count",
				countNew(s, "collections", me, null, parseTime(r.param("collectno_query_date"))));
		return StubServer.reply(0, "成功", data);
	}

	/** ClassListBean: the caller's classes; clz_circle_count = others' circle posts in the class after query_date. */
	static Object classList(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		long since = parseTime(r.param("query_date"));
		JsonArray records = new JsonArray();
		for (JsonObject c : classesOf(s, me)) {
			Set<String> one = new HashSet<String>();
			one.add(StubServer.str(c, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("id", c.get("id").getAsInt());
			o.addProperty("clz_name", StubServer.str(c, "name"));
			o.addProperty("clz_avatar", c.has("avatar_url") ? StubServer.str(c, "avatar_url") : StubServer.str(c, "avatar"));
			o.addProperty("clz_circle_count", countNew(s, CIRCLES, me, one, since));
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	// ---- shared with the other route modules of this area ----

	/** The classes (seed "classes") whose teachers include the user. */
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

	static Set<String> classIds(StubServer s, JsonObject user) {
		Set<String> ids = new HashSet<String>();
		for (JsonObject c : classesOf(s, user)) {
			ids.add(StubServer.str(c, "id"));
		}
		return ids;
	}

	/** True when the text names the user: his mobile, his id or his login name. */
	static boolean mine(JsonObject user, String who) {
		return who != null && (who.equals(StubServer.str(user, "mobile")) || who.equals(StubServer.str(user, "id"))
				|| who.equals(AppRoutes.loginName(user)));
	}

	/**
	 * Records of list key newer than since; with classes, only those whose clz_id is one of them; records
	 * written by the user himself (field user, teacher or create_by) are not new to him.
	 */
	static int countNew(StubServer s, String key, JsonObject me, Set<String> classes, long since) {
		if (!s.state().has(key) || !s.state().get(key).isJsonArray()) {
			return 0;
		}
		int n = 0;
		for (JsonElement e : s.state().getAsJsonArray(key)) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject o = e.getAsJsonObject();
			String clz = o.has("clz_id") ? StubServer.str(o, "clz_id") : StubServer.str(o, "clzId");
			if (classes != null && !classes.contains(clz)) {
				continue;
			}
			if (mine(me, StubServer.str(o, "user")) || mine(me, StubServer.str(o, "teacher"))
					|| mine(me, StubServer.str(o, "create_by"))) {
				continue;
			}
			if (time(o) > since) {
				n++;
			}
		}
		return n;
	}

	private static final String[] TIME_FIELDS = {"create_date", "createDate", "publish_time", "answer_time", "date"};

	/** A record's time (ms) from the first time field it has; 0 when none. */
	static long time(JsonObject o) {
		for (String f : TIME_FIELDS) {
			if (o.has(f) && !o.get(f).isJsonNull()) {
				return Math.max(parseTime(StubServer.str(o, f)), 0);
			}
		}
		return 0;
	}

	static long time(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? Math.max(parseTime(StubServer.str(o, field)), 0) : 0;
	}

	/** ms since the epoch from digits, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 when absent or unreadable. */
	static long parseTime(String text) {
		if (text == null || text.trim().isEmpty()) {
			return -1;
		}
		text = text.trim();
		if (text.matches("-?\\d+")) {
			return Long.parseLong(text);
		}
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			try {
				return f.parse(text).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return -1;
	}

	static String formatTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
	}

	/** Local midnight that starts the day, the week (Monday) or the month holding now. */
	private static long startOf(long now, int period) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (period == Calendar.WEEK_OF_YEAR) {
			int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 ... Sunday 6
			c.add(Calendar.DAY_OF_MONTH, -back);
		} else if (period == Calendar.MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	private static void count(int[] counts, long t, long day, long week, long month) {
		if (t >= day) {
			counts[0]++;
		}
		if (t >= week) {
			counts[1]++;
		}
		if (t >= month) {
			counts[2]++;
		}
	}
}
