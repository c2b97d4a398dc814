package com.iflytek.business.vad;

import com.iflytek.util.log.Logging;

/**
 * Energy voice activity detection over 16-bit little-endian mono PCM. Times are counted from
 * the samples given, at 16 kHz, in 10 ms frames. A frame is voiced when its RMS reaches
 * THRESHOLD; MIN_VOICED voiced frames in a row make a begin point. Each event (5, 7, 8, 9) is
 * reported once, in the buffer where it happens; other buffers carry the state (0, 6, 10).
 */
public final class VadCheck {
	/** No speech yet. */
	public static final int STATUS_WAIT = 0;
	/** Speech begins (begin point). */
	public static final int STATUS_BEGIN = 5;
	/** In speech. */
	public static final int STATUS_SPEECH = 6;
	/** Speech begins again after a pause shorter than the end-point time. */
	public static final int STATUS_RESUME = 7;
	/** End point: speech followed by the end-point time of silence. */
	public static final int STATUS_END = 8;
	/** End point: no speech within the begin-point time. */
	public static final int STATUS_NO_SPEECH = 9;
	/** After an end point, until reset. */
	public static final int STATUS_DONE = 10;

	private static final int SAMPLES_PER_MS = 16;
	/**
	 * 160 samples at 16 per ms make one 10 ms frame.
	 */
	private static final int FRAME = 160;
	private static final int THRESHOLD = 400;
	/**
	 * 5 frames: 50 ms of voice in a row.
	 */
	private static final int MIN_VOICED = 5;
	/**
	 * 4800 samples: 300 ms of silence counts as a pause, and voice after it reports STATUS_RESUME.
	 */
	private static final int PAUSE = 300 * SAMPLES_PER_MS;

	/**
	 * Defaults: 10000 ms is 160000 samples, and 3000 ms is 300 silent frames. All state is static,
	 * so every caller shares one detector.
	 */
	private static int beginPointMs = 10000;
	private static int endPointMs = 3000;
	private static int state;
	private static long samples;
	private static int silence;
	private static int voicedRun;
	private static boolean paused;
	private static int frameFill;
	private static long frameEnergy;

	private VadCheck() {
	}

	/** Sets the default times and starts a new detection. */
	public static synchronized boolean initialize() {
		beginPointMs = 10000;
		endPointMs = 3000;
		reset();
		return true;
	}

	public static synchronized void uninitialize() {
		reset();
	}

	/** Starts a new detection with the current times. */
	public static synchronized void reset() {
		state = STATUS_WAIT;
		samples = 0;
		silence = 0;
		voicedRun = 0;
		paused = false;
		frameFill = 0;
		frameEnergy = 0;
	}

	/** Longest wait for speech, in ms. */
	public static synchronized void setBeginPointParam(int ms) {
		beginPointMs = ms;
	}

	/** Silence after speech that makes an end point, in ms. */
	public static synchronized void setEndPointParam(int ms) {
		endPointMs = ms;
	}

	public static synchronized void checkVAD(byte[] pcm, int len, VadData out) {
		int event = -1;
		long sum = 0;
		int n = len / 2;
		for (int i = 0; i < n; i++) {
			// The low byte is masked and the high byte sign-extended; the short cast gives -32768
			// to 32767.
			int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			// s * s is at most 2^30, so an int holds it; the sums are long.
			sum += s * s;
			frameEnergy += s * s;
			// A frame may span buffers, because frameFill and frameEnergy carry over between
			// calls.
			if (++frameFill == FRAME) {
				int e = frame(Math.sqrt(frameEnergy / (double) FRAME) >= THRESHOLD);
				// an end point outweighs a begin in the same buffer
				if (e >= 0 && event != STATUS_END && event != STATUS_NO_SPEECH) {
					event = e;
				}
				frameFill = 0;
				frameEnergy = 0;
			}
		}
		// Without an event, the buffer carries the state: WAIT, SPEECH or DONE.
		out.status = event >= 0 ? event : state;
		// An empty buffer gives level 0.
		out.volumeLevel = level(n == 0 ? 0 : Math.sqrt(sum / (double) n));
		if (event >= 0) {
			Logging.d("VadCheck", "status " + event + " at " + samples / SAMPLES_PER_MS + " ms");
		}
	}

	/** Steps one frame; returns the event it makes, or -1. */
	private static int frame(boolean voiced) {
		samples += FRAME;
		voicedRun = voiced ? voicedRun + 1 : 0;
		if (state == STATUS_WAIT) {
			// Checked before the begin-point time, so a begin on the last frame still counts.
			if (voicedRun >= MIN_VOICED) {
				state = STATUS_SPEECH;
				silence = 0;
				return STATUS_BEGIN;
			}
			// Measured in samples fed since reset, not in wall time.
			if (samples >= (long) beginPointMs * SAMPLES_PER_MS) {
				state = STATUS_DONE;
				return STATUS_NO_SPEECH;
			}
		} else if (state == STATUS_SPEECH) {
			if (voiced) {
				silence = 0;
				// A voiced frame clears silence at once; a resume is reported only once MIN_VOICED
				// voiced frames follow a pause.
				if (paused && voicedRun >= MIN_VOICED) {
					paused = false;
					return STATUS_RESUME;
				}
			} else {
				silence += FRAME;
				paused |= silence >= PAUSE;
				if (silence >= endPointMs * SAMPLES_PER_MS) {
					state = STATUS_DONE;
					return STATUS_END;
				}
			}
		}
		return -1;
	}

	/** 0 below THRESHOLD, then one step per 6 dB, up to 5. */
	private static int level(double rms) {
		if (rms < THRESHOLD) {
			return 0;
		}
		// For example, RMS 800 is 6.02 dB over THRESHOLD and gives level 2; 6400 and above give 5.
		return Math.min(5, 1 + (int) (20 * Math.log10(rms / THRESHOLD) / 6));
	}
}
