/*
 * Sends /fav/del with the object type and id and stores the reply as one FavHttpModelItem, whose
 * getIsSucess tells whether the unfollow worked.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.FavHttpModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Undoes a follow; type 5 is a user.
 */
public class FavHttpDelRequestModel extends BaseRequestModel {

	public FavHttpDelRequestModel(int type, String id) {
		super("/fav/del");
		addParam("type", type);
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new FavHttpModelItem(json));
	}
}
