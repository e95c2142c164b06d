package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;
import com.fenreren.microbsp.microui.Properties;

import ej.duik.Display;

/**
 * Base class for decoders that read the pixels of an image one sample at a time
 * and draw them on the output display.
 */
public abstract class AbstractImageDecoder extends ColorMappedDisplay{

	public AbstractImageDecoder(Display output, int formatId) {
		super(output, formatId);
	}

	@Override
	public void render(byte[] data, boolean bigEndian) {

		StreamReader reader = new StreamReader(data, bigEndian);

		// Skip any header
		skipHeader(reader);

		// The display layout decides the sample order: row by row when true, otherwise column by
		// column. The data must be stored in the same order.
		boolean layoutByRow = Properties
				.get("com.fenreren.microbsp.microui.io.display.layout", false);
		
		// Exactly width * height samples are read, one per pixel of the offscreen.
		int width = offscreen.getWidth();
		int height = offscreen.getHeight();
		
		// Draws pixels
		if (layoutByRow) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					drawPixel2(x, y, readSample(reader));
				}
			}
		} else {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					drawPixel2(x, y, readSample(reader));
				}
			}
		}

	}

	/**
	 * Skips the header of the image data (8 bytes).
	 */
	protected void skipHeader(StreamReader reader) {
		// Pixel data starts at offset 8; subclasses may read header bytes before it and skip more.
		reader.setPosition(8);
	}
	
	/**
	 * Reads a sample.
	 */
	protected abstract int readSample(StreamReader reader);

}
