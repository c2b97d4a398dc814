/*
 * Process-wide owner of the current engine accessor, guarding each call with a status machine of
 * Uninit, Idle, Initiating and Runing. createAitalkEngine must run first: it picks Aitalk3Accessor
 * or Aitalk4Accessor and reaches Idle only if creation succeeded. Grammar and lexicon edits move
 * Idle to Initiating, call the accessor, then return to Idle. startTalk moves Idle to Runing and
 * gives the engine the internal RecognizerListener, which returns to Idle on a result or error and
 * forwards it to the caller's listener kept in mExtendListener. appendData and endData only reach
 * the engine while Runing.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

public class AitalkRecognizer {
	static final String TAG = "SPEECH_AitalkRecognizer";

	/**
	 * Single shared instance, cleared by destroy so the next getInstance builds a fresh one in
	 * Uninit.
	 */
	private static AitalkRecognizer mInstance = null;
	private Context mContext;
	AitalkAccessor mAitalkAccessor;
	/**
	 * Built with this so the callbacks can reach changeStatus, mAitalkAccessor and
	 * mExtendListener, which are package-visible for that reason.
	 */
	private IAitalkListener mSelfAitalklistener = new RecognizerListener(this);
	IAitalkListener mExtendListener;

	private String mSceneName = "";
	private RecognizerStatus mStatus = RecognizerStatus.Uninit;

	private AitalkRecognizer(Context context) {
		mContext = context;
		mStatus = RecognizerStatus.Uninit;

	}

	public void createAitalkEngine(int engineType) {
		// Any previous accessor is destroyed before being replaced, so calling this again with the
		// same type re-creates the engine.
		if (mAitalkAccessor != null) {
			mAitalkAccessor.destroy();
			mAitalkAccessor = null;
		}
		switch (engineType) {
		case 3:
			mAitalkAccessor = new Aitalk3Accessor();
			break;
		case 4:
			mAitalkAccessor = new Aitalk4Accessor();
			break;

		// An unknown type leaves the accessor null, which the check below turns into Uninit.
		default:
			Logging.e(TAG, "Error engine type.");
			break;
		}
		if (mAitalkAccessor == null
				|| !mAitalkAccessor.creatAitalkEngine(mContext)) {
			Logging.e(TAG, "createAitalkEngine type:" + engineType + " error.");
			// Status is assigned directly because changeStatus refuses Idle from Uninit; this is
			// the only way out of Uninit.
			mStatus = RecognizerStatus.Uninit;
		} else {
			mStatus = RecognizerStatus.Idle;
		}
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static AitalkRecognizer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AitalkRecognizer(context);
		}
		return mInstance;
	}

	public void destroy() {
		if (mAitalkAccessor != null) {
			mAitalkAccessor.destroy();
		}
		mInstance = null;
	}

	public boolean isIdle() {
		Logging.i(TAG, "isIdle " + mStatus);
		if (RecognizerStatus.Idle == mStatus) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRuning() {
		Logging.i(TAG, "isRuning " + mStatus);
		if (RecognizerStatus.Runing == mStatus) {
			return true;
		} else {
			return false;
		}
	}

	public boolean bulidGrammar(byte[] grammar) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "bulidGrammar  mAitalkAccessor null.");
			return false;
		}
		// If the status is not Idle, for example Runing or Uninit, the engine is not touched and
		// false is returned; the move back to Idle then succeeds because the status is Initiating.
		if (changeStatus(RecognizerStatus.Initiating)) {
			boolean res = mAitalkAccessor.buildGrammar(grammar);
			changeStatus(RecognizerStatus.Idle);
			return res;
		}
		Logging.e(TAG, "bulidGrammar  error.");
		return false;
	}

	public int addLexicon(String lexiconName, String[] nameList) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		if (changeStatus(RecognizerStatus.Initiating)) {
			// This overload always numbers new entries from 0.
			ret = mAitalkAccessor.addLexicon(lexiconName, nameList, 0);
			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + ret);
			return ret;
		}
		Logging.e(TAG, "addLexicon  error.");
		return ret;
	}

	public int addLexicon(String lexiconName, String[] nameList,
			int bigestLexiconID) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		if (changeStatus(RecognizerStatus.Initiating)) {
			ret = mAitalkAccessor.addLexicon(lexiconName, nameList,
					bigestLexiconID);
			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + ret);
			return ret;
		}
		Logging.e(TAG, "addLexicon  error.");
		return ret;
	}
	
	public int insertLexicon(String lexiconName, String[] nameList) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		if (changeStatus(RecognizerStatus.Initiating)) {
			ret = mAitalkAccessor.insertLexicon(lexiconName, nameList, 0);
			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + ret);
			return ret;
		}
		Logging.e(TAG, "addLexicon  error.");
		return ret;
	}

	public int deleteLexicon(String lexiconName, String[] nameList) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		if (changeStatus(RecognizerStatus.Initiating)) {
			ret = mAitalkAccessor.deleteLexicon(lexiconName, nameList);
			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + ret);
			return ret;
		}
		Logging.e(TAG, "addLexicon  error.");
		return ret;
	}

	public void startTalk(IAitalkListener aitalkListener, String sceneName) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "startTalk  mAitalkAccessor null.");
			return;
		}
		mSceneName = sceneName;

		// The caller's listener is stored only when the move to Runing succeeds; otherwise it gets
		// code 800011 at once and the engine is not started, though mSceneName was already
		// updated.
		if (changeStatus(RecognizerStatus.Runing)) {
			mExtendListener = aitalkListener;
			mAitalkAccessor.startTalk(mSceneName, mSelfAitalklistener);
		} else {
			if (aitalkListener != null) {
				aitalkListener.onError(800011);
			}
		}

	}

	public void stopTalk() {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "stopTalk  mAitalkAccessor null.");
			return;
		}
		// The status is not changed here; it returns to Idle only when RecognizerListener receives
		// a result or an error.
		mAitalkAccessor.stopTalk();
	}

	public int appendData(byte[] buffer, int size) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "appendData  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		// Outside Runing this returns -1 without calling the engine; non-zero engine codes are
		// logged and returned unchanged.
		if (RecognizerStatus.Runing == mStatus) {
			ret = mAitalkAccessor.appendData(buffer, size);
			if (0 != ret) {
				Logging.e(TAG, "appendData  ret" + ret);
			}
			return ret;
		} else {
			Logging.e(TAG, "appendData  mStatus error." + mStatus);
			return ret;
		}

	}

	public int endData() {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "endData  mAitalkAccessor null.");
			return -1;
		}
		int ret = -1;
		if (RecognizerStatus.Runing == mStatus) {
			ret = mAitalkAccessor.endData();
			Logging.e(TAG, "endData ret=" + ret);
			return ret;
		} else {
			Logging.e(TAG, "endData  mStatus error." + mStatus);
			return ret;
		}
	}

	// Initiating and Runing may only be entered from Idle; Idle may not be entered from Uninit.
	final synchronized boolean changeStatus(RecognizerStatus status) {
		// Synchronized, so checking and updating mStatus is one step even when callers and
		// RecognizerListener call at once. A second startTalk while Runing is refused by the
		// Runing check, Initiating or Runing back to Idle is allowed, and Uninit to Initiating is
		// refused.
		Logging.d(TAG, "changeStatus " + mStatus + " ==>" + status);
		if (status == RecognizerStatus.Initiating
				&& mStatus != RecognizerStatus.Idle) {

			Logging.d(TAG, " changeStatus error " + mStatus);
			return false;
		}
		if (status == RecognizerStatus.Runing
				&& mStatus != RecognizerStatus.Idle) {
			Logging.d(TAG, " changeStatus error " + mStatus);
			return false;
		}
		if (status == RecognizerStatus.Idle
				&& mStatus == RecognizerStatus.Uninit) {
			Logging.d(TAG, " changeStatus error " + mStatus);
			return false;
		}
		mStatus = status;
		return true;
	}
}
