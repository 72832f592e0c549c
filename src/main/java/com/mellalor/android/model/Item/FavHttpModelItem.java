/*
 * Reads the "isSucess" flag of a /fav/add or /fav/del reply; a missing key gives an empty string,
 * while a parse error is printed and leaves the field null.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a follow or unfollow.
 */
public class FavHttpModelItem extends JsonModelItem
{
	private String isSucess;

	public FavHttpModelItem(JSONObject json)
	{
		try
		{
			parseJson(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException
	{
		super.parseJson(json);
		isSucess = json.optString("isSucess");
		return true;
	}

	/** "1" on success. */
	public String getIsSucess() {
		return isSucess;
	}
}
