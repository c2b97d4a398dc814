package com.iflytek.aisound;

import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.util.log.Logging;

public class Aisound {

    private final static String LIB_NAME="Aisound5";
    private final static String TAG="SPEECH_Aisound";

    static {
        // The native library loads once, the first time the class is used, so every native method
        // below needs it to be present in the app's library path.
        System.loadLibrary(LIB_NAME);
    }

    /**
     * There is only one listener for the whole process; each call to setAisoundListener replaces
     * the previous one, and null turns off forwarding.
     */
    private static IAisoundListener mAisoundListener;

    public static void setAisoundListener(IAisoundListener listener) {
        mAisoundListener = listener;
    }

    public static int setParam(int type, int val) {
        return JniSetParam(type, val);
    }

    public static int getParam(int type) {
        return JniGetParam(type);
    }

    public native static int JniGetVersion();

    /**
     * 初始化
     * @return
     */
    public native static int JniCreate();

    /**
     * 注销
     * @return
     */
    public native static int JniDestory();

    /**
     * 停止
     * @return
     */
    public native static int JniStop();

    /**
     * 阻塞式朗读，实时回调数据，并返回状态码
     *
     * @param text
     *            朗读文本
     * @param roleCn
     *            中文发音人
     * @param roleEn
     *            英文发音人
     * @param effect
     *            音效
     * @param speed
     *            语速
     * @param pitch
     *            音调
     * @return
     */
    public native static int JniSpeak(String text,int roleCn,int roleEn,
                                      int effect, int speed, int pitch);

    /**
     * 流朗读，异步输出语音数据
     * @return
     */
    public native static int JniStreamSpeak();

    /**
     * 设置参数
     *
     * @param type
     *            参数类型
     * @param val
     *            参数值
     * @return
     */
    public native static int JniSetParam(int type, int val);

    /**
     * 获取参数
     *
     * @param type
     * @return
     */
    public native static int JniGetParam(int type);

    /**
     * 输入文本
     *
     * @param text
     * @return
     */
    private static native int JniInputTextCopy(String text);

    /**
     * 获取资源
     *
     * @param length
     *            资源数据长度
     * @param out
     */
    public static native void JniReadResCopy(int length, byte[] out);

    /*
    *  输出回调
    */
    public static void onJniOutputCB(int nRef,byte[] buf){
        // Output arrives from the native side; with no listener set, the audio data is dropped
        // without notice.
        if(mAisoundListener != null){
            mAisoundListener.onOutPutCallBack(nRef,buf);
        }
    }

    /**
     * 进度回调
     *
     * @param uiEvent
     */
    public static void onJniProgressCB(int uiEvent) { //进度通知
    }

    /**
     * 读资源回调
     *
     * @param offset
     * @param len
     */
    public static void onJniReadResCB(int offset, int len) {
        // Resource read requests are only forwarded while a listener is set; otherwise nothing is
        // read in reply.
        if(mAisoundListener != null){
            mAisoundListener.onReadResCallBack(offset,len);
        }
    }

    /**
     * 输入事件回调
     *
     * @param nState
     * @param nTextLen
     */
    public static void onJniInputCB(int nState, int nTextLen) {
    }

    /**
     * 事件回调
     *
     * @param uiEvent
     */
    public static void onJniWatchCB(int uiEvent) {
        // The log line is written only when the event is actually forwarded.
        if(mAisoundListener != null){
            Logging.d(TAG,"onJniWatchCB");
            mAisoundListener.onWatchCallBack(uiEvent);
        }
    }

}
