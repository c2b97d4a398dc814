package com.iflytek.business.speech.msc.impl;

import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The online recognition engine. A session gathers the recorded audio; stopping it POSTs to the
 * config's server URL, on a worker thread, a body of the init parameters and the session
 * parameters (a line each) followed by the raw L16 PCM. The answer body is the final result;
 * errors are 800004 (timeout), 800008 (network) and 800014 (server status).
 */
public class HttpMscEngine {
	private static final String TAG = "SPEECH_HttpMscEngine";

	private final MscConfig mConfig;
	private final IMscListener mListener;
	private final String mInitParam;
	private final int mTimeout;
	private String mSessionParam;
	private ByteArrayOutputStream mAudio;
	/** Counts sessions, so the answer of a dropped session is not delivered. */
	private int mSession = 0;

	public HttpMscEngine(MscConfig config, IMscListener listener, String appId, int timeout) {
		mConfig = config;
		mListener = listener;
		mTimeout = timeout;
		// NUL characters are removed once here; the result heads every request body.
		mInitParam = config.getInitParam(appId, timeout).replace("\0", "");
	}

	/**
	 * Opens a session for the scene; the grammar is the scene's unless one was given.
	 */
	public synchronized void beginRecognize(String scene, String grammar, int sampleRate) {
		// A new session also drops any answer still due for the session before it.
		mSession++;
		mSessionParam = mConfig.getSessionParam(scene, sampleRate);
		mAudio = new ByteArrayOutputStream();
		Logging.d(TAG, "beginRecognize grammar=" + grammar + " " + mSessionParam);
		// Runs on the caller's thread, while this object's lock is held.
		mListener.onSessionBegin();
	}

	/** Takes recorded audio; ignored outside a session. */
	public synchronized void appendAudio(byte data[], int length) {
		if (mAudio != null) {
			mAudio.write(data, 0, length);
		}
	}

	/** Sends the session's audio; ignored outside a session. */
	public synchronized void stopRecognize() {
		if (mAudio == null) {
			return;
		}
		// Head, audio and session are taken under the lock; post then runs unlocked on its own
		// thread.
		final byte head[] = (mInitParam + "\n" + mSessionParam + "\n").getBytes(StandardCharsets.UTF_8);
		final byte audio[] = mAudio.toByteArray();
		final int session = mSession;
		// From here on, appends are ignored and a second stop sends nothing until the next begin.
		mAudio = null;
		new Thread(TAG) {
			@Override
			public void run() {
				post(head, audio, session);
			}
		}.start();
	}

	/** Drops the session: its audio and any answer still to come. */
	public synchronized void abortRecognize() {
		mSession++;
		mAudio = null;
	}

	private synchronized boolean isCurrent(int session) {
		return session == mSession;
	}

	private void post(byte head[], byte audio[], int session) {
		byte answer[] = null;
		int error = 0;
		HttpURLConnection conn = null;
		// SocketTimeoutException is an IOException, so it is caught first to report 800004.
		try {
			conn = (HttpURLConnection) new URL(mConfig.getServerUrl()).openConnection();
			conn.setConnectTimeout(mTimeout);
			// Both are in ms: the connect, and each read of the answer, may take up to mTimeout.
			conn.setReadTimeout(mTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body length is known, so it streams with a Content-Length instead of being
			// buffered again.
			conn.setFixedLengthStreamingMode(head.length + audio.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(head);
			out.write(audio);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Logging.e(TAG, "server status " + status);
				error = 800014;
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte buffer[] = new byte[4096];
				// read returns -1 at the end of the body.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
				answer = body.toByteArray();
			}
		} catch (SocketTimeoutException e) {
			Logging.e(TAG, "timeout " + e);
			error = 800004;
		} catch (IOException e) {
			Logging.e(TAG, "network " + e);
			error = 800008;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// An answer for a session aborted or replaced in the meantime is dropped, whether error or
		// result.
		if (!isCurrent(session)) {
			return;
		}
		if (error != 0) {
			mListener.onError(error);
		} else {
			// Counts only body bytes: for example, a 100-byte head with 32000 bytes of audio is
			// 32100 up.
			mListener.setLastTrafficFlow(head.length + audio.length, answer.length);
			mListener.onResult(answer, true);
		}
	}
}
