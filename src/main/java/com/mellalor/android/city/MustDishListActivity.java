/*
 * open starts the dishes screen with "cityId" and "isLocal" extras; the key here is cityId, not id
 * as on the city pages.
 */
package com.mellalor.android.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A city's must-eat dishes; only opened in this app.
 */
public class MustDishListActivity extends Activity {

	public static void open(Context context, String cityId, boolean isLocal) {
		Intent intent = new Intent(context, MustDishListActivity.class);
		intent.putExtra("cityId", cityId);
		intent.putExtra("isLocal", isLocal);
		context.startActivity(intent);
	}
}
