// Part of the stand-in for the platform's HTTP API: start and sign-in (version check, login).
package com.sollario.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Seed keys: "app_versions" (one record per app_name), "users". */
public class AppRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/apply/get_apk_latest_version.json", r -> version(s, r));
		s.route("POST", "/api/app/login_module/get_login_user.json", r -> login(s, r));
	}

	/** code 1 when the caller's version is not older than the record's, 0 (an update) otherwise; both with data. */
	static Object version(StubServer s, Request r) {
		JsonObject app = s.find("app_versions", "app_name", r.param("app_name"));
		if (app == null) {
			return StubServer.reply(2, "没有该应用的版本信息", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("description", StubServer.str(app, "description"));
		data.addProperty("apk_url", s.fileUrl(StubServer.str(app, "apk")));
		data.addProperty("app_name", StubServer.str(app, "app_name"));
		data.addProperty("app_version_name", StubServer.str(app, "app_version_name"));
		String version = r.param("version", "");
		if (!version.isEmpty() && compareVersions(version, StubServer.str(app, "app_version_name")) >= 0) {
			return StubServer.reply(1, "当前已是最新版本", data);
		}
		return StubServer.reply(0, "发现新版本", data);
	}

	/** "1.2.10" against "1.2.9": numeric parts compare as numbers, missing parts count as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+")
					? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** A teacher's login name is his mobile plus "t"; any other user's is his mobile. */
	static String loginName(JsonObject user) {
		String mobile = StubServer.str(user, "mobile");
		return user.get("role").getAsInt() == 3 ? mobile + "t" : mobile;
	}

	/** The app sends login_name = mobile + "t" for any account; the reply carries the account's own role, which the app checks. */
	static Object login(StubServer s, Request r) {
		String name = r.param("login_name", "");
		JsonObject user = null;
		for (JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (name.equals(StubServer.str(u, "mobile") + "t")) {
				user = u;
			}
		}
		if (user == null) {
			return StubServer.reply(1, "该账号不存在", null);
		}
		if (!r.param("password", "").equals(StubServer.str(user, "password"))) {
			return StubServer.reply(2, "密码错误", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", user.get("id").getAsInt());
		data.addProperty("name", StubServer.str(user, "name"));
		data.addProperty("mobile", StubServer.str(user, "mobile"));
		data.addProperty("sex", StubServer.str(user, "gender"));
		data.addProperty("login", loginName(user));
		data.addProperty("user_role", user.get("role").getAsInt());
		data.addProperty("user_no", StubServer.str(user, "user_no"));
		return StubServer.reply(0, "登录成功", data);
	}
}
