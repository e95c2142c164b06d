/*
 * Draws packed raw pixels into the offscreen inherited from BaseRasterizer by handing itself to
 * Rasterizer.decodeInto as the PixelReader: readPixel pulls one value whose width is set by
 * bitsPerPixel, and readColor maps that value through getEntry before it is drawn.
 */
package com.fenreren.bosStackC.selroTra.display;

import com.fenreren.bosStackC.selroTra.core.PixelBuffer;
import com.fenreren.bosStackC.selroTra.core.PixelReader;
import com.fenreren.bosStackC.selroTra.core.Rasterizer;

import ej.duik.Display;

/**
 * {@link BaseRasterizer} that draws raw pixel data into its offscreen,
 * reading each pixel according to its bits per pixel.
 */
public class DisplayRasterizer extends BaseRasterizer implements PixelReader {

	public DisplayRasterizer(Display display, int width, int height) {
		super(display, width, height);
	}

	@Override
	protected void drawPixels(byte[] pixels, boolean bigEndian,
			int nbElementPerLine) {
		// decodeInto calls readColor once for each visible pixel and readPixel for each padding
		// entry up to nbElementPerLine.
		Rasterizer.decodeInto(pixels, bigEndian, this, offscreen, nbElementPerLine);
	}

	@Override
	public void start(PixelBuffer pixelBuffer) {
		// Nothing to do
	}

	@Override
	public int readPixel(PixelBuffer pixelBuffer) {
		// Any depth other than 8, 16, 24 or 32 returns 0 without reading from the buffer.
		switch (bitsPerPixel) {
			case 8:
				return pixelBuffer.read8();
			case 16:
				return pixelBuffer.read16();
			case 24:
				return pixelBuffer.read24();
			case 32:
				return pixelBuffer.read32();
			default:
				return 0;
		}
	}

	@Override
	public int readColor(PixelBuffer pixelBuffer) {
		int index = readPixel(pixelBuffer);
		// The raw value is used as an index into the entry table rather than drawn as a color.
		return getEntry(index);
	}

}
