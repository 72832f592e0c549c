/*
 * Starts the settings screen in the caller's task; it passes no extras, so the screen gets nothing
 * from its Intent.
 */
package com.mellalor.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The settings page; only opened in this app.
 */
public class MoreAcitivity extends Activity {

	public static void open(Context context) {
		Intent intent = new Intent(context, MoreAcitivity.class);
		context.startActivity(intent);
	}
}
