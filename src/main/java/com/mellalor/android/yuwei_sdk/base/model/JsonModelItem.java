/*
 * Stores the parsed object back as text, so the item stays Serializable without holding a
 * JSONObject.
 */
package com.mellalor.android.yuwei_sdk.base.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every item parsed from a server reply. It keeps the JSON it was read from.
 */
public class JsonModelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String json;

	public boolean parseJson(JSONObject json) throws JSONException {
		this.json = json == null ? null : json.toString();
		// A null object clears the stored text and returns false.
		return json != null;
	}

	public String getJson() {
		return json;
	}
}
