/*
 * Stand-in for the app's server API (see ApiServer): note lists, comments and login.
 */
package com.mellalor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NoteRoutes {

	static final int COMMENT_PAGE = 10;

	static void register(ApiServer s) {
		// type 2: by votes, 3: by time; uid "" for every user's notes
		s.route("/note/list", (srv, p) -> {
			String uid = p.getOrDefault("uid", "");
			final String key = "2".equals(p.get("type")) ? "vote" : "time";
			List<JSONObject> notes = new ArrayList<JSONObject>();
			for (int i = 0; i < srv.list("notes").length(); i++) {
				JSONObject n = srv.list("notes").getJSONObject(i);
				if (uid.isEmpty() || uid.equals(n.optString("uid"))) {
					notes.add(n);
				}
			}
			notes.sort(Comparator.comparingLong((JSONObject n) -> n.optLong(key)).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject n : notes) {
				list.put(summary(n).put("author", author(srv, n.optString("uid"))));
			}
			return new JSONObject().put("list", list);
		});
		// newest first, COMMENT_PAGE from offset start
		s.route("/comment/list", (srv, p) -> {
			String noteId = p.getOrDefault("noteid", "");
			int start = Integer.parseInt(p.getOrDefault("start", "0"));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = 0; i < srv.list("comments").length(); i++) {
				JSONObject c = srv.list("comments").getJSONObject(i);
				if (noteId.equals(c.optString("noteid"))) {
					all.add(c);
				}
			}
			all.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("time")).reversed());
			int end = Math.min(all.size(), start + COMMENT_PAGE);
			JSONArray list = new JSONArray();
			for (int i = start; i < end; i++) {
				list.put(comment(srv, all.get(i)));
			}
			return new JSONObject().put("list", list).put("offset", Math.max(start, end))
					.put("hasmore", end < all.size());
		});
		s.route("/comment/add", (srv, p) -> {
			JSONObject u = srv.needUser(p);
			String text = p.getOrDefault("text", "").trim();
			if (text.isEmpty() || srv.find("notes", p.get("noteid")) == null) {
				throw new ApiServer.Fail(400, "评论失败");
			}
			JSONObject to = srv.find("users", p.getOrDefault("touid", ""));
			JSONObject c = new JSONObject().put("id", srv.nextId()).put("noteid", p.get("noteid"))
					.put("uid", u.getString("id")).put("text", text)
					.put("time", System.currentTimeMillis() / 1000).put("touid", to == null ? "" : to.getString("id"))
					.put("toname", to == null ? "" : to.optString("uname"));
			srv.list("comments").put(c);
			return comment(srv, c);
		});
		// by user name, email or mobile number
		s.route("/account/login", (srv, p) -> {
			String name = p.getOrDefault("uname", "");
			for (int i = 0; i < srv.list("users").length(); i++) {
				JSONObject u = srv.list("users").getJSONObject(i);
				if (name.equals(u.optString("uname")) || name.equalsIgnoreCase(u.optString("email"))
						|| name.equals(u.optString("mobile"))) {
					if (!u.optString("password").equals(p.get("password"))) {
						break;
					}
					return UserRoutes.account(u).put("token", u.optString("token"))
							.put("tokenSecret", u.optString("tokenSecret"));
				}
			}
			throw new ApiServer.Fail(403, "用户名或密码错误");
		});
	}

	/** A note as lists show it. */
	static JSONObject summary(JSONObject n) throws Exception {
		return new JSONObject().put("id", n.getString("id")).put("name", n.optString("name"))
				.put("url", "yuwei://note/" + n.getString("id")).put("cover", n.optString("cover"))
				.put("city", n.optString("city")).put("rest", n.optString("rest"))
				.put("time", n.optLong("time")).put("vote", n.optInt("vote")).put("fav", n.optInt("fav"));
	}

	private static JSONObject author(ApiServer srv, String uid) throws Exception {
		JSONObject u = srv.find("users", uid);
		return new JSONObject().put("uid", uid).put("uname", u == null ? "" : u.optString("uname"))
				.put("header", u == null ? "" : u.optString("header"));
	}

	private static JSONObject comment(ApiServer srv, JSONObject c) throws Exception {
		return new JSONObject().put("id", c.getString("id")).put("noteid", c.optString("noteid"))
				.put("text", c.optString("text")).put("time", c.optLong("time"))
				.put("touid", c.optString("touid")).put("toname", c.optString("toname"))
				.put("author", author(srv, c.optString("uid")));
	}
}
