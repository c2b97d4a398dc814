package com.iflytek.business.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.iflytek.business.speech.interfaces.IRecognitionListener;
import com.iflytek.business.speech.interfaces.RecognizerResult;
import com.iflytek.business.speech.msc.impl.HttpMscEngine;
import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.recognizer.VoiceRecognizer;
import com.iflytek.recorder.PcmRecorder;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;

/**
 * The online recognizer, one per process. Start (1), stop (2) and abort (3) requests run in turn
 * on RecognizeThread; recorded buffers go to the MSC engine and to VadCheck; every listener call
 * runs on the thread that created the recognizer, through mCallbackHandler.
 */
public class SpeechRecognizer implements PcmRecorder.RecordListener {
	private static final String TAG = "SPEECH_SpeechRecognizer";

	/**
	 * Set once by createInstance and kept for the life of the process.
	 */
	static SpeechRecognizer mInstance = null;

	private Context mContext;
	private RecognizeThread mRecognizeThread;
	private IRecognitionListener mListener;
	/**
	 * Reused for every buffer; only onRecordData writes it.
	 */
	private VadData mVadData = new VadData();
	/** Bytes recorded in this session, and whether the record timeout has been reached. */
	private int mRecordedBytes = 0;
	private boolean mTimeoutReached = false;

	RecognizerCallbackHandler mCallbackHandler;
	/** One-shot listener for custom data uploads and searches. */
	IRecognitionListener mOtherListener = null;
	/**
	 * Callbacks read this without the lock; every change goes through setStatus.
	 */
	volatile RecognizerState mStatus = RecognizerState.Idle;
	PcmRecorder mPcmRecorder = null;
	/**
	 * 16 selects the MSC engine; any other value selects the offline one.
	 */
	int mCurrentEngineType = 0;
	int mCurrentRecordTimeout = 0;
	int mCurrentAitalkError = 0;
	int mCurrentMscError = 0;
	ResultsAnalyser mResultsAnalyser = null;
	HttpMscEngine mMsc = null;

	private SpeechRecognizer(Context context) {
		mContext = context;
		mCallbackHandler = new RecognizerCallbackHandler(this);
		// A failed VAD start is only logged; the recognizer is still built.
		if (!VadCheck.initialize()) {
			Logging.e(TAG, "SpeechRecognizer create but not initialize mVad.");
		}
		mRecognizeThread = new RecognizeThread(this);
		mRecognizeThread.start();
	}

	/**
	 * Listener calls run on the thread of the first call, which needs a looper.
	 */
	public static SpeechRecognizer createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpeechRecognizer(context);
		}
		return mInstance;
	}

	public void initMsc(String appId, int timeout) {
		mMsc = new HttpMscEngine(new WuXianCityMscConfig(mContext), new RecognizerMscListener(this), appId, timeout);
	}

	public void setResultsAnalyser(ResultsAnalyser analyser) {
		mResultsAnalyser = analyser;
	}

	public void startRecognize(Intent intent, IRecognitionListener listener) {
		// Replaced at once, before any earlier queued request runs, so the callbacks of those
		// requests come here too.
		mListener = listener;
		// what is 1; arg1 is the engine type, or 0 when the intent has no engine_type.
		mRecognizeThread.enqueue(Message.obtain(null, 1, intent.getIntExtra("engine_type", 0), 0, intent));
	}

	public void stopRecognize() {
		mRecognizeThread.enqueue(Message.obtain(null, 2));
	}

	/** Drops the requests not yet run, then aborts the session. */
	public void abortRecognize() {
		// Clear first: clearing after enqueuing would drop the abort itself.
		RecognizeThread.clearQueue(mRecognizeThread);
		mRecognizeThread.enqueue(Message.obtain(null, 3));
	}

	/** Aborts from inside; the session's error, if any, goes to the listener when it is done. */
	void selfAbortRecognize() {
		// Queued requests are kept and run before this abort.
		mRecognizeThread.enqueue(Message.obtain(null, 3));
	}

	/**
	 * Idle may always be entered; any other state only from the one before it.
	 */
	synchronized boolean setStatus(RecognizerState status) {
		// This compares ordinals, so the declaration order of RecognizerState is the allowed path.
		if (status != RecognizerState.Idle && status.ordinal() != mStatus.ordinal() + 1) {
			Logging.d(TAG, "setStatus refused " + mStatus + " -> " + status);
			return false;
		}
		mStatus = status;
		return true;
	}

	void resetCurrentResult() {
		mRecordedBytes = 0;
		mTimeoutReached = false;
	}

	boolean isUserMsc(int engineType) {
		return engineType == 16;
	}

	// ---- recorder thread

	@Override
	public void onRecordData(byte data[], int length) {
		if (isUserMsc(mCurrentEngineType)) {
			// Only the MSC engine gets audio here; VAD runs for every engine.
			mMsc.appendAudio(data, length);
		}
		VadCheck.checkVAD(data, length, mVadData);
		// Copied before posting, because the next buffer overwrites mVadData.
		final int volume = mVadData.volumeLevel;
		final int vad = mVadData.status;
		mCallbackHandler.post(new Runnable() {
			public void run() {
				onRecordBuffer(volume, vad);
			}
		});
		mRecordedBytes += length;
		// For 16-bit mono, sampleRate / 500 is bytes per ms: 32 at 16000 Hz, so 160000 bytes make
		// 5000 ms. This fires once until resetCurrentResult. A timeout of 0 fires on the first
		// buffer.
		if (!mTimeoutReached && mRecordedBytes / (mPcmRecorder.getSampleRate() / 500) >= mCurrentRecordTimeout) {
			mTimeoutReached = true;
			mCallbackHandler.sendEmptyMessage(337);
		}
	}

	@Override
	public void onRecordError(int error) {
		mCallbackHandler.sendEmptyMessage(336);
	}

	// ---- callback thread

	/** Volume and VAD points of one recorded buffer; the end point only while VAD is enabled. */
	private void onRecordBuffer(int volume, int vad) {
		// Buffers posted after recording ended are dropped.
		if (mStatus != RecognizerState.BeginRecord && mStatus != RecognizerState.Recording) {
			return;
		}
		mListener.onVolumeChanged(volume);
		if (vad == VadCheck.STATUS_BEGIN || vad == VadCheck.STATUS_RESUME) {
			mListener.onVadFindStartPoint();
		} else if ((vad == VadCheck.STATUS_END || vad == VadCheck.STATUS_NO_SPEECH) && VoiceRecognizer.vadEnabled) {
			mListener.onVadFindEndPoint();
		}
	}

	void onMscResultCallback(byte results[], boolean isLast) {
		// Results that arrive after an abort, or outside WaitResult, are dropped.
		if (RecognizerState.WaitResult != mStatus) {
			return;
		}
		ArrayList list = new ArrayList();
		if (mResultsAnalyser != null && results != null) {
			mResultsAnalyser.getMscResults(results, list);
		}
		if (isLast) {
			// Idle is set first, so any later result or error of this session fails the guard
			// above.
			setStatus(RecognizerState.Idle);
			mListener.onResults(list);
		} else {
			mListener.onPartialResults(list);
		}
	}

	void onMscErrorCallback(int code) {
		if (RecognizerState.WaitResult != mStatus) {
			return;
		}
		mCurrentMscError = code;
		setStatus(RecognizerState.Idle);
		mListener.onError(code);
	}

	/** The offline engine's sentence id, as the one result. */
	void onAitalkResultCallback(int sentenceId) {
		if (RecognizerState.WaitResult != mStatus) {
			return;
		}
		ArrayList list = new ArrayList();
		list.add(new RecognizerResult(String.valueOf(sentenceId)));
		setStatus(RecognizerState.Idle);
		mListener.onResults(list);
	}

	void onAitalkErrorCallback(int code) {
		if (RecognizerState.WaitResult != mStatus) {
			return;
		}
		mCurrentAitalkError = code;
		setStatus(RecognizerState.Idle);
		mListener.onError(code);
	}

	/** An abort has finished: a session ended by its own error reports it. */
	void onSelfFinishCallback() {
		// Only the error of the engine in use is reported.
		int error = isUserMsc(mCurrentEngineType) ? mCurrentMscError : mCurrentAitalkError;
		// Both are cleared, so a later abort does not report the same error again.
		mCurrentMscError = 0;
		mCurrentAitalkError = 0;
		if (error != 0) {
			mListener.onError(error);
		}
	}

	void onSelfErrorCallback(int code) {
		mListener.onError(code);
	}

	/** Recording has stopped and its audio is with the engine. */
	void onWriteDataComplete() {
		mListener.onEndOfSpeech();
	}

	void onRecordStart() {
		mListener.onBeginningOfSpeech();
	}

	/** The record timeout was reached: the recording stops and is recognized. */
	void onWriteTrackStopped() {
		// Only from Recording; once stopping has begun, a second stop is not queued.
		if (RecognizerState.Recording == mStatus) {
			stopRecognize();
		}
	}

	/** The microphone failed while recording. */
	void onRecordStopped() {
		if (RecognizerState.Recording == mStatus) {
			// Both are set, so onSelfFinishCallback reports it whichever engine runs.
			mCurrentMscError = 800001;
			mCurrentAitalkError = 800001;
			selfAbortRecognize();
		}
	}
}
