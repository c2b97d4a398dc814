/*
 * Records 8 kHz mono 16-bit PCM from the microphone and hands it to a worker thread that runs
 * voice-activity checks and AMR-NB encoding into a shared buffer. startRecording creates the
 * AudioRecord, sets up VadCheck and starts RecordingRunnable. stopRecording clears the flag that
 * ends the worker's loop, and can pass the encoded buffer to the listener. Volume and endpoint
 * events travel through AmrRecorderHandler, while onInitialized and onStarted are called directly
 * on the thread that calls startRecording.
 */
package com.iflytek.recognizer.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.util.log.Logging;

public class AmrRecorder {
	/**
	 * The handler is built with no Looper argument, so it binds to the constructing thread's
	 * Looper. That thread needs one, and volume and VAD callbacks run on it.
	 */
	public AmrRecorder() {
		handler = new AmrRecorderHandler(this);
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.i("AmrEncoderActivity", "VadCheck.uninitialize()");
	}

	AudioRecord audioRecord;// 录制PCM音频

	/**
	 * Set by startRecording and stopRecording and read by the worker loop on another thread; the
	 * loop ends once it turns false.
	 */
	boolean recording = false;// 录音状态
	int bufferSize = 0; // 录制音频的缓存大小
	AmrRecordListener listener;

	public final void setListener(AmrRecordListener listener) {
		this.listener = listener;
	}

	public final void stop() {
		stopRecording(false);
	}

	private String outputAMRPath = "/sdcard/Pcm/test.amr";
	/**
	 * The AMR file header, written once at the start of encodedData before any frame.
	 */
	byte[] amrHeader = { '#', '!', 'A', 'M', 'R', '\n' };// 2321414d520a
	byte encodedData[] = new byte[100 * 1024];
	VadData vadData = new VadData();
	Handler handler;

	public final boolean startRecording() {

		boolean result = false;
		recording = true;
		// A new record is set up only when none exists; otherwise result stays false and nothing
		// is started.
		if (audioRecord == null) {
			/**
			 * 创建并检查
			 */
			// 缓冲区
			bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize == AudioRecord.ERROR_BAD_VALUE
					|| bufferSize == AudioRecord.ERROR) {
				if (listener != null) {
					listener.onError();
				}
			} else {
				// 录音实例
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				Log.i("AmrEncoderActivity", "mPcmRecorder 状态"
						+ audioRecord.getState());
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord.release();
					audioRecord = null;
				} else {
					// 初始化VAD
					if (!VadCheck.initialize()) {
						Logging.e("AmrEncoderActivity",
								"SpeechRecognizer create but not initialize mVad.");
					}
					// These VAD parameters are set and the detector reset each time a new record
					// is created, before the worker starts feeding it.
					VadCheck.setEndPointParam(3000);
					VadCheck.setBeginPointParam(10000);
					VadCheck.reset();
					if (listener != null) {
						listener.onInitialized();
					}
					result = true;
				}
			}
		}
		if (result) {
			audioRecord.startRecording();
			new Thread(new RecordingRunnable(this)).start();
			if (listener != null) {
				listener.onStarted();
			}
		}
		return result;
	}

	public final void stopRecording(boolean encodeFile) {
		Log.d("AmrEncoderActivity", "stopRecording");
		// The record is stopped before the worker is told to end, as the worker releases it.
		if (audioRecord != null) {
			audioRecord.stop();
			recording = false;
		}
		VadCheck.reset();
		VadCheck.uninitialize();
		if (encodeFile) {
			if (listener != null) {
				listener.onRecordFinished(encodedData);
			}
		}
	}

	public interface AmrRecordListener {
		public void onInitialized();
		public void onStarted();
		public void onEndPointFound();
		public void onStartPointFound();
		public void onRecordFinished(byte audioData[]);
		public void onError();
		public void onVolumeChanged(int level);
	}
}
