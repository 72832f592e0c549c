/*
 * Sends uname and password as parameters to the "/account/login" path. parseData turns the reply
 * into one AccountModelItem in mModelItemList, which the login screen reads at index 0.
 */
package com.mellalor.android.personal.account;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a user name (or email) and password. The reply is the account (AccountModelItem).
 */
public class LoginRequestModel extends BaseRequestModel {

	public LoginRequestModel(String uname, String password) {
		super("/account/login");
		addParam("uname", uname);
		addParam("password", password);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new AccountModelItem(json));
	}
}
