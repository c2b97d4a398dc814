package com.iflytek.business.speech.impl;

import com.iflytek.business.speech.interfaces.RecognizerResult;
import com.iflytek.util.log.Logging;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Turns the server's answer into RecognizerResults by scene: sms asks for rst=json, so its
 * answer is JSON with the text under "text"; flight's is the semantic XML that
 * FlightResultParser reads; video's is the text. An empty answer gives no result.
 */
public class ResultsAnalyser {
	private static final String TAG = "SPEECH_ResultsAnalyser";
	private String mMscType = "";

	public void setMscType(String scene) {
		mMscType = scene;
	}

	public void getMscResults(byte results[], ArrayList list) {
		// Decoded as UTF-8 and trimmed, so an answer of only whitespace gives no result.
		String text = new String(results, StandardCharsets.UTF_8).trim();
		try {
			// The length check keeps an empty sms answer from being parsed and logged as bad JSON.
			if ("sms".equals(mMscType) && text.length() > 0) {
				// optString gives an empty string when "text" is missing, and then no result is
				// added.
				text = new JSONObject(text).optString("text");
			}
		} catch (JSONException e) {
			Logging.e(TAG, "getMscResults bad json " + e);
			// Bad JSON adds nothing to list.
			return;
		}
		if (text.length() > 0) {
			list.add(new RecognizerResult(text));
		}
	}
}
