/*
 * Only hands the restaurant's JSON to the base parser; a parse failure is printed and the item
 * stays unparsed.
 */
package com.mellalor.android.city.model;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A restaurant of a city's list (NewRestListWholeModelItem); its JSON is kept (getJson).
 */
public class NewRestListModelItem extends JsonModelItem {

	public NewRestListModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
