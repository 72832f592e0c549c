/*
 * Keeps one SQLiteOpenHelper for the process, created lazily from the application context so it
 * outlives any screen. Each draft is stored whole as JSON text keyed by dbid. The list is rebuilt
 * from that JSON, and each item gets its dbId back from the key column. Version 1 has no upgrade
 * steps.
 */
package com.mellalor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellalor.android.MainApplication;
import com.mellalor.android.note.model.NoteDetailModelItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local store of note drafts (SQLite): one row per dbId with the note's JSON and the time it
 * was saved.
 */
public class DbManager extends SQLiteOpenHelper {

	private static DbManager instance;

	private DbManager(Context context) {
		super(context, "yuwei.db", null, 1);
	}

	/**
	 * synchronized so two threads asking at once cannot create two helpers over the same database
	 * file.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager(MainApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE note (dbid TEXT PRIMARY KEY, json TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saving under an existing dbId writes over that draft. */
	public void saveNote(String dbId, NoteDetailModelItem item, String time) {
		ContentValues values = new ContentValues();
		values.put("dbid", dbId);
		values.put("json", item.getJson());
		values.put("time", time);
		getWritableDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The drafts, last saved first. */
	public ArrayList<NoteDetailModelItem> getNoteList() {
		ArrayList<NoteDetailModelItem> list = new ArrayList<NoteDetailModelItem>();
		// The sort is on the time text, so it follows save order only if the times compare
		// correctly as strings, such as fixed-width timestamps.
		Cursor c = getReadableDatabase().query("note", new String[] { "dbid", "json" }, null, null, null, null, "time DESC");
		try {
			// A row whose JSON fails to parse stops the loop, and the drafts read before it are
			// returned.
			while (c.moveToNext()) {
				NoteDetailModelItem item = new NoteDetailModelItem(new JSONObject(c.getString(1)));
				item.setDbId(c.getString(0));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	public void delNote(String dbId) {
		getWritableDatabase().delete("note", "dbid = ?", new String[] { dbId });
	}
}
