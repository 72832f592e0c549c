/*
 * open starts the list screen with "id", "name" and the boolean "flag" as extras.
 */
package com.mellalor.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One list (inventory); only opened in this app.
 */
public class ListFinishActivity extends Activity {

	public static void open(Context context, String id, String name, boolean flag) {
		Intent intent = new Intent(context, ListFinishActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}
}
