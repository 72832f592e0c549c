/*
 * Reads the author's uname on top of what JsonModelItem parses, and exposes it through getUname.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note's author ("author": uid, uname, header). A null object gives empty fields.
 */
public class UserInfoModelItem extends JsonModelItem {

	private String uname = "";

	public UserInfoModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		// uname starts as "" and optString never yields null, so getUname never returns null,
		// whether or not the base parse succeeds.
		if (!super.parseJson(json)) {
			return false;
		}
		uname = json.optString("uname");
		return true;
	}

	public String getUname() {
		return uname;
	}
}
