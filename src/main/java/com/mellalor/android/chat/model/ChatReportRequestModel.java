/*
 * Request model for /chat/report, sending the reason and touid parameters; parseData keeps succ,
 * which is 0 when the reply lacks it.
 */
package com.mellalor.android.chat.model;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the chat partner touid for a reason. getSucc() is 1 when it was done.
 */
public class ChatReportRequestModel extends BaseRequestModel {

	private int succ;

	public ChatReportRequestModel(String reason, String touid) {
		super("/chat/report");
		addParam("reason", reason);
		addParam("touid", touid);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		succ = json.optInt("succ");
	}

	public int getSucc() {
		return succ;
	}
}
