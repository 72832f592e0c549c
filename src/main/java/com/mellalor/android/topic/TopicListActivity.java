/*
 * Starts the topic-list screen with the topic's "id" extra, and in the longer forms also "title"
 * and "topicId". The open2NewTask forms build the same Intent plus FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when the Context is not an Activity, such as an application or service context.
 */
package com.mellalor.android.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A topic's notes; only opened in this app.
 */
public class TopicListActivity extends Activity {

	public static void open(Context context, String id) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public static void open(Context context, String id, String title, String topicId) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("topicId", topicId);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String id) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void open2NewTask(Context context, String id, String title, String topicId) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("topicId", topicId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
