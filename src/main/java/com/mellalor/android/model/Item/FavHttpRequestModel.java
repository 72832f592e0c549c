/*
 * Sends /fav/add with the object type and id and stores the reply as one FavHttpModelItem, to be
 * checked with getIsSucess.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows something; type 5 is a user.
 */
public class FavHttpRequestModel extends BaseRequestModel {

	public FavHttpRequestModel(int type, String id) {
		super("/fav/add");
		addParam("type", type);
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new FavHttpModelItem(json));
	}
}
