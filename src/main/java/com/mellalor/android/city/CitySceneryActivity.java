/*
 * open starts the sights screen with the city's "id" and the "isLocal" flag as extras.
 */
package com.mellalor.android.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A city's sights; only opened in this app.
 */
public class CitySceneryActivity extends Activity {

	public static void open(Context context, String id, boolean isLocal) {
		Intent intent = new Intent(context, CitySceneryActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isLocal", isLocal);
		context.startActivity(intent);
	}
}
