/*
 * Receives the engine's callbacks for AitalkRecognizer, moves it back to Idle, stops the engine
 * and only then passes the result or error code to the caller's listener. If the move to Idle is
 * refused because the status is already Idle or Uninit, the callback is dropped, so only the first
 * callback of a session is forwarded.
 */
package com.iflytek.business.speech.aitalk.impl;

import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

import java.util.List;

final class RecognizerListener implements IAitalkListener {
	final AitalkRecognizer recognizer;

	RecognizerListener(AitalkRecognizer aitalkRecognizer) {
		recognizer = aitalkRecognizer;
	}

	@Override
	public final void onResults(List list) {
		if (recognizer.changeStatus(RecognizerStatus.Idle)) {
			recognizer.mAitalkAccessor.stopTalk();
			if (recognizer.mExtendListener != null) {
				recognizer.mExtendListener.onResults(list);
			} else {
				Logging.d(AitalkRecognizer.TAG, "onResults mExtendListener = null");
			}
		}
	}

	@Override
	public final void onError(int nError) {
		if (recognizer.changeStatus(RecognizerStatus.Idle)) {
			// On error the input is ended with endData before stopTalk is called, while a result
			// only calls stopTalk.
			recognizer.mAitalkAccessor.endData();
			recognizer.mAitalkAccessor.stopTalk();
			if (recognizer.mExtendListener != null) {
				recognizer.mExtendListener.onError(nError);
			} else {
				Logging.d(AitalkRecognizer.TAG, "onError mExtendListener = null");
			}
		}
	}
}
