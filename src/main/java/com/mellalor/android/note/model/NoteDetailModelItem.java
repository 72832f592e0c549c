/*
 * Holds a note's header fields and its ordered blocks, and converts between three JSON shapes.
 * parseJson reads a server reply or a stored draft, createJson rebuilds the draft JSON kept by the
 * base class, and createPostContent builds the publish body. Both writers start from header(), so
 * the header keys always match what parseJson reads, with the title going both ways under "name".
 * Drafts add "dbid" and each block's own JSON. The publish body adds each picture's ratio, plus
 * the upload key of the local file for a picture that has no id.
 */
package com.mellalor.android.note.model;

import android.text.TextUtils;

import com.mellalor.android.upload.UploadController;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A whole note as the editors hold it: the header fields and its blocks. A draft also has the
 * dbId of its row in the local store; a published note has its server id.
 */
public class NoteDetailModelItem extends JsonModelItem {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String dbId = "";
	private String title = "";
	private String city = "";
	private String rest = "";
	private String cost = "";
	private String number = "";
	private ArrayList<NoteModelItem> items;

	public NoteDetailModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A new note that starts with the given text (e.g. a "#tag#") and header fields. */
	public NoteDetailModelItem(String text, String title, String city, String rest) {
		this.title = title;
		this.city = city;
		this.rest = rest;
		items = new ArrayList<NoteModelItem>();
		// A null or empty text adds no block, so a note built this way has an empty, non-null
		// list.
		if (!TextUtils.isEmpty(text)) {
			items.add(new NoteModelItem("text", null, text));
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		id = json.optString("id");
		dbId = json.optString("dbid");
		title = json.optString("name");
		city = json.optString("city");
		rest = json.optString("rest");
		cost = json.optString("cost");
		number = json.optString("number");
		// When "items" is absent, items keeps its earlier value, which for a note built from JSON
		// is null, so getItems may return null.
		JSONArray list = json.optJSONArray("items");
		if (list != null) {
			items = new ArrayList<NoteModelItem>();
			for (int i = 0; i < list.length(); i++) {
				items.add(new NoteModelItem(list.getJSONObject(i)));
			}
		}
		return true;
	}

	private JSONObject header() throws JSONException {
		return new JSONObject().put("id", id).put("name", title).put("city", city).put("rest", rest)
				.put("cost", cost).put("number", number);
	}

	/** Rebuilds the kept JSON (getJson) from the current fields and items, for the draft store. */
	public void createJson() {
		try {
			JSONArray list = new JSONArray();
			if (items != null) {
				for (NoteModelItem item : items) {
					list.put(item.toJson());
				}
			}
			// Calls the base parseJson and not this class's, so the fields are not parsed again
			// from the object just written.
			super.parseJson(header().put("dbid", dbId).put("items", list));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body of a publish: the header and the blocks in order. A local picture is sent as the
	 * upload key of its file ("key"), a server block by its id, with "del" "1" when it was deleted.
	 */
	public String createPostContent() {
		try {
			JSONArray list = new JSONArray();
			// Unlike createJson, this loop needs items to be non-null.
			for (NoteModelItem item : items) {
				JSONObject o = new JSONObject().put("id", item.getId()).put("type", item.getType())
						.put("text", item.getText() == null ? "" : item.getText()).put("del", item.getDel());
				// Only a picture without an id gets a key, because a picture with an id is already
				// a server block. For example, id "" and a local path in imgUrl send the key that
				// UploadController derives from that file.
				if ("img".equals(item.getType())) {
					o.put("ratio", item.getImgRatio());
					if (TextUtils.isEmpty(item.getId())) {
						o.put("key", UploadController.getKeyofFile(item.getImgUrl()));
					}
				}
				list.put(o);
			}
			return header().put("items", list).toString();
		} catch (JSONException e) {
			// A JSONException becomes unchecked, so callers never get a partial or empty body.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRest() {
		return rest;
	}

	public void setRest(String rest) {
		this.rest = rest;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ArrayList<NoteModelItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<NoteModelItem> items) {
		this.items = items;
	}
}
