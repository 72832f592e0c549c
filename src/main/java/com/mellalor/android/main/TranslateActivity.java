/*
 * Starts the menu translation screen in the caller's task with the given id in the "id" string
 * extra.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The menu translation page; only opened in this app.
 */
public class TranslateActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, TranslateActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
