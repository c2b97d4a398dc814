/*
 * Builds, entirely in code, the dialog shown when speech was not recognized: a scene-dependent
 * title, a warning icon beside a message, and two buttons. The constructor creates every view and
 * fixes its place in a RelativeLayout tree through numeric view ids, scaling all sizes by the
 * screen density. Button behaviour comes only from the listeners the caller sets on the two
 * buttons. VoiceRecognizer.sceneId is read once, at construction, so the dialog keeps the texts
 * for the scene that was active when it was built.
 */
package com.iflytek.recognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.recognizer.AssetManager;
import com.iflytek.recognizer.PluginResource;
import com.iflytek.recognizer.VoiceRecognizer;

/**
 * 
 *   未识别结果的对话框
 *   @Sample
 *   NotRecognizeDialog notRecognizeDialog=new NotRecognizeDialog(context);
 *
 *   notRecognizeDialog.setRetryListener(new OnClickListener() {
 *        @Override
 *        public void onClick(View v) {
 *        }
 *    });
 *    
 *    notRecognizeDialog.setConfirmListener(new OnClickListener() {
 *        @Override
 *        public void onClick(View v) {
 *        }
 *    });
 *    
 *    notRecognizeDialog.show();
 *
 *
 */
public class NotRecognizeDialog extends Dialog{
	private PluginResource resource;
	private RelativeLayout buttonLayout;
	private RelativeLayout rootLayout;
	private RelativeLayout iconLayout;
	private Button retryButton;
	private Button confirmButton;
	private TextView anchorView;//底部锚
	private TextView messageText;
	private Context context;
	private ImageView iconView;
	
	/**
	 * All layout work happens here rather than in onCreate, so the views exist and the setters
	 * below can be used as soon as the object is constructed.
	 */
	public NotRecognizeDialog(Context context){
		super(context);
		this.context = context;
		resource = PluginResource.getInstance();
		// The window feature has to be requested before setContentView at the end of the
		// constructor, because Android refuses feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		DisplayMetrics dm=new DisplayMetrics();
		
		// The density scales every hard-coded pixel value below; for example, at density 1.5 a
		// margin of 50 becomes 75 px.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		rootLayout=new RelativeLayout(this.context);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The ids given with setId are what the RelativeLayout rules refer to (27 for iconLayout,
		// 25 for the icon, 28 for the anchor, 24 for the button row), so changing an id means
		// updating every addRule that names it.
		rootLayout.setId(23);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.setBackgroundDrawable(AssetManager.getDrawable("dialog_txt_background.png",
				density, this.context));
		
		//放置主标题的地方
		TextView headText = new TextView(this.context);
		headText.setGravity(Gravity.CENTER_HORIZONTAL);
		headText.setTextSize(20);
		headText.setTextColor(Color.WHITE);
		
		// Only the four listed scene ids set a title; any other value leaves the title TextView
		// empty.
		if(VoiceRecognizer.sceneId.equals("0001") ){
			headText.setText("航班查询语音助理");
		}
		else if (VoiceRecognizer.sceneId.equals("0000") ){
			headText.setText("语音识别助理");
		}
		else if (VoiceRecognizer.sceneId.equals("0010") ){
			headText.setText("歌手歌曲语音识别");
		}
		else if (VoiceRecognizer.sceneId.equals("0011") ){
			headText.setText("哼唱搜索语音识别");
		}
		
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headParams.setMargins(0, (int) (6 * density), 0, 0);

		rootLayout.addView(headText, headParams);
		
		// The invisible spacers are added only on screens denser than 1.0, to enlarge the dialog
		// in proportion there; at density 1.0 or less, none of the three spacer blocks runs.
		if(density > 1.0){//等比例拉大
			TextView txtView1 = new TextView(this.context);
			txtView1.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int)(20 * density));
			spacerParams.setMargins(0, (int)(20 * density), 0, 0);
			rootLayout.addView(txtView1, spacerParams);
		}
		
		iconLayout = new RelativeLayout(this.context);  
		iconLayout.setId(27);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// No BELOW rule is set, so the top margin alone places the icon row below the title, at 50
		// * density px from the top of rootLayout.
		iconParams.setMargins(0, (int) (50 * density), 0, 0);
		rootLayout.addView(iconLayout, iconParams);
		iconView = new ImageView(this.context);
		LayoutParams iconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconView.setLayoutParams(iconViewParams);
		iconView.setBackgroundDrawable(AssetManager.getDrawable("dialog_not_recognize.png",
				density, this.context));
		iconView.setId(25);
		RelativeLayout.LayoutParams stateIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		stateIconParams.setMargins((int) (10 * density), 0, 0, 0);
		iconLayout.addView(iconView, stateIconParams);
		
		
		messageText = new TextView(this.context);
		messageText.setId(26);
		messageText.setTextColor(0xFF0E2345);
		messageText.setTextSize(16);
		messageText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		if(VoiceRecognizer.sceneId.equals("0001"))
			messageText.setText("您没有准确说出出发点、终点和出发时间，请重新输入。");
		else if (VoiceRecognizer.sceneId.equals("0000") )
			messageText.setText("Sorry ，出错了 ，请您重新输入。");
		else if (VoiceRecognizer.sceneId.equals("0010") )
			messageText.setText("Sorry ，出错了 ，请您重新输入。");
		else if (VoiceRecognizer.sceneId.equals("0011") )
			messageText.setText("Sorry ，出错了 ，请您重新输入。");
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed to the right of the icon with id 25, so the message wraps in whatever width the
		// icon leaves in iconLayout.
		messageParams.addRule(RelativeLayout.RIGHT_OF,25);
		// At density 1.5 these margins come to 22 px top (15 * 1.5 = 22.5, truncated by the int
		// cast), 15 px right and 45 px bottom.
		messageParams.setMargins(0, (int) (15 * density), (int) (10 * density), (int) (30 * density));
		iconLayout.addView(messageText, messageParams);
		
		// Sits below iconLayout (id 27) with a 20 * density margin and 20 * density height, the
		// same vertical offset buttonLayout uses.
		if(density > 1.0){
			TextView txtView = new TextView(this.context);
			txtView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(20 * density));
			footParams.addRule(RelativeLayout.BELOW, 27);
			footParams.setMargins(0, (int)(20 * density), 0, 0);
			rootLayout.addView(txtView, footParams);
		}
		
		buttonLayout = new RelativeLayout(this.context);
		buttonLayout.setId(24);
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button row is placed below the icon row (id 27), not below the title.
		buttonParams.addRule(RelativeLayout.BELOW,27);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(0, (int) (20 * density), 0, 0);
		rootLayout.addView(buttonLayout, buttonParams);
		
		anchorView = new TextView(this.context);
		anchorView.setVisibility(View.INVISIBLE);
		anchorView.setId(28);
		// A 1 px wide invisible view centred in the button row; one button is laid out to its left
		// and the other to its right, so the pair stays symmetric about the centre line.
		RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		anchorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(anchorView, anchorParams);
		
		//底部确定取消按钮先生成
		confirmButton = new Button(context);
		confirmButton.setText("我知道了");
		confirmButton.setTextSize(18);
		confirmButton.setTextColor(0xFF3C6AB5);
		confirmButton.setBackgroundDrawable(AssetManager.getDrawable("dialog_button.png",
				density, context));
		confirmButton.setId(22);
		RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		confirmParams.setMargins(0, 0, (int) (10 * density), 0);
		// The confirm button sits to the left of the anchor with a right margin of 10 * density;
		// the retry button mirrors this on the right side.
		confirmParams.addRule(RelativeLayout.LEFT_OF, 28);
		buttonLayout.addView(confirmButton, confirmParams);
		
		retryButton = new Button(context);
		retryButton.setText("重新输入");
		retryButton.setTextSize(18);
		retryButton.setId(21);
		retryButton.setTextColor(0xFF3C6AB5);
		retryButton.setBackgroundDrawable(AssetManager.getDrawable("dialog_button.png",
				density, context));
		RelativeLayout.LayoutParams retryParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		retryParams.addRule(RelativeLayout.RIGHT_OF, 28);
		retryParams.setMargins((int) (10 * density), 0, 0, 0);
		buttonLayout.addView(retryButton, retryParams);
		
		// This spacer sits below the button row (id 24), and with a 10 * density margin plus 10 *
		// density height it adds 20 * density px under the buttons; at density 2 that is 40 px.
		if(density > 1.0){
			TextView txtView = new TextView(this.context);
			RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(10 * density));
			footParams.addRule(RelativeLayout.BELOW, 24);
			footParams.setMargins(0, (int)(10 * density), 0, 0);
			rootLayout.addView(txtView, footParams);
			
			Log.i("NotRecognizeDialog", "if large screen , add txtView");
		}
		// The layout is complete only after this call; views that are added to rootLayout
		// afterwards still appear, because it is the same object.
		setContentView(rootLayout);
		
	}
	
	/**
	 * Replaces any listener set earlier on the retry button; the dialog does not dismiss itself,
	 * so the listener has to do that if it is needed.
	 */
	public final void setRetryListener(View.OnClickListener listener){
		retryButton.setOnClickListener(listener);
	}
	
	/**
	 * Works the same way as setRetryListener, but for the confirm button.
	 */
	public final void setConfirmListener(View.OnClickListener listener){
		confirmButton.setOnClickListener(listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
	}	
}
