/*
 * Represents one block, read from a draft or server JSON by parseJson and written for the draft
 * store by toJson under the same keys, so a saved draft reads back into an equal block. id,
 * imgRatio and del start as "", while type, text and imgUrl come only from the constructor or
 * parseJson. isClick and isClickBefore exist only in memory: they are never written to JSON, so
 * they are false again after a reload.
 */
package com.mellalor.android.note.model;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One block of a note: a text ("text") or a picture with its caption ("img"). imgUrl is a local
 * path until the picture is on the server. A server item (with an id) is only marked deleted.
 */
public class NoteModelItem extends JsonModelItem {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String type;
	private String text;
	private String imgUrl;
	private String imgRatio = "";
	private String del = "";
	private boolean isUpload;
	private boolean isClick;
	private boolean isClickBefore;

	public NoteModelItem(String type, String imgUrl, String text) {
		this.type = type;
		this.imgUrl = imgUrl;
		this.text = text;
	}

	public NoteModelItem(JSONObject json) {
		try {
			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		// optString and optBoolean give "" and false for missing keys, so an old draft without
		// "upload" loads as not uploaded.
		id = json.optString("id");
		type = json.optString("type");
		text = json.optString("text");
		imgUrl = json.optString("img");
		imgRatio = json.optString("ratio");
		del = json.optString("del");
		isUpload = json.optBoolean("upload");
		return true;
	}

	/** The item as stored in a draft; a local picture keeps its path under "img". */
	public JSONObject toJson() throws JSONException {
		// text and imgUrl can be null after the three-argument constructor, so they are written as
		// "" to keep every stored value a string.
		return new JSONObject().put("id", id).put("type", type).put("text", text == null ? "" : text)
				.put("img", imgUrl == null ? "" : imgUrl).put("ratio", imgRatio).put("del", del).put("upload", isUpload);
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getImgRatio() {
		return imgRatio;
	}

	public void setImgRatio(String imgRatio) {
		this.imgRatio = imgRatio;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public boolean getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isClick() {
		return isClick;
	}

	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}

	public boolean isClickBefore() {
		return isClickBefore;
	}

	public void setIsClickBefore(boolean isClickBefore) {
		this.isClickBefore = isClickBefore;
	}
}
