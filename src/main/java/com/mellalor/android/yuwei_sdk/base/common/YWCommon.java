/*
 * Holds a single compile-time flag that is off; callers inline it as a constant.
 */
package com.mellalor.android.yuwei_sdk.base.common;

/**
 * Build switches.
 */
public class YWCommon {

	public static final boolean DEBUG = false;
}
