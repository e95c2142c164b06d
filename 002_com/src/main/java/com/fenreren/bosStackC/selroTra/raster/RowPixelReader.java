/*
 * Reads one packed pixel from row-ordered data, where each row starts on a new byte.
 */
package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;

class RowPixelReader extends PixelReader {

	private final int rowStride;

	public RowPixelReader(IndexedImageRenderer renderer, int height, ByteArrayReader stream) {
		super(renderer, stream);
		// This is the number of bytes per row, rounded up: height 10 at 8 pixels per byte gives 2.
		this.rowStride = (height - 1) / pixelsPerByte + 1;
	}

	@Override
	public int readPixel(int row, int column) {
		return extractBits(stream.getByte(row * rowStride + column / pixelsPerByte), column, pixelsPerByte);
	}
}
