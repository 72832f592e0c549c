/*
 * Builds a /comment/add request: the two-argument constructor sends the note and its text, the
 * four-argument one adds the target user and comment for a reply, and parseData wraps the reply in
 * one CommentModelItem.
 */
package com.mellalor.android.model;

import com.mellalor.android.note.model.CommentModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on a note, or a reply to comment commentId of user toUid. The reply is the
 * stored comment (CommentModelItem).
 */
public class AddCommentRequestModel extends BaseRequestModel {

	public AddCommentRequestModel(String noteId, String toUid, String commentId, String text) {
		// Chaining puts noteid and text first, so a reply sends the same base fields as a
		// top-level comment.
		this(noteId, text);
		addParam("touid", toUid);
		addParam("tomid", commentId);
	}

	public AddCommentRequestModel(String noteId, String text) {
		super("/comment/add");
		addParam("noteid", noteId);
		addParam("text", text);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		mModelItemList.add(new CommentModelItem(json));
	}
}
