/*
 * Parses the home page's daily section into its title, its subtitle and a nested Content holding
 * the image and the link; getContent returns that Content object itself.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "daily" section of the home page: title, subtitle and its content (image and link).
 */
public class HomePageDailyModelItem extends JsonModelItem
{
	private String title;
	private String subtitle;
	/**
	 * Created up front, so getContent never returns null, even when the reply has no "content".
	 */
	private Content content = new Content();

	public static class Content implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String url;
		private String img;

		public String getUrl()
		{
			return url;
		}

		public String getImg()
		{
			return img;
		}
	}

	public HomePageDailyModelItem(JSONObject json)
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
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		JSONObject c = json.optJSONObject("content");
		// Without a "content" object, the previous url and img stay as they were, which is null on
		// a fresh item.
		if (c != null)
		{
			content.url = c.optString("url");
			content.img = c.optString("img");
		}
		return true;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public Content getContent()
	{
		return content;
	}
}
