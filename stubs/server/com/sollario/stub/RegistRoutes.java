// Part of the stand-in for the platform's HTTP API: registration (SMS codes, region/school/class lookups, sign-up, password reset).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Seed keys: "regions" ({code, name, parent: the enclosing region's code or "", and on districts
 * school_ids: ids in "schools"}), "auth_codes" (made by the requests: {mobile, code, purpose "regist" or
 * "reset", role, validated, create_time}; the SMS stand-in, also printed to the server log).
 * Writes "users" and the "teachers" of "classes" on sign-up.
 */
public class RegistRoutes {

	/** How long a code may be validated and then used (ms). */
	static final long CODE_LIFE = 30 * 60 * 1000L;
	/** The XMPP domain of the users' jids. */
	static final String XMPP_DOMAIN = "im.example";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(final StubServer s) {
		String p = "/api/app/regist/";
		s.route("POST", p + "send_auth_code.json", r -> sendCode(s, r, "regist"));
		s.route("POST", p + "send_fp_auth_code.json", r -> sendCode(s, r, "reset"));
		s.route("POST", p + "validate_auth_code.json", r -> validate(s, r));
		s.route("GET", p + "get_provinces.json", r -> regions(s, ""));
		s.route("GET", p + "get_province_cities.json", r -> regions(s, ClassData.blank(r.param("province_code")) ? "-" : r.param("province_code").trim()));
		s.route("GET", p + "get_city_districts.json", r -> regions(s, ClassData.blank(r.param("city_code")) ? "-" : r.param("city_code").trim()));
		s.route("GET", p + "get_district_school.json", r -> schools(s, r.param("district_code")));
		s.route("GET", p + "get_school_class.json", r -> classes(s, r.param("org_id")));
		s.route("POST", p + "regist_teacher.json", r -> registTeacher(s, r));
		s.route("PUT", p + "reset_password.json", r -> resetPassword(s, r));
	}

	// ---- codes ----

	/** purpose "regist": the number must be free; "reset": it must belong to a user (of the role, when sent). */
	static Object sendCode(StubServer s, Request r, String purpose) {
		String mobile = r.param("mobile", "").trim();
		if (!mobile.matches("1\\d{10}")) {
			return StubServer.reply(1, "请输入正确的手机号码", null);
		}
		JsonObject user = s.find("users", "mobile", mobile);
		if ("regist".equals(purpose) && user != null) {
			return StubServer.reply(2, "该手机号已注册", null);
		}
		if ("reset".equals(purpose) && (user == null
				|| r.param("role") != null && !r.param("role").equals(StubServer.str(user, "role")))) {
			return StubServer.reply(3, "该手机号尚未注册", null);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject rec = s.find("auth_codes", "mobile", mobile);
		if (rec == null) {
			rec = new JsonObject();
			rec.addProperty("mobile", mobile);
			s.list("auth_codes").add(rec);
		}
		rec.addProperty("code", code);
		rec.addProperty("purpose", purpose);
		rec.addProperty("role", r.param("role", "3"));
		rec.addProperty("validated", false);
		rec.addProperty("create_time", System.currentTimeMillis());
		System.out.println("[stub] SMS to " + mobile + ": 验证码 " + code + " (" + purpose + ")");
		return StubServer.reply(0, "验证码已发送", null);
	}

	static Object validate(StubServer s, Request r) {
		JsonObject rec = s.find("auth_codes", "mobile", r.param("mobile", "").trim());
		if (rec == null || !live(rec) || !StubServer.str(rec, "code").equals(r.param("authcode", "").trim())) {
			return StubServer.reply(1, "验证码错误", null);
		}
		rec.addProperty("validated", true);
		return StubServer.reply(0, "验证成功", null);
	}

	private static boolean live(JsonObject rec) {
		return System.currentTimeMillis() - rec.get("create_time").getAsLong() <= CODE_LIFE;
	}

	/** Takes the number's validated, unexpired code of this purpose; false when there is none. */
	private static boolean useCode(StubServer s, String mobile, String purpose) {
		JsonObject rec = s.find("auth_codes", "mobile", mobile);
		if (rec == null || !live(rec) || !rec.get("validated").getAsBoolean()
				|| !purpose.equals(StubServer.str(rec, "purpose"))) {
			return false;
		}
		s.list("auth_codes").remove(rec);
		return true;
	}

	// ---- lookups (BaseBean: data.records of {id, name, value}) ----

	/** The regions under parent ("" for the provinces); a child lookup with a blank code finds none. */
	static Object regions(StubServer s, String parent) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("regions")) {
			JsonObject g = e.getAsJsonObject();
			String p = StubServer.str(g, "parent");
			if (parent.equals(p == null ? "" : p)) {
				rows.add(record(StubServer.str(g, "code"), StubServer.str(g, "name"), StubServer.str(g, "code")));
			}
		}
		return records(rows);
	}

	static Object schools(StubServer s, String districtCode) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		JsonObject district = s.find("regions", "code", districtCode);
		if (district != null && district.has("school_ids")) {
			for (JsonElement id : district.getAsJsonArray("school_ids")) {
				JsonObject school = s.find("schools", "id", id.getAsString());
				if (school != null) {
					String sid = StubServer.str(school, "id");
					rows.add(record(sid, StubServer.str(school, "name"), sid));
				}
			}
		}
		return records(rows);
	}

	static Object classes(StubServer s, String orgId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (orgId != null && orgId.equals(StubServer.str(c, "school_id"))) {
				String cid = StubServer.str(c, "id");
				rows.add(record(cid, StubServer.str(c, "name"), cid));
			}
		}
		return records(rows);
	}

	private static JsonObject record(String id, String name, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("value", value);
		return o;
	}

	private static JsonObject records(List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		for (JsonObject o : rows) {
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", list);
		return StubServer.reply(0, "成功", data);
	}

	// ---- sign-up and reset ----

	/** code 305 on success (the app's success code): a new teacher (role 3) in the chosen classes of the school. */
	static Object registTeacher(StubServer s, Request r) {
		String mobile = r.param("mobile", "").trim();
		String password = r.param("password", "");
		String name = r.param("full_name", "").trim();
		String orgId = r.param("org_id", "").trim();
		if (!mobile.matches("1\\d{10}") || password.isEmpty() || name.isEmpty()) {
			return StubServer.reply(1, "注册信息不完整", null);
		}
		if (s.find("users", "mobile", mobile) != null) {
			return StubServer.reply(2, "该手机号已注册", null);
		}
		if (s.find("schools", "id", orgId) == null) {
			return StubServer.reply(3, "请选择学校", null);
		}
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (String id : r.param("clz_ids", "").split(",")) {
			JsonObject c = s.find("classes", "id", id.trim());
			if (c == null || !orgId.equals(StubServer.str(c, "school_id"))) {
				return StubServer.reply(4, "请选择该学校的班级", null);
			}
			chosen.add(c);
		}
		if (!useCode(s, mobile, "regist")) {
			return StubServer.reply(5, "请先验证手机号", null);
		}
		long id = s.nextId("users");
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("name", name);
		user.addProperty("role", 3);
		user.addProperty("gender", "F".equals(r.param("gender_type")) ? "F" : "M");
		user.addProperty("user_no", String.format("T%04d", id));
		user.addProperty("last_upd_date", System.currentTimeMillis());
		s.list("users").add(user);
		for (JsonObject c : chosen) {
			if (!c.has("teachers")) {
				c.add("teachers", new JsonArray());
			}
			c.getAsJsonArray("teachers").add(id);
		}
		xmppAccount(mobile, password);
		return StubServer.reply(305, "注册成功", null);
	}

	/** login_name: the mobile, or the mobile + "t"; needs a validated "reset" code. */
	static Object resetPassword(StubServer s, Request r) {
		String login = r.param("login_name", "").trim();
		JsonObject user = s.find("users", "mobile", login.endsWith("t") ? login.substring(0, login.length() - 1) : login);
		if (user == null || r.param("role") != null && !r.param("role").equals(StubServer.str(user, "role"))) {
			return StubServer.reply(1, "该账号不存在", null);
		}
		String password = r.param("password", "");
		if (password.isEmpty() || !password.equals(r.param("password_confirm"))) {
			return StubServer.reply(2, "两次输入的密码不一致", null);
		}
		if (!useCode(s, StubServer.str(user, "mobile"), "reset")) {
			return StubServer.reply(3, "请先验证手机号", null);
		}
		user.addProperty("password", password);
		xmppAccount(StubServer.str(user, "mobile"), password);
		return StubServer.reply(0, "密码重置成功", null);
	}

	// ---- the XMPP account ----

	/** The prosody config: system property stub.prosody.cfg, else stubs/xmpp/prosody.cfg.lua under the working folder. */
	static Path prosodyConfig() {
		return Paths.get(System.getProperty("stub.prosody.cfg", "stubs/xmpp/prosody.cfg.lua")).toAbsolutePath();
	}

	/**
	 * Makes <mobile>@im.example on prosody with this password, or sets its password when it exists
	 * ("prosodyctl register" does both). Skipped, with a log line, when the config or prosodyctl is missing.
	 */
	static boolean xmppAccount(String mobile, String password) {
		Path cfg = prosodyConfig();
		if (!Files.isRegularFile(cfg)) {
			System.out.println("[stub] no " + cfg + ": XMPP account " + mobile + "@" + XMPP_DOMAIN + " not made");
			return false;
		}
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", cfg.toString(), "register", mobile, XMPP_DOMAIN, password)
					.redirectErrorStream(true).start();
			p.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = p.getInputStream()) {
				in.transferTo(out);
			}
			if (!p.waitFor(30, TimeUnit.SECONDS)) {
				p.destroy();
				System.out.println("[stub] prosodyctl register " + mobile + " timed out");
				return false;
			}
			String text = out.toString(StandardCharsets.UTF_8).trim();
			System.out.println("[stub] prosodyctl register " + mobile + "@" + XMPP_DOMAIN + " -> " + p.exitValue()
					+ (text.isEmpty() ? "" : ": " + text));
			return p.exitValue() == 0;
		} catch (Exception e) {
			System.out.println("[stub] prosodyctl not run for " + mobile + ": " + e);
			return false;
		}
	}
}
