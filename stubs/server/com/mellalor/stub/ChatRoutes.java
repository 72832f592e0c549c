/*
 * Stand-in for the app's server API (see ApiServer): the logged-in user's chat list, deleting a
 * chat, and reporting or blocking a chat partner (stored under "reports" and "blacks").
 */
package com.mellalor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatRoutes {

	static final int PAGE = 10;

	static void register(ApiServer s) {
		// the user's chats, newest first, PAGE from offset; "offset" is where the next page starts
		s.route("/chat/list", (srv, p) -> {
			String uid = srv.needUser(p).getString("id");
			List<JSONObject> chats = new ArrayList<JSONObject>();
			for (int i = 0; i < srv.list("chats").length(); i++) {
				JSONObject c = srv.list("chats").getJSONObject(i);
				if (uid.equals(c.optString("uid"))) {
					chats.add(c);
				}
			}
			chats.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("time")).reversed());
			int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
			JSONArray list = new JSONArray();
			for (int i = offset; i < Math.min(offset + PAGE, chats.size()); i++) {
				JSONObject c = chats.get(i), to = srv.find("users", c.optString("touid"));
				list.put(new JSONObject().put("id", c.getString("id")).put("touid", c.optString("touid"))
						.put("uname", to == null ? "" : to.optString("uname")).put("content", c.optString("content"))
						.put("time", c.optLong("time")).put("num", c.optInt("num")));
			}
			return new JSONObject().put("list", list).put("offset", offset + list.length());
		});
		s.route("/chat/delete", (srv, p) -> {
			String uid = srv.needUser(p).getString("id");
			JSONArray chats = srv.list("chats");
			for (int i = 0; i < chats.length(); i++) {
				JSONObject c = chats.getJSONObject(i);
				if (c.optString("id").equals(p.get("id")) && uid.equals(c.optString("uid"))) {
					chats.remove(i);
					return new JSONObject().put("succ", 1);
				}
			}
			return new JSONObject().put("succ", 0);
		});
		s.route("/chat/report", (srv, p) -> {
			String uid = srv.needUser(p).getString("id");
			srv.list("reports").put(new JSONObject().put("id", srv.nextId()).put("uid", uid)
					.put("touid", p.get("touid")).put("reason", p.get("reason")));
			return new JSONObject().put("succ", 1);
		});
		// a block is stored once per (uid, touid)
		s.route("/chat/black", (srv, p) -> {
			String uid = srv.needUser(p).getString("id");
			JSONArray blacks = srv.list("blacks");
			for (int i = 0; i < blacks.length(); i++) {
				JSONObject b = blacks.getJSONObject(i);
				if (uid.equals(b.optString("uid")) && b.optString("touid").equals(p.get("touid"))) {
					return new JSONObject().put("succ", 1);
				}
			}
			blacks.put(new JSONObject().put("uid", uid).put("touid", p.get("touid")));
			return new JSONObject().put("succ", 1);
		});
	}
}
