/*
 * Wraps the server's reply to a stored comment and keeps only its "id" string. A missing key gives
 * "", because optString falls back to an empty string.
 */
package com.mellalor.android.note.model;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment just stored by the server; a non-empty id means it was accepted.
 */
public class CommentModelItem extends JsonModelItem {

	private String id;

	/**
	 * A parse failure is only printed, so id stays null if the base parse throws before the
	 * assignment.
	 */
	public CommentModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		id = json.optString("id");
		return true;
	}

	public String getId() {
		return id;
	}
}
