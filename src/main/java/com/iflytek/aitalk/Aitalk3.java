/*
 * Wraps a native speech-recognition engine, loaded from the "aitalk3-jni" library, in static
 * methods that share one engine instance. creatAitalk builds the engine from the packaged assets
 * by passing one asset file descriptor plus each resource's start offset. If that throws, it falls
 * back to copies under the app's data folder, and then to restoring those copies from the zip
 * backup that copyAssetRes writes to external storage. start stores the listener and launches a
 * thread running Aitalk3RunThread. onCallMessage posts event codes to a Handler, and onCallResult
 * appends parsed results to the shared mResult list. asrRunLock is the shared run-state flag:
 * isRuning and stop test it, while lexicon and grammar building only proceed when tryLock
 * succeeds.
 */
package com.iflytek.aitalk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Aitalk3 {
    static final String TAG = "SPEECH_Aitalk3";
    /**
     * Applied in creatAitalk through setResponseTimeout and setSpeechTimeout right after the
     * engine is created.
     */
    private static final int WAIT_OUT_TIME      = 3000;
    private static final int SPEECH_OUT_TIME    = 7000;
    /**
     * Event codes; onCallMessage forwards whatever int it receives unchanged as the Message's what
     * field.
     */
    public static final int MSG_START_RECORD    = 0x310;// 开始录音
    public static final int MSG_STOP_RECORD     = 0x311;// 结束录音
    public static final int MSG_SPEECH_START    = 0x401;// 说话被检测到时被调用
    public static final int MSG_SPEECH_END      = 0x402;// 说话结束
    public static final int MSG_SPEECH_FLUSH_END= 0x403;// 说话结束，识别结果返回前被调用
    public static final int MSG_SPEECH_NO_DETECT= 0x40f;// 说话没检测到;
    public static final int MSG_RESPONSE_TIMEOUT= 0x410;// 页面超时
    public static final int MSG_SPEECH_TIMEOUT  = 0x411;// 说话超时
    public static final int MSG_END_BY_USER     = 0x412;// 用户取消
    public static final int MSG_HAVE_RESULT     = 0x500;// 有识别结果
    public static final int MSG_DIALOG_CLOSE    = 0x901;// 对话框退出
    public static final int MSG_RES_ERROR       = 0x03;

    /**
     * Parameter type ids for JniSetParam; the shown setters use 1, 2, 3 and 6.
     */
    public static final int PARAM_SENSITIVITY   =1;//灵敏度
    public static final int PARAM_RESPONSETIMEOUT=2;//页面超时
    public static final int PARAM_SPEECHTIMEOUT =3;//说话超时
    public static final int PARAM_SPEECHNOTIFY  =4;
    public static final int PARAM_AUDIODISCARD  =5;
    public static final int PARAM_ENHANCEVAD    =6;

    /** 超时时间 */
    static final int TIMEOUT_WAIT_QUEUE = 2000;
    static {
        // Runs once during class initialization, so every native method below can be called only
        // after this succeeds; a missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary("aitalk3-jni");
    }

    //asr 运行时锁
    static final ReentrantLock asrRunLock = new ReentrantLock();
    /**
     * Replaced on every start call and read by errorCallback and resultCallback, which both return
     * early while it is null.
     */
    private static IAitalkListener mCallback = null;
    /**
     * One list shared by every session: onCallResult appends to it, and resultCallback and
     * getRecognitionResults hand out this same instance.
     */
    static final List mResult = new ArrayList();
    /**
     * Used as the sensitivity threshold, so creatAitalk sets sensitivity to 0.
     */
    private static final int REFUSE_CONFIDENCE = 0;
    /**
     * Together these build the data folder /data/data/<package>/resource/, the asset paths
     * aitalk3/<name>, and the backup zip at <external storage>/backup/aitalk.zip.
     */
    private static final String APPDATA = "/data/data/";
    private static final String DEVIDER = "/";
    private static final String DESCFILES = "resource";
    private static final String SRCFILES = "aitalk3";
    private static final String DESCZIP = "/backup/aitalk.zip";
    /**
     * Parallel to DESCRESOURCES by index, so entry i is copied to the file named there, for
     * example "ivAM.mp3" becomes "ivAM.irf"; the order also defines startOffsets for the native
     * side.
     */
    private static final String RESOURCES[] = new String[]{"grm.mp3",
            "iFlyDefG.mp3", "ivAM.mp3", "ivCMNParam.mp3", "ivDTree.mp3",
            "ivFM.mp3", "ivMHTab.mp3", "ivModel.mp3", "ivNumb.mp3",
            "VoiceTagGrm.mp3"};
    private static final String DESCRESOURCES[] = new String[]{"grm.irf",
            "iFlyDefG", "ivAM.irf", "ivCMNParam.irf", "ivDTree.irf", "ivFM.irf",
            "ivMHTab.irf", "ivModel.irf", "ivNumb.irf", "VoiceTagGrm.irf"};
    private static Handler mMsgHandler = new Aitalk3MessageHandler();
    public static native int JniGetVersion();

    /**
     * 从data目录创建
     *
     * @param configPath
     * @param resPath
     * @return
     */
    private static native int JniCreateFromSd(String configPath,
                                              String resPath);

    /**
     * 从资源文件创建
     *
     * @param dataPath
     * @param fd
     * @param offsets
     * @return
     */
    private static native int JniCreateFromAsset(String dataPath,
                                                 FileDescriptor fd, long[] offsets);

    /**
     * 销毁
     *
     * @return
     */
    private static native int JniDestroy();

    /**
     * 开始
     *
     * @param scene
     * @return
     */
    private static native int JniStart(String scene);

    /**
     * 停止
     *
     * @return
     */
    private static native int JniStop();

    /**
     * 运行任务
     *
     * @return
     */
    static native int JniRunTask();

    /**
     * 获取结果个数
     *
     * @return
     */
    private static native int JniGetResCount();

    /**
     * 获取结果中句子的id
     *
     * @param resIndex
     * @return
     */
    private static native int JniGetSentenceId(int resIndex);

    /**
     * 获取结果置信度
     *
     * @param resIndex
     * @return
     */
    private static native int JniGetConfidence(int resIndex);

    /**
     * 获取结果中槽个数
     *
     * @param resIndex
     * @return
     */
    private static native int JniGetSlotNumber(int resIndex);

    /**
     * 获取槽内项的个数
     *
     * @param resIndex
     * @param slotIndex
     * @return
     */
    private static native int JniGetItemNumber(int resIndex, int slotIndex);

    /**
     * 获取项的id
     *
     * @param resIndex
     * @param slotIndex
     * @param itemIndex
     * @return
     */
    private static native int JniGetItemId(int resIndex, int slotIndex,
                                           int itemIndex);

    /**
     * 获取项中文本
     *
     * @param resIndex
     * @param slotIndex
     * @param itemIndex
     * @return
     */
    private static native String JniGetItemText(int resIndex, int slotIndex,
                                                int itemIndex);

    /**
     * 追加数据
     *
     * @param data
     * @param len
     * @return
     */
    private static native int JniAppendData(byte[] data,
                                            int len);

    /**
     * 结束
     *
     * @return
     */
    private static native int JniEndData();

    /**
     * 构建识别语法
     *
     * @param grammar
     * @param len
     * @return
     */
    private static native int JniBuildGrammar(byte[] grammar,
                                              int len);

    /**
     * 添加一个词组
     *
     * @param word
     * @param id
     * @return
     */
    private static native int JniAddLexiconItem(String word,
                                                int id);

    /**
     * 初始化词组
     *
     * @param lexiconName
     * @param newLexicon
     * @return
     */
    private static native int JniBeginLexicon(String lexiconName,
                                              boolean newLexicon);

    /**
     * 结束词组
     *
     * @return
     */
    private static native int JniEndLexicon();

    private static native int JniSetParam(int type, int value);

    private static native int JniMakeVoiceTag(String tag,
                                              String path, byte[] data, int len);

    // 检查assets资源是否可以打开
    public static boolean checkAssetResValid(Context context) {

        // Opens and immediately closes each asset in order; the first IOException stops the loop
        // and gives false.
        try {

            for (int i = 0; i < RESOURCES.length; ++i) {
                InputStream is = context.getResources().getAssets()
                        .open(SRCFILES + DEVIDER + RESOURCES[i]);
                is.close();
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 拷贝引擎所需要的语法数据结构到data目录下
    public static boolean copyAssetRes(Context context) {
        boolean ret = false;

        String pkgName = context.getPackageName();
        File file = new File(APPDATA + pkgName + DEVIDER + DESCFILES);
        // The resource folder must exist before copying, because FileManager.copyAssetFile writes
        // directly into it.
        if (!file.exists()) {
            file.mkdirs();
        }

        String srcStr = SRCFILES + DEVIDER;
        String desStr = APPDATA + pkgName + DEVIDER + DESCFILES + DEVIDER;
        ret = true;
        for (int i = 0; i < RESOURCES.length; ++i) {

            // The copy result is assigned to ret inside the condition. On failure, the files for
            // indices 0 to i-1 are deleted, the folder deletion is attempted, and the loop ends
            // with ret false.
            if (ret = FileManager.copyAssetFile(context, desStr
                    + DESCRESOURCES[i], srcStr + RESOURCES[i])) {
            } else {
                // 出错删除文件和目录
                for (int j = 0; j < i; j++) {

                    File f = new File(desStr + DESCRESOURCES[j]);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                file.delete();
                break;
            }
        }

        // The backup zip is only written after every copy succeeded, and the method then returns
        // the zip result rather than the copy result.
        if (ret) {
            ret = FileManager.zip(APPDATA + pkgName + DEVIDER + DESCFILES,
                    Environment.getExternalStorageDirectory().toString()
                            + DESCZIP);
            Logging.d(TAG, "zip ret = " + ret);
        }

        return ret;
    }

    // 解压备份的资源到data目录下
    public static boolean unzipRes(Context context) {

        String pkgName = context.getPackageName();
        String zipPath = Environment.getExternalStorageDirectory()
                .toString() + DESCZIP;
        String destDir = APPDATA + pkgName + DEVIDER + DESCFILES;
        // Every entry is checked before anything is extracted, so a zip with even one entry
        // outside the folder is not unpacked at all.
        if (!entriesStayInFolder(zipPath, destDir)) {
            Logging.d(TAG, "unzipRes entry outside resource folder");
            return false;
        }
        return FileManager.unZip(zipPath, destDir);
    }

    /**
     * Resolves each entry against destDir with getCanonicalPath, which removes ".." parts and
     * symlinks. For example, with destDir /data/data/p/resource, an entry "../x" resolves to
     * /data/data/p/x, which does not start with "/data/data/p/resource/", so the result is false.
     */
    private static boolean entriesStayInFolder(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String base = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                // The second test accepts an entry such as "." that resolves to the folder itself,
                // since adding the separator makes it equal to base.
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing happens in finally so the ZipFile is released on the early return, the
            // normal return and the exception path.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 创建识别引擎
    public static boolean creatAitalk(Context context) {
        Logging.d(TAG, "creatAitalk");
        int retRec = -1;
        // Filled in the same order as RESOURCES, one offset per resource.
        long startOffsets[] = new long[RESOURCES.length];
        String pkgName = context.getPackageName();
        String dataPath = APPDATA + pkgName + DEVIDER;

        try {
            for (int i = 0; i < RESOURCES.length; ++i) {

                // Each start offset is the resource's position inside the descriptor;
                // startOffsets[i] lines up with RESOURCES[i] for the native side.
                AssetFileDescriptor descriptor = context.getResources().getAssets()
                        .openFd(SRCFILES + DEVIDER + RESOURCES[i]);
                startOffsets[i] = descriptor.getStartOffset();
                descriptor.close();
            }
            // Only the descriptor of the first resource is passed, while the offsets locate all of
            // them. An asset that cannot be opened as a descriptor throws, and that leads to the
            // fallback below.
            retRec = JniCreateFromAsset(dataPath, context.getResources().getAssets()
                    .openFd(SRCFILES + DEVIDER + RESOURCES[0]).getFileDescriptor(), startOffsets);

        } catch (Exception e) {
            Logging.d(TAG, "ASR Create From Asset error" + " and Create From data");

            // Both arguments to JniCreateFromSd are the same resource folder path,
            // /data/data/<package>/resource/.
            dataPath = APPDATA + pkgName + DEVIDER + DESCFILES + DEVIDER;
            retRec = JniCreateFromSd(dataPath, APPDATA + pkgName + DEVIDER
                    + DESCFILES + DEVIDER);
            // When creating from the data folder fails, the files are restored from the external
            // backup zip and creation is tried once more.
            if (0 != retRec) {
                if (unzipRes(context)) {
                    Logging.d(TAG, "unzipRes ok");
                    retRec = JniCreateFromSd(dataPath, APPDATA + pkgName + DEVIDER
                            + DESCFILES + DEVIDER);
                } else {
                    Logging.d(TAG, "unzipRes error");
                }
            }
        }

        Logging.d(TAG, "ASR Create = " + retRec);

        //这里可以自行改掉初始的相关的参数
        //[param0]灵敏度
        setThreshold(REFUSE_CONFIDENCE);
        //[param1]页面超时
        setResponseTimeout(WAIT_OUT_TIME);
        //[param2]说话超时
        setSpeechTimeout(SPEECH_OUT_TIME);

        // These parameters, with VAD set to 0, are applied even when creation failed, and only the
        // VAD return value is logged.
        int vadRet = setVAD(0);
        Logging.d(TAG, "vadRet = "+vadRet);

        if (retRec == 0) {
            return true;
        }

        return false;
    }

    /* 销毁 */
    public static void destory() {
        // Stopping first asks a running recognition to end before the native engine is destroyed.
        Aitalk3.stop();
        JniDestroy();
        Logging.d(TAG, " ASR engine destoryed!");
    }

    public static boolean isRuning() {
        // isLocked reports a lock held by any thread, not only the caller, so this is true while
        // another thread holds asrRunLock.
        return asrRunLock.isLocked();
    }

    public static void stop() {
        Logging.d(TAG, "ASR is locked = " + asrRunLock.isLocked());
        // JniStop is only called while some thread holds asrRunLock; otherwise stop only logs.
        if (asrRunLock.isLocked()) {
            Logging.d(TAG, " ASR stop begin!");
            JniStop();
            Logging.d(TAG, " ASR stop end!");
        }
    }

    /* 启动识别器 */
    public static void start(IAitalkListener cb) {
        // The callback is set before the thread starts. Each call starts a new thread and does not
        // check isRuning first.
        mCallback = cb;
        new Thread(new Aitalk3RunThread()).start();
    }

    /* 设置场景 */
    public static void setScene(String sceneText) {
        // 设置引擎应用场景
        JniStart(sceneText);
    }

    /**
     * The code is posted with zero delay, so it is handled later on the Handler's thread; the
     * return value is always 0.
     */
    public static int onCallMessage(int msg) {
        Logging.d(TAG, "onCallMessage");
        Message message = mMsgHandler.obtainMessage(msg);
        mMsgHandler.sendMessageDelayed(message, 0);
        return 0;
    }

    public static int onCallResult() {
        // Results are read by index from 0 to count - 1, and a count of 0 or less adds nothing.
        int count = JniGetResCount();
        Logging.d(TAG, "onCallResult: result count: " + count);

        for (int i = 0; i < count; i++) {
            int sentenceID = JniGetSentenceId(i);
            int slotCount = JniGetSlotNumber(i);
            int confidence = JniGetConfidence(i);
            Logging.d(TAG, "onCallResult res:" + (i + 1) + " sentenceId:"
                    + sentenceID + "  confidence:" + confidence
                    + " SlotCount:" + slotCount);

            AitalkResult result = new AitalkResult(sentenceID, confidence, slotCount);
            for (int k = 0; k < slotCount; k++) {
                // The slot name is always the empty string because no native slot-name call is
                // made.
                String slotName = "";
                int iItemCount = JniGetItemNumber(i, k);
                // A slot with zero or fewer items is logged and skipped, so the AitalkResult can
                // hold fewer slots than slotCount.
                if (iItemCount > 0) {
                    int[] itemIds = new int[iItemCount];
                    String[] itemTexts = new String[iItemCount];
                    Logging.d(TAG, "onCallResult slot:" + (k + 1)
                            + " iItemCount:" + iItemCount + " slotName:"
                            + slotName);
                    for (int j = 0; j < iItemCount; j++) {
                        itemIds[j] = JniGetItemId(i, k, j);
                        itemTexts[j] = JniGetItemText(i, k, j);
                        // A null native text becomes "" so listeners never see null item texts.
                        if (itemTexts[j] == null) {
                            itemTexts[j] = "";
                        }
                        Logging.d(TAG, "onCallResult slot item:" + (j + 1)
                                + " itemTexts:" + itemTexts[j] + " itemIds "
                                + itemIds[j]);
                    }
                    result.AddSlot(slotName, iItemCount, itemIds, itemTexts);
                } else {
                    Logging.e(TAG, "Error iItemCount < 0");
                }
            }
            // Results are appended, so mResult keeps earlier entries alongside the new ones.
            mResult.add(result);
        }
        Logging.d(TAG, "MSG_HAVE_RESULT");
        return 0;
    }

    /**
     * Exceptions thrown by the listener are caught and discarded, so they do not propagate to the
     * caller.
     */
    public static void errorCallback(int what) {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }

        try {
            mCallback.onError(what);
        } catch (Exception e) {

        }

        Logging.v(TAG, "IRecognitionListener : hava error");
    }

    public static void resultCallback() {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        try {
            mCallback.onResults(mResult);
        } catch (Exception e) {

        }
        Logging.v(TAG, "IRecognitionListener : have result");
    }

    // 加入录音数据到引擎
    public static int appendData(byte[] data, int len) {
        return JniAppendData(data, len);
    }

    // 通知录音结束
    public static int endData() {
        return JniEndData();
    }

    // 加词
    public static int addLexiconList(String lexiconName, List lexiconList) {
        int addedCount = 0;
        // If another thread holds the lock, the method returns 0 without touching the engine. A
        // thread that already holds it re-enters, because the lock is reentrant. Every element of
        // lexiconList must be a LexiconInfo, or the cast throws ClassCastException.
        if (asrRunLock.tryLock()) {
            int rst = JniBeginLexicon(lexiconName, true);
            Logging.d(TAG, "Aitalk3 JniBeginLexicon ret= " + rst);
            Iterator iterator = lexiconList.iterator();
            while (iterator.hasNext()) {
                LexiconInfo info = (LexiconInfo) iterator
                        .next();
                Logging.d(TAG, "Aitalk3 JniBeginLexicon = "
                        + info.getWord() + " "
                        + info.getId());
                rst = JniAddLexiconItem(info.getWord(),
                        info.getId());
                if (rst == 0) {
                    // addedCount counts only items the engine accepted; failed items are logged and
                    // skipped.
                    addedCount++;
                } else {
                    Logging.d(TAG, "Aitalk3 addLexiconItem error| rst = " + rst);
                }

            }
            // The lexicon is closed even when JniBeginLexicon or some items returned errors.
            rst = JniEndLexicon();
            Logging.d(TAG, "Aitalk3 JniEndLexicon ret= " + rst);
            asrRunLock.unlock();
        }

        return addedCount;
    }

    // 构建识别语法
    public static int buildGrammar(byte[] grammar, int len) {
        int ret = -1;
        // Returns -1 without calling the engine when the lock is held by another thread; otherwise
        // it returns the native code.
        if (asrRunLock.tryLock()) {
            ret = JniBuildGrammar(grammar, len);
            asrRunLock.unlock();
        }
        return ret;
    }

    /**
     * sessionId is ignored, and the shared result list itself is returned.
     */
    public static List getRecognitionResults(long sessionId) {
        return mResult;
    }

    // [param0]灵敏度
    public static int setThreshold(int threshold) {
        // Each setter passes its PARAM_ id and returns the native status code unchanged.
        return JniSetParam(PARAM_SENSITIVITY, threshold);
    }

    // [param1]页面超时
    public static int setResponseTimeout(int timeout) {
        return JniSetParam(Aitalk3.PARAM_RESPONSETIMEOUT, timeout);
    }

    // [param2]说话超时
    public static int setSpeechTimeout(int timeout) {
        return JniSetParam(Aitalk3.PARAM_SPEECHTIMEOUT, timeout);
    }

    // [param6]增强VAD
    public static int setVAD(int enhancevad) {

        return JniSetParam(Aitalk3.PARAM_ENHANCEVAD, enhancevad);
    }

    private static void startRunThread() {
        new Thread(new Aitalk3RunThread()).start();
    }



}
