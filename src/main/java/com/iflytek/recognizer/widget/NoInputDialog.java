/*
 * Builds, entirely in code, the dialog telling the user nothing was said: a title, an icon beside
 * a message, and a row with a dismiss button and a re-enter button. The title and message are
 * picked from VoiceRecognizer.sceneId when the dialog is constructed, so later changes to the
 * scene do not update an existing dialog. On screens with density above 1 it adds empty spacer
 * views. Callers attach click handling through the two setters.
 */
package com.iflytek.recognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.iflytek.recognizer.AssetManager;
import com.iflytek.recognizer.PluginResource;
import com.iflytek.recognizer.VoiceRecognizer;

public class NoInputDialog extends Dialog {
	private Button retryButton;
	private Button knownButton;

	private RelativeLayout rootLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout buttonLayout;
	private TextView messageView;
	private TextView anchorView;
	private ImageView icon;
	private Context context;
	private PluginResource resource;

	public NoInputDialog(Context context) {
		super(context);
		this.context = context;
		this.resource = PluginResource.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		// 计算设备缩放密度
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// All dp sizes below are multiplied by this density and truncated; at density 2 the 50 dp
		// content margin becomes 100 px.
		float ratio = dm.density;
		// 主布局
		rootLayout = new RelativeLayout(this.context);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setId(13);
		rootLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rootLayout.setBackgroundDrawable(AssetManager.loadDrawable(
				"dialog_txt_background.png", ratio, this.context));

		//Title
		TextView titleView = new TextView(this.context);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		// sceneId must be non-null here since equals is called on it; a value other than these
		// four leaves the title empty.
		if(VoiceRecognizer.sceneId.equals("0001")){
			titleView.setText("航班查询语音助理");
		}else if(VoiceRecognizer.sceneId.equals("0000")){
			titleView.setText("语音识别助理");
		}else if(VoiceRecognizer.sceneId.equals("0010")){
			titleView.setText("歌手歌曲语音识别");
		}else if(VoiceRecognizer.sceneId.equals("0011")){
			titleView.setText("哼唱搜索语音识别");
		}
		LayoutParams layoutpara_title = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutpara_title.setMargins(0, (int) (6 * ratio), 0, 0);
		rootLayout.addView(titleView,layoutpara_title);
		
		// This spacer has no id or placement rule, so the RelativeLayout puts it at the top-left
		// corner of rootLayout, the same origin as the title.
		if(ratio > 1){
			TextView view = new TextView(this.context);
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,(int)(20*ratio));
			params.setMargins(0,(int)(20*ratio),0,0);
			rootLayout.addView(view,params);
		}
		// 文字信息和图标显示区
		contentLayout = new RelativeLayout(this.context);
		contentLayout.setId(17);
		LayoutParams layoutpara_content = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// contentLayout has no rule tying it to the title, which has no id; the 50 dp top margin
		// alone keeps it below the title.
		layoutpara_content.setMargins(0, (int) (50 * ratio), 0, 0);
		rootLayout.addView(contentLayout, layoutpara_content);

		icon = new ImageView(this.context);
		icon.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		icon.setBackgroundDrawable(AssetManager.loadDrawable(
				"dialog_no_input.png",ratio, this.context));
		icon.setId(15);
		LayoutParams layoutpara_icon = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutpara_icon.setMargins((int) (10 * ratio), 0, 0, 0);
		contentLayout.addView(icon, layoutpara_icon);

		messageView = new TextView(this.context);
		messageView.setId(16);
		messageView.setTextColor(0xFF0E2345);
		messageView.setTextSize(16);
		messageView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Three scenes share one message and scene 0011 gets its own wording; other scene ids
		// leave the message empty.
		if(VoiceRecognizer.sceneId.equals("0001")){
			messageView.setText("您没有说话，请重新输入。");
		}else if(VoiceRecognizer.sceneId.equals("0000")){
			messageView.setText("您没有说话，请重新输入。");
		}else if(VoiceRecognizer.sceneId.equals("0010")){
			messageView.setText("您没有说话，请重新输入。");
		}else if(VoiceRecognizer.sceneId.equals("0011")){
			messageView.setText("您没有录入一段音乐，请重新输入。");
		}
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams layoutpara_content_text = new LayoutParams(
				LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		// FILL_PARENT width with RIGHT_OF makes the text span from the icon's right edge to the
		// content area's right side, less the 10 dp right margin.
		layoutpara_content_text.addRule(RelativeLayout.RIGHT_OF,15);
		layoutpara_content_text.setMargins(0,(int)(15*ratio),(int)(10*ratio),(int)(30*ratio));
		contentLayout.addView(messageView,layoutpara_content_text);
		
		if(ratio > 1){
			TextView view = new TextView(this.context);
			view.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params_view = new LayoutParams(
					LayoutParams.FILL_PARENT,(int)(20*ratio));
			// Placed below contentLayout just like buttonLayout, so the two overlap; this spacer
			// only adds height when it reaches lower than the button row.
			params_view.addRule(RelativeLayout.BELOW,17);
			params_view.setMargins(0,(int)(20*ratio),0,0);
			rootLayout.addView(view,params_view);
		}
		
		buttonLayout = new RelativeLayout(this.context);
		buttonLayout.setId(14);
		LayoutParams layoutpara_button = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Id 17 puts the row under the icon and message block; the anchor inside it centres the
		// two buttons.
		layoutpara_button.addRule(RelativeLayout.BELOW,17);
		layoutpara_button.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutpara_button.setMargins(0, (int) (20 * ratio), 0, (int) (10 * ratio));
		rootLayout.addView(buttonLayout, layoutpara_button);
		
		anchorView = new TextView(this.context);
		anchorView.setVisibility(View.INVISIBLE);
		anchorView.setId(18);
		// A 1 px wide invisible anchor centred in the row: the dismiss button sits left of it and
		// the re-enter button right of it, each 10 dp away, so the pair straddles the centre with
		// about 20 dp between them.
		RelativeLayout.LayoutParams layoutpara_anchor = new LayoutParams(1,LayoutParams.WRAP_CONTENT);
		layoutpara_anchor.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(anchorView, layoutpara_anchor);

		knownButton = new Button(this.context);
		knownButton.setText("我知道了");
		knownButton.setTextSize(18);
		// 0xFF3C6AB5 is an ARGB colour with full alpha, and text size 18 is in sp.
		knownButton.setTextColor(0xFF3C6AB5);
		knownButton.setBackgroundDrawable(AssetManager.loadDrawable(
				"dialog_button.png", ratio, this.context));
		knownButton.setId(12);
		RelativeLayout.LayoutParams layoutpara_l = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutpara_l.setMargins(0, 0, (int) (10 * ratio), 0);
		layoutpara_l.addRule(RelativeLayout.LEFT_OF, 18);
		buttonLayout.addView(knownButton, layoutpara_l);

		retryButton = new Button(this.context);
		retryButton.setText("重新输入");
		retryButton.setId(11);
		retryButton.setTextSize(18);
		retryButton.setTextColor(0xFF3C6AB5);
		retryButton.setBackgroundDrawable(AssetManager.loadDrawable("dialog_button.png", ratio, this.context));
		RelativeLayout.LayoutParams layoutpara_r = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutpara_r.addRule(RelativeLayout.RIGHT_OF, 18);
		layoutpara_r.setMargins((int) (10 * ratio), 0, 0, 0);
		buttonLayout.addView(retryButton, layoutpara_r);
		
		if(ratio > 1){
			TextView view = new TextView(this.context);
			view.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params_view = new LayoutParams(
					LayoutParams.FILL_PARENT,(int)(10*ratio));
			// Anchored under the button row (id 14). As rootLayout wraps its content, this 10 dp
			// view plus its 10 dp margin adds bottom room on denser screens.
			params_view.addRule(RelativeLayout.BELOW,14);
			params_view.setMargins(0,(int)(10*ratio),0,0);
			rootLayout.addView(view,params_view);
		}
		setContentView(rootLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * A new call replaces the earlier listener; until one is set, tapping the button runs no
	 * handler.
	 */
	public final void setRetryListener(View.OnClickListener l){
		retryButton.setOnClickListener(l);
	}
	public final void setKnownListener(View.OnClickListener l){
		knownButton.setOnClickListener(l);
	}
}
