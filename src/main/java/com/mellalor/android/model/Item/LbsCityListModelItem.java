/*
 * Parses a city-list response into either grouped cities or a flat nearby list, chosen by the
 * response's type value. When type is all, each content entry is a group with a type label and a
 * list of cities. A group is kept only when its label is non-empty and it has at least one city.
 * Any other type reads content as one flat array of cities into nearByList. Both lists are created
 * in the constructor before parsing, so the getters never return null and parsing only appends.
 */
package com.mellalor.android.model.Item;

import android.text.TextUtils;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsCityListModelItem extends JsonModelItem
{
    private ArrayList<LbsCityGroup> groupList;
    private ArrayList<LbsCityItem> nearByList;

    /**
     * One labelled group of cities; parseJson builds it only when both the label and the list are
     * non-empty.
     */
    public class LbsCityGroup
    {
        public String type;
        public ArrayList<LbsCityItem> list;
    }

    public class LbsCityItem
    {
        /**
         * Each field is set with optString, so a missing key gives the empty string. letter is
         * read from the key leteer.
         */
        public String id, name, url, province, p, letter;
    }

    public LbsCityListModelItem(JSONObject json)
    {
        groupList = new ArrayList<LbsCityListModelItem.LbsCityGroup>();
        nearByList = new ArrayList<LbsCityItem>();
        // A JSONException from parsing is printed and swallowed, leaving whatever was added before
        // it.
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
        String type = json.optString("type");
        if (type.equals("all"))
        {
            JSONArray options = json.optJSONArray("content");
            if (options != null)
            {
                for (int i = 0; i < options.length(); i++)
                {
                    // Expects every entry of content, and every entry of each group's list, to be
                    // a JSON object.
                    JSONObject top = options.optJSONObject(i);
                    String group = top.optString("type");
                    JSONArray content = top.optJSONArray("list");
                    ArrayList<LbsCityItem> list = new ArrayList<LbsCityItem>();
                    if (content != null)
                    {
                        for (int j = 0; j < content.length(); j++)
                        {
                            JSONObject city = content.optJSONObject(j);
                            LbsCityItem item = new LbsCityItem();
                            item.id = city.optString("id");
                            item.name = city.optString("name");
                            item.province = city.optString("province");
                            item.url = city.optString("url");
                            item.p = city.optString("p");
                            item.letter = city.optString("leteer");
                            list.add(item);
                        }
                    }
                    // Example: a group with type A and an empty or missing list is dropped, and so
                    // is a group whose type is missing.
                    if (!TextUtils.isEmpty(group) && list.size() > 0)
                    {
                        LbsCityGroup groupItem = new LbsCityGroup();
                        groupItem.list = list;
                        groupItem.type = group;
                        groupList.add(groupItem);
                    }
                }
            }
        }
        else
        {
            // Responses other than all have no grouping, and their cities sit directly in content.
            JSONArray content = json.optJSONArray("content");
            if (content != null)
            {
                for (int j = 0; j < content.length(); j++)
                {
                    JSONObject city = content.optJSONObject(j);
                    LbsCityItem item = new LbsCityItem();
                    item.id = city.optString("id");
                    item.name = city.optString("name");
                    item.province = city.optString("province");
                    item.url = city.optString("url");
                    item.p = city.optString("p");
                    item.letter = city.optString("leteer");
                    nearByList.add(item);
                }
            }
        }

        return true;
    }

    public ArrayList<LbsCityGroup> getGroupList()
    {
        return groupList;
    }

    public ArrayList<LbsCityItem> getNearByList()
    {
        return nearByList;
    }

}
