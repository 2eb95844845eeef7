/*
 * Static log filter over android.util.Log. Each public method picks a priority and passes the
 * message to write, which drops it below the shared logLevel and otherwise prints it, with a stack
 * trace when one is given.
 */
package com.meltaria.voip.utils;

import android.util.Log;

/**
 * The program's logger: every call hands on to android.util.Log when its priority reaches the
 * level set by setLogLevel (an android.util.Log priority; 1 lets everything through).
 */
public final class AppLog {

	/**
	 * Shared by all callers and threads. With the default DEBUG, the VERBOSE methods print nothing
	 * until setLogLevel(Log.VERBOSE) or lower is called.
	 */
	private static int logLevel = Log.DEBUG;

	private AppLog() {
	}

	public static void setLogLevel(final int level) {
		logLevel = level;
	}

	private static void write(final int priority, final String tag, final String msg, final Throwable tr) {
		// Priorities rise from VERBOSE (2) to ERROR (6). For example, with the level at WARN (5),
		// a d call (3) returns here.
		if (priority < logLevel) {
			return;
		}
		// String.valueOf prints a null msg as "null". When a throwable is given, its trace follows
		// the message on a new line.
		Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
	}

	/**
	 * trace, v and verbose are the same VERBOSE call under three names; the DEBUG, INFO, WARN and
	 * ERROR groups below follow the same pattern.
	 */
	public static void trace(final String tag, final String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void v(final String tag, final String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void verbose(final String tag, final String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void d(final String tag, final String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void debug(final String tag, final String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void logDebug(final String tag, final String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void log(final String tag, final String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void info(final String tag, final String msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void logInfo(final String tag, final String msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void warn(final String tag, final String msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void warn(final String tag, final String msg, final Throwable tr) {
		write(Log.WARN, tag, msg, tr);
	}

	public static void warning(final String tag, final String msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void logWarning(final String tag, final String msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void e(final String tag, final String msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void error(final String tag, final String msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void error(final String tag, final String msg, final Throwable tr) {
		write(Log.ERROR, tag, msg, tr);
	}
}
