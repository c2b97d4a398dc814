package com.iflytek.common;

import android.util.Log;

/**
 * Logs plain messages under one tag.
 */
public final class Logger {

	private Logger() {
	}

	public static void log(String msg) {
		// Info level, under the fixed tag "Logger".
		Log.i("Logger", msg);
	}
}
