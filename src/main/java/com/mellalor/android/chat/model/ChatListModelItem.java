/*
 * Parses one chat entry from JSON in its constructor, after the base parser has run. Every field
 * is read with an opt call, so a missing key gives an empty string or 0.
 */
package com.mellalor.android.chat.model;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat of the list: the partner (touid, uname), the last message, its time in seconds and
 * the unread count.
 */
public class ChatListModelItem extends JsonModelItem {

	private String id;
	private String touid;
	private String authorName;
	private String content;
	private Long time;
	private int num;

	public ChatListModelItem(JSONObject json) {
		try {
			// If the base parser throws, the exception is printed and the fields below stay null
			// or 0.
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		id = json.optString("id");
		touid = json.optString("touid");
		authorName = json.optString("uname");
		content = json.optString("content");
		time = json.optLong("time");
		num = json.optInt("num");
		return true;
	}

	public String getId() {
		return id;
	}

	public String getTouid() {
		return touid;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getContent() {
		return content;
	}

	public Long getTime() {
		return time;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Changes only this in-memory item; nothing is sent to the server.
	 */
	public void setNum(int num) {
		this.num = num;
	}
}
