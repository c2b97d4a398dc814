package com.iflytek.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.util.log.Logging;

/**
 * Records 16 kHz 16-bit mono PCM from the microphone on its own thread and hands each buffer
 * (100 ms) to the listener, from that thread.
 */
public class PcmRecorder implements Runnable {
	private static final String TAG = "PcmRecorder";
	private static final int SAMPLE_RATE = 16000;
	/**
	 * 100 ms of 16-bit mono at 16 kHz is 1600 samples × 2 bytes = 3200 bytes per read.
	 */
	private static final int READ_SIZE = SAMPLE_RATE / 10 * 2;

	private AudioRecord mAudioRecord;
	private RecordListener mListener;
	private Thread mThread;
	/**
	 * Volatile because release() clears it on the caller's thread while run() polls it on the
	 * record thread.
	 */
	private volatile boolean mRecording = false;

	/**
	 * Throws when the microphone cannot be opened.
	 */
	public PcmRecorder() throws Exception {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize gives a negative error code when the device does not support these
		// parameters.
		if (minSize <= 0) {
			throw new Exception("bad record parameters " + minSize);
		}
		// The device buffer holds at least two reads (6400 bytes), or the platform minimum when
		// that is larger.
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minSize, READ_SIZE * 2));
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// Frees the native record before throwing, since the caller never gets the object to
			// release.
			mAudioRecord.release();
			throw new Exception("AudioRecord not initialized");
		}
	}

	public void setRecordListener(RecordListener listener) {
		mListener = listener;
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Leaves isRecording() false when the microphone does not start.
	 */
	public void startRecording() {
		try {
			mAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			Logging.e(TAG, "startRecording " + e);
			return;
		}
		// startRecording() can return without throwing and still leave the record stopped; no
		// thread is started then.
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			return;
		}
		mRecording = true;
		mThread = new Thread(this, TAG);
		mThread.start();
	}

	/**
	 * Stops the microphone; no buffer reaches the listener after this returns.
	 */
	public void release() {
		// Cleared before stop() so that the loop exits after the read that stop() ends, instead of
		// reading again.
		mRecording = false;
		mAudioRecord.stop();
		if (mThread != null) {
			try {
				// The join makes release() keep its promise that no callback comes after it
				// returns, and keeps the record from being freed under a read.
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mThread = null;
		}
		mAudioRecord.release();
	}

	@Override
	public void run() {
		byte buffer[] = new byte[READ_SIZE];
		while (mRecording) {
			int size = mAudioRecord.read(buffer, 0, buffer.length);
			if (size < 0) {
				Logging.e(TAG, "read error " + size);
				mRecording = false;
				if (mListener != null) {
					mListener.onRecordError(size);
				}
			} else if (size > 0 && mRecording && mListener != null) {
				// A read that returns after release() has begun is dropped here, because
				// mRecording is checked again.
				mListener.onRecordData(buffer, size);
			}
		}
	}

	public interface RecordListener {
		/** A buffer of recorded PCM; it is reused for the next read. */
		public void onRecordData(byte data[], int length);

		/** The microphone failed; recording has ended. */
		public void onRecordError(int error);
	}
}
