/*
 * Reads one recommended entry's id, city id, title, cover and link from JSON at construction;
 * missing keys give empty strings, while a parse error is printed and leaves the fields null.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended city, note or restaurant: id, its city id, title, cover and the link it opens.
 */
public class RecommendModelItem extends JsonModelItem
{
	private String id;
	private String cityid;
	private String title;
	private String cover;
	private String url;

	public RecommendModelItem(JSONObject json)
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

	/** The "shot" sections use this form; the second argument is not used. */
	public RecommendModelItem(JSONObject json, Object unused)
	{
		// Delegating to the one-argument constructor means both forms parse in exactly the same
		// way.
		this(json);
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException
	{
		super.parseJson(json);
		id = json.optString("id");
		cityid = json.optString("cityid");
		title = json.optString("title");
		cover = json.optString("cover");
		url = json.optString("url");
		return true;
	}

	public String getId()
	{
		return id;
	}

	public String getCityid()
	{
		return cityid;
	}

	public String getTitle()
	{
		return title;
	}

	public String getCover()
	{
		return cover;
	}

	public String getUrl()
	{
		return url;
	}
}
