/*
 * Holds one note read from JSON. Most fields are strings, while time, vote and fav are ints, and
 * the author becomes a UserInfoModelItem.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfoModelItem extends JsonModelItem{

	private String id;
	private String name;
	private String url;
	private String cover;
	private String city;
	private String rest;
	private int time;
	private String from;
	private int vote;
	private int fav;

	private UserInfoModelItem user;

	public NoteInfoModelItem(JSONObject json)
	{
		// A JSONException during parsing is printed and not rethrown.
		try
		{
			parseJson(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override

	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);

		id = json.optString("id");
		name = json.optString("name");
		url = json.optString("url");
		cover = json.optString("cover");
		city = json.optString("city");
		rest = json.optString("rest");
		// time, vote and fav use optInt, so missing or non-numeric values give 0.
		time = json.optInt("time");
		from = json.optString("from");
		vote = json.optInt("vote");
		fav = json.optInt("fav");
		// A new UserInfoModelItem is always created, from the author object, or from null when
		// that key is absent or not an object.
		user = new UserInfoModelItem(json.optJSONObject("author"));
		return true;

	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getCover() {
		return cover;
	}

	public String getCity() {
		return city;
	}

	public String getRest() {
		return rest;
	}

	public int getTime() {
		return time;
	}

	public String getFrom() {
		return from;
	}



	public int getVote() {
		return vote;
	}

	public int getFav() {
		return fav;
	}

	public UserInfoModelItem getUser() {
		return user;
	}

}
