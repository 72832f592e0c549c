/*
 * Wraps one restaurant object as a JsonModelItem with no fields of its own; its constructor lets
 * JSON errors reach the caller instead of printing them.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A restaurant of a must-eat dish's "list" (MustDishModelItem); its JSON is kept (getJson).
 */
public class RestaurantDetailModelItem extends JsonModelItem {

	public RestaurantDetailModelItem(JSONObject json) throws JSONException {
		parseJson(json);
	}
}
