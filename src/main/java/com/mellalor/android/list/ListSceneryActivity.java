/*
 * open starts the city's lists screen with the city's id as the "id" extra.
 */
package com.mellalor.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A city's lists; only opened in this app.
 */
public class ListSceneryActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, ListSceneryActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
