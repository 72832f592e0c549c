/*
 * Sends the city id to /home/local and turns each "list" entry into a RecommendModelItem; a
 * missing "list" gives no items, while a non-object entry throws out of parseData.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.RecommendModelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The restaurants of a city that locals go to (当地必去餐厅), each one RecommendModelItem.
 */
public class LocationRequestModel extends BaseRequestModel {

	public LocationRequestModel(String cityId) {
		super("/home/local");
		addParam("id", cityId);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			mModelItemList.add(new RecommendModelItem(list.getJSONObject(i)));
		}
	}
}
