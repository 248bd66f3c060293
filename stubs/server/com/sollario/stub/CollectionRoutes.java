// Part of the stand-in for the platform's HTTP API: the collection centre (subscribed collections, their
// messages and items, discovery, search, subscribing, sharing an item to children or to class circles).
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Seed keys:
 * <ul>
 * <li>"collections" (read by StationRoutes for the badge): {id, name, description, avatar (file name), createBy
 * (a user id, or an editor's), is_rec ("Y" recommended, "N" market), port, createDate}</li>
 * <li>"collection_messages": {id (kept apart from the items' ids), collect_id, subject, description, cover (file
 * name), create_date}: one issue of a collection, holding items</li>
 * <li>"collection_videos" (read by ProfileRoutes for favourites of type 10): {id, message_id, title,
 * element_type_dsid (1 video, 2 article, 3 live class), description (plain), html (the body; else description),
 * create_by, create_date, speaker_name, live: {weekday (1 Monday ... 7 Sunday), start ("HH:mm"), minutes} (a
 * weekly live class: its times are the next such slot), browse_count, share_count, media: [{media_id, file,
 * snapshot, content}]}</li>
 * <li>"collection_subscriptions": {user (mobile), collect_id, create_date, read_date (when he last opened the
 * collection; messages after it are new)}</li>
 * <li>"collection_shares": {id, user (mobile), video_id, children, create_date (ms)}</li>
 * </ul>
 * Sharing to class circles adds posts to "clz_circles" (CircleRoutes).
 */
public class CollectionRoutes {

	private static final String NOT_SIGNED_IN = "用户未登录";

	public static void register(final StubServer s) {
		String p = "/api/app/online_video/";
		s.route("GET", p + "get_my_collectno.json", r -> mine(s, r));
		s.route("GET", p + "get_collects_by_no.json", r -> messages(s, r));
		s.route("GET", p + "get_video_by_collect_item_id.json", r -> item(s, r));
		s.route("POST", p + "share_to_child.json", r -> shareToChildren(s, r));
		s.route("GET", p + "get_all_collectno.json", r -> discover(s, r));
		s.route("GET", p + "query_all_collectno.json", r -> search(s, r));
		s.route("GET", "/api/app/tp_fav/get_attention.json", r -> attention(s, r));
		s.route("POST", "/api/app/tp_fav/online_video_attention.json", r -> subscribe(s, r));
		s.route("POST", "/api/app/tp_fav/cancel_my_attention.json", r -> unsubscribe(s, r));
		s.route("POST", "/api/app/tp/share/collectno_share_to_clzcircle.json", r -> shareToCircles(s, r));
	}

	// ---- lookups ----

	static JsonObject subscription(StubServer s, JsonObject me, String collectId) {
		for (JsonObject sub : ContentData.records(s, "collection_subscriptions")) {
			if (me != null && StationRoutes.mine(me, StubServer.str(sub, "user"))
					&& String.valueOf(collectId).equals(StubServer.str(sub, "collect_id"))) {
				return sub;
			}
		}
		return null;
	}

	/** The messages of a collection, newest first. */
	static List<JsonObject> messagesOf(StubServer s, String collectId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : ContentData.records(s, "collection_messages")) {
			if (collectId.equals(StubServer.str(m, "collect_id"))) {
				out.add(m);
			}
		}
		out.sort((a, b) -> Long.compare(ContentData.time(b, "create_date"), ContentData.time(a, "create_date")));
		return out;
	}

	static List<JsonObject> itemsOf(StubServer s, String messageId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject i : ContentData.records(s, "collection_videos")) {
			if (messageId.equals(StubServer.str(i, "message_id"))) {
				out.add(i);
			}
		}
		return out;
	}

	/** Messages of the collection after the later of the subscription and the last reading; 0 when not subscribed. */
	static int newCount(StubServer s, JsonObject me, JsonObject c) {
		JsonObject sub = subscription(s, me, StubServer.str(c, "id"));
		if (sub == null) {
			return 0;
		}
		long since = Math.max(ContentData.time(sub, "create_date"), ContentData.time(sub, "read_date"));
		int n = 0;
		for (JsonObject m : messagesOf(s, StubServer.str(c, "id"))) {
			if (ContentData.time(m, "create_date") > since) {
				n++;
			}
		}
		return n;
	}

	/** When the collection last changed: its newest message, else its creation. */
	private static long updated(StubServer s, JsonObject c) {
		List<JsonObject> m = messagesOf(s, StubServer.str(c, "id"));
		return m.isEmpty() ? ContentData.time(c, "createDate") : ContentData.time(m.get(0), "create_date");
	}

	/** One collection as CollectionBean and CollectionManagerBean read it (both creator spellings). */
	static JsonObject collectionRow(StubServer s, JsonObject c, int newCnt) {
		JsonObject o = new JsonObject();
		o.addProperty("id", ContentData.integer(c, "id"));
		o.addProperty("name", StubServer.str(c, "name"));
		o.addProperty("new_cnt", newCnt);
		o.addProperty("createBy", StubServer.str(c, "createBy"));
		o.addProperty("create_by", StubServer.str(c, "createBy"));
		o.addProperty("description", StubServer.str(c, "description"));
		o.addProperty("createDate", ContentData.time(c, "createDate"));
		o.addProperty("avatar", ContentData.url(s, c, "avatar"));
		o.addProperty("port", ContentData.integer(c, "port"));
		o.addProperty("userId", StubServer.str(c, "createBy"));
		return o;
	}

	private static JsonArray media(StubServer s, JsonObject item) {
		JsonArray out = new JsonArray();
		if (item.has("media")) {
			for (JsonElement e : item.getAsJsonArray("media")) {
				JsonObject m = e.getAsJsonObject();
				String file = StubServer.str(m, "file");
				JsonObject o = new JsonObject();
				o.addProperty("media_id", ContentData.integer(m, "media_id"));
				o.addProperty("file_type_dsid", file == null ? 4 : ClassData.fileType(file));
				o.addProperty("media_url", ContentData.url(s, file));
				o.addProperty("media_path", file);
				o.addProperty("media_snapshot", ContentData.url(s, m.has("snapshot") ? StubServer.str(m, "snapshot") : file));
				o.addProperty("media_content", StubServer.str(m, "content"));
				out.add(o);
			}
		}
		return out;
	}

	/** The item of the id; a message's id names its first item (the message cover sends the message's id). */
	static JsonObject findItem(StubServer s, String id) {
		JsonObject item = s.find("collection_videos", "id", id);
		if (item == null && s.find("collection_messages", "id", id) != null) {
			List<JsonObject> items = itemsOf(s, id);
			item = items.isEmpty() ? null : items.get(0);
		}
		return item;
	}

	/** {start, end} (ms) of a weekly live class: the slot running now, else the next one. */
	static long[] liveSlot(JsonObject live, long now) {
		String[] hm = StubServer.str(live, "start").split(":");
		long length = ClassData.num(live, "minutes") * 60 * 1000;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 ... Sunday 7
		c.add(Calendar.DAY_OF_MONTH, (int) ((ClassData.num(live, "weekday") - today + 7) % 7));
		if (c.getTimeInMillis() + length <= now) {
			c.add(Calendar.DAY_OF_MONTH, 7);
		}
		return new long[] {c.getTimeInMillis(), c.getTimeInMillis() + length};
	}

	private static int shares(StubServer s, JsonObject item) {
		int n = ContentData.integer(item, "share_count");
		for (JsonObject sh : ContentData.records(s, "collection_shares")) {
			if (StubServer.str(item, "id").equals(StubServer.str(sh, "video_id"))) {
				n++;
			}
		}
		return n;
	}

	// ---- the caller's collections ----

	/** CollectionBean: the collections the caller subscribes to, latest change first; new_cnt = new messages. */
	static Object mine(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, NOT_SIGNED_IN, null);
		}
		List<JsonObject> subscribed = new ArrayList<JsonObject>();
		for (JsonObject c : ContentData.records(s, "collections")) {
			if (subscription(s, me, StubServer.str(c, "id")) != null) {
				subscribed.add(c);
			}
		}
		subscribed.sort((a, b) -> Long.compare(updated(s, b), updated(s, a)));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : subscribed) {
			rows.add(collectionRow(s, c, newCount(s, me, c)));
		}
		return StubServer.reply(0, "成功",
				ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 10)));
	}

	/**
	 * CollectionListBean: the messages of collect_no, newest first, each with its items. Opening a subscribed
	 * collection marks its messages read.
	 */
	static Object messages(StubServer s, Request r) {
		String id = r.param("collect_no", "").trim();
		JsonObject c = s.find("collections", "id", id);
		if (c == null) {
			return StubServer.reply(1, "该采集号不存在", null);
		}
		JsonObject sub = subscription(s, s.caller(r), id);
		if (sub != null) {
			sub.addProperty("read_date", System.currentTimeMillis());
		}
		List<JsonObject> all = messagesOf(s, id);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int n = 0; n < all.size(); n++) {
			JsonObject m = all.get(n);
			JsonObject o = new JsonObject();
			o.addProperty("id", ContentData.integer(m, "id"));
			o.addProperty("elementTypeDsid", 1);
			o.addProperty("phaseId", all.size() - n);
			o.addProperty("subject", StubServer.str(m, "subject"));
			o.addProperty("description", StubServer.str(m, "description"));
			o.addProperty("cover_path", ContentData.url(s, m, "cover"));
			o.addProperty("create_date", ContentData.time(m, "create_date"));
			o.addProperty("date", day.format(ContentData.time(m, "create_date")));
			JsonArray items = new JsonArray();
			for (JsonObject i : itemsOf(s, StubServer.str(m, "id"))) {
				JsonArray media = media(s, i);
				JsonObject it = new JsonObject();
				it.addProperty("id", ContentData.integer(i, "id"));
				it.addProperty("title", StubServer.str(i, "title"));
				it.addProperty("elementTypeDsid", ContentData.integer(i, "element_type_dsid"));
				it.addProperty("element_type_dsid", ContentData.integer(i, "element_type_dsid"));
				it.addProperty("description", StubServer.str(i, "description"));
				it.addProperty("cover_path", media.size() > 0
						? StubServer.str(media.get(0).getAsJsonObject(), "media_snapshot") : ContentData.url(s, m, "cover"));
				it.addProperty("create_by", ContentData.integer(i, "create_by"));
				it.add("media_list", media);
				items.add(it);
			}
			o.add("collect_list", items);
			rows.add(o);
		}
		return StubServer.reply(0, "成功",
				ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 10)));
	}

	/**
	 * CollectionDetailBean: one item (collect_item_id; a message's id gives its first item). Each fetch counts
	 * as a view; attention_count is how often it was shared. A live class carries its next weekly slot.
	 */
	static Object item(StubServer s, Request r) {
		JsonObject i = findItem(s, r.param("collect_item_id", "").trim());
		if (i == null) {
			return StubServer.reply(1, "该内容不存在", null);
		}
		i.addProperty("browse_count", ClassData.num(i, "browse_count") + 1);
		JsonObject m = s.find("collection_messages", "id", StubServer.str(i, "message_id"));
		List<JsonObject> siblings = itemsOf(s, StubServer.str(i, "message_id"));
		JsonObject d = new JsonObject();
		d.addProperty("id", ContentData.integer(i, "id"));
		d.addProperty("seqNum", siblings.indexOf(i) + 1);
		long[] slot = i.has("live") ? liveSlot(i.getAsJsonObject("live"), System.currentTimeMillis()) : new long[] {0, 0};
		d.addProperty("videoStartTime", slot[0]);
		d.addProperty("videoEndTime", slot[1]);
		d.addProperty("content", i.has("html") ? StubServer.str(i, "html") : StubServer.str(i, "description"));
		d.addProperty("browse_count", ClassData.num(i, "browse_count"));
		d.addProperty("attention_count", shares(s, i));
		d.addProperty("title", StubServer.str(i, "title"));
		d.addProperty("elementTypeDsid", ContentData.integer(i, "element_type_dsid"));
		d.addProperty("create_by", StubServer.str(i, "create_by"));
		d.addProperty("create_date", ContentData.time(i, "create_date"));
		d.addProperty("speaker_name", StubServer.str(i, "speaker_name"));
		d.addProperty("collectId", m == null ? 0 : ContentData.integer(m, "collect_id"));
		d.add("media_list", media(s, i));
		return StubServer.reply(0, "成功", d);
	}

	/** video_id: an item. Shares it with the children of the caller's classes. */
	static Object shareToChildren(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, NOT_SIGNED_IN, null);
		}
		JsonObject i = findItem(s, r.param("video_id", "").trim());
		if (i == null) {
			return StubServer.reply(2, "该内容不存在", null);
		}
		int children = ContentData.childrenOf(s, me).size();
		if (children == 0) {
			return StubServer.reply(3, "您的班级里还没有孩子", null);
		}
		JsonObject share = new JsonObject();
		share.addProperty("id", s.nextId("collection_shares"));
		share.addProperty("user", StubServer.str(me, "mobile"));
		share.addProperty("video_id", ClassData.num(i, "id"));
		share.addProperty("children", children);
		share.addProperty("create_date", System.currentTimeMillis());
		s.list("collection_shares").add(share);
		return StubServer.reply(0, "已分享给" + children + "个孩子", null);
	}

	/** no_id: an item. Posts it (title, description, media) to the circle of each of the caller's classes. */
	static Object shareToCircles(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, NOT_SIGNED_IN, null);
		}
		JsonObject i = findItem(s, r.param("no_id", "").trim());
		if (i == null) {
			return StubServer.reply(2, "该内容不存在", null);
		}
		List<JsonObject> classes = StationRoutes.classesOf(s, me);
		if (classes.isEmpty()) {
			return StubServer.reply(3, "您还没有班级", null);
		}
		for (JsonObject c : classes) {
			long id = s.nextId(CircleRoutes.POSTS);
			JsonArray media = new JsonArray();
			if (i.has("media")) {
				for (JsonElement e : i.getAsJsonArray("media")) {
					String file = StubServer.str(e.getAsJsonObject(), "file");
					JsonObject m = new JsonObject();
					m.addProperty("media_id", ClassData.num(e.getAsJsonObject(), "media_id"));
					m.addProperty("media_url", file);
					m.addProperty("file_type_dsid", ClassData.fileType(file));
					media.add(m);
				}
			}
			JsonObject post = new JsonObject();
			post.addProperty("id", id);
			post.addProperty("media_id", id);
			post.addProperty("clz_id", ClassData.num(c, "id"));
			post.addProperty("user", StubServer.str(me, "mobile"));
			String text = StubServer.str(i, "description");
			post.addProperty("content", StubServer.str(i, "title") + (text == null ? "" : "\n" + text));
			post.addProperty("create_date", System.currentTimeMillis());
			post.add("media", media);
			s.list(CircleRoutes.POSTS).add(post);
		}
		return StubServer.reply(0, "已分享到" + classes.size() + "个班级圈", null);
	}

	// ---- discovering and subscribing ----

	/** CollectionBean: the collections whose is_rec is the one asked (Y recommended, N market), newest first. */
	static Object discover(StubServer s, Request r) {
		String rec = r.param("is_rec", "Y").trim();
		JsonObject me = s.caller(r);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : newestCollections(s)) {
			if (rec.equalsIgnoreCase(StubServer.str(c, "is_rec") == null ? "N" : StubServer.str(c, "is_rec"))) {
				rows.add(collectionRow(s, c, newCount(s, me, c)));
			}
		}
		return StubServer.reply(0, "成功",
				ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 10)));
	}

	/** CollectionBean: the collections whose number is query_key or whose name or description contains it. */
	static Object search(StubServer s, Request r) {
		String key = r.param("query_key", "").trim();
		if (ContentData.blank(key)) {
			return StubServer.reply(1, "请输入搜索内容", null);
		}
		JsonObject me = s.caller(r);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : newestCollections(s)) {
			String desc = StubServer.str(c, "description");
			if (key.equals(StubServer.str(c, "id")) || StubServer.str(c, "name").contains(key)
					|| desc != null && desc.contains(key)) {
				rows.add(collectionRow(s, c, newCount(s, me, c)));
			}
		}
		return StubServer.reply(0, "成功",
				ContentData.pageData(rows, ContentData.page(r), ContentData.pageSize(r, 10)));
	}

	private static List<JsonObject> newestCollections(StubServer s) {
		List<JsonObject> all = ContentData.records(s, "collections");
		all.sort((a, b) -> Long.compare(ContentData.time(b, "createDate"), ContentData.time(a, "createDate")));
		return all;
	}

	/** CollectionManagerBean: one collection; new_cnt 1 when the caller subscribes to it, else 0. */
	static Object attention(StubServer s, Request r) {
		JsonObject c = s.find("collections", "id", r.param("collectno_id", "").trim());
		if (c == null) {
			return StubServer.reply(1, "该采集号不存在", null);
		}
		int subscribed = subscription(s, s.caller(r), StubServer.str(c, "id")) != null ? 1 : 0;
		return StubServer.reply(0, "成功", collectionRow(s, c, subscribed));
	}

	static Object subscribe(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, NOT_SIGNED_IN, null);
		}
		JsonObject c = s.find("collections", "id", r.param("collectno_id", "").trim());
		if (c == null) {
			return StubServer.reply(2, "该采集号不存在", null);
		}
		if (subscription(s, me, StubServer.str(c, "id")) != null) {
			return StubServer.reply(3, "您已经关注了该采集号", null);
		}
		JsonObject sub = new JsonObject();
		sub.addProperty("user", StubServer.str(me, "mobile"));
		sub.addProperty("collect_id", ClassData.num(c, "id"));
		sub.addProperty("create_date", System.currentTimeMillis());
		s.list("collection_subscriptions").add(sub);
		return StubServer.reply(0, "关注成功", null);
	}

	static Object unsubscribe(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, NOT_SIGNED_IN, null);
		}
		JsonObject c = s.find("collections", "id", r.param("collectno_id", "").trim());
		JsonObject sub = c == null ? null : subscription(s, me, StubServer.str(c, "id"));
		if (sub == null) {
			return StubServer.reply(2, "您没有关注该采集号", null);
		}
		s.list("collection_subscriptions").remove(sub);
		return StubServer.reply(0, "已取消关注", null);
	}
}
