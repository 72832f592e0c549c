/*
 * Parses the home city's id, name and cover, and turns each element of its "labels" array into a
 * LabelModelItem held in a list that getLabelList hands out directly, not as a copy.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home city: id, name, cover image and its labels (LabelModelItem).
 */
public class HomeCItyInfoModelItem extends JsonModelItem
{
	private String id;
	private String name;
	private String cover;
	private ArrayList<JsonModelItem> labelList = new ArrayList<JsonModelItem>();

	public HomeCItyInfoModelItem(JSONObject json)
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
		name = json.optString("name");
		cover = json.optString("cover");
		// Cleared first so that parsing the same item again replaces the labels instead of
		// appending duplicates; a missing array leaves the list empty.
		labelList.clear();
		JSONArray labels = json.optJSONArray("labels");
		for (int i = 0; labels != null && i < labels.length(); i++)
		{
			// A non-object element throws here; the constructor then prints the error and keeps
			// the labels read so far.
			labelList.add(new LabelModelItem(labels.getJSONObject(i)));
		}
		return true;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getCover()
	{
		return cover;
	}

	public ArrayList<JsonModelItem> getLabelList()
	{
		return labelList;
	}
}
