// Part of the stand-in for the platform's HTTP API: the resource centre (three tabs, search, sharing to
// children) and the synchronised lessons.
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed keys:
 * <ul>
 * <li>"resource_types": {sep_id (the tab: 1 subject coaching, 2 open class, 3 e-book), code, name}</li>
 * <li>"resources" (read by StationRoutes for the badge): {id, name, resource_type (a sep_id above), subject_id
 * ("subjects"), rgrade, file_type_dsid (1 video, 3 picture), media (file name), snapshot (file name),
 * play_count, create_date}</li>
 * <li>"resource_shares": {id, user (mobile), resource_id, children (how many), create_date (ms)}, written by
 * share_media_to_children</li>
 * <li>"synlessons": {id, grade_id ("grades"), name, page (an HTML file under files/ that plays the lesson)}</li>
 * </ul>
 */
public class ResourceRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_info_station/get_first_resource_type_list.json", r -> types(s, r));
		s.route("GET", "/api/app/tp_info_station/get_resource_center_list.json", r -> resources(s, r));
		s.route("GET", "/api/app/tp/share/share_media_to_children.json", r -> share(s, r));
		s.route("GET", "/api/app/device/synlesson/get_synlesson_by_id.json", r -> synlesson(s, r));
	}

	/** ResourceTypeBean: the tabs. */
	static Object types(StubServer s, Request r) {
		JsonArray records = new JsonArray();
		for (JsonObject t : ContentData.records(s, "resource_types")) {
			JsonObject o = new JsonObject();
			o.addProperty("code", StubServer.str(t, "code"));
			o.addProperty("name", StubServer.str(t, "name"));
			o.addProperty("sep_id", ContentData.integer(t, "sep_id"));
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/**
	 * ResourceBean: the resources of tab type (all tabs when absent), whose name contains media_name (ignored
	 * when blank or "null"), newest first, one page (page_size default 10). An empty page still has records.
	 */
	static Object resources(StubServer s, Request r) {
		String type = r.param("type");
		String name = r.param("media_name");
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject res : ContentData.records(s, "resources")) {
			if (!ContentData.blank(type) && !type.trim().equals(StubServer.str(res, "resource_type"))) {
				continue;
			}
			if (!ContentData.blank(name) && !StubServer.str(res, "name").contains(name.trim())) {
				continue;
			}
			hits.add(row(s, res));
		}
		hits.sort((a, b) -> {
			int c = Long.compare(b.get("_time").getAsLong(), a.get("_time").getAsLong());
			return c != 0 ? c : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
		});
		for (JsonObject o : hits) {
			o.remove("_time");
		}
		JsonObject data = ContentData.pageData(hits, ContentData.page(r), ContentData.pageSize(r, 10));
		return StubServer.reply(0, "成功", data);
	}

	private static JsonObject row(StubServer s, JsonObject res) {
		JsonObject type = s.find("resource_types", "sep_id", StubServer.str(res, "resource_type"));
		JsonObject o = new JsonObject();
		o.addProperty("id", ContentData.integer(res, "id"));
		o.addProperty("name", StubServer.str(res, "name"));
		o.addProperty("resource_type", ContentData.integer(res, "resource_type"));
		o.addProperty("resource_type_name", StubServer.str(type, "name"));
		o.addProperty("file_type_dsid", ContentData.integer(res, "file_type_dsid"));
		o.addProperty("media_url", ContentData.url(s, res, "media"));
		o.addProperty("media_snapshot_url", ContentData.url(s, res, "snapshot"));
		o.addProperty("snapshot", ContentData.url(s, res, "snapshot"));
		o.addProperty("subjectId", ContentData.integer(res, "subject_id"));
		o.addProperty("rgrade", StubServer.str(res, "rgrade"));
		o.addProperty("paly_count", ContentData.integer(res, "play_count"));
		o.addProperty("_time", ContentData.time(res, "create_date"));
		return o;
	}

	/** media_id: the resource's id. Shares it with the children of the caller's classes and records that. */
	static Object share(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		String key = r.param("media_id", "").trim();
		JsonObject res = s.find("resources", "id", key);
		if (res == null) {
			return StubServer.reply(2, "该资源不存在", null);
		}
		int children = ContentData.childrenOf(s, me).size();
		if (children == 0) {
			return StubServer.reply(3, "您的班级里还没有孩子", null);
		}
		JsonObject share = new JsonObject();
		share.addProperty("id", s.nextId("resource_shares"));
		share.addProperty("user", StubServer.str(me, "mobile"));
		share.addProperty("resource_id", ClassData.num(res, "id"));
		share.addProperty("children", children);
		share.addProperty("create_date", System.currentTimeMillis());
		s.list("resource_shares").add(share);
		return StubServer.reply(0, "已分享给" + children + "个孩子", null);
	}

	/** ResponeBase whose message is the URL of the lesson page of grade_id; no message when there is none. */
	static Object synlesson(StubServer s, Request r) {
		JsonObject lesson = s.find("synlessons", "grade_id", r.param("grade_id", "").trim());
		if (lesson == null) {
			JsonObject reply = StubServer.reply(1, null, null);
			reply.remove("message");
			return reply;
		}
		return StubServer.reply(0, ContentData.url(s, lesson, "page"), null);
	}
}
