/*
 * Holds one location entry read from JSON: image, name and id, each a string that is empty when
 * its key is missing.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModelItem extends JsonModelItem
{
	private String img;
	private String name;
	private String id;
	
	public LocationModelItem(JSONObject json) {
		// A parse error is printed and not rethrown.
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
		// The image value comes from the key conver.
		img = json.optString("conver");
		name = json.optString("name");
		id = json.optString("id");
		return true;
	}
	
	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}

}
