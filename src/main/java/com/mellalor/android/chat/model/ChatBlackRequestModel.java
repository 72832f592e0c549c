/*
 * Request model for the /chat/black endpoint with touid as its only parameter; parseData reads the
 * reply's succ field.
 */
package com.mellalor.android.chat.model;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks the chat partner touid. getSucc() is 1 when it was done.
 */
public class ChatBlackRequestModel extends BaseRequestModel {

	private int succ;

	public ChatBlackRequestModel(String touid) {
		super("/chat/black");
		addParam("touid", touid);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// optInt gives 0 when succ is absent.
		succ = json.optInt("succ");
	}

	public int getSucc() {
		return succ;
	}
}
