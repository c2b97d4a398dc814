/*
 * Runs engine events on the handler's thread: a self-repeating 100 ms progress tick, delivery of
 * search results and errors to the listener, and the recording timeout.
 */
package com.iflytek.voicesearch;

import android.os.Handler;
import android.os.Message;

import com.iflytek.recognizer.outputret.HummingSearchResult;

final class EngineHandler extends Handler
{
    final VoiceSearchEngine engine;

    EngineHandler(VoiceSearchEngine engine) {
        this.engine = engine;
    }

    // 0: progress tick every 100 ms, 1: search result, 2: search error, 3: recording timeout
    public final void handleMessage(Message msg) {
        switch (msg.what)
        {
        case 0:
            Message nextMsg = new Message();
            nextMsg.what = 0;
            // Re-posts itself before doing any work, so ticks continue until the engine removes
            // message 0 or all messages.
            this.engine.handler.sendMessageDelayed(nextMsg, 100L);
            engine.elapsedTicks = engine.elapsedTicks + 1;

            // Progress in milliseconds lags one tick behind. The first tick reports 0, and with
            // maxDuration 10000 the 101st tick reports 10000, which stops recording.
            int currentProgress = (engine.elapsedTicks - 1) * 100;

            if (engine.listener != null) {
                engine.listener.onRecordProgress(engine.maxDuration, currentProgress,
                    currentProgress / engine.maxDuration);
            }

            if (currentProgress != engine.maxDuration) break;
            engine.recorder.stopRecording(true); break;
        case 1:
            HummingSearchResult resultObj = (HummingSearchResult)msg.obj;
            if (engine.listener != null)
                engine.listener.onVoiceSearchComplete(resultObj);
            break;
        case 2:
            int errCode = msg.arg1;
            if (engine.listener != null)
                engine.listener.onVoiceSearchError(errCode);
            break;
        case 3 :
        	engine.stopRecording();
        }
    }
}
