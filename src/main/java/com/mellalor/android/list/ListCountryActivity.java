/*
 * open starts the country screen with the country's id as the "id" extra.
 */
package com.mellalor.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A country's lists; only opened in this app.
 */
public class ListCountryActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, ListCountryActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
