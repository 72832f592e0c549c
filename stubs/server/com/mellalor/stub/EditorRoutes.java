/*
 * Stand-in for the app's server API (see ApiServer): publishing a note from the editor and deleting
 * one. The post body is NoteDetailModelItem.createPostContent: the header (id, name, city, rest,
 * cost, number) and items [{id, type, text, del, ratio, key}], a new picture by its upload key.
 */
package com.mellalor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class EditorRoutes {

	static void register(ApiServer s) {
		// A new note, or an edit of the user's note with that id; replies with its id
		s.route("/note/post", (srv, p) -> {
			JSONObject u = srv.needUser(p);
			JSONObject in = new JSONObject(p.getOrDefault("content", "{}"));
			if (in.optString("name").trim().isEmpty()) {
				throw new ApiServer.Fail(400, "请给您的精美食记起一个标题吧");
			}
			JSONObject note = in.optString("id").isEmpty() ? null : own(srv, u, in.optString("id"));
			JSONArray old = note == null ? new JSONArray() : note.optJSONArray("items");
			JSONArray items = new JSONArray();
			String cover = "";
			JSONArray list = in.optJSONArray("items");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject it = list.getJSONObject(i);
				JSONObject item = null;
				for (int j = 0; j < old.length() && !it.optString("id").isEmpty(); j++) {
					if (old.getJSONObject(j).optString("id").equals(it.optString("id"))) {
						item = old.getJSONObject(j);
					}
				}
				if ("1".equals(it.optString("del")) || (item == null && !it.optString("id").isEmpty())) {
					continue; // deleted, or not an item of this note
				}
				if (item == null) {
					item = new JSONObject().put("id", srv.nextId()).put("type", it.optString("type"));
					if ("img".equals(it.optString("type"))) {
						if (!srv.files.containsKey(it.optString("key"))) {
							throw new ApiServer.Fail(400, "图片上传失败");
						}
						item.put("img", srv.imageUrl(it.optString("key"))).put("ratio", it.optString("ratio"));
					}
				}
				item.put("text", it.optString("text"));
				if (cover.isEmpty() && "img".equals(item.optString("type"))) {
					cover = item.optString("img");
				}
				items.put(item);
			}
			if (items.length() == 0) {
				throw new ApiServer.Fail(400, "请给您的精美食记增添一些内容吧");
			}
			if (note == null) {
				note = new JSONObject().put("id", srv.nextId()).put("uid", u.getString("id"))
						.put("time", System.currentTimeMillis() / 1000).put("vote", 0).put("fav", 0);
				srv.list("notes").put(note);
			}
			String cityId = "";
			for (int i = 0; i < srv.list("cities").length(); i++) {
				if (srv.list("cities").getJSONObject(i).optString("name").equals(in.optString("city"))) {
					cityId = srv.list("cities").getJSONObject(i).getString("id");
				}
			}
			for (String k : new String[] {"name", "city", "rest", "cost", "number"}) {
				note.put(k, in.optString(k));
			}
			note.put("cityid", cityId).put("cover", cover).put("items", items);
			return new JSONObject().put("noteid", note.getString("id"));
		});
		// Deletes the user's note and its comments
		s.route("/note/delete", (srv, p) -> {
			JSONObject note = own(srv, srv.needUser(p), p.getOrDefault("id", ""));
			remove(srv.list("notes"), "id", note.getString("id"));
			remove(srv.list("comments"), "noteid", note.getString("id"));
			return new JSONObject().put("noteid", note.getString("id"));
		});
	}

	private static JSONObject own(ApiServer srv, JSONObject u, String id) throws ApiServer.Fail {
		JSONObject note = srv.find("notes", id);
		if (note == null) {
			throw new ApiServer.Fail(404, "食记不存在");
		}
		if (!note.optString("uid").equals(u.optString("id"))) {
			throw new ApiServer.Fail(403, "只能修改自己的食记");
		}
		return note;
	}

	private static void remove(JSONArray a, String key, String value) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optJSONObject(i).optString(key).equals(value)) {
				a.remove(i);
			}
		}
	}
}
