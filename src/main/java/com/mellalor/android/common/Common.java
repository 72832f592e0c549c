/*
 * Static fields that MainApplication.onCreate sets once and that the rest of the app reads. The
 * login state and uid change only through their setters.
 */
package com.mellalor.android.common;

import com.mellalor.android.personal.account.AccountModelItem;

/**
 * The app's shared state: the server address, the screen, cache paths, versions and the login.
 */
public class Common {

	/** The API server. The only server address of the app: tests and the start point it at the stand-in. */
	public static String SERVER_URL = "http://127.0.0.1:8380";

	public static int _ScreenWidth;
	public static int _ScreenHeight;
	/**
	 * Starts at 1 so pixel sizes pass through unscaled until the application has read the real
	 * density.
	 */
	public static float _Density = 1f;

	public static String PATH_CACHE;
	public static String PATH_IMAGE_CACHE;
	public static String PATH_HOME_CITY;

	public static String _AppVerName;
	public static String _SysVer;

	/**
	 * Set to true by LbsController once a city has been located.
	 */
	public static boolean isLocate;

	public static AccountModelItem _AccountInfo;
	private static boolean loginState;
	private static String uid;

	public static final BasicParams _BasicParams = new BasicParams();

	public static class BasicParams {
		/** {$1} is the latitude and {$2} the longitude. */
		public String getGeocoding_url() {
			// Built from SERVER_URL on each call, so changing SERVER_URL at run time also moves
			// geocoding; LbsController fills in the placeholders.
			return SERVER_URL + "/geocoding?lat={$1}&lng={$2}";
		}
	}

	public static boolean getLoginState() {
		return loginState;
	}

	public static void setLoginState(boolean state) {
		loginState = state;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String id) {
		uid = id;
	}
}
