package ej.microui.display;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Allows to execute a native function that may run Out Of Memory. In this case,
 * it will be called a second time, after a garbage collection and a
 * {@link OffscreenWeakRefPool#removeOffscreens()} which will close unused offscreens.
 */
public abstract class ImageOutOfMemoryVisitor
{
	/**
	 * May throw OOM if the call really triggered an OOM.
	 * 
	 * @return the return value of the C function.
	 */
	public int callRun()
	{
		// Uses message ID 3 when the native call still reports out of memory after the retry.
		return callRun(3);
	}
	/**
	 * May throw OOM if the call really triggered an OOM.
	 * 
	 * @param oomErrorMessageID
	 *            the key to use to get the error message when
	 *            {@link OutOfMemoryError} is thrown.
	 * @return the return value of the C function.
	 */
	public int callRun(int oomErrorMessageID)
	{
		int ret = run();
		// -2 and -5 trigger one GC plus closing of collected offscreens, then run() is called once
		// more. run() must therefore be safe to repeat.
		if ((ret == -2) || (ret == -5))
		{
			Runtime.getRuntime().gc();
			OffscreenWeakRefPool offscreenWeakRefPool = OffscreenWeakRefPool.Singleton;
			offscreenWeakRefPool.removeOffscreens();
			ret = run();
			// A second -2 uses the caller's message ID; a second -5 always uses message 2. Any
			// other value, including other negatives, is returned.
			if (ret == -2)
			{
				throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(),
						oomErrorMessageID));
			}
			else if (ret == -5)
			{
				throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(),
						2));
			}
		}
		return ret;
	}

	/**
	 * Called twice when the native call generates a OOM.
	 * 
	 * @return the return of the C function if there is no OOM.
	 */
	public abstract int run();
}
