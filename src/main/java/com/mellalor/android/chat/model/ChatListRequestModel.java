/*
 * Requests /chat/list at an offset and turns each element of the reply's list array into a
 * ChatListModelItem.
 */
package com.mellalor.android.chat.model;

import com.mellalor.android.model.BaseRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the logged-in user's chats, newest first, from offset; items are ChatListModelItem.
 */
public class ChatListRequestModel extends BaseRequestModel {

	private int offset;

	public ChatListRequestModel(int offset) {
		super("/chat/list");
		addParam("offset", offset);
		this.offset = offset;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		JSONArray list = json.optJSONArray("list");
		// A missing list array reads as no items.
		for (int i = 0; list != null && i < list.length(); i++) {
			mModelItemList.add(new ChatListModelItem(list.getJSONObject(i)));
		}
		// If the reply has no offset, the next page starts after the items just read: from offset
		// 20 with 10 items, the next offset is 30.
		offset = json.optInt("offset", offset + mModelItemList.size());
	}

	/** Where the next page starts. */
	public int getOffset() {
		return offset;
	}
}
