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
					// A timeout loops back to run again; the notify from halt() ends the loop.
					this.wait(this.thread.mWaitTime);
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
