/*
 * Adapts the AitalkAccessor contract to the static Aitalk3 calls, so AitalkRecognizer can drive
 * engine type 3 through the same methods as other engines. Most methods pass their arguments
 * straight to Aitalk3. buildGrammar turns Aitalk3's integer code into a boolean. Adding a lexicon
 * turns a string array into LexiconInfo entries with consecutive IDs and hands the list to Aitalk3
 * in one call, and insertLexicon takes that same path. creatAitalkEngine stores the context in the
 * inherited mContext.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk3;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

public class Aitalk3Accessor extends AitalkAccessor {
	public Aitalk3Accessor() {

	}

	@Override
	public boolean buildGrammar(byte[] grammar) {
		if (grammar == null) {
			Logging.e("SPEECH_italkAccessor", "buildGrammar null ");
			return false;
		}

		// The whole array length is passed; only a return of 0 counts as success, any other code
		// is logged and mapped to false.
		int ret = Aitalk3.buildGrammar(grammar, grammar.length);
		if (0 != ret) {
			Logging.e("SPEECH_italkAccessor", "buildGrammar error=" + ret);
			return false;
		}
		Logging.d("SPEECH_italkAccessor", "buildGrammar Ok");
		return true;
	}

	@Override
	public int insertLexicon(String name, String[] lexiconList,
			int bigestLexiconID) {
		// Insert and add share one path here, so insertLexicon behaves exactly like addLexicon
		// with the same starting ID.
		return addLexicon(name, lexiconList, bigestLexiconID);
	}

	@Override
	public int deleteLexicon(String name, String[] lexiconList) {
		return 0;
	}

	@Override
	public int addLexicon(String name, String[] lexiconList,
			int bigestLexiconID) {
		// A null name or null array returns -1, the same value treated as failure below; an empty
		// array passes this check and sends an empty list.
		if (name == null || lexiconList == null) {
			Logging.e("SPEECH_italkAccessor", "addLexicon error name or items");
			return -1;
		}

		List<LexiconInfo> nameList = new ArrayList<LexiconInfo>();
		int size = lexiconList.length;
		Logging.d("SPEECH_italkAccessor", "begin add name Lexicon size = " + size);
		for (int i = 0; i < size; i++) {
			// IDs run consecutively from bigestLexiconID: a starting ID of 10 with three names
			// gives entries 10, 11 and 12.
			LexiconInfo eachName = new LexiconInfo((bigestLexiconID + i),
					lexiconList[i]);
			nameList.add(eachName);
		}

		// The result is read as a count of added entries: -1 is failure and anything below the
		// list size is a partial add; the value is returned unchanged in every case.
		int addedNum = addAitalk3LexiconList(name, nameList);
		if (addedNum == -1) {
			Logging.d("SPEECH_italkAccessor", "add name Lexicon error!");
		} else if (addedNum < nameList.size()) {
			Logging.d("SPEECH_italkAccessor",
					"end add name Lexicon, but not all names are added");
		} else {
			Logging.d("SPEECH_italkAccessor", "end add name Lexicon, all names are added");
		}
		return addedNum;
	}

	private int addAitalk3LexiconList(String lexname, List lexiconInfos) {
		return Aitalk3.addLexiconList(lexname, lexiconInfos);
	}

	@Override
	public int appendData(byte[] buffer, int size) {
		return Aitalk3.appendData(buffer, size);
	}

	@Override
	public boolean creatAitalkEngine(Context context) {
		mContext = context;
		return Aitalk3.creatAitalk(context);
	}

	@Override
	public int endData() {
		return Aitalk3.endData();
	}

	@Override
	public void startTalk(String name, IAitalkListener aitalkListener) {
		Aitalk3.setScene(name);
		Aitalk3.start(aitalkListener);
	}

	@Override
	public void stopTalk() {
		Aitalk3.stop();
	}

	@Override
	public void destroy() {
		Aitalk3.destory();
	}

	@Override
	public boolean checkAssetResValid(Context context) {
		return Aitalk3.checkAssetResValid(context);
	}

	@Override
	public boolean copyAssetRes(Context context) {
		return Aitalk3.copyAssetRes(context);
	}

	@Override
	public boolean unzipRes(Context context) {
		return Aitalk3.unzipRes(context);
	}

}
