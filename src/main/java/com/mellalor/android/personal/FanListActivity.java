/*
 * Starts the fan-list screen with the list type and the user id as the "type" and "uid" extras.
 */
package com.mellalor.android.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A user's fans or follows; only opened in this app.
 */
public class FanListActivity extends Activity {

	/** type 0 = fans, 1 = follows of the user uid. */
	public static void open(Context context, int type, String uid) {
		Intent intent = new Intent(context, FanListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
}
