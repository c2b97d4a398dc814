package com.iflytek.business.speech.aitalk.interfaces;

import java.util.List;

/**
 * Outcome of one offline recognition session: a list of AitalkResult, or an error code.
 */
public interface IAitalkListener {
	/**
	 * The list is raw; read its items as AitalkResult.
	 */
	void onResults(List list);

	void onError(int error);
}
