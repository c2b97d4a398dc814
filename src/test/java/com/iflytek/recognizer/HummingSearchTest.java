/*
 * Runs the humming search from end to end. MicFeed plays synthetic PCM as the microphone, the demo
 * screen starts a search, and a HummingServer answers at the URL held in the humming.server
 * property. The test thread drives the main looper in 20 ms steps and sleeps briefly between them,
 * so the recorder and HTTP threads make real progress meanwhile. Other tests call the recorder,
 * the search engine, the result parser and the VAD directly, without the screen. Each test gets a
 * new server, and the property is cleared afterwards.
 */
package com.iflytek.recognizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.recognizer.outputret.HummingSearchResult;
import com.iflytek.recognizer.outputret.HummingSearchResultPack;
import com.iflytek.recognizer.outputret.HummingSearchResultParser;
import com.iflytek.recognizer.recorder.AmrRecorder;
import com.iflytek.recognizer.widget.NotRecognizeDialog;
import com.iflytek.recognizer.widget.RecordingDialog;
import com.iflytek.stubs.HummingServer;
import com.iflytek.voicesearch.HummingUrlBuilder;
import com.iflytek.voicesearch.VoiceSearchEngine;
import com.iflytek.voicesearch.VoiceSearchListener;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Scene 0011 through the demo screen, the recorder and the stand-in humming server. */
@RunWith(RobolectricTestRunner.class)
public class HummingSearchTest {
	private HummingServer server;

	/** The demo screen, keeping the Intent the recognizer hands it. */
	public static class Screen extends WuxianDialogActivity {
		Intent result;

		@Override
		public void onRecognizedOver(Intent intent) {
			result = intent;
			super.onRecognizedOver(intent);
		}
	}

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE);
		server = new HummingServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
		System.setProperty("humming.server", server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("humming.server");
	}

	/** 16-bit little-endian mono PCM: silence and a hummed tune by turns, each part ms long. */
	static byte[] pcm(int rate, int amplitude, int... ms) {
		int[] tune = { 262, 294, 330, 349, 392, 440 };
		List<Byte> out = new ArrayList<>();
		double phase = 0;
		for (int part = 0; part < ms.length; part++) {
			for (int i = 0; i < ms[part] * rate / 1000; i++) {
				// phase carries over between samples and between parts, so the wave stays
				// continuous when the frequency changes.
				phase += 2 * Math.PI * tune[i * 4 / rate % tune.length] / rate;
				int s = part % 2 == 0 ? 0 : (int) (amplitude * (Math.sin(phase) + 0.5 * Math.sin(2 * phase)) / 1.5);
				// Low byte first, for little-endian order.
				out.add((byte) s);
				out.add((byte) (s >> 8));
			}
		}
		byte[] data = new byte[out.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = out.get(i);
		}
		return data;
	}

	static Screen start(byte[] pcm) {
		// Installed before the activity exists, so the recording the screen starts reads this PCM.
		MicFeed.install(pcm, 16);
		Screen screen = Robolectric.setupActivity(Screen.class);
		screen.findViewById(R.id.btnSelect).performClick();
		return screen;
	}

	/** Lets ms of looper time pass, giving the recorder and HTTP threads real time too. */
	static void run(long ms) throws InterruptedException {
		run(ms, () -> false);
	}

	/** The same, ending early once done holds. */
	static void run(long ms, BooleanSupplier done) throws InterruptedException {
		// done is checked before each step, so a condition that already holds runs nothing; each
		// step is 20 ms of looper time and 1 ms of real sleep.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(1);
		}
	}

	/**
	 * Returns the first shown dialog of the type that is still showing, or null.
	 */
	static <T extends Dialog> T showing(Class<T> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	@Test
	public void humShowsTheCatalogueSongs() throws Exception {
		// 250 ms of silence, 2 s of hum, then 10 s of silence for the end point to come.
		Screen screen = start(pcm(8000, 6000, 250, 2000, 10000));
		run(30000, () -> screen.result != null);
		assertEquals("0000", screen.result.getStringExtra("ReturnCode"));
		String xml = screen.result.getStringExtra("SongResultList");
		// Each song must be in the server's catalogue file, whose lines read name|singer.
		List<String> catalogue = Files.readAllLines(Paths.get("stubs/java/com/iflytek/stubs/songs.txt"));
		Matcher song = Pattern.compile("<song><songname>(.*?)</songname><singer>(.*?)</singer></song>").matcher(xml);
		int songs = 0;
		for (; song.find(); songs++) {
			assertTrue(song.group(), catalogue.contains(song.group(1) + "|" + song.group(2)));
		}
		assertEquals(3, songs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("哼唱搜索返回结果", shadowOf(dialog).getTitle().toString());
		// The dialog's message is the same XML that the Intent carries.
		assertEquals(xml, shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void silenceGivesNoSongs() throws Exception {
		// No audio at all: return code 0003 with an empty result element.
		Screen screen = start(new byte[0]);
		run(30000, () -> screen.result != null);
		assertEquals("0003", screen.result.getStringExtra("ReturnCode"));
		assertEquals("<result></result>", screen.result.getStringExtra("SongResultList"));
		assertEquals("<result></result>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refusedSignOrNoServerShowsNotRecognizedAndRetryRecords() throws Exception {
		// One server expects a different sign key and the other is stopped before use; both must
		// lead to the not-recognised dialog.
		HummingServer otherKey = new HummingServer("YOUR_APP_ID", "OTHER_SIGNKEY");
		HummingServer gone = new HummingServer("YOUR_APP_ID", "YOUR_SIGN_KEY");
		gone.stop();
		for (HummingServer target : new HummingServer[] { otherKey, gone }) {
			System.setProperty("humming.server", target.getUrl());
			Screen screen = start(pcm(8000, 6000, 250, 2000, 10000));
			run(30000, () -> showing(NotRecognizeDialog.class) != null);
			NotRecognizeDialog dialog = showing(NotRecognizeDialog.class);
			assertNotNull(dialog);
			assertNull(screen.result);
			// Clicking view 21 closes that dialog, and a recording dialog shows again.
			dialog.findViewById(21).performClick();
			run(500);
			assertFalse(dialog.isShowing());
			RecordingDialog recording = showing(RecordingDialog.class);
			assertNotNull(recording);
			recording.findViewById(2).performClick();
			run(500);
		}
		otherKey.stop();
	}

	@Test
	public void endPointAfterTheHumStopsTheRecording() throws Exception {
		// a pause shorter than the end-point time (3000 ms counted at 16 kHz: 6 s here) goes on
		start(pcm(8000, 6000, 250, 500, 1500, 500, 12000));
		// The last hum ends at 2.75 s (250 + 500 + 1500 + 500 ms), so a 6 s end point falls at
		// 8.75 s: the recording still shows at 8 s and is gone by 9.9 s.
		run(8000);
		assertNotNull(showing(RecordingDialog.class));
		run(1900);
		assertNull(showing(RecordingDialog.class));
	}

	@Test
	public void recorderUploadsAmrFramesOfAllItRead() throws Exception {
		// 5 s of tone at 8 kHz is 80000 bytes; the loop waits until 16000 bytes, one second, have
		// been served, or until 10 s pass.
		MicFeed feed = MicFeed.install(pcm(8000, 6000, 0, 5000), 16);
		byte[][] upload = new byte[1][];
		AmrRecorder recorder = new AmrRecorder();
		// A dynamic proxy implements the listener, keeps only the bytes from onRecordFinished and
		// returns null for every call.
		recorder.setListener((AmrRecorder.AmrRecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AmrRecorder.AmrRecordListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onRecordFinished")) {
						upload[0] = (byte[]) args[0];
					}
					return null;
				}));
		assertTrue(recorder.startRecording());
		for (int i = 0; i < 500 && feed.served < 16000; i++) {
			run(20);
		}
		recorder.stopRecording(true);
		// Gives the recorder's thread time to deliver the upload.
		Thread.sleep(200);
		byte[] amr = upload[0];
		assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
		// 12.2 kbit/s speech frames: a 0x3c header and 31 bytes, one for every 320 bytes read
		long frames = feed.served / 320;
		assertTrue(frames >= 50);
		for (int i = 0; i < frames; i++) {
			assertEquals("frame " + i, 0x3c, amr[6 + 32 * i]);
		}
		// After the last counted frame, only zero bytes may follow.
		for (int i = 6 + 32 * (int) frames; i < amr.length; i++) {
			assertEquals(0, amr[i]);
		}
		// the record was released: the recorder starts again
		assertTrue(recorder.startRecording());
		recorder.stopRecording(false);
	}

	@Test
	public void anEngineWithoutListenerStillUploads() throws Exception {
		MicFeed.install(pcm(8000, 6000, 250, 2000), 16);
		VoiceSearchEngine engine = new VoiceSearchEngine();
		// No listener is set before the start; the engine must record and upload anyway.
		assertTrue(engine.startRecognition(HummingUrlBuilder.getInstance(RuntimeEnvironment.getApplication()).buildUrl(), ""));
		run(2500);
		engine.stopRecording();
		// a listener set while the upload runs hears the answer
		HummingSearchResult[] answer = new HummingSearchResult[1];
		engine.setListener((VoiceSearchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VoiceSearchListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onVoiceSearchComplete")) {
						answer[0] = (HummingSearchResult) args[0];
					}
					return null;
				}));
		// Waits up to 10 s, stopping early once the answer arrives.
		run(10000, () -> answer[0] != null);
		assertEquals("0000", answer[0].getStatus());
	}

	@Test
	public void songNamesWithMarkupCharactersStayWhole() {
		HummingSearchResultParser parser = new HummingSearchResultParser();
		// The escaped names come back escaped in the packed XML, with songname before singer.
		assertTrue(parser.parse3("<result><items><item><singername>A &amp; B</singername><songname>x &lt; y</songname></item></items></result>"));
		assertEquals("<result><song><songname>x &lt; y</songname><singer>A &amp; B</singer></song></result>",
				HummingSearchResultPack.toXml(parser.getSongs()));
	}

	@Test
	public void vadReportsBeginPausesAndEndPoints() {
		// Statuses depend on the state left by earlier buffers, so reset comes after the
		// parameters and before each run.
		VadCheck.initialize();
		VadCheck.setEndPointParam(500);
		VadCheck.setBeginPointParam(1000);
		VadCheck.reset();
		// 300 ms silence, 500 ms tone, 300 ms silence, 300 ms tone, 600 ms silence: 2000 ms, which
		// is 20 buffers of 100 ms at 16 kHz.
		byte[] speech = pcm(16000, 6000, 300, 500, 300, 300, 600);
		// The status first changes at index 3, the buffer where the tone starts after 300 ms of
		// silence.
		assertArrayEquals(new int[] { 0, 0, 0, 5, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 8, 10 }, statuses(speech));
		VadCheck.reset();
		// 1.1 s of silence: the status first changes at the tenth buffer, once 1000 ms, the
		// begin-point value set above, have been checked.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 10 }, statuses(new byte[3200 * 11]));
		VadData quiet = new VadData(), loud = new VadData(), none = new VadData();
		// Silence must give level 0, and a louder tone must give a higher level than a quiet one,
		// within 1 to 5.
		VadCheck.checkVAD(pcm(16000, 1000, 0, 100), 3200, quiet);
		VadCheck.checkVAD(pcm(16000, 16000, 0, 100), 3200, loud);
		VadCheck.checkVAD(new byte[3200], 3200, none);
		assertEquals(0, none.volumeLevel);
		assertTrue(quiet.volumeLevel >= 1 && quiet.volumeLevel < loud.volumeLevel && loud.volumeLevel <= 5);
	}

	/** Status of each 100 ms buffer. */
	private static int[] statuses(byte[] pcm) {
		// Trailing bytes short of a whole 3200-byte buffer, 100 ms at 16 kHz 16-bit, are ignored.
		int[] status = new int[pcm.length / 3200];
		// One VadData is reused, so each status is read before the next check overwrites it.
		VadData data = new VadData();
		for (int i = 0; i < status.length; i++) {
			VadCheck.checkVAD(Arrays.copyOfRange(pcm, i * 3200, i * 3200 + 3200), 3200, data);
			status[i] = data.status;
		}
		return status;
	}
}
