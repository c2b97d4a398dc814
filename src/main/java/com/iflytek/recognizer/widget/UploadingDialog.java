/*
 * Shows a borderless dialog on a transparent window. Its content is a RelativeLayout built in
 * code: a title picked by VoiceRecognizer.sceneId, an uploading icon below the title, and a
 * message to the right of the icon. Every margin is a size multiplied by the screen density. A
 * first press of back or search goes to the listener, and the dialog's default key handling runs
 * afterwards.
 */
package com.iflytek.recognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.iflytek.recognizer.AssetManager;
import com.iflytek.recognizer.IRecognizeDlgListener;
import com.iflytek.recognizer.VoiceRecognizer;

/**
 * Shown while the recorded speech is uploaded and recognised. It has a title by scene, an icon
 * and a message, and no buttons; the back key goes to the listener.
 */
public class UploadingDialog extends Dialog {

	/**
	 * This stays null until setListener is called, and onKeyDown checks it, so without a listener
	 * the keys get only the default handling.
	 */
	private IRecognizeDlgListener listener = null;

	public UploadingDialog(Context context) {
		super(context);
		// This has to run before setContentView, because Dialog refuses window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This density scales every margin below; at 1.5, a margin of 40 becomes 60 pixels.
		float ratio = dm.density;

		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setId(33);
		rootLayout.setBackgroundDrawable(AssetManager.getDrawable(
				"dialog_txt_background.png", ratio, context));

		TextView titleView = new TextView(context);
		// The layout rules below refer to ids 34 and 35, so renumbering a view means changing
		// those rules as well.
		titleView.setId(34);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		// Any other scene id leaves the title empty.
		if (VoiceRecognizer.sceneId.equals("0001")) {
			titleView.setText("航班查询语音助理");
		} else if (VoiceRecognizer.sceneId.equals("0000")) {
			titleView.setText("语音识别助理");
		} else if (VoiceRecognizer.sceneId.equals("0010")) {
			titleView.setText("歌手歌曲语音识别");
		} else if (VoiceRecognizer.sceneId.equals("0011")) {
			titleView.setText("哼唱搜索语音识别");
		}
		LayoutParams titleParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, (int) (6 * ratio), 0, 0);
		rootLayout.addView(titleView, titleParams);

		ImageView icon = new ImageView(context);
		icon.setId(35);
		icon.setBackgroundDrawable(AssetManager.getDrawable(
				"dialog_uploading.png", ratio, context));
		LayoutParams iconParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.BELOW, 34);
		iconParams.setMargins((int) (10 * ratio), (int) (40 * ratio), 0, (int) (40 * ratio));
		rootLayout.addView(icon, iconParams);

		TextView messageView = new TextView(context);
		messageView.setId(36);
		messageView.setTextColor(0xFF0E2345);
		messageView.setTextSize(16);
		messageView.setText("正在识别您的语音，请稍候...");
		LayoutParams messageParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.RIGHT_OF, 35);
		messageParams.addRule(RelativeLayout.ALIGN_TOP, 35);
		messageParams.setMargins((int) (10 * ratio), (int) (15 * ratio), (int) (10 * ratio), 0);
		rootLayout.addView(messageView, messageParams);

		setContentView(rootLayout);
	}

	public final void setListener(IRecognizeDlgListener listener) {
		this.listener = listener;
	}

	// 返回键和搜索键交给监听器处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 passes only the first event of a held key. super still runs
		// afterwards, so the default key handling is kept.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& event.getRepeatCount() == 0 && listener != null) {
			listener.onBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}
}
