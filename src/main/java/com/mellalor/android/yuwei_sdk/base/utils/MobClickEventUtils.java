/*
 * Writes the event id, and the parameters if any, as one debug line under the tag MobClick.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Analytics stand-in: an event is only written to the log.
 */
public class MobClickEventUtils {

	public static void addEvent(Context context, String eventId, HashMap<String, String> params) {
		YWLog.d("MobClick", eventId + (params == null ? "" : " " + params));
	}
}
