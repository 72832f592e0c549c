/*
 * Rounds dp times the stored density to whole pixels: 3 dp at density 1.5 gives 5 px.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import com.mellalor.android.common.Common;

/**
 * Converts dp to pixels with the screen density that the application stored.
 */
public class DPIUtil {

	public static int dip2px(float dip) {
		return (int) (dip * Common._Density + 0.5f);
	}
}
