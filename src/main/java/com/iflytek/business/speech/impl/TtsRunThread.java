package com.iflytek.business.speech.impl;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.util.log.Logging;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The synthesizer's run thread: speak requests wait in a queue and are spoken one after another,
 * each through SpeechSynthesizer.startTtsSpeak, which blocks until its text is played or stopped.
 */
final class TtsRunThread
  extends Thread
{
  private static final String TAG = "TtsRunThread";

  private final SpeechSynthesizer mSynthesizer;

  /**
   * Unbounded, so addSpeakRequest never blocks. Requests are spoken in the order they were added.
   */
  private final LinkedBlockingQueue<SpeakRequest> mRequests = new LinkedBlockingQueue<SpeakRequest>();

  /**
   * @param id number of the thread, shown in its name
   */
  TtsRunThread(SpeechSynthesizer synthesizer, byte id)
  {
    // With id 1, the thread is named TtsRunThread-1.
    super("TtsRunThread-" + id);
    this.mSynthesizer = synthesizer;
    // Lives as long as the process; it must not keep it alive on its own.
    setDaemon(true);
  }

  final void addSpeakRequest(String text, ITtsListener listener)
  {
    this.mRequests.add(new SpeakRequest(text, listener));
  }

  @Override
  public void run()
  {
    while (true) {
      SpeakRequest request;
      try {
        // Waits here between texts. An interrupt ends the thread, and this thread leaves any
        // requests still queued unspoken.
        request = this.mRequests.take();
      } catch (InterruptedException e) {
        Logging.d(TAG, "run thread interrupted, end");
        return;
      }
      Logging.d(TAG, "speak request | " + request.text);
      // Blocks until this text is played or stopped, so the next request waits for it.
      this.mSynthesizer.startTtsSpeak(request.text, request.listener);
    }
  }

  private static final class SpeakRequest
  {
    final String text;
    final ITtsListener listener;

    SpeakRequest(String text, ITtsListener listener)
    {
      this.text = text;
      this.listener = listener;
    }
  }
}
