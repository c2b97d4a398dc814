/*
 * Runs one Aitalk4 recognition task on its own thread. It clears the shared results, waits up to
 * TIMEOUT_WAIT_QUEUE ms for asrRunLock, and runs the native task while holding it. Failures are
 * reported as 800011 (no lock or interrupted) or 800014 (nonzero task result). The finally block
 * then offers the results and releases the lock only if this run took it.
 */
package com.iflytek.aitalk;

import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

final class Aitalk4RunThread implements Runnable {
    /** 识别引擎任务开始运行结果。 */
    int runResult = 0;

    /** 是否拿到锁 */
    boolean lockAcquired = false;

    public final void run() {
        // 清空前次可能短暂停留的结果
        Aitalk4.mResult.clear();
        try {
            Logging.i(Aitalk4.TAG, "AsrRunThread to start");
            lockAcquired = Aitalk4.asrRunLock.tryLock(Aitalk4.TIMEOUT_WAIT_QUEUE, TimeUnit.MILLISECONDS);
            if (!lockAcquired) {
                Logging.e(Aitalk4.TAG, "AsrRunThread tryLock  is unavailable");
                // 通知识别引擎异常
                Aitalk4.errorCallback(800011);
                return;
            }
            // 启动识别任务
            runResult = Aitalk4.JniRunTask();
            if (0 != runResult) {
                Logging.i(Aitalk4.TAG, "AsrRunThread Start Error! nRet = " + runResult);
                Aitalk4.errorCallback(800014);
            }
            Logging.i(Aitalk4.TAG, "AsrRunThread run ok ");
        } catch (InterruptedException e) {
            Logging.e(Aitalk4.TAG, "AsrRunThread interrupted");
            e.printStackTrace();
            Aitalk4.errorCallback(800011);
        } finally {
            // Runs even after the 2 s lock wait fails or is interrupted, but errorCallback has
            // already nulled the listener by then.
            Aitalk4.resultCallback();
            // Unlocking a lock this thread does not hold would throw IllegalMonitorStateException.
            if (lockAcquired) {
                Aitalk4.asrRunLock.unlock();
            }
            Logging.i(Aitalk4.TAG, "AsrRunThread run End!");
        }
    }
}
