/*
 * Drives the AitalkRecognizer singleton on engines 3 and 4 through lexicons, grammars, session
 * status and error codes. A test sets up a recognizer with createAitalkEngine and loads words. It
 * then runs talk, which calls startTalk with an Outcome listener, appends one second of audio,
 * calls endData and waits for the callback. Outcome waits on a latch, runs the main looper's
 * queued tasks, then polls until neither engine class reports running, so the next start does not
 * meet a busy engine.
 */
package com.iflytek.business.speech.aitalk.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import com.iflytek.aitalk.Aitalk3;
import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Offline recognition through AitalkRecognizer, both engines; their stand-ins hear the audio's non-zero bytes as text. */
@RunWith(RobolectricTestRunner.class)
public class AitalkRecognizerTest {
	/**
	 * The tests expect an item's id to be the base id given to addLexicon plus the word's index:
	 * with base 7, the second word gets id 8.
	 */
	private static final String[] NAMES = { "张三", "李四", "王五" };

	/**
	 * Either callback counts the latch down, so one Outcome records one session; results stays
	 * null when only onError came, and error stays 0 when results came.
	 */
	static class Outcome implements IAitalkListener {
		final CountDownLatch done = new CountDownLatch(1);
		List<AitalkResult> results;
		int error;

		@Override
		public void onResults(List list) {
			results = new ArrayList<AitalkResult>(list);
			done.countDown();
		}

		@Override
		public void onError(int e) {
			error = e;
			done.countDown();
		}

		Outcome await() throws InterruptedException {
			// Five seconds is the limit for any session's callback.
			assertTrue("no outcome", done.await(5, TimeUnit.SECONDS));
			// Runs the tasks queued on the main looper before the engine status checks that
			// follow.
			shadowOf(getMainLooper()).idle();
			// the engine's run lock is released just after the callback
			while (Aitalk3.isRuning() || Aitalk4.isRuning()) {
				Thread.sleep(5);
			}
			return this;
		}

		/** The item texts and ids of the first slot of each result, as "text:id". */
		String items() {
			// A result whose first slot holds text T with id 8 gives "T:8"; items from later
			// results follow after a space, and an empty result list gives an empty string.
			StringBuilder sb = new StringBuilder();
			for (AitalkResult r : results) {
				AitalkResult.Slot s = r.mSlots.get(0);
				for (int i = 0; i < s.mItemCount; i++) {
					sb.append(sb.length() > 0 ? " " : "").append(s.mItemTexts[i]).append(':').append(s.mItemIds[i]);
				}
			}
			return sb.toString();
		}
	}

	private AitalkRecognizer recognizer(int engine) {
		AitalkRecognizer r = AitalkRecognizer.getInstance(RuntimeEnvironment.getApplication());
		r.createAitalkEngine(engine);
		assertTrue(r.isIdle());
		return r;
	}

	/** A second of silent 16-bit audio with the words' bytes in it. */
	private static byte[] speech(String words) {
		// 32000 bytes is one second at 16 kHz, 16-bit mono; the word's UTF-8 bytes go in at offset
		// 4000, which is 125 ms in.
		byte[] audio = new byte[32000];
		byte[] w = words.getBytes(UTF_8);
		System.arraycopy(w, 0, audio, 4000, w.length);
		return audio;
	}

	private static Outcome start(AitalkRecognizer r, String scene) {
		Outcome o = new Outcome();
		r.startTalk(o, scene);
		return o;
	}

	private static Outcome talk(AitalkRecognizer r, String scene, String words) throws InterruptedException {
		Outcome o = start(r, scene);
		// appendData returns 0 while a session takes the audio, and -1 when no session is running
		// (see statusRules).
		assertEquals(0, r.appendData(speech(words), 32000));
		r.endData();
		return o.await();
	}

	@After
	public void tearDown() {
		AitalkRecognizer.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// Files ending in '_' in the app's data folder are removed so a later test does not start
		// with what an engine saved there.
		File[] saved = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			if (saved[i].getName().endsWith("_")) {
				saved[i].delete();
			}
		}
	}

	@Test
	public void recognisesNameFromLexicon() throws Exception {
		for (int engine = 3; engine <= 4; engine++) {
			AitalkRecognizer r = recognizer(engine);
			assertEquals(3, r.addLexicon("<contact>", NAMES, 7));
			assertEquals("engine " + engine, "李四:8", talk(r, "contact", "李四").items());
			assertTrue(r.isIdle());
			// A word that is not in the lexicon gives a successful session with an empty result
			// list, not an error.
			Outcome none = talk(r, "contact", "赵六");
			assertEquals(0, none.error);
			assertTrue(none.results.isEmpty());
		}
	}

	@Test
	public void grammarSentenceGivesSlotAndConfidence() throws Exception {
		for (int engine = 3; engine <= 4; engine++) {
			AitalkRecognizer r = recognizer(engine);
			r.addLexicon("<contact>", NAMES, 1);
			// Text without a '#grammar' header line is refused; with the header, the name after it
			// is the scene later passed to startTalk.
			assertFalse(r.bulidGrammar("给<contact>打电话".getBytes(UTF_8)));
			assertTrue(r.bulidGrammar("#grammar call\n给<contact>打电话\n呼叫<contact>\n".getBytes(UTF_8)));
			// Words before the rule's phrase still let the second rule match.
			Outcome o = talk(r, "call", "嗯嗯呼叫王五");
			assertEquals("王五:3", o.items());
			AitalkResult res = o.results.get(0);
			assertEquals(engine == 3 ? 1 : 0, res.mSentenceId);
			// Integer division: 1200 / 18 = 66, where 18 is the UTF-8 length of the six characters
			// spoken and 12 that of the four that match the rule.
			assertEquals(12 * 100 / 18, res.mConfidence);
			// Engine 4 names the slot after the lexicon; engine 3 leaves the name empty.
			assertEquals(engine == 3 ? "" : "<contact>", res.mSlots.get(0).mName);
		}
	}

	@Test
	public void insertAndDeleteLexiconItems() throws Exception {
		AitalkRecognizer r = recognizer(4);
		r.addLexicon("<contact>", new String[] { "张三" }, 5);
		// insertLexicon counts every word given, repeats included; the repeated word then has two
		// entries: its old id 5, and its index 1 in this call.
		assertEquals(2, r.insertLexicon("<contact>", new String[] { "李四", "张三" }));
		assertEquals("张三:5 张三:1", talk(r, "contact", "张三").items());
		// Deleting one word removes every entry it has.
		assertEquals(1, r.deleteLexicon("<contact>", new String[] { "张三" }));
		assertTrue(talk(r, "contact", "张三").results.isEmpty());
		// the engine keeps the lexicon in its data folder: a new engine still has it
		r = recognizer(4);
		assertEquals(1, r.insertLexicon("<contact>", new String[] { "王五" }));
		// The first word of the earlier insert keeps its id 0, so the lexicon survived the new
		// engine.
		assertEquals("李四:0", talk(r, "contact", "李四").items());
		// adding again replaces the lexicon
		r.addLexicon("<contact>", new String[] { "王五" });
		assertTrue(talk(r, "contact", "李四").results.isEmpty());

		// engine 3 inserts by adding a new lexicon and deletes nothing
		r = recognizer(3);
		r.addLexicon("<contact>", new String[] { "张三" });
		assertEquals(1, r.insertLexicon("<contact>", new String[] { "李四" }));
		assertEquals(0, r.deleteLexicon("<contact>", new String[] { "李四" }));
		// The add of the new word replaced the lexicon, so the earlier word is no longer heard.
		assertTrue(talk(r, "contact", "张三").results.isEmpty());
		assertEquals("李四:0", talk(r, "contact", "李四").items());
	}

	@Test
	public void statusRules() throws Exception {
		for (int engine = 3; engine <= 4; engine++) {
			AitalkRecognizer r = recognizer(engine);
			r.addLexicon("<contact>", NAMES);
			Outcome first = start(r, "contact");
			// isRuning is already true when startTalk returns, before any audio.
			assertTrue(r.isRuning());
			Outcome second = start(r, "contact");
			// The refused start reports through its own listener before start returns, so the
			// error is checked without await.
			assertEquals(800011, second.error);
			// the refused start leaves the running session to its own listener
			assertEquals(-1, r.addLexicon("<contact>", NAMES));
			assertEquals(-1, r.insertLexicon("<contact>", NAMES));
			assertEquals(-1, r.deleteLexicon("<contact>", NAMES));
			assertFalse(r.bulidGrammar("#grammar call\n<contact>\n".getBytes(UTF_8)));
			r.appendData(speech("王五"), 32000);
			r.endData();
			assertEquals("王五:2", first.await().items());
			// Once the result has arrived, the session is over and further audio and end calls are
			// refused.
			assertEquals(-1, r.appendData(speech("王五"), 32000));
			assertEquals(-1, r.endData());
			// stopping a session ends it without results
			Outcome stopped = start(r, "contact");
			r.appendData(speech("王五"), 32000);
			// the engines stop only a task that holds their run lock
			while (!Aitalk3.isRuning() && !Aitalk4.isRuning()) {
				Thread.sleep(1);
			}
			r.stopTalk();
			assertTrue(stopped.await().results.isEmpty());
			assertTrue(r.isIdle());
		}
		AitalkRecognizer r = recognizer(3);
		// After an engine number other than 3 or 4 the recognizer is not idle, and it refuses
		// lexicons.
		r.createAitalkEngine(5);
		assertFalse(r.isIdle());
		assertEquals(-1, r.addLexicon("<contact>", NAMES));
	}

	@Test
	public void aStartThatFindsTheEngineBusyGetsOnlyTheError() throws Exception {
		AitalkRecognizer r = recognizer(3);
		r.addLexicon("<contact>", NAMES);
		start(r, "contact");
		// Waits until the recognizer's task holds engine 3's run lock, so the direct Aitalk3.start
		// below finds the engine busy.
		while (!Aitalk3.isRuning()) {
			Thread.sleep(1);
		}
		final List<String> heard = new ArrayList<String>();
		Aitalk3.start(new IAitalkListener() {
			public void onResults(List list) {
				heard.add("results");
			}

			public void onError(int e) {
				heard.add("error " + e);
			}
		});
		// Leaves 2.5 s for any later callback to arrive; the listener must have heard only the
		// busy error.
		Thread.sleep(2500);
		assertEquals(Arrays.asList("error 800011"), heard);
		// Ends the first session, then waits until the run lock is released before the test ends.
		r.stopTalk();
		while (Aitalk3.isRuning()) {
			Thread.sleep(5);
		}
	}

	@Test
	public void engineErrorsReachListener() throws Exception {
		// nothing to recognise against: no lexicon, no grammar
		assertEquals(800014, start(recognizer(3), "contact").await().error);
		assertEquals(800014, start(recognizer(4), "contact").await().error);
		// the engine is gone under the recognizer: its resources with it
		AitalkRecognizer r = recognizer(3);
		r.addLexicon("<contact>", NAMES);
		r.destroy();
		assertEquals(800016, start(r, "contact").await().error);
		// After the error the recognizer is idle again.
		assertTrue(r.isIdle());
	}
}
