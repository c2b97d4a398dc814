/*
 * Turns message codes into calls on VoiceRecognizer's static handlers, passing the stored
 * recognizer to those that take one. The calls run on the looper thread that created this handler,
 * so senders on other threads only enqueue messages and never call the recognizer directly.
 */
package com.iflytek.recognizer;

import android.os.Handler;
import android.os.Message;

final class RecognizerHandler extends Handler {

	final VoiceRecognizer recognizer;

	RecognizerHandler(VoiceRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	public final void handleMessage(Message message) {

		// Codes 1, 2, 8 and 12, and any code without a case, return without a call; codes 6, 7, 10
		// and 16 call handlers that take no recognizer.
		switch (message.what) {
		
		default:
			return;

		case 17:
			VoiceRecognizer.stopHummingAndUpload(this.recognizer);
			return;

		case 1:
			return;

		case 2:
			return;

		case 3:
			VoiceRecognizer.switchToUploading(this.recognizer);
			return;

		case 4:
			VoiceRecognizer.handleError(this.recognizer);
			return;

		case 5:
			VoiceRecognizer.handleResult(this.recognizer);
			return;
		case 6:
			VoiceRecognizer.logRecordStart();
			return;
		case 7:
			VoiceRecognizer.logRecordEnd();
			return;

		case 8:
			return;

		case 9:
			VoiceRecognizer.handleNotRecognized(this.recognizer);
			return;

		case 13:
			VoiceRecognizer.handleNoInput(this.recognizer);
			return;

		case 10:
			VoiceRecognizer.handleIgnored();
			return;

		case 11:
			VoiceRecognizer.stopAndUpload(this.recognizer);
			return;

		case 12:
			return;

		case 15:
			VoiceRecognizer.showUploadingAfterRecording(this.recognizer);
			return;

		case 18:
			VoiceRecognizer.abortAll(this.recognizer);
			return;

		case 16:
			VoiceRecognizer.handleIgnoredVse();
			return;

		}
	}
}
