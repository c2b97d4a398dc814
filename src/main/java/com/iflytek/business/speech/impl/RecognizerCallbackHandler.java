/*
 * Delivers recognizer events on the thread whose Looper the handler was created with: each message
 * code is routed to one SpeechRecognizer callback, passing arg1 or obj as its argument.
 */
package com.iflytek.business.speech.impl;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

final class RecognizerCallbackHandler extends Handler
{
  final SpeechRecognizer recognizer;

  RecognizerCallbackHandler(SpeechRecognizer speechrecognizer)
  {
    super();
    recognizer = speechrecognizer;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // Code 12 carries the final MSC result bytes and 13 a partial one; code 14 is accepted and
    // ignored.
    case 12:
      recognizer.onMscResultCallback((byte[])msg.obj, true);
      return;
    case 13:
      recognizer.onMscResultCallback((byte[])msg.obj, false);
      return;
    case 16:
      recognizer.onMscErrorCallback(msg.arg1);
      return;
    case 14:
      return;
    case 17:
      recognizer.onAitalkErrorCallback(msg.arg1);
      return;
    case 15:
      recognizer.onAitalkResultCallback(msg.arg1);
      return;
    case 19:
      recognizer.onSelfFinishCallback();
      return;
    case 11:
      recognizer.onSelfErrorCallback(msg.arg1);
      return;
    case 20:
      recognizer.onWriteDataComplete();
      return;
    case 21:
      recognizer.onRecordStart();
      return;
    case 337:
      recognizer.onWriteTrackStopped();
      return;
    case 336:
      recognizer.onRecordStopped();
      return;
    }

    // Codes not listed in the switch fall through to this error log.
    Logging.e("SPEECH_SpeechRecognizer", "mCallbackHandler error msg:" + msg);
  }
}
