/*
 * Parses a restaurant-list response into city details and a list of entries. Each entry is built
 * as a NewRestListModelItem but stored under the base type JsonModelItem. City id, name, cover and
 * the in-China flag come from cityinfo; if that object is absent, the strings are empty and the
 * flag is false. The list is created in the constructor so that parseJson can add to it.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.city.model.NewRestListModelItem;
import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRestListWholeModelItem extends JsonModelItem
{
	private ArrayList<JsonModelItem> mList;
	private String cityid;
	private String cityname;
	private String cover;

	public boolean isChina() {
		return isChina;
	}

	public void setIsChina(boolean isChina) {
		this.isChina = isChina;
	}

	private boolean isChina;

	public NewRestListWholeModelItem(JSONObject json) {
		mList = new ArrayList<JsonModelItem>();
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
		if (json == null) return false;

		try
		{

			JSONObject jsonCity = json.optJSONObject("cityinfo");
			if (jsonCity == null) jsonCity = new JSONObject();
			cityid = jsonCity.optString("id");
			cityname = jsonCity.optString("name");
			// True only when in_china reads as 1. A missing key gives 0 and so false, and a value
			// of 2 is also false.
			isChina = jsonCity.optInt("in_china")==1;
			cover = jsonCity.optString("cover");
			if(json.has("list"))
			{
				// A list value that is not an array throws here. The catch prints the error and
				// keeps the city fields already set.
				JSONArray list = json.getJSONArray("list");
				for(int i = 0; i < list.length(); i++)
				{

					JSONObject jo = (JSONObject) list.opt(i);
					NewRestListModelItem itemMsg = new NewRestListModelItem(jo);
					mList.add(i, itemMsg);

				}

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


		return true;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public ArrayList<JsonModelItem> getmList() {
		return mList;
	}

	/**
	 * Replaces the list outright, and a later parseJson appends to the new one.
	 */
	public void setmList(ArrayList<JsonModelItem> mList) {
		this.mList = mList;
	}

	public String getCover() {
		return cover;
	}

}
