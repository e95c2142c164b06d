package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;

import ej.duik.Display;

/**
 * Renders pixels stored one after another in the stream, each using
 * {@link #bitDepth} bits.
 */
public class StreamPixelRenderer extends AbstractImageRenderer {

	final int bitDepth;

	/**
	 * Instantiates a new image renderer.
	 *
	 * @param flags     the flags
	 * @param bitDepth  the bit depth of the image
	 * @param transposed true if transposed
	 */
	public StreamPixelRenderer(Display display, int flags, boolean transposed, int bitDepth) {
		super(display, flags, transposed);
		this.bitDepth = bitDepth;
	}

	@Override
	public void renderPixels(ByteArrayReader stream) {
		int xMax, yMax;
		if (transposed) {
			xMax = height;
			yMax = width;
		} else {
			xMax = width;
			yMax = height;
		}

		// y advances fastest: unless transposed, consecutive pixels run down a column; transposed,
		// along a row, via setPixel(y, x).
		for (int x = 0, y = 0, p = 0; x < xMax;) {
			int rgb;
			switch (bitDepth) {
			case 8:
				rgb = stream.getU8(p++);
				break;
			case 16:
				rgb = stream.getU16(p);
				p += 2;
				break;
			case 24:
				rgb = stream.getU24(p);
				p += 3;
				break;
			case 32:
				rgb = stream.getU32(p);
				p += 4;
				break;
			// Only 8, 16, 24 and 32 bits are supported; other depths throw on the first pixel
			// read.
			default:
				throw new RuntimeException();
			}
			if (transposed)
				setPixel(y, x, rgb);
			else
				setPixel(x, y, rgb);
			y++;
			if (y >= yMax) {
				y = 0;
				x++;
			}
		}
	}
}
