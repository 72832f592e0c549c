/*
 * Sends /home/citylist with no parameters and wraps the whole reply in one LbsCityListModelItem
 * for the city picker.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.LbsCityListModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's cities for the city picker: one LbsCityListModelItem (cities grouped by letter).
 */
public class LbsCityListRequestModel extends BaseRequestModel {

	public LbsCityListRequestModel() {
		super("/home/citylist");
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new LbsCityListModelItem(json));
	}
}
