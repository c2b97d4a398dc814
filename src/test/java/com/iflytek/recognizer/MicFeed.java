package com.iflytek.recognizer;

import android.media.AudioRecord;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone for AmrRecorder: each AudioRecord hears the given 8 kHz 16-bit mono PCM from
 * its start, then silence, 16 bytes a ms of the looper clock (a read waits until the clock has
 * reached it, unless the record was stopped).
 */
final class MicFeed implements ShadowAudioRecord.AudioRecordSourceProvider {
	private final byte[] pcm;
	private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
	/** Bytes handed out, and whether the last record has heard all of the PCM. */
	volatile long served;
	volatile boolean ranOut;

	private MicFeed(byte[] pcm) {
		this.pcm = pcm;
	}

	static MicFeed install(byte[] pcm) {
		MicFeed feed = new MicFeed(pcm);
		ShadowAudioRecord.setSourceProvider(feed);
		return feed;
	}

	@Override
	public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
		return sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			final long start = SystemClock.uptimeMillis();
			int pos;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				while (r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
						&& (SystemClock.uptimeMillis() - start) * 16 < pos + size) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return 0;
					}
				}
				int n = Math.max(0, Math.min(size, pcm.length - pos));
				System.arraycopy(pcm, Math.min(pos, pcm.length), data, offset, n);
				Arrays.fill(data, offset + n, offset + size, (byte) 0);
				pos += size;
				served += size;
				ranOut = pos >= pcm.length;
				return size;
			}
		});
	}
}
