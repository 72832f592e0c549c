/*
 * Requests one page of a note's comments starting at offset start, turns each "list" entry into a
 * CommentListModelItem, and records the paging state for the next request.
 */
package com.mellalor.android.model;

import com.mellalor.android.model.Item.CommentListModelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a note's comments from offset start. The reply gives the next offset and, when it
 * knows, whether there are more.
 */
public class CommentListRequestModel extends BaseRequestModel {

	private int offset;
	private boolean hasMoreKey;
	private boolean hasMore;

	public CommentListRequestModel(String noteId, int start) {
		super("/comment/list");
		addParam("noteid", noteId);
		addParam("start", start);
		// Kept so parseData can work out the next offset when the reply omits it.
		offset = start;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			mModelItemList.add(new CommentListModelItem(list.getJSONObject(i)));
		}
		// Without an "offset" key, the next offset is start plus the items now held: start 20 with
		// 10 comments gives 30.
		offset = json.optInt("offset", offset + mModelItemList.size());
		// This lets callers tell a missing "hasmore", where hasMore comes out false, from an
		// explicit false.
		hasMoreKey = json.has("hasmore");
		hasMore = json.optBoolean("hasmore");
	}

	public int getOffset() {
		return offset;
	}

	public boolean containsHasMoreKey() {
		return hasMoreKey;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
