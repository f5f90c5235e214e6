/*
 * Thin static wrappers over android.util.Log for debug, info and error output. One error overload
 * also passes an exception, whose stack trace Log prints.
 */
package com.galrovel.android.sdk.zplayad.common;

import android.util.Log;

/**
 * 日志输出
 */
public class GalrovelLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
