/*
 * Runs the SpeechSynthesizer singleton against Robolectric's AudioTrack shadow and counts every
 * PCM byte written to any track. Each Caller logs its callbacks to the shared log and measures the
 * bytes written between its begin and completion callbacks, so tests can compare how much audio
 * each text produced. The gate latch holds playback in the middle of a write, so a test can query
 * or stop a speech that is still running. firstWrite tells the test that playback has begun.
 */
package com.iflytek.business.speech.impl;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.tts.impl.TtsStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** Speech synthesis through SpeechSynthesizer, the run thread, the engine and AudioPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {
	private static final String SHORT = "你好";
	private static final String LONG = "今天天气很好，我们一起去公园散步吧。";

	/**
	 * Synchronized because the callbacks arrive on threads other than the test's while the test
	 * reads the log.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger written = new AtomicInteger();
	private volatile CountDownLatch firstWrite = new CountDownLatch(1);
	/** While set, each write to the AudioTrack waits for it, as a busy track would. */
	private volatile CountDownLatch gate;
	/**
	 * Runs on the thread writing to the track, so waiting on gate stalls playback there until the
	 * test counts the gate down or 30 s pass.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> {
		written.addAndGet(data.length);
		firstWrite.countDown();
		CountDownLatch g = gate;
		if (g != null) {
			try {
				g.await(30, SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	};
	private SpeechSynthesizer tts;

	/** A caller's listener: logs its callbacks and the PCM bytes played between begin and end. */
	private class Caller implements ITtsListener {
		final String name;
		final CountDownLatch done = new CountDownLatch(1);
		int begin;
		/**
		 * Stays -1 unless completion comes; an interrupted caller keeps -1.
		 */
		int bytes = -1;

		Caller(String name) {
			this.name = name;
		}

		public void onProgressCallBack(int percent) {
		}

		public void onPlayBeginCallBack() {
			// written is shared by all callers, so begin takes a snapshot and completion subtracts
			// it.
			begin = written.get();
			log.add(name + " begin");
		}

		public void onPlayCompletedCallBack(int error) {
			bytes = written.get() - begin;
			log.add(name + " completed " + error);
			done.countDown();
		}

		public void onInterruptedCallback() {
			log.add(name + " interrupted");
			done.countDown();
		}
	}

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener(counter);
		tts = SpeechSynthesizer.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(counter);
	}

	private int speak(String text, String... params) throws InterruptedException {
		Caller c = new Caller(text);
		tts.speak(text, params, c);
		assertTrue(c.done.await(30, SECONDS));
		return c.bytes;
	}

	private void awaitIdle() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s, for the status to return to IDLE.
		for (int i = 0; i < 100 && tts.mTtsStatus != TtsStatus.IDLE; i++) {
			Thread.sleep(50);
		}
		assertEquals(TtsStatus.IDLE, tts.mTtsStatus);
	}

	/** The README's caller: two texts spoken one after the other, each played in full. */
	@Test
	public void speaksTwoTextsOneAfterTheOther() throws Exception {
		Caller first = new Caller("first");
		Caller second = new Caller("second");
		tts.speak(SHORT, new String[] {"speed", "50"}, first);
		// The second text is queued while the first plays; the log shows the first completing
		// before the second begins.
		tts.speak(LONG, null, second);
		assertTrue(second.done.await(30, SECONDS));
		assertEquals(Arrays.asList("first begin", "first completed 0", "second begin", "second completed 0"), log);
		assertTrue(first.bytes > 0);
		// The longer text must produce more than four times the audio of the short one.
		assertTrue(second.bytes > 4 * first.bytes);
	}

	@Test
	public void onlyTheOwnerSeesAndStopsItsSpeech() throws Exception {
		// full is the byte count of the whole text, later compared with what the stopped speech
		// wrote.
		int full = speak(LONG);
		gate = new CountDownLatch(1);
		firstWrite = new CountDownLatch(1);
		Caller owner = new Caller("owner");
		Caller other = new Caller("other");
		// Reset so that written counts only the owner's bytes when it is checked below.
		written.set(0);
		tts.speak(LONG, null, owner);
		assertTrue(firstWrite.await(30, SECONDS));
		assertTrue(tts.isSpeaking(owner));
		assertFalse(tts.isSpeaking(other));
		// A listener that does not own the current speech gets -1, and the speech goes on.
		assertEquals(-1, tts.stopSpeak(other));
		assertTrue(tts.isSpeaking(owner));

		assertEquals(0, tts.stopSpeak(owner));
		// a text given while the stop is in progress is refused, not queued
		tts.speak(SHORT, null, new Caller("late"));
		// Releasing the gate lets the blocked write return so that the stop can finish.
		gate.countDown();
		awaitIdle();
		assertFalse(tts.isSpeaking(owner));
		// not running any more: nothing to stop, no second interruption
		assertEquals(0, tts.stopSpeak(owner));
		// Less than a quarter of the full text was written before the stop took effect.
		assertTrue(written.get() < full / 4);
		speak(SHORT);
		// The refused text gets completion with error 32781 and no begin callback.
		assertEquals(Arrays.asList(LONG + " begin", LONG + " completed 0", "owner begin", "owner interrupted",
				"late completed 32781", SHORT + " begin", SHORT + " completed 0"), log);
	}

	@Test
	public void aBadNumberInTheParametersFallsBackToTheDefaults() throws Exception {
		// Speed 100 shortens the audio; adding a pitch that is not a number also drops the speed,
		// so that output matches the plain default.
		int fast = speak(LONG, "speed", "100");
		int bad = speak(LONG, "speed", "100", "pitch", "high");
		int plain = speak(LONG);
		assertTrue(fast < plain);
		assertEquals(plain, bad);
	}

	@Test
	public void speaksAgainAfterDestory() throws Exception {
		awaitIdle();
		tts.destory();
		// After destory the status is UNINIT, and the next speak initialises the synthesizer
		// again.
		assertEquals(TtsStatus.UNINIT, tts.mTtsStatus);
		assertTrue(speak(SHORT) > 0);
		assertEquals(Arrays.asList(SHORT + " begin", SHORT + " completed 0"), log);
	}
}
