/*
 * Opens WuxianDialogActivity with its permissions granted, presses its select button, and checks
 * that a showing RecordingDialog with the humming search title appears and that its view id 2
 * closes it; hasText walks the dialog's view tree to find the title.
 */
package com.iflytek.recognizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.recognizer.widget.RecordingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WuxianDialogActivityTest {

	@Test
	public void buttonShowsTheHummingRecordingDialog() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before setup, so the activity is created with recording and phone-state
		// permission already in place.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
		ActivityController<WuxianDialogActivity> controller =
				Robolectric.buildActivity(WuxianDialogActivity.class).setup();
		controller.get().findViewById(R.id.btnSelect).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RecordingDialog);
		assertTrue(dialog.isShowing());
		assertTrue(hasText(dialog.getWindow().getDecorView(), "哼唱搜索语音识别"));
		dialog.findViewById(2).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Depth-first: returns true as soon as any TextView in the tree holds exactly this text;
	 * contentEquals compares characters whatever CharSequence getText returns.
	 */
	static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
