/*
 * Holds one note from a person's note list, read from JSON or created from just an id and a name.
 * Every value is kept as a string, including vote and fav, and the time key is stored as date.
 * title and subtitle are never read from JSON; they are set only through their setters.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonNoteModelItem extends JsonModelItem
{
	private String id;
	private String name;
	private String rest;
	private String cover;
	private String url;
	private String city;
	private String vote;
	private String fav;
	private String from;

	private String date;

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String subtitle;
	private String title;

	public void setName(String name) {
		this.name = name;
	}

	public void setRest(String rest) {
		this.rest = rest;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getName() {
		return name;
	}

	public String getRest() {
		return rest;
	}

	public String getCover() {
		return cover;
	}

	public String getCity() {
		return city;
	}

	public String getVote() {
		return vote;
	}

	public String getFav() {
		return fav;
	}



	public String getFrom() {
		return from;
	}



	public PersonNoteModelItem(JSONObject json)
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

	/**
	 * Leaves every field except id and name null, because parseJson is not run.
	 */
	public PersonNoteModelItem(String iid,String iname)
	{
		this.id = iid;
		this.name = iname;
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException
	{
		// Returns false on null json without touching any field, and true otherwise.
		if (json == null) return false;
		
		id = json.optString("id");
		name = json.optString("name");
		rest = json.optString("rest");
		city = json.optString("city");
		cover = json.optString("cover");
		url = json.optString("url");
		from = json.optString("from");
		// optString turns a numeric value into its text, so a vote of 12 is stored as 12 in string
		// form.
		vote = json.optString("vote");
		fav = json.optString("fav");
		// The key time is stored in date, which getDate returns.
		date = json.optString("time");
		return true;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

}
