package com.iflytek.business.speech.msc.impl;

import android.content.Context;

/**
 * Settings of the MSC engine: the server, the user and the init and session parameter strings.
 */
public abstract class MscConfig {
	/**
	 * The context is not kept here; a subclass that needs it keeps its own.
	 */
	public MscConfig(Context context) {
	}

	public abstract String getServerUrl();

	public abstract String getUserId();

	public abstract String getUserPasswd();

	public abstract String getInitParam(String appid, int timeout);

	public abstract String getSessionParam(String scene, int sampleRate);
}
