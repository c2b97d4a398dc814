/*
 * Adapts the AitalkAccessor contract to the static Aitalk4 calls for engine type 4. Each method
 * forwards to Aitalk4 with the string arrays as given; only buildGrammar adds logic, mapping a
 * non-zero code to false. insertLexicon and addLexicon both call addLexiconItem and differ only in
 * the final boolean, false for insert and true for add.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

public class Aitalk4Accessor extends AitalkAccessor {

	public Aitalk4Accessor() {
	}

	@Override
	public boolean buildGrammar(byte[] grammar) {
		// The null check must come before grammar.length is read, which would otherwise throw a
		// NullPointerException.
		if (grammar == null) {
			Logging.e("SPEECH_italkAccessor", "buildGrammar null ");
			return false;
		}

		int ret = Aitalk4.buildGrammar(grammar, grammar.length);
		if (0 != ret) {
			Logging.e("SPEECH_italkAccessor", "RebuildGrammar error" + ret);
			return false;
		}
		Logging.d("SPEECH_italkAccessor", "RebuildGrammar Ok");
		return true;
	}

	@Override
	public int deleteLexicon(String name, String[] lexiconList) {
		return Aitalk4.deleteLexiconItem(name, lexiconList);
	}

	@Override
	public int insertLexicon(String name, String[] lexiconList,
			int bigestLexiconID) {
		return Aitalk4.addLexiconItem(name, lexiconList, bigestLexiconID, false);
	}

	@Override
	public int addLexicon(String name, String[] lexiconList,
			int bigestLexiconID) {
		return Aitalk4.addLexiconItem(name, lexiconList, bigestLexiconID, true);
	}

	@Override
	public boolean creatAitalkEngine(Context context) {
		// The context is kept in the inherited field before the engine is created; the result is
		// Aitalk4's own.
		mContext = context;

		return Aitalk4.creatAitalk(context);
	}

	@Override
	public void startTalk(String name, IAitalkListener aitalkListener) {
		Aitalk4.setScene(name);
		Aitalk4.start(aitalkListener);
	}

	@Override
	public void stopTalk() {
		Aitalk4.stop();
	}

	@Override
	public int appendData(byte[] buffer, int size) {
		return Aitalk4.appendData(buffer, size);
	}

	@Override
	public int endData() {
		return Aitalk4.endData();
	}

	@Override
	public void destroy() {
		Aitalk4.destory();
	}

	@Override
	public boolean checkAssetResValid(Context context) {
		return Aitalk4.checkAssetResValid(context);
	}

	@Override
	public boolean copyAssetRes(Context context) {
		return Aitalk4.copyAssetRes(context);
	}

	@Override
	public boolean unzipRes(Context context) {
		return false;
	}

}
