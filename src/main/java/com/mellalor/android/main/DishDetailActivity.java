/*
 * Starts the dish detail screen with the dish id in the "id" string extra, either in the caller's
 * task or, through open2NewTask, in a new task.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A dish; only opened in this app.
 */
public class DishDetailActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, DishDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String id) {
		Intent intent = new Intent(context, DishDetailActivity.class);
		intent.putExtra("id", id);
		// This flag is needed when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
