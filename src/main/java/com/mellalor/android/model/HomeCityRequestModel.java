/*
 * Sends a city id to /home/city and keeps the reply's id and name as plain strings, adding no
 * model items.
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city by its id: the reply gives its id and name.
 */
public class HomeCityRequestModel extends BaseRequestModel {

	private String id;
	private String name;

	public HomeCityRequestModel(String id) {
		super("/home/city");
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// Both are empty when the reply lacks them and null before any reply is parsed.
		id = json.optString("id");
		name = json.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
