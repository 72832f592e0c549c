/*
 * Sends the note id to /note/delete and keeps the reply's "noteid" string.
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one of the user's notes at the server. The reply carries the deleted note's id.
 */
public class NoteDeleteRequestModel extends BaseRequestModel {

	private String noteid;

	public NoteDeleteRequestModel(String id) {
		super("/note/delete");
		addParam("id", id);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		// This is empty when the reply lacks "noteid" and null before any reply is parsed.
		noteid = json.optString("noteid");
	}

	public String getNoteid() {
		return noteid;
	}
}
