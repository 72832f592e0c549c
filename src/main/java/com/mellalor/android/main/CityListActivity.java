/*
 * Starts the list screen with "type" and "id" extras. One overload also passes "from", and
 * open2NewTask adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a context that is not
 * an Activity, such as the application.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A list of cities (or a titled list) of one type; only opened in this app.
 */
public class CityListActivity extends Activity {

	public static void open(Context context, String type, String id, String from) {
		Intent intent = new Intent(context, CityListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	public static void open(Context context, String type, String id) {
		Intent intent = new Intent(context, CityListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String type, String id) {
		Intent intent = new Intent(context, CityListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
