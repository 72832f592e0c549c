/*
 * Stand-in for the app's API server (the real one can't be had): a small in-process HTTP server on
 * 127.0.0.1 and a free port, seeded from seed.json beside it. Each route does the real work on that
 * state. Tests and the start set Common.SERVER_URL to getUrl().
 */
package com.mellalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** A route answers with a JSONObject, JSONArray or String, or throws Fail. */
	public interface Route {
		Object handle(ApiServer server, Map<String, String> params) throws Exception;
	}

	/** An error reply: the HTTP code and a message shown to the user. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public final JSONObject data;
	/** Uploaded files by key, served back under /img/key. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final HttpServer http;
	private int lastId = 10000;

	public ApiServer() throws Exception {
		data = new JSONObject(new String(read(ApiServer.class.getResourceAsStream("seed.json")), "UTF-8"));
		HomeRoutes.register(this);
		NoteRoutes.register(this);
		EditorRoutes.register(this);
		UserRoutes.register(this);
		ChatRoutes.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static ApiServer start() throws Exception {
		return new ApiServer();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String imageUrl(String key) {
		return getUrl() + "/img/" + key;
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public JSONArray list(String key) {
		return data.optJSONArray(key);
	}

	/** The element of data[key] whose "id" is id, or null. */
	public JSONObject find(String key, String id) {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString("id").equals(id)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	/** The user whose token came with the request, or null. */
	public JSONObject user(Map<String, String> params) {
		String token = params.get("token");
		JSONArray users = list("users");
		for (int i = 0; token != null && i < users.length(); i++) {
			if (token.equals(users.optJSONObject(i).optString("token"))) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	public JSONObject needUser(Map<String, String> params) throws Fail {
		JSONObject u = user(params);
		if (u == null) {
			throw new Fail(401, "请先登录");
		}
		return u;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = read(ex.getRequestBody());
		int code = 200;
		byte[] out;
		try {
			if (path.startsWith("/img/")) {
				out = files.get(path.substring(5));
				if (out == null) {
					throw new Fail(404, "no such image");
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				Object reply;
				if (path.equals("/upload")) { // the raw bytes of one file, stored under ?key=
					files.put(params.get("key"), body);
					reply = new JSONObject().put("key", params.get("key"));
				} else {
					Route route = routes.get(path);
					if (route == null) {
						throw new Fail(404, "no such path " + path);
					}
					parseForm(new String(body, "UTF-8"), params);
					synchronized (this) {
						reply = route.handle(this, params);
					}
				}
				out = reply.toString().getBytes("UTF-8");
			}
		} catch (Fail f) {
			code = f.code;
			out = json("msg", f.getMessage()).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = json("msg", String.valueOf(e)).getBytes("UTF-8");
		}
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String json(String key, String value) {
		try {
			return new JSONObject().put(key, value).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
