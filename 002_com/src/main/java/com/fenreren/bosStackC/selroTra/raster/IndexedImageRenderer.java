package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;

import ej.duik.Display;

/**
 * Renders images whose pixels are packed several to a byte, each using
 * {@link #bitDepth} bits.
 */
public class IndexedImageRenderer extends AbstractImageRenderer {

	/**
	 * The bit depth.
	 */
	final int bitDepth;

	public IndexedImageRenderer(Display display, int flags, int bitDepth, boolean transposed) {
		super(display, flags, transposed);
		this.bitDepth = bitDepth;
	}

	@Override
	public void renderPixels(ByteArrayReader stream) {
		PixelReader pixelReader = PixelReader.create(this, width, height, stream);

		// Columns outer, rows inner; each raw index goes to setPixel, which converts it as a
		// display color.
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				setPixel(x, y, pixelReader.readPixel(x, y));
	}

}
