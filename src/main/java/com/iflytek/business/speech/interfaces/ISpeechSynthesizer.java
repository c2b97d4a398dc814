package com.iflytek.business.speech.interfaces;

import com.iflytek.business.speech.ITtsListener;

/**
 * Text-to-speech entry points: queue a text to speak, ask whether a listener's text is being
 * spoken, and stop it.
 */
public interface ISpeechSynthesizer {
	public void speak(String text, String[] params, ITtsListener listener);
	/**
	 * The listener identifies which text isSpeaking and stopSpeak refer to.
	 */
	public boolean isSpeaking(ITtsListener listener);
	public int stopSpeak(ITtsListener listener);
}
