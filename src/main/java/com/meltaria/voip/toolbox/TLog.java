/*
 * Thin static wrappers that pass the tag and message to the matching Log level.
 */
package com.meltaria.voip.toolbox;

import android.util.Log;

/**
 * Logger of the older screens: hands each line on to android.util.Log.
 */
public class TLog {

	public static void v(String tag, String msg) {
		// String.valueOf makes a null message log as the text null.
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
