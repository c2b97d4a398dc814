/*
 * Handles messages for WuxianDialogActivity on the looper of the thread that created it; the
 * activity posts message 1 two seconds after starting recognition.
 */
package com.iflytek.recognizer;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler{
	final WuxianDialogActivity activity;
	DialogHandler(WuxianDialogActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message message) {

		switch (message.what) {
		
		default:
			return;
		case 1:
			
			return;
		}
	}
}
