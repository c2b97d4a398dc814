/*
 * Callbacks reporting speech playback progress, start, completion with error and interruption.
 */
package com.iflytek.business.speech;

public interface ITtsListener {
	public  void  onProgressCallBack(int percent);
	public void onPlayBeginCallBack();
	public void onPlayCompletedCallBack(int error);
	public void onInterruptedCallback();
}
