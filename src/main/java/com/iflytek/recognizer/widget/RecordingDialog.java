/*
 * Builds and runs the dialog shown while recording: a scene-dependent title, a microphone icon
 * with five volume bars, a hint line and two buttons. The constructor creates the whole view tree
 * in code, placing views through numeric ids and scaling sizes by the screen density. While the
 * dialog is shown, callers drive it through setVolumeLevel and receive button clicks through the
 * two listener setters; back and search key presses go to an IRecognizeDlgListener. In the scene
 * "0011" a Handler loop, started in onStart and cleared in onStop, cycles the hint text every two
 * seconds.
 */
package com.iflytek.recognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.iflytek.recognizer.IRecognizeDlgListener;
import com.iflytek.recognizer.PluginResource;
import com.iflytek.recognizer.VoiceRecognizer;

public class RecordingDialog extends Dialog {

	private PluginResource resource;
	@SuppressWarnings("unused")
	private RelativeLayout buttonLayout;
	private RelativeLayout rootLayout;
	private Button doneButton;
	private Button closeButton;
	private TextView anchorView;
	private TextView copyrightText;
	private TextView hintText;
	private RelativeLayout micLayout;
	private Context context;
	private ImageView micIcon;
	private ImageView volumeBar1;
	private ImageView volumeBar2;
	private ImageView volumeBar3;
	private ImageView volumeBar4;
	private ImageView volumeBar5;
	/**
	 * Stored as a field, unlike in the constructor-local version of the other dialog, although
	 * only the constructor reads it.
	 */
	private float density;

	/**
	 * It ranges from 0 to 6 and is advanced by the handler loop; onStop resets it so the next
	 * showing starts again from the first line.
	 */
	private int counter=0;//唱诗计时器

	/**
	 * It is dereferenced with no null check in onKeyDown, so setListener has to be called before
	 * the user can press back or search.
	 */
	private IRecognizeDlgListener listener = null;

	// 设置监听器
	public final void setListener(IRecognizeDlgListener listener) {
		this.listener = listener;
	}

	// 按键的处理，返回键和搜索键直接移交给onBackKey的监听器去处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the callback to the first key-down of a press, so holding the
		// key does not fire onBackKey over and over.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.i("RecordingDialog", "Back Key is pressed.");
			listener.onBackKey();
		}
		if(keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0) {
			listener.onBackKey();
		}
		if(keyCode == KeyEvent.KEYCODE_HOME){
			event.getRepeatCount();
		}
		// The event is always passed on to Dialog, so its default key handling, such as cancelling
		// on back, still runs after the listener has been called.
		return super.onKeyDown(keyCode, event);
	}

	//唱诗，开启定时器
	@Override
	protected void onStart() {
		// Only the "0011" scene starts the loop: the first message arrives 500 ms after the dialog
		// starts, and each message then posts the next one.
		if(VoiceRecognizer.sceneId.equals("0011"))
			this.handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}
	
	//清空计时器和handler
	@Override
	protected void onStop() {
		counter = 0;
		// Removing the pending message with what 1 breaks the self-reposting chain; without this
		// call the loop would go on updating hintText after the dialog stops.
		handler.removeMessages(1);
		super.onStop();
	}

	
	/**
	 * A Handler created with no Looper argument binds to the thread that constructs the dialog, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/**
				 * 在这段时间中有说话的显示
				 */
				counter++;
				// The counter steps 1 to 6 and then wraps to 0, which clears the hint; that makes
				// a cycle of seven states, each shown for 2 s, or 14 s per full turn.
				if(counter > 6 ){
					counter = 0;
				}
				switch (counter) {
				case 0:
					hintText.setText("");
					break;
				case 1:
					hintText.setText("嗯"+"\uD83D\uDE4E");
					break;
				case 2:
					hintText.setText("美好的一天");
					break;
				case 3:
					hintText.setText("\uD83D\uDE4E"+"如果我再打开窗户");
					break;
				case 4:
					hintText.setText("\uD83D\uDE1C"+"你是否看得见我\uD83D\uDE25\uD83D\uDC94");
					break;
				case 5:
					hintText.setText("\uD83D\uDE33颈椎\uD83C\uDFB5\uD83C\uDFB5无懒死人");
					break;
				case 6:
					hintText.setText("这歌太二了呀，伦家明明会唱的(○' ω‘ ○)");
					break;
				default:
					break;
				}
				// Reposting from inside the handler keeps the loop going until onStop removes the
				// message.
				this.sendMessageDelayed(handler.obtainMessage(1), 2000);
				break;
			}
		}
	};
	
	public RecordingDialog(Context context) {
		super(context);
		this.context = context;
		resource = PluginResource.getInstance();
		// The feature request has to come before setContentView at the end of this constructor, or
		// Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		DisplayMetrics dm = new DisplayMetrics();

		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		rootLayout = new RelativeLayout(this.context);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setId(3);

		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	
		rootLayout.setBackgroundDrawable(AssetManager.getDrawable(
				"dialog_txt_background.png", density, this.context));
		// 放置主标题的地方
		TextView headText = new TextView(this.context);
		headText.setGravity(Gravity.CENTER_HORIZONTAL);
		headText.setTextSize(20);
		headText.setTextColor(Color.WHITE);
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

		// The spacer is added only when density is above 1.0, to enlarge the dialog proportionally
		// on denser screens.
		if (density > 1.0) {// 等比例拉大
			TextView txtView = new TextView(this.context);
			txtView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int)(20 * density));
			spacerParams.setMargins(0, (int)(20 * density), 0, 0);
			rootLayout.addView(txtView, spacerParams);
		}

		// 设置中间麦图标
		micLayout = new RelativeLayout(context);
		micLayout.setId(106);
		RelativeLayout.LayoutParams micParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// There is no BELOW rule, so the 50 * density top margin alone puts the microphone row
		// under the title.
		micParams.setMargins(0, (int) (50 * density), 0, 0);
		rootLayout.addView(micLayout, micParams);

		micIcon = new ImageView(context);
		LayoutParams micIconSizeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		micIcon.setLayoutParams(micIconSizeParams);
		// Index 0 is the microphone image itself; indexes 1 to 5 below are the matching volume
		// bars.
		micIcon.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 0, density));
		micIcon.setId(5);
		RelativeLayout.LayoutParams micIconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		micIconParams.setMargins((int) (100 * density), 0, 0, 0);
		micLayout.addView(micIcon, micIconParams);

		// 设置音量值
		volumeBar1 = new ImageView(context);
		volumeBar1.setId(101);
		volumeBar1.setVisibility(View.INVISIBLE);
		volumeBar1.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 1, density));
		RelativeLayout.LayoutParams volumeParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bar 1 is placed directly right of the microphone (id 5), and bar 2 is placed right of
		// bar 1 (id 101).
		volumeParams1.addRule(RelativeLayout.RIGHT_OF, 5);
		volumeParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		micLayout.addView(volumeBar1, volumeParams1);

		volumeBar2 = new ImageView(context);
		volumeBar2.setId(102);
		volumeBar2.setVisibility(View.INVISIBLE);
		volumeBar2.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 2, density));
		RelativeLayout.LayoutParams volumeParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		volumeParams2.addRule(RelativeLayout.RIGHT_OF, 101);
		volumeParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		micLayout.addView(volumeBar2, volumeParams2);

		volumeBar3 = new ImageView(context);
		volumeBar3.setId(103);
		volumeBar3.setVisibility(View.INVISIBLE);
		volumeBar3.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 3, density));
		RelativeLayout.LayoutParams volumeParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bars 3 to 5 are all anchored to the right of the microphone and offset by left margins
		// of 20, 32 and 46 times density, not chained to the previous bar; at density 2 these are
		// 40, 64 and 92 px.
		volumeParams3.addRule(RelativeLayout.RIGHT_OF, 5);
		volumeParams3.setMargins((int) (20 * density), 0, 0, 0);
		volumeParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		micLayout.addView(volumeBar3, volumeParams3);

		volumeBar4 = new ImageView(context);
		volumeBar4.setId(104);
		volumeBar4.setVisibility(View.INVISIBLE);
		volumeBar4.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 4, density));
		RelativeLayout.LayoutParams volumeParams4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		volumeParams4.addRule(RelativeLayout.RIGHT_OF, 5);
		volumeParams4.setMargins((int) (32 * density), 0, 0, 0);
		volumeParams4.addRule(RelativeLayout.CENTER_VERTICAL);
		micLayout.addView(volumeBar4, volumeParams4);

		volumeBar5 = new ImageView(context);
		volumeBar5.setId(105);
		volumeBar5.setVisibility(View.INVISIBLE);
		volumeBar5.setBackgroundDrawable(AssetManager.getVolumeDrawable(context, 5, density));
		RelativeLayout.LayoutParams volumeParams5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		volumeParams5.addRule(RelativeLayout.RIGHT_OF, 5);
		volumeParams5.setMargins((int) (46 * density), 0, 0, 0);
		volumeParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		micLayout.addView(volumeBar5, volumeParams5);

		// 放置提示语的地方
		hintText = new TextView(this.context);
		hintText.setId(6);
		hintText.setTextColor(0xFF0E2345);
		hintText.setTextSize(16);
		hintText.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Only the four listed scene ids set a hint; any other value leaves it empty until the
		// handler loop, if any, writes to it.
		if(VoiceRecognizer.sceneId.equals("0001") ) {
			hintText.setText("您可以这么说：3月20号从北京到合肥");
		}
		else if (VoiceRecognizer.sceneId.equals("0000") ){
			hintText.setText("您可以说出想输入的内容");
		}
		else if (VoiceRecognizer.sceneId.equals("0010") ){
			hintText.setText("您可以说出想输入的内容");
		}else if (VoiceRecognizer.sceneId.equals("0011") ){
			hintText.setText("您可以哼或录一段音乐");
		}
		hintText.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed below the microphone row (id 106); the button row at 524 is positioned relative
		// to this hint text (id 6).
		hintParams.addRule(RelativeLayout.BELOW, 106);
		hintParams.setMargins(0, (int) (10 * density), 0, 0);
		rootLayout.addView(hintText, hintParams);

		if (density > 1.0) {
			TextView txtView1 = new TextView(this.context);
			txtView1.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int)(20 * density));
			footParams.addRule(RelativeLayout.BELOW, 6);
			footParams.setMargins(0, (int)(20 * density), 0, 0);
			rootLayout.addView(txtView1, footParams);
		}
		
		buttonLayout = new RelativeLayout(this.context);
		buttonLayout.setId(4);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.BELOW, 6);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.setMargins(0, (int) (10 * density), 0, 0);
		rootLayout.addView(buttonLayout, buttonParams);

		anchorView = new TextView(this.context);
		anchorView.setVisibility(View.INVISIBLE);
		anchorView.setId(7);
		// A 1 px wide invisible anchor centred in the button row, so the close and done buttons
		// sit symmetrically on either side of the centre.
		RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(1,
				LayoutParams.WRAP_CONTENT);
		anchorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.addView(anchorView, anchorParams);

		// 底部确定取消按钮先生成
		closeButton = new Button(context);
		// Both branches set the same label; only the done button's label actually depends on the
		// scene.
		if(VoiceRecognizer.sceneId.equals("0011")){
			closeButton.setText("关闭");
		}else{
			closeButton.setText("关闭");
		}
		closeButton.setTextColor(0xFF3C6AB5);
		closeButton.setTextSize(18);
		closeButton.setBackgroundDrawable(AssetManager.getDrawable(
				"dialog_button.png", density, context));
		closeButton.setId(2);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.setMargins(0, 0, (int) (10 * density), 0);
		closeParams.addRule(RelativeLayout.LEFT_OF, 7);
		buttonLayout.addView(closeButton, closeParams);

		doneButton = new Button(context);
		if(VoiceRecognizer.sceneId.equals("0011")){
			doneButton.setText("唱完了");
		}else{
			doneButton.setText("说完了");
		}
		
		doneButton.setTextColor(0xFF3C6AB5);
		doneButton.setId(1);
		doneButton.setTextSize(18);
		doneButton.setBackgroundDrawable(AssetManager.getDrawable(
				"dialog_button.png", density, context));
		RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		doneParams.addRule(RelativeLayout.RIGHT_OF, 7);
		doneParams.setMargins((int) (10 * density), 0, 0, 0);
		buttonLayout.addView(doneButton, doneParams);

		copyrightText = new TextView(this.context);
		copyrightText.setId(8);
		copyrightText.setTextColor(0xFF0E2345);
		copyrightText.setText("语音核心技术由  示例公司  提供");
		copyrightText.setTextSize(10);
		copyrightText.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams copyrightParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The text goes below the done button (id 1) and is right-aligned with it, inside
		// buttonLayout rather than in rootLayout.
		copyrightParams.addRule(RelativeLayout.BELOW, 1);
		copyrightParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		copyrightParams.setMargins(0, (int) (10 * density), 0, 0);
		buttonLayout.addView(copyrightText, copyrightParams);

		// This spacer adds 10 * density of margin plus 10 * density of height below the button row
		// (id 4), padding the bottom of the dialog on dense screens.
		if (density > 1.0) {
			TextView txtView = new TextView(this.context);
			txtView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int)(10 * density));
			footParams.addRule(RelativeLayout.BELOW, 4);
			footParams.setMargins(0, (int)(10 * density), 0, 0);
			rootLayout.addView(txtView, footParams);
		}

		setContentView(rootLayout);

	}

	/**
	 * Replaces any earlier listener on the done button; the dialog does not dismiss or stop itself
	 * on this click.
	 */
	public final void setDoneListener(View.OnClickListener listener) {
		doneButton.setOnClickListener(listener);
	}

	/**
	 * Works like setDoneListener, but for the close button.
	 */
	public final void setCloseListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	
	/**
	 * 设置音量等级
	 * @param level 音量等级图标id如：1	2	3	4	5
	 */
	public final void setVolumeLevel(int level) {
		String msg = "目前的音量是：";
		msg = msg + Integer.valueOf(level).toString();
		Log.i("RecordingDialog", msg);
		// Each branch hides all bars first, so lowering the level also hides the higher bars; for
		// example, a call with 2 after a call with 4 leaves only bars 1 and 2 visible. Values of 0
		// or below show none, and values of 5 or above show all five.
		if (level <= 0) {
			hideVolumeBars();
		} else if (level == 1) {
			hideVolumeBars();
			volumeBar1.setVisibility(View.VISIBLE);
		} else if (level == 2) {
			hideVolumeBars();
			volumeBar1.setVisibility(View.VISIBLE);
			volumeBar2.setVisibility(View.VISIBLE);
		} else if (level == 3) {
			hideVolumeBars();
			volumeBar1.setVisibility(View.VISIBLE);
			volumeBar2.setVisibility(View.VISIBLE);
			volumeBar3.setVisibility(View.VISIBLE);
		} else if (level == 4) {
			hideVolumeBars();
			volumeBar1.setVisibility(View.VISIBLE);
			volumeBar2.setVisibility(View.VISIBLE);
			volumeBar3.setVisibility(View.VISIBLE);
			volumeBar4.setVisibility(View.VISIBLE);
		} else if (level >= 5) {
			hideVolumeBars();
			volumeBar1.setVisibility(View.VISIBLE);
			volumeBar2.setVisibility(View.VISIBLE);
			volumeBar3.setVisibility(View.VISIBLE);
			volumeBar4.setVisibility(View.VISIBLE);
			volumeBar5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the bars keep their space and the layout does not shift
	 * as the level changes.
	 */
	private void hideVolumeBars() {
		volumeBar1.setVisibility(View.INVISIBLE);
		volumeBar2.setVisibility(View.INVISIBLE);
		volumeBar3.setVisibility(View.INVISIBLE);
		volumeBar4.setVisibility(View.INVISIBLE);
		volumeBar5.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
