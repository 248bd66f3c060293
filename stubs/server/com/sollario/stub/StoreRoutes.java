// Part of the stand-in for the platform's HTTP API: the app store (banners, apps, details, download and share records).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed keys:
 * <ul>
 * <li>"games" (read by StationRoutes for the badge): {id, app_name (package name), display_name, apk (file name
 * of the package under files/), icon (file name), snapshots: [file names], category (1 game, 2 app: what the
 * store keeps after a refresh), app_store_catName, category_name, description, download_base (downloads before
 * the stand-in's records), has_rzb, create_date}</li>
 * <li>"app_banners": {id, app_id, banner_name, image (file name)}</li>
 * <li>"app_downloads": {id, user (mobile), apk_id, result_type, create_date (ms)}, written by add_download_record</li>
 * <li>"app_shares": {id, user (mobile), apk_name, status, create_date (ms)}, written by share_and_use_app</li>
 * </ul>
 */
public class StoreRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_info_station/get_app_stroe_apk_banner_image.json", r -> banners(s, r));
		s.route("GET", "/api/app/tp_info_station/get_app_stroe_apk.json", r -> apps(s, r));
		s.route("GET", "/api/app/tp_info_station/get_app_stroe_apk_detail.json", r -> detail(s, r));
		s.route("POST", "/api/app/appstore/add_download_record.json", r -> downloaded(s, r));
		s.route("POST", "/api/app/appstore/share_and_use_app.json", r -> shared(s, r));
	}

	/** Downloads: the seed's base count plus the recorded successful ones (result_type 0). */
	static int downloads(StubServer s, JsonObject app) {
		int n = ContentData.integer(app, "download_base");
		for (JsonObject d : ContentData.records(s, "app_downloads")) {
			if (StubServer.str(app, "id").equals(StubServer.str(d, "apk_id")) && "0".equals(StubServer.str(d, "result_type"))) {
				n++;
			}
		}
		return n;
	}

	/** Shares (status 0) of the app; with a user, only his. */
	static int shares(StubServer s, JsonObject app, JsonObject user) {
		int n = 0;
		for (JsonObject sh : ContentData.records(s, "app_shares")) {
			if (StubServer.str(app, "app_name").equals(StubServer.str(sh, "apk_name")) && "0".equals(StubServer.str(sh, "status"))
					&& (user == null || StationRoutes.mine(user, StubServer.str(sh, "user")))) {
				n++;
			}
		}
		return n;
	}

	private static String snapshot(StubServer s, JsonObject app, int n) {
		JsonArray shots = app.has("snapshots") ? app.getAsJsonArray("snapshots") : new JsonArray();
		return n < shots.size() ? ContentData.url(s, shots.get(n).getAsString()) : null;
	}

	/** BannerBean: the banners; banner_id is the app's id (the store opens its detail). */
	static Object banners(StubServer s, Request r) {
		JsonArray records = new JsonArray();
		for (JsonObject b : ContentData.records(s, "app_banners")) {
			JsonObject app = s.find("games", "id", StubServer.str(b, "app_id"));
			if (app == null) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("banner_name", StubServer.str(b, "banner_name"));
			o.addProperty("banner_image_url", ContentData.url(s, b, "image"));
			o.addProperty("banner_target_url", ContentData.url(s, app, "apk"));
			o.addProperty("app_name", StubServer.str(app, "app_name"));
			o.addProperty("display_name", StubServer.str(app, "display_name"));
			o.addProperty("banner_id", ContentData.integer(app, "id"));
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** AppBean: the apps by id, one page (page_size default 10); next_page is "" on the last page. */
	static Object apps(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		List<JsonObject> all = ContentData.records(s, "games");
		all.sort((a, b) -> Long.compare(ClassData.num(a, "id"), ClassData.num(b, "id")));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject app : all) {
			JsonObject o = new JsonObject();
			o.addProperty("id", ContentData.integer(app, "id"));
			o.addProperty("app_name", StubServer.str(app, "app_name"));
			o.addProperty("display_name", StubServer.str(app, "display_name"));
			o.addProperty("apk_path", ContentData.url(s, app, "apk"));
			o.addProperty("thumb_snapshot", ContentData.url(s, app, "icon"));
			o.addProperty("category", ContentData.integer(app, "category"));
			o.addProperty("download_cnt", downloads(s, app));
			o.addProperty("is_share", me != null && shares(s, app, me) > 0 ? "Y" : "N");
			o.addProperty("share_cnt", shares(s, app, null));
			o.addProperty("download_status", 0);
			o.addProperty("download_id", 0);
			o.addProperty("has_rzb", StubServer.str(app, "has_rzb"));
			rows.add(o);
		}
		return StubServer.reply(0, "成功",
				ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 10)));
	}

	/** AppDetailBean: one app (apk_id); package_size is the size of the package the server serves. */
	static Object detail(StubServer s, Request r) {
		JsonObject app = s.find("games", "id", r.param("apk_id", "").trim());
		if (app == null) {
			return StubServer.reply(1, "该应用不存在", null);
		}
		JsonObject me = s.caller(r);
		byte[] apk = StubServer.str(app, "apk") == null ? null : s.file(StubServer.str(app, "apk"));
		JsonObject d = new JsonObject();
		d.addProperty("id", ContentData.integer(app, "id"));
		d.addProperty("apk_path_url", apk == null ? null : ContentData.url(s, app, "apk"));
		d.addProperty("app_name", StubServer.str(app, "app_name"));
		d.addProperty("display_name", StubServer.str(app, "display_name"));
		d.addProperty("description", StubServer.str(app, "description"));
		d.addProperty("category", ContentData.integer(app, "category"));
		d.addProperty("category_name", StubServer.str(app, "category_name"));
		d.addProperty("download_cnt", String.valueOf(downloads(s, app)));
		d.addProperty("snapshot1_url", snapshot(s, app, 0));
		d.addProperty("snapshot2_url", snapshot(s, app, 1));
		d.addProperty("snapshot3_url", snapshot(s, app, 2));
		d.addProperty("thumb_snapshot_url", ContentData.url(s, app, "icon"));
		d.addProperty("app_store_catName", StubServer.str(app, "app_store_catName"));
		d.addProperty("package_size", apk == null ? 0 : apk.length);
		d.addProperty("is_share", me != null && shares(s, app, me) > 0 ? "Y" : "N");
		d.addProperty("has_rzb", StubServer.str(app, "has_rzb"));
		return StubServer.reply(0, "成功", d);
	}

	/** apk_id, result_type (0 = downloaded): records a download of the caller. */
	static Object downloaded(StubServer s, Request r) {
		JsonObject app = s.find("games", "id", r.param("apk_id", "").trim());
		if (app == null) {
			return StubServer.reply(1, "该应用不存在", null);
		}
		JsonObject me = s.caller(r);
		JsonObject d = new JsonObject();
		d.addProperty("id", s.nextId("app_downloads"));
		d.addProperty("user", me == null ? r.userId : StubServer.str(me, "mobile"));
		d.addProperty("apk_id", ClassData.num(app, "id"));
		d.addProperty("result_type", r.param("result_type", "0").trim());
		d.addProperty("create_date", System.currentTimeMillis());
		s.list("app_downloads").add(d);
		return StubServer.reply(0, "下载记录已保存", null);
	}

	/** apk_name (package name), status (0 = shared): records that the caller shared or used the app. */
	static Object shared(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		JsonObject app = s.find("games", "app_name", r.param("apk_name", "").trim());
		if (app == null) {
			return StubServer.reply(2, "该应用不存在", null);
		}
		String status = r.param("status", "0").trim();
		JsonObject sh = new JsonObject();
		sh.addProperty("id", s.nextId("app_shares"));
		sh.addProperty("user", StubServer.str(me, "mobile"));
		sh.addProperty("apk_name", StubServer.str(app, "app_name"));
		sh.addProperty("status", status);
		sh.addProperty("create_date", System.currentTimeMillis());
		s.list("app_shares").add(sh);
		return StubServer.reply(0, "0".equals(status) ? "分享成功" : "已记录使用", null);
	}
}
