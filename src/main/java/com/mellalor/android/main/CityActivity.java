/*
 * Three starters for the city screen. All of them pass the city's "id", one also passes "from",
 * and open2NewTask adds FLAG_ACTIVITY_NEW_TASK so a context that is not an Activity can start the
 * screen.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A city page; only opened in this app.
 */
public class CityActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void open(Context context, String id, String from) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String id) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
