/*
 * Wraps a native speech-recognition engine from the aitalk4-jni library behind static methods and
 * shared static state. A caller checks or copies the packaged assets, then creates the engine from
 * the asset file descriptor and offsets. Calling start with a listener spawns a run thread that
 * holds asrRunLock while the native task runs, and audio goes in through appendData and endData.
 * Message codes go through onCallMessage to a handler, and onCallResult reads results into
 * mResult. The listener is stored per start and cleared after its first onError or onResults call,
 * so later reports for that run are dropped.
 */
package com.iflytek.aitalk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Aitalk4 {
    static final String TAG = "SPEECH_Aitalk4";
    /** 识别无反应等待时延 ：4秒 */
    private static final int WAIT_OUT_TIME = 4000;
    /** 语音识别时超时20秒 */
    private static final int SPEECH_OUT_TIME = 20000;

    /**
     * Message codes the native layer passes to onCallMessage.
     */
    public static final int MSG_START_RECORD = 0X0310; // 开始录音
    public static final int MSG_STOP_RECORD = 0X0311; // 停止录音
    public static final int MSG_SPEECH_START = 0X0401; // 有语音活动
    public static final int MSG_SPEECH_END = 0X0402; // 语音终点
    public static final int MSG_SPEECH_FLUSH_END = 0X0403; // 刷新终点
    public static final int MSG_SPEECH_NO_DETECT = 0X040F; // 没有检测到语音
    /** 系统内部参数宏定义的错误码 */
    public static final int MSG_RESPONSE_TIMEOUT = 0X0410; // 响应超时
    public static final int MSG_SPEECH_TIMEOUT = 0X0411; // 语音超时
    public static final int MSG_END_BY_USER = 0X0412; // 程序强制停止

    public static final int MSG_HAVE_RESULT = 0X0500; // 已有结果
    public static final int MSG_DIALOG_CLOSE = 0X0901;

    /**
     * Parameter ids given as the first argument of JniSetParam; the setters at the end use 1, 2, 3
     * and 6.
     */
    public static final int PARAM_SENSITIVITY = 1;
    public static final int PARAM_RESPONSETIMEOUT = 2;
    public static final int PARAM_SPEECHTIMEOUT = 3;
    public static final int PARAM_SPEECHNOTIFY = 4;
    public static final int PARAM_AUDIODISCARD = 5;
    public static final int PARAM_ENHANCEVAD = 6;
    /**
     * Milliseconds a run thread waits for asrRunLock before failing with error 800011.
     */
    static final int TIMEOUT_WAIT_QUEUE = 2000;

    // 识别引擎是否已经运行任务
    static final ReentrantLock asrRunLock = new ReentrantLock();
    /**
     * Set by start and reset to null by errorCallback or resultCallback after one delivery, so a
     * listener receives at most one onError or onResults.
     */
    private static IAitalkListener mCallback = null;
    /**
     * Raw list of AitalkResult objects shared across threads: the run thread clears it,
     * onCallResult appends to it, and resultCallback and getRecognitionResults hand out this same
     * list object.
     */
    static final List mResult = new ArrayList();
    /**
     * Passed to setThreshold as the sensitivity value in creatAitalk.
     */
    private static final int REFUSE_CONFIDENCE = 0;

    // 语音前端消息处理出来
    private static Handler mMsgHandler = new Aitalk4MessageHandler();

    /**
     * Paths are built by concatenation: assets are read as aitalk4/<name>, copies go to
     * /data/data/<pkg>/resource/<name>.
     */
    private static final String APPDATA = "/data/data/";
    private static final String DEVIDER = "/";
    private static final String DESCFILES = "resource";
    private static final String SRCFILES = "aitalk4";
    // 资源文件名
    private static final String[] RESOURCES = { "grm.mp3", "ivcmnparam.mp3", "ivdtree.mp3", "ivfiller.mp3",
            "ivmodel.mp3", "ivvadmodels.mp3", "normmodel.mp3", "voicetaggrm.mp3", "vtsgmm.mp3" };
    // 识别引擎数据目录
    private static String mGrammarPath;
    /**
     * Volatile because stop sets it on one thread while appendData may read it on another; true
     * makes appendData drop data.
     */
    private static volatile boolean mStopAppendData = false;
    static {
        // Loaded during class initialization, so the native methods are bound before any static
        // method runs.
        System.loadLibrary("aitalk4-jni");
    }

    private static native int JniCreate(String recogpath, FileDescriptor fd, long[] offsets);

    private static native int JniDestroy();

    private static native void JniStart(String scene);

    private static native int JniStop();

    // 执行识别任务
    static native int JniRunTask();

    private static native int JniGetResCount();

    private static native int JniGetConfidence(int nResIndex);

    private static native int JniGetSlotNumber(int nResIndex);

    private static native int JniGetItemNumber(int nResIndex, int nSlot);

    private static native int JniGetItemId(int nResIndex, int nSlot, int nItemIndex);

    private static native String JniGetItemText(int nResIndex, int nSlot, int nItemIndex);

    private static native int JniAppendData(byte[] data, int len);

    private static native int JniEndData();

    private static native int JniBuildGrammar(byte[] strGrammar, int nlen);

    private static native int JniAddLexiconItem(String strLexType, String strLexItem, int nId);

    private static native int JniDeleteLexiconItem(String strLexType, String strLexItem);

    private static native int JniEndLexicon(String strLexType);

    private static native int JniSetParam(int nParamType, int nParamVal);

    private static native int JniCreateLexicon(String strLexType);

    private static native int JniUnloadLexicon(String strLexType);

    private static native String JniGetSlotName(int nResIndex, int nSlot);

    private static void startRunThread() {
        // Each call creates a new thread and Runnable; concurrent runs serialize on asrRunLock.
        new Thread(new Aitalk4RunThread()).start();
    }

    /**
     * 检测资源文件是否存在
     * 
     * @param context
     * @return
     */
    public static boolean checkAssetResValid(Context context) {
        // 如果每一个文件都存在了，即认为可用，不在做进一步判断
        try {
            // Only checks that each asset can be opened; the contents are not validated.
            for (int i = 0; i < RESOURCES.length; i++) {
                // openFd throws IOException when an asset is absent, so the first missing file
                // ends the loop and the method returns false.
                context.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[i]).close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拷贝识别资源文件到手机指定目录中
     * 
     * @param context
     * @return
     */
    public static boolean copyAssetRes(Context context) {
        boolean bRet = true;
        String pkgName = context.getPackageName();
        File descDirFile = new File(APPDATA + pkgName + DEVIDER + DESCFILES);
        if (!descDirFile.exists()) {
            descDirFile.mkdirs();
        }
        for (int i = 0; i < RESOURCES.length; i++) {
            // Stops at the first failed copy and returns false; files copied before it stay in
            // place.
            bRet = FileManager.copyAssetFile(context, APPDATA + pkgName + DEVIDER + DESCFILES + DEVIDER + RESOURCES[i],
                    SRCFILES + DEVIDER + RESOURCES[i]);
            if (bRet == false) {
                break;
            }
        }
        return bRet;
    }

    /**
     * 语音前短初始化
     */
    public static boolean creatAitalk(Context context) {
        Logging.d(TAG, "creatAitalk");
        int nRet = -1;
        // Engine data directory /data/data/<pkg>/, which addLexiconItem also uses to find lexicon
        // files.
        mGrammarPath = APPDATA + context.getPackageName() + DEVIDER;
        // 获取FD偏移量
        long[] offsets = new long[RESOURCES.length];
        AssetFileDescriptor descriptor;
        try {
            for (int i = 0; i < RESOURCES.length; i++) {
                descriptor = context.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[i]);
                // offsets[i] is where RESOURCES[i] starts inside the package file, so the array
                // keeps the order of RESOURCES.
                offsets[i] = descriptor.getStartOffset();
                descriptor.close();
            }
            // Every asset here lives in the same package file, so the descriptor of the first one
            // serves for every offset.
            descriptor = context.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[0]);
            nRet = JniCreate(mGrammarPath, descriptor.getFileDescriptor(), offsets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logging.d(TAG, "ASR Create = " + nRet);
        // Parameters are applied even if JniCreate failed or threw; nRet stays -1 if it threw.
        setThreshold(REFUSE_CONFIDENCE);
        setResponseTimeout(WAIT_OUT_TIME);
        setSpeechTimeout(SPEECH_OUT_TIME);
        int vadRet = setVAD(0);
        Logging.d(TAG, "vadRet = " + vadRet);
        // Success depends only on JniCreate; the setters' results are logged (for VAD) or dropped.
        if (nRet == 0) {
            return true;
        }
        return false;
    }

    /**
     * 释放识别语音前端，销毁识别引擎。
     */
    public static void destory() {
        // stop runs first so a running task is asked to end before the engine is destroyed; with
        // no lock held, stop does nothing.
        stop();
        JniDestroy();
        Logging.d(TAG, " ASR engine destoryed!");
    }

    /**
     * 停止识别
     */
    public static void stop() {
        Logging.d(TAG, " ASR is locked = " + asrRunLock.isLocked());
        // isLocked is true while any thread holds the lock, including a lexicon edit in
        // addLexiconItem or deleteLexiconItem, not only a running task.
        if (asrRunLock.isLocked()) {
            Logging.d(TAG, " ASR stop begin!");
            JniStop();
            // Set after JniStop; from then until the next start, appendData returns 0 without
            // reaching the engine.
            mStopAppendData = true;
            Logging.d(TAG, " ASR stop end!");
        }
    }

    /**
     * 是否正在识别
     * 
     * @return
     */
    public static boolean isRuning() {
        // Same test stop uses; it is a momentary reading that can change right after it returns.
        return asrRunLock.isLocked();
    }

    /**
     * 开始识别
     */
    public static void start(final IAitalkListener cb) {
        // Reset before the thread starts so audio appended right after start reaches the engine.
        // The new listener replaces any earlier one, so a previous run that has not reported yet
        // will report to this listener.
        mStopAppendData = false;
        mCallback = cb;
        startRunThread();
    }

    public static void setScene(String strScene) {
        // A null or empty scene falls back to "NONE" before the native call.
        if (strScene == null || strScene.length() == 0) {
            strScene = "NONE";
        }
        JniStart(strScene);
    }

    public static int onCallMessage(int msg) {
        Logging.d(TAG, "onCallMessage");
        // Posting hands the code to mMsgHandler, so handleMessage runs on the handler's looper
        // thread, not the caller's; this method always returns 0.
        Message message = mMsgHandler.obtainMessage(msg);
        // 立即发送Message
        mMsgHandler.sendMessageDelayed(message, 0);
        return 0;
    }

    public static int onCallResult() {
        int nResCount = 0;
        int nConfidence = 0;
        int nSlot = 0;
        int nItemCount = 0;
        // Walks results as a tree: result index, then slot, then item. For example, two results
        // where the first has three slots and its second slot has 0 items add two AitalkResult
        // objects, the first with two AddSlot calls.
        nResCount = JniGetResCount();
        Logging.d(TAG, "onCallResult: result count: " + nResCount);
        if (nResCount > 0) {
            for (int nRes = 0; nRes < nResCount; ++nRes) {
                String strSlotName = null;
                nSlot = JniGetSlotNumber(nRes);
                nConfidence = JniGetConfidence(nRes);
                Logging.d(TAG, "onCallResult res:" + (nRes + 1) + " sentenceId:" + 0 + "  confidence:" + nConfidence
                        + " SlotCount:" + nSlot);
                // The sentence id is fixed at 0, and the slot count is nSlot even when slots are
                // skipped below.
                AitalkResult result = new AitalkResult(0, nConfidence, nSlot);
                for (int nSlotIndex = 0; nSlotIndex < nSlot; ++nSlotIndex) {
                    String[] strItemTexts;
                    strItemTexts = null;
                    nItemCount = JniGetItemNumber(nRes, nSlotIndex);
                    // A slot whose item count is zero or negative is logged and not added to the
                    // result.
                    if (nItemCount > 0) {
                        int[] nItemIds = new int[nItemCount];
                        strItemTexts = new String[nItemCount];
                        strSlotName = JniGetSlotName(nRes, nSlotIndex);
                        Logging.d(TAG, "onCallResult slot:" + (nSlotIndex + 1) + " iItemCount:" + nItemCount
                                + " slotName:" + strSlotName);
                        for (int i = 0; i < nItemCount; ++i) {
                            nItemIds[i] = JniGetItemId(nRes, nSlotIndex, i);
                            strItemTexts[i] = JniGetItemText(nRes, nSlotIndex, i);
                            // A null item text is stored as an empty string, so the array holds no
                            // nulls.
                            if (strItemTexts[i] == null) {
                                strItemTexts[i] = "";
                            }
                            Logging.d(TAG, "onCallResult slot item:" + (i + 1) + " itemTexts:" + strItemTexts[i]
                                    + " itemIds " + nItemIds[i]);
                        }
                        result.AddSlot(strSlotName, nItemCount, nItemIds, strItemTexts);
                    } else
                        Logging.e(TAG, "Error iItemCount < 0");
                }
                mResult.add(result);
            }
        }
        // Delivers on the calling thread even when nResCount is 0, in which case the listener gets
        // the list as it stands.
        resultCallback();
        Logging.d(TAG, "MSG_HAVE_RESULT");
        return 0;
    }

    /**
     *警告消息回调,并清除回调
     *
     * */
    public static void errorCallback(final int nError) {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        try {
            // Exceptions from the listener are swallowed, and the listener is cleared even when it
            // threw.
            mCallback.onError(nError);
        } catch (Exception e) {

        }
        mCallback = null;
        Logging.v(TAG, "IRecognitionListener : hava error");
    }

    public static void resultCallback() {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        try {
            // Passes the shared mResult itself, which the next run clears.
            mCallback.onResults(mResult);
        } catch (Exception e) {

        }
        mCallback = null;
        Logging.v(TAG, "IRecognitionListener : have result");
    }

    /**
     * 添加音频数据
     * 
     * @param buffer
     *            音频数据
     * @param len
     *            数据长度
     * @return 添加是否成功
     */
    public static int appendData(byte[] buffer, int len) {
        // Returns 0 without calling the engine after stop, until start runs again.
        if (mStopAppendData)
            return 0;
        return JniAppendData(buffer, len);
    }

    public static int endData() {
        return JniEndData();
    }

    public static int addLexiconItem(String lexiconName, String[] words, int itemId, boolean reload) {
        // A null name or no words returns 0 before touching the lock or the engine.
        if (lexiconName == null) {
            Logging.e(TAG, "addLexiconItem lexiconName null.");
            return 0;
        }
        if (words == null || words.length == 0) {
            Logging.e(TAG, "addLexiconItem words size 0.");
            return 0;
        }
        int successCount = 0;
        int result;
        // tryLock does not wait: if a recognition run or another lexicon edit holds the lock,
        // nothing changes and 0 is returned.
        if (Aitalk4.asrRunLock.tryLock()) {
            if (reload) {// 1.1 卸载lexicon
                result = JniUnloadLexicon(lexiconName);
                Logging.d(TAG, "addLexiconItem __1.1__ JniUnloadLexicon old ret=" + result);
                // 1.2 删除本地文件
                String filePath = mGrammarPath + lexiconName.replace("<", "").replace(">", "") + "_";
                File file = new File(filePath);
                boolean bRet = file.delete();
                Logging.d(TAG, "addLexiconItem __1.2__DELETE  " + filePath + " ret=" + bRet);
            }
            for (String s : words) {
                // 1.2 添加slot
                result = JniAddLexiconItem(lexiconName, s, itemId);
                if (result == 0) {
                    successCount++;
                }
                itemId++;
            }
            // 1.3 后处理
            result = JniEndLexicon(lexiconName);
            Logging.d(TAG, "addLexiconItem __1.4 JniEndLexicon ret=" + result);
            Aitalk4.asrRunLock.unlock();
        }
        return successCount;
    }

    /***
     * 移除词槽参数
     * 
     * @param lexiconName
     * @param words
     * @return
     */
    public static int deleteLexiconItem(String lexiconName, String[] words) {
        int iRemovedCount = 0;
        // As in addLexiconItem, a held lock gives 0 at once; no words also gives 0.
        if (words != null && words.length != 0 && Aitalk4.asrRunLock.tryLock()) {
            for (String s : words) {
                // 移除词槽参数
                int result = JniDeleteLexiconItem(lexiconName + '\0', s + '\0');
                if (result == 0) {
                    iRemovedCount++;
                }
            }
            // 1.3 后处理
            JniEndLexicon(lexiconName + '\0');
            Aitalk4.asrRunLock.unlock();
        }
        return iRemovedCount;
    }

    public static int buildGrammar(byte[] grammar, int buffer_length) {
        return JniBuildGrammar(grammar, buffer_length);
    }

    /**
     * 获取识别结果
     * 
     * @param taskId
     * @return
     */
    public static List getRecognitionResults(long taskId) {
        // taskId is ignored; the shared list is returned and can change with the next run.
        return mResult;
    }

    /**
     * Each setter returns the native JniSetParam result unchanged.
     */
    public static int setThreshold(int nSens) {
        return JniSetParam(PARAM_SENSITIVITY, nSens);
    }

    public static int setResponseTimeout(int nTimeout) {
        return JniSetParam(PARAM_RESPONSETIMEOUT, nTimeout);
    }

    public static int setSpeechTimeout(int nTimeout) {
        return JniSetParam(PARAM_SPEECHTIMEOUT, nTimeout);
    }

    /**
     * Writes PARAM_ENHANCEVAD; creatAitalk passes 0.
     */
    public static int setVAD(int nEnablevad) {
        return JniSetParam(PARAM_ENHANCEVAD, nEnablevad);
    }
}
