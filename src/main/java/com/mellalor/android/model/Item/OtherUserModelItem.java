/*
 * Parses another user's profile: identity and text fields, counters, level data and the user's
 * notes. After the plain fields are read, the level values are copied into a LvModelItem, and then
 * the lvext entries are added to it, so that object holds the full level view. notes and
 * lvModelItem are set by field initializers, so they exist before the constructor calls parseJson,
 * and each parse appends to them.
 */
package com.mellalor.android.model.Item;

import com.mellalor.android.yuwei_sdk.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserModelItem extends JsonModelItem
{
	private String uId;
	private String uName;
	private String uHeader;
	private String uGender;
	private String uLocation;
	private String uDesc;
	private int uConcern;
	private String mOldTime;
	private int newfans;
	private int uFans;
	private int Lv;
	private String isFans;
	private int chatNum;
	private int noteNum;
	private int lvProgress;

	/**
	 * Created up front so that parseJson can fill it in place.
	 */
	private LvModelItem lvModelItem = new LvModelItem();

	public String getmOldTime() {
		return mOldTime;
	}

	public void setmOldTime(String mOldTime) {
		this.mOldTime = mOldTime;
	}

	private int lvScore;

	public int getLvScore() {
		return lvScore;
	}

	public void setLvScore(int lvScore) {
		this.lvScore = lvScore;
	}

	public int getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}

	private int scoreNum;

	public LvModelItem getLvModelItem() {
		return lvModelItem;
	}

	public void setLvModelItem(LvModelItem lvModelItem) {
		this.lvModelItem = lvModelItem;
	}

	private ArrayList<PersonNoteModelItem> notes = new ArrayList<PersonNoteModelItem>();
	
	public OtherUserModelItem(JSONObject json) 
	{
		// A JSONException from parsing is printed and swallowed, and fields set before it keep
		// their values.
		try
		{
			parseJson(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getLv() {
		return Lv;
	}

	public void setLv(int lv) {
		Lv = lv;
	}

	public int getChatNum() {
		return chatNum;
	}

	public void setChatNum(int chatNum) {
		this.chatNum = chatNum;
	}

	public int getLvProgress() {
		return lvProgress;
	}

	public void setLvProgress(int lvProgress) {
		this.lvProgress = lvProgress;
	}

	public int getNoteNum() {
		return noteNum;
	}

	public void setNoteNum(int noteNum) {
		this.noteNum = noteNum;
	}

	public int getNewfans() {
		return newfans;
	}

	public void setNewfans(int newfans) {
		this.newfans = newfans;
	}

	@Override
	public boolean parseJson(JSONObject json) throws JSONException
	{
		super.parseJson(json);
		
		uId = json.optString("uid");
		uName = json.optString("uname");
		uHeader = json.optString("header");
		uGender = json.optString("gender");
		uLocation = json.optString("location");
		uDesc = json.optString("desc");
		// Numeric fields use optInt and default to 0. isFans is kept as a string, and endtime is
		// stored in mOldTime.
		uConcern = json.optInt("concern");
		mOldTime = json.optString("endtime");
		newfans = json.optInt("newfansnum");
		uFans = json.optInt("fans");
		isFans = json.optString("isFans");
		chatNum = json.optInt("chatnum");
		noteNum = json.optInt("notenum");
		// Key-to-field map for level data: level goes to Lv, levelscore to lvScore, scorenum to
		// scoreNum and score to lvProgress.
		Lv = json.optInt("level");
		lvScore = json.optInt("levelscore");
		scoreNum = json.optInt("scorenum");
		lvProgress = json.optInt("score");
		
		JSONArray notesJson = json.optJSONArray("notelist");
		if(notesJson != null)
	    {
	    	for(int i= 0; i < notesJson.length(); i++)
	    	{
	    		// Each notelist element is cast to JSONObject, so the array must hold objects.
	    		JSONObject note = (JSONObject) notesJson.get(i);
	    		notes.add(new PersonNoteModelItem(note));
	    	}
	    }

		// Must run after the fields above are set, because the getters read them. Note the name
		// mapping: lvScore goes to setLvScoreNum and lvProgress goes to setScore.
		lvModelItem.setHeader(getuHeader());
		lvModelItem.setLv(getLv());
		lvModelItem.setLvScoreNum(getLvScore());
		lvModelItem.setScore(getLvProgress());
		lvModelItem.setScoreNum(getScoreNum());

		// Entries are added after the level object's own values are set, so its list holds every
		// lvext element in array order. Each element must be a JSON object.
		JSONArray LvEXT= json.optJSONArray("lvext");
		if(LvEXT != null)
		{
			for(int i= 0; i < LvEXT.length(); i++)
			{
				JSONObject note = (JSONObject) LvEXT.get(i);
				lvModelItem.addList(new LvExtModelItem(note));
			}
		}
		return true;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setuHeader(String uHeader) {
		this.uHeader = uHeader;
	}

	public void setuGender(String uGender) {
		this.uGender = uGender;
	}

	public void setuLocation(String uLocation) {
		this.uLocation = uLocation;
	}

	public void setuDesc(String uDesc) {
		this.uDesc = uDesc;
	}

	public void setuConcern(int uConcern) {
		this.uConcern = uConcern;
	}

	public void setuFans(int uFans) {
		this.uFans = uFans;
	}

	public void setIsFans(String isFans) {
		this.isFans = isFans;
	}

	public String getuId() {
		return uId;
	}

	public String getuName() {
		return uName;
	}

	public String getuHeader() {
		return uHeader;
	}

	public String getuGender() {
		return uGender;
	}

	public String getuLocation() {
		return uLocation;
	}

	public String getuDesc() {
		return uDesc;
	}

	public int getuConcern() {
		return uConcern;
	}

	public int getuFans() {
		return uFans;
	}

	public String getIsFans() {
		return isFans;
	}

	public ArrayList<PersonNoteModelItem> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<PersonNoteModelItem> notes) {
		this.notes = notes;
	}



}
