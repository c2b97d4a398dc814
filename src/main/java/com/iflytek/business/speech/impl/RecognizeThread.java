/*
 * Runs a worker loop that takes Messages from a blocking queue and drives the shared
 * SpeechRecognizer through start (what 1), stop (what 2) and abort (what 3). Each step changes the
 * recognizer's RecognizerState, creates or releases its PcmRecorder, resets VadCheck and the VAD
 * file log, and talks to the MSC engine when the engine type uses it. Results are not returned but
 * posted as numbered messages to the recognizer's callback handler, so callers enqueue work and
 * hear back asynchronously.
 */
package com.iflytek.business.speech.impl;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.iflytek.business.vad.VadCheck;
import com.iflytek.recorder.PcmRecorder;
import com.iflytek.thread.BaseThread;
import com.iflytek.util.log.Logging;
import com.iflytek.vad.VadFileLog;

import java.util.concurrent.LinkedBlockingQueue;

final class RecognizeThread extends BaseThread
{
  /**
   * Unbounded, so enqueue never blocks; messages are taken one at a time by threadProc and can be
   * discarded in bulk by clearQueue.
   */
  LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue();
  final SpeechRecognizer recognizer;

  RecognizeThread(SpeechRecognizer speechrecognizer)
  {
    recognizer = speechrecognizer;
  }

  public final void enqueue(Message m) {
    messageQueue.add(m);
  }

  /**
   * take() blocks until a message arrives; an interrupt is swallowed and the loop just rechecks
   * running, so it ends only once running is false.
   */
  protected final void threadProc() {
    while (running) {
      try {
        Message msg = messageQueue.take();
        switch (msg.what)
        {
        case 1:
          Log.i("SPEECH_SpeechRecognizer", "onStartReco(Message m)");
          Intent intent = (Intent)msg.obj;

          // If the recognizer refuses the BeginRecord state, message 11 with arg1 800001 is
          // posted, which RecognizerCallbackHandler routes to onSelfErrorCallback; nothing else
          // changes.
          if (!recognizer.setStatus(RecognizerState.BeginRecord)) {
            recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(11, 800001, 0));
          }
          else
          {
            if (recognizer.mPcmRecorder != null) {
              recognizer.mPcmRecorder.release();
            }
            try {
              recognizer.mPcmRecorder = new PcmRecorder();
              recognizer.mPcmRecorder.setRecordListener(SpeechRecognizer.mInstance);
            }
            catch (Exception exception) {
              // A failed recorder construction rolls the state back to Idle, reports the same
              // error and leaves mPcmRecorder null before leaving the switch.
              recognizer.setStatus(RecognizerState.Idle);
              recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(11, 800001, 0));

              recognizer.mPcmRecorder = null;
              break;
            }

            recognizer.mCurrentEngineType = msg.arg1;
            recognizer.mCurrentRecordTimeout = 30000;

            recognizer.mCurrentAitalkError = 0;
            recognizer.mCurrentMscError = 0;
            recognizer.resetCurrentResult();
            VadCheck.setEndPointParam(3000);
            VadCheck.setBeginPointParam(10000);
            VadCheck.reset();
            Logging.d("SPEECH_SpeechRecognizer", "thread_onStartReco engine=" + recognizer.mCurrentEngineType + " RecordTimeout=" + recognizer.mCurrentRecordTimeout);

            Log.i("SPEECH_SpeechRecognizer","on MSc start");
            if (recognizer.isUserMsc(recognizer.mCurrentEngineType)) {
              // The scene from the web_scene extra also sets the analyser's MSC type, and the MSC
              // session is begun with the recorder's sample rate before recording starts.
              String scene = intent.getStringExtra("web_scene");
              if (recognizer.mResultsAnalyser != null) {
                recognizer.mResultsAnalyser.setMscType(scene);
              }
              String grammar = intent.getStringExtra("web_grammar");
              // without an explicit grammar the scene is used
              if ((grammar == null) || (grammar.length() == 0)) {
                grammar = scene;
              }
              Logging.d("SPEECH_SpeechRecognizer", "thread_onStartReco msc_type=" + scene + " msc_grammar=" + grammar);
              recognizer.mMsc.beginRecognize(scene, grammar, recognizer.mPcmRecorder.getSampleRate());
            }

            Log.i("SPEECH_SpeechRecognizer","onStartReco start");
            recognizer.mPcmRecorder.startRecording();
            // Recording is set right after startRecording whatever it achieved; if isRecording
            // then reports false, both error codes are set and selfAbortRecognize runs, otherwise
            // the VAD log opens and message 21 (onRecordStart) is posted.
            recognizer.setStatus(RecognizerState.Recording);
            if (recognizer.mPcmRecorder.isRecording()) {
              Logging.d("SPEECH_SpeechRecognizer", "thread_onStartReco startRecording ok");
              VadFileLog.open(recognizer.mPcmRecorder.getSampleRate());
              recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(21));
            } else {
              Logging.d("SPEECH_SpeechRecognizer", "thread_onStartReco startRecording faild");
              recognizer.mCurrentAitalkError = 800001;
              recognizer.mCurrentMscError = 800001;
              recognizer.selfAbortRecognize();
            }
            Log.i("SPEECH_SpeechRecognizer","onStartReco end");
            Logging.d("SPEECH_SpeechRecognizer","onStartReco end");
          }

          break;
        case 2:
          // Only a successful move to EndRecord releases the recorder and closes VAD logging, then
          // moves on to WaitResult and posts 20 (onWriteDataComplete).
          if (recognizer.setStatus(RecognizerState.EndRecord)) {
            recognizer.mPcmRecorder.release();
            recognizer.mPcmRecorder = null;

            VadCheck.reset();
            VadFileLog.close();

            recognizer.setStatus(RecognizerState.WaitResult);
            recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(20)); }
          // The MSC session is told to stop even when the EndRecord transition was refused.
          if (recognizer.isUserMsc(recognizer.mCurrentEngineType)) {
            recognizer.mMsc.stopRecognize();
          }
          break;
        case 3:
          // Abort while recording releases the recorder and returns to Idle with message 19
          // (onSelfFinishCallback); abort while waiting for a result only returns to Idle with the
          // same message.
          if ((RecognizerState.Recording == recognizer.mStatus) && (recognizer.setStatus(RecognizerState.EndRecord)))
          {
            recognizer.mPcmRecorder.release();
            recognizer.mPcmRecorder = null;

            VadCheck.reset();
            VadFileLog.close();

            recognizer.setStatus(RecognizerState.Idle);
            recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(19));
          }

          if (RecognizerState.WaitResult == recognizer.mStatus) {
            recognizer.setStatus(RecognizerState.Idle);
            recognizer.mCallbackHandler.sendMessage(recognizer.mCallbackHandler.obtainMessage(19));
          }

          if (recognizer.isUserMsc(recognizer.mCurrentEngineType)) {
            recognizer.mMsc.abortRecognize();
          }
          break;
        default:
          Logging.e("SPEECH_SpeechRecognizer", "processMessage error " + msg.what);
        }
      }
      catch (InterruptedException interruptedexception)
      {
      }
    }
  }

  /**
   * Drops every pending message without running it, one remove() at a time until the queue reports
   * empty.
   */
  static void clearQueue(RecognizeThread thread)
  {
    while (!thread.messageQueue.isEmpty()) {
      thread.messageQueue.remove();
    }
  }
}
