/*
 * Shows a three-field form and a button that starts voice recognition for a scene id, then
 * displays the result when VoiceRecognizer calls back onRecognizedOver. The scene id chosen on the
 * click is kept in sceneId, and the callback uses it to pick which extras to read and whether to
 * fill the form or open a dialog.
 */
package com.iflytek.recognizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class WuxianDialogActivity extends Activity implements OnClickListener,IRecognizedListener{
	private EditText dateEdit ;
	private EditText startRegionEdit;
	private EditText destinationEdit;
	private Button recognizeButton;
	private VoiceRecognizer recognizer;
	private String sceneId="";//用来记录当前的场景id
	private Handler handler = new DialogHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, which would otherwise return null.
        setContentView(R.layout.wuxiandialog);
        recognizeButton=(Button)this.findViewById(R.id.btnSelect);
        recognizeButton.setOnClickListener(this);
        recognizer=new VoiceRecognizer(this);//初始化
        dateEdit=(EditText)this.findViewById(R.id.editText1);
        startRegionEdit=(EditText)this.findViewById(R.id.editText2);
        destinationEdit=(EditText)this.findViewById(R.id.editText3);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnSelect:
				Log.i("wei", "this is my dialog");
				//以下使用场景id来构造 Intent
				Intent intent=new Intent();
				intent.putExtra("SceneId", "0011");
				// Stored before startRecognize so the value is in place when onRecognizedOver
				// reads it; in this class sceneId is only ever "" or "0011".
				sceneId="0011";
				recognizer.startRecognize(intent,this);
				// Posts message 1 to DialogHandler two seconds after recognition starts.
				handler.sendMessageDelayed(handler.obtainMessage(1), 2000);
				break;
		}
	}

	@Override
	public void onRecognizedOver(Intent intent) {
		Log.i("WuxianDialogActivity","回调函数");
		// Branches on the scene id from the click: 0001 fills the form, 0011 shows the song list,
		// and 0000 and 0010 show recognized text from different extras; any other id, including
		// the empty initial value, does nothing.
		if(sceneId.equals("0001")){
			dateEdit.setText(intent.getStringExtra("ScheduledDate"));
			startRegionEdit.setText(intent.getStringExtra("StartRegion"));
			destinationEdit.setText(intent.getStringExtra("Destination"));
		}else if(sceneId.equals("0011")){
			new AlertDialog.Builder(this)
					.setTitle("哼唱搜索返回结果")
	                .setMessage(intent.getStringExtra("SongResultList"))
	                .setPositiveButton("确定\t", null)
	                .show();
		}else if(sceneId.equals("0000")){
			new AlertDialog.Builder(this)
					.setTitle("文本转换返回结果")
	                .setMessage(intent.getStringExtra("RecognizedText"))
	                .setPositiveButton("确定", null)
	                .show();
		}else if(sceneId.equals("0010")){
			new AlertDialog.Builder(this)
					.setTitle("文本转换返回结果")
	                .setMessage(intent.getStringExtra("RecognizedResult"))
	                .setPositiveButton("确定", null)
	                .show();
		}
	}
}
