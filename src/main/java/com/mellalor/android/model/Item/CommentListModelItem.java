/*
 * Holds one comment, built either from a reply's JSON or locally for a just-posted comment, so
 * both kinds can sit in the same list.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.common.Common;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of a note list: its author, its text, its time in seconds and, for a reply, the name
 * of the user replied to.
 */
public class CommentListModelItem extends JsonModelItem {

	private String id;
	private String noteId;
	private String authorId;
	private String authorName;
	private String authorHeader;
	private String count;
	private long time;
	private String toName;

	public CommentListModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local copy of a comment the logged-in user just posted; time comes in milliseconds.
	 */
	public CommentListModelItem(String noteId, String authorHeader, String text, long time,
			String authorName, String toName) {
		// A local comment has no server id yet, so it gets an empty one.
		this.id = "";
		this.noteId = noteId;
		// The author of a local comment is always the logged-in user, as given by Common.
		this.authorId = Common.getUid();
		this.authorHeader = authorHeader;
		this.count = text;
		// Stored in seconds to match the JSON time: 12345 ms becomes 12 s, and the remainder is
		// dropped.
		this.time = time / 1000;
		this.authorName = authorName;
		this.toName = toName;
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		id = json.optString("id");
		noteId = json.optString("noteid");
		count = json.optString("text");
		time = json.optLong("time");
		toName = json.optString("toname");
		// A missing or non-object "author" becomes an empty object, so the author fields come out
		// as empty strings instead of failing.
		JSONObject author = json.optJSONObject("author");
		if (author == null) {
			author = new JSONObject();
		}
		authorId = author.optString("uid");
		authorName = author.optString("uname");
		authorHeader = author.optString("header");
		return true;
	}

	public String getId() {
		return id;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorHeader() {
		return authorHeader;
	}

	/** The comment's text. */
	public String getCount() {
		return count;
	}

	public long getTime() {
		return time;
	}

	public String getToName() {
		return toName;
	}
}
