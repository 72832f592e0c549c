/*
 * Sends the account name and the new password to /user/forget/reset and keeps the reply's "succ"
 * string.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for an account (e-mail or mobile) after its code was checked.
 */
public class ForgetPasswordRequestModel extends BaseRequestModel {

	private String succ;

	public ForgetPasswordRequestModel(String uname, String password) {
		super("/user/forget/reset");
		addParam("uname", uname);
		addParam("password", password);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// This is empty when the reply lacks "succ" and null before any reply is parsed.
		succ = json.optString("succ");
	}

	/** The server's message, non-empty when the password was changed. */
	public String getSucc() {
		return succ;
	}
}
