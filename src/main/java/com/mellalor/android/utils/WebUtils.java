/*
 * Builds the user agent string for web views from fixed text plus the app and system versions held
 * in Common.
 */
package com.mellalor.android.utils;

import android.text.TextUtils;

import com.mellalor.android.common.Common;

/**
 * 获取UserAgent.
 */
public class WebUtils {

    /**
     * Gets ua.
     *
     * @return the ua
     */
    public static String getUA() {
        String ua = "";
        ua += "ywappcode/com.yuwei.android ywappver/";

        // Each version is appended only when non-empty, so an unset one leaves ywappver/ with
        // nothing after it.
        if (!TextUtils.isEmpty(Common._AppVerName)) {
            ua += Common._AppVerName;
        }

        ua += " ywsdk/201507024 Mozilla/5.0 (Android ";

        if (!TextUtils.isEmpty(Common._SysVer)) {
            ua += Common._SysVer;
        }

        ua += "; CPU Android) AppleWebKit/536.26 (KHTML, like Gecko) Mobile/10B141";

        return ua;
    }

}
