/*
 * API server stand-in, home tab: the recommendations (computed from the seeded cities and notes), the
 * geocoding (the nearest seeded city to the coordinates), a city, a city's head with its labels, the
 * city list for the picker, and the restaurants locals go to in a city ("rests", ranked by notes).
 */
package com.mellalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeRoutes {

	static void register(ApiServer s) {
		s.route("/home/recommend", (srv, p) -> {
			List<JSONObject> cities = sorted(srv.list("cities"), c -> -count(srv, "cityid", c.optString("id")));
			List<JSONObject> notes = sorted(srv.list("notes"), n -> -n.optLong("vote"));
			JSONArray cityItems = new JSONArray(), noteItems = new JSONArray();
			for (JSONObject c : cities) {
				cityItems.put(item(c.optString("id"), c.optString("id"), c.optString("name"), c.optString("cover"), "yuwei://city/"));
			}
			for (JSONObject n : notes) {
				noteItems.put(item(n.optString("id"), n.optString("cityid"), n.optString("name"), n.optString("cover"), "yuwei://note/"));
			}
			JSONArray list = new JSONArray(); // an empty section is left out: the app reads no rows from it
			if (cityItems.length() > 0) {
				list.put(section("editor", "热门城市", "笔记最多的城市").put("content", cityItems));
			}
			if (!notes.isEmpty()) {
				list.put(section("editor", "人气笔记", "大家都在赞的美食笔记").put("content", noteItems));
				// the daily pick: the newest note
				JSONObject n = sorted(srv.list("notes"), x -> -x.optLong("time")).get(0);
				list.put(section("daily", "每日一味", n.optString("name")).put("content", new JSONObject()
						.put("url", "yuwei://note/" + n.optString("id")).put("img", n.optString("cover"))));
			}
			return new JSONObject().put("list", list);
		});
		s.route("/geocoding", (srv, p) -> {
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			List<JSONObject> near = sorted(srv.list("cities"), c -> Math.pow(c.optDouble("lat") - lat, 2)
					+ Math.pow((c.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat)), 2));
			return new JSONObject().put("id", near.get(0).optString("id")).put("name", near.get(0).optString("name"));
		});
		s.route("/home/city", (srv, p) -> {
			JSONObject c = city(srv, p);
			return new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"));
		});
		s.route("/home/cityinfo", (srv, p) -> {
			JSONObject c = city(srv, p);
			return new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
					.put("cover", c.optString("cover")).put("labels", c.optJSONArray("labels"));
		});
		s.route("/home/citylist", (srv, p) -> { // grouped by the first letter of the pinyin
			TreeMap<String, JSONArray> groups = new TreeMap<String, JSONArray>();
			for (JSONObject c : sorted(srv.list("cities"), c -> 0)) {
				String letter = c.optString("p").substring(0, 1).toUpperCase();
				if (!groups.containsKey(letter)) {
					groups.put(letter, new JSONArray());
				}
				groups.get(letter).put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
						.put("p", c.optString("p")).put("leteer", letter).put("url", "yuwei://city/" + c.optString("id")));
			}
			JSONArray content = new JSONArray();
			for (String letter : groups.keySet()) {
				content.put(new JSONObject().put("type", letter).put("list", groups.get(letter)));
			}
			return new JSONObject().put("type", "all").put("content", content);
		});
		s.route("/home/local", (srv, p) -> {
			String id = city(srv, p).optString("id");
			JSONArray list = new JSONArray();
			for (JSONObject r : sorted(srv.list("rests"), r -> -count(srv, "rest", r.optString("name")))) {
				if (r.optString("cityid").equals(id)) {
					list.put(item(r.optString("id"), id, r.optString("name"), r.optString("cover"), "yuwei://rest/"));
				}
			}
			return new JSONObject().put("list", list);
		});
	}

	private interface Key {
		double of(JSONObject o);
	}

	/** The objects of the array, sorted by key (a stable sort). */
	private static List<JSONObject> sorted(JSONArray a, Key key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		l.sort((x, y) -> Double.compare(key.of(x), key.of(y)));
		return l;
	}

	private static int count(ApiServer srv, String field, String value) {
		int n = 0;
		for (JSONObject note : sorted(srv.list("notes"), x -> 0)) {
			n += note.optString(field).equals(value) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject city(ApiServer srv, java.util.Map<String, String> p) throws ApiServer.Fail {
		JSONObject c = srv.find("cities", p.get("id"));
		if (c == null) {
			throw new ApiServer.Fail(404, "没有这个城市");
		}
		return c;
	}

	private static JSONObject section(String type, String title, String subtitle) throws JSONException {
		return new JSONObject().put("type", type).put("title", title).put("subtitle", subtitle);
	}

	private static JSONObject item(String id, String cityId, String title, String cover, String link) throws JSONException {
		return new JSONObject().put("id", id).put("cityid", cityId).put("title", title).put("cover", cover)
				.put("url", link + id);
	}
}
