/*
 * Sends the address to /user/forget/send and keeps the reply's "id" string for getId.
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a password reset code to this address.
 */
public class ForgetSendEmailRequestModel extends BaseRequestModel {

	private String id;

	public ForgetSendEmailRequestModel(String email) {
		super("/user/forget/send");
		addParam("email", email);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// This is empty when the reply has no "id" and null before any reply is parsed.
		id = json.optString("id");
	}

	/** Non-empty when the code was sent. */
	public String getId() {
		return id;
	}
}
