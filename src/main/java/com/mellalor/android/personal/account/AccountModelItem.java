/*
 * Holds the account fields parsed from the login reply. The login screen saves this item's JSON as
 * "userinfo" and hands token and tokenSecret to MainApplication. Missing keys become "" through
 * optString, or 0 for gender through optInt. A JSONException from the base parse is only printed,
 * which leaves every field after it null.
 */
package com.mellalor.android.personal.account;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's account, with the token pair that goes with every request.
 */
public class AccountModelItem extends JsonModelItem {

	private String uid;
	private String uname;
	private String header;
	private int gender;
	private String location;
	private String desc;
	private String token;
	private String tokenSecret;

	public AccountModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		uid = json.optString("uid");
		uname = json.optString("uname");
		header = json.optString("header");
		// A missing or non-numeric gender gives 0.
		gender = json.optInt("gender");
		location = json.optString("location");
		desc = json.optString("desc");
		token = json.optString("token");
		tokenSecret = json.optString("tokenSecret");
		return true;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getHeader() {
		return header;
	}

	public int getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public String getDesc() {
		return desc;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
