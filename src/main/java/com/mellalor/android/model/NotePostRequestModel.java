/*
 * Sends the note content string to /note/post and keeps the reply's "noteid".
 */
package com.mellalor.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a note (NoteDetailModelItem.createPostContent). The reply carries the note's id.
 */
public class NotePostRequestModel extends BaseRequestModel {

	private String noteid;

	public NotePostRequestModel(String content) {
		super("/note/post");
		addParam("content", content);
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
