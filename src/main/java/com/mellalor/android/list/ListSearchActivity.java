/*
 * open starts the search screen with no extras.
 */
package com.mellalor.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Search in the lists; only opened in this app.
 */
public class ListSearchActivity extends Activity {

	public static void open(Context context) {
		Intent intent = new Intent(context, ListSearchActivity.class);
		context.startActivity(intent);
	}
}
