/*
 * Receives VoiceSearchEngine events: recording lifecycle, progress, volume, voice start and end
 * points, and the search result or error.
 */
package com.iflytek.voicesearch;

import com.iflytek.recognizer.outputret.HummingSearchResult;

public abstract interface VoiceSearchListener
{
  public abstract void onRecordPrepare();

  public abstract void onRecordStart();

  public abstract void onRecordStopped();

  public abstract void onRecordError(int errorCode);

  public abstract void onVoiceSearchComplete(HummingSearchResult result);

  /**
   * progress is elapsed ms, and ratio is progress/maxDuration in integer division, so it stays 0
   * until progress reaches maxDuration.
   */
  public abstract void onRecordProgress(int maxDuration, int progress, int ratio);

  public abstract void onVoiceSearchError(int errorCode);

  public abstract void onVoiceSearchStart();

  public abstract void onVolumeChange(int volume);
  
  public abstract void onVSEVadFindStartPoint();

  public abstract void onVSEVadFindEndPoint();
}
