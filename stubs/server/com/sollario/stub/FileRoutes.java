// Part of the stand-in for the platform's HTTP API: the file store (downloads and the upload stand-in's endpoint).
package com.sollario.stub;

import com.google.gson.JsonObject;

/** Seed key: "uploads" (what /upload stored: file_id, name, user, type, size). Seeded files come from files/ beside seed.json. */
public class FileRoutes {

	public static void register(final StubServer s) {
		s.route("GET", "/files/*", r -> s.file(r.path.substring("/files/".length())));
		s.route("POST", "/upload", r -> upload(s, r));
	}

	/** Multipart: file "file", fields "type" and "userId". Stored as "<file_id>/<original name>". */
	static Object upload(StubServer s, Request r) {
		Request.Upload file = r.files.get("file");
		if (file == null || file.bytes.length == 0) {
			return StubServer.reply(1, "没有收到上传的文件", null);
		}
		long id = s.nextId("uploads");
		String name = file.fileName.substring(file.fileName.lastIndexOf('/') + 1);
		String savePath = id + "/" + (name.isEmpty() ? "file" : name);
		String url = s.putFile(savePath, file.bytes);

		JsonObject record = new JsonObject();
		record.addProperty("id", id);
		record.addProperty("name", name);
		record.addProperty("save_path", savePath);
		record.addProperty("user", r.param("userId", r.userId));
		record.addProperty("type", r.param("type"));
		record.addProperty("size", file.bytes.length);
		s.list("uploads").add(record);

		JsonObject data = new JsonObject();
		data.addProperty("file_id", String.valueOf(id));
		data.addProperty("upload_url", url);
		data.addProperty("save_path", savePath);
		return StubServer.reply(0, "上传成功", data);
	}
}
