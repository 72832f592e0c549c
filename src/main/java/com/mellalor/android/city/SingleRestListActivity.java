/*
 * open starts the list screen with type, title, id and isLocal as extras of the same names; the
 * screen reads them back by those keys.
 */
package com.mellalor.android.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A single list of restaurants with a title; only opened in this app.
 */
public class SingleRestListActivity extends Activity {

	public static void open(Context context, String type, String title, String id, boolean isLocal) {
		Intent intent = new Intent(context, SingleRestListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.putExtra("isLocal", isLocal);
		context.startActivity(intent);
	}
}
