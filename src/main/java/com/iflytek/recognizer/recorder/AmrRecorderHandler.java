/*
 * Turns the worker's messages into listener calls on the Looper thread this handler was created
 * on. arg1 carries the volume level, and the two VAD codes map to the start-point and end-point
 * callbacks.
 */
package com.iflytek.recognizer.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Delivers recorder events on the handler's thread.
 */
final class AmrRecorderHandler extends Handler {
	final static int VOLUME_CHANGED = 1;
	final static int VAD_BEGIN = 336;
	final static int VAD_END = 337;
	final AmrRecorder recorder;
	AmrRecorderHandler(AmrRecorder recorder){
		super();
		this.recorder = recorder;
	}
	public final void handleMessage(Message msg) {
		// Unknown codes are ignored, and each case skips the call when no listener is set.
		switch(msg.what){
		case VOLUME_CHANGED:
			int volume = msg.arg1;
			if (recorder.listener != null) {
				recorder.listener.onVolumeChanged(volume);
			}
			break;
		case VAD_BEGIN:
			Log.i("AmrEncoderActivity", "Find start point.");
			if (recorder.listener != null) {
				recorder.listener.onStartPointFound();
			}
			break;
		case VAD_END:
			Log.i("AmrEncoderActivity", "Find end point.");
			if (recorder.listener != null) {
				recorder.listener.onEndPointFound();
			}
			break;
		default:
			break;
		}
	}
}
