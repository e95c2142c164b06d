package ej.microui.display;

import ej.microui.Immortal;

import java.io.IOException;

/**
 * Allows to create an image that may run Out Of Memory.
 * 
 */
public abstract class ImageCreatorVisitor
{

	/**
	 * Evaluated format (set in #callRun).
	 */
	protected int imageFormat;

	/**
	 * Platform default format.
	 */
	protected int defaultFormat;

	/**
	 * 
	 * @param format
	 *            the format to instantiate. Can be LCD_FORMAT or
	 *            {@code Image.DEFAULT_FORMAT} or any other format contained
	 *            in the offscreen format.
	 * @return the sd of the created image
	 * @throws IOException
	 */
	public int callRun(int format) throws IOException
	{
		// The shared Immortal.Ints slot 0 carries the requested format in and the native-chosen
		// format out, so it stays locked until both are read.
		int isd;

		/* allocate the native image */
		int[] formatRef = Immortal.Ints;
		synchronized (formatRef)
		{
			formatRef[0] = format;
			isd = new ImageOutOfMemoryVisitor()
			{
				@Override
				public int run()
				{
					return create(formatRef);
				}
			}.callRun();
			// formatRef now indicates the actual selected format.
			defaultFormat = formatRef[0];
			// An explicit request keeps its own value; only DEFAULT_FORMAT takes the
			// native-reported format.
			imageFormat = (format == Image.DEFAULT_FORMAT) ? defaultFormat : format;
		}

		// Runs after the lock is released; subclasses override it to turn selected codes into
		// return values.
		return checkError(isd);
	}

	protected abstract int create(int[] format);

	protected int checkError(int sd) throws IOException
	{
		return Image.checkError(sd);
	}
}
