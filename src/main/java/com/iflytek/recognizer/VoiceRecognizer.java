/*
 * Starts speech sessions for a caller and reports the outcome as an Intent. Scene ids "0000",
 * "0001" and "0010" go to the online SpeechRecognizer, and "0011" goes to the humming-search
 * VoiceSearchEngine. startRecognize reads the caller's Intent, and startScene starts the engine
 * and shows the recording dialog. Engine callbacks store their data in fields and post numbered
 * messages to a RecognizerHandler. The static helpers at the bottom take the instance and use
 * those fields to swap dialogs and pass results or errors to IRecognizedListener.onRecognizedOver.
 * The static fields sessionId, sceneId, vadEnabled and context are shared by every instance.
 */
package com.iflytek.recognizer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.iflytek.business.speech.impl.ResultsAnalyser;
import com.iflytek.business.speech.impl.SpeechRecognizer;
import com.iflytek.business.speech.interfaces.IRecognitionListener;
import com.iflytek.business.speech.interfaces.RecognizerResult;
import com.iflytek.recognizer.outputret.FlightResultParser;
import com.iflytek.recognizer.outputret.HummingSearchResult;
import com.iflytek.recognizer.outputret.HummingSearchResultPack;
import com.iflytek.recognizer.widget.DialogResult;
import com.iflytek.recognizer.widget.NoInputDialog;
import com.iflytek.recognizer.widget.NotRecognizeDialog;
import com.iflytek.recognizer.widget.RecordingDialog;
import com.iflytek.recognizer.widget.UploadingDialog;
import com.iflytek.voicesearch.HummingUrlBuilder;
import com.iflytek.voicesearch.VoiceSearchEngine;
import com.iflytek.voicesearch.VoiceSearchListener;

import java.util.List;

/**
 * 语音识别对外接口类 封装 voicesearch 和 speechrecognizer,判断scenceid来选择引擎
 * 角色：VoiceSearch 的监听器，录音dlg的监听器，IRecognitionListener的监听器
 */
public class VoiceRecognizer implements OnClickListener, VoiceSearchListener,
        IRecognitionListener, IRecognizeDlgListener {
    /**
     * Shared by all instances and read through getSesionId. The constructor clears it, a "Sid"
     * extra in startRecognize replaces it, and the flight result path overwrites it with the
     * parser's session id.
     */
    private static String sessionId = "";
    private Intent recognizeIntent;//控制调用参数
    private IRecognizedListener listener;// 调用者的监听器，回调用的

    // 外界传过来上下文
    static Context context = null;

    // plugin资源
    private PluginResource pluginResource;

    // 哼唱搜索的识别器
    VoiceSearchEngine engine = null;

    // the speech recognizer
    SpeechRecognizer mSpeechRecognizer = null;

    /**
     * Holds the last SpeechRecognizer error code from onError; handleError checks it only when the
     * scene is not "0011".
     */
    int errorCode = 0;// 识别错误码
    /**
     * Humming-only error codes, reset to -2 at each humming start. Neither switch in handleError
     * has a case for -2, so a code that was not reported in this session falls through without
     * posting anything.
     */
    int recordError = -2;
    int voiceSearchError = -2;
    /**
     * Raw list from onResults; handleResult casts element 0 to RecognizerResult and ignores any
     * later elements.
     */
    List results = null;
    HummingSearchResult hummingResult = null;

    //不同语音界面
	UploadingDialog uploadingDialog;
    private NoInputDialog noInputDialog;
    private NotRecognizeDialog notRecognizeDialog;
	RecordingDialog recordingDialog;
	private DialogResult resultDialog;

    // 识别后的字符串
    String resultText;

    // 识别id
    String sceneName = "";    //根据sceneId来确定不同sname的语义
    /**
     * Static, and left unchanged when startRecognize meets an unknown SceneId, so it keeps the
     * previous session's value in that case.
     */
    public static String sceneId = "";
    // VAD 状态
    public static boolean vadEnabled = true;

	// 本类内部使用的消息管理器
	Handler handler = new RecognizerHandler(this);

	private int counter = 0;

	/**
	 * Returns the shared session id, which may still be "" if no Sid extra or flight result has
	 * set it.
	 */
	public static String getSesionId() {
		return sessionId;
	}
    /**
     * Removes all pending handler messages first, so queued engine callbacks cannot open dialogs
     * after a cancel. Then it stops whichever engine the current scene uses. The humming engine is
     * released but the field keeps the reference, and startScene releases it again before it
     * creates a new one.
     */
    private void cancelRecognize() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null); //取消所有的消息
        }
        if (sceneId.equals("0011")) {
            if (engine != null) {
                engine.release();
                return;
            }
        } else {
            if (mSpeechRecognizer != null)
                mSpeechRecognizer.abortRecognize();
        }
    }
    public static Context getContext() {
		return context;
	}

	/**
	 * 初始化识别器
	 * 
	 * @param context
	 *            the initialized context
	 */
	public VoiceRecognizer(Context context) {
    	// With a null context nothing is set up: the static context keeps its old value and
    	// mSpeechRecognizer stays null, so startScene skips the online engine start.
    	if(context == null)
    		return;
		VoiceRecognizer.context = context;
        sessionId = "";

		// 创建语音识别器
		if (mSpeechRecognizer == null) {
			mSpeechRecognizer = SpeechRecognizer.createInstance(context);
            // 哼唱搜索初始化
            HummingUrlBuilder.getInstance(context);
            // The second argument evaluates to 15000.
            mSpeechRecognizer.initMsc("YOUR_APP_ID", 3 * 5000);
			mSpeechRecognizer.setResultsAnalyser(new ResultsAnalyser());
		}
	}
    /**
     * Both arguments are required and are kept so that the retry buttons in onClick can call this
     * again with the same request. An absent "Sid" extra leaves the previous sessionId in place.
     * An unrecognised SceneId sets sceneName to "other" and returns without starting anything or
     * calling the listener.
     */
    public void startRecognize(Intent intent, IRecognizedListener listener) {
        if (intent == null || listener == null) {
            Log.i("VoiceRecognizer", "intent is null or IRecognizedListener is null");
            return;
        }

        this.recognizeIntent = intent;
        this.listener = listener;
        String sessid;
        if ((sessid = intent.getStringExtra("Sid")) != null) {
            sessionId = sessid;
        }

        // 根据传入的sceneId来确定哼唱搜索、在线语义
        if ("0000".equals(intent.getStringExtra("SceneId"))) {
            sceneId = "0000";
            sceneName = "sms";
        } else if ("0001".equals(intent.getStringExtra("SceneId"))) {
            sceneId = "0001";
            sceneName = "flight";
        } else if ("0010".equals(intent.getStringExtra("SceneId"))) {
            sceneId = "0010";
            // VAD is cleared for the video and humming scenes; nothing in this class sets
            // vadEnabled back to true.
            vadEnabled = false;
            sceneName = "video";
        } else if ("0011".equals(intent.getStringExtra("SceneId"))) {
            // 哼唱搜索
            sceneId = "0011";
            vadEnabled = false;
            sceneName = "";
        } else {
            // 其它的
            sceneName = "other";
            return;
        }
        startScene(sceneName);
    }

    /**
     * Picks the engine by sceneName for the three online scenes and by sceneId for humming,
     * because the humming scene leaves sceneName empty. Any other name does nothing. In both
     * branches the recording dialog is shown whether or not the engine actually started.
     */
    final void startScene(String sceneName) {
		Intent intent;
		if (sceneName.equals("sms") || sceneName.equals("flight")
				|| sceneName.equals("video")) {
			// 初始化
			resultText = "";

			// 启动在线语音识别引擎
			intent = new Intent();
			intent.putExtra("engine_type", 16);
			intent.putExtra("web_scene", sceneName);

			Log.i("wei", "打开识别界面");
			if (mSpeechRecognizer != null) {
				mSpeechRecognizer.startRecognize(intent, this);
			}
            showRecordingDialog();
        } else if (sceneId.equals("0011")) {
            String requestUrl = HummingUrlBuilder.getInstance(null).buildUrl();
            // A fresh engine is created per humming session, and the old one is released first.
            if(engine != null) {
                engine.release();
                engine=null;
            }
            engine = new VoiceSearchEngine(); // 新建引擎实例
            // Resets both codes so that handleError never acts on an error left over from an
            // earlier session.
            recordError = -2;
            voiceSearchError = -2;
            engine.setListener(this); //注册监听器

            // 开始录音，会话ID为空
            boolean started = engine.startRecognition(requestUrl, "");
            // The start result is only logged; a failed start still shows the recording dialog.
            Log.i("VoiceRecognizer", "哼唱搜索启动录音是否成功 ：" + started);
            showRecordingDialog();
        }
	}

    /**
     * Cancels the engine and closes every dialog except the result dialog. For any of the four
     * known scenes it then reports ReturnCode "0005" to the listener, so startRecognize must have
     * set the listener first. An unknown sceneId closes the dialogs without notifying anyone.
     */
    public void dismissDlg() {
        cancelRecognize();
        if (recordingDialog != null && recordingDialog.isShowing()) {
            recordingDialog.dismiss();
        }
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }
        if (noInputDialog != null && noInputDialog.isShowing()) {
            noInputDialog.dismiss();
        }
        if (notRecognizeDialog != null && notRecognizeDialog.isShowing()) {
            notRecognizeDialog.dismiss();
        }
        Intent intent = new Intent();
        if (sceneId.equals("0001")) {
            intent.putExtra("ReturnCode", "0005");
            intent.putExtra("ReturnDesc", "被调用者取消识别");
            listener.onRecognizedOver(intent);
            return;
        }
        if (sceneId.equals("0010")) {
            intent.putExtra("ReturnCode", "0005");
            intent.putExtra("ReturnDesc", "被调用者取消识别");
            listener.onRecognizedOver(intent);
            return;
        }
        if (sceneId.equals("0000")) {
            intent.putExtra("ReturnCode", "0005");
            intent.putExtra("ReturnDesc", "被调用者取消识别");
            listener.onRecognizedOver(intent);
            return;
        }
        if (sceneId.equals("0011")) {
            intent.putExtra("ReturnCode", "0005");
            intent.putExtra("ReturnDesc", "被调用者取消识别");
            listener.onRecognizedOver(intent);
        }
    }

	@Override
    public void onBeginningOfSpeech() {
		Log.i("wei", "beginning of speech @override");
		// Engine callbacks only post numbered messages, and RecognizerHandler does the UI work
		// when it receives them.
		handler.sendMessageDelayed(handler.obtainMessage(1), 0);
	}

	@Override
	public void onEndOfSpeech() {
		Log.i("wei", "end of speech @override");
		handler.sendMessageDelayed(handler.obtainMessage(3), 0);
	}

	@Override
	public void onVolumeChanged(int volume) {
		if(recordingDialog != null)
			recordingDialog.setVolumeLevel(volume);

		// The volume value also serves as the message delay in milliseconds, so a level of 20
		// posts message 2 twenty milliseconds later.
		handler.sendMessageDelayed(handler.obtainMessage(2), volume);
	}

	@Override
	public void onError(int error) {
		Log.i("wei", "error occur");
		// Stored before the message is posted, so handleError reads this code when message 4 is
		// handled.
		this.errorCode = error;
		// 显示错误提示
		handler.sendMessageDelayed(handler.obtainMessage(4), 0);
	}

	@Override
	public void onResults(List results) {
		// Stored before message 5 is posted, because handleResult reads this field rather than a
		// message argument.
		this.results = results; // 在线语义的结果

		handler.sendMessageDelayed(handler.obtainMessage(5), 0);
	}

	@Override
	public void onPartialResults(List partialResults) {
		// Each batch of partial results is only appended to resultText; the final results hand
		// the whole text on in handleResult.
		if (partialResults.size() > 0) {
			// Only element 0 of each batch is used, and it relies on startScene having set
			// resultText to "".
			resultText = resultText + ((RecognizerResult) partialResults.get(0)).mContent;
		}
	}

	@Override
	public void onUploadCustomData(String s) {
		Log.d("VoiceRecognizer", "onUploadCustomData " + s);
	}

	@Override
	public void onSearchResults(List results, int flags) {
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart only by view id; the dialogs use the ids 1, 2, 11, 12, 21, 22, 41
		// and 42 checked below.
		Log.i("wei", "click button is : " + Integer.valueOf(v.getId()).toString());
        if(pluginResource == null){
            pluginResource = PluginResource.getInstance();
        }
		if (v.getId() == 12) { // 无输入界面的取消按钮
	        // 取消所有识别
			Log.i("wei", "no input cancel ");
			if (noInputDialog != null && noInputDialog.isShowing()) {
                cancelRecognize();
                noInputDialog.dismiss();
			}

        } else if (v.getId() == 11) { // 无输入界面的重试按钮
            if (noInputDialog != null && noInputDialog.isShowing()) {
                cancelRecognize();
                noInputDialog.dismiss();
                // Retry runs the full startRecognize again with the stored Intent and listener, so
                // it restarts the same scene.
                startRecognize(recognizeIntent, listener);
            }
		} else if (v.getId() == 22) { // 未识别界面的取消按钮
            Log.i("wei", "not recognize cancel");
			if (notRecognizeDialog.isShowing()) {
                notRecognizeDialog.dismiss();
			}
			// Cancels even when the dialog was already closed, which also clears any queued
			// handler messages.
			cancelRecognize();
		} else if (v.getId() == 21) { // 未识别界面的重试按钮
			if (notRecognizeDialog.isShowing()) {
                notRecognizeDialog.dismiss();
			}
			cancelRecognize();
			startRecognize(recognizeIntent, listener);

		} else if (v.getId() == 2) {// 关闭结束识别
			cancelRecognize();
			if (recordingDialog != null && recordingDialog.isShowing()) {
                recordingDialog.dismiss();
			}

		} else if (v.getId() == 1) { // 停止录音	 按钮
			// Stop-recording does different work per engine. The humming engine only stops
			// recording so the search can run, while the online recognizer is stopped and pending
			// message 8 is removed. Both paths then swap the recording dialog for the uploading
			// dialog.
			if (sceneId.equals("0011")) {
				// 哼唱搜索停止录音开始传输录音数据
                if (recordingDialog != null && recordingDialog.isShowing()) {
                    engine.stopRecording();
                    recordingDialog.dismiss();
                    showUploadingDialog();
                }
			} else {
                if (recordingDialog != null && recordingDialog.isShowing()) {
                    mSpeechRecognizer.stopRecognize();
                    handler.removeMessages(8);
                    recordingDialog.dismiss();
                    showUploadingDialog();
                }
			}
		} else if (v.getId() == 42) { // 取消按钮
			if (resultDialog.isShowing()) {
                resultDialog.dismiss();
			}
			// The cancel button on the result dialog also stops the engine and clears queued
			// messages, whereas the confirm button (41) only closes the dialog.
			cancelRecognize();

		} else if (v.getId() == 41) {// 确认按钮
			if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
			}
		}
	}

	/**
	 * Creates the dialog once and reuses it. Its listener is set only on creation, so
	 * handleResult, which can also create it, sets the same listener.
	 */
	final void showUploadingDialog() {
		if (uploadingDialog == null) {
            uploadingDialog = new UploadingDialog(context);
			uploadingDialog.setListener(this);
		}
        uploadingDialog.show();
	}

	// 显示录音对话框
	private void showRecordingDialog() {
		// Created once per instance; this object serves as its close, done and general listener,
		// so its buttons come back through onClick.
		if (recordingDialog == null) {
            recordingDialog = new RecordingDialog(context);
			recordingDialog.setCloseListener(this);// 关闭的监听事件
			recordingDialog.setDoneListener(this); // 按钮的点击监听
			recordingDialog.setListener(this);
		}
		recordingDialog.show();
	}

    /**
     * 无输入时显示的界面
     */
    final void showNoInputDialog() {
        // Lazily built and reused. Its two buttons report ids 12 and 11 to onClick.
        if (noInputDialog == null) {
            noInputDialog = new NoInputDialog(context);
            noInputDialog.setKnownListener(this);
            noInputDialog.setRetryListener(this);
        }
        noInputDialog.show();
    }
	// 未识别出结果，显示对话框
	final void showNotRecognizeDialog() {
		// Lazily built and reused. Its confirm and retry buttons report ids 22 and 21 to onClick.
		if (notRecognizeDialog == null) {
            notRecognizeDialog = new NotRecognizeDialog(context);
            notRecognizeDialog.setConfirmListener(this);
            notRecognizeDialog.setRetryListener(this);
		}
        notRecognizeDialog.show();
	}

	// 显示识别结果对话框
	final void handleRecognizedText(String text) {

		// The result dialog is built here so that its messageText can take the recognised text in
		// the branches below.
		if (resultDialog == null) {
			resultDialog = new DialogResult(context);
            resultDialog.setCancelListener(this);
            resultDialog.setConfirmListener(this);
		}


		if (sceneId.equals("0001")) {
			// 航班查询结果消息解析后的consuma消息
			Intent intent = new Intent();
            FlightResultParser parser = new FlightResultParser();
            // parse2 is called only here, inside the log message, before the getters below are
            // read.
            Log.i("VoiceRecognizer", "解析结果" + parser.parse2(text));
			sessionId = parser.getSessionId();
			intent.putExtra("Sid", sessionId);

			String returnCode = parser.getReturnCode();
            intent.putExtra("ReturnCode", parser.getReturnCode());
            intent.putExtra("ReturnDesc", parser.getReturnDesc());

			// Codes "0000" and "0001" add the route and date, and "0002" to "0004" send only Sid,
			// ReturnCode and ReturnDesc. Any other code returns without calling the listener. For
			// example, "0003" produces an Intent with those three extras only.
			if (returnCode.equals("0000") || returnCode.equals("0001")) {
				// 直接组装
                intent.putExtra("StartRegion", parser.getBeginCity());
                intent.putExtra("Destination", parser.getEndCity());
                intent.putExtra("ScheduledDate", parser.getDateTime());
			} else if (!returnCode.equals("0002") && !returnCode.equals("0003")
					&& !returnCode.equals("0004")) {
				return;
			}

            listener.onRecognizedOver(intent);

		} else if (sceneId.equals("0000")) { // 新建短信，直接显示识别消息的文字
			// 短信的consuma消息， 短信的消息结构已简化成只传递文字
			Intent intent = new Intent();
			// 要求把识别的汉字结果在界面显示出来
			if (text != null && text.length() != 0) {
                intent.putExtra("ReturnCode", "0000");
                intent.putExtra("RecognizedText", text);
                intent.putExtra("ReturnDesc","识别成功且识别出所有槽值");
			} else {
                intent.putExtra("ReturnCode", "0003");
                intent.putExtra("ReturnDesc", "未识别出结果");
			}

            listener.onRecognizedOver(intent);
			resultDialog.messageText.setText(text);
		} else if (sceneId.equals("0010")) { // 说剧名,显示文字识别结果
			// Same shape as the SMS branch, but the text goes under "RecognizedResult" and the
			// dialog is updated before the listener call.
			resultDialog.messageText.setText(text);
			Intent intent = new Intent();
			if (text != null && text.length() != 0) {
				// 直接组装
                intent.putExtra("RecognizedResult", text);
                intent.putExtra("ReturnCode", "0000");
                intent.putExtra("ReturnDesc", "识别成功");
			} else {
                intent.putExtra("ReturnCode", "0003");
                intent.putExtra("ReturnDesc", "未识别出结果");
			}

            listener.onRecognizedOver(intent);
		} else if (sceneId.equals("0011")) { // 哼唱搜索识别
			// 搜索呼唱结果
			Intent intent = new Intent();

			// The status comes from the stored humming result, so handleResult must only call this
			// after onVoiceSearchComplete has set a non-null result.
			String returnCode = hummingResult.getStatus();
            intent.putExtra("ReturnCode", hummingResult.getStatus());
            intent.putExtra("ReturnDesc", hummingResult.getMessage());

			// SongResultList is attached only for statuses "0000" and "0003"; other statuses send
			// the code and description alone.
			if (returnCode.equals("0000")) {
                intent.putExtra("SongResultList", text);
			} else if (returnCode.equals("0003")) { // 未识别出结果
                intent.putExtra("SongResultList", text);
			}

            listener.onRecognizedOver(intent);

            resultDialog.messageText.setText(text);
		}
	}

    @Override
    public void onVadFindStartPoint() {
        // The online engine's VAD start and end points post messages 10 and 11.
        handler.sendMessageDelayed(handler.obtainMessage(10), 0);
    }

    @Override
    public void onVadFindEndPoint() {
        handler.sendMessageDelayed(handler.obtainMessage(11), 0);
    }

	//------------------------------------- 哼唱搜索 VoiceSearchListener 实现方法
	/**
	 * 录音开始准备
	 */
	@Override
	public void onRecordPrepare() {
	}

	/**
	 * 录音开始
	 */
	@Override
	public void onRecordStart() {
		// Message 6 is posted 300 ms after recording starts rather than at once.
		handler.sendMessageDelayed(handler.obtainMessage(6), 300);
	}

	/**
	 * 录音停止
	 */
	@Override
	public void onRecordStopped() {
		// Posts message 15 when the humming engine reports that recording has stopped.
		handler.sendMessageDelayed(handler.obtainMessage(15), 0);
	}

	/**
	 * 录音错误
	 * 
	 * @param error
	 */
	@Override
	public void onRecordError(int error) {
		// Uses the same message 4 as onError; handleError tells the two apart by sceneId and reads
		// recordError for humming.
		recordError = error;
		handler.sendMessage(handler.obtainMessage(4)); // 录音错误处理
	}

	/**
	 * 录音进度更新
	 */
	@Override
	public void onRecordProgress(int totalLength, int inputLevel, int encodedSize) {
	}

	/**
	 * 开始哼唱搜索
	 */
	@Override
	public void onVoiceSearchStart() {
	}

	/**
	 * 呼唱搜索完成
	 */
	@Override
	public void onVoiceSearchComplete(HummingSearchResult result) {
		// Stored before message 5 is posted; handleResult treats a null value here as no input.
		hummingResult = result;

		handler.sendMessage(handler.obtainMessage(5)); // result handler
	}

	/**
	 * 呼唱搜索错误
	 * 
	 * @param error
	 */
	@Override
	public void onVoiceSearchError(int error) {
		// Stored before message 4 is posted; handleError reads it after recordError.
		this.voiceSearchError = error;

		handler.sendMessageDelayed(handler.obtainMessage(4), 0); // error handler
	}

	/**
	 * 哼唱搜索音量更新
	 * 
	 * @param power
	 *            音量
	 */
	@Override
	public void onVolumeChange(int power) {

		if(recordingDialog != null)
			recordingDialog.setVolumeLevel(power);

		// As in onVolumeChanged, the power value is used as the delay in milliseconds.
		handler.sendMessageDelayed(handler.obtainMessage(2), power);
	}

	@Override
	public void onVSEVadFindStartPoint() {
		// The humming engine's VAD events post 16 and 17, kept apart from the online engine's 10
		// and 11.
		handler.sendMessage(handler.obtainMessage(16));
	}

	@Override
	public void onVSEVadFindEndPoint() {
        handler.sendMessage(handler.obtainMessage(17));
	}

    @Override
    public void onBackKey() {
        // The back key from a dialog goes through the handler as message 18 instead of being
        // handled here.
        handler.sendMessage(handler.obtainMessage(18));
    }

    // 关闭录音对话框，显示上传对话框
    static void switchToUploading(VoiceRecognizer recognizer) {
        // Swaps dialogs only while recording is still on screen, so a late call after the user has
        // moved on does nothing.
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
            recognizer.showUploadingDialog();
        }
    }

    // 错误处理
    static void handleError(VoiceRecognizer recognizer) {
        // Humming checks both codes in turn, so if both a record error and a search error were
        // reported, message 9 can be posted twice. For example, recordError 12 and
        // voiceSearchError 0 each post 9.
        if (sceneId.equals("0011")) {
            Log.i("VoiceRecognizer", "哼唱搜索返回的录音错误码" + recognizer.recordError);
            switch (recognizer.recordError) {
                case -1:
                    Log.i("VoiceRecognizer", "未知错误");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    break;
                case 12:
                    Log.i("VoiceRecognizer", "录音错误");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    break;
                default:
                    break;
            }
            Log.i("VoiceRecognizer", "哼唱搜索返回的搜索错误码" + recognizer.voiceSearchError);
            switch (recognizer.voiceSearchError) {
                case -1:
                    Log.i("VoiceRecognizer", "未知错误");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    return;
                case 0:
                    Log.i("VoiceRecognizer", "网络IO异常");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    return;
                case 1:
                    Log.i("VoiceRecognizer", "资源未找到");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    // Breaks instead of returning, but the return after the switch gives the same
                    // result.
                    break;
                case 2:
                    Log.i("VoiceRecognizer", "读数据超时");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    return;
                case 3:
                    Log.i("VoiceRecognizer", "无效的url");
                    recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                    return;
                default:
                    break;
            }
            return;
        }
        Log.i("wei", "recognize wrong" + "错误ID 是：" + Integer.valueOf(recognizer.errorCode).toString());
        String message;
        // Every online error code posts message 9 except 800010, which posts 13. For example,
        // 800012 logs "No speech input" and posts 9; the message strings are only logged.
        switch (recognizer.errorCode) {
            case 800001:
                message = "Audio recording error.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800003:
                message = "No recognition result matched.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800004:
                message = "Network operation timed out";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800008:
                message = "Other network related errors.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800010:
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(13));
                break;
            case 800011:
                message = "No recognition result matched.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800012:
                message = "No speech input";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800013:
                message = "User response timeout.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800014:
                message = "Server sends error status.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            case 800016:
                message = "Other client side errors.";
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                Log.i("wei", message);
                break;
            default:
                Log.i("wei", "default condition");
                recognizer.handler.sendMessage(recognizer.handler.obtainMessage(9));
                break;
        }
        Log.i("wei", "onErrorMsg exe over");
    }

    // 识别结果处理
    static void handleResult(VoiceRecognizer recognizer) {
        // Humming: a non-null result is turned into XML from its songs and delivered. A null
        // result shows the no-input dialog, but only if the uploading dialog is on screen.
        if (sceneId.equals("0011")) {
            if (recognizer.hummingResult != null) {
                if (recognizer.uploadingDialog != null && recognizer.uploadingDialog.isShowing()) {
                    recognizer.uploadingDialog.dismiss();
                }
                HummingSearchResultPack.toXml(recognizer.hummingResult.getSongs());
                Log.i("VoiceRecognizer", "哼唱返回的xml: ");
                recognizer.handleRecognizedText(HummingSearchResultPack.toXml(recognizer.hummingResult.getSongs()));
                return;
            }
            if (recognizer.uploadingDialog != null && recognizer.uploadingDialog.isShowing()) {
                recognizer.uploadingDialog.dismiss();
                recognizer.showNoInputDialog();
                return;
            }
        } else if (sceneId.equals("0001") || sceneId.equals("0010") || sceneId.equals("0000")) {
            // An empty result list shows the no-input dialog only while uploading is on screen;
            // otherwise nothing happens.
            if (recognizer.results.size() == 0) {
                Log.i("wei", "没有录音结果");
                if (recognizer.uploadingDialog != null && recognizer.uploadingDialog.isShowing()) {
                    recognizer.uploadingDialog.dismiss();
                    recognizer.showNoInputDialog();
                    return;
                }
            } else {
                Log.i("wei", "开始处理录音结果");
                RecognizerResult result = (RecognizerResult) recognizer.results.get(0);
                // Appends the final result to the partial text already gathered, so partial "ab"
                // and final "cd" deliver "abcd".
                recognizer.resultText = recognizer.resultText + result.mContent;
                Log.i("wei", recognizer.resultText);
                if (recognizer.uploadingDialog == null) {
                    recognizer.uploadingDialog = new UploadingDialog(context);
                    recognizer.uploadingDialog.setListener(recognizer);
                }
                // The text is delivered only while the uploading dialog is showing. If recording
                // is still on screen the result is appended but not passed on.
                if (recognizer.uploadingDialog.isShowing()) {
                    recognizer.uploadingDialog.dismiss();
                    if (sceneId.equals("0001")) {
                        recognizer.handleRecognizedText(recognizer.resultText);
                    } else if (sceneId.equals("0000")) {
                        recognizer.handleRecognizedText(recognizer.resultText);
                    } else if (sceneId.equals("0010")) {
                        recognizer.handleRecognizedText(recognizer.resultText);
                    }
                }
                Log.i("wei", "处理结束");
            }
        }
    }

    static void logRecordStart() {
        Log.i("wei", "开始录音");
    }

    static void logRecordEnd() {
        Log.i("wei", "录音结束");
    }

    // 未识别出语音
    static void handleNotRecognized(VoiceRecognizer recognizer) {
        Log.i("wei", "not recognize the voice!!!");
        // Aborts the online recognizer whatever the scene, then replaces whichever of the
        // uploading or recording dialogs is showing with the not-recognised dialog.
        recognizer.mSpeechRecognizer.abortRecognize();
        if (recognizer.uploadingDialog != null && recognizer.uploadingDialog.isShowing()) {
            recognizer.uploadingDialog.dismiss();
            recognizer.showNotRecognizeDialog();
        }
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
            recognizer.showNotRecognizeDialog();
        }
    }

    // 无输入时的处理，录音中则重新开始识别
    static void handleNoInput(VoiceRecognizer recognizer) {
        // No input after upload asks the user through the no-input dialog. No input while still
        // recording aborts and quietly restarts the same scene through startScene, which shows the
        // recording dialog again.
        if (recognizer.uploadingDialog != null && recognizer.uploadingDialog.isShowing()) {
            recognizer.uploadingDialog.dismiss();
            recognizer.showNoInputDialog();
        }
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
            if (recognizer.mSpeechRecognizer != null) {
                recognizer.mSpeechRecognizer.abortRecognize();
                recognizer.startScene(recognizer.sceneName);
            }
        }
    }

    static void handleIgnored() {
    }

    // 停止识别并显示上传对话框
    static void stopAndUpload(VoiceRecognizer recognizer) {
        // Online version of the stop path. It stops the recognizer even if the recording dialog is
        // already closed, but swaps dialogs only while recording is on screen.
        if (recognizer.mSpeechRecognizer != null) {
            recognizer.mSpeechRecognizer.stopRecognize();
        }
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
            recognizer.showUploadingDialog();
        }
    }

    static void showUploadingAfterRecording(VoiceRecognizer recognizer) {
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
        }
        // Unlike stopAndUpload, this shows the uploading dialog even when no recording dialog was
        // open.
        recognizer.showUploadingDialog();
    }

    // 哼唱搜索停止录音并显示上传对话框
    static void stopHummingAndUpload(VoiceRecognizer recognizer) {
        // Humming version of stopAndUpload: it stops recording on the engine, if one exists,
        // before swapping dialogs.
        if (recognizer.engine != null) {
            recognizer.engine.stopRecording();
        }
        if (recognizer.recordingDialog != null && recognizer.recordingDialog.isShowing()) {
            recognizer.recordingDialog.dismiss();
            recognizer.showUploadingDialog();
        }
    }

    static void handleIgnoredVse() {
    }

    // 中止识别并清除所有消息
    static void abortAll(VoiceRecognizer recognizer) {
        // Like cancelRecognize, but it clears the queued handler messages after stopping the
        // engine, and it clears them even when the humming engine is null.
        if (sceneId.equals("0011")) {
            if (recognizer.engine != null) {
                recognizer.engine.release();
            }
        } else if (recognizer.mSpeechRecognizer != null) {
            recognizer.mSpeechRecognizer.abortRecognize();
        }
        recognizer.handler.removeCallbacksAndMessages(null);
    }

}
