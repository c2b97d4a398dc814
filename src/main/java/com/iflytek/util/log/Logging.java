/*
 * Forwards each call unchanged to the android.util.Log method of the same level, with the caller's
 * tag and message.
 */
package com.iflytek.util.log;

import android.util.Log;

/**
 * Static logging entry points over android.util.Log.
 */
public final class Logging {

	private Logging() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
