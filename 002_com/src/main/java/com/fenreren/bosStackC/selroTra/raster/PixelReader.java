package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;

abstract class PixelReader {

	/**
	 * The renderer attached to this reader.
	 */
	final IndexedImageRenderer renderer;
	
	/**
	 * The number of pixels in a byte.
	 */
	final int pixelsPerByte;

	/**
	 * The stream of bytes readable by this reader.
	 */
	final ByteArrayReader stream;

	PixelReader(IndexedImageRenderer renderer, ByteArrayReader stream) {
		this.stream = stream;
		this.renderer = renderer;
		// bitDepth above 8 makes this 0, and reads then divide by zero.
		this.pixelsPerByte = 8 / renderer.bitDepth;
	}

	public static PixelReader create(IndexedImageRenderer renderer,
			int width, int height, ByteArrayReader stream) {
		return renderer.transposed ?
				new ColumnPixelReader(renderer, width, stream) : 
					new RowPixelReader(renderer, height, stream);
	}

	public abstract int readPixel(int x, int y);

	private int getMask(int bits) {
		return (2 << bits - 1);
	}

	int extractBits(byte value, int x, int pixelsPerByte) {
		// Reads (value >> x % pixelsPerByte * bitDepth) & (2^bitDepth - 1): bitDepth 2, x = 5
		// gives shift 2, mask 3; low bits hold each byte's first pixel.
		return value >> x % pixelsPerByte * renderer.bitDepth & getMask(renderer.bitDepth) - 1;
	}

}
