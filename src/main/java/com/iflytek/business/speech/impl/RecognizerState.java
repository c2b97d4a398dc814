/*
 * Recognizer lifecycle: idle, starting, recording, stopping, then awaiting results.
 */
package com.iflytek.business.speech.impl;

enum RecognizerState
{
  Idle, BeginRecord, Recording, EndRecord, WaitResult;
}
