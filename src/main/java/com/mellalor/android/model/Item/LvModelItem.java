/*
 * A plain Serializable holder for a user's level data, filled through setters and addList rather
 * than by parsing JSON itself.
 */
package com.mellalor.android.model.Item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's level data, filled by OtherUserModelItem.
 */
public class LvModelItem implements Serializable
{
	private String header;
	private int lv;
	private int lvScoreNum;
	private int score;
	private int scoreNum;
	/**
	 * Starts empty and only grows; addList appends without checking for duplicates.
	 */
	private ArrayList<LvExtModelItem> list = new ArrayList<LvExtModelItem>();

	public void setHeader(String header) {
		this.header = header;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public void setLvScoreNum(int lvScoreNum) {
		this.lvScoreNum = lvScoreNum;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}

	public void addList(LvExtModelItem item) {
		list.add(item);
	}
}
