/*
 * Sends the city id to /home/cityinfo and wraps the whole reply in one HomeCItyInfoModelItem, so
 * each parsed reply adds exactly one item.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.HomeCItyInfoModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home city's page head: one HomeCItyInfoModelItem (name, cover, labels).
 */
public class HomeCityInfoRequestModel extends BaseRequestModel {

	public HomeCityInfoRequestModel(String id) {
		super("/home/cityinfo");
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new HomeCItyInfoModelItem(json));
	}
}
