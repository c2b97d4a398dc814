package com.iflytek.recognizer;

import android.media.AudioRecord;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone: each AudioRecord hears the given 16-bit mono PCM from its start, then
 * silence, bytesPerMs bytes a ms of the looper clock (16 at 8 kHz, 32 at 16 kHz) (a read waits until the clock has
 * reached it, unless the record was stopped).
 */
final class MicFeed implements ShadowAudioRecord.AudioRecordSourceProvider {
	private final byte[] pcm;
	private final int bytesPerMs;
	private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
	/** Bytes handed out, and whether the last record has heard all of the PCM. */
	volatile long served;
	volatile boolean ranOut;

	private MicFeed(byte[] pcm, int bytesPerMs) {
		this.pcm = pcm;
		this.bytesPerMs = bytesPerMs;
	}

	static MicFeed install(byte[] pcm, int bytesPerMs) {
		MicFeed feed = new MicFeed(pcm, bytesPerMs);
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
				// The wait lasts until the looper clock covers the end of this read. At 32 bytes a
				// ms, a 640-byte read at pos 0 returns after 20 ms. Once the record stops
				// recording, it returns at once.
				while (r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
						&& (SystemClock.uptimeMillis() - start) * bytesPerMs < pos + size) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						// An interrupt gives 0 bytes and leaves pos where it was.
						return 0;
					}
				}
				// Past the end of the PCM, n is 0 and the whole read is zero-filled. pos still
				// grows by size, so the clock check keeps matching the bytes handed out.
				int n = Math.max(0, Math.min(size, pcm.length - pos));
				System.arraycopy(pcm, Math.min(pos, pcm.length), data, offset, n);
				Arrays.fill(data, offset + n, offset + size, (byte) 0);
				pos += size;
				served += size;
				// Every record writes ranOut, so it reflects whichever record read last.
				ranOut = pos >= pcm.length;
				return size;
			}
		});
	}
}
