package com.iflytek.business.vad;

/**
 * What VadCheck.checkVAD found in one buffer.
 */
public class VadData {
	/** The VadCheck.STATUS_* value of the buffer. */
	public int status;
	/** Loudness of the buffer, 0 (quiet) to 5. */
	public int volumeLevel;
}
