/*
 * Three starters for the chat screen, each passing the partner's uid and name as the "uid" and
 * "name" extras.
 */
package com.mellalor.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A private chat with the user uid (name shown as its title); only opened in this app.
 */
public class ChatActivity extends Activity {

	public static void open(Context context, String uid, String name) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * Same as open, plus the boolean extra "fk".
	 */
	public static void open(Context context, String uid, String name, boolean fk) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		intent.putExtra("fk", fk);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as the application,
	 * start this screen.
	 */
	public static void open2NewTask(Context context, String uid, String name) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
