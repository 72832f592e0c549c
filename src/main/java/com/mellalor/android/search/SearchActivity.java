/*
 * Starts the search screen with an Intent that carries no extras.
 */
package com.mellalor.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The search page; only opened in this app.
 */
public class SearchActivity extends Activity {

	public static void open(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}
}
