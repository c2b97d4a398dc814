package com.iflytek.business.speech.tts.impl;

/**
 * States of the synthesis engine: not created, idle, speaking, and stopping a text.
 */
public enum TtsStatus
{
  UNINIT, IDLE, RUNNING, STOPPING;
}
