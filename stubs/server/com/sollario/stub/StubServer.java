// Part of the stand-in for the platform's HTTP API: the server, its routing table, its state and its file store.
package com.sollario.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server answering the app's /api/... calls from in-memory state seeded from seed.json.
 * Each area of the app has one route module (a class with {@code static void register(StubServer)})
 * listed in {@link #registerModules()}; a module keeps its data under its own top-level keys of seed.json.
 */
public class StubServer {

	public static final Path DEFAULT_SEED = Paths.get("stubs/server/seed.json");

	/** Answers one request. Return an object for Gson, a byte[] for a raw file, a String for a web page, or null for 404. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** The route modules, one per area of the app. */
	private void registerModules() {
		AppRoutes.register(this);
		ContactRoutes.register(this);
		GroupRoutes.register(this);
		FileRoutes.register(this);
		StationRoutes.register(this);
		RegistRoutes.register(this);
		ProfileRoutes.register(this);
		PublishRoutes.register(this);
		HomeworkRoutes.register(this);
		EvaluationRoutes.register(this);
		CircleRoutes.register(this);
		ClassRoutes.register(this);
		NewsRoutes.register(this);
		ResourceRoutes.register(this);
		CollectionRoutes.register(this);
		StoreRoutes.register(this);
		TrainingRoutes.register(this);
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** "METHOD path" of every request served, in order, for tests. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private final JsonObject state;
	private HttpServer http;
	private ExecutorService executor;

	private StubServer(Path seed) throws IOException {
		try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(in).getAsJsonObject();
		}
		Path dir = seed.toAbsolutePath().getParent().resolve("files");
		if (Files.isDirectory(dir)) {
			try (DirectoryStream<Path> list = Files.newDirectoryStream(dir)) {
				for (Path p : list) {
					if (Files.isRegularFile(p)) {
						files.put(p.getFileName().toString(), Files.readAllBytes(p));
					}
				}
			}
		}
		registerModules();
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
	public static StubServer start(int port, Path seed) throws IOException {
		StubServer s = new StubServer(seed);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path seed = args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED;
		StubServer s = start(port, seed);
		System.out.println("stub server listening on " + s.baseUrl());
	}

	// ---- routing ----

	/** Adds a route. A path ending in "/*" matches every path below it. */
	public void route(String method, String path, Handler handler) {
		routes.put(method.toUpperCase() + " " + path, handler);
	}

	private Handler lookup(String method, String path) {
		Handler h = routes.get(method + " " + path);
		if (h != null) {
			return h;
		}
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String key = e.getKey();
			if (key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
				return e.getValue();
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request req = Request.parse(ex);
			Handler h = lookup(req.method, req.path);
			Object result = null;
			if (h != null) {
				synchronized (this) {
					result = h.handle(req);
				}
			}
			requests.add(req.method + " " + req.path);
			System.out.println("[stub] " + req.method + " " + req.path + " " + req.params.keySet()
					+ (result == null ? " -> 404" : ""));
			if (result == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + req.path).getBytes(StandardCharsets.UTF_8));
			} else if (result instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
			} else if (result instanceof byte[]) {
				sendFile(ex, (byte[]) result, URLConnection.guessContentTypeFromName(req.path));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Sends a file, honouring "Range: bytes=a-" or "bytes=a-b" with 206. */
	private static void sendFile(HttpExchange ex, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] ab = range.substring(6).split("-", -1);
			int from = Integer.parseInt(ab[0]);
			int to = ab[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ab[1]), body.length - 1);
			if (from < body.length && from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				byte[] part = Arrays.copyOfRange(body, from, to + 1);
				send(ex, 206, type == null ? "application/octet-stream" : type, part);
				return;
			}
		}
		send(ex, 200, type == null ? "application/octet-stream" : type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: the app's HTTP client does not then reuse a connection that
		// the server has already closed
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- state, for route modules and tests ----

	/** The whole in-memory state (seed.json as loaded, then changed by requests). */
	public JsonObject state() {
		return state;
	}

	/** The top-level array under key, created empty if the seed has none. */
	public JsonArray list(String key) {
		if (!state.has(key)) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
	}

	/** The first record of list(key) whose field, as text, equals value; null if none. */
	public JsonObject find(String key, String field, Object value) {
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && String.valueOf(value).equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	/** One more than the largest numeric "id" in list(key). */
	public long nextId(String key) {
		long max = 0;
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) {
				max = Math.max(max, o.get("id").getAsLong());
			}
		}
		return max + 1;
	}

	/** The user record (seed "users") named by the request's userId header, or null. */
	public JsonObject caller(Request r) {
		return r.userId == null || r.userId.isEmpty() ? null : find("users", "mobile", r.userId);
	}

	/** A field as text, or null when absent or JSON null. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The platform's reply envelope: {code, message, data}; data is left out when null. */
	public static JsonObject reply(int code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		if (data != null) {
			o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		}
		return o;
	}

	// ---- files and URLs ----

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port — what RestClient's base URL should be set to. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The absolute URL under which the server serves the stored file of this name. */
	public String fileUrl(String name) {
		StringBuilder b = new StringBuilder(baseUrl()).append("/files");
		for (String seg : name.split("/")) {
			try {
				b.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return b.toString();
	}

	/** Stores a file (name may contain "/"); returns its URL. */
	public String putFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return fileUrl(name);
	}

	/** A stored file's bytes, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}
}
