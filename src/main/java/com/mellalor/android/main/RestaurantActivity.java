/*
 * Starts the restaurant screen with the restaurant id; open also passes the "from" and "extra"
 * strings, while open2NewTask sends only the id and starts in a new task.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A restaurant; only opened in this app.
 */
public class RestaurantActivity extends Activity {

	public static void open(Context context, String id, String from, String extra) {
		Intent intent = new Intent(context, RestaurantActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		intent.putExtra("extra", extra);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String id) {
		Intent intent = new Intent(context, RestaurantActivity.class);
		intent.putExtra("id", id);
		// This lets callers that are not an Activity, such as the application context, start the
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
