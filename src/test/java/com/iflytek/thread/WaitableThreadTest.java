/*
 * Checks WaitableThread's loop: the overridden run is called on start, again each time the wait
 * period ends, and again when start is called while it waits; shutdown ends the wait and the
 * thread.
 */
package com.iflytek.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WaitableThreadTest {

	@Test
	public void startRunsTheTaskAgainWhileWaitingAndShutdownEndsTheWait() throws Exception {
		final Semaphore runs = new Semaphore(0);
		WaitableThread thread = new WaitableThread(60000) {
			@Override
			public void run() {
				runs.release();
			}
		};
		thread.start();
		assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS));
		// The wait is 60 s, so a run within 5 s of this call can only come from the second start
		// waking it.
		thread.start();
		assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS));

		assertEndsOnShutdown(thread);
		// No further run follows shutdown.
		assertFalse(runs.tryAcquire());
	}

	@Test
	public void runsTheTaskAgainAfterEachWait() throws Exception {
		final Semaphore runs = new Semaphore(0);
		WaitableThread thread = new WaitableThread(50) {
			@Override
			public void run() {
				runs.release();
			}
		};
		thread.start();
		// With a 50 ms wait, three runs in 10 s show the task repeating after each wait.
		assertTrue(runs.tryAcquire(3, 10, TimeUnit.SECONDS));
		assertEndsOnShutdown(thread);
	}

	private static void assertEndsOnShutdown(WaitableThread thread) throws InterruptedException {
		Thread runner = null;
		// Finds the live Thread with the same id so it can be joined; the thread must still be
		// running here.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getId() == thread.getId()) {
				runner = t;
			}
		}
		thread.shutdown();
		runner.join(5000);
		assertFalse(runner.isAlive());
		assertFalse(thread.isAlive());
	}
}
