package com.iflytek.thread;

/**
 * A thread whose run() is the subclass's threadProc(); running is true once it is started.
 */
public abstract class BaseThread extends Thread {
	protected volatile boolean running = false;

	@Override
	public synchronized void start() {
		// Set before super.start() so that threadProc() already sees true on its first check.
		running = true;
		super.start();
	}

	@Override
	public final void run() {
		threadProc();
	}

	protected abstract void threadProc();
}
