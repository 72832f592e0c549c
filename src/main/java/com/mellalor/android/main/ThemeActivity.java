/*
 * Starts the theme list screen with the theme type in the int extra "type", and optionally a
 * "from" string.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A theme's list (type: Michelin 1, zc 2, coffee 3); only opened in this app.
 */
public class ThemeActivity extends Activity {

	public static void open(Context context, int type) {
		Intent intent = new Intent(context, ThemeActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * This is the two-argument open plus the "from" string; when the shorter form is used, the
	 * extra is simply absent.
	 */
	public static void open(Context context, int type, String from) {
		Intent intent = new Intent(context, ThemeActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}
}
