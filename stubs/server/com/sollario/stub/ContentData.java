// Part of the stand-in for the platform's HTTP API: lookups shared by the content modules (news, resources,
// collections, app store, training).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Paging, file URLs and record lists for NewsRoutes, ResourceRoutes, CollectionRoutes, StoreRoutes and TrainingRoutes. */
class ContentData {

	/** The records of a top-level list as objects, in seed order. */
	static List<JsonObject> records(StubServer s, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : s.list(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The URL of a stored file named by a field (a plain name, or already a URL); null when absent. */
	static String url(StubServer s, JsonObject o, String field) {
		return url(s, StubServer.str(o, field));
	}

	static String url(StubServer s, String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return name.contains("://") ? name : s.fileUrl(name);
	}

	static int integer(JsonObject o, String field) {
		return (int) ClassData.num(o, field);
	}

	/** A record's time (ms) from the field, which holds ms or "yyyy-MM-dd HH:mm:ss"; 0 when absent. */
	static long time(JsonObject o, String field) {
		return StationRoutes.time(o, field);
	}

	/** The request's page (from 1) and page_size (default given), both at least 1. */
	static int page(Request r) {
		return (int) Math.max(1, r.longParam("page", 1));
	}

	static int pageSize(Request r, int fallback) {
		return (int) Math.max(1, r.longParam("page_size", fallback));
	}

	/**
	 * PageBase fields (page, page_size, page_count, next_page, prev_page as text; total as a number) and
	 * records for one page of rows. next_page is "" on the last page, prev_page "" on the first.
	 */
	static JsonObject pageData(List<JsonObject> all, int page, int size) {
		int total = all.size();
		int pages = (total + size - 1) / size;
		JsonArray records = new JsonArray();
		for (JsonObject o : ClassData.page(all, page, size)) {
			records.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("page", String.valueOf(page));
		d.addProperty("page_size", String.valueOf(size));
		d.addProperty("total", total);
		d.addProperty("page_count", String.valueOf(pages));
		d.addProperty("next_page", page < pages ? String.valueOf(page + 1) : "");
		d.addProperty("prev_page", page > 1 ? String.valueOf(page - 1) : "");
		d.add("records", records);
		return d;
	}

	/** The children (seed "students") of the classes the user teaches. */
	static List<JsonObject> childrenOf(StubServer s, JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : StationRoutes.classesOf(s, user)) {
			out.addAll(ClassData.studentsOf(s, StubServer.str(c, "id")));
		}
		return out;
	}

	/** True when the text is empty, blank or the word "null" (what the app sends for a null string). */
	static boolean blank(String v) {
		return ClassData.blank(v);
	}
}
