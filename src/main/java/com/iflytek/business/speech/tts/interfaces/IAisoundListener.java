package com.iflytek.business.speech.tts.interfaces;

/**
 * Callbacks of the synthesis engine: events, synthesized PCM, and requests to read its resource.
 */
public interface IAisoundListener {
	public void onWatchCallBack(int type);
	public void onOutPutCallBack(int gender, byte[] pcm);
	public void onReadResCallBack(int offset, int length);
}
