/*
 * Starts the must-eat dish screen in the caller's task, with the dish id in the "id" string extra.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A must-eat dish; only opened in this app.
 */
public class MustDishActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, MustDishActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
