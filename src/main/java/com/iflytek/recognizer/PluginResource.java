package com.iflytek.recognizer;

/**
 * The plug-in's shared resource holder; the dialogs take the one instance when they are built.
 */
public final class PluginResource {

	private static PluginResource instance = null;

	private PluginResource() {
	}

	/**
	 * Synchronized, so threads racing on the first call still share one instance.
	 */
	public static synchronized PluginResource getInstance() {
		if (instance == null) {
			instance = new PluginResource();
		}
		return instance;
	}
}
