/*
 * Runs once per process before any screen. It records the display size and density, the cache,
 * city and album directories, and the app and system versions in Common's static fields, then
 * restores a saved login. The instance is kept in sInstance so code without a Context, such as
 * DbManager, can reach it; getInstance() returns null before onCreate. A saved login counts only
 * when isLogin is true and userinfo is non-empty JSON, and a parse failure leaves the user logged
 * out.
 */
package com.mellalor.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellalor.android.common.Common;
import com.mellalor.android.personal.account.AccountModelItem;
import com.mellalor.android.yuwei_sdk.base.utils.ConfigUtility;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the shared state (screen, cache paths, versions, settings) and restores a saved login.
 */
public class MainApplication extends Application {

	private static MainApplication sInstance;

	public static MainApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Common._ScreenWidth = dm.widthPixels;
		Common._ScreenHeight = dm.heightPixels;
		Common._Density = dm.density;
		Common.PATH_CACHE = getCacheDir() + "/";
		Common.PATH_IMAGE_CACHE = getCacheDir() + "/image/";
		Common.PATH_HOME_CITY = getFilesDir() + "/home/";
		ImageUtils.ALBUM_PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
		try {
			Common._AppVerName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Common._SysVer = Build.VERSION.RELEASE;
		ConfigUtility.init(this);

		SharedPreferences pre = getSharedPreferences("YuweiPre", MODE_PRIVATE);
		String userinfo = pre.getString("userinfo", null);
		if (pre.getBoolean("isLogin", false) && !TextUtils.isEmpty(userinfo)) {
			try {
				AccountModelItem item = new AccountModelItem(new JSONObject(userinfo));
				Common._AccountInfo = item;
				// The uid and the login flag are set only after the account has parsed, so a bad
				// userinfo never leaves a half-restored login.
				Common.setUid(item.getUid());
				Common.setLoginState(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes synchronously with commit(), into the same YuweiPre file the login is read from.
	 */
	public void saveTokenSecret(String token, String tokenSecret) {
		getSharedPreferences("YuweiPre", MODE_PRIVATE).edit().putString("token", token)
				.putString("tokenSecret", tokenSecret).commit();
	}
}
