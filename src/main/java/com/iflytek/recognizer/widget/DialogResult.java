/*
 * Builds a title-less dialog entirely in code: a background RelativeLayout holding a message line
 * and, below it, a cancel button and a confirm button. All views are created in the constructor,
 * so the public messageText and the two listener setters can be used as soon as the object exists.
 * Sizes are given in dp and scaled to pixels by the screen density, and images are loaded through
 * AssetManager at the same ratio.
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.iflytek.recognizer.AssetManager;
import com.iflytek.recognizer.PluginResource;

public class DialogResult extends Dialog {
	public TextView messageText;
	private Button confirmButton;
	private Button cancelButton;

	private RelativeLayout rootLayout;
	private RelativeLayout buttonLayout;
	private TextView anchorView;
	private Context context;
	private PluginResource resource;

	public DialogResult(Context context) {
		super(context);
		this.context = context;
		resource = PluginResource.getInstance(); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clearing the decor color leaves only the root layout's background drawable visible
		// behind the content.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		/*************************************************
		 * 计算设备缩放密度
		 * **************************************************
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Density scales every dp value below. With a density of 1.5 the 80 dp top margin becomes
		// 120 px, and each product is truncated by the int cast.
		float ratio = dm.density;
		/**************************************************
		 * 主布局
		 * *************************************************
		 */
		rootLayout = new RelativeLayout(this.context);		
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setId(43);
		rootLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rootLayout.setBackgroundDrawable(AssetManager
				.loadDrawable("dialog_txt_background.png", ratio, context));
		
		/*********************************************************
		 * 文字信息显示区
		 * ******************************************************
		 */
		messageText = new TextView(this.context);
		// Id 46 is the target of the button row's BELOW rule, so changing it means changing that
		// rule too.
		messageText.setId(46);
		messageText.setTextColor(Color.BLACK);
		// addView below is given its own params, which replace these.
		messageText.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		messageText.setText("您没有说话，请重新输入。");
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams layoutpara_content = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// An 80 dp top gap pushes the text down inside the background, and 10 dp separates it from
		// the buttons.
		layoutpara_content.setMargins(0,(int)(80*ratio),0,(int)(10*ratio));
		rootLayout.addView(messageText,layoutpara_content);

		/*********************************************************
		 * 按钮布局
		 * ******************************************************
		 */
		buttonLayout = new RelativeLayout(this.context);
		LayoutParams layoutpara_button = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the button row under the message text, which works because both are children of
		// rootLayout.
		layoutpara_button.addRule(RelativeLayout.BELOW,46);
		layoutpara_button.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(buttonLayout,layoutpara_button);
		/********************************************************
		 * 按钮布局中间定位块
		 * *****************************************************
		 */
		anchorView = new TextView(this.context);
		// The anchor is invisible, 1 px wide and centred, so the cancel button sits just left of
		// the middle and confirm sits just right of it.
		anchorView.setVisibility(View.INVISIBLE);
		anchorView.setId(48);
		RelativeLayout.LayoutParams layoutpara_anchor = new LayoutParams(
				1, LayoutParams.WRAP_CONTENT);
		layoutpara_anchor.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(anchorView, layoutpara_anchor);
		
		/******************************************************
		 * 取消按钮
		 * ****************************************************
		 */

		cancelButton = new Button(this.context);
		cancelButton.setText("取消");
		cancelButton.setBackgroundDrawable(AssetManager.loadDrawable(
				"dialog_button.png", ratio, context));
		cancelButton.setId(42);
		RelativeLayout.LayoutParams layoutpara_l = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only cancel carries the 30 dp top margin; confirm uses ALIGN_TOP on id 42 to sit at the
		// same height.
		layoutpara_l.setMargins(0,(int)(30*ratio),0,0);
		layoutpara_l.addRule(RelativeLayout.LEFT_OF, 48);
		buttonLayout.addView(cancelButton, layoutpara_l);
		
		/******************************************************
		 * 确认按钮
		 * ****************************************************
		 */
		confirmButton = new Button(this.context);
		confirmButton.setText("确认");
		confirmButton.setId(41);
		confirmButton.setBackgroundDrawable(AssetManager.loadDrawable(
				"dialog_button.png", ratio, context));
		RelativeLayout.LayoutParams layoutpara_r = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutpara_r.addRule(RelativeLayout.RIGHT_OF, 48);
		layoutpara_r.addRule(RelativeLayout.ALIGN_TOP, 42);
		buttonLayout.addView(confirmButton, layoutpara_r);
		//设置Dialog内容
		setContentView(rootLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only defers to Dialog; the layout is already set in the constructor.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Either setter can be called before or after show, as the buttons exist from construction; a
	 * new call replaces the previous listener.
	 */
	public final void setCancelListener(View.OnClickListener l){
		cancelButton.setOnClickListener(l);
	}
	public final void setConfirmListener(View.OnClickListener l){
		confirmButton.setOnClickListener(l);
	}
}
