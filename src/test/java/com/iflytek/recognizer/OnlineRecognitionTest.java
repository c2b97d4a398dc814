/*
 * Drives the recognizer end to end on Robolectric. speak installs a microphone feed that carries
 * words as non-zero PCM bytes, and the recognizer records that audio and posts it to a local
 * RecognitionServer. The server keeps only the non-zero bytes as UTF-8 text and answers by scene.
 * Each test starts a scene, advances the looper with run, and checks the listener's result
 * intents, the dialogs on screen and what the server last received.
 */
package com.iflytek.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.iflytek.recognizer.HummingSearchTest.run;
import static com.iflytek.recognizer.HummingSearchTest.showing;

import android.app.Application;
import android.content.Intent;

import com.iflytek.business.speech.impl.WuXianCityMscConfig;
import com.iflytek.business.speech.interfaces.RecognizerResult;
import com.iflytek.recognizer.widget.NoInputDialog;
import com.iflytek.recognizer.widget.NotRecognizeDialog;
import com.iflytek.recognizer.widget.RecordingDialog;
import com.iflytek.recognizer.widget.UploadingDialog;
import com.iflytek.stubs.RecognitionServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scenes 0000, 0001 and 0010 through VoiceRecognizer, the recorder and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRecognitionTest {
	private RecognitionServer server;
	private VoiceRecognizer recognizer;
	private final List<Intent> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new RecognitionServer();
		// Points the recognizer at this test's server; the unreachable-server test overrides it
		// with a port that nothing in this test listens on.
		System.setProperty("msc.server", server.getUrl());
		// The field is static and starting scene 0010 turns it off (see the video test), so each
		// test restores it before the recognizer is built.
		VoiceRecognizer.vadEnabled = true;
		recognizer = new VoiceRecognizer(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Aborting and letting the looper run 200 ms before the server stops lets the recognizer
		// wind down while the server still answers.
		recognizer.mSpeechRecognizer.abortRecognize();
		run(200);
		server.stop();
		System.clearProperty("msc.server");
	}

	/**
	 * The microphone: each record hears 200 ms of silence, then the words' UTF-8 bytes one in each
	 * 10 ms frame (the high byte of its first sample), then silence, at 16 kHz.
	 */
	static void speak(String words) {
		byte[] text = words.getBytes(StandardCharsets.UTF_8);
		// 6400 bytes is 200 ms at 32 bytes a ms, and each word byte gets a 320-byte (10 ms) frame;
		// "你好" is 6 UTF-8 bytes, so the array is 6400 + 6 * 320 = 8320 bytes, 260 ms.
		byte[] pcm = new byte[6400 + text.length * 320];
		for (int i = 0; i < text.length; i++) {
			// Index + 1 is the high byte of the little-endian first sample; all other bytes stay
			// zero, which is what lets the server read the non-zero bytes back as the words.
			pcm[6400 + i * 320 + 1] = text[i];
		}
		// Replaces the previous feed, so records opened after this call hear these words.
		MicFeed.install(pcm, 32);
	}

	private void start(String sceneId, String words) throws InterruptedException {
		speak(words);
		recognizer.startRecognize(new Intent().putExtra("SceneId", sceneId), results::add);
		// 100 ms of looper time lets the recording start and its dialog appear before the test
		// looks.
		run(100);
	}

	/** Runs until the listener has n results or the looper time is up. */
	private void runUntil(int n, long ms) throws InterruptedException {
		run(ms, () -> results.size() >= n);
	}

	@Test
	public void smsEndsAtTheEndPointWithTheWords() throws Exception {
		start("0000", "你好世界");
		assertNotNull(showing(RecordingDialog.class));
		// 8 s covers the 200 ms lead, 120 ms of words (12 UTF-8 bytes) and the end-point silence;
		// the checked length, 96,000 to 144,000 bytes, is 3 to 4.5 s at 32 bytes a ms.
		runUntil(1, 8000);
		assertEquals("0000", results.get(0).getStringExtra("ReturnCode"));
		assertEquals("你好世界", results.get(0).getStringExtra("RecognizedText"));
		// the end point (3 s of silence after the words) stopped the recording, not the timeout
		assertTrue(server.lastAudioBytes > 3000 * 32 && server.lastAudioBytes < 4500 * 32);
		assertNull(showing(RecordingDialog.class));
		assertNull(showing(UploadingDialog.class));
	}

	@Test
	public void flightGivesSlotsAndKeepsItsSessionOnTheServer() throws Exception {
		// All three slots match, so the server answers 0000 with a new session id.
		start("0001", "3月20号从北京到合肥");
		runUntil(1, 8000);
		Intent first = results.get(0);
		assertEquals("0000", first.getStringExtra("ReturnCode"));
		assertEquals("北京", first.getStringExtra("StartRegion"));
		assertEquals("合肥", first.getStringExtra("Destination"));
		assertEquals("3月20号", first.getStringExtra("ScheduledDate"));
		String sid = first.getStringExtra("Sid");
		assertFalse(sid.isEmpty());

		// the next turn sends the session id through the session parameters the config builds
		start("0001", "从上海");
		runUntil(2, 8000);
		Application app = RuntimeEnvironment.getApplication();
		// The config's flight parameters at 16 kHz now end with the first turn's sid, so the
		// recognizer kept it from the first result.
		assertEquals(new WuXianCityMscConfig(app).getSessionParam("flight", 16000), server.lastSessionParam);
		assertTrue(server.lastSessionParam.endsWith(",wlcsessionid=" + sid));
		Intent second = results.get(1);
		assertEquals("0001", second.getStringExtra("ReturnCode"));
		// "从上海" has a from-city but no 到 and no date; one slot of three gives 0001 and an empty
		// Destination, and the server echoes back the sid it was sent.
		assertEquals("上海", second.getStringExtra("StartRegion"));
		assertEquals("", second.getStringExtra("Destination"));
		assertEquals(sid, second.getStringExtra("Sid"));
	}

	@Test
	public void videoRecordsPastTheEndPointUntilDoneOrTimeout() throws Exception {
		start("0010", "大话西游");
		assertFalse(VoiceRecognizer.vadEnabled);
		run(5000);
		RecordingDialog recording = showing(RecordingDialog.class);
		assertNotNull(recording);
		// View id 1 on the recording dialog ends the recording; at 5 s this is already past the
		// point where an end point would have stopped it.
		recording.findViewById(1).performClick();
		assertNotNull(showing(UploadingDialog.class));
		// a partial result is kept until the final one, which hands on the whole text
		recognizer.onPartialResults(Collections.singletonList(new RecognizerResult("片段")));
		runUntil(1, 3000);
		assertEquals("0000", results.get(0).getStringExtra("ReturnCode"));
		assertEquals("片段大话西游", results.get(0).getStringExtra("RecognizedResult"));
		// 5000 * 32 = 160,000 bytes, the 5 s recorded before the click.
		assertTrue(server.lastAudioBytes >= 5000 * 32);

		// left alone, the recording stops at the 30 s record timeout
		start("0010", "西游记");
		// 35 s of looper time covers the 30 s record timeout plus the upload.
		runUntil(2, 35000);
		assertEquals("西游记", results.get(1).getStringExtra("RecognizedResult"));
		// 30000 * 32 = 960,000 bytes; the bound of 30300 * 32 allows up to 300 ms more audio read
		// before the stop takes hold.
		assertTrue(server.lastAudioBytes >= 30000 * 32 && server.lastAudioBytes <= 30300 * 32);
	}

	@Test
	public void silenceShowsNoInputAndRetryStartsTheSceneAgain() throws Exception {
		// Empty words give 200 ms of zeros and then silence, so no non-zero byte reaches the
		// server.
		start("0000", "");
		// No result arrives, so this runs the full 12 s before the dialog is checked.
		runUntil(1, 12000);
		NoInputDialog noInput = showing(NoInputDialog.class);
		assertNotNull(noInput);
		assertTrue(results.isEmpty());
		// The new feed must be installed before the retry click, because the click starts a new
		// recording at once.
		speak("再来");
		noInput.findViewById(11).performClick();
		assertFalse(noInput.isShowing());
		assertNotNull(showing(RecordingDialog.class));
		runUntil(1, 8000);
		assertEquals("再来", results.get(0).getStringExtra("RecognizedText"));
	}

	@Test
	public void unreachableServerShowsNotRecognized() throws Exception {
		int port;
		// Binding port 0 picks a free port, and the socket closes at the end of the try block.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("msc.server", "http://127.0.0.1:" + port + "/VocAsit.htm");
		start("0000", "你好");
		runUntil(1, 6000);
		assertNotNull(showing(NotRecognizeDialog.class));
		assertNull(showing(UploadingDialog.class));
		assertTrue(results.isEmpty());
	}

	@Test
	public void dismissReportsCancelAndDropsTheSession() throws Exception {
		start("0001", "从北京到合肥");
		run(1000);
		recognizer.dismissDlg();
		// The cancel result is already there, before the looper runs again.
		assertEquals(1, results.size());
		assertEquals("0005", results.get(0).getStringExtra("ReturnCode"));
		assertNull(showing(RecordingDialog.class));
		run(6000);
		assertEquals(1, results.size());
		// Still null after 6 s, so no request reached the server once the dialog was dismissed.
		assertNull(server.lastSessionParam);
		assertNull(showing(UploadingDialog.class));
	}
}
