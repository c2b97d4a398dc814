/*
 * Runs one Aitalk3 recognition task on its own thread. It empties the shared result list, waits a
 * bounded time for the engine lock, and runs the native task. It then maps a failing return code
 * to an error code. In finally it reports either that error or the results, and releases the lock
 * if this run holds it.
 */
package com.iflytek.aitalk;

import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

/**
 * Both fields belong to this Runnable instance, so each run tracks its own result and lock state.
 */
final class Aitalk3RunThread implements Runnable {
    /** 识别引擎任务开始运行结果。 */
    int runResult = 0;

    /** 是否拿到锁 */
    boolean lockAcquired = false;

    public final void run() {
        // 清空前次可能短暂停留的结果
        while (!Aitalk3.mResult.isEmpty()) {
            Aitalk3.mResult.remove(0);
        }
        try {
            Logging.i(Aitalk3.TAG, "AsrRunThread to start");
            lockAcquired = Aitalk3.asrRunLock.tryLock(Aitalk3.TIMEOUT_WAIT_QUEUE, TimeUnit.MILLISECONDS);
            if (!lockAcquired) {
                Logging.e(Aitalk3.TAG, "AsrRunThread tryLock  is unavailable");
                // 通知识别引擎异常: finally sends it
                runResult = 800011;
                return;
            }
            // 启动识别任务
            runResult = Aitalk3.JniRunTask();
            if (0 != runResult) {
                Logging.i(Aitalk3.TAG, "AsrRunThread Start Error! nRet = " + runResult);
                // Native code 3 becomes 800016; any other nonzero code, negative ones included,
                // becomes 800014 (for example -1 gives 800014).
                if (3 == runResult) {
                    runResult = 800016;
                } else {
                    runResult = 800014;
                }
            }
            Logging.i(Aitalk3.TAG, "AsrRunThread run ok ");
        } catch (InterruptedException e) {
            Logging.e(Aitalk3.TAG, "AsrRunThread interrupted");
            e.printStackTrace();
            runResult = 800011;
        } finally {
            // Every error above leaves a positive runResult; only 0 sends the results.
            if (runResult > 0) {
                Aitalk3.errorCallback(runResult);
                Logging.i(Aitalk3.TAG, "AsrRunThread run nError " + runResult);
            } else {
                Aitalk3.resultCallback();
            }
            // Unlocking a ReentrantLock the thread does not hold throws
            // IllegalMonitorStateException, hence the flag.
            if (lockAcquired) {
                Aitalk3.asrRunLock.unlock();
            }
            Logging.i(Aitalk3.TAG, "AsrRunThread run End!");
        }
    }
}
