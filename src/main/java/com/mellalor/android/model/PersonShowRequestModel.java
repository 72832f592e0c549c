/*
 * Sends the user id to /user/show and wraps the whole reply in one OtherUserModelItem.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.OtherUserModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile with their notes; the reply is the user itself (OtherUserModelItem).
 */
public class PersonShowRequestModel extends BaseRequestModel {

	public PersonShowRequestModel(String uid) {
		super("/user/show");
		addParam("uid", uid);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new OtherUserModelItem(json));
	}
}
