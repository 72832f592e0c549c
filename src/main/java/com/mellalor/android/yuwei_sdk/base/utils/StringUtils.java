/*
 * Both checks reject null and trim first, so surrounding spaces never fail a match.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import java.util.regex.Pattern;

/**
 * Checks account names typed by the user.
 */
public class StringUtils {

	/**
	 * At least one dot-separated part must follow the domain name, so a domain with no dot fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Chinese mobile numbers: 11 digits starting with 13-19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}
}
