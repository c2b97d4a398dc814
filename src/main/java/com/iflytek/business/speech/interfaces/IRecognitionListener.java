package com.iflytek.business.speech.interfaces;

import java.util.List;

/**
 * Callbacks of the online recognizer; every call runs on the thread that created the recognizer.
 * Result lists hold RecognizerResult items.
 */
public interface IRecognitionListener {
	public void onBeginningOfSpeech();
	public void onEndOfSpeech();
	public void onVolumeChanged(int volume);
	public void onError(int error);
	/**
	 * Ends the session, and the recognizer is already Idle. The list may be empty.
	 */
	public void onResults(List results);
	public void onPartialResults(List partialResults);
	public void onUploadCustomData(String grammarId);
	public void onSearchResults(List results, int flags);
	public void onVadFindStartPoint();
	/**
	 * Called only while VoiceRecognizer.vadEnabled is set.
	 */
	public void onVadFindEndPoint();
}
