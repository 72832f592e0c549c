/*
 * Parses a dish response into the dish's title, summary, image and city, plus a list of restaurant
 * entries. The dish object is optional; without it the four strings are empty. Each element of
 * list becomes a RestaurantDetailModelItem. getResList and getRestList return the same list.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MustDishModelItem extends JsonModelItem
{
	private ArrayList<RestaurantDetailModelItem> restList;
	private String dishTitle;
	private String dishSum;
	private String dishImg;
	private String dishCity;

	public MustDishModelItem(JSONObject json) {
		// Created before parsing because parseJson inserts into it.
		restList = new ArrayList<RestaurantDetailModelItem>();
		try
		{
			parseJson(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<RestaurantDetailModelItem> getResList() {
		return restList;
	}

	public String getDishCity() {
		return dishCity;
	}

	public void setDishCity(String dishCity) {
		this.dishCity = dishCity;
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException
	{
		super.parseJson(json);
		// Null json returns false. Otherwise the result is true, even if the list fails to parse.
		if (json == null) return false;

		try
		{
			JSONObject dishJson = json.optJSONObject("dish");
			if (dishJson == null) dishJson = new JSONObject();
			dishTitle = dishJson.optString("title");
			dishSum = dishJson.optString("sum");
			dishImg = dishJson.optString("imgs");
			dishCity = dishJson.optString("cityname");
			
			if(json.has("list"))
			{
				// getJSONArray throws when list is not an array. The catch below prints the error,
				// and the dish fields already set keep their values.
				JSONArray list = json.getJSONArray("list");
				for(int i = 0; i < list.length(); i++)
				{
					JSONObject person = (JSONObject) list.opt(i);
					RestaurantDetailModelItem restaurantMsg = new RestaurantDetailModelItem(person);
					// On a fresh list, adding at index i is an append, because i equals the
					// current size.
					restList.add(i, restaurantMsg);
				}

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


		return true;
	}

	public ArrayList<RestaurantDetailModelItem> getRestList() {
		return restList;
	}

	public String getDishTitle() {
		return dishTitle;
	}

	public String getDishSum() {
		return dishSum;
	}

	public String getDishImg() {
		return dishImg;
	}

}
