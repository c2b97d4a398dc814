/*
 * Adapts MSC engine callbacks for the SpeechRecognizer: errors and recognition results are
 * re-posted as messages 16, 12 and 13 to the recognizer's callback handler, while grammar IDs and
 * search results go straight to mOtherListener on the calling thread.
 */
package com.iflytek.business.speech.impl;

import com.iflytek.business.speech.msc.interfaces.IMscListener;

import java.util.ArrayList;

final class RecognizerMscListener
  implements IMscListener
{
  final SpeechRecognizer recognizer;

  RecognizerMscListener(SpeechRecognizer speechrecognizer)
  {
    recognizer = speechrecognizer;
  }

  @Override
  public final void onError(int code)
  {
    recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(16, code, 0));
  }

  @Override
  public final void onResult(byte results[], boolean isLast)
  {
    if (isLast)
      recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(12, 0, 0, results));
    else
      recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(13, 0, 0, results));
  }

  @Override
  public final void onSessionBegin()
  {
  }

  @Override
  public final void onContactGrammarID(String grammarID, int rc)
  {
    // mOtherListener is cleared after one delivery, so each registered listener hears at most one
    // grammar ID or search result.
    if (recognizer.mOtherListener != null)
    {
      recognizer.mOtherListener.onUploadCustomData(grammarID);
      recognizer.mOtherListener = null;
    }
  }

  @Override
  public final void setLastTrafficFlow(int upflow, int downflow)
  {
  }

  @Override
  public final void onSearchResult(byte results[], int status)
  {
    ArrayList searchresult = null;
    // Without an analyser or result bytes, the listener receives a null list rather than an empty
    // one.
    if ((recognizer.mResultsAnalyser != null) && (results != null))
    {
      searchresult = new ArrayList();
      recognizer.mResultsAnalyser.getMscResults(results, searchresult);
    }

    if (recognizer.mOtherListener != null)
    {
      recognizer.mOtherListener.onSearchResults(searchresult, status);
      recognizer.mOtherListener = null;
    }
  }
}
