/*
 * A subclass names its path in the constructor, adds parameters and overrides parseData to fill
 * the item list. DataRequestTask reads the URL and the parameters, and caches the reply under
 * getCacheKey.
 */
package com.mellalor.android.yuwei_sdk.base.model;

import com.mellalor.android.common.Common;
import com.mellalor.android.yuwei_sdk.base.engine.DataRequestTask.DataRequestTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the server: its path, its parameters, and the items parsed from its reply.
 */
public abstract class RequestModel {

	protected String mPath;
	protected final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	protected ArrayList<JsonModelItem> mModelItemList = new ArrayList<JsonModelItem>();

	protected RequestModel(String path) {
		mPath = path;
	}

	protected void addParam(String key, Object value) {
		// Values are kept as strings; null becomes an empty string.
		mParams.put(key, value == null ? "" : String.valueOf(value));
	}

	public LinkedHashMap<String, String> getParams() {
		return mParams;
	}

	/** The path is below the server address, unless it is a whole http URL itself. */
	public String getUrl() {
		return mPath.startsWith("http") ? mPath : Common.SERVER_URL + mPath;
	}

	/** Same URL and parameters: same request, so the same cached reply. */
	public String getCacheKey() {
		// Appends the map's text, such as {page=1, size=20}. Insertion order counts, so the same
		// parameters added in another order give another key.
		return getUrl() + mParams;
	}

	public void parseJson(String json, DataRequestTask task) {
		// The list is replaced before parsing, so a reply that fails to parse leaves it empty.
		mModelItemList = new ArrayList<JsonModelItem>();
		try {
			parseData(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void parseData(JSONObject json) throws JSONException {
	}

	public ArrayList<JsonModelItem> getModelItemList() {
		return mModelItemList;
	}
}
