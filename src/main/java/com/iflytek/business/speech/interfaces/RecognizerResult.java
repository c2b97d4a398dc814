package com.iflytek.business.speech.interfaces;

/**
 * One recognition candidate: the text, or the semantic XML, that the server gave.
 */
public class RecognizerResult {
	/**
	 * For offline results, this holds the sentence id in decimal.
	 */
	public String mContent;

	public RecognizerResult(String content) {
		mContent = content;
	}
}
