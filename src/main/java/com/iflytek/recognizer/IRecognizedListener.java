package com.iflytek.recognizer;

import android.content.Intent;

/**
 * The caller's listener: receives the recognition result as extras of an Intent.
 */
public interface IRecognizedListener {

	void onRecognizedOver(Intent intent);
}
