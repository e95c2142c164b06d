package ej.microui.display;

import ej.microui.MicroUI;

/**
 * Runnable that lets a thread wait until the runnable has been executed.
 * Once executed, it notifies its waiting thread ({@link #notifyWaitingThread()}).
 * 
 */
public class WaitForEventRunnable implements Runnable
{
	/**
	 * <code>true</code> once the runnable has been executed.
	 */
	protected volatile boolean isFinished;

	/**
	 * Marks the runnable as executed and calls
	 * {@link #notifyWaitingThread()} while holding the monitor of this object.
	 */
	@Override
	public void run()
	{
		// The flag is set and notify is called under the same monitor waitForExecution waits on,
		// so a waiter cannot miss the signal between its check and wait().
		synchronized (this)
		{
			this.isFinished = true;
			notifyWaitingThread();
		}
	}

	/**
	 * Notify that the code indicated by the Runnable has been executed.
	 */
	protected void notifyWaitingThread()
	{
		// Wakes every waiting thread (several callers may wait on one runnable), and must be called
		// with the monitor held, as run() does.
		notifyAll();
	}
	
	/**
	 * Blocking method that waits until
	 * {@link #notifyWaitingThread()} is performed.
	 */
	public void waitForExecution()
	{
		synchronized (this)
		{
			// Also stops waiting once MicroUI is no longer running, but that is only seen after a
			// wakeup.
			while (!this.isFinished && MicroUI.MicroUI.isRunning)
			{
				try
				{
					// An interrupt is swallowed and the loop re-checks its condition.
					wait();
				}
				catch (InterruptedException e)
				{
					// do nothing
				}
			}
		}
	}
}
