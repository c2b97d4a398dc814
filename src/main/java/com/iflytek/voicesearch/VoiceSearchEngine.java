/*
 * Drives one voice search. startRecognition opens the HTTP connection and starts the AMR recorder,
 * and recorder callbacks feed progress, volume and endpoint events to the listener.
 * onRecordFinished hands the recorded bytes to the HTTP thread. HTTP errors and results are turned
 * into Handler messages, so the listener gets them on the Handler's thread. The stopped flag, set
 * only by release, stops later errors and results from being posted.
 */
package com.iflytek.voicesearch;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.http.HttpCallback;
import com.iflytek.http.HttpPostThread;
import com.iflytek.recognizer.outputret.HummingSearchResult;
import com.iflytek.recognizer.outputret.HummingSearchResultParser;
import com.iflytek.recognizer.recorder.AmrRecorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class VoiceSearchEngine
  implements HttpCallback, AmrRecorder.AmrRecordListener
{
  private HttpPostThread httpThread;
  AmrRecorder recorder;
  VoiceSearchListener listener;
  private String requestTag;
  /**
   * Recording length in ms at which the progress tick stops the recorder.
   */
  int maxDuration = 10000;
  private boolean stopped = false;
  Handler handler;
  /**
   * Count of 100 ms ticks since startRecognition, from which EngineHandler derives progress.
   */
  int elapsedTicks = 0;

  public VoiceSearchEngine() {
    // The Handler binds to the Looper of the constructing thread, so that thread must have one.
    this.handler = new EngineHandler(this);

    this.httpThread = new HttpPostThread();
    this.httpThread.setCallback(this);

    this.recorder = new AmrRecorder();
    this.recorder.setListener(this);
  }

    public final boolean startRecognition(String url, String requestTag) {
        this.requestTag = requestTag;
        this.elapsedTicks = 0;

        this.httpThread.setCallback(this);

        Log.e("voicesearch", url);

        this.httpThread.openConnection(url, "audio/amr");

        boolean ret = this.recorder.startRecording();
        if (!ret) {
         return ret;
        }
        // stop recording automatically after 15 s
        this.handler.sendEmptyMessageDelayed(3, 15000L);
        return true;
    }

  @Override
  public final void onInitialized()
  {
    this.handler.sendEmptyMessage(0);
    if (this.listener != null)
      this.listener.onRecordPrepare();
  }

  @Override
  public final void onStarted()
  {
    if (this.listener != null)
      this.listener.onRecordStart();
  }

  @Override
  public final void onError()
  {
    // Recorder failure: stops the tick loop and reports 12 to the listener directly, on the
    // calling thread.
    this.handler.removeMessages(0);

    if ((!this.stopped) && (this.listener != null))
      this.listener.onRecordError(12);
  }

  @Override
  public final void onError(int pErrCode)
  {
    // Forwarded as message 2 with the code in arg1.
    if ((!this.stopped) && (this.listener != null)) {
      Message msg = new Message();
      msg.what = 2;
      msg.arg1 = pErrCode;
      this.handler.sendMessage(msg);
    }
  }

  private static String readStream(InputStream is) {
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader sr = new BufferedReader(isr);
    StringBuffer sb = new StringBuffer();
    String line = null;
    try {
      // Joins lines without separators, using the platform default charset. A read error returns
      // the text read so far.
      while ((line = sr.readLine()) != null)
        sb.append(line);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  @Override
  public final void onResponse(InputStream response) {
    String responseStr = readStream(response);

    Log.i("VoiceSearchEngine", responseStr);

    HummingSearchResult resultObj = new HummingSearchResult();
    try
    {
      HummingSearchResultParser parser = new HummingSearchResultParser();

      parser.parse3(responseStr);
      resultObj.setSongs(parser.getSongs());

      // An empty song list gives status 0003, otherwise 0000. If parsing throws, the result is
      // still delivered without these fields set.
      if (parser.getSongs().size() == 0) {
        resultObj.setStatus("0003");
        resultObj.setMessage("未识别出结果");
      } else {
        resultObj.setStatus("0000");
        resultObj.setMessage("识别成功");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    if ((!this.stopped) && (this.listener != null)) {
      // Clears pending ticks and the timeout before posting the result.
      this.handler.removeCallbacksAndMessages(null);

      Message msg = new Message();
      msg.what = 1;
      msg.obj = resultObj;
      this.handler.sendMessage(msg);
    }
  }

  public final void release() {
    // Clearing the listener and setting stopped keep late callbacks from reaching the listener.
    // Any Throwable from Thread.stop is caught, so release finishes.
    this.listener = null;

    this.recorder.stop();

    this.handler.removeCallbacksAndMessages(null);

    this.stopped = true;

    HttpPostThread.init();

    try {
      this.httpThread.stop();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  public final void setListener(VoiceSearchListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onRecordFinished(byte[] wave)
  {
      // Removes pending ticks and the timeout, then starts the upload. Thread.start works only
      // once per thread object.
      this.handler.removeCallbacksAndMessages(null);
      if (VoiceSearchEngine.this.listener != null) {
          VoiceSearchEngine.this.listener.onRecordStopped();
          listener.onVoiceSearchStart();
      }
      VoiceSearchEngine.this.httpThread.setPostData(wave);
      VoiceSearchEngine.this.httpThread.start();
  }

  @Override
  public final void onVolumeChanged(int volume) {
    if (this.listener != null)
      this.listener.onVolumeChange(volume);
  }

  @Override
  public final void onEndPointFound() {
    this.handler.removeMessages(3);
    if (this.listener != null)
      this.listener.onVSEVadFindEndPoint();
  }

	@Override
	public final void onStartPointFound() {
		if (this.listener != null)
		      this.listener.onVSEVadFindStartPoint();
	}

	public final void stopRecording() {
		this.recorder.stopRecording(true);
	}
}
