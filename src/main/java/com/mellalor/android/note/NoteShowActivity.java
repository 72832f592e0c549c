/*
 * Starts the note screen for a note id sent as the "id" extra, and open2NewTask builds the same
 * Intent but adds FLAG_ACTIVITY_NEW_TASK so the screen starts in a new task.
 */
package com.mellalor.android.note;

import android.app.Activity;
import android.content.Intent;

/**
 * A note; only opened in this app.
 */
public class NoteShowActivity extends Activity {

	public static void open(Activity context, String id) {
		Intent intent = new Intent(context, NoteShowActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void open2NewTask(Activity context, String id) {
		Intent intent = new Intent(context, NoteShowActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
