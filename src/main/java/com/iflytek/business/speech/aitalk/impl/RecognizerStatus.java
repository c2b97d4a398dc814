package com.iflytek.business.speech.aitalk.impl;

/**
 * AitalkRecognizer's states: no engine, ready, lexicon or grammar work, recognising.
 */
public enum RecognizerStatus {
	/**
	 * Runing is the name as it stands; callers compare against it.
	 */
	Uninit, Idle, Initiating, Runing
}
