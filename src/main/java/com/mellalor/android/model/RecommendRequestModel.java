/*
 * Sends /home/recommend with no parameters and turns each "list" entry into a
 * HomePageRecommendModelItem in the server's order; a missing "list" gives no items.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.HomePageRecommendModelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home page's recommendations: a list of sections, each one HomePageRecommendModelItem.
 */
public class RecommendRequestModel extends BaseRequestModel {

	public RecommendRequestModel() {
		super("/home/recommend");
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			mModelItemList.add(new HomePageRecommendModelItem(list.getJSONObject(i)));
		}
	}
}
