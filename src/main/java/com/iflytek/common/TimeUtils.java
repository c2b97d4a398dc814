package com.iflytek.common;

/**
 * Time helpers for request signing.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * The current time in milliseconds, as a string of digits.
	 */
	public static String getTimestamp() {
		// Wall-clock milliseconds since the epoch; the value moves if the device clock is changed.
		return String.valueOf(System.currentTimeMillis());
	}
}
