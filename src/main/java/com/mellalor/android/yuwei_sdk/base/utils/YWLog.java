/*
 * Passes each message straight to Android's debug-level log.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class YWLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
