/*
 * Wraps one "lvext" object as a JsonModelItem with no fields of its own; unlike most items here,
 * its constructor passes JSON errors on to the caller.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One level extension of a user ("lvext"); it keeps its JSON.
 */
public class LvExtModelItem extends JsonModelItem
{
	public LvExtModelItem(JSONObject json) throws JSONException
	{
		parseJson(json);
	}
}
