package com.iflytek.recognizer;

import android.os.Handler;
import android.os.Message;

/**
 * Routes message codes to the matching VoiceRecognizer helpers on the handler's thread.
 */
final class RecognizerHandler extends Handler {

	final VoiceRecognizer recognizer;

	RecognizerHandler(VoiceRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	public final void handleMessage(Message message) {

		int what = message.what;
		// Codes 1, 2, 8, 12 and any unlisted code are consumed with no action.
		switch (what) {
		
		default:
			return;

		case 17:
			VoiceRecognizer.access$1000(this.recognizer);
			return;

		case 1:
			return;

		case 2:
			return;

		case 3:
			VoiceRecognizer.access$000(this.recognizer);
			return;

		case 4:
			VoiceRecognizer.access$100(this.recognizer);
			return;

		case 5:
			VoiceRecognizer.access$200(this.recognizer);
			return;
		case 6:
			// Cases 6, 7, 10 and 16 call static helpers and do not pass the recognizer.
			VoiceRecognizer.access$300();
			return;
		case 7:
			VoiceRecognizer.access$400();
			return;

		case 8:
			return;

		case 9:
			VoiceRecognizer.access$500(this.recognizer);
			return;

		case 13:
			VoiceRecognizer.access$600(this.recognizer);
			return;

		case 10:
			VoiceRecognizer.access$700();
			return;

		case 11:
			VoiceRecognizer.access$800(this.recognizer);
			return;

		case 12:
			return;

		case 15:
			VoiceRecognizer.access$900(this.recognizer);
			return;

		case 18:
			VoiceRecognizer.access$1200(this.recognizer);
			return;

		case 16:
			VoiceRecognizer.access$1100();
			return;

		}
	}
}
