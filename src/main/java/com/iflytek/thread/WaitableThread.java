package com.iflytek.thread;

/**
 * 简单封装的线程类，可以根据需求，指定每次执行的间隙等待时间，如<code> 
   <pre>
	mCheckThread = new WaitableThread(60*60*1000)
	{
	    public void run() 
	    {
            MobileSoundRecognizerSetting.getInstance(MsspRecognizeManager.this.mContext).decreaseUpCheckTime(mInterval);
	    }
	};
   </pre>
</code>
 * 一般应用，用以启动一些辅助线程、监控线程。如计时器，定期上传器等等
 */
public abstract class WaitableThread implements Runnable
{
	private RunnerThread mRunningThread;	
	long mWaitTime;
	
	
	/**
	 * 构造函数
	 * @param waitTime 执行的间隔时间
	 */
	public WaitableThread(long waitTime)
	{
		mWaitTime = waitTime;
	}
	
	/**
	 * 构造函数
	 */
	public WaitableThread()
	{
		mWaitTime = 0L;
	}
	
	/**
	 * 开始线程，如已开始，则唤醒
	 */
	public void start()
	{
		// Starting a running thread only interrupts its wait, so run() executes once more at once
		// rather than a second thread being created.
		if (!isAlive()){
            mRunningThread = new RunnerThread(this);
            mRunningThread.begin();			
		}
		else{
			mRunningThread.interrupt();
		}		
	}
	
	/**
	 * 停止线程
	 */
	public void shutdown()
	{
		// Safe to call before start(); halt wakes a waiting runner so it ends without waiting out
		// mWaitTime.
		if (mRunningThread != null)
			mRunningThread.halt(); 
	}
	
	/**
	 * 线程是否已经开始
	 * @return 如果线程已经开始，则返回true
	 */
	public boolean isAlive()
	{
		if(mRunningThread != null)
			return mRunningThread.isRunning();
		
		return false;
	}

	/**
	 * Returns 0 when the thread was never started.
	 */
	public long getId()
	{
		if(mRunningThread != null)
			return mRunningThread.getId();
		
		return 0L;
	}
	
	/**
	 * sleep指定的时间
	 * @param time 待sleep的时间
	 * @throws InterruptedException 
	 */
	public static void sleep(long time) throws InterruptedException
	{
		Thread.sleep(time);
	}
	
	@Override
	abstract public void run();
}
