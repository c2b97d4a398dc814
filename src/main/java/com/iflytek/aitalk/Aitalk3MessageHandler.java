package com.iflytek.aitalk;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

/**
 * Only logs engine messages. Unlike the Aitalk4 handler, it sends no callbacks, so timeouts reach
 * the listener only through the run thread's own path.
 */
final class Aitalk3MessageHandler extends Handler {
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            // The numeric cases are the decimal forms of the MSG_* hex codes, for example 784 =
            // 0X0310 and 1040 = 0X0410.
            case 784:
                // 通知开始录音
                Logging.d("SPEECH_Aitalk3", "MSG_START_RECORD");
                break;
            case 785:
                // 通知停止录音
                Logging.d("SPEECH_Aitalk3", "MSG_STOP_RECORD");
                break;
            case 1025:
                // 有语音活动
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_START");
                break;
            case 1026:
                // 语音终点
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_END");
                break;
            case 1027:
                // 刷新终点
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_FLUSH_END");
                break;
            case 1039:
                // 没有检测到语音
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_NO_DETECT");
                break;
            case 1040:
                // 响应超时
                Logging.d("SPEECH_Aitalk3", "MSG_RESPONSE_TIMEOUT");
                break;
            case 1041:
                // 语音超时
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_TIMEOUT");
                break;
            case 1280:
                // 已有结果
                Logging.d("SPEECH_Aitalk3", "MSG_HAVE_RESULT FROM MSGHANDER");
                break;
            case 1042:
                // 程序强制停止
                Logging.d("SPEECH_Aitalk3", "MSG_END_BY_USER");
                break;
            default:
                Logging.d("SPEECH_Aitalk3", "unkown  message: " + msg.what);
        }
    }
}
