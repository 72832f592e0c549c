/*
 * Builds a /user/update request one setter at a time, each setter adding its own parameter, and
 * wraps the reply in one AccountModelItem; the picture key is also kept for getHeader.
 */
package com.mellalor.android.model;

import com.mellalor.android.personal.account.AccountModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's profile: only the fields set are sent. The reply is the updated
 * account.
 */
public class UpdateUserInfoRequestModel extends BaseRequestModel {

	private String header;

	public UpdateUserInfoRequestModel() {
		super("/user/update");
	}

	public void setName(String name) {
		addParam("uname", name);
	}

	public void setIntro(String intro) {
		addParam("desc", intro);
	}

	public void setLocation(String location) {
		addParam("location", location);
	}

	/** The label text: 男 is sent as 1, 女 as 2. */
	public void setGender(String gender) {
		// Any value other than exactly "男", including null, is sent as 2.
		addParam("gender", "男".equals(gender) ? 1 : 2);
	}

	/** The key of the uploaded picture. */
	public void setHeader(String header) {
		// Stored so the caller can still read the new key after the reply arrives.
		this.header = header;
		addParam("header", header);
	}

	public String getHeader() {
		return header;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new AccountModelItem(json));
	}
}
