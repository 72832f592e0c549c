/*
 * Sends the list type and user id to /note/list and turns each "list" entry into a
 * NoteInfoModelItem; a missing array gives no items.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.NoteInfoModelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note list: type 2 the hottest (by votes), 3 the newest (by time); uid "" for every user's
 * notes, else that user's. Items are NoteInfoModelItem.
 */
public class NoteListRequestModel extends BaseRequestModel {

	private int type;

	public NoteListRequestModel(int type, String uid) {
		super("/note/list");
		// Kept alongside the request parameter so that getType can report which list a finished
		// request was for.
		this.type = type;
		addParam("type", type);
		addParam("uid", uid);
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			mModelItemList.add(new NoteInfoModelItem(list.getJSONObject(i)));
		}
	}

	public int getType() {
		return type;
	}
}
