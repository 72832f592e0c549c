/*
 * Wraps one private preferences file named config behind static getters and setters.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its own SharedPreferences. init is called by the application.
 */
public class ConfigUtility {

	/**
	 * Null until init runs; a get or put before that throws NullPointerException.
	 */
	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		sPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return sPreferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns.
		sPreferences.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sPreferences.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sPreferences.edit().putBoolean(key, value).commit();
	}
}
