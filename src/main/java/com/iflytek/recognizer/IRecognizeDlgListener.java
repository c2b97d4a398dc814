package com.iflytek.recognizer;

/**
 * Told when the back or search key is pressed in a recognizer dialog.
 */
public interface IRecognizeDlgListener {

	/**
	 * Called once per press; repeats of a held key are not passed on.
	 */
	void onBackKey();
}
