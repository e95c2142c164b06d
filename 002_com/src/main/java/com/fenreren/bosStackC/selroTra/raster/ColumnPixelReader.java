/*
 * Reads one packed pixel from data where each byte holds vertically adjacent pixels of a single
 * column.
 */
package com.fenreren.bosStackC.selroTra.raster;

import com.fenreren.bosStackC.selroTra.stream.ByteArrayReader;

class ColumnPixelReader extends PixelReader {

	private final int rowCount;

	public ColumnPixelReader(IndexedImageRenderer renderer, int rowCount, ByteArrayReader stream) {
		super(renderer, stream);
		this.rowCount = rowCount;
	}

	@Override
	public int readPixel(int x, int y) {
		// For example, at 4 pixels per byte and rowCount 10, pixel (3, 9) reads byte 23.
		return extractBits(stream.getByte(x + y / pixelsPerByte * rowCount), y, pixelsPerByte);
	}
}
