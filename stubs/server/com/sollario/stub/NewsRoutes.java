// Part of the stand-in for the platform's HTTP API: the news centre (news grouped by day, one news item).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed key "news" (read by StationRoutes for the badge and by ProfileRoutes for favourites of type 5):
 * {id, name (title), create_by (the editor's id; not a user of the app), create_date ("yyyy-MM-dd HH:mm:ss" or
 * ms), description (plain summary, what a favourite row shows), html (the body), images: [file names under
 * files/]}.
 * Favourites ("favourites", ProfileRoutes) give is_fav.
 */
public class NewsRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_info_station/get_news_center.json", r -> newsCenter(s, r));
		s.route("GET", "/api/app/tp_info_station/get_news_center_by_id.json", r -> news(s, r));
	}

	/** The news, newest first. */
	static List<JsonObject> newest(StubServer s) {
		List<JsonObject> all = ContentData.records(s, "news");
		all.sort((a, b) -> {
			int c = Long.compare(ContentData.time(b, "create_date"), ContentData.time(a, "create_date"));
			return c != 0 ? c : Long.compare(ClassData.num(b, "id"), ClassData.num(a, "id"));
		});
		return all;
	}

	private static String firstImage(JsonObject n) {
		JsonArray images = n.has("images") ? n.getAsJsonArray("images") : new JsonArray();
		return images.size() > 0 ? images.get(0).getAsString() : null;
	}

	private static int fileType(JsonObject n) {
		return firstImage(n) != null ? 3 : 0;
	}

	/**
	 * NewsTitleBean: one record per day (newest day first), page and page_size counting days (default 5).
	 * The record is the day's headline (its newest news with an image, else its newest news): id, name,
	 * banner_image_url; news_list holds the day's other news (name, snapshot_url = its first image).
	 */
	static Object newsCenter(StubServer s, Request r) {
		Map<String, List<JsonObject>> days = new LinkedHashMap<String, List<JsonObject>>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (JsonObject n : newest(s)) {
			days.computeIfAbsent(day.format(ContentData.time(n, "create_date")), k -> new ArrayList<JsonObject>()).add(n);
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<JsonObject>> e : days.entrySet()) {
			JsonObject head = e.getValue().get(0);
			for (JsonObject n : e.getValue()) {
				if (firstImage(head) == null && firstImage(n) != null) {
					head = n;
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", ContentData.integer(head, "id"));
			row.addProperty("name", StubServer.str(head, "name"));
			row.addProperty("create_by", ContentData.integer(head, "create_by"));
			row.addProperty("date", e.getKey());
			row.addProperty("file_type_dsid", fileType(head));
			row.addProperty("banner_image_url", ContentData.url(s, firstImage(head)));
			JsonArray list = new JsonArray();
			for (JsonObject n : e.getValue()) {
				if (n == head) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", ContentData.integer(n, "id"));
				o.addProperty("create_by", ContentData.integer(n, "create_by"));
				o.addProperty("file_type_dsid", fileType(n));
				o.addProperty("media_url", ContentData.url(s, firstImage(n)));
				o.addProperty("name", StubServer.str(n, "name"));
				o.addProperty("snapshot_url", ContentData.url(s, firstImage(n)));
				list.add(o);
			}
			row.add("news_list", list);
			rows.add(row);
		}
		JsonObject data = ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 5));
		return StubServer.reply(0, "成功", data);
	}

	/** NewsBean: one news item with its images; is_fav "Y" when the caller holds it as a favourite (type 5). */
	static Object news(StubServer s, Request r) {
		JsonObject n = s.find("news", "id", r.param("id"));
		if (n == null) {
			return StubServer.reply(1, "该新闻不存在", null);
		}
		JsonObject me = s.caller(r);
		boolean fav = false;
		for (JsonElement e : s.list("favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (me != null && StationRoutes.mine(me, StubServer.str(f, "user")) && ClassData.num(f, "obj_type") == 5
					&& StubServer.str(n, "id").equals(StubServer.str(f, "obj_id"))) {
				fav = true;
			}
		}
		JsonArray images = new JsonArray();
		if (n.has("images")) {
			for (JsonElement e : n.getAsJsonArray("images")) {
				JsonObject i = new JsonObject();
				i.addProperty("media_url", ContentData.url(s, e.getAsString()));
				i.addProperty("file_type_dsid", ClassData.fileType(e.getAsString()));
				i.addProperty("media_snapshot", ContentData.url(s, e.getAsString()));
				images.add(i);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", ContentData.integer(n, "id"));
		d.addProperty("create_by", StubServer.str(n, "create_by"));
		d.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ContentData.time(n, "create_date")));
		d.addProperty("content", StubServer.str(n, "html"));
		d.addProperty("file_type_dsid", fileType(n));
		d.addProperty("name", StubServer.str(n, "name"));
		d.addProperty("is_fav", fav ? "Y" : "N");
		d.add("news_images_list", images);
		return StubServer.reply(0, "成功", d);
	}
}
