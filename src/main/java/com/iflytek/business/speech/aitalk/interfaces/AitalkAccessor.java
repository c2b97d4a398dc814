package com.iflytek.business.speech.aitalk.interfaces;

import android.content.Context;

/**
 * One offline recognition engine as AitalkRecognizer drives it: creation, resources, lexicons,
 * grammar and one recognition session at a time.
 */
public abstract class AitalkAccessor {
	/** The context the engine was created with. */
	protected Context mContext;

	public abstract boolean creatAitalkEngine(Context context);

	public abstract void destroy();

	public abstract boolean buildGrammar(byte[] grammar);

	/** Replaces the lexicon name with the words, ids counting up from bigestLexiconID. */
	public abstract int addLexicon(String name, String[] lexiconList, int bigestLexiconID);

	/** Adds the words to the lexicon name, keeping what it holds. */
	public abstract int insertLexicon(String name, String[] lexiconList, int bigestLexiconID);

	/**
	 * Unlike addLexicon and insertLexicon, this takes no starting id.
	 */
	public abstract int deleteLexicon(String name, String[] lexiconList);

	/** Starts recognition in the scene name; the outcome goes to aitalkListener. */
	public abstract void startTalk(String name, IAitalkListener aitalkListener);

	public abstract void stopTalk();

	public abstract int appendData(byte[] buffer, int size);

	public abstract int endData();

	public abstract boolean checkAssetResValid(Context context);

	public abstract boolean copyAssetRes(Context context);

	public abstract boolean unzipRes(Context context);
}
