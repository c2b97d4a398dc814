/*
 * Plays a WAV file into the demo screen's humming search and prints each dialog that appears, as a
 * manual run with no assertions. It starts a HummingServer and a RecognitionServer and points the
 * app at them through system properties. It then converts the file to the recorder's format and
 * feeds it through MicFeed. The loop advances time in 20 ms steps for up to a minute, prints each
 * new dialog once, and clicks the recording dialog's view 1 once the audio has run out. It ends
 * when any dialog other than the recording or uploading one is showing.
 */
package com.iflytek.recognizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.recognizer.widget.RecordingDialog;
import com.iflytek.recognizer.widget.UploadingDialog;
import com.iflytek.stubs.HummingServer;
import com.iflytek.stubs.RecognitionServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the demo screen's humming search on a WAV file:
 * mvn -q test -Dtest=DemoLauncher -Daudio=/path/file.wav
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, so the screen starts as if the user
		// had allowed them all.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		HummingServer humming = new HummingServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
		RecognitionServer online = new RecognitionServer();
		System.setProperty("humming.server", humming.getUrl());
		System.setProperty("msc.server", online.getUrl());
		// AmrRecorder records 8 kHz 16-bit mono
		AudioInputStream wav = AudioSystem.getAudioInputStream(new File(System.getProperty("audio")));
		// AudioSystem converts the WAV to signed little-endian samples at that format, and the
		// whole stream is read into memory before the screen opens.
		MicFeed mic = MicFeed.install(AudioSystem.getAudioInputStream(new AudioFormat(8000, 16, 1, true, false),
				wav).readAllBytes(), 16);

		WuxianDialogActivity screen = Robolectric.setupActivity(WuxianDialogActivity.class);
		screen.findViewById(R.id.btnSelect).performClick();
		List<Dialog> seen = new ArrayList<>();
		boolean over = false;
		// Each pass lets 20 ms of looper time run, so the 60000 ms limit caps the run at 3000
		// passes.
		for (int ms = 0; ms < 60000 && !over; ms += 20) {
			HummingSearchTest.run(20);
			// Iterates over a copy because the list of shown dialogs can change while buttons are
			// clicked.
			for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
				if (!seen.contains(dialog)) {
					seen.add(dialog);
					print(dialog);
				}
				// Once set, over stays true; the current pass over the dialogs still finishes.
				over |= dialog.isShowing() && !(dialog instanceof RecordingDialog || dialog instanceof UploadingDialog);
				// Clicks on every pass in which the recording dialog still shows after the audio
				// has run out.
				if (mic.ranOut && dialog instanceof RecordingDialog && dialog.isShowing()) {
					System.out.println("(the file has run out: 唱完了)");
					dialog.findViewById(1).performClick();
				}
			}
		}
		humming.stop();
		online.stop();
	}

	/** The first text is the title, Buttons are buttons, the other texts the message. */
	private static void print(Dialog dialog) {
		// Texts are gathered in view-tree order, so the title is the first visible, non-empty text
		// found.
		List<String> texts = new ArrayList<>(), buttons = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), texts, buttons);
		System.out.println("dialog " + dialog.getClass().getSimpleName() + "\n  title: "
				+ (texts.isEmpty() ? "" : texts.remove(0)) + "\n  message: " + String.join(" / ", texts)
				+ "\n  buttons: " + buttons);
	}

	private static void collect(View view, List<String> texts, List<String> buttons) {
		// An invisible view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			(view instanceof Button ? buttons : texts).add(((TextView) view).getText().toString());
		}
		// The type is checked on each pass of the loop, so a plain View visits no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts, buttons);
		}
	}
}
