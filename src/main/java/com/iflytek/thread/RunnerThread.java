package com.iflytek.thread;

final class RunnerThread extends Thread 
{
	private boolean running = false;
	final WaitableThread thread;
	
	
	RunnerThread(WaitableThread t) 
	{
		this.thread = t;
	}
	
	public final void begin() 
	{
		this.running = true;
		start();
	}
	
	public final void halt() 
	{
		running = false;
		wake();
	}
	
	public final boolean isRunning() 
	{
		return running;
	}
	
	private synchronized void wake() 
	{
		this.notify();
	}
	
	@Override
	public final synchronized void run() 
	{
		while (running) 
		{
			this.thread.run();		
			// With mWaitTime of 0 or after halt(), run() executes only once and the loop ends.
			if (running && (this.thread.mWaitTime > 0)) 
			{
				try 
				{
					// A notify or a timeout returns and ends the thread; only an interrupt from
					// start() loops back to run again.
					this.wait(this.thread.mWaitTime);
					// woken up or timed out: the thread ends
					return;
				} 
				catch (InterruptedException e) 
				{
					// interrupted by start(): run again
				}
			} 
			else 
			{
				break;
			}
		}
	}
}
