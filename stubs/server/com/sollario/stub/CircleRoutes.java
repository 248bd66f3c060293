// Part of the stand-in for the platform's HTTP API: the class circle (posts, comments, likes, class cover)
// and the teachers' circle of published homework and notices.
package com.sollario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed keys:
 * <ul>
 * <li>"clz_circles" (read by StationRoutes too): {id, media_id (what comments and likes name; = id), clz_id,
 * user (author's mobile), content, create_date (ms), media: [...]}</li>
 * <li>"clz_circle_comments": {id, media_id, user (mobile), to_user_id, content (null for a like), rate_score,
 * play_len, create_date (ms), media: [...]}</li>
 * </ul>
 * Class covers are kept on the class record ("classes"[].avatar_url). Posts are newest first, 10 a page.
 */
public class CircleRoutes {

	static final String POSTS = "clz_circles";
	static final String COMMENTS = "clz_circle_comments";
	private static final int PAGE = 10;

	public static void register(final StubServer s) {
		s.route("GET", "/api/app/tp_circle/get_clz_circle_info_by_teacher.json", r -> cover(s, r));
		s.route("GET", "/api/app/tp_circle/get_clz_circle_list_by_teacher.json", r -> classPosts(s, r));
		s.route("GET", "/api/app/tp_circle/get_my_circle.json", r -> myPosts(s, r));
		s.route("GET", "/api/app/tp_circle/get_about_me_list.json", r -> aboutMe(s, r));
		s.route("GET", "/api/app/tp_circle/get_media_comment_list.json", r -> comments(s, r));
		s.route("POST", "/api/ebox/common/media/rate_media.json", r -> rate(s, r));
		s.route("POST", "/api/ebox/common/media/deploy_comment.json", r -> comment(s, r));
		s.route("POST", "/api/app/tp_circle/update_clz_circle_avatar_by_teacher.json", r -> setCover(s, r));
		s.route("GET", "/api/app/tp_circle/get_teacher_circle.json", r -> teacherCircle(s, r));
	}

	static List<JsonObject> commentsOf(StubServer s, String mediaId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : ClassData.objects(s, COMMENTS)) {
			if (mediaId.equals(StubServer.str(c, "media_id"))) {
				out.add(c);
			}
		}
		out.sort((a, b) -> Long.compare(ClassData.num(a, "create_date"), ClassData.num(b, "create_date")));
		return out;
	}

	/** Comments and likes by others on the user's posts after since. */
	static int aboutMeCount(StubServer s, JsonObject me, long since) {
		int n = 0;
		for (JsonObject p : ClassData.objects(s, POSTS)) {
			if (!StubServer.str(me, "mobile").equals(StubServer.str(p, "user"))) {
				continue;
			}
			for (JsonObject c : commentsOf(s, StubServer.str(p, "media_id"))) {
				if (!StubServer.str(me, "mobile").equals(StubServer.str(c, "user")) && ClassData.num(c, "create_date") > since) {
					n++;
				}
			}
		}
		return n;
	}

	/** ClassDynamicBean: {clz_id, clz_name, clz_avatar_url, full_name and user_role of the caller, about_me_count}. */
	static Object cover(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if (!ClassData.inClass(s, me, clz)) {
			return StubServer.reply(1, "没有找到该班级", null);
		}
		long since = ClassData.parseTime(r.param("query_date"));
		JsonObject o = new JsonObject();
		o.addProperty("clz_id", StubServer.str(clz, "id"));
		o.addProperty("clz_name", StubServer.str(clz, "name"));
		o.addProperty("clz_avatar_url", StubServer.str(clz, "avatar_url"));
		o.addProperty("full_name", ClassData.shownName(s, me));
		o.addProperty("user_role", me.get("role").getAsInt());
		o.addProperty("about_me_count", aboutMeCount(s, me, since));
		return StubServer.reply(0, "成功", o);
	}

	/** ClassDynamicDetailListBean of the posts of one class (clz_id, page). */
	static Object classPosts(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if (!ClassData.inClass(s, me, clz)) {
			return StubServer.reply(1, "没有找到该班级", null);
		}
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : ClassData.objects(s, POSTS)) {
			if (StubServer.str(clz, "id").equals(StubServer.str(p, "clz_id"))) {
				posts.add(p);
			}
		}
		return postPage(s, me, posts, r);
	}

	/** The caller's own posts, in one class when clz_id names one (else in all his classes). */
	static Object myPosts(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		String clzId = r.param("clz_id", "").trim();
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : ClassData.objects(s, POSTS)) {
			if (StubServer.str(me, "mobile").equals(StubServer.str(p, "user"))
					&& (clzId.isEmpty() || "0".equals(clzId) || clzId.equals(StubServer.str(p, "clz_id")))) {
				posts.add(p);
			}
		}
		return postPage(s, me, posts, r);
	}

	/** The caller's posts that others have commented on or liked. */
	static Object aboutMe(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : ClassData.objects(s, POSTS)) {
			if (!StubServer.str(me, "mobile").equals(StubServer.str(p, "user"))) {
				continue;
			}
			for (JsonObject c : commentsOf(s, StubServer.str(p, "media_id"))) {
				if (!StubServer.str(me, "mobile").equals(StubServer.str(c, "user"))) {
					posts.add(p);
					break;
				}
			}
		}
		return postPage(s, me, posts, r);
	}

	private static Object postPage(StubServer s, JsonObject me, List<JsonObject> posts, Request r) {
		posts.sort(ClassData.newestFirst("create_date"));
		int page = (int) Math.max(r.longParam("page", 1), 1);
		JsonArray records = new JsonArray();
		for (JsonObject p : ClassData.page(posts, page, PAGE)) {
			records.add(postRow(s, me, p));
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		JsonObject reply = StubServer.reply(0, "成功", data);
		reply.addProperty("page", page);
		reply.addProperty("page_size", PAGE);
		reply.addProperty("page_count", (posts.size() + PAGE - 1) / PAGE);
		reply.addProperty("total", posts.size());
		return reply;
	}

	/** One post as ClassDynamicDetailListBean's ClassDynamic. */
	static JsonObject postRow(StubServer s, JsonObject me, JsonObject p) {
		JsonObject author = ClassData.userByMobile(s, StubServer.str(p, "user"));
		String mediaId = StubServer.str(p, "media_id");
		boolean liked = false;
		JsonArray comments = new JsonArray();
		for (JsonObject c : commentsOf(s, mediaId)) {
			comments.add(commentRow(s, c));
			if (c.get("content") == null || c.get("content").isJsonNull()) {
				liked |= me != null && StubServer.str(me, "mobile").equals(StubServer.str(c, "user"));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", StubServer.str(p, "id"));
		o.addProperty("name", ClassData.className(s, StubServer.str(p, "clz_id")));
		o.addProperty("content", StubServer.str(p, "content"));
		o.addProperty("create_date", ClassData.num(p, "create_date"));
		o.addProperty("media_id", Integer.parseInt(mediaId));
		o.addProperty("user_id", author == null ? 0 : author.get("id").getAsInt());
		o.addProperty("login_name", author == null ? null : ClassData.jidName(author));
		o.addProperty("full_name", ClassData.shownName(s, author));
		o.addProperty("gender_type", StubServer.str(author, "gender"));
		o.addProperty("user_role", author == null ? 0 : author.get("role").getAsInt());
		o.addProperty("is_good", liked ? "Y" : "N");
		o.addProperty("is_fav", favourite(s, me, p) ? "Y" : "N");
		o.add("media_list", ClassData.circleMedia(s, p));
		o.add("media_comments", comments);
		return o;
	}

	/** True when the user keeps the post among his favourites (ProfileRoutes' "favourites", obj_type other than 5 and 10). */
	static boolean favourite(StubServer s, JsonObject me, JsonObject post) {
		for (JsonObject f : ClassData.objects(s, "favourites")) {
			String type = StubServer.str(f, "obj_type");
			if (me != null && StubServer.str(me, "mobile").equals(StubServer.str(f, "user")) && !"5".equals(type)
					&& !"10".equals(type) && StubServer.str(post, "id").equals(StubServer.str(f, "obj_id"))) {
				return true;
			}
		}
		return false;
	}

	/** One comment or like as ClassDynMediaComment (content null for a like). */
	static JsonObject commentRow(StubServer s, JsonObject c) {
		JsonObject who = ClassData.userByMobile(s, StubServer.str(c, "user"));
		JsonObject o = new JsonObject();
		o.addProperty("media_id", c.get("media_id").getAsInt());
		o.addProperty("content", StubServer.str(c, "content"));
		o.addProperty("full_name", ClassData.shownName(s, who));
		o.addProperty("gender_type", StubServer.str(who, "gender"));
		o.addProperty("user_role", who == null ? 0 : who.get("role").getAsInt());
		o.addProperty("rate_score", c.has("rate_score") ? c.get("rate_score").getAsInt() : 0);
		JsonArray list = new JsonArray();
		for (com.google.gson.JsonElement e : ClassData.media(c)) {
			JsonObject m = e.getAsJsonObject();
			String url = ClassData.url(s, StubServer.str(m, "media_url"));
			int type = m.get("file_type_dsid").getAsInt();
			JsonObject item = new JsonObject();
			item.addProperty("media_id", ClassData.num(m, "media_id"));
			item.addProperty("media_url", url);
			item.addProperty("media_path", StubServer.str(m, "media_url"));
			item.addProperty("media_snapshot", type == 3 ? url : null);
			item.addProperty("media_content", StubServer.str(c, "content"));
			item.addProperty("file_type_dsid", type);
			list.add(item);
		}
		if (list.size() > 0) {
			JsonObject first = list.get(0).getAsJsonObject();
			o.addProperty("comment_media_url", StubServer.str(first, "media_url"));
			o.addProperty("comment_media_snapshot_url", StubServer.str(first, "media_snapshot"));
			o.addProperty("file_type_dsid", first.get("file_type_dsid").getAsInt());
		}
		o.add("comment_media_list", list);
		return o;
	}

	/** ClassDynamicMediaCommentListBean: {records: the comments and likes of media_id, oldest first}. */
	static Object comments(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject p = s.find(POSTS, "media_id", r.param("media_id"));
		if (p == null || !ClassData.inClass(s, me, ClassData.classById(s, StubServer.str(p, "clz_id")))) {
			return StubServer.reply(1, "该动态不存在", null);
		}
		JsonArray records = new JsonArray();
		for (JsonObject c : commentsOf(s, StubServer.str(p, "media_id"))) {
			records.add(commentRow(s, c));
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}

	/** A like (rate_score 1-5) of a post by the caller; liking again changes the score. ResponeBase. */
	static Object rate(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		JsonObject p = s.find(POSTS, "media_id", r.param("media_id"));
		if (p == null || !ClassData.inClass(s, me, ClassData.classById(s, StubServer.str(p, "clz_id")))) {
			return StubServer.reply(1, "该动态不存在", null);
		}
		long score = r.longParam("rate_score", 0);
		if (score < 1 || score > 5) {
			return StubServer.reply(2, "评分须在1到5之间", null);
		}
		JsonObject like = null;
		for (JsonObject c : commentsOf(s, StubServer.str(p, "media_id"))) {
			if ((c.get("content") == null || c.get("content").isJsonNull())
					&& StubServer.str(me, "mobile").equals(StubServer.str(c, "user"))) {
				like = c;
			}
		}
		if (like == null) {
			like = new JsonObject();
			like.addProperty("id", s.nextId(COMMENTS));
			like.addProperty("media_id", p.get("media_id").getAsLong());
			like.addProperty("user", StubServer.str(me, "mobile"));
			like.add("content", com.google.gson.JsonNull.INSTANCE);
			s.list(COMMENTS).add(like);
		}
		like.addProperty("rate_score", score);
		like.addProperty("create_date", System.currentTimeMillis());
		return StubServer.reply(0, "点赞成功", null);
	}

	/**
	 * A comment on a post: media_id, content and/or file_id (an upload), play_len, user_id (the user replied
	 * to). MessageBase.
	 */
	static Object comment(StubServer s, Request r) throws Exception {
		JsonObject me = s.caller(r);
		JsonObject p = s.find(POSTS, "media_id", r.param("media_id"));
		if (p == null || !ClassData.inClass(s, me, ClassData.classById(s, StubServer.str(p, "clz_id")))) {
			return StubServer.reply(1, "该动态不存在", null);
		}
		long playLen = Math.max(r.longParam("play_len", 0), 0);
		JsonArray media = ClassData.mediaOfUpload(s, r.param("file_id"), playLen);
		if (media == null) {
			return StubServer.reply(5, "附件不存在，请重新上传", null);
		}
		String content = r.param("content", "").trim();
		if (content.isEmpty() && media.size() == 0) {
			return StubServer.reply(2, "评论内容不能为空", null);
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", s.nextId(COMMENTS));
		c.addProperty("media_id", p.get("media_id").getAsLong());
		c.addProperty("user", StubServer.str(me, "mobile"));
		c.addProperty("to_user_id", r.longParam("user_id", 0));
		c.addProperty("content", content);
		c.addProperty("play_len", playLen);
		c.addProperty("create_date", System.currentTimeMillis());
		c.add("media", media);
		s.list(COMMENTS).add(c);
		return StubServer.reply(0, "评论成功", null);
	}

	/** The class circle's cover: the first photo of an upload (file_id) for a class the caller teaches. */
	static Object setCover(StubServer s, Request r) throws Exception {
		JsonObject me = s.caller(r);
		JsonObject clz = ClassData.classById(s, r.param("clz_id"));
		if (!ClassData.teaches(me, clz)) {
			return StubServer.reply(1, "只有本班老师可以更换封面", null);
		}
		JsonArray media = ClassData.mediaOfUpload(s, r.param("file_id"), 0);
		JsonObject photo = null;
		if (media != null) {
			JsonObject holder = new JsonObject();
			holder.add("media", media);
			photo = ClassData.firstOfType(holder, 3);
		}
		if (photo == null) {
			return StubServer.reply(2, "请选择一张图片", null);
		}
		clz.addProperty("avatar_url", ClassData.url(s, StubServer.str(photo, "media_url")));
		return StubServer.reply(0, "封面更新成功", null);
	}

	/**
	 * TeacherCircleBean: the homework and notices published to the caller's classes (one class when clz_id
	 * names one), newest first: {media_id (the record's id), name, content, type_id and attend_type_dsid (1
	 * homework, 2 notice), attend_type_name, file_type, media_url, snapshot_url, login_name and full_name of
	 * the teacher (without "老师", which the app appends), create_date, media_list}.
	 */
	static Object teacherCircle(StubServer s, Request r) {
		JsonObject me = s.caller(r);
		if (me == null) {
			return StubServer.reply(1, "用户未登录", null);
		}
		String only = r.param("clz_id", "").trim();
		Set<String> classes = new HashSet<String>();
		for (JsonObject c : ClassData.classesOf(s, me)) {
			if (only.isEmpty() || only.equals(StubServer.str(c, "id"))) {
				classes.add(StubServer.str(c, "id"));
			}
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject h : ClassData.objects(s, PublishRoutes.HOMEWORKS)) {
			if (classes.contains(StubServer.str(h, "clz_id"))) {
				items.add(h);
			}
		}
		items.sort(ClassData.newestFirst("publish_time"));
		JsonArray records = new JsonArray();
		for (JsonObject h : items) {
			int type = h.has("type") ? h.get("type").getAsInt() : 1;
			JsonObject teacher = ClassData.userByMobile(s, StubServer.str(h, "teacher"));
			JsonObject first = ClassData.media(h).size() > 0 ? ClassData.media(h).get(0).getAsJsonObject() : null;
			JsonObject o = new JsonObject();
			o.addProperty("media_id", h.get("id").getAsInt());
			o.addProperty("name", PublishRoutes.name(s, h, type));
			o.addProperty("content", StubServer.str(h, "content"));
			o.addProperty("type_id", type);
			o.addProperty("attend_type_dsid", type);
			o.addProperty("attend_type_name", type == 2 ? "通知" : "作业");
			o.addProperty("file_type", first == null ? 4 : first.get("file_type_dsid").getAsInt());
			o.addProperty("media_url", first == null ? null : ClassData.url(s, StubServer.str(first, "media_url")));
			JsonObject photo = ClassData.firstOfType(h, 3);
			o.addProperty("snapshot_url", photo == null ? null : ClassData.url(s, StubServer.str(photo, "media_url")));
			o.addProperty("avatar_url", (String) null);
			o.addProperty("login_name", teacher == null ? null : ClassData.jidName(teacher));
			o.addProperty("full_name", ClassData.surname(teacher));
			o.addProperty("create_date", ClassData.num(h, "publish_time"));
			JsonArray media = new JsonArray();
			for (com.google.gson.JsonElement e : ClassData.media(h)) {
				JsonObject m = e.getAsJsonObject();
				String url = ClassData.url(s, StubServer.str(m, "media_url"));
				int ft = m.get("file_type_dsid").getAsInt();
				JsonObject item = new JsonObject();
				item.addProperty("media_id", StubServer.str(m, "media_id"));
				item.addProperty("media_url", url);
				item.addProperty("media_snapshot", ft == 3 ? url : null);
				item.addProperty("file_type_dsid", ft);
				media.add(item);
			}
			o.add("media_list", media);
			records.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("records", records);
		return StubServer.reply(0, "成功", data);
	}
}
