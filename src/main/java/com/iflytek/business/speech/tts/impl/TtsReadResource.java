package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The synthesis engine's resource file, shipped in the assets; the engine reads it piece by piece
 * by offset. The file is loaded on the first read and again on the first read after close().
 */
public class TtsReadResource {

	private static final String TAG = "TtsReadResource";

	/** 合成资源文件（assets 中） */
	private static final String RES_FILE = "aisound/voice.txt";

	private final Context mContext;

	private byte[] mData = null;

	public TtsReadResource(Context context) {
		mContext = context;
	}

	/**
	 * @return up to length bytes from offset, fewer at the end of the file; null past its end or
	 *         when the file cannot be read
	 */
	public synchronized byte[] readRes(int offset, int length) {
		// A failed load is not kept, so the next read tries again. close() frees the data until
		// then.
		if (mData == null) {
			mData = load();
		}
		if (mData == null || offset >= mData.length) {
			return null;
		}
		// Offset must not be negative. For a 1000-byte file, readRes(900, 200) gives 100 bytes and
		// readRes(1000, 1) gives null.
		return Arrays.copyOfRange(mData, offset, Math.min(mData.length, offset + length));
	}

	public synchronized void close() {
		mData = null;
	}

	private byte[] load() {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(RES_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read returns -1 at the end of the asset.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Logging.e(TAG, "read " + RES_FILE + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
