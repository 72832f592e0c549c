/*
 * Request model for /chat/delete with the chat's id as its only parameter; parseData keeps the
 * reply's succ field.
 */
package com.mellalor.android.chat.model;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the chat id of the logged-in user. getSucc() is 1 when it was done.
 */
public class ChatListDeleteRequestModel extends BaseRequestModel {

	private int succ;

	public ChatListDeleteRequestModel(String id) {
		super("/chat/delete");
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// A reply without succ reads as 0, not 1.
		succ = json.optInt("succ");
	}

	public int getSucc() {
		return succ;
	}
}
