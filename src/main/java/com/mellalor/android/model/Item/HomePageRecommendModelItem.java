/*
 * Turns one home-page JSON section into a view model, and which fields get filled depends on the
 * section's "type" value. parseJson branches on that type. Ad entries go into adItems, shot
 * entries into shotItems and note entries into noteItems. A banner keeps only url, and a daily
 * section is handed whole to HomePageDailyModelItem. Any other type is split into rows of three
 * recommendations, each row a nested instance of this class stored in homeItems and built through
 * the list constructors. The add methods create each list on first use, so getters for sections
 * that were not parsed return null.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageRecommendModelItem extends JsonModelItem
{
	private String title;
	private String subtitle;
	private String type;
	private String url;
	private HomePageDailyModelItem dailyModelItem;
	private ArrayList<RecommendModelItem> subItems;
	private ArrayList<HomePageRecommendModelItem> homeItems;
	private String itemType;
	private boolean hasMore = true;
	/**
	 * True only on the first row built by the default branch of a parent's parseJson, or when a
	 * constructor or setIsFirst asks for it.
	 */
	private boolean isFirst = false;
	private ArrayList<ADModelItem> adItems;
	private ArrayList<RecommendModelItem> shotItems;
	private ArrayList<HomeNoteModelItem> noteItems;
	
	/**
	 * These five counts are filled only by a themes section whose content is an object rather than
	 * an array; every other type leaves them at 0.
	 */
	private int yzNum;
	private int ozNum;
	private int mzNum;
	private int fzNum;
	private int dyzNum;
	
	

	/**
	 * Builds one row directly. items must be non-null, because addAllSubItems calls addAll on it,
	 * and addAll throws NullPointerException on null. subItems is non-null afterwards.
	 */
	public HomePageRecommendModelItem(String type,String title,String subtitle,ArrayList<RecommendModelItem> items){
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.addAllSubItems(items);
	}
	
	public HomePageRecommendModelItem(String type,String title,String subtitle,ArrayList<RecommendModelItem> items,boolean isFirst){
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.isFirst = isFirst;
		this.addAllSubItems(items);
	}
	
	/**
	 * Every list stays null unless parseJson adds to it.
	 */
	public HomePageRecommendModelItem(JSONObject json)
	{
		parseJson(json);
	}
	
	
	public boolean isFirst() {
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	
	public void setNoteItems(ArrayList<HomeNoteModelItem> items){
		this.noteItems = items;
	}
	
	public void setShotItems(ArrayList<RecommendModelItem> item){
		this.shotItems = item;
	}
	
	public void setSubItems(ArrayList<RecommendModelItem> item){
		this.subItems = item;
	}
	
	public void setAdItems(ArrayList<ADModelItem> item){
		this.adItems = item;
	}
	
	public String getItemType() {
		return itemType;
	}
	
	public ArrayList<HomeNoteModelItem> getNoteItems(){
		return noteItems;
	}

	public HomePageDailyModelItem getDailyModelItem() {
		return dailyModelItem;
	}

	public void setDailyModelItem(HomePageDailyModelItem dailyModelItem) {
		this.dailyModelItem = dailyModelItem;
	}

	@Override
	public boolean parseJson(JSONObject json)
	{
		// Returns false on null json and true otherwise. A missing type becomes the empty string,
		// which matches none of the named types and so goes to the default branch.
		if (json == null)
			return false;
		
		type = json.optString("type");
		
		if (type.equals("themes")){
			// A themes section carries either an array of ad entries or one object of counts. The
			// array form is tried first, and non-object entries are skipped.
			JSONArray array = json.optJSONArray("content");
			if(array != null){
				int count = array.length();
				for (int i = 0; i < count; i++)
				{
					JSONObject object = array.optJSONObject(i);
					if (object == null) continue;
					ADModelItem model = new ADModelItem(object);
					addADItems(model);
				}
			}else{
				JSONObject jsonObject = json.optJSONObject("content");
				if (jsonObject == null) jsonObject = new JSONObject();
				
				
				// A missing count key, or a missing content object, gives 0.
				yzNum = jsonObject.optInt("yz");
				ozNum = jsonObject.optInt("oz");
				fzNum = jsonObject.optInt("fz");
				dyzNum = jsonObject.optInt("dyz");
				mzNum = jsonObject.optInt("mz");
			}
			
			
		}else if(type.equals("shot")){
			JSONArray array = json.optJSONArray("content");
			if(array != null){
				int count = array.length();
				for (int i = 0; i < count; i++)
				{
					JSONObject object = array.optJSONObject(i);
					if (object == null) continue;
					// Shot entries use the two-argument RecommendModelItem constructor with null
					// as the second argument, unlike the one-argument call in the default branch.
					RecommendModelItem model = new RecommendModelItem(object, null);
					addShotItems(model);
				}
			}
		
			
		}else if (type.equals("note")){
			title = json.optString("title");
			subtitle = json.optString("subtitle");
			JSONArray array = json.optJSONArray("content");
			
			if(array != null){
				int count = array.length();
				for (int i = 0; i < count ; i++)
				{
					JSONObject object = array.optJSONObject(i);
					if (object == null) continue;
					HomeNoteModelItem model = new HomeNoteModelItem(object);
					// Each note gets the section's title and subtitle, the same values stored on
					// this object just above.
					model.setTitle(json.optString("title"));
					model.setSubtitle(json.optString("subtitle"));
					addNotesItems(model);
					// Runs after each add, so the list is never empty here. It marks element 0
					// every time and leaves later notes untouched.
					setFirst(noteItems);
				}
			}
		}else if (type.equals("banner")){
			url = json.optString("url");
			
		}else if(type.equals("daily")){
			// The whole section object, not just its content, is passed to HomePageDailyModelItem.
			dailyModelItem = new HomePageDailyModelItem(json);
			
		}else{
			title = json.optString("title");
			subtitle = json.optString("subtitle");
			JSONArray array = json.optJSONArray("content");
			
			if(array != null){
				int count = array.length();
			
				// group the content into rows of three items
				for (int i = 0; i < count ; i+=3)
				{
						ArrayList<RecommendModelItem> items = new ArrayList<RecommendModelItem>();
						// Reads indices i to i+2. Past the end, optJSONObject returns null and
						// that index is skipped, so 7 entries give rows of 3, 3 and 1 items.
						for(int j = i;j<i+3;j++){
							JSONObject object = array.optJSONObject(j);
							if (object == null) continue;
							RecommendModelItem model = new RecommendModelItem(object);
							items.add(model);
						}
						// Each row is a new instance of type editor that carries the section title
						// and subtitle.
						HomePageRecommendModelItem model = new HomePageRecommendModelItem("editor",title,subtitle,items);
						addHomeItems(model);
						// Only the first row ends with isFirst true; later calls set the same
						// element again.
						setFirstHome(homeItems);
				}
			}
		}
		return true;
	}
	
	
	public ArrayList<ADModelItem> getAdItems() {
		return adItems;
	}

	public ArrayList<RecommendModelItem> getShotItems() {
		return shotItems;
	}

	public ArrayList<HomePageRecommendModelItem> getHomeItems() {
		return homeItems;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getType()
	{
		return type;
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
	
	public ArrayList<RecommendModelItem> getSubItems()
	{
		return subItems;
	}
	
	/**
	 * Creates subItems on first use and then appends; the other add methods below follow the same
	 * pattern for their own lists.
	 */
	public void addSubItems(RecommendModelItem items)
	{
		if (subItems == null)
		{
			subItems = new ArrayList<RecommendModelItem>();
		}
		subItems.add(items);
	}
	
	public void addAllSubItems(ArrayList<RecommendModelItem> items)
	{
		if (subItems == null)
		{
			subItems = new ArrayList<RecommendModelItem>();
		}
		subItems.addAll(items);
	}
	
	public void addShotItems(RecommendModelItem items){
		if (shotItems == null)
		{
			shotItems = new ArrayList<RecommendModelItem>();
		}
		shotItems.add(items);
	}
	
	public void addHomeItems(HomePageRecommendModelItem items){
		if (homeItems == null)
		{
			homeItems = new ArrayList<HomePageRecommendModelItem>();
		}
		homeItems.add(items);
	}
	
	
	public void addADItems(ADModelItem items)
	{
		if (adItems == null)
		{
			adItems = new ArrayList<ADModelItem>();
		}
		adItems.add(items);
	}
	
	public void addNotesItems(HomeNoteModelItem items)
	{
		if (noteItems == null)
		{
			noteItems = new ArrayList<HomeNoteModelItem>();
		}
		noteItems.add(items);
	}
	
	/**
	 * Precondition: the list is non-empty, or get(0) throws IndexOutOfBoundsException. parseJson
	 * calls it only right after adding a note.
	 */
	public void setFirst(ArrayList<HomeNoteModelItem> item){
		item.get(0).setIsFirst(true);
	}
	
	/**
	 * Same non-empty precondition as setFirst, applied to rows.
	 */
	public void setFirstHome(ArrayList<HomePageRecommendModelItem> item){
		item.get(0).setIsFirst(true);
	}

	public int getYzNum() {
		return yzNum;
	}

	public int getMzNum() {
		return mzNum;
	}

	public int getFzNum() {
		return fzNum;
	}

	public int getOzNum() {
		return ozNum;
	}

	public int getDyzNum() {
		return dyzNum;
	}

	
}
