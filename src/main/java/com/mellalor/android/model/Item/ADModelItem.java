/*
 * Parses one themes entry's "img" and "url" from JSON at construction; missing keys give empty
 * strings, while a parse error is printed and leaves the fields null.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a "themes" section: an image and the link it opens.
 */
public class ADModelItem extends JsonModelItem
{
	private String img;
	private String url;

	public ADModelItem(JSONObject json)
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
		img = json.optString("img");
		url = json.optString("url");
		return true;
	}

	public String getImg()
	{
		return img;
	}

	public String getUrl()
	{
		return url;
	}
}
