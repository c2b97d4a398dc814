/*
 * Wraps the Aisound native text-to-speech engine as a process-wide singleton. speak parses
 * parameters into a TtsParam and queues text and listener on a maximum-priority TtsRunThread,
 * while startTtsSpeak performs one synthesis, during which the engine calls onOutPutCallBack with
 * PCM for the AudioPlayer and onReadResCallBack to pull resource bytes. mTtsStatus (UNINIT, IDLE,
 * RUNNING, STOPPING) gates speaking, stopping and audio output, and mInitLock serialises listener
 * callbacks with state checks. Speak and stop re-run engine creation when the status is still
 * UNINIT.
 */
package com.iflytek.business.speech.impl;

import android.content.Context;

import com.iflytek.aisound.Aisound;
import com.iflytek.aisound.TtsParam;
import com.iflytek.audio.AudioPlayer;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.TextToSpeech;
import com.iflytek.business.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.business.speech.tts.impl.TtsReadResource;
import com.iflytek.business.speech.tts.impl.TtsStatus;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.Arrays;

public class SpeechSynthesizer
  implements ISpeechSynthesizer, IAisoundListener
{
  private static final String TAG = "SpeechSynthesizer";
  private Context mContext = null;

  private static SpeechSynthesizer mInstance = null;

  private TtsRunThread mTtsRunThread = null;

  private TtsReadResource mResource = null;

  ITtsListener mTtsListener = null;

  private TtsParam mParam = null;

  private AudioPlayer mAudioPlayer = null;

  /**
   * IDLE only after a successful JniCreate; RUNNING for the span of startTtsSpeak; STOPPING from a
   * stop until that span's finally block resets it to IDLE.
   */
  TtsStatus mTtsStatus = TtsStatus.UNINIT;

  /**
   * Guards parameter changes, request queuing, stop and listener callbacks; Java monitors are
   * reentrant, so ttsDestory can call ttsStop while holding it.
   */
  private final Object mInitLock = new Object();

  public static SpeechSynthesizer getInstance(Context context)
  {
    if (mInstance == null) {
      mInstance = new SpeechSynthesizer(context);
    }
    return mInstance;
  }

  /**
   * The listener is registered before initTTS so engine callbacks reach this instance; a failed
   * creation leaves the status UNINIT for later retries.
   */
  private SpeechSynthesizer(Context context)
  {
    this.mContext = context;

    this.mTtsRunThread = new TtsRunThread(this, (byte) 0);
    this.mTtsRunThread.setPriority(Thread.MAX_PRIORITY);
    this.mTtsRunThread.start();

    this.mResource = new TtsReadResource(this.mContext);

    Aisound.setAisoundListener(this);

    initTTS();
  }

  public void destory()
  {
    if (this.mTtsStatus != TtsStatus.UNINIT) {
      ttsDestory();
    }
  }

  private void setTtsParams(ArrayList<String> tokens)
  {
    if ((tokens == null) || (tokens.isEmpty())) {
      Logging.d(TAG, "param list is empty or null");
      return;
    }

    if (this.mParam == null) {
      this.mParam = new TtsParam();
    }
    try {
      // tokens are name/value pairs
      for (int i = 0; i < tokens.size() - 1; i += 2) {
        String param = tokens.get(i);
        int value = Integer.parseInt(tokens.get(i + 1));
        if (param == null) {
          continue;
        }
        if (param.equals(TextToSpeech.KEY_PARAM_ROLE_CN)) {
          this.mParam.setRoleCn(value);
        } else if (param.equals(TextToSpeech.KEY_PARAM_ROLE_EN)) {
          this.mParam.setRoleEn(value);
        } else if (param.equals(TextToSpeech.KEY_PARAM_EFFECT)) {
          this.mParam.setEffect(value);
        } else if (param.equals(TextToSpeech.KEY_PARAM_SPEED)) {
          this.mParam.setSpeed(value);
        } else if (param.equals(TextToSpeech.KEY_PARAM_PITCH)) {
          this.mParam.setPitch(value);
        } else if (param.equals(TextToSpeech.KEY_PARAM_STREAM)) {
          this.mParam.setStream(value);
        }
      }
    } catch (NumberFormatException e) {
      // An unparsable value resets every parameter to defaults, including pairs already applied
      // from this list.
      e.printStackTrace();
      setDefaultParams(); } catch (NullPointerException e2) {
      e2.printStackTrace();
      setDefaultParams();
    }
  }

  private void setDefaultParams()
  {
    if (this.mParam == null) {
      this.mParam = new TtsParam();
    }
    this.mParam.setSpeed(TextToSpeech.DEFAULT_SPEED);
    this.mParam.setEffect(TextToSpeech.DEFAULT_EFFECT);
    this.mParam.setPitch(TextToSpeech.DEFAULT_TONE);
    this.mParam.setRoleCn(TextToSpeech.DEFAULT_ROLE_CN);
    this.mParam.setRoleEn(TextToSpeech.DEFAULT_ROLE_EN);
    this.mParam.setStream(TextToSpeech.DEFAULT_STREAM);
  }

  private int initTTS()
  {
    int ret = -1;

    Logging.d(TAG, "init tts");

    ret = Aisound.JniCreate();
    if (ret == TextToSpeech.ivTTS_OK) {
      this.mTtsStatus = TtsStatus.IDLE;
    }

    return ret;
  }

  /**
   * Keeps the current player unless the requested stream type differs, in which case it is
   * released and rebuilt.
   */
  private void initAudioPlayer(int streamType)
  {
    if (this.mAudioPlayer == null) {
      this.mAudioPlayer = new AudioPlayer(streamType);
    } else if (streamType != this.mAudioPlayer.getStreamType()) {
      this.mAudioPlayer.release();
      this.mAudioPlayer = null;
      this.mAudioPlayer = new AudioPlayer(streamType);
    }
  }

  /**
   * Each callback is made under mInitLock, and exceptions thrown by the listener are printed and
   * swallowed so they cannot escape into the speak or stop path.
   */
  private void sendInterrputedCallback(ITtsListener listener)
  {
    synchronized (this.mInitLock) {
      if (listener != null)
        try {
          listener.onInterruptedCallback();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }

  private void sendCompletedCallback(ITtsListener listener, int rc) {
    synchronized (this.mInitLock) {
      if (listener != null)
        try {
          listener.onPlayCompletedCallBack(rc);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }

  private void sendBeginCallback(ITtsListener listener)
  {
    synchronized (this.mInitLock) {
      if (listener != null)
        try {
          listener.onPlayBeginCallBack();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }

  private void ttsSpeak(String text, String[] params, ITtsListener listener)
  {
    if (this.mTtsStatus == TtsStatus.UNINIT) {
      initTTS();
    }

    // While a stop is in progress the request is refused with this completion code.
    if (this.mTtsStatus == TtsStatus.STOPPING) {
      Logging.d(TAG, "tts is stopping, not speak");

      sendCompletedCallback(listener, TextToSpeech.ivTTS_ERR_STATE_STOPPING);
      return;
    }

    // Parameters are set and the request queued under mInitLock; null or empty params fall back to
    // defaults rather than keeping earlier settings.
    synchronized (this.mInitLock) {
      try {
        if ((params == null) || (params.length == 0)) {
          Logging.d(TAG, "params is null or empty");
          setDefaultParams();
        } else {
          setTtsParams(new ArrayList(Arrays.asList(params)));
        }
        this.mTtsRunThread.addSpeakRequest(text, listener);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  final int ttsStop(ITtsListener listener)
  {
    int ret = 0;

    if (this.mTtsStatus == TtsStatus.UNINIT) {
      initTTS();
    }

    synchronized (this.mInitLock) {
      Logging.d(TAG, "tts status = " + this.mTtsStatus);
      // Only a RUNNING synthesis is stopped: the engine and player halt, the listener gets
      // onInterruptedCallback, and STOPPING makes startTtsSpeak skip its completion callback. In
      // any other state ret stays 0.
      if (this.mTtsStatus == TtsStatus.RUNNING)
        try
        {
          ret = Aisound.JniStop();

          if (this.mAudioPlayer != null) {
            this.mAudioPlayer.stop();
          }

          sendInterrputedCallback(listener);

          setStatus(TtsStatus.STOPPING);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    if (ret == TextToSpeech.ivTTS_OK) {
      return TextToSpeech.SUCCESS;
    }

    return TextToSpeech.ERROR;
  }

  private boolean isTtsSpeaking(ITtsListener listener)
  {
    synchronized (this.mInitLock) {
      // True only for the same listener (by equals) while a synthesis is RUNNING.
      if ((listener == null) || (!(listener.equals(this.mTtsListener))) || (this.mTtsStatus != TtsStatus.RUNNING))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * Stops any current speech for the active listener, destroys the native engine, releases the
   * player and resource reader, and marks UNINIT so the next speak or stop recreates the engine.
   */
  private int ttsDestory()
  {
    int ret = 0;

    synchronized (this.mInitLock) {
      try
      {
        ttsStop(this.mTtsListener);

        ret = Aisound.JniDestory();

        if (this.mAudioPlayer != null) {
          this.mAudioPlayer.release();
          this.mAudioPlayer = null;
        }

        if (this.mResource != null) {
          this.mResource.close();
        }
        this.mTtsStatus = TtsStatus.UNINIT;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }return ret;
  }

  final int startTtsSpeak(String text, ITtsListener listener)
  {
    int rc = 0;
    // RUNNING is set before the begin callback so onOutPutCallBack plays PCM and a concurrent stop
    // can interrupt; if JniSpeak is never reached, rc stays 0.
    this.mTtsStatus = TtsStatus.RUNNING;
    try {
      this.mTtsListener = listener;

      sendBeginCallback(this.mTtsListener);

      if (this.mParam == null) {
        setDefaultParams();
      }
      initAudioPlayer(this.mParam.getStream());
      rc = Aisound.JniSpeak(text, this.mParam.getRoleCn(), this.mParam.getRoleEn(), this.mParam.getEffect(), this.mParam.getSpeed(), this.mParam.getPitch());
      Thread.sleep(200L);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // A stop during synthesis changed the status to STOPPING, so the completion callback is sent
      // only for uninterrupted runs; the status always ends as IDLE.
      if (this.mTtsStatus == TtsStatus.RUNNING) {
        sendCompletedCallback(this.mTtsListener, rc);
      }
      if (this.mAudioPlayer != null) {
        this.mAudioPlayer.stop();
      }
      setStatus(TtsStatus.IDLE);
      Logging.d(TAG, "tts status = " + this.mTtsStatus);
    }
    return rc;
  }

  private void setStatus(TtsStatus status) {
    this.mTtsStatus = status;
  }

  @Override
  public void speak(String request, String[] params, ITtsListener listener)
  {
    Logging.d(TAG, "ISpeechSynthesizer | speak");

    ttsSpeak(request, params, listener);
  }

  @Override
  public boolean isSpeaking(ITtsListener listener)
  {
    Logging.d(TAG, "ISpeechSynthesizer | isSpeaking");

    return isTtsSpeaking(listener);
  }

  @Override
  public int stopSpeak(ITtsListener listener)
  {
    Logging.d(TAG, "ISpeechSynthesizer | stopSpeak");

    // Refuses with ERROR when a different listener object owns the current speech; a null on
    // either side lets the stop through.
    if ((this.mTtsListener != null) && (listener != null) && (this.mTtsListener != listener))
    {
      Logging.e(TAG, " stopSpeak " + this.mTtsListener + " != " + listener);

      return TextToSpeech.ERROR;
    }

    return ttsStop(listener);
  }

  @Override
  public void onWatchCallBack(int type)
  {
    if (this.mTtsStatus == TtsStatus.RUNNING)
      Logging.d(TAG, "onWatchCallBack | type = " + type);
  }

  @Override
  public void onOutPutCallBack(int gender, byte[] pcm)
  {
    // PCM arriving outside RUNNING, such as after a stop, is dropped.
    if ((this.mAudioPlayer != null) && (this.mTtsStatus == TtsStatus.RUNNING))
      this.mAudioPlayer.play(pcm);
  }

  @Override
  public void onReadResCallBack(int offset, int length)
  {
    // The engine pulls resource bytes by offset and length; a null read copies nothing back.
    if (this.mResource != null) {
      byte[] data = this.mResource.readRes(offset, length);
      if (data != null)
        Aisound.JniReadResCopy(data.length, data);
    }
  }
}
