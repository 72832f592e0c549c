/*
 * API server stand-in: the routes of this feature (see ApiServer): profiles, follows, profile
 * updates and the password reset. A user's "follows" lists the ids they follow.
 */
package com.mellalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class UserRoutes {

	static void register(ApiServer s) {
		// A user's profile with their notes, and the requesting user's follow state
		s.route("/user/show", (srv, p) -> {
			JSONObject u = needFind(srv, p.get("uid"));
			JSONObject me = srv.user(p);
			List<JSONObject> notes = new ArrayList<JSONObject>();
			JSONArray all = srv.list("notes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				if (n.optString("uid").equals(u.getString("id"))) {
					notes.add(NoteRoutes.summary(n));
				}
			}
			notes.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time"))); // newest first
			return account(u).put("level", u.optInt("lv")).put("concern", u.getJSONArray("follows").length())
					.put("fans", fans(srv, u.getString("id"))).put("notenum", notes.size())
					.put("notelist", new JSONArray(notes))
					.put("isFans", me != null && has(me.getJSONArray("follows"), u.getString("id")) ? "1" : "0");
		});
		// follow / unfollow; type 5 = a user
		s.route("/fav/add", (srv, p) -> follow(srv, p, true));
		s.route("/fav/del", (srv, p) -> follow(srv, p, false));
		// Changes the fields sent; replies with the account
		s.route("/user/update", (srv, p) -> {
			JSONObject me = srv.needUser(p);
			for (String k : new String[] {"uname", "desc", "location"}) {
				if (p.containsKey(k)) {
					me.put(k, p.get(k));
				}
			}
			if (p.containsKey("gender")) {
				me.put("gender", Integer.parseInt(p.get("gender")));
			}
			if (p.containsKey("header")) {
				me.put("header", srv.imageUrl(p.get("header")));
			}
			return account(me).put("token", me.get("token")).put("tokenSecret", me.get("tokenSecret"));
		});
		// Password reset: mails a code to a registered address (the "mail" is a log line)
		s.route("/user/forget/send", (srv, p) -> {
			JSONObject u = byAccount(srv, p.get("email"));
			String code = String.format("%06d", new Random().nextInt(1000000));
			u.put("resetCode", code);
			System.out.println("[mail] to " + u.getString("email") + ": 验证码 " + code);
			return new JSONObject().put("id", srv.nextId());
		});
		s.route("/user/forget/verify", (srv, p) -> {
			JSONObject u = byAccount(srv, p.get("uname"));
			if (!u.has("resetCode") || !u.getString("resetCode").equals(p.get("code"))) {
				throw new ApiServer.Fail(400, "验证码错误");
			}
			u.remove("resetCode");
			return new JSONObject().put("succ", "验证成功");
		});
		s.route("/user/forget/reset", (srv, p) -> {
			JSONObject u = byAccount(srv, p.get("uname"));
			if (p.get("password") == null || p.get("password").isEmpty()) {
				throw new ApiServer.Fail(400, "请输入新密码");
			}
			u.put("password", p.get("password"));
			return new JSONObject().put("succ", "密码修改成功");
		});
	}

	/** A user with the app's keys. */
	static JSONObject account(JSONObject u) throws Exception {
		return new JSONObject().put("uid", u.get("id")).put("uname", u.opt("uname")).put("header", u.opt("header"))
				.put("gender", u.optInt("gender")).put("location", u.opt("location")).put("desc", u.opt("desc"));
	}

	private static Object follow(ApiServer srv, Map<String, String> p, boolean add) throws Exception {
		JSONObject me = srv.needUser(p);
		if (!"5".equals(p.get("type"))) {
			throw new ApiServer.Fail(400, "不支持的类型");
		}
		String id = needFind(srv, p.get("id")).getString("id");
		JSONArray follows = me.getJSONArray("follows");
		if (add && !has(follows, id)) {
			follows.put(id);
		}
		for (int i = follows.length() - 1; !add && i >= 0; i--) {
			if (follows.getString(i).equals(id)) {
				follows.remove(i);
			}
		}
		return new JSONObject().put("isSucess", "1").put("fans", fans(srv, id));
	}

	private static JSONObject needFind(ApiServer srv, String id) throws ApiServer.Fail {
		JSONObject u = id == null ? null : srv.find("users", id);
		if (u == null) {
			throw new ApiServer.Fail(404, "用户不存在");
		}
		return u;
	}

	/** The user with this e-mail address or mobile number. */
	private static JSONObject byAccount(ApiServer srv, String name) throws ApiServer.Fail {
		JSONArray users = srv.list("users");
		for (int i = 0; name != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (name.equals(u.optString("email")) || name.equals(u.optString("mobile"))) {
				return u;
			}
		}
		throw new ApiServer.Fail(404, "该账号不存在");
	}

	private static int fans(ApiServer srv, String id) throws Exception {
		int n = 0;
		JSONArray users = srv.list("users");
		for (int i = 0; i < users.length(); i++) {
			n += has(users.getJSONObject(i).getJSONArray("follows"), id) ? 1 : 0;
		}
		return n;
	}

	private static boolean has(JSONArray a, String id) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}
}
