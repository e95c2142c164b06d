/*
 * Decodes 8-bit alpha images, one byte per pixel, into ARGB pixels with zero color.
 */
package com.fenreren.ui.image.decoder;

import com.fenreren.bosStackC.selroTra.stream.StreamReader;

import ej.duik.Display;

public class AlphaDecoder extends SkinDecoder {

	public AlphaDecoder(Display display, int format) {
		super(display, format);
	}

	@Override
	protected int readSample(StreamReader reader) {
		int a = reader.readU8();
		return toArgb(a);
	}

	@Override
	public int toArgb(int value) {
		// Example: 0x80 becomes 0x80000000, and fromArgb returns 0x80.
		return value << 24;
	}

	@Override
	public int fromArgb(int value) {
		return value >>> 24;
	}

}
