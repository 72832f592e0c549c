/*
 * Starts the screen for one theme entry in the caller's task, carrying the type as an int extra
 * and the entry id, title and "from" as string extras.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One entry of a theme (type: Michelin 1, zc 2, coffee 3); only opened in this app.
 */
public class ThemeDetailActivity extends Activity {

	public static void open(Context context, int type, String id, String title, String from) {
		Intent intent = new Intent(context, ThemeDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}
}
