/*
 * Sends the account name and the mailed code to /user/forget/verify and keeps the reply's "succ"
 * string for getSucc.
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a mailed password reset code.
 */
public class ForgetPasswordYzRequestModel extends BaseRequestModel {

	private String succ;

	public ForgetPasswordYzRequestModel(String uname, String code) {
		super("/user/forget/verify");
		addParam("uname", uname);
		addParam("code", code);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// This is empty when the reply lacks "succ" and stays null before any reply is parsed.
		succ = json.optString("succ");
	}

	/** The server's message, non-empty when the code is right. */
	public String getSucc() {
		return succ;
	}
}
