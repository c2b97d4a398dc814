package com.iflytek.vad;

import android.os.SystemClock;

import com.iflytek.util.log.Logging;

/**
 * Logs the bounds of each recording session that the VAD sees: its sample rate and length.
 */
public final class VadFileLog {
	/**
	 * -1 means no session is open, and close() logs only after an open().
	 */
	private static long startTime = -1;

	private VadFileLog() {
	}

	public static synchronized void open(int sampleRate) {
		// A second open() restarts the count. Uptime is used so that a wall-clock change does not
		// skew the logged length.
		startTime = SystemClock.uptimeMillis();
		Logging.d("VadFileLog", "open rate=" + sampleRate);
	}

	/** Does nothing when no session is open. */
	public static synchronized void close() {
		if (startTime >= 0) {
			Logging.d("VadFileLog", "close after " + (SystemClock.uptimeMillis() - startTime) + " ms");
			startTime = -1;
		}
	}
}
