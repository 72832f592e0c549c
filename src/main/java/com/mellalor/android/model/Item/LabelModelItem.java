/*
 * Reads one city label's id, name, icon and link from JSON at construction; missing keys give
 * empty strings, while a parse error is printed and leaves the fields null.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A label of a city (附近, 情侣约会, ...): its id, name, icon and the link it opens.
 */
public class LabelModelItem extends JsonModelItem
{
	private String labelid;
	private String labelname;
	private String labelimg;
	private String url;

	public LabelModelItem(JSONObject json)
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
		// All four values are kept as strings, so a numeric id arrives as its text.
		labelid = json.optString("labelid");
		labelname = json.optString("labelname");
		labelimg = json.optString("labelimg");
		url = json.optString("url");
		return true;
	}

	public String getLabelid()
	{
		return labelid;
	}

	public String getLabelname()
	{
		return labelname;
	}

	public String getLabelimg()
	{
		return labelimg;
	}

	public String getUrl()
	{
		return url;
	}
}
