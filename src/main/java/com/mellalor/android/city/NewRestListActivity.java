/*
 * open starts the restaurant list with the city id, the label id and the flags isBottom, isType1
 * and isLocal, each as an extra of the same name.
 */
package com.mellalor.android.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A city's restaurant list for a label; only opened in this app.
 */
public class NewRestListActivity extends Activity {

	public static void open(Context context, String id, String labelid, boolean isBottom, boolean isType1, boolean isLocal) {
		Intent intent = new Intent(context, NewRestListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("labelid", labelid);
		intent.putExtra("isBottom", isBottom);
		intent.putExtra("isType1", isType1);
		intent.putExtra("isLocal", isLocal);
		context.startActivity(intent);
	}
}
