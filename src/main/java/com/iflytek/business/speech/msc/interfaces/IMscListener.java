package com.iflytek.business.speech.msc.interfaces;

/**
 * Callbacks of the MSC engine, called on its worker threads.
 */
public interface IMscListener {
	public void onError(int code);
	/**
	 * HttpMscEngine always passes isLast as true, giving one answer per session.
	 */
	public void onResult(byte results[], boolean isLast);
	public void onSessionBegin();
	public void onContactGrammarID(String grammarID, int rc);
	public void setLastTrafficFlow(int upflow, int downflow);
	public void onSearchResult(byte results[], int status);
}
