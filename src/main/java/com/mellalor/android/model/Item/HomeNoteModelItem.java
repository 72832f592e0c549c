/*
 * Parses one note of a home "note" section. parseJson fills only the note's own fields. Title,
 * subtitle and isFirst are never read from JSON, so they stay null or false until a caller sets
 * them through the setters.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note of a "note" section of the home page. Title, subtitle and isFirst come from the section.
 */
public class HomeNoteModelItem extends JsonModelItem
{
	private String id;
	private String url;
	private String cover;
	private String name;
	private String city;
	private String rest;
	private String date;
	private String username;
	private String userheader;
	private int level;
	private String fav;
	private String vote;
	private String title;
	private String subtitle;
	private boolean isFirst;

	public HomeNoteModelItem(JSONObject json)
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
		id = json.optString("id");
		url = json.optString("url");
		cover = json.optString("cover");
		name = json.optString("name");
		city = json.optString("city");
		rest = json.optString("rest");
		// A numeric string: the list shows it through DateTimeUtils.getDate(Long.valueOf(date)).
		date = json.optString("date", "0");
		username = json.optString("username");
		userheader = json.optString("userheader");
		// A missing or non-numeric "level" gives 0.
		level = json.optInt("level");
		// fav and vote keep the strings as sent, empty when absent.
		fav = json.optString("fav");
		vote = json.optString("vote");
		return true;
	}

	public String getId()
	{
		return id;
	}

	public String getUrl()
	{
		return url;
	}

	public String getCover()
	{
		return cover;
	}

	public String getName()
	{
		return name;
	}

	public String getCity()
	{
		return city;
	}

	public String getRest()
	{
		return rest;
	}

	public String getDate()
	{
		return date;
	}

	public String getUsername()
	{
		return username;
	}

	public String getUserheader()
	{
		return userheader;
	}

	public int getLevel()
	{
		return level;
	}

	public String getFav()
	{
		return fav;
	}

	public String getVote()
	{
		return vote;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public boolean getIsFirst()
	{
		return isFirst;
	}

	/**
	 * Parsing never touches this flag, so every note is false until a caller marks it.
	 */
	public void setIsFirst(boolean isFirst)
	{
		this.isFirst = isFirst;
	}
}
