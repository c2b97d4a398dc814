/*
 * Logs each engine message code it receives by name, using Aitalk3's constants and tag, and takes
 * no other action on any of them.
 */
package com.iflytek.aitalk;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

/**
 * Each message is handled on the thread of the looper this handler was bound to when it was
 * constructed, not on the thread that sent it.
 */
final class Aitalk3MessageHandler extends Handler {
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case Aitalk3.MSG_START_RECORD:
                // 通知开始录音
                Logging.d(Aitalk3.TAG, "MSG_START_RECORD");
                break;
            case Aitalk3.MSG_STOP_RECORD:
                // 通知停止录音
                Logging.d(Aitalk3.TAG, "MSG_STOP_RECORD");
                break;
            case Aitalk3.MSG_SPEECH_START:
                // 有语音活动
                Logging.d(Aitalk3.TAG, "MSG_SPEECH_START");
                break;
            case Aitalk3.MSG_SPEECH_END:
                // 语音终点
                Logging.d(Aitalk3.TAG, "MSG_SPEECH_END");
                break;
            case Aitalk3.MSG_SPEECH_FLUSH_END:
                // 刷新终点
                Logging.d(Aitalk3.TAG, "MSG_SPEECH_FLUSH_END");
                break;
            case Aitalk3.MSG_SPEECH_NO_DETECT:
                // 没有检测到语音
                Logging.d(Aitalk3.TAG, "MSG_SPEECH_NO_DETECT");
                break;
            case Aitalk3.MSG_RESPONSE_TIMEOUT:
                // 响应超时
                Logging.d(Aitalk3.TAG, "MSG_RESPONSE_TIMEOUT");
                break;
            case Aitalk3.MSG_SPEECH_TIMEOUT:
                // 语音超时
                Logging.d(Aitalk3.TAG, "MSG_SPEECH_TIMEOUT");
                break;
            // Only logged here; this handler does not hand results to any listener.
            case Aitalk3.MSG_HAVE_RESULT:
                // 已有结果
                Logging.d(Aitalk3.TAG, "MSG_HAVE_RESULT FROM MSGHANDER");
                break;
            case Aitalk3.MSG_END_BY_USER:
                // 程序强制停止
                Logging.d(Aitalk3.TAG, "MSG_END_BY_USER");
                break;
            default:
                // Any code other than the ten listed cases falls here and is logged as its number.
                Logging.d(Aitalk3.TAG, "unkown  message: " + msg.what);
        }
    }
}
