/*
 * Sends a request to the whole geocoding URL given to the constructor and keeps only the reply's
 * "id" string.
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates to a city: the geocoding URL with the latitude and longitude filled in. The reply's
 * city id is getJsonStr().
 */
public class CityLocationRequestModel extends BaseRequestModel {

	private String jsonStr;

	public CityLocationRequestModel(String url) {
		super(url);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// This is empty when the reply has no "id"; getJsonStr stays null until a reply is parsed.
		jsonStr = json.optString("id");
	}

	public String getJsonStr() {
		return jsonStr;
	}
}
