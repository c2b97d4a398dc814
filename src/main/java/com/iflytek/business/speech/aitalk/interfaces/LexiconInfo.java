package com.iflytek.business.speech.aitalk.interfaces;

/**
 * One lexicon item: the word and the id the engine reports when it is recognised.
 */
public class LexiconInfo {
	private final int mId;
	private final String mWord;

	/**
	 * Immutable: the id and the word are fixed once built.
	 */
	public LexiconInfo(int id, String word) {
		mId = id;
		mWord = word;
	}

	public int getId() {
		return mId;
	}

	public String getWord() {
		return mWord;
	}
}
